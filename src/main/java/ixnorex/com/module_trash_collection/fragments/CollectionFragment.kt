/*
 * Displays one day's trash collections: a date spinner, vehicle and collection-number spinners, a
 * sortable list of collection places, served/not-served counters, a progress bar, and highlight
 * filters. Picking a date runs wsLoadCollections, and the result is handed in through
 * onCollectionsLoaded, which rebuilds the spinners. A spinner selection then leads to
 * onCollectionSelected and wsLoadCollectionData, whose result comes in through
 * onCollectionDataLoaded and fills the list, counters and filters. The shared state is
 * wsCollections (the day's collections), selectedCollection, wsCollectionData (the detail data)
 * and the sort settings, which are persisted through StorageHelperTrash. EventBus subscriptions,
 * which carry live data pushes, highlight filters and search hiding, are active only between
 * onStart and onStop.
 */
package ixnorex.com.module_trash_collection.fragments

import android.app.DatePickerDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.Calendar
import java.util.Collections

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

import ixnorex.com.core.auth.ContextAuthHelper
import ixnorex.com.core.constants.Formats
import ixnorex.com.core.eventBusEvents.HideSearchEvent
import ixnorex.com.core.helpers.BaseFunctions
import ixnorex.com.core.helpers.DateTimeUtils
import ixnorex.com.core.helpers.KeyValueIntToString
import ixnorex.com.core.interfaces.IClickListener
import ixnorex.com.module_trash_collection.R
import ixnorex.com.module_trash_collection.activities.TrashCollectionActivity
import ixnorex.com.module_trash_collection.adapter.PlacesRecyclerViewAdapter
import ixnorex.com.module_trash_collection.adapter.PlacesRecyclerViewAdapter.SortType
import ixnorex.com.module_trash_collection.adapter.TrashTypeFiltersRecyclerViewAdapter
import ixnorex.com.module_trash_collection.business.Features
import ixnorex.com.module_trash_collection.business.SearchController
import ixnorex.com.module_trash_collection.eventBusEvents.CollectionDataChangedFromSignalR
import ixnorex.com.module_trash_collection.eventBusEvents.HighlightFilterChangedEvent
import ixnorex.com.module_trash_collection.eventBusEvents.ReferenceCollectionChosen
import ixnorex.com.module_trash_collection.helpers.StorageHelperTrash
import ixnorex.com.module_trash_collection.models.Collection
import ixnorex.com.module_trash_collection.models.CollectionData
import ixnorex.com.module_trash_collection.models.DateItem
import ixnorex.com.module_trash_collection.models.FilterItem
import ixnorex.com.module_trash_collection.models.SrContainerGroupInfoHolder

/**
 * Every view field below is lateinit and is bound once in initViewVariables, so any method
 * touching them before onCreateView has run throws UninitializedPropertyAccessException.
 */
class CollectionFragment : Fragment() {
    private lateinit var mainView: View

    private lateinit var CloseCollectionRowLinearLayout: LinearLayout
    private lateinit var OpenCollectionRowLinearLayout: LinearLayout
    private lateinit var CloseListCollectionRowLinearLayout: LinearLayout
    private lateinit var SearchLinearLayout: LinearLayout
    private lateinit var CollectionNamesSpinner: Spinner
    private lateinit var DriverNameTextView: TextView
    private lateinit var DateSpinner: Spinner
    private lateinit var ServedContainersProgressTextView: TextView
    private lateinit var ServedContainersProgressBar: ProgressBar
    private lateinit var CollectionRZSpinner: Spinner
    private lateinit var CollectionRowLinearLayout: LinearLayout
    private lateinit var ShowHideListLinearLayout: LinearLayout
    private lateinit var ServedContainersProgressBarLinearLayout: LinearLayout
    private lateinit var CollectionDetailLayout: LinearLayout
    private lateinit var PlacesRecyclerView: RecyclerView
    private lateinit var TrashTypeFiltersRecyclerView: RecyclerView
    private lateinit var TrashTypeChangesCheckBox: CheckBox
    private lateinit var HighlightNotServedCheckBox: CheckBox
    private lateinit var HighlightChangesCheckBox:CheckBox
    private lateinit var NotServedCountTextView: TextView
    private lateinit var ChangesCountTextView : TextView
    private lateinit var BubbleSubstituteCountTextView : TextView
    private lateinit var BubbleChangeCountTextView : TextView
    private lateinit var BubbleExtraCountTextView: TextView
    private lateinit var ChangeBubbleLayout : LinearLayout
    private lateinit var TrashTypeFiltersBubbleLayout: LinearLayout
    private lateinit var TrashTypeFiltersBottomLayout: LinearLayout
    private lateinit var CollectionDetailTableHeaderTextViewServed: TextView
    private lateinit var CollectionDetailTableHeaderTextViewCollectionPlace: TextView
    private lateinit var CollectionDetailTableHeaderTextViewCustomer: TextView
    private lateinit var CollectionDetailTableHeaderTextViewContainersCount: TextView
    private lateinit var CollectionDetailTableHeaderTextViewNote: TextView
    private lateinit var CollectionDetailTableHeaderTextViewAkuStreet: TextView
    private lateinit var CollectionDetailTableHeaderTextViewAkuZip: TextView
    private lateinit var screenSearchRowLayout: View
    private lateinit var screenCollectionRowLayout: View
    private lateinit var BlackOverlay: View
    private lateinit var LoadingBarRelativeLayout: RelativeLayout


    /**
     * Last real date picked in the date spinner, never the CHOOSE entry. It is used to ignore
     * re-selection of the same item and, compared by identity, to restore the spinner when the
     * date picker is cancelled.
     */
    private var lastSelectedDate: DateItem? = null
    /**
     * Holds a PlacesRecyclerViewAdapter.SortType constant. The initial 0 is replaced in
     * onCreateView by the stored value, whose default is SortType.Aku.
     */
    private var currentSortType: Int = 0
    /**
     * true means ascending; the stored default read in onCreateView is true.
     */
    private var currentSortDirectionAsc: Boolean = false

