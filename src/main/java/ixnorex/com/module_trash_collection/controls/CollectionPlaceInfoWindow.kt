/*
 * Shows an osmdroid map info window for one collection place, with the place name, a list of its
 * containers and a row of header cells. The constructor looks up the views, installs the touch
 * handler, attaches a tooltip to most headers and hides columns according to the feature settings.
 * setPlace then fills the window, show opens it at a map point, and onClose closes every open
 * tooltip. One caller-supplied touch listener receives both touches on the window and taps on
 * container rows; onClose expects setPlace to have run first, because it uses the adapter that
 * setPlace creates.
 */
package ixnorex.com.module_trash_collection.controls

import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.florent37.viewtooltip.ViewTooltip

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.infowindow.InfoWindow

import ixnorex.com.core.interfaces.IClickListener
import ixnorex.com.module_trash_collection.R
import ixnorex.com.module_trash_collection.adapter.ContainersRecyclerViewAdapter
import ixnorex.com.module_trash_collection.business.Features
import ixnorex.com.module_trash_collection.constants.Constants
import ixnorex.com.module_trash_collection.models.CollectionData

/**
 * The layout id goes to InfoWindow, which inflates it into mView; every view lookup below reads
 * from that inflated view.
 */
class CollectionPlaceInfoWindow(mapView: MapView) : InfoWindow(R.layout.tc_screen_collection_place_info_window, mapView) {

    private var ContainersRecyclerView: RecyclerView? = null

    private var CollectionPlaceNameTextView: TextView? = null

    /**
     * Header cells of the container table; they are assigned in initViewVariables and after that
     * are used with !!.
     */
    private var HeaderTextViewCustomer: TextView? = null
    private var HeaderTextViewVolume: TextView? = null
    private var HeaderTextViewContainer: TextView? = null
    private var HeaderTextViewNumber: TextView? = null
    private var HeaderTextViewCount: TextView? = null
    private var HeaderTextViewAkuStreet: TextView? = null
    private var HeaderTextViewAkuZip: TextView? = null
    private var HeaderTextViewDescription: TextView? = null
    private var HeaderTextViewTrash: TextView? = null
    private var HeaderTextViewServed: TextView? = null
    private var HeaderTextViewDate: TextView? = null
    private var HeaderTextViewPLAContractItemNote: TextView? = null
    private var HeaderTextViewNumberOfCollectionsPerYear: TextView? = null
    private var HeaderTextViewL11ContainerMarkerInfo: TextView? = null
    private var HeaderTextViewL11ContainerDivideDescription: TextView? = null

    private var containersAdapter: ContainersRecyclerViewAdapter? = null
    private var onTouchListener: View.OnTouchListener? = null

    /**
     * Holds every tooltip opened by a header click, so that onClose can close them all; the list
     * grows with each click until the window closes.
     */
    private val tooltips = ArrayList<ViewTooltip.TooltipView>()

