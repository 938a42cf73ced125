/*
 * Drives an address search from the action bar over a results list in the activity's layout.
 * Typing more than three characters schedules a search one second later, restarted on every
 * keystroke. The search asks GeoCoderHelper for addresses near the last stored position, fills the
 * adapter's list with GPS items and switches between the progress, empty and results views.
 * Tapping a GPS result posts a SearchAddressClickEvent with its point on the default EventBus. The
 * constructor needs the menu to already hold the action_search item with a SearchView action view,
 * and the activity to hold the search layouts.
 */
package ixnorex.com.module_defects.business

import android.app.Activity
import android.location.Address
import android.location.Location
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import android.text.TextUtils

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.osmdroid.util.GeoPoint

import ixnorex.com.core.adapters.SearchRecyclerViewAdapter
import ixnorex.com.core.eventBusEvents.SearchAddressClickEvent
import ixnorex.com.core.helpers.BaseFunctions
import ixnorex.com.core.helpers.GeoCoderHelper
import ixnorex.com.core.helpers.Storage.StorageHelper
import ixnorex.com.core.interfaces.IClickListener
import ixnorex.com.core.interfaces.ISimpleResultListener
import ixnorex.com.core.models.SearchItem
import ixnorex.com.module_defects.R

class SetLocationMapSearchController(val menu: Menu,
                                     val actionBar: ActionBar,
                                     val activity: Activity) {

    private var TopSearchLayout: LinearLayout? = null
    private var SearchRecyclerView: RecyclerView? = null
    private lateinit var SearchProgressBarLayout: LinearLayout
    private lateinit var NothingFoundLayout: LinearLayout
    private lateinit var adapter: SearchRecyclerViewAdapter
    private lateinit var searchMenuItem: MenuItem
    private lateinit var searchView: SearchView

    /**
     * initViews must run first, because initHandlers and initRecyclerView use the lateinit views
     * it assigns; any other order would throw UninitializedPropertyAccessException.
     */
    init {
        initViews()
        initHandlers()
        initRecyclerView()
        searchView.setMaxWidth(Int.MAX_VALUE)
        searchView.setQueryHint("Vyhledat...")
    }

    private fun initViews() {
        SearchRecyclerView = activity.findViewById(R.id.SearchRecyclerView)
        TopSearchLayout = activity.findViewById(R.id.TopSearchLayout)

        searchMenuItem = menu.findItem(R.id.action_search)
        searchView = menu.findItem(R.id.action_search).actionView as SearchView
        SearchProgressBarLayout = activity.findViewById(R.id.SearchProgressBarLayout)
        NothingFoundLayout = activity.findViewById(R.id.NothingFoundLayout)

        // Starting state: no progress, the empty message shown and the list hidden.
        showHideSearchProgressBar(false)
        showHideNothingFound(true)
        SearchRecyclerView?.setVisibility(View.GONE)

        searchView.setMaxWidth(Integer.MAX_VALUE)
    }

    /**
     * Turned off while the search item is expanded and back on when it collapses, so the custom
     * view and the search field are not shown together.
     */
    private fun setActionBarShowCustomEnabled(showCustom: Boolean) {
        actionBar.setDisplayShowCustomEnabled(showCustom)
    }

    private fun initHandlers() {

        // Expanding shows the search layout; collapsing hides it and drops the GPS results.
        // Returning true lets the item actually expand and collapse.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, object : MenuItemCompat.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                setActionBarShowCustomEnabled(false)
                showHideSearchResultsLayout(true)
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                setActionBarShowCustomEnabled(true)
                showHideSearchResultsLayout(false)
                clearAddressesFromSearch()
                return true
            }
        })

        // A one-element array so that both listener methods can replace the pending Timer; it
        // holds at most one timer waiting to run a search.
        val searchTimer = arrayOfNulls<Timer>(1)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                BaseFunctions.HideKeyboard(activity)
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Clearing the text removes the old results right away.
                if (TextUtils.isEmpty(newText)) {
                    clearAddressesFromSearch()
                }
                // Every change cancels the pending search, so only text left unchanged for a
                // second is searched.
                searchTimer[0]?.cancel()
                searchTimer[0] = null
                // Search only once the query has stayed unchanged for a second
                if (newText.length > 3) {
                    // For example, typing "Main" (4 characters) clears the old results and
                    // schedules a search, while "Mai" (3 characters) schedules nothing.
                    clearAddressesFromSearch()
                    val timer = Timer()
                    searchTimer[0] = timer
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            // The task is the timer's last, so its thread ends after it.
                            timer.cancel()
                            // Runs on the Timer's own thread; the search touches views, so it runs on the UI thread.
                            activity.runOnUiThread { searchAddress(newText) }
                        }
                    }, 1000)
                }
                // Returning false keeps the SearchView's default handling.
                return false
            }
        })
    }

    private fun onSearchResultClicked(geoPoint: GeoPoint) {
        EventBus.getDefault().post(SearchAddressClickEvent(geoPoint))
    }

    private fun initRecyclerView() {
        SearchRecyclerView?.setLayoutManager(LinearLayoutManager(activity))

        adapter = SearchRecyclerViewAdapter(activity, ArrayList<SearchItem>())
        SearchRecyclerView?.setAdapter(adapter)

        adapter.setOnClickListener(object : IClickListener<SearchItem> {
            override fun OnClick(item: SearchItem) {
                // Only GPS items that carry a point are forwarded; other item types in the adapter
                // are ignored.
                if (item.type === SearchItem.SearchItemType.Gps && item.geoPoint != null) {
                    val geoPoint = item.geoPoint
                    onSearchResultClicked(geoPoint)
                }
            }
        })
    }

    /**
     * The visibility change is posted to the UI thread, so this can be called from any thread.
     */
    private fun showHideSearchProgressBar(show: Boolean) {
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                SearchProgressBarLayout.setVisibility(if (show) View.VISIBLE else View.GONE)
            }
        })
    }

    private fun showHideNothingFound(show: Boolean) {
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                NothingFoundLayout.setVisibility(if (show) View.VISIBLE else View.GONE)
            }
        })
    }

    fun searchAddress(text: String?) {
        // Null or empty text hides the search layout instead of searching.
        if (text == null || text.length == 0) {
            showHideSearchResultsLayout(false)
            return
        }
        clearAddressesFromSearch()

        // Centers the search on the last stored latitude and longitude, with fixed coordinates
        // passed to the lookups as defaults.
        val point = GeoPoint(
            StorageHelper.LastLatitude.get(activity, 50.127518f).toDouble(),
            StorageHelper.LastLongitude.get(activity, 14.437431f).toDouble())

        // A Location with an empty provider name, used only to carry the coordinates to
        // GeoCoderHelper.
        val location = Location("")
        location.setLatitude(point.latitude)
        location.setLongitude(point.longitude)

        // Shows progress and hides the empty message until the result listener runs.
        setSearchingGUI()

        GeoCoderHelper().search(activity, text, location,
            object : ISimpleResultListener<List<Address>> {
                override fun OnResult(addrs: List<Address>?) {
                    showHideSearchProgressBar(false)
                    // With a null result, the views are set from whatever items the list already
                    // holds, which after the clear above is no GPS items.
                    if (addrs == null) {
                        setStopSearchingGUI()
                        return;
                    }

                    // Each address becomes a GPS item built from its point and first two address
                    // lines, appended directly to the adapter's own list.
                    for (address in addrs) {
                        val searchAddresses = adapter.items
                        searchAddresses.add(SearchItem(GeoPoint(address.latitude, address.longitude),
                            address.getAddressLine(0), address.getAddressLine(1), SearchItem.SearchItemType.Gps))
                    }

                    // Items were added straight to the list, so the adapter must be told to
                    // redraw.
                    adapter.notifyDataSetChanged()
                    setStopSearchingGUI()
                }
            })

        // Set when the search starts, before any results arrive.
        adapter.setHighlightText(text)
    }

    private fun setSearchingGUI() {
        showHideSearchProgressBar(true)
        showHideNothingFound(false)
    }

    private fun setStopSearchingGUI() {
        showHideSearchProgressBar(false)
        // An empty list shows the empty message and hides the list; otherwise the list is shown
        // and the message hidden.
        if (adapter.items.size == 0) {
            SearchRecyclerView?.setVisibility(View.GONE)
            showHideNothingFound(true)
        } else {
            SearchRecyclerView?.setVisibility(View.VISIBLE)
            showHideNothingFound(false)
        }
    }

    fun clearAddressesFromSearch() {
        // Iterates over a copy because removing from adapter.items while iterating over it would
        // throw ConcurrentModificationException. Only GPS items are removed; items of other types
        // stay.
        val items: ArrayList<SearchItem> = ArrayList(adapter.items)
        for (item in items) {
            if (item.type == SearchItem.SearchItemType.Gps) {
                adapter.items.remove(item)
            }
        }
        // Afterwards the views always return to the empty state, whether or not any items remain.
        showHideNothingFound(true)
        showHideSearchProgressBar(false)
        SearchRecyclerView?.setVisibility(View.GONE)
    }

    fun showHideSearchResultsLayout(show: Boolean) {
        // Posted to the UI thread like the other visibility helpers, so the expand and collapse
        // listeners and searchAddress can all call it.
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                TopSearchLayout?.setVisibility(if (show) View.VISIBLE else View.GONE)
            }
        })
    }
}