    private var collectionNumbersAdapter: ArrayAdapter<KeyValueIntToString>? = null
    private var collectionRzAdapter: ArrayAdapter<KeyValueIntToString>? = null
    /**
     * Both lists are rebuilt in initSpinners. Keys are collection ids or vehicle ids, and values
     * are the collection numbers or vehicle RZ texts shown in the spinners.
     */
    private var spinnerCollectionNumbersDataSource: ArrayList<KeyValueIntToString> = ArrayList()
    private var spinnerCollectionRzDataSource: ArrayList<KeyValueIntToString> = ArrayList()
    private var dateAdapter: ArrayAdapter<DateItem>? = null
    /**
     * Detail data of selectedCollection, replaced by onCollectionDataLoaded and by
     * onCollectionChangedFromSignalR; null until the first load.
     */
    private var wsCollectionData: CollectionData? = null
    /**
     * Collections of the chosen date. Several methods dereference it with !!, so they need
     * onCollectionsLoaded to have run first.
     */
    private var wsCollections: ArrayList<Collection>? = null
    /**
     * Cleared by wsLoadCollections when a new date is loaded; onResume reloads data for it when it
     * is set.
     */
    internal var selectedCollection: Collection? = null
    private var placesAdapter: PlacesRecyclerViewAdapter? = null
    private var trashTypeFiltersRecyclerViewAdapter: TrashTypeFiltersRecyclerViewAdapter? = null
    private var searchController : SearchController? = null

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null parent and attachToRoot false returns the layout root unattached,
        // so the layout_* attributes on that root are not applied against container.
        mainView = inflater.inflate(R.layout.tc_fragment_collection, null, false)

        // Views must be bound before handlers are attached, and handlers must exist before the
        // date spinner gets its adapter below.
        initViewVariables()
        addEventHandlers()

        // activity!! makes this require an attached activity.
        searchController = SearchController(mainView, activity!!)

        // Restores the persisted sort and marks its header. setHeaderSortChar needs a sort type
        // that getHeaderTextViewBySortType maps to a header, because it dereferences the result
        // with !!.
        currentSortType = StorageHelperTrash.CollectionDetailTableSortType.get(activity, SortType.Aku);
        currentSortDirectionAsc = StorageHelperTrash.CollectionDetailTableSortDirection.get(activity, true);
        setHeaderSortChar(currentSortType, currentSortDirectionAsc)

        // The date listener is already attached, so when the spinner reports its first item (the
        // TODAY entry) after getting an adapter, that selection starts the first
        // wsLoadCollections.
        initDateSpinner()
        // Start state: placeholder texts, collection row shown, place list hidden and both bubbles
        // hidden.
        setEmptyGUI()
        hideShowCollectionRow(false)
        hideShowCollectionDetail(true)
        ChangeBubbleLayout.visibility = View.GONE
        TrashTypeFiltersBubbleLayout.visibility = View.GONE

        // When a column list is configured, each header is visible only if its enum name appears
        // in the list. For example, ["PlaceName","Note"] shows only the place and note headers.
        // When the list is null, the headers keep their layout visibility, and the Served header
        // is never affected.
        val collectionColumns = Features.collectionPlaceDetailsGridColumns;
        if(collectionColumns != null){
            CollectionDetailTableHeaderTextViewCollectionPlace.visibility = if(collectionColumns.contains(Features.CollectionPlaceDetailsGridColumnsEnum.PlaceName.toString())) View.VISIBLE else View.GONE;
            CollectionDetailTableHeaderTextViewAkuStreet.visibility = if(collectionColumns.contains(Features.CollectionPlaceDetailsGridColumnsEnum.AkuStreet.toString())) View.VISIBLE else View.GONE;
            CollectionDetailTableHeaderTextViewAkuZip.visibility = if(collectionColumns.contains(Features.CollectionPlaceDetailsGridColumnsEnum.AkuZip.toString())) View.VISIBLE else View.GONE;
            CollectionDetailTableHeaderTextViewCustomer.visibility = if(collectionColumns.contains(Features.CollectionPlaceDetailsGridColumnsEnum.Customer.toString())) View.VISIBLE else View.GONE;
            CollectionDetailTableHeaderTextViewContainersCount.visibility = if(collectionColumns.contains(Features.CollectionPlaceDetailsGridColumnsEnum.ContainersCount.toString())) View.VISIBLE else View.GONE;
            CollectionDetailTableHeaderTextViewNote.visibility = if(collectionColumns.contains(Features.CollectionPlaceDetailsGridColumnsEnum.Note.toString())) View.VISIBLE else View.GONE;
        }