    /**
     * initViewVariables must run first, because every later step dereferences the looked-up views
     * with !!.
     */
    init {
        initViewVariables()
        addEventHandlers()

        // Only these twelve headers get a tooltip; NumberOfCollectionsPerYear,
        // L11ContainerMarkerInfo and L11ContainerDivideDescription get none.
        setTooltipEventHandler(HeaderTextViewCustomer!!)
        setTooltipEventHandler(HeaderTextViewVolume!!)
        setTooltipEventHandler(HeaderTextViewContainer!!)
        setTooltipEventHandler(HeaderTextViewNumber!!)
        setTooltipEventHandler(HeaderTextViewCount!!)
        setTooltipEventHandler(HeaderTextViewAkuStreet!!)
        setTooltipEventHandler(HeaderTextViewAkuZip!!)
        setTooltipEventHandler(HeaderTextViewDescription!!)
        setTooltipEventHandler(HeaderTextViewTrash!!)
        setTooltipEventHandler(HeaderTextViewServed!!)
        setTooltipEventHandler(HeaderTextViewDate!!)
        setTooltipEventHandler(HeaderTextViewPLAContractItemNote!!)

        // Column names are compared as strings with the enum entries' toString() values.
        val columns = Features.collectionPlaceInfoWindowColumns

        // When there is no column list, every header keeps the visibility set in the layout.
        // Otherwise each header missing from the list becomes GONE; for example, a list holding
        // only the Customer and Date strings leaves just those two of the fifteen headers visible.
        if (columns != null) {
            HeaderTextViewCustomer!!.visibility = if (columns.contains(Features.CollectionPlaceInfoWindowColumnsEnum.Customer.toString())) View.VISIBLE else View.GONE
            HeaderTextViewVolume!!.visibility = if (columns.contains(Features.CollectionPlaceInfoWindowColumnsEnum.Volume.toString())) View.VISIBLE else View.GONE
            HeaderTextViewContainer!!.visibility = if (columns.contains(Features.CollectionPlaceInfoWindowColumnsEnum.Container.toString())) View.VISIBLE else View.GONE
            HeaderTextViewNumber!!.visibility = if (columns.contains(Features.CollectionPlaceInfoWindowColumnsEnum.Number.toString())) View.VISIBLE else View.GONE
            HeaderTextViewCount!!.visibility = if (columns.contains(Features.CollectionPlaceInfoWindowColumnsEnum.Count.toString())) View.VISIBLE else View.GONE
            HeaderTextViewAkuStreet!!.visibility = if (columns.contains(Features.CollectionPlaceInfoWindowColumnsEnum.AkuStreet.toString())) View.VISIBLE else View.GONE
            HeaderTextViewAkuZip!!.visibility = if (columns.contains(Features.CollectionPlaceInfoWindowColumnsEnum.AkuZip.toString())) View.VISIBLE else View.GONE
            HeaderTextViewDescription!!.visibility = if (columns.contains(Features.CollectionPlaceInfoWindowColumnsEnum.Description.toString())) View.VISIBLE else View.GONE
            HeaderTextViewTrash!!.visibility = if (columns.contains(Features.CollectionPlaceInfoWindowColumnsEnum.Trash.toString())) View.VISIBLE else View.GONE
            HeaderTextViewServed!!.visibility = if (columns.contains(Features.CollectionPlaceInfoWindowColumnsEnum.Served.toString())) View.VISIBLE else View.GONE
            HeaderTextViewDate!!.visibility = if (columns.contains(Features.CollectionPlaceInfoWindowColumnsEnum.Date.toString())) View.VISIBLE else View.GONE
            // This header and the two L11 headers below are matched to the enum entries named in
            // their own lines, not to entries spelled like the header names.
            HeaderTextViewNumberOfCollectionsPerYear!!.visibility = if (columns.contains(Features.CollectionPlaceInfoWindowColumnsEnum.NumberOfCollectionsPerYearTextView.toString())) View.VISIBLE else View.GONE
            HeaderTextViewPLAContractItemNote!!.visibility = if (columns.contains(Features.CollectionPlaceInfoWindowColumnsEnum.PLAContractItemNote.toString())) View.VISIBLE else View.GONE
            HeaderTextViewL11ContainerMarkerInfo!!.visibility = if (columns.contains(Features.CollectionPlaceInfoWindowColumnsEnum.ContainerMarkerInfo.toString())) View.VISIBLE else View.GONE
            HeaderTextViewL11ContainerDivideDescription!!.visibility = if (columns.contains(Features.CollectionPlaceInfoWindowColumnsEnum.DivideDescription.toString())) View.VISIBLE else View.GONE
        }
    }

    /**
     * Taken from the map view and used for the list's layout manager, the adapter and the tooltip
     * background colour.
     */
    private val context: Context
        get() = mMapView.context

    /**
     * Left empty because the content is set through setPlace, not from the object passed to open.
     */
    override fun onOpen(marker: Any?) {

    }

    /**
     * Closes the container rows' tooltips through the adapter and then the header tooltips.
     * Clearing the list afterwards drops the closed views so that they are not closed again.
     */
    override fun onClose() {
        containersAdapter!!.closeAllTooltips()
        for (tooltipView in tooltips) {
            tooltipView.close()
        }
        tooltips.clear()
    }

    /**
     * Opens the window anchored at geoPoint with no related object and no pixel offset.
     */
    fun show(geoPoint: GeoPoint) {
        open(null, geoPoint, 0, 0)
    }

    /**
     * Stores the single listener that addEventHandlers and the container click handler both call.
     */
    fun setOnTouchListener(onTouchListener: View.OnTouchListener) {
        this.onTouchListener = onTouchListener
    }

    /**
     * Does nothing until setPlace has created an adapter.
     */
    fun refreshContainersAdapter() {
        if (containersAdapter != null)
            containersAdapter!!.notifyDataChangedHandler()
    }

    /**
     * Builds a new layout manager and a new adapter for this place's containers each time it is
     * called, replacing any earlier ones.
     */
    private fun setRecyclerView(place: CollectionData.Place) {
        ContainersRecyclerView!!.layoutManager = LinearLayoutManager(context)
        containersAdapter = ContainersRecyclerViewAdapter(context, place.containers)
        ContainersRecyclerView!!.adapter = containersAdapter
        // A tap on a container row is forwarded like a touch on the window itself
        containersAdapter!!.setOnClickListener(object : IClickListener<CollectionData.Container> {
            override fun OnClick(container: CollectionData.Container) {
                if (onTouchListener != null)
                    // Passes null for both the view and the event, so the listener has to accept
                    // nulls.
                    onTouchListener!!.onTouch(null, null)
            }
        })
    }

