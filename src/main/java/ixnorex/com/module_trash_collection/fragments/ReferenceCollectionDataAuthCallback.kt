/*
 * Works like CollectionDataAuthCallback and fetches one collection's data after auth. It sends the
 * reply to ReferenceCollectionDataResponseCallback instead, and an auth exception only clears
 * loading.
 */
package ixnorex.com.module_trash_collection.fragments

import ixnorex.com.core.auth.CopiedUtils.AuthStateActionCallback
import ixnorex.com.module_trash_collection.webService.WebService

class ReferenceCollectionDataAuthCallback (val fragment: CollectionFragment, val collectionId: Int) : AuthStateActionCallback {

    override fun execute(accessToken: String?, accessTokenAuthorizationHeader: String?, idToken: String?, ex: Exception?) {
        // On an auth exception no request is sent, so the loading indicator is cleared here.
        if(ex != null)
            fragment.showLoading(false)
        else
            WebService.L11(fragment.activity).getCollectionData(accessTokenAuthorizationHeader, collectionId).enqueue(ReferenceCollectionDataResponseCallback(this))
    }

}
