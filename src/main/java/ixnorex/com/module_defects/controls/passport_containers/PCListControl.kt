/*
 * Shows passport containers near the current position in a three-column grid inside a defect form
 * control, and lets the user pick one, search by number or open a map picker. Construction
 * inflates the layout, wires the handlers and the grid, then fetches nearby containers. Later
 * fetches come from location events, the reload and clear buttons or a debounced search. Every
 * fetch first gets fresh tokens through ContextAuthHelper, then enqueues a Retrofit call whose
 * success path passes the list to setContainerAdapterData. That method adds a map-choice entry and
 * may auto-select a container, so the fetch callbacks and click handlers share selectedContainer
 * and the adapter's items.
 */
package ixnorex.com.module_defects.controls.passport_containers

import android.app.Activity
import android.content.Context
import android.location.Location
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ixnorex.com.core.auth.ContextAuthHelper
import ixnorex.com.core.auth.CopiedUtils.AuthStateActionCallback
import ixnorex.com.core.constants.HttpStatusCode
import ixnorex.com.core.eventBusEvents.LocationChangedEvent
import ixnorex.com.core.helpers.BaseFunctions
import ixnorex.com.core.interfaces.IClickListener
import ixnorex.com.core.models.ApiError
import ixnorex.com.module_defects.R
import ixnorex.com.module_defects.activities.ChooseFromMapActivity
import ixnorex.com.module_defects.activities.DefectsActivity
import ixnorex.com.module_defects.activities.PassportContainerDetailsActivity
import ixnorex.com.module_defects.adapters.BaseListAdapter
import ixnorex.com.module_defects.controls.CustomControl
import ixnorex.com.module_defects.eventBusEvents.ChooseFromMapStickyEvent
import ixnorex.com.module_defects.eventBusEvents.ManualLocationSetStickyEvent
import ixnorex.com.module_defects.eventBusEvents.PassportContainerSelectedEvent
import ixnorex.com.module_defects.helpers.GlobalVariables
import ixnorex.com.module_defects.models.DefActionItem
import ixnorex.com.module_defects.models.passport_containers.LocationModel
import ixnorex.com.module_defects.models.passport_containers.PassportContainerModel
import ixnorex.com.module_defects.webService.PassportContainersWebService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The init order matters: the view fields must be found before handlers and the grid are set up,
 * because both use !! on those fields.
 */
class PCListControl(defActionItem: DefActionItem, activity: Activity, title: String) : CustomControl(defActionItem, activity) {

    private var mainLayout: LinearLayout? = null
    private var titleView: TextView? = null
    private var itemsRecyclerView: RecyclerView? = null
    private var recyclerViewAdapter: BaseListAdapter<PassportContainerModel>? = null
    private var reloadButoon: Button? = null
    private var clearSearchImageButton: ImageButton? = null
    private var showSearchLayoutImageButton: ImageButton? = null
    private var searchLayout: LinearLayout? = null
    private var searchEditText: EditText? = null

    /**
     * Set on each real container choice, whether clicked or auto-selected, and used after a reload
     * to mark the container with the same id as checked again.
     */
    private var selectedContainer: PassportContainerModel? = null

    /**
     * Position of the last fetch that passed the distance check; it stays null until the first
     * location is known, so the first load is never skipped.
     */
    private var lastLocation: Location? = null

