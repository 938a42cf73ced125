/*
 * Binds a list of FilterItem objects to rows that each hold a checkbox with the item's title and a
 * text view with its container count. The adapter reads and writes the same items list it was
 * given. A user's toggle stores the new state in the item, then passes that item to the listener
 * set through setOnClickListener. That listener has to be registered before the first toggle.
 */
package ixnorex.com.module_trash_collection.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ixnorex.com.core.interfaces.IClickListener
import ixnorex.com.module_trash_collection.R
import ixnorex.com.module_trash_collection.models.FilterItem

class TrashTypeFiltersRecyclerViewAdapter(val items: List<FilterItem>) : RecyclerView.Adapter<TrashTypeFiltersRecyclerViewAdapter.RecyclerViewHolders>() {


    private var clickListener: IClickListener<FilterItem>? = null
    fun setOnClickListener(clickListener: IClickListener<FilterItem>) {
        this.clickListener = clickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolders {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.tc_item_trash_type_filter, parent, false)

        return RecyclerViewHolders(view)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolders, position: Int) {

        val filter = items[position]
        holder.trashTypeFilterCheckBox.text = filter.title
        holder.trashTypeFilterCheckBox.isChecked = filter.trashTypeIsChecked
        // The count is turned into a String so TextView.setText takes it as text rather than as a
        // resource id.
        holder.trashTypeContainersCountTextView.text = "" + filter.trashTypeContainersCount.toString()
    }


    override fun getItemCount(): Int {
        return this.items.count()
    }

    inner class RecyclerViewHolders(view: View) : RecyclerView.ViewHolder(view) {
        var trashTypeFilterCheckBox: CheckBox = view.findViewById(R.id.TrashTypeFilterCheckBox)
        var trashTypeContainersCountTextView: TextView = view.findViewById(R.id.TrashTypeContainersCountTextView)

        init {
            // Setting isChecked in onBindViewHolder also fires this listener when the value
            // changes. That value is the item's own, so it is no tap and the listener stops there.
            trashTypeFilterCheckBox.setOnCheckedChangeListener { _, isChecked ->
                val item = items[adapterPosition]
                if (item.trashTypeIsChecked == isChecked) return@setOnCheckedChangeListener
                // The item is updated before the listener runs, so the listener sees the new
                // state.
                item.trashTypeIsChecked = isChecked
                clickListener!!.OnClick(item)
            }
        }
    }
}
