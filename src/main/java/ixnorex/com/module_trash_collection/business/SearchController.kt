/*
 * Runs an address search panel inside mainView. Typing more than three characters starts a
 * geocoder lookup after a one-second pause, centred on the last stored position. Each result is
 * added to the list adapter as a Gps item, and the panel then shows either a progress bar, the
 * result list or a nothing-found layout. Clicking a Gps result or the back button posts an
 * EventBus event for other code to handle. The views and adapter are set up once, when the object
 * is built.
 */
package ixnorex.com.module_trash_collection.business

import android.app.Activity
import android.location.Address
import android.location.Location
import android.text.Editable
import android.text.TextUtils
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
import ixnorex.com.module_trash_collection.R

/**
 * mainView must contain every id looked up in init(). activity supplies the UI thread, the stored
 * position and the context for the adapter and geocoder.
 */
class SearchController(private val mainView: View, val activity: Activity){

    private var BackButtonLinearLayout: View?=null
    private var SearchEditText: EditText?=null
    private var SearchRecyclerView: RecyclerView?=null
    var ClearButton: ImageView?=null
    private var TopSearchLayout: LinearLayout?=null
    /**
     * Lateinit is safe here because init() assigns it before the showHide calls that read it.
     */
    private lateinit var SearchProgressBarLayout: LinearLayout
    private lateinit var NothingFoundLayout: LinearLayout


    private lateinit var adapter: SearchRecyclerViewAdapter

    /**
     * The starting state has no progress bar, the nothing-found layout showing and the result list
     * hidden.
     */
    private fun init(){
        BackButtonLinearLayout=mainView.findViewById(R.id.BackButtonLinearLayot)
        SearchEditText=mainView.findViewById(R.id.SearchEditText)
        SearchRecyclerView=mainView.findViewById(R.id.SearchRecyclerView)
        ClearButton=mainView.findViewById(R.id.ClearButton)
        TopSearchLayout=mainView.findViewById(R.id.TopSearchLayout)
        SearchProgressBarLayout=mainView.findViewById(R.id.SearchProgressBarLayout)
        NothingFoundLayout=mainView.findViewById(R.id.NothingFoundLayout)
        showHideSearchProgressBar(false)
        showHideNothingFound(true)
        SearchRecyclerView?.visibility=View.GONE
    }

