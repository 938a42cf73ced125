/*
 * Runs an address search panel: it binds views found under mainView, waits for typing to pause,
 * geocodes the typed text near the last stored position, and lists the results. Text longer than
 * three characters starts a one-second Timer, and each new keystroke cancels the pending one. When
 * the Timer fires, searchAddress runs on the UI thread and appends one Gps SearchItem per returned
 * Address. The adapter's items list is the state shared by searchAddress, clearAddressesFromSearch
 * and clearSearch. showHideResultRecyclerView derives TopSearchLayout's visibility from that
 * list's size, and clicks on results are posted on the EventBus.
 */
package ixnorex.com.module_sewer_drain.business

import android.app.Activity
import android.location.Address
import android.location.Location
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.osmdroid.util.GeoPoint

import ixnorex.com.core.adapters.SearchRecyclerViewAdapter
import ixnorex.com.core.eventBusEvents.HideSearchEvent
import ixnorex.com.core.eventBusEvents.SearchAddressClickEvent
import ixnorex.com.core.helpers.GeoCoderHelper
import ixnorex.com.core.helpers.Storage.StorageHelper
import ixnorex.com.core.interfaces.IClickListener
import ixnorex.com.core.interfaces.ISimpleResultListener
import ixnorex.com.core.models.SearchItem
import ixnorex.com.module_sewer_drain.R

class SearchController(private val mainView: View, val activity: Activity) {
    private var BackButtonLinearLayout: View? = null
    private var SearchEditText: EditText? = null
    internal var ClearButton: ImageView? = null
    private var TopSearchLayout: LinearLayout? = null
    private var SearchRecyclerView: RecyclerView? = null

    private lateinit var adapter: SearchRecyclerViewAdapter

    /**
     * Views are found first so that the handlers and the RecyclerView setup can use them. The
     * handlers read the lateinit adapter only when they fire, which is after initRecyclerView has
     * set it.
     */
    init {
        init()
        initHandlers()
        initRecyclerView()
    }

    private fun init() {
        BackButtonLinearLayout = mainView.findViewById(R.id.BackButtonLinearLayot)
        SearchEditText = mainView.findViewById(R.id.SearchEditText)
        SearchRecyclerView = mainView.findViewById(R.id.SearchRecyclerView)
        ClearButton = mainView.findViewById(R.id.ClearButton)
        TopSearchLayout = mainView.findViewById(R.id.TopSearchLayout)
    }

    private fun initHandlers() {
        BackButtonLinearLayout?.setOnClickListener { hideSearch() }
        ClearButton?.setOnClickListener { clearSearch() }
        SearchEditText?.addTextChangedListener(object : TextWatcher {

            // A one-slot array holds the pending Timer. Cancelling it on each keystroke means only
            // text left unchanged for a second gets searched.
            var searchTimer = arrayOfNulls<Timer>(1)

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                ClearButton?.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
                searchTimer[0]?.cancel()
                searchTimer[0] = null
                // For example, "abc" only cancels any pending search, while "abcd" clears the old
                // Gps results at once and schedules a new search.
                if (s.length > 3) {
                    searchTimer[0] = Timer()
                    clearAddressesFromSearch()
                    // TimerTask runs on the Timer's own thread, so the search, which changes the
                    // adapter's items, is handed to the UI thread; the Timer ends after its one task.
                    searchTimer[0]?.schedule(object : TimerTask() {
                        // Keeps this task's own Timer, because searchTimer[0] may already hold a
                        // newer Timer by the time run executes.
                        private val timer = searchTimer[0]
                        override fun run() {
                            timer?.cancel()
                            activity.runOnUiThread { searchAddress(s.toString()) }
                        }
                    }, 1000)
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    private fun hideSearch() {
        EventBus.getDefault().post(HideSearchEvent())
    }

    private fun onSearchResultClicked(geoPoint: GeoPoint) {
        EventBus.getDefault().post(SearchAddressClickEvent(geoPoint))
    }

    private fun initRecyclerView() {
        val llm = LinearLayoutManager(activity)
        SearchRecyclerView?.layoutManager = llm
        adapter = SearchRecyclerViewAdapter(activity, ArrayList())
        SearchRecyclerView?.adapter = adapter

        adapter.setOnClickListener(object : IClickListener<SearchItem> {
            override fun OnClick(item: SearchItem) {
                // Clicks on items of any other type, or on items without a geoPoint, do nothing.
                if (item.type == SearchItem.SearchItemType.Gps && item.geoPoint != null) {
                    onSearchResultClicked(item.geoPoint!!)
                }
            }

        })
    }

    fun searchAddress(text: String?) {
        // A null or empty text leaves the current results untouched.
        if (text == null || text.isEmpty()) return
        clearAddressesFromSearch()

        // The second argument to each get is the value used when StorageHelper returns no stored
        // coordinate.
        var lastPosition = GeoPoint(StorageHelper.LastLatitude.get(activity, 50.127518f).toDouble(), StorageHelper.LastLongitude.get(activity, 14.437431f).toDouble())

        // This Location has an empty provider name and carries only latitude and longitude, as the
        // point passed to GeoCoderHelper with the text.
        val gpsLocation = Location("")
        gpsLocation.latitude = lastPosition.latitude
        gpsLocation.longitude = lastPosition.longitude

        GeoCoderHelper().search(activity, text, gpsLocation, object : ISimpleResultListener<List<Address>?> {
            override fun OnResult(result: List<Address>?) {
                // A null result leaves the list as it is. An empty result adds nothing, and the
                // RecyclerView is then hidden if no items remain.
                if (result == null) return
                for (address in result) {
                    // Each item takes the address's coordinates and its first two address lines.
                    adapter.items.add(SearchItem(GeoPoint(address.latitude, address.longitude), address.getAddressLine(0), address.getAddressLine(1), SearchItem.SearchItemType.Gps))
                }

                showHideResultRecyclerView()

                adapter.notifyDataSetChanged()

                SearchRecyclerView?.visibility = if (adapter.items.size == 0) View.GONE else View.VISIBLE
            }
        })

        // The highlight text is set right after the search is started, whether or not results have
        // arrived yet.
        adapter.setHighlightText(text)
    }

    fun clearAddressesFromSearch() {
        // Iterating over a copy lets items be removed from adapter.items without breaking the
        // loop. Items of types other than Gps are kept.
        for (item in ArrayList(adapter.items)) {
            if (item.type == SearchItem.SearchItemType.Gps) {
                adapter.items.remove(item)
            }
        }
        adapter.notifyDataSetChanged()

        showHideResultRecyclerView()
    }

    fun clearSearch() {
        // Setting empty text fires onTextChanged, which hides ClearButton and cancels any pending
        // search. The line after it then removes items of every type.
        SearchEditText?.setText("")
        adapter.items.clear()
        adapter.notifyDataSetChanged()
        showHideResultRecyclerView()
    }

    fun showHideResultRecyclerView() {
        // Posted to the UI thread, so any thread may call this.
        activity.runOnUiThread {
            TopSearchLayout?.visibility = if (adapter.items.size > 0) View.VISIBLE else View.GONE
        }
    }
}