    /**
     * A null place throws at the !! below. The container list is built before the field is stored
     * and the name is shown.
     */
    fun setPlace(place: CollectionData.Place?) {

        setRecyclerView(place!!)
        this.place = place

        CollectionPlaceNameTextView!!.text = place.placeName
    }

    /**
     * Returns null until setPlace has been called.
     */
    fun getPlace(): CollectionData.Place? {
        return place
    }

    /**
     * Every click opens a new tooltip below the header that repeats the header's text, with a dark
     * grey background, and hides it automatically after the configured duration.
     */
    private fun setTooltipEventHandler(textView: TextView) {
        textView.setOnClickListener {
            val tooltipView = ViewTooltip.on(textView)
                    .autoHide(true, Constants.TooltipDurationInMilliseconds)
                    .corner(0)
                    .position(ViewTooltip.Position.BOTTOM)
                    .text(textView.text.toString())
                    .textColor(Color.WHITE)
                    .color(ContextCompat.getColor(context, R.color.md_grey700))
                    .animation(object : ViewTooltip.TooltipAnimation {
                        // Makes the tooltip visible at once instead of animating it, and does not
                        // notify the listener.
                        override fun animateEnter(view: View, animatorListener: Animator.AnimatorListener) {
                            view.visibility = View.VISIBLE
                        }

                        override fun animateExit(view: View, animatorListener: Animator.AnimatorListener) {
                            view.visibility = View.GONE
                            // tells the tooltip that it is hidden, so it leaves its parent
                            animatorListener.onAnimationEnd(null)
                        }
                    })
                    .show()
            // The tooltip stays in the list even after it hides itself automatically; the list is
            // emptied only in onClose.
            tooltips.add(tooltipView)
        }
    }

    /**
     * Assigned only in setPlace; the init block never reads it, so its late position in the class
     * body does not matter.
     */
    private var place: CollectionData.Place? = null

    /**
     * Called from init, after initViewVariables has made mView's children available.
     */
    private fun addEventHandlers() {
        // Touches on the window are always consumed and passed on to the listener, if any
        mView.setOnTouchListener { view, motionEvent ->
            if (onTouchListener != null)
                onTouchListener!!.onTouch(view, motionEvent)
            // Returning true consumes the touch, so Android sends the rest of the gesture to this
            // view instead of passing it on to views underneath.
            return@setOnTouchListener true
        }
    }

    /**
     * findViewById returns null for an id that is not in the inflated layout, and the !! uses in
     * init would then throw.
     */
    private fun initViewVariables() {
        ContainersRecyclerView = mView.findViewById(R.id.ContainersRecyclerView)
        CollectionPlaceNameTextView = mView.findViewById(R.id.CollectionPlaceNameTextView)

        HeaderTextViewCustomer = mView.findViewById(R.id.HeaderTextViewCustomer)
        HeaderTextViewVolume = mView.findViewById(R.id.HeaderTextViewVolume)
        HeaderTextViewContainer = mView.findViewById(R.id.HeaderTextViewContainer)
        HeaderTextViewNumber = mView.findViewById(R.id.HeaderTextViewNumber)
        HeaderTextViewCount = mView.findViewById(R.id.HeaderTextViewCount)
        HeaderTextViewAkuStreet = mView.findViewById(R.id.HeaderTextViewAkuStreet)
        HeaderTextViewAkuZip = mView.findViewById(R.id.HeaderTextViewAkuZip)
        HeaderTextViewDescription = mView.findViewById(R.id.HeaderTextViewDescription)
        HeaderTextViewTrash = mView.findViewById(R.id.HeaderTextViewTrash)
        HeaderTextViewServed = mView.findViewById(R.id.HeaderTextViewServed)
        HeaderTextViewDate = mView.findViewById(R.id.HeaderTextViewDate)
        HeaderTextViewNumberOfCollectionsPerYear = mView.findViewById(R.id.HeaderTextViewNumberOfCollectionsPerYear)
        HeaderTextViewPLAContractItemNote = mView.findViewById(R.id.HeaderTextViewPLAContractItemNote)
        HeaderTextViewL11ContainerMarkerInfo = mView.findViewById(R.id.HeaderTextViewL11ContainerMarkerInfo)
        HeaderTextViewL11ContainerDivideDescription = mView.findViewById(R.id.HeaderTextViewL11ContainerDivideDescription)
    }
}
