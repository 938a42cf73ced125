/*
 * Shows a titled spinner of active L12 works fetched from the web service, with a reload button
 * that repeats the fetch. The constructor inflates the layout, wires the button, builds an empty
 * adapter and then starts loading. loadWorks gets a fresh token, calls the service, and on success
 * hands the list to setAdapterData. setAdapterData rebuilds the spinner and keeps the previous
 * selection by workId. getValue reports the selected work's name.
 */
package ixnorex.com.module_defects.controls

import android.app.Activity
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import ixnorex.com.core.auth.ContextAuthHelper
import ixnorex.com.core.auth.CopiedUtils.AuthStateActionCallback
import ixnorex.com.core.constants.HttpStatusCode
import ixnorex.com.core.helpers.BaseFunctions
import ixnorex.com.core.models.ApiError
import ixnorex.com.module_defects.R
import ixnorex.com.module_defects.models.DefActionItem
import ixnorex.com.module_defects.models.L12WorkDto
import ixnorex.com.module_defects.webService.MDMDefWebService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class L12CollectionsListControl(defActionItem: DefActionItem, activity: Activity, title: String) : CustomControl(defActionItem, activity) {
    private var adapter: ArrayAdapter<L12WorkDto>? = null
    private var mainLayout: LinearLayout? = null
    private var titleView: TextView? = null
    private var spinner: Spinner? = null
    private var reloadButoon: Button? = null

    /**
     * Order matters here: the views must be bound before the handler and adapter use them, and the
     * adapter must exist before loadWorks can fill it.
     */
    init {
        initViewVariables()
        addEventHandlers()
        reloadButoon?.visibility = View.VISIBLE
        initSpinnerAdapter()

        titleView!!.text = title
        loadWorks()
    }

    /**
     * With showLoading true, an indefinite snackbar stays up until a response, a network failure
     * or a token error dismisses it. With false, no snackbar is shown.
     */
    fun loadWorks(showLoading: Boolean = true) {
        var loadingSnackbar: Snackbar? = null
        if(showLoading) {
            loadingSnackbar = Snackbar.make(activity.findViewById<View?>(android.R.id.content)!!, "Loading", Snackbar.LENGTH_INDEFINITE)
            loadingSnackbar.show()
        }
        ContextAuthHelper(activity).performActionWithFreshTokens(object: AuthStateActionCallback {
                override fun execute(accessToken: String?,
                         accessTokenAuthorizationHeader: String?,
                         idToken: String?,
                         ex: Exception?) {
                    // A token error stops here without calling the service. The UI is touched only
                    // if the activity is not destroyed; below API 17 the check is skipped, because
                    // isDestroyed does not exist there.
                    if (ex != null) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed) {
                            loadingSnackbar?.dismiss()
                            showSnackbarFailedLoad()
                        }
                        return
                    }
            MDMDefWebService.Def(activity)
                .getActiveL12Works(accessTokenAuthorizationHeader ?: "")!!
                .enqueue(object: Callback<List<L12WorkDto>> {
                    override fun onResponse(call: Call<List<L12WorkDto>>?, response: Response<List<L12WorkDto>>) {
                        // On 200 with a null body, the current items stay as they are. A 401 logs
                        // the user out instead of showing an error. Other codes are passed to
                        // ApiError.parseError and then reported with the generic failure snackbar.
                        if(response.code() == HttpStatusCode.OK) {
                            response.body()?.let { setAdapterData(it) }
                            loadingSnackbar?.dismiss()
                        } else {
                            loadingSnackbar?.dismiss()
                            if(response.code() == HttpStatusCode.Unauthorized) {
                                BaseFunctions.logout(activity)
                            } else {
                                ApiError.parseError(response)
                                showSnackbarFailedLoad()
                            }
                        }
                    }

                    // A transport failure, such as no connection, gets the same dismiss-and-report
                    // handling as a non-OK response.
                    override fun onFailure(call: Call<List<L12WorkDto>>?, t: Throwable?) {
                        loadingSnackbar?.dismiss()
                            showSnackbarFailedLoad()
                        }

                })
            }
        });
    }

    private fun initViewVariables() {
        mainLayout = LayoutInflater.from(activity).inflate(R.layout.def_custom_control_l12_works, null) as LinearLayout
        titleView = mainLayout!!.findViewById(R.id.titleView)
        spinner = mainLayout!!.findViewById(R.id.spinner)
        reloadButoon = mainLayout!!.findViewById(R.id.reloadButoon)
    }

    private fun addEventHandlers() {
        reloadButoon!!.setOnClickListener { loadWorks(showLoading = true) }
    }

    private fun initSpinnerAdapter() {
        adapter = ArrayAdapter<L12WorkDto>(activity, R.layout.def_spinner_item_black, ArrayList<L12WorkDto>())
        adapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner!!.adapter = adapter
    }

    /**
     * Position 0 is always a blank L12WorkDto so the user can clear the choice. The previous
     * selection is restored by matching workId. For example, if work 5 was selected and the new
     * items are [3, 5], the list becomes [blank, 3, 5] and position 2 is selected. If nothing
     * matches, setSelection is not called.
     */
    fun setAdapterData(items: List<L12WorkDto>) {
        val selectedItem = getSelectedItem()
        val itemsList = ArrayList<L12WorkDto>()
        itemsList.add(L12WorkDto()) //Add clear selection
        itemsList.addAll(items)
        adapter?.clear()
        adapter?.addAll(itemsList)
        if(selectedItem != null) {
            for(i in 0 until itemsList.size) {
                if(itemsList[i].workId == selectedItem.workId) {
                    spinner!!.setSelection(i)
                    return
                }
            }
        }
    }

    override fun getView() = mainLayout

    /**
     * No caller in this class passes errorText, so the text shown is always "Load failed".
     */
    private fun showSnackbarFailedLoad(errorText: String? = null) {
        val snackbar = Snackbar.make(mainLayout!!, errorText ?: "Load failed", Snackbar.LENGTH_LONG)
        snackbar.setAction("OK") { snackbar.dismiss() }
        snackbar.show()
    }

    /**
     * Returns null only when the spinner has no selection. The blank clear-selection entry is
     * still an L12WorkDto and is returned like any other item.
     */
    fun getSelectedItem(): L12WorkDto? {
        val selectedItem = spinner!!.selectedItem
        if(selectedItem is L12WorkDto) {
            return selectedItem
        }
        return null
    }

    /**
     * Null when nothing is selected. For the blank clear-selection entry, this returns that blank
     * item's name.
     */
    override fun getValue() : String? {
        return getSelectedItem()?.name
    }


}