    private fun initHandlers() {
        BackButtonLinearLayout?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                hideSearch()
            }
        })

        ClearButton?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                clearSearch()
            }
        })

        SearchEditText?.addTextChangedListener(object: TextWatcher{
            // A one-element array lets each call of onTextChanged reach and cancel the timer
            // scheduled by the previous call.
            val searchTimer= arrayOfNulls<Timer>(1)

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                ClearButton?.visibility = if(s.isNotEmpty()) View.VISIBLE else View.GONE
                if(TextUtils.isEmpty(s))
                    clearAddressesFromSearch()
                // Any pending search is cancelled on every edit. For example, typing "Main" and
                // then "Main S" within a second runs only the search for "Main S".
                searchTimer[0]?.cancel()
                searchTimer[0] = null
                // Debounce: search only after the text has stayed unchanged for a second
                if(s.length>3){
                    // Only text of four or more characters gets a new timer. With three or fewer
                    // characters the pending search is cancelled and nothing replaces it.
                    val timer = Timer()
                    searchTimer[0] = timer
                    clearAddressesFromSearch()
                    // The task runs on the Timer's own thread: it ends that thread and hands the
                    // search of the text to the UI thread.
                    searchTimer[0]?.schedule(object : TimerTask() {
                        override fun run() {
                            timer.cancel()
                            // s is read when the timer fires, on the UI thread.
                            activity.runOnUiThread { searchAddress(s.toString()) }
                        }
                    }, 1000)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * Posting through runOnUiThread lets these helpers be called from the geocoder callback,
     * whatever thread that runs on.
     */
    private fun showHideSearchProgressBar (show: Boolean) {
        activity.runOnUiThread(Runnable {
            SearchProgressBarLayout.visibility=if(show) View.VISIBLE else View.GONE
        })
    }
    private fun showHideNothingFound (show: Boolean) {
        activity.runOnUiThread(Runnable {
            NothingFoundLayout.visibility=if(show) View.VISIBLE else View.GONE
        })
    }
    private fun hideSearch() {
        EventBus.getDefault().post(HideSearchEvent())
    }

    private fun onSearchResultClicked(geoPoint: GeoPoint) {
        EventBus.getDefault().post(SearchAddressClickEvent(geoPoint))
    }

    private fun initRecyclerView() {
        val mLayoutManager = LinearLayoutManager(activity)
        SearchRecyclerView?.layoutManager=mLayoutManager
        adapter= SearchRecyclerViewAdapter(activity, ArrayList<SearchItem>())
        SearchRecyclerView?.adapter=adapter
        adapter.setOnClickListener(object : IClickListener<SearchItem>{
            override fun OnClick(item: SearchItem) {
                val gp = item.getGeoPoint()
                // Only Gps items that have a point post a click event; any other item type is
                // ignored.
                if(item.type==SearchItem.SearchItemType.Gps && gp!=null)
                    onSearchResultClicked(gp)
            }
        })
    }

    fun searchAddress(text: String?)
    {
        // Empty or null text hides the whole top search layout instead of running a search.
        if (text == null || text.isEmpty()) {
            showHideSearchResultsLayout(false)
        } else {
            clearAddressesFromSearch()

            // The stored coordinates are floats converted to doubles. The fixed values apply only
            // when nothing has been stored yet.
            val geoPoint= GeoPoint(StorageHelper.LastLatitude.get(activity,50.127518f).toDouble(), StorageHelper.LastLongitude.get(activity,14.437431f).toDouble())
            // The Location only carries the coordinates to GeoCoderHelper; its provider is left
            // empty.
            val currentPosition = Location("")
            currentPosition.setLatitude(geoPoint.getLatitude())
            currentPosition.setLongitude(geoPoint.getLongitude())

            this.setSearchingGUI()
            GeoCoderHelper().search(activity, text, currentPosition, object : ISimpleResultListener<List<Address>> {
                override fun OnResult(result: List<Address>?) {
                    showHideSearchProgressBar(false)
                    // A null result still ends the searching state, so the nothing-found layout
                    // shows if the list is empty.
                    if(result==null) {
                        this@SearchController.setStopSearchingGUI()
                        return
                    }

                    for (loc in result) {
                        // Each Address becomes a Gps item built from its point and its first two
                        // address lines.
                        adapter.items.add(SearchItem(GeoPoint(loc.latitude, loc.longitude), loc.getAddressLine(0)
                                , loc.getAddressLine(1), SearchItem.SearchItemType.Gps))
                    }
                    adapter.notifyDataSetChanged()
                    this@SearchController.setStopSearchingGUI()
                }
            }
            )
            // The highlight text is set as soon as the search starts, before any results arrive.
            adapter.setHighlightText(text)
        }
    }

    private fun setSearchingGUI() {
        showHideSearchProgressBar(true)
        showHideNothingFound(false)
    }

    private fun setStopSearchingGUI() {
        showHideSearchProgressBar(false)
        // The result list and the nothing-found layout are shown in turn: an empty adapter hides
        // the list and shows nothing-found.
        if(adapter.items.count()==0) {
            SearchRecyclerView?.visibility=View.GONE
            showHideNothingFound(true)
        } else {
            SearchRecyclerView?.visibility=View.VISIBLE
            showHideNothingFound(false)
        }
    }

    fun clearAddressesFromSearch() {
        // Iterating over a copy allows removing from adapter.items inside the loop. Items that are
        // not Gps stay in the list.
        val items = ArrayList(adapter.items)
        for (item in items) {
            if(item.type==SearchItem.SearchItemType.Gps)
                adapter.items.remove(item)
        }
        showHideNothingFound(true)
        showHideSearchProgressBar(false)
        SearchRecyclerView?.visibility=View.GONE
    }

    fun clearSearch() {
        // Setting empty text also fires onTextChanged, which hides the clear button, cancels any
        // pending timer and clears the addresses.
        SearchEditText?.setText("")
        adapter.items.clear()
        adapter.notifyDataSetChanged()

        // The list was just emptied, so this shows the nothing-found layout.
        setStopSearchingGUI();
    }

    fun showHideSearchResultsLayout(show: Boolean) {
        activity.runOnUiThread(Runnable {
            TopSearchLayout?.visibility=if(show) View.VISIBLE else View.GONE
        })
    }
    /**
     * Views are found first, then handlers are attached, then the adapter is created. The handlers
     * only use the adapter when they later fire.
     */
    init {
        init()
        initHandlers()
        initRecyclerView()
    }
}
