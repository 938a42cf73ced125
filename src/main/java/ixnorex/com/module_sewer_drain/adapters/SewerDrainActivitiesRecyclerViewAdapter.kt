/*
 * Shows a list of activity wrappers as one text row each, with a grey background, or a green one
 * when the wrapper is selected. A selected countable activity also shows the count and unit from
 * the sewer drain's matching served entry. A tap hands that row's wrapper to the listener last set
 * through setOnClickListener. If no listener is set, taps do nothing.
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
import ixnorex.com.module_sewer_drain.models.ServingActivityWrapper
import ixnorex.com.module_sewer_drain.models.SewerDrainOnWorkPlan

class SewerDrainActivitiesRecyclerViewAdapter(private val context : Context,
                                              internal val activities: List<ServingActivityWrapper>,
                                              val sewerDrain: SewerDrainOnWorkPlan?): RecyclerView.Adapter<SewerDrainActivitiesRecyclerViewAdapter.RecyclerViewHolders>(){

    /**
     * Stays null until setOnClickListener is called, so clicks before then are dropped by the safe
     * call in the holder.
     */
    internal var clickListener : IClickListener<ServingActivityWrapper>? = null

    fun setOnClickListener(clickListener: IClickListener<ServingActivityWrapper>) {
        this.clickListener = clickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SewerDrainActivitiesRecyclerViewAdapter.RecyclerViewHolders {
        val view: View = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.sd_view_item_activity, parent, false)
        return RecyclerViewHolders(view)
    }

    override fun onBindViewHolder(holder: SewerDrainActivitiesRecyclerViewAdapter.RecyclerViewHolders, position: Int) {
        val wrapper = activities[position]
        // The plain name is set first on every bind so that a recycled view loses any count suffix
        // left from the row it showed before.
        holder.categoryTextView.setText(wrapper.activity.name)
        // The background is reset to grey before the selection check, because recycled holders
        // would otherwise keep the green of an earlier selected row.
        holder.categoryTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.material_grey200))
        if(wrapper.selected){
            holder.categoryTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.material_green400))
            // Comparing with true treats a null isCountable the same as false, so no suffix is
            // added.
            if(wrapper.activity.isCountable == true){
                // Takes the first served entry whose activityId equals this activity's id. A null
                // sewerDrain or null servedActivities gives null, so the row keeps the plain name.
                val served = this.sewerDrain?.servedActivities?.firstOrNull {
                    it.activityId == wrapper.activity.id
                }
                if(served != null){
                    // A null count prints as 0; for example, name "Flush" with a null count and
                    // unit "m" shows "Flush (0 m)".
                    holder.categoryTextView.setText("${wrapper.activity.name} (${served.count ?: 0} ${wrapper.activity.unit})")
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return activities.count()
    }

    inner class RecyclerViewHolders(itemView: View) : RecyclerView.ViewHolder(itemView){

        init {
            itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    // Looks up the wrapper by the holder's position when the click happens, so a
                    // recycled holder reports the row it shows now.
                    val wrapper = activities[position]
                    clickListener?.OnClick(wrapper)
                }
            })
        }
        var categoryTextView: TextView = itemView.findViewById(R.id.categoryTextView)


    }

}