        return mainView
    }

    override fun onStart() {
        super.onStart()
        // Registered here and unregistered in onStop, so the @Subscribe methods receive events
        // only while the fragment is started.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        if (selectedCollection != null) {
            // Every resume reloads the detail data of the current collection and notifies the
            // activity again.
            onCollectionSelected(selectedCollection)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        // placesAdapter was registered in initPlacesRecyclerView. It is unregistered here so it
        // does not receive highlight events while the fragment is stopped.
        if (placesAdapter != null) {
            EventBus.getDefault().unregister(placesAdapter)
        }
        EventBus.getDefault().unregister(this)
    }

    private fun wsLoadCollectionData(collectionId: Int) {
        // Shows the loading overlay, then runs the request through
        // ContextAuthHelper.performActionWithFreshTokens, with a callback that keeps a reference
        // to this fragment.
        showLoading(true)
        ContextAuthHelper(requireActivity()).performActionWithFreshTokens(CollectionDataAuthCallback(this, collectionId))
    }

    /**
     * Same flow as wsLoadCollectionData, but with the callback class for a reference collection.
     */
    private fun wsLoadReferenceCollectionData(collectionId: Int) {
        showLoading(true)
        ContextAuthHelper(requireActivity()).performActionWithFreshTokens(ReferenceCollectionDataAuthCallback(this, collectionId))
    }

    private fun wsLoadCollections(dateTime: DateTime) {
        // The selection is dropped and the screen is blanked before the request, so figures from
        // the previous date are not shown while the new list loads.
        selectedCollection = null
        var dateStr = DateTimeUtils.formatDateTime(dateTime)
        showLoading(true)
        setEmptyGUI()
        ContextAuthHelper(requireActivity()).performActionWithFreshTokens(CollectionsAuthCallback(this, dateStr))
    }

    /**
     * The data must be stored first, because setTrashTypeFiltersRecyclerView reads
     * wsCollectionData rather than its argument. The activity is reached through
     * TrashCollectionActivity.instance!!, so a static instance must exist.
     */
    internal fun onCollectionDataLoaded(collectionData: CollectionData) {
        this.wsCollectionData = collectionData
        TrashCollectionActivity.instance!!.onCollectionDataLoaded(collectionData);
        initPlacesRecyclerView(collectionData)
        setCountTextViews(collectionData)
        setProgressBar(collectionData)
        setTrashTypeFiltersRecyclerView(collectionData)
    }

    fun onCollectionSelected(collection: Collection?) {
        selectedCollection = collection
        // Remembers the vehicle RZ so the next initSpinners moves that vehicle to the top. The
        // collection must not be null, because collectionId is read with !!.
        StorageHelperTrash.LastChosenCollectionRz.save(context, collection?.vehicleRZ)
        wsLoadCollectionData(collection!!.collectionId)
        (activity as TrashCollectionActivity).onCollectionSelected(collection)
    }

    /**
     * Rebuilding the spinners gives them new adapters. Their selection listeners then pick a
     * collection and load its data.
     */
    internal fun onCollectionsLoaded(collections: ArrayList<Collection>) {
        Log.e("ERKKKK","onCollectionsLoaded");
        wsCollections = collections
        initSpinners()
        Log.e("ERKKKK","onCollectionsLoaded END");
    }

    /**
     * Chooses which collection to show for a vehicle. The current selection is kept if it belongs
     * to this vehicle; otherwise the vehicle's first collection in wsCollections order is used.
     * For example, with vehicle 7 owning collections 10 and 12 and 12 selected, 12 stays and
     * nothing reloads; with 5 selected, 10 is chosen and loaded.
     */
    private fun onSpinnerVehicleSelected(vehicleId: Int) {
        var collectionsByVehicleId: List<Collection> = getCollectionsByVehicleId(vehicleId)

        if (collectionsByVehicleId.size > 0) {

            var bestCollection: Collection? = null
            if (selectedCollection != null) {
                // Scans all of the vehicle's collections and keeps the last one whose id matches
                // the current selection.
                for (collection in collectionsByVehicleId) {
                    if (collection.collectionId == selectedCollection?.collectionId){
                        bestCollection = collection
                    }
                }
            }

            // fall back to the first collection of the vehicle
            if(bestCollection == null){
                bestCollection = collectionsByVehicleId[0]
            }

            // Aligns both spinners and the driver name with the chosen collection.
            setCollectionRowGUI(bestCollection)

            // Redraws progress from whatever detail data is currently held.
            if(this.wsCollectionData != null){
                setProgressBar(this.wsCollectionData!!)
            }

            // skip reloading when the collection did not change
            if (selectedCollection != null) {
                if (bestCollection.collectionId == selectedCollection?.collectionId){
                    // Stops the reload when the listener fires again for the collection already
                    // shown, for example after setCollectionRowGUI moves a spinner.
                    return;
                }
            }

            onCollectionSelected(bestCollection)
        }
    }

    private fun onSpinnerCollectionNumberSelected(collectionId: Int) {
        // The id comes from the spinner, which was built from wsCollections. The !! below requires
        // that this lookup finds a collection whenever a selection exists.
        var collectionByCollectionId: Collection? = getCollectionByCollectionId(collectionId)
        setCollectionRowGUI(collectionByCollectionId)

        if(this.wsCollectionData != null){
            setProgressBar(this.wsCollectionData!!)
        }

        // skip reloading when the collection did not change
        if (selectedCollection != null) {
            if (collectionByCollectionId!!.collectionId == selectedCollection?.collectionId){
                return;
            }
        }

        onCollectionSelected(collectionByCollectionId);
    }

    /**
     * A new date reloads the collection list and tells the activity that no collection is selected
     * and which date is now chosen.
     */
    private fun onDateChangeSpinner(dateItem: DateItem) {
        var dateTime = dateItem.date
        wsLoadCollections(dateTime)
        (activity as TrashCollectionActivity).onCollectionSelected(null)
        (activity as TrashCollectionActivity).onDateChosen(dateItem)
    }

    private fun onPlaceSelected(place: CollectionData.Place) {
        (activity as TrashCollectionActivity).onPlaceSelected(place)
        // Passing true hides the place list after the activity has handled the tapped place.
        hideShowCollectionDetail(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCollectionChangedFromSignalR(event: CollectionDataChangedFromSignalR) {
        // Pushes for any collection other than the shown one are ignored, which also covers the
        // case where no collection is selected.
        if (selectedCollection?.collectionId != event.value.collectionId) return
        this.wsCollectionData = event.value

        // For each vehicle in the pushed data, only a primary vehicle updates the RZ and driver
        // name, both on the matching list entry and on selectedCollection. If several vehicles are
        // primary, the last one wins.
        for (vehicleData in event.value.vehicles) {
            for (wsCollection in wsCollections!!) {
                if (wsCollection.collectionId == event.value.collectionId) {
                    // update the matching collection with the primary vehicle's data
                    if (vehicleData.isPrimary) {
                        wsCollection.setRZ(vehicleData.rz)
                        wsCollection.driverName = vehicleData.driverName

                        selectedCollection!!.setRZ(vehicleData.rz)
                    }
                }
            }
        }


        // Listeners are detached while the spinner adapters are rebuilt, so the rebuild does not
        // start selections or reloads. addEventHandlers then reattaches them, replacing the click
        // listeners with equivalent ones, and setCollectionRowGUI restores the shown collection.
        // That collection has the same id, so onSpinnerCollectionNumberSelected returns early.
        clearSpinnersEventHandlers()
        initSpinners()
        addEventHandlers()
        setCollectionRowGUI(selectedCollection)

        setCountTextViews(wsCollectionData);
        setProgressBar(wsCollectionData!!)

        // Copies the watch window from the list entry into the pushed data.
        setCollectionDataWatchFromWatchTo(wsCollectionData!!)

        // Gives the existing adapter the new places and keeps its current sort and filter, instead
        // of building a new adapter.
        placesAdapter?.setItemsSortAndFilterThem(wsCollectionData!!.places)

    }

    /**
     * The container group list is not read here. Counters and progress are recomputed from
     * wsCollectionData, and the adapter is re-sorted with the current settings and told to
     * refresh.
     */
    fun onSignalRTrashCollectionDataReceived(containerGroupInfos: ArrayList<SrContainerGroupInfoHolder>?) {
        if (wsCollectionData != null) {
            setCountTextViews(wsCollectionData)
            setProgressBar(wsCollectionData!!)
        }

        placesAdapter?.let {
            it.sort(currentSortType, currentSortDirectionAsc)
            it.notifyDataChangedHandler()
        }
    }

    fun showLoading(show: Boolean) {
        // GONE rather than INVISIBLE, so the overlay takes no space when hidden.
        LoadingBarRelativeLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * All lookups use ids from tc_fragment_collection. CollectionRowLinearLayout is bound to the
     * CollectionRowMenuLinearLayout id.
     */
    private fun initViewVariables() {
        CloseCollectionRowLinearLayout = mainView.findViewById(R.id.CloseCollectionRowLinearLayout)
        OpenCollectionRowLinearLayout = mainView.findViewById(R.id.OpenCollectionRowLinearLayout)
        CloseListCollectionRowLinearLayout = mainView.findViewById(R.id.CloseListCollectionRowLinearLayout)
        SearchLinearLayout = mainView.findViewById(R.id.SearchLinearLayout)
        ShowHideListLinearLayout = mainView.findViewById(R.id.ShowHideListLinearLayout)
        ServedContainersProgressBarLinearLayout = mainView.findViewById(R.id.ServedContainersProgressBarLinearLayout)
        CollectionRowLinearLayout = mainView.findViewById(R.id.CollectionRowMenuLinearLayout)
        CollectionRZSpinner = mainView.findViewById(R.id.CollectionRZSpinner)
        CollectionNamesSpinner = mainView.findViewById(R.id.CollectionNamesSpinner)
        DriverNameTextView = mainView.findViewById(R.id.DriverNameTextView)
        DateSpinner = mainView.findViewById(R.id.DateSpinner)
        ServedContainersProgressTextView = mainView.findViewById(R.id.ServedContainersProgressTextView)
        ServedContainersProgressBar = mainView.findViewById(R.id.ServedContainersProgressBar)
        CollectionDetailLayout = mainView.findViewById(R.id.CollectionDetailLayout)
        PlacesRecyclerView = mainView.findViewById(R.id.PlacesRecyclerView)
        TrashTypeFiltersRecyclerView = mainView.findViewById(R.id.TrashTypeFiltersRecyclerView)
        TrashTypeFiltersBottomLayout = mainView.findViewById(R.id.TrashTypeFiltersBottomLayout)
        TrashTypeChangesCheckBox = mainView.findViewById(R.id.TrashTypeChangesCheckBox)
        HighlightNotServedCheckBox = mainView.findViewById(R.id.HighlightNotServedCheckBox)
        NotServedCountTextView = mainView.findViewById(R.id.NotServedCountTextView)
        HighlightChangesCheckBox = mainView.findViewById(R.id.HighlightChangesCheckBox)
        ChangesCountTextView = mainView.findViewById(R.id.ChangesCountTextView)
        BubbleSubstituteCountTextView = mainView.findViewById(R.id.BubbleSubstituteCountTextView)
        BubbleChangeCountTextView = mainView.findViewById(R.id.BubbleChangeCountTextView)
        BubbleExtraCountTextView = mainView.findViewById(R.id.BubbleExtraCountTextView)
        ChangeBubbleLayout = mainView.findViewById(R.id.ChangeBubbleLayout)
        TrashTypeFiltersBubbleLayout = mainView.findViewById(R.id.TrashTypeFiltersBubbleLayout)
        CollectionDetailTableHeaderTextViewServed = mainView.findViewById(R.id.CollectionDetailTableHeaderTextViewServed)
        CollectionDetailTableHeaderTextViewCollectionPlace = mainView.findViewById(R.id.CollectionDetailTableHeaderTextViewCollectionPlace)
        CollectionDetailTableHeaderTextViewCustomer = mainView.findViewById(R.id.CollectionDetailTableHeaderTextViewCustomer)
        CollectionDetailTableHeaderTextViewNote = mainView.findViewById(R.id.CollectionDetailTableHeaderTextViewNote)
        CollectionDetailTableHeaderTextViewAkuStreet = mainView.findViewById(R.id.CollectionDetailTableHeaderTextViewAkuStreet)
        CollectionDetailTableHeaderTextViewAkuZip = mainView.findViewById(R.id.CollectionDetailTableHeaderTextViewAkuZip)
        CollectionDetailTableHeaderTextViewCustomer = mainView.findViewById(R.id.CollectionDetailTableHeaderTextViewCustomer)
        CollectionDetailTableHeaderTextViewContainersCount = mainView.findViewById(R.id.CollectionDetailTableHeaderTextViewContainersCount)
        screenCollectionRowLayout = mainView.findViewById(R.id.screenCollectionRowLayout)
        screenSearchRowLayout = mainView.findViewById(R.id.screenSearchRowLayout)
        BlackOverlay = mainView.findViewById(R.id.BlackOverlay)
        LoadingBarRelativeLayout = mainView.findViewById(R.id.LoadingBarRelativeLayout)
    }

    private fun addEventHandlers() {
        // Both the open control and the close control go through the same toggle, which checks the
        // current visibility, so either one flips the state.
        CloseCollectionRowLinearLayout.setOnClickListener { toggleCollectionRow() }
        OpenCollectionRowLinearLayout.setOnClickListener { toggleCollectionRow() }
        ShowHideListLinearLayout.setOnClickListener { toggleCollectionDetail() }
        CloseListCollectionRowLinearLayout.setOnClickListener { toggleCollectionDetail() }
        // Either highlight checkbox rebuilds and re-posts the whole filter set.
        HighlightNotServedCheckBox.setOnCheckedChangeListener { cb, isChecked -> applyHighlighFilter() }
        HighlightChangesCheckBox.setOnCheckedChangeListener { cb, isChecked -> applyHighlighFilter() }
        ChangeBubbleLayout.setOnClickListener { toggleChangeBubbleVisibility();  }
        ChangesCountTextView.setOnClickListener { toggleChangeBubbleVisibility() }
        TrashTypeFiltersBubbleLayout.setOnClickListener { toggleTrashTypeFilterBubbleVisibility() }
        TrashTypeFiltersBottomLayout.setOnClickListener { toggleTrashTypeFilterBubbleVisibility() }
        // The overlay is shared by both bubbles, so tapping it closes both.
        BlackOverlay.setOnClickListener {
            showHideChangeBubble(false);
            showHideTrashTypeBubble(false);
        }

        // These types must stay in step with getHeaderTextViewBySortType.
        CollectionDetailTableHeaderTextViewServed.setOnClickListener { handleSortChange(SortType.Served); }
        // Each header sorts by its own type. Tapping the active header flips the direction (see
        // handleSortChange).
        CollectionDetailTableHeaderTextViewCollectionPlace.setOnClickListener { handleSortChange(SortType.Aku); }
        CollectionDetailTableHeaderTextViewCustomer.setOnClickListener { handleSortChange(SortType.Customer); }
        CollectionDetailTableHeaderTextViewContainersCount.setOnClickListener { handleSortChange(SortType.ContainersCount); }
        CollectionDetailTableHeaderTextViewNote.setOnClickListener { handleSortChange(SortType.Note); }
        CollectionDetailTableHeaderTextViewAkuStreet.setOnClickListener { handleSortChange(SortType.AkuStreet); }
        CollectionDetailTableHeaderTextViewAkuZip.setOnClickListener { handleSortChange(SortType.AkuZip); }

        addSpinnersEventHandlers()

        SearchLinearLayout.setOnClickListener { showSearchLayout() }
    }

    private fun addSpinnersEventHandlers() {
        // Listeners turn a position into the item key through the current adapter and do nothing
        // while no adapter is set.
        CollectionNamesSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if(collectionNumbersAdapter != null){
                    val item = collectionNumbersAdapter!!.getItem(position)
                    if (item != null) {
                        onSpinnerCollectionNumberSelected(item!!.key)
                    }
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        })

        CollectionRZSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if(collectionRzAdapter != null){
                    val item = collectionRzAdapter!!.getItem(position)
                    if (item != null) {
                        onSpinnerVehicleSelected(item!!.key)
                    }
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        })

        DateSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if(dateAdapter != null){
                    val item = dateAdapter!!.getItem(position)

                    // Re-selecting the same item (compared with DateItem equality) does nothing,
                    // which avoids reloading the same date.
                    if (lastSelectedDate != null && lastSelectedDate == item) {
                        return
                    }

                    // The CHOOSE entry only opens the dialog and does not change lastSelectedDate,
                    // so a cancel can restore the previous item.
                    if (item?.type == DateItem.DateType.CHOOSE) {
                        showChooseDateDialog()
                    } else {
                        lastSelectedDate = item
                        onDateChangeSpinner(item!!)
                    }
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        })
    }

    /**
     * Used around programmatic adapter changes so they do not fire the selection handlers.
     */
    private fun clearSpinnersEventHandlers() {
        CollectionNamesSpinner.setOnItemSelectedListener(null)
        CollectionRZSpinner.setOnItemSelectedListener(null)
        DateSpinner.setOnItemSelectedListener(null);
    }

    /**
     * Combines the checkbox filters with every checked trash type and posts them in one
     * HighlightFilterChangedEvent. For example, with "not served" checked and two trash types
     * checked, three items are posted and TrashTypeChangesCheckBox becomes checked.
     */
    private fun applyHighlighFilter() {
        val filterItems = generateHighlightFilterItems();
        var isSomeTrashTypeCheckboxChecked = false;

        if (trashTypeFiltersRecyclerViewAdapter != null) {
            for (item in trashTypeFiltersRecyclerViewAdapter!!.items) {
                if (item.trashTypeIsChecked) {
                    filterItems.add(item);
                    isSomeTrashTypeCheckboxChecked = true;
                }
            }
        }

        TrashTypeChangesCheckBox.isChecked = isSomeTrashTypeCheckboxChecked;

        EventBus.getDefault().post(HighlightFilterChangedEvent(filterItems));
    }

    private fun toggleChangeBubbleVisibility() {
        // Only GONE counts as closed here; any other visibility is treated as open and closes.
        showHideChangeBubble(ChangeBubbleLayout.visibility == View.GONE)
    }

    private fun toggleTrashTypeFilterBubbleVisibility() {
        showHideTrashTypeBubble(TrashTypeFiltersBubbleLayout.visibility == View.GONE)
    }



    /**
     * The bubble, the overlay and the darkened status bar always change together. Closing one
     * bubble also hides the shared overlay.
     */
    private fun showHideChangeBubble(show: Boolean) {
        ChangeBubbleLayout.visibility = if (show) View.VISIBLE else View.GONE
        BlackOverlay.visibility = if (!show) View.GONE else View.VISIBLE
        BaseFunctions.DarkenAndroidStatusBar(activity, show)

    }

    private fun showHideTrashTypeBubble(show: Boolean) {
        TrashTypeFiltersBubbleLayout.visibility = if (show) View.VISIBLE else View.GONE
        BlackOverlay.visibility = if (!show) View.GONE else View.VISIBLE;
        BaseFunctions.DarkenAndroidStatusBar(activity, show)

    }

    /**
     * Builds one entry per collection in each list, so a vehicle with two collections appears
     * twice in the RZ list. Both lists are sorted by display text with String.compareTo, which is
     * case-sensitive and lexicographic, so "10" sorts before "9".
     */
    private fun initSpinners() {
        spinnerCollectionNumbersDataSource = ArrayList()
        spinnerCollectionRzDataSource = ArrayList()

        for (wsCollection in wsCollections!!) {
            spinnerCollectionNumbersDataSource.add(KeyValueIntToString(wsCollection.collectionId, wsCollection.collectionNumber))
            spinnerCollectionRzDataSource.add(KeyValueIntToString(wsCollection.vehicleId, wsCollection.vehicleRZ))
        }
        Collections.sort(spinnerCollectionNumbersDataSource) { first, second -> first.value.compareTo(second.value) }
        Collections.sort(spinnerCollectionRzDataSource) { first, second -> first.value.compareTo(second.value) }


        // The null check inside the predicate keeps a missing stored value from matching a
        // collection whose RZ is null.
        val lastChosenCollectionRz = StorageHelperTrash.LastChosenCollectionRz.get(context, null);

        // move the entries of the last chosen vehicle to the top
        val bestCollection = wsCollections!!.find { it.vehicleRZ == lastChosenCollectionRz && lastChosenCollectionRz != null };
        if(bestCollection != null){
            // The first entry with the matching key is moved to index 0. For example, sorted RZ
            // entries [A, B, C] with C last chosen become [C, A, B].
            val bestCollectionNumberItem = spinnerCollectionNumbersDataSource.find { it.key ==  bestCollection.collectionId};
            val bestCollectionRzItem = spinnerCollectionRzDataSource.find { it.key ==  bestCollection.vehicleId};


            if(bestCollectionRzItem != null){
                spinnerCollectionRzDataSource.remove(bestCollectionRzItem);
                spinnerCollectionRzDataSource.add(0, bestCollectionRzItem);
            }

            if(bestCollectionNumberItem != null){
                spinnerCollectionNumbersDataSource.remove(bestCollectionNumberItem);
                spinnerCollectionNumbersDataSource.add(0, bestCollectionNumberItem);
            }
        }

        // New adapters make the spinners report their first position, which is the last chosen
        // vehicle or collection when it was moved to the top.
        collectionNumbersAdapter = ArrayAdapter(requireContext(), R.layout.tc_spinner_item_white, spinnerCollectionNumbersDataSource)
        collectionNumbersAdapter!!.setDropDownViewResource(R.layout.tc_simple_spinner_dropdown_item)
        CollectionNamesSpinner.adapter = collectionNumbersAdapter

        collectionRzAdapter = ArrayAdapter(requireContext(), R.layout.tc_spinner_item_white, spinnerCollectionRzDataSource)
        collectionRzAdapter!!.setDropDownViewResource(R.layout.tc_simple_spinner_dropdown_item)
        CollectionRZSpinner.setAdapter(collectionRzAdapter)
    }

    private fun initDateSpinner() {
        // Built once in onCreateView. Dates picked later in the dialog are appended to this
        // adapter.
        val dateItems = initDates
        dateAdapter = ArrayAdapter(requireContext(), R.layout.tc_spinner_item_white, dateItems)
        dateAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        DateSpinner.setAdapter(dateAdapter)
    }

    private fun initPlacesRecyclerView(collectionData: CollectionData) {
        // A new layout manager is set on every data load.
        val mLayoutManager = LinearLayoutManager(activity)
        PlacesRecyclerView.layoutManager = mLayoutManager

        // The old adapter is unregistered before the new one is registered, so only the shown list
        // reacts to highlight events. EventBus throws if the same subscriber is registered twice.
        if (placesAdapter != null) {
            EventBus.getDefault().unregister(placesAdapter)
        }

        val places = collectionData.places

        placesAdapter = PlacesRecyclerViewAdapter(activity, places, currentSortType, currentSortDirectionAsc)
        EventBus.getDefault().register(placesAdapter)
        PlacesRecyclerView.adapter = placesAdapter

        placesAdapter?.setOnClickListener(object : IClickListener<CollectionData.Place> {
            override fun OnClick(item: CollectionData.Place?) {
                if (item != null) {
                    onPlaceSelected(item)
                }
            }
        })

        // Posts the current checkbox and trash-type filter so the new adapter starts with the same
        // highlighting.
        applyHighlighFilter();

    }

    /**
     * The getter builds a new list on every access. Each label pairs with its DateType; CHOOSE
     * comes last, and chosen dates are appended after it.
     */
    private val initDates: ArrayList<DateItem>
        get() {
            val list = ArrayList<DateItem>()
            list.add(DateItem(DateItem.DateType.TODAY, "Dnes"))
            list.add(DateItem(DateItem.DateType.YESTERDAY, "Včera"))
            list.add(DateItem(DateItem.DateType.DAY_BEFORE_YESTERDAY, "Předevčírem"))
            list.add(DateItem(DateItem.DateType.TOMORROW, "Zítra"))
            list.add(DateItem(DateItem.DateType.DAY_AFTER_TOMORROW, "Pozítří"))
            list.add(DateItem(DateItem.DateType.CHOOSE, "Zvolit datum"))
            return list
        }

    /**
     * A null argument returns early. The items themselves are generated from wsCollectionData, and
     * a new adapter is created on each load, so earlier trash-type checks do not carry over.
     */
    private fun setTrashTypeFiltersRecyclerView(data: CollectionData?) {
        if (data == null)
            return

        var filterItems = FilterItem.generateTrashTypeFilterItemsByCollection(wsCollectionData);

        TrashTypeFiltersRecyclerView.layoutManager = LinearLayoutManager(activity)
        trashTypeFiltersRecyclerViewAdapter = TrashTypeFiltersRecyclerViewAdapter(filterItems)
        TrashTypeFiltersRecyclerView.setAdapter(trashTypeFiltersRecyclerViewAdapter)

        // Any click in the trash-type list re-applies the combined highlight filter.
        trashTypeFiltersRecyclerViewAdapter!!.setOnClickListener(  object  : IClickListener<FilterItem>{
            override fun OnClick(item: FilterItem?) {
                applyHighlighFilter();
            }
        });

    }

    /**
     * Returns a new mutable list, so applyHighlighFilter can append trash-type items to it.
     */
    private fun generateHighlightFilterItems(): ArrayList<FilterItem> {
        var items:ArrayList<FilterItem> = ArrayList<FilterItem>();

        if(HighlightNotServedCheckBox.isChecked)
            items.add(FilterItem(FilterItem.FilterItemType.NOT_SERVED));

        if(HighlightChangesCheckBox.isChecked)
            items.add( FilterItem(FilterItem.FilterItemType.CHANGE));

        return items;
    }


    /**
     * Tapping the active header flips the direction; tapping another header keeps the current
     * direction. For example, from Aku ascending, tapping Customer gives Customer ascending, and
     * tapping Customer again gives Customer descending.
     */
    private fun handleSortChange(sortType: Int) {
        if (currentSortType == sortType) {
            currentSortDirectionAsc = !currentSortDirectionAsc;
        }

        clearHeaderSortChar();
        setHeaderSortChar(sortType, currentSortDirectionAsc);
        setSort(sortType, currentSortDirectionAsc)
    }

    /**
     * Removes both markers from every header, then trims characters up to the space character, so
     * the marker's separating space goes too. This must run before setHeaderSortChar, or the
     * markers would pile up.
     */
    private fun clearHeaderSortChar() {
        CollectionDetailTableHeaderTextViewServed.setText(CollectionDetailTableHeaderTextViewServed.getText().toString().replace(ascChar, "").replace(descChar, "").trim { it <= ' ' });
        CollectionDetailTableHeaderTextViewCollectionPlace.setText(CollectionDetailTableHeaderTextViewCollectionPlace.getText().toString().replace(ascChar, "").replace(descChar, "").trim { it <= ' ' });
        CollectionDetailTableHeaderTextViewCustomer.setText(CollectionDetailTableHeaderTextViewCustomer.getText().toString().replace(ascChar, "").replace(descChar, "").trim { it <= ' ' });
        CollectionDetailTableHeaderTextViewContainersCount.setText(CollectionDetailTableHeaderTextViewContainersCount.getText().toString().replace(ascChar, "").replace(descChar, "").trim { it <= ' ' });
        CollectionDetailTableHeaderTextViewNote.setText(CollectionDetailTableHeaderTextViewNote.getText().toString().replace(ascChar, "").replace(descChar, "").trim { it <= ' ' });
        CollectionDetailTableHeaderTextViewAkuStreet.setText(CollectionDetailTableHeaderTextViewAkuStreet.getText().toString().replace(ascChar, "").replace(descChar, "").trim { it <= ' ' });
        CollectionDetailTableHeaderTextViewAkuZip.setText(CollectionDetailTableHeaderTextViewAkuZip.getText().toString().replace(ascChar, "").replace(descChar, "").trim { it <= ' ' });
    }

    private fun setHeaderSortChar(sortType: Int, sortDirectionAsc: Boolean) {
        var header: TextView = getHeaderTextViewBySortType(sortType)!!;
        // Prefixes the marker and a space to the current text. For example, "Zákazník" with
        // ascending becomes "▲ Zákazník".
        header.setText((if (sortDirectionAsc) ascChar else descChar) + " " + header.getText());
    }

    /**
     * Returns null for a sort type with no header.
     */
    private fun getHeaderTextViewBySortType(sortType: Int): TextView? {

        when (sortType) {
            SortType.Aku-> return CollectionDetailTableHeaderTextViewCollectionPlace;
            SortType.Customer-> return CollectionDetailTableHeaderTextViewCustomer;
            SortType.ContainersCount-> return CollectionDetailTableHeaderTextViewContainersCount;
            SortType.Note-> return CollectionDetailTableHeaderTextViewNote;
            SortType.Served-> return CollectionDetailTableHeaderTextViewServed;
            SortType.AkuStreet-> return CollectionDetailTableHeaderTextViewAkuStreet;
            SortType.AkuZip-> return CollectionDetailTableHeaderTextViewAkuZip;
        }

        return null;
    }

    /**
     * Persists the sort first, so the next onCreateView restores it, then applies it to the
     * current list if there is one.
     */
    private fun setSort(sortType: Int, sortDirectionAsc: Boolean) {
        StorageHelperTrash.CollectionDetailTableSortType.save(activity, sortType);
        StorageHelperTrash.CollectionDetailTableSortDirection.save(activity, sortDirectionAsc)
        currentSortType = sortType
        currentSortDirectionAsc = sortDirectionAsc;

        placesAdapter?.sort(sortType, sortDirectionAsc);

    }

    /**
     * Linear scan that keeps wsCollections order, which decides the fallback collection in
     * onSpinnerVehicleSelected.
     */
    private fun getCollectionsByVehicleId(vehicleId: Int): List<Collection> {
        val collectionsForVehicleId = ArrayList<Collection>()

        for (wsCollection in wsCollections!!) {
            if (wsCollection.vehicleId == vehicleId) {
                collectionsForVehicleId.add(wsCollection)
            }
        }

        return collectionsForVehicleId
    }

    /**
     * Returns the last collection with this id, or null if none matches.
     */
    private fun getCollectionByCollectionId(collectionId: Int): Collection? {
        var collectionForCollectionId: Collection? = null

        for (wsCollection in wsCollections!!) {
            if (wsCollection.collectionId == collectionId) {
                collectionForCollectionId = wsCollection
            }
        }

        return collectionForCollectionId
    }

    private fun setCollectionRowGUI(collection: Collection?) {
        // A null collection leaves the row unchanged.
        if (collection == null)
            return

        DriverNameTextView.setText(collection.driverName)

        // Selects the first spinner position whose key matches. Nothing changes when the id is not
        // in the adapter.
        if (collectionNumbersAdapter != null) {
            val collectionNumberItemsCount = collectionNumbersAdapter!!.count
            var i = 0
            while (i < collectionNumberItemsCount) {
                val item = collectionNumbersAdapter!!.getItem(i)
                if (item != null && item.key == collection.collectionId) {
                    CollectionNamesSpinner.setSelection(i)
                    break
                }
                i++
            }
        }

        if (collectionRzAdapter != null) {
            val collectionRzItemsCount = collectionRzAdapter!!.count
            var j = 0
            while (j < collectionRzItemsCount) {
                val item = collectionRzAdapter!!.getItem(j)
                if (item != null && item.key == collection.vehicleId) {
                    CollectionRZSpinner.setSelection(j)
                    break
                }
                j++
            }
        }
    }

    /**
     * Placeholders are shown while loading or when no data exists.
     */
    private fun setEmptyGUI() {
        ServedContainersProgressTextView.setText("--")
        ServedContainersProgressBar.setMax(0)
        ServedContainersProgressBar.setProgress(0)
        DriverNameTextView.setText("--")

        // Clears the list currently held by the adapter.
        if (placesAdapter != null) {
            placesAdapter?.clear();
        }

        // Passing null leaves the counters showing their previous values, because
        // setCountTextViews only writes when it has data.
        setCountTextViews(null)
    }

    /**
     * Extra and substitute counts use the place-level containersCount. Not-served and change
     * counts use container-level counts and skip added containers. For example, a place with
     * extra, containersCount 3, and containers {2 served} and {1 not served, change} gives extra
     * 3, not served 1 and change 1, so the header shows "4 ▼".
     */
    private fun setCountTextViews(collectionData: CollectionData?) {
        if (collectionData != null) {
            var allNotServedCount = 0
            var allExtraCount = 0
            var allSubstituteCount = 0
            var allChangeCount = 0


            for (place in collectionData.places) {
                // count extra
                if (place.hasExtra()) {
                    allExtraCount += place.containersCount
                }

                // count substitute
                if (place.hasSubstitute()) {
                    allSubstituteCount += place.containersCount
                }

                // count not served and changes
                for (container in place.containers) {
                    if (container.isAdded) {
                        continue
                    }

                    if (!container.isServed) {
                        allNotServedCount += container.containersCount
                    }

                    if (container.isChange) {
                        allChangeCount += container.containersCount
                    }
                }
            }

            NotServedCountTextView.setText("" + allNotServedCount)
            ChangesCountTextView.setText((allSubstituteCount + allExtraCount + allChangeCount).toString() + " ▼")

            BubbleSubstituteCountTextView.setText("" + allSubstituteCount);
            BubbleChangeCountTextView.setText("" + allChangeCount);
            BubbleExtraCountTextView.setText("" + allExtraCount);
        }
    }

    private fun toggleCollectionRow() {
        // A visible row gets hidden; otherwise it is shown.
        hideShowCollectionRow(if (CollectionRowLinearLayout.visibility == View.VISIBLE) true else false)
    }

    private fun toggleCollectionDetail() {
        // A visible place list gets hidden; otherwise it is shown.
        hideShowCollectionDetail(if (CollectionDetailLayout.visibility == View.VISIBLE) true else false)
    }

    private fun showSearchLayout() {
        // The search row and the collection row replace each other in the same area.
        screenSearchRowLayout.visibility = View.VISIBLE
        screenCollectionRowLayout.visibility = View.GONE
    }

    private fun hideSearch() {
        screenSearchRowLayout.visibility = View.GONE
        screenCollectionRowLayout.visibility = View.VISIBLE
    }

    private fun hideShowCollectionRow(hide: Boolean) {

        // INVISIBLE keeps the row's space in the layout.
        CollectionRowLinearLayout.visibility = if (hide) View.INVISIBLE else View.VISIBLE
        ServedContainersProgressBarLinearLayout.visibility = if (!hide) View.VISIBLE else View.INVISIBLE

        OpenCollectionRowLinearLayout.visibility = if (!hide) View.GONE else View.VISIBLE

        // Hiding the row also hides the place list. Showing the row leaves the list as it was.
        if (hide) {
            hideShowCollectionDetail(hide)
        }
    }

    private fun hideShowCollectionDetail(hide: Boolean) {
        // The close control and the open control are shown opposite to each other, depending on
        // whether the list is open.
        CloseListCollectionRowLinearLayout.visibility = if (hide) View.GONE else View.VISIBLE
        CloseCollectionRowLinearLayout.visibility = if (!hide) View.GONE else View.VISIBLE
        ShowHideListLinearLayout.visibility = if (!hide) View.GONE else View.VISIBLE
        CollectionDetailLayout.visibility = if (!hide) View.VISIBLE else View.GONE
    }

    private fun showChooseDateDialog() {
        // The dialog opens on today's date.
        val now = Calendar.getInstance()
        val year = now.get(Calendar.YEAR)
        val month = now.get(Calendar.MONTH)
        val day = now.get(Calendar.DAY_OF_MONTH)

        val datepicker = DatePickerDialog(requireContext(),
                DatePickerDialog.OnDateSetListener { datePickerView, y, m, d ->
                    var dateTime = DateTime(y, m + 1, d, 0, 0, 0)
                    val dateStringDefault = DateTimeFormat.forPattern(Formats.DefaultDateFormat).print(dateTime)
                    // Each pick appends a new CHOSEN item and selects it. The date listener then
                    // treats it like any other date, and repeated picks keep adding items.
                    dateAdapter!!.add(DateItem(DateItem.DateType.CHOSEN, dateTime, dateStringDefault))
                    DateSpinner.setSelection(dateAdapter!!.getCount() - 1)
                }, year, month, day)

        // Cancel restores the item identical to lastSelectedDate. When no date was picked yet,
        // nothing is selected back.
        datepicker.setOnCancelListener {
            //restore previous selection
            for (i in 0 until dateAdapter!!.getCount()) {
                val item = dateAdapter!!.getItem(i)
                if (item === lastSelectedDate) {
                    DateSpinner.setSelection(i)
                    break
                }
            }
        }

        datepicker.show()
    }

    /**
     * Totals skip added containers, as setCountTextViews does. For example, 5 containers with 3
     * served show "3 / 5", with max 5 and progress 3.
     */
    private fun setProgressBar(collectionData: CollectionData) {
        var containersCount = 0
        var containersCountServed = 0

        for (place in collectionData.places) {
            for (container in place.containers) {
                if (container.isAdded) {
                    continue
                }

                containersCount += container.containersCount
                if (container.isServed) {
                    containersCountServed += container.containersCount
                }
            }
        }

        ServedContainersProgressTextView.setText(containersCountServed.toString() + " / " + containersCount)
        ServedContainersProgressBar.setMax(containersCount)
        ServedContainersProgressBar.setProgress(containersCountServed)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHideSearch(hideSearchEvent: HideSearchEvent?) {
        hideSearch()
    }

    fun onMapClicked() {
        // A map tap hides or shows the collection row, and hiding the row also hides the list.
        toggleCollectionRow()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReferenceCollectionChosen(referenceCollectionChosenEvent: ReferenceCollectionChosen) {
        // Loads the detail data of the chosen reference collection through the reference callback.
        wsLoadReferenceCollectionData(referenceCollectionChosenEvent.referenceCollection.collectionId)
    }



    /**
     * Copies the watch window from the first list entry with the same collection id. Nothing
     * changes when no entry matches, and wsCollections must be loaded first.
     */
    internal fun setCollectionDataWatchFromWatchTo(collectionData: CollectionData) {
        for (wsCollection in wsCollections!!) {
            if (wsCollection.collectionId == collectionData.collectionId) {
                collectionData.watchFrom = wsCollection.watchFrom
                collectionData.watchTo = wsCollection.watchTo
                break
            }
        }
    }

    companion object {

        /**
         * clearHeaderSortChar removes exactly these strings, so they must match what
         * setHeaderSortChar inserts.
         */
        var ascChar:String = "▲";
        var descChar:String = "▼";

        /**
         * Attaches the bundle as the fragment's arguments.
         */
        fun newInstance(fragArg: Bundle?): Fragment {
            val fragment = CollectionFragment()
            fragment.arguments = fragArg
            return fragment
        }
    }
}
