/*
 * Shows a full-width dialog that lists the collections referenced by a given collection and passes
 * a tapped entry back to the caller. The constructor builds the dialog and wires its handlers.
 * show() starts the web request and opens the dialog at once, so the list fills in only when the
 * response arrives. Each request first gets fresh tokens through ContextAuthHelper, then makes a
 * Retrofit call whose callback fills the RecyclerView with a
 * ReferencedCollectionsRecyclerViewAdapter. Closing by the cancel button or by cancelling posts
 * ClearReferencePolyline on the default EventBus, while choosing a row calls the listener and
 * dismisses without posting it.
 */
package ixnorex.com.module_trash_collection.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import org.greenrobot.eventbus.EventBus

import ixnorex.com.core.auth.ContextAuthHelper
import ixnorex.com.core.auth.CopiedUtils.AuthStateActionCallback
import ixnorex.com.core.constants.HttpStatusCode
import ixnorex.com.core.helpers.BaseFunctions
import ixnorex.com.core.interfaces.IClickListener
import ixnorex.com.module_trash_collection.R
import ixnorex.com.module_trash_collection.eventBusEvents.ClearReferencePolyline
import ixnorex.com.module_trash_collection.models.L11ReferencedCollection
import ixnorex.com.module_trash_collection.webService.WebService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReferencedCollectionsDialog(val activity: Activity, val iClickListener:IClickListener<L11ReferencedCollection>?) {
    /**
     * Created with the object, so one dialog instance is reused across repeated show() calls.
     */
    var dialog: Dialog = Dialog(activity, R.style.Base_Theme_AppCompat_Light_Dialog)

    init {
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.setContentView(R.layout.tc_dialog_referenced_collections)
        dialog.setCancelable(true)
        dialog.window?.attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT

        // Order matters: addEventHandlers dereferences dialogCancelButton with !!, so the views
        // must be looked up first.
        initViewVariables()
        addEventHandlers()
    }

    var dialogCancelButton: Button? = null
    var rootLayout: View? = null
    fun initViewVariables() {
        dialogCancelButton = dialog.findViewById<Button>(R.id.DialogCancelButton)
        rootLayout = dialog.findViewById<View>(R.id.RootLayout)
        mainRecyclerView = dialog.findViewById<RecyclerView>(R.id.mainRecyclerView)
    }

    fun addEventHandlers() {
        dialogCancelButton!!.setOnClickListener {
            EventBus.getDefault().post(ClearReferencePolyline())
            dialog.dismiss()
        }
        // Cancelling, which setCancelable(true) allows, follows the same path as the cancel
        // button, so the reference polyline is cleared either way.
        dialog.setOnCancelListener { _ ->
            EventBus.getDefault().post(ClearReferencePolyline())
            dialog.dismiss()
        }
    }

    fun show(collectionId:Int) {
        // Only starts the request; the dialog appears empty and setRecyclerView fills it later
        // from the callback.
        wsLoadReferencedCollections(collectionId)
        dialog.show()
    }

    ///region definitions
    var mainRecyclerView: RecyclerView? = null
    ///endregion

    fun wsLoadReferencedCollections(collectionId:Int) {
        // The indefinite snackbar stays up until one of the exit paths below dismisses it.
        val snackbar = Snackbar.make(rootLayout!!, "Loading", Snackbar.LENGTH_INDEFINITE)
        snackbar.show()

        val contextAuthHelper = ContextAuthHelper(activity)
        contextAuthHelper.performActionWithFreshTokens(object : AuthStateActionCallback {
            override fun execute(accessToken: String?, accessTokenAuthorizationHeader: String?, idToken: String?, exception: Exception?) {
                // If the token refresh fails, only the loading snackbar is removed and the dialog
                // stays open with no rows.
                if (exception != null) {
                    snackbar.dismiss()
                    return
                }

                val service = WebService.L11(activity)
                service.getReferencedCollections(accessTokenAuthorizationHeader, collectionId).enqueue(object : Callback<ArrayList<L11ReferencedCollection>> {
                    override fun onResponse(call: Call<ArrayList<L11ReferencedCollection>>, response: Response<ArrayList<L11ReferencedCollection>>) {
                        // A 200 response with a null body leaves the list unchanged, and any code
                        // other than 200, 401 or 403 just falls through to dismissing the
                        // snackbar.
                        if (response.code() == HttpStatusCode.OK) {
                            val data = response.body()
                            if (data != null) {
                                setRecyclerView(data)
                            }
                        }
                        else if (response.code() == HttpStatusCode.Unauthorized || response.code() == HttpStatusCode.Forbidden) {
                            // Rejected credentials end the session
                            dialog.dismiss()
                            snackbar.dismiss()
                            BaseFunctions.logout(activity)
                            return
                        }

                        snackbar.dismiss()
                    }

                    // On a network or conversion failure the snackbar is removed and no message is
                    // shown.
                    override fun onFailure(call: Call<ArrayList<L11ReferencedCollection>>, t: Throwable) {
                        snackbar.dismiss()
                    }
                })
            }
        })
    }

    fun setRecyclerView(data : ArrayList<L11ReferencedCollection>)
    {
        // A new adapter is built for each response, replacing any list shown before.
        val adapter = ReferencedCollectionsRecyclerViewAdapter(data)
        // Row taps go to the caller's listener, if there is one, and then close the dialog;
        // dismiss does not fire the cancel listener, so this path posts no ClearReferencePolyline.
        adapter.setOnClickListener(object: IClickListener<L11ReferencedCollection>{
            override fun OnClick(item: L11ReferencedCollection) {
                iClickListener?.OnClick(item)
                dialog.dismiss()
            }
        })
        val layoutManager = LinearLayoutManager(activity)
        mainRecyclerView?.layoutManager = layoutManager
        mainRecyclerView?.adapter = adapter
    }
}
