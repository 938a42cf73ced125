/*
 * Handles the reply to the collection-data request started by CollectionDataAuthCallback and
 * reaches the fragment through that parent. A 200 reply is applied only if it still matches the
 * fragment's selected collection. A 401 or 403 logs the user out, and other codes go to
 * ApiError.parseError. Every path except logout ends by hiding the loading indicator.
 */
package ixnorex.com.module_trash_collection.fragments

import ixnorex.com.core.constants.HttpStatusCode
import ixnorex.com.core.helpers.BaseFunctions
import ixnorex.com.core.models.ApiError
import ixnorex.com.module_trash_collection.models.CollectionData

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CollectionDataResponseCallback (val parent: CollectionDataAuthCallback): Callback<CollectionData> {

    /**
     * On a transport failure only the loading indicator is reset; the user is shown no error.
     */
    override fun onFailure(call: Call<CollectionData>, t: Throwable) {
        parent.fragment.showLoading(false)
    }

    override fun onResponse(call: Call<CollectionData>, response: Response<CollectionData>) {
        if (response.code() == HttpStatusCode.OK) {
            val collectionData = response.body()
            // Container back-references are set before the data is handed to the fragment, so
            // later steps see them already in place.
            collectionData!!.setContainersParentCollectionPlace()
            // A reply that arrives after the user picked another collection, or cleared the
            // selection, is dropped. For example, a reply for id 5 that lands while id 7 is
            // selected is ignored, yet loading is still hidden below.
            if(parent.fragment.selectedCollection != null && collectionData.collectionId == parent.fragment.selectedCollection!!.collectionId
            ) {
                parent.fragment.setCollectionDataWatchFromWatchTo(collectionData)
                parent.fragment.onCollectionDataLoaded(collectionData)
            }
        } else if (response.code() == HttpStatusCode.Unauthorized || response.code() == HttpStatusCode.Forbidden) {
            BaseFunctions.logout(parent.fragment.activity)
            // Returns early so showLoading is not called after the session has ended.
            return
        } else
            ApiError.parseError(response)
        parent.fragment.showLoading(false)
    }
}
