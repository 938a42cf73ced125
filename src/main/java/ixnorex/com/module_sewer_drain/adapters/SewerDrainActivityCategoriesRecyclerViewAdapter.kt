/*
 * Lists serving activity categories as text rows, grey by default and green when a category's
 * isSelected is true. Each tap passes that row's category to the listener given through
 * setOnClickListener, and does nothing while none is set. The adapter only reads its categories,
 * and a selection change shows once those rows are bound again.
 */
package ixnorex.com.module_sewer_drain.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import ixnorex.com.core.interfaces.IClickListener
import ixnorex.com.module_sewer_drain.R
import ixnorex.com.module_sewer_drain.models.ServingActivityCategory

class SewerDrainActivityCategoriesRecyclerViewAdapter(private val context : Context,
                                                      internal val categories: List<ServingActivityCategory>): RecyclerView.Adapter<SewerDrainActivityCategoriesRecyclerViewAdapter.RecyclerViewHolders>(){

    /**
     * Null until setOnClickListener runs, and a later call replaces the earlier listener.
     */
    internal var clickListener : IClickListener<ServingActivityCategory>? = null

    fun setOnClickListener(clickListener: IClickListener<ServingActivityCategory>) {
        this.clickListener = clickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SewerDrainActivityCategoriesRecyclerViewAdapter.RecyclerViewHolders {
        val view: View = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.sd_view_item_category, parent, false)
        return RecyclerViewHolders(view)
    }

    override fun onBindViewHolder(holder: SewerDrainActivityCategoriesRecyclerViewAdapter.RecyclerViewHolders, position: Int) {
        val category = categories[position]
        // Text and grey background are set on every bind, so recycled holders drop the state of
        // the category they showed before.
        holder.categoryTextView.setText(category.name)
        holder.categoryTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.material_grey200))
        if(category.isSelected){
            holder.categoryTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.material_green400))
        }
    }

    override fun getItemCount(): Int {
        return categories.count()
    }

    inner class RecyclerViewHolders(itemView: View) : RecyclerView.ViewHolder(itemView){

        init {
            itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    // The category is read at click time from the holder's current position, not
                    // from the category bound at creation.
                    val category = categories[position]
                    clickListener?.OnClick(category)
                }
            })
        }
        var categoryTextView: TextView = itemView.findViewById(R.id.categoryTextView)


    }

}
