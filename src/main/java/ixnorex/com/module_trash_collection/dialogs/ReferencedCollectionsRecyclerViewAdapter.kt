/*
 * Binds a fixed list of referenced collections to rows that show number, date, rz, driver and a
 * collected/total progress figure. The holder's click handler reads the adapter's clickListener at
 * tap time, so setOnClickListener works whether it is called before or after the adapter is
 * attached.
 */
package ixnorex.com.module_trash_collection.dialogs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ixnorex.com.core.interfaces.IClickListener
import ixnorex.com.module_trash_collection.R
import ixnorex.com.module_trash_collection.models.L11ReferencedCollection

class ReferencedCollectionsRecyclerViewAdapter(val items: List<L11ReferencedCollection>) : RecyclerView.Adapter<ReferencedCollectionsRecyclerViewAdapter.RecyclerViewHolders>() {

    /**
     * Null until set; taps are ignored while it is null.
     */
    private var clickListener: IClickListener<L11ReferencedCollection>? = null

    fun setOnClickListener(clickListener:IClickListener<L11ReferencedCollection>)
    {
        this.clickListener = clickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolders {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only so
        // the row's layout params resolve.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.tc_referenced_collection_row, parent, false)
        return RecyclerViewHolders(v)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolders, position: Int) {
        val item = items[position]

        holder.TextViewCollection.text = item.collectionNumber
        holder.TextViewDate.text = item.dateForDisplay
        holder.TextViewRz.text = item.rz
        holder.TextViewDriver.text = item.driverName
        holder.TextViewPercentage.text = item.collectedCount.toString() + "/" + item.containersCount
        // Example: 3 collected of 8 containers shows "3/8" and a bar filled 3 of 8. Max is set
        // before progress, because ProgressBar clamps progress to the current max, which a
        // recycled row may still hold from an earlier item.
        holder.ProgressBarServed.max = item.containersCount
        holder.ProgressBarServed.progress = item.collectedCount
    }

    override fun getItemCount(): Int {
        return this.items.size
    }

    /**
     * Declared inner so the click handler can reach the adapter's items and clickListener.
     */
    inner class RecyclerViewHolders(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var RootRelativeLayout = itemView.findViewById<View>(R.id.RootRelativeLayout)
        var ContentLinearLayout = itemView.findViewById<View>(R.id.ContentLinearLayout)
        var TextViewCollection = itemView.findViewById<TextView>(R.id.TextViewCollection)
        var TextViewDate = itemView.findViewById<TextView>(R.id.TextViewDate)
        var TextViewRz = itemView.findViewById<TextView>(R.id.TextViewRz)
        var TextViewDriver = itemView.findViewById<TextView>(R.id.TextViewDriver)
        var TextViewPercentage = itemView.findViewById<TextView>(R.id.TextViewPercentage)
        var ProgressBarServed = itemView.findViewById<ProgressBar>(R.id.ProgressBarServed)

        init {
            RootRelativeLayout.setOnClickListener {
                // The position is read at click time, so a recycled holder reports the row it
                // currently shows. A row with no position (being removed) does nothing.
                val item = items.getOrNull(adapterPosition) ?: return@setOnClickListener
                clickListener?.OnClick(item)
            }
        }
    }
}
