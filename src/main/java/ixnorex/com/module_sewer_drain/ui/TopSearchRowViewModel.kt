/*
 * Turns typed text into address search results for a search row and exposes the row's visibility
 * state as LiveData. Text changes are debounced: once the text is longer than three characters, a
 * one-second Timer hands the text to searchAddress on the UI thread. searchAddress geocodes the
 * text near the last stored position and fills the shared adapter with Gps items. Clicking a Gps
 * item with a point emits a one-shot Event carrying that GeoPoint. initAdapter must run before any
 * other method, because activity and adapter are lateinit.
 */
package ixnorex.com.module_sewer_drain.ui

import android.location.Address
import android.location.Location
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData

import java.util.Timer
import java.util.TimerTask

import org.osmdroid.util.GeoPoint

import ixnorex.com.core.adapters.SearchRecyclerViewAdapter
import ixnorex.com.core.helpers.GeoCoderHelper
import ixnorex.com.core.helpers.Storage.StorageHelper
import ixnorex.com.core.interfaces.IClickListener
import ixnorex.com.core.interfaces.ISimpleResultListener
import ixnorex.com.core.models.SearchItem
import ixnorex.com.module_sewer_drain.utils.Event

class TopSearchRowViewModel {
    var searchTimer: Timer? = null

    private lateinit var activity: FragmentActivity

    /**
     * Holds the query text; clearSearch resets it to empty.
     */
    var searchText = MutableLiveData("")
    lateinit var adapter: SearchRecyclerViewAdapter
    var searchRowVisible = MutableLiveData(false)
    var nothingFoundVisible = MutableLiveData(true)
    var progressBarVisible = MutableLiveData(false)
    var recycleViewVisible = MutableLiveData(false)
    var clearSearchCrossButtonVisible = MutableLiveData(false)

    /**
     * Each click is wrapped in an Event, so an observer can treat a point as handled once.
     */
    var onSearchGeoPointClick: MutableLiveData<Event<GeoPoint>> = MutableLiveData()

    fun initAdapter(activity: FragmentActivity) {
        this.activity = activity

        val items = ArrayList<SearchItem>()
        adapter = SearchRecyclerViewAdapter(activity, items)

        adapter.setOnClickListener(object : IClickListener<SearchItem> {
            override fun OnClick(item: SearchItem) {
                // Only Gps items with a non-null point emit a click; other item types are ignored.
                if (item.type == SearchItem.SearchItemType.Gps) {
                    if (item.geoPoint != null) onSearchResultClicked(item.geoPoint)
                }
            }
        })
    }

    private fun onSearchResultClicked(geoPoint: GeoPoint) {
        onSearchGeoPointClick.value = Event(geoPoint)
    }

    fun toggleSearchRow() {
        // Relies on the flag being non-null, which holds because it starts as false.
        searchRowVisible.value = !searchRowVisible.value!!
    }

    fun onSearchTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {
        clearSearchCrossButtonVisible.value = s.isNotEmpty()

        // An emptied field drops the old Gps results at once instead of waiting for a search.
        if (TextUtils.isEmpty(s)) {
            clearAddressesFromSearch()
        }

        // Every keystroke cancels any pending search, so only text left unchanged for 1000 ms is
        // searched.
        searchTimer?.cancel()
        searchTimer = null

        // A length of 3, for example "abc", schedules nothing, while "abcd" starts the delay.
        if (s.length > 3) {
            searchTimer = Timer()
            clearAddressesFromSearch()
            // The task runs on the Timer's own thread, so the search, which changes the adapter's
            // items, is handed to the main thread; the Timer ends after its one task.
            searchTimer?.schedule(object : TimerTask() {
                // Captures this task's own Timer, so the cancel still reaches it after a later
                // keystroke has replaced searchTimer.
                private val timer = searchTimer
                override fun run() {
                    timer?.cancel()
                    activity.runOnUiThread { searchAddress(s.toString()) }
                }
            }, 1000)
        }
    }

    fun searchAddress(text: String?) {
        if (text.isNullOrEmpty()) return

        clearAddressesFromSearch()

        // Falls back to fixed coordinates when no last position has been stored.
        val myPosition = GeoPoint(
            StorageHelper.LastLatitude.get(activity, 50.127518.toFloat()).toDouble(),
            StorageHelper.LastLongitude.get(activity, 14.437431.toFloat()).toDouble()
        )

        val location = Location("")
        location.latitude = myPosition.latitude
        location.longitude = myPosition.longitude
        setSearchingGUI()

        GeoCoderHelper().search(
            activity,
            text,
            location,
            object : ISimpleResultListener<List<Address?>?> {
                override fun OnResult(result: List<Address?>?) {
                    // postValue is used because it accepts calls from any thread.
                    showHideSearchProgressBar(false)

                    if (result == null) {
                        setStopSearchingGUI()
                        return
                    }

                    for (item in result) {
                        // Each address becomes a Gps item with its first two address lines as
                        // texts.
                        adapter.items.add(
                            SearchItem(
                                GeoPoint(item!!.latitude, item.longitude),
                                item.getAddressLine(0),
                                item.getAddressLine(1),
                                SearchItem.SearchItemType.Gps
                            )
                        )
                    }

                    adapter.notifyDataSetChanged()
                    setStopSearchingGUI()
                }
            })
        // The highlight is set as soon as the search starts, before any results arrive.
        adapter.setHighlightText(text)
    }

    private fun showHideSearchProgressBar(show: Boolean) {
        progressBarVisible.postValue(show)
    }

    private fun showHideNothingFound(show: Boolean) {
        nothingFoundVisible.postValue(show)
    }

    private fun setSearchingGUI() {
        showHideSearchProgressBar(true)
        showHideNothingFound(false)
    }

    private fun setStopSearchingGUI() {
        showHideSearchProgressBar(false)
        // An empty list hides the results and shows the nothing-found label; otherwise the
        // reverse.
        if (adapter.items.size == 0) {
            recycleViewVisible.postValue(false)
            showHideNothingFound(true)
        } else {
            recycleViewVisible.postValue(true)
            showHideNothingFound(false)
        }
    }

    fun clearAddressesFromSearch() {
        // iterate over a copy, since matching items are removed from the adapter's list
        val items = ArrayList(adapter.items)
        for (item in items) {
            // Only Gps items are removed, so items of other types stay in the list.
            if (item.type == SearchItem.SearchItemType.Gps) adapter.items.remove(item)
        }
        adapter.notifyDataSetChanged()
        setStopSearchingGUI()
    }

    fun clearSearch() {
        searchText.value = ""
        clearSearchCrossButtonVisible.value = false
        // Removes every item, not just Gps ones, and leaves the visibility flags unchanged.
        adapter.items.clear()
        adapter.notifyDataSetChanged()
    }
}
