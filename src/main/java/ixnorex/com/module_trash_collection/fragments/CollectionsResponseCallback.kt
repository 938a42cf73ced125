/*
 * Applies the collections-list reply to the fragment of its parent CollectionsAuthCallback. A 200
 * reply goes to onCollectionsLoaded, a 401 or 403 logs the user out, and other codes go to
 * ApiError.parseError. Unlike the collection-data reply, this one is not checked against the
 * current selection.
 */
package ixnorex.com.module_trash_collection.fragments

import ixnorex.com.core.constants.HttpStatusCode
import ixnorex.com.core.helpers.BaseFunctions
import ixnorex.com.core.models.ApiError
import ixnorex.com.module_trash_collection.models.Collection

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CollectionsResponseCallback (val parent: CollectionsAuthCallback) : Callback<ArrayList<Collection>> {

    /**
     * On a transport failure only the loading indicator is reset; the user is shown no error.
     */
    override fun onFailure(call: Call<ArrayList<Collection>>, t: Throwable) {
        parent.fragment.showLoading(false)
    }

    /**
     * body() may be null even on 200; it is then passed on as an empty list.
     */
    override fun onResponse(call: Call<ArrayList<Collection>>, response: Response<ArrayList<Collection>>) {
        if (response.code() == HttpStatusCode.OK) {
            parent.fragment.onCollectionsLoaded(response.body() ?: ArrayList())
        } else if (response.code() == HttpStatusCode.Unauthorized || response.code() == HttpStatusCode.Forbidden) {
            BaseFunctions.logout(parent.fragment.activity)
            // Skips the final showLoading call, since the session ends here.
            return
        } else
            ApiError.parseError(response)
        parent.fragment.showLoading(false)
    }
}
