/*
 * Shows a list of CollectionData.Container entries as rows of tc_item_container_row, one row per
 * list element, in the order of the list. Each bind fills fifteen text fields and hides the
 * columns that Features.collectionPlaceInfoWindowColumns does not name. It colours the row by
 * whether the container was served and tints a marker image when the container's MarkerColor
 * parses. Tapping a text field opens a tooltip with that field's text; the tooltip is kept in the
 * shared tooltips list until closeAllTooltips runs. Tapping the row itself passes the current item
 * to the listener given to setOnClickListener.
 */
package ixnorex.com.module_trash_collection.adapter

import android.annotation.SuppressLint
import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.github.florent37.viewtooltip.ViewTooltip
import ixnorex.com.core.interfaces.IClickListener
import ixnorex.com.module_trash_collection.R
import ixnorex.com.module_trash_collection.business.Features
import ixnorex.com.module_trash_collection.constants.Constants
import ixnorex.com.module_trash_collection.models.CollectionData

/**
 * The adapter keeps the list reference it was given rather than a copy, and holders read from that
 * same list. Changes the caller makes to the list appear only after one of the notify calls.
 */
class ContainersRecyclerViewAdapter(
        private val context: Context,
        private val allItems: ArrayList<CollectionData.Container>
) : RecyclerView.Adapter<ContainersRecyclerViewAdapter.RecyclerViewHolders>() {

    /**
     * Stays null until setOnClickListener is called, and row taps do nothing until then.
     */
    private var clickListener: IClickListener<CollectionData.Container>? = null
    /**
     * Grows by one for every tap on any text field. Tooltips that auto-hide stay in this list
     * until closeAllTooltips clears it.
     */
    private val tooltips = ArrayList<ViewTooltip.TooltipView>()

    /**
     * The layout is inflated with attachToRoot false because RecyclerView attaches the row itself.
     * The holder's init wires the row click once per holder, not once per bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContainersRecyclerViewAdapter.RecyclerViewHolders {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.tc_item_container_row, parent, false)
        return RecyclerViewHolders(view)
    }

    /**
     * An empty list gives zero rows, and onBindViewHolder is then never called.
     */
    override fun getItemCount(): Int {
        return this.allItems.size
    }

    /**
     * Holders are recycled, so every property this method touches must be set on every bind. A
     * field left unset would keep the value from the row the holder showed before.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ContainersRecyclerViewAdapter.RecyclerViewHolders, position: Int) {
        val container = allItems[position]
        holder.customerTextView.text = container.customer
        holder.volumeTextView.text = container.volume
        holder.containerTextView.text = container.containerTypeName
        holder.numberTextView.text = container.idContainerOriginal
        holder.countTextView.text = "" + container.containersCount
        holder.akuStreetTextView.text = container.containerAddressStreet
        holder.akuZipTextView.text = container.containerAddressOrientationNumber
        holder.descriptionTextView.text = container.containerPlaceDescription
        holder.trashTypeTextView.text = container.trashTypeName
        // Shows one of two fixed strings, chosen only by isServed.
        holder.collectedTextView.text = if (container.isServed) "Ano" else "Ne"
        holder.dateTextView.text = container.collectedDateString
        holder.numberOfCollectionsPerYearTextView.text = container.numberOfCollectionsPerYear
        holder.pLAContractItemNote.text = container.plaContractItemNote
        holder.containerMarkerInfoTextView.text = container.MarkerInfo
        holder.divideDescriptionTextView.text = container.DivideDescription

        // setOnClickListener replaces the previous listener, so rebinding a recycled holder does
        // not stack handlers. Because these text views are clickable, a tap on them opens a
        // tooltip, and the row's own click handler only receives taps outside them.
        this.setTooltipEventHandler(holder.customerTextView)
        this.setTooltipEventHandler(holder.volumeTextView)
        this.setTooltipEventHandler(holder.containerTextView)
        this.setTooltipEventHandler(holder.numberTextView)
        this.setTooltipEventHandler(holder.countTextView)
        this.setTooltipEventHandler(holder.akuStreetTextView)
        this.setTooltipEventHandler(holder.akuZipTextView)
        this.setTooltipEventHandler(holder.descriptionTextView)
        this.setTooltipEventHandler(holder.trashTypeTextView)
        this.setTooltipEventHandler(holder.collectedTextView)
        this.setTooltipEventHandler(holder.dateTextView)
        this.setTooltipEventHandler(holder.numberOfCollectionsPerYearTextView)
        this.setTooltipEventHandler(holder.pLAContractItemNote)
        this.setTooltipEventHandler(holder.containerMarkerInfoTextView)
        this.setTooltipEventHandler(holder.divideDescriptionTextView)

        // When the column list is null the whole block is skipped, and visibility stays as the
        // layout or the holder's previous bind left it. Otherwise a column is visible only if the
        // list contains its enum entry's toString(). For example, a list holding only the Customer
        // and Date names leaves just those two fields visible.
        Features.collectionPlaceInfoWindowColumns?.apply {
            holder.customerTextView.visibility = if(this.contains(Features.CollectionPlaceInfoWindowColumnsEnum.Customer.toString())) View.VISIBLE else View.GONE
            holder.volumeTextView.visibility = if(this.contains(Features.CollectionPlaceInfoWindowColumnsEnum.Volume.toString())) View.VISIBLE else View.GONE
            holder.containerTextView.visibility = if(this.contains(Features.CollectionPlaceInfoWindowColumnsEnum.Container.toString())) View.VISIBLE else View.GONE
            holder.numberTextView.visibility = if(this.contains(Features.CollectionPlaceInfoWindowColumnsEnum.Number.toString())) View.VISIBLE else View.GONE
            holder.countTextView.visibility = if(this.contains(Features.CollectionPlaceInfoWindowColumnsEnum.Count.toString())) View.VISIBLE else View.GONE
            holder.akuStreetTextView.visibility = if(this.contains(Features.CollectionPlaceInfoWindowColumnsEnum.AkuStreet.toString())) View.VISIBLE else View.GONE
            holder.akuZipTextView.visibility = if(this.contains(Features.CollectionPlaceInfoWindowColumnsEnum.AkuZip.toString())) View.VISIBLE else View.GONE
            holder.descriptionTextView.visibility = if(this.contains(Features.CollectionPlaceInfoWindowColumnsEnum.Description.toString())) View.VISIBLE else View.GONE
            holder.trashTypeTextView.visibility = if(this.contains(Features.CollectionPlaceInfoWindowColumnsEnum.Trash.toString())) View.VISIBLE else View.GONE
            holder.collectedTextView.visibility = if(this.contains(Features.CollectionPlaceInfoWindowColumnsEnum.Served.toString())) View.VISIBLE else View.GONE
            holder.dateTextView.visibility = if(this.contains(Features.CollectionPlaceInfoWindowColumnsEnum.Date.toString())) View.VISIBLE else View.GONE
            holder.numberOfCollectionsPerYearTextView.visibility = if(this.contains(Features.CollectionPlaceInfoWindowColumnsEnum.NumberOfCollectionsPerYearTextView.toString())) View.VISIBLE else View.GONE
            holder.pLAContractItemNote.visibility = if(this.contains(Features.CollectionPlaceInfoWindowColumnsEnum.PLAContractItemNote.toString())) View.VISIBLE else View.GONE
            // The whole marker-info layout is toggled here rather than its text view, so
            // everything inside that layout hides with it.
            holder.containerMarkerInfoLayout.visibility = if(this.contains(Features.CollectionPlaceInfoWindowColumnsEnum.ContainerMarkerInfo.toString())) View.VISIBLE else View.GONE
            holder.divideDescriptionTextView.visibility = if(this.contains(Features.CollectionPlaceInfoWindowColumnsEnum.DivideDescription.toString())) View.VISIBLE else View.GONE
        }

        // Replaces the date assigned earlier in this method, so a null or empty
        // collectedDateString always ends up as an empty string.
        var collectedDate = container.collectedDateString
        if(collectedDate.isNullOrEmpty())
            collectedDate = ""

        holder.dateTextView.text = collectedDate

        // Both branches set the background and all fifteen text colours. Setting them all is
        // needed because a recycled holder would otherwise keep the colours of the row it showed
        // before.
        if (container.isServed) {
            val colorPrimary = ContextCompat.getColor(context, R.color.colorPrimary)
            val whiteColor = ContextCompat.getColor(context, R.color.white)

            holder.containerDataRowLinearLayout.setBackgroundColor(colorPrimary)

            holder.customerTextView.setTextColor(whiteColor)
            holder.volumeTextView.setTextColor(whiteColor)
            holder.containerTextView.setTextColor(whiteColor)
            holder.numberTextView.setTextColor(whiteColor)
            holder.countTextView.setTextColor(whiteColor)
            holder.akuStreetTextView.setTextColor(whiteColor)
            holder.akuZipTextView.setTextColor(whiteColor)
            holder.descriptionTextView.setTextColor(whiteColor)
            holder.trashTypeTextView.setTextColor(whiteColor)
            holder.collectedTextView.setTextColor(whiteColor)
            holder.dateTextView.setTextColor(whiteColor)
            holder.numberOfCollectionsPerYearTextView.setTextColor(whiteColor)
            holder.pLAContractItemNote.setTextColor(whiteColor)
            holder.containerMarkerInfoTextView.setTextColor(whiteColor)
            holder.divideDescriptionTextView.setTextColor(whiteColor)

        } else {
            val colorDarkGrey = ContextCompat.getColor(context, R.color.lightGrayTransparentText)
            val colorLightGrey = "#FFf5f5f5"

            // The fixed ARGB string is parsed again on every bind of an unserved row.
            holder.containerDataRowLinearLayout.setBackgroundColor(Color.parseColor(colorLightGrey))

            holder.customerTextView.setTextColor(colorDarkGrey)
            holder.volumeTextView.setTextColor(colorDarkGrey)
            holder.containerTextView.setTextColor(colorDarkGrey)
            holder.numberTextView.setTextColor(colorDarkGrey)
            holder.countTextView.setTextColor(colorDarkGrey)
            holder.akuStreetTextView.setTextColor(colorDarkGrey)
            holder.akuZipTextView.setTextColor(colorDarkGrey)
            holder.descriptionTextView.setTextColor(colorDarkGrey)
            holder.trashTypeTextView.setTextColor(colorDarkGrey)
            holder.collectedTextView.setTextColor(colorDarkGrey)
            holder.dateTextView.setTextColor(colorDarkGrey)
            holder.numberOfCollectionsPerYearTextView.setTextColor(colorDarkGrey)
            holder.pLAContractItemNote.setTextColor(colorDarkGrey)
            holder.containerMarkerInfoTextView.setTextColor(colorDarkGrey)
            holder.divideDescriptionTextView.setTextColor(colorDarkGrey)
        }

        // The marker is hidden first, so a recycled holder never keeps the previous row's marker.
        // It becomes visible only after parseColor succeeds, and parseColor throws on a null or
        // unrecognised value. With MULTIPLY, each channel of the image is multiplied by the
        // colour. For example, "#FF0000" turns white pixels red and leaves black pixels black.
        container?.apply {
            holder.markerColorImageView.visibility = View.GONE
            try {
                val color: Int = Color.parseColor(this.MarkerColor)
                holder.markerColorImageView.visibility = View.VISIBLE
                holder.markerColorImageView.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
            } catch (e: Exception) {
                // a missing or invalid marker colour leaves the marker hidden
            }
        }
    }

    /**
     * Only one listener is held; a second call replaces the first.
     */
    fun setOnClickListener(clickListener: IClickListener<CollectionData.Container>) {
        this.clickListener = clickListener
    }

    /**
     * Handler() with no arguments uses the calling thread's Looper, so this must be called from a
     * thread that has one. Posting moves notifyDataSetChanged to a later message on that looper,
     * outside the current call stack. That matters when the current stack is one where
     * RecyclerView rejects an immediate notify, such as while it computes a layout.
     */
    @SuppressLint("CheckResult")
    fun notifyDataChangedHandler() {
        Handler().post(object : Runnable {
            override fun run() {
                notifyDataSetChanged()
            }
        })
    }

    /**
     * Closes every tooltip opened so far and forgets them.
     */
    fun closeAllTooltips() {
        for (toolTip in tooltips) {
            toolTip.close()
        }
        // The list is cleared after the loop rather than during it, because removing entries while
        // iterating would throw a ConcurrentModificationException.
        tooltips.clear()
    }

    /**
     * Declared inner so its click handler can read the adapter's allItems and clickListener.
     */
    inner class RecyclerViewHolders(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val containerDataRowLinearLayout: LinearLayout
        val customerTextView: TextView
        val numberTextView: TextView
        val countTextView: TextView
        val akuStreetTextView: TextView
        val akuZipTextView: TextView
        val descriptionTextView: TextView
        val trashTypeTextView: TextView
        val collectedTextView: TextView
        val dateTextView: TextView
        val volumeTextView: TextView
        val containerTextView: TextView
        val numberOfCollectionsPerYearTextView: TextView
        val pLAContractItemNote: TextView
        val containerMarkerInfoTextView: TextView
        val containerMarkerInfoLayout: LinearLayout
        val divideDescriptionTextView: TextView
        val markerColorImageView: ImageView

        /**
         * Views are looked up once per holder and reused on every bind. Each id must exist in the
         * inflated layout.
         */
        init {
            customerTextView = itemView.findViewById(R.id.CustomerTextView)
            numberTextView = itemView.findViewById(R.id.NumberTextView)
            countTextView = itemView.findViewById(R.id.CountTextView)
            akuStreetTextView = itemView.findViewById(R.id.AkuStreetTextView)
            akuZipTextView = itemView.findViewById(R.id.AkuZipTextView)
            descriptionTextView = itemView.findViewById(R.id.DescriptionTextView)
            trashTypeTextView = itemView.findViewById(R.id.TrashTypeTextView)
            collectedTextView = itemView.findViewById(R.id.CollectedTextView)
            dateTextView = itemView.findViewById(R.id.DateTextView)
            volumeTextView = itemView.findViewById(R.id.VolumeTextView)
            containerTextView = itemView.findViewById(R.id.ContainerTextView)
            containerDataRowLinearLayout = itemView.findViewById(R.id.ContainerDataRowLinearLayout)
            numberOfCollectionsPerYearTextView = itemView.findViewById(R.id.NumberOfCollectionsPerYearTextView)
            pLAContractItemNote = itemView.findViewById(R.id.PLAContractItemNote)
            containerMarkerInfoTextView = itemView.findViewById(R.id.ContainerMarkerInfoTextView)
            containerMarkerInfoLayout = itemView.findViewById(R.id.ContainerMarkerInfoLayout)
            divideDescriptionTextView = itemView.findViewById(R.id.DivideDescriptionTextView)
            markerColorImageView = itemView.findViewById(R.id.MarkerColorImageView)
            // Called last, after containerDataRowLinearLayout is assigned, because the listener is
            // attached to that view.
            setListeners()
        }

        /**
         * This runs once per holder. The item is looked up by the holder's adapter position when the
         * click happens, not when the row was bound. With no listener set, or with no position (the
         * row's item being removed or the list laid out), the click does nothing.
         */
        private fun setListeners() {
            containerDataRowLinearLayout.setOnClickListener(View.OnClickListener {
                // adapterPosition is -1 when there is no position, and getOrNull(-1) returns null.
                // A stale index past the end of the list also yields null rather than throwing.
                val container = allItems.getOrNull(adapterPosition) ?: return@OnClickListener
                clickListener?.OnClick(container)
            })
        }
    }

    /**
     * Each tap builds and shows a new tooltip below the tapped view, so repeated taps can show
     * several tooltips at once. Each one hides itself after
     * Constants.TooltipDurationInMilliseconds.
     */
    private fun setTooltipEventHandler(textView: TextView) {
        textView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The text is read at tap time, so the tooltip shows whatever the most recent bind
                // put into the view.
                val toolTip = ViewTooltip.on(textView)
                        .autoHide(true, Constants.TooltipDurationInMilliseconds)
                        .corner(0)
                        .position(ViewTooltip.Position.BOTTOM)
                        .text(textView.text.toString())
                        .textColor(Color.WHITE)
                        .color(ContextCompat.getColor(context, R.color.md_grey700))
                        .animation(object : ViewTooltip.TooltipAnimation {
                            // Enter and exit only switch visibility with no animation. Exit tells
                            // the listener at once, which takes the tooltip out of its parent.
                            override fun animateEnter(view: View, animatorListener: Animator.AnimatorListener) {
                                view.visibility = View.VISIBLE
                            }

                            override fun animateExit(view: View, animatorListener: Animator.AnimatorListener) {
                                view.visibility = View.GONE
                                animatorListener.onAnimationEnd(null)
                            }
                        })
                        .show()

                // Recorded so that closeAllTooltips can later close it, even if it has not yet
                // hidden itself.
                tooltips.add(toolTip)
            }
        })
    }
}
