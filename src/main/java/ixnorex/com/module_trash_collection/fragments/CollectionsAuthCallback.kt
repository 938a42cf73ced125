/*
 * Runs once an auth step has produced a token. It then requests the collections for dateString and
 * the currently selected module, and passes the reply to CollectionsResponseCallback.
 */
package ixnorex.com.module_trash_collection.fragments

import ixnorex.com.core.auth.CopiedUtils.AuthStateActionCallback
import ixnorex.com.module_trash_collection.activities.TrashCollectionActivity
import ixnorex.com.module_trash_collection.webService.WebService

class CollectionsAuthCallback (val fragment: CollectionFragment, val dateString: String) : AuthStateActionCallback {

    override fun execute(accessToken: String?, accessTokenAuthorizationHeader: String?, idToken: String?, ex: Exception?) {
        // An auth exception only clears loading, because no request follows to do it.
        if(ex != null)
            fragment.showLoading(false)
        else
            WebService.L11(fragment.activity).getCollections(accessTokenAuthorizationHeader, dateString, TrashCollectionActivity.selectedModule!!.ModuleId).enqueue(CollectionsResponseCallback(this))
    }

}