    init {
        initViewVariables()
        addEventHandlers()
        showSearchLayoutImageButton?.visibility = View.VISIBLE
        reloadButoon?.visibility = View.VISIBLE
        initRecyclerView()
        titleView!!.text = title
        // lastLocation is still null here, so this load runs whenever a GPS or manual location
        // exists; with neither, the grid stays empty until a later event.
        loadContainersWS()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocationChanged(event: LocationChangedEvent) {
        // Location updates reload silently, without the loading snackbar, and only after moving at
        // least 5 m. While the search layout is open its results stay.
        if (searchLayout?.visibility != View.VISIBLE)
            loadContainersWS(true, false)
    }

    /**
     * The distance check stays on here, so a manual point less than 5 m from lastLocation does not
     * trigger a reload.
     */
    fun onManualLocationSetEvent(event: ManualLocationSetStickyEvent) {
        loadContainersWS()
    }

    /**
     * Without a GPS or manual location nothing happens and no snackbar is shown. Example: a new
     * fix 3.2 m from lastLocation returns early, while one 7 m away replaces lastLocation and
     * starts a fetch.
     */
    private fun loadContainersWS(checkDistance: Boolean = true, showLoading: Boolean = true) {
        var location = getLoaction()
        if (location != null) {
            // skip reloading when the position moved less than 5 metres
            if (lastLocation != null && checkDistance) {
                var distance = lastLocation!!.distanceTo(location)
                if (distance < 5)
                    return
            }

            // lastLocation is updated before the request finishes, so a failed request still
            // becomes the base for the next 5 m check.
            lastLocation = location
            loadContainersWS(location, showLoading)
        }
    }

    /**
     * A manually entered point takes precedence over GPS; the Location built for it carries only
     * latitude and longitude.
     */
    fun getLoaction(): Location? {
        var location: Location? = DefectsActivity.gpsLocation
        if (DefectsActivity.manualyEnteredLocation != null) {
            location = Location("")
            location.latitude = DefectsActivity.manualyEnteredLocation!!.latitude
            location.longitude = DefectsActivity.manualyEnteredLocation!!.longitude
        }
        return location
    }

    /**
     * Performs the nearby request. The indefinite loading snackbar is dismissed on every callback
     * path except a token error after the activity has been destroyed.
     */
    fun loadContainersWS(location: Location, showLoading: Boolean = true) {
        var configurations = getDefActionItem()?.DefActionItemConfigurations
        // Either key spelling matches, and the first match wins. Example: an entry
        // ContainerUsageId with Value "4" gives "4"; no match or a null Value gives "1".
        var containerUsageId = configurations?.firstOrNull { it.SystemName == "ConatinerUsageId" || it.SystemName == "ContainerUsageId" }?.Value ?: "1"

        var model = LocationModel()
        model.latitude = location.latitude
        model.longitude = location.longitude
        model.containerUsageId = containerUsageId

        // Nullable so that silent reloads skip both showing and dismissing the snackbar.
        var sn: Snackbar? = null
        if (showLoading) {
            sn = Snackbar.make(getActivity().findViewById(android.R.id.content), "Loading", Snackbar.LENGTH_INDEFINITE)
            sn.show()
        }

        ContextAuthHelper(getActivity()).performActionWithFreshTokens(object : AuthStateActionCallback {
            override fun execute(accessToken: String?, accessTokenAuthorizationHeader: String?, idToken: String?, error: java.lang.Exception?) {
                if (error != null) {
                    // Activity.isDestroyed exists only from API 17, so older devices always
                    // dismiss the snackbar and show the failure.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed) {
                        sn?.dismiss()
                        showSnackbarFailedLoad()
                    }
                    return
                }

                // A missing header value is sent as an empty string rather than aborting the call.
                var call: Call<List<PassportContainerModel>>? = PassportContainersWebService(getActivity()).webService?.findNearbyContainers(accessTokenAuthorizationHeader ?: "", model)
                call!!.enqueue(object : Callback<List<PassportContainerModel>> {
                    override fun onFailure(call: Call<List<PassportContainerModel>>, t: Throwable) {
                        sn?.dismiss()
                        showSnackbarFailedLoad()
                    }

                    override fun onResponse(call: Call<List<PassportContainerModel>>, response: Response<List<PassportContainerModel>>) {
                        // On success the grid gets the whole new list, replacing the previous one.
                        if (response.code() == HttpStatusCode.OK) {
                            var responseData = response.body()!!
                            setContainerAdapterData(responseData)
                            sn?.dismiss()
                        } else {
                            sn?.dismiss()
                            // A 401 logs the user out without showing the failure snackbar. Other
                            // codes go through ApiError.parseError and then show the generic "Load
                            // failed" message.
                            if (response.code() == HttpStatusCode.Unauthorized) {
                                BaseFunctions.logout(getActivity())
                                return
                            }
                            ApiError.parseError(response)
                            showSnackbarFailedLoad()
                        }
                    }
                })
            }
        })
    }

