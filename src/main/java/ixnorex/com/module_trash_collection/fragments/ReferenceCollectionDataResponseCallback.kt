/*
 * Sends a reference collection's data to the activity rather than to the fragment. It skips both
 * the selection check and the setContainersParentCollectionPlace step that the main
 * collection-data reply applies. A 401 or 403 logs the user out, other codes are parsed as API
 * errors, and every path except logout ends by hiding loading.
 */
package ixnorex.com.module_trash_collection.fragments

import ixnorex.com.core.constants.HttpStatusCode
import ixnorex.com.core.helpers.BaseFunctions
import ixnorex.com.core.models.ApiError
import ixnorex.com.module_trash_collection.activities.TrashCollectionActivity
import ixnorex.com.module_trash_collection.models.CollectionData

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReferenceCollectionDataResponseCallback (val parent: ReferenceCollectionDataAuthCallback): Callback<CollectionData> {

    override fun onFailure(call: Call<CollectionData>, t: Throwable) {
        parent.fragment.showLoading(false)
    }

    override fun onResponse(call: Call<CollectionData>, response: Response<CollectionData>) {
        if (response.code() == HttpStatusCode.OK) {
            // The body is not null-checked here, so onReferenceCollectionLoaded receives whatever
            // the reply held.
            val collectionData = response.body()
            // The static activity instance is read when the reply arrives, not when the request
            // was made, so it must still be set at that point.
            TrashCollectionActivity.instance!!.onReferenceCollectionLoaded(collectionData)
        } else if (response.code() == HttpStatusCode.Unauthorized || response.code() == HttpStatusCode.Forbidden) {
            BaseFunctions.logout(parent.fragment.activity)
            return
        } else
            ApiError.parseError(response)
        parent.fragment.showLoading(false)
    }
}
