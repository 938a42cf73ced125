/*
 * Runs once an auth step has produced a token. It then requests the data of collectionId and hands
 * the reply to CollectionDataResponseCallback, which reaches the fragment through this object.
 */
package ixnorex.com.module_trash_collection.fragments

import ixnorex.com.core.auth.CopiedUtils.AuthStateActionCallback
import ixnorex.com.module_trash_collection.webService.WebService

class CollectionDataAuthCallback (val fragment: CollectionFragment, val collectionId: Int) : AuthStateActionCallback {

    override fun execute(accessToken: String?, accessTokenAuthorizationHeader: String?, idToken: String?, ex: Exception?) {
        // On an auth exception no request is sent, so nothing later would clear the loading
        // indicator; it is cleared here instead.
        if(ex != null)
            fragment.showLoading(false)
        else
            WebService.L11(fragment.activity).getCollectionData(accessTokenAuthorizationHeader, collectionId).enqueue(CollectionDataResponseCallback(this))
    }

}