    /**
     * Unlike the nearby load, this always shows the loading snackbar, skips the distance check and
     * leaves lastLocation unchanged. The model carries only coordinates, and the usage id and
     * search text are passed as separate arguments.
     */
    fun searchContainersByNumberWS(location: Location, searchText: String) {
        var model = LocationModel()
        model.latitude = location.latitude
        model.longitude = location.longitude

        var sn: Snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Loading", Snackbar.LENGTH_INDEFINITE)
        sn.show()

        var configurations = getDefActionItem()?.DefActionItemConfigurations
        // Either spelling of the configuration key is accepted, as for nearby containers; else "1".
        var containerUsageId = configurations?.firstOrNull { it.SystemName == "ConatinerUsageId" || it.SystemName == "ContainerUsageId" }?.Value ?: "1"

        ContextAuthHelper(getActivity()).performActionWithFreshTokens(object : AuthStateActionCallback {
            override fun execute(accessToken: String?, accessTokenAuthorizationHeader: String?, idToken: String?, error: java.lang.Exception?) {
                if (error != null) {
                    // This path has no isDestroyed check, unlike the nearby load.
                    sn.dismiss()
                    showSnackbarFailedLoad()
                    return
                }

                var call: Call<List<PassportContainerModel>>? = PassportContainersWebService(getActivity()).webService?.findContainersByNumber(accessTokenAuthorizationHeader ?: "", model, searchText, containerUsageId)
                call!!.enqueue(object : Callback<List<PassportContainerModel>> {
                    override fun onFailure(call: Call<List<PassportContainerModel>>, t: Throwable) {
                        sn.dismiss()
                        showSnackbarFailedLoad()
                    }

                    override fun onResponse(call: Call<List<PassportContainerModel>>, response: Response<List<PassportContainerModel>>) {
                        if (response.code() == HttpStatusCode.OK) {
                            var responseData = response.body()!!
                            setContainerAdapterData(responseData)
                            sn.dismiss()
                        } else {
                            sn.dismiss()
                            if (response.code() == HttpStatusCode.Unauthorized) {
                                BaseFunctions.logout(getActivity())
                                return
                            }
                            ApiError.parseError(response)
                            showSnackbarFailedLoad()
                        }
                    }
                })
            }
        })
    }

    private fun initViewVariables() {
        // Inflated with no parent, so the root's XML layout parameters are not applied here; the
        // host places whatever getView returns.
        mainLayout = LayoutInflater.from(getActivity()).inflate(R.layout.def_custom_control_passport_list, null) as LinearLayout
        titleView = mainLayout!!.findViewById(R.id.titleView)
        itemsRecyclerView = mainLayout!!.findViewById(R.id.itemsRecyclerView)

        reloadButoon = mainLayout!!.findViewById(R.id.reloadButoon)

        searchLayout = mainLayout!!.findViewById(R.id.searchLayout)
        showSearchLayoutImageButton = mainLayout!!.findViewById(R.id.showSearchLayoutImageButton)
        clearSearchImageButton = mainLayout!!.findViewById(R.id.clearSearchImageButton)
        searchEditText = mainLayout!!.findViewById(R.id.searchEditText)
    }

    private fun addEventHandlers() {
        // Passing false for checkDistance forces a refetch even when the device has not moved.
        reloadButoon!!.setOnClickListener {
            loadContainersWS(false, true)
        }

        // Emptying the grid keeps nearby results from mixing with search results; while the search
        // layout is visible, onLocationChanged no longer reloads.
        showSearchLayoutImageButton!!.setOnClickListener {
            showHideSearchLayout(true)
            clearContainersAdapterData()
        }

        // setText("") runs onTextChanged with length 0, which cancels any pending search timer
        // before the nearby list is reloaded.
        clearSearchImageButton!!.setOnClickListener {
            searchEditText?.setText("")
            showHideSearchLayout(false)
            clearContainersAdapterData()
            loadContainersWS(false, true)
        }

        searchEditText?.addTextChangedListener(object : TextWatcher {
            // Holds the single pending timer across keystrokes, so each new qualifying keystroke
            // can cancel the previous one.
            val searchTimer = arrayOfNulls<Timer>(1)

            override fun afterTextChanged(s: Editable) {
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // debounce: search only after typing pauses for 900 ms
                if (s.length >= 3) {
                    // Example: "12" schedules nothing, "123" schedules a search, and "1234" typed
                    // within 900 ms cancels it and reschedules, so only one search runs.
                    if (searchTimer[0] != null) {
                        searchTimer[0]!!.cancel()
                        searchTimer[0] = null
                    }
                    // A new Timer, and with it a new thread, is created for each qualifying
                    // keystroke; the one it replaces is cancelled above.
                    val timer = Timer()
                    searchTimer[0] = timer

                    searchTimer[0]?.schedule(object : TimerTask() {
                        // Runs on the Timer's own thread; the search shows snackbars, so it runs on
                        // the main thread. The location is read when the timer fires, not when the key was typed.
                        // The fired timer is cancelled so that its thread ends.
                        override fun run() = getActivity().runOnUiThread {
                            timer.cancel()
                            var location = getLoaction()
                            if (location != null) {
                                searchContainersByNumberWS(location, s.toString())
                            }
                        }
                    }, 900)
                } else searchTimer[0]?.cancel() // text shortened below 3 characters: no search
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
        })
    }

    /**
     * Three columns. The grid does not take part in nested scrolling with a scrolling parent, and
     * setHasFixedSize tells it that content changes do not change its size.
     */
    private fun initRecyclerView() {
        val context: Context? = getActivity()
        val layoutManager = GridLayoutManager(context, 3)
        itemsRecyclerView!!.setHasFixedSize(true)
        itemsRecyclerView!!.layoutManager = layoutManager
        itemsRecyclerView!!.isNestedScrollingEnabled = false

        val modelList = ArrayList<PassportContainerModel>()
        recyclerViewAdapter = BaseListAdapter(getActivity(), modelList, true)

        // A long press opens the details screen; the container is handed over through
        // GlobalVariables rather than as an Intent extra.
        recyclerViewAdapter!!.longClickListener = object : IClickListener<PassportContainerModel> {
            override fun OnClick(container: PassportContainerModel) {
                GlobalVariables.passportContainerToDisplayDetails = container
                BaseFunctions.startActivity(
                    getActivity(),
                    PassportContainerDetailsActivity::class.java
                )
            }
        }

        recyclerViewAdapter!!.doubleTapListener = object : IClickListener<PassportContainerModel> {
            override fun OnClick(container: PassportContainerModel) {
                // Appending "" makes a null name show as the text "null".
                BaseFunctions.showToastLong(getActivity(), container.name + "")
            }
        }

        // A single tap selects the container, or opens the map picker for the map entry.
        recyclerViewAdapter!!.clickListener = object : IClickListener<PassportContainerModel> {
            override fun OnClick(container: PassportContainerModel) {
                onContainerChosen(container)
            }
        }

        itemsRecyclerView!!.adapter = recyclerViewAdapter
    }

    /**
     * The map entry is never left checked. A real container becomes selectedContainer, is marked
     * checked and is announced on the EventBus. The full redraw then refreshes every check state.
     */
    fun onContainerChosen(clickedItem: PassportContainerModel) {
        if (clickedItem._chooseFromMap) {
            clickedItem._isChecked = false
            onChooseFromMapClicked()
        } else {
            selectedContainer = clickedItem
            clickedItem._isChecked = true
            EventBus.getDefault().post(PassportContainerSelectedEvent(clickedItem))
        }

        recyclerViewAdapter?.notifyDataSetChanged()
    }

    /**
     * The input is copied so the caller's list is not modified. Example: [A id 5, B id 8] with
     * selectedContainer id 8 gives [map, A, B] with B checked; with no match, A is chosen
     * automatically; an empty response leaves only the map entry and selects nothing.
     */
    internal fun setContainerAdapterData(items: List<PassportContainerModel>) {
        var adapterItems = ArrayList(items)

        var chooseFromMapItem = PassportContainerModel()
        chooseFromMapItem._chooseFromMap = true
        chooseFromMapItem.name = "Vložit z mapy"
        // The map-choice entry always sits at position 0, ahead of the server results.
        adapterItems.add(0, chooseFromMapItem)

        if (adapterItems.any{selectedContainer != null && it.id == selectedContainer!!.id}) {
            adapterItems.firstOrNull{selectedContainer != null && it.id == selectedContainer!!.id}?.checked = true
        }

        val itemsExceptMapChoose = adapterItems.filter { !it._chooseFromMap }
        if (itemsExceptMapChoose.none { it.checked } && itemsExceptMapChoose.size > 0) {
            // Auto-selection runs before the new list is given to the adapter, so it posts
            // PassportContainerSelectedEvent and updates selectedContainer first.
            onContainerChosen(itemsExceptMapChoose[0])
        }

        recyclerViewAdapter!!.items = adapterItems
    }

    /**
     * Every call here passes no text, so the message is always "Load failed". It is anchored on
     * mainLayout, while the loading snackbar uses the activity content view.
     */
    private fun showSnackbarFailedLoad(errorText: String? = null) {
        val snackbar = Snackbar.make(mainLayout!!, errorText ?: "Load failed", Snackbar.LENGTH_LONG)
        snackbar.setAction("OK", object : View.OnClickListener {
            override fun onClick(view: View?) {
                snackbar.dismiss()
            }
        })
        snackbar.show()
    }

    private fun onChooseFromMapClicked() {
        // Posted sticky so ChooseFromMapActivity can still receive the current containers after it
        // starts; the map entry has no position, so it is left out.
        EventBus.getDefault().postSticky(ChooseFromMapStickyEvent(recyclerViewAdapter!!.items.filter { !it._chooseFromMap }))
        BaseFunctions.startActivity(getActivity(), ChooseFromMapActivity::class.java)
    }

    /**
     * The reload button becomes INVISIBLE, so it keeps its space, while the show-search button
     * becomes GONE; the two buttons swap back when the search layout is hidden.
     */
    private fun showHideSearchLayout(show: Boolean) {
        if (searchLayout != null) {
            searchLayout!!.visibility = if (show) View.VISIBLE else View.GONE
        }
        if (reloadButoon != null) {
            reloadButoon!!.visibility = if (show) View.INVISIBLE else View.VISIBLE
        }
        if (showSearchLayoutImageButton != null) {
            showSearchLayoutImageButton!!.visibility = if (!show) View.VISIBLE else View.GONE
        }
        if (show) {
            searchEditText?.requestFocus()
        }
    }

    private fun clearContainersAdapterData() {
        // A fresh empty list is assigned rather than clearing the current one.
        this.recyclerViewAdapter?.items = ArrayList()
    }

    override fun getView(): View? {
        return mainLayout
    }

    /**
     * With no checked item, the safe call gives null, and toString turns it into the string "null"
     * rather than returning null.
     */
    override fun getValue(): String? {
        return getSelectedItem()?.id.toString()
    }

    /**
     * Reads the adapter's checkedItem, not selectedContainer; the two are set by different code.
     */
    fun getSelectedItem(): PassportContainerModel? {
        return recyclerViewAdapter?.checkedItem
    }
}
