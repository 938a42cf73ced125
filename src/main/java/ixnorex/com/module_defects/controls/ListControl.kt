/*
 * Renders the action item's list values as a three-column grid of choices and reports the checked
 * one. At construction, the values are sorted by Order in place. The first value is checked if
 * none already is, and the list is then handed to a BaseListAdapter. getValue and
 * SetAlreadyUsedIfNeeded both read the checked item back from that adapter.
 */
package ixnorex.com.module_defects.controls

import android.app.Activity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections
import ixnorex.com.module_defects.R
import ixnorex.com.module_defects.adapters.BaseListAdapter
import ixnorex.com.module_defects.models.DefActionItem
import ixnorex.com.module_defects.models.DefActionItemListValue

class ListControl(defActionItem: DefActionItem, activity: Activity, title: String) : CustomControl(defActionItem, activity) {

    private var mainLayout: LinearLayout? = null
    private var TitleView: TextView? = null
    private var recycler_view: RecyclerView? = null
    private var adapter: BaseListAdapter<DefActionItemListValue>? = null

    init {
        initViewVariables()
        TitleView!!.text = title
        initRecyclerView()
    }

    private fun initViewVariables() {
        mainLayout = LayoutInflater.from(activity).inflate(R.layout.def_custom_control_list, null) as LinearLayout
        TitleView = mainLayout!!.findViewById(R.id.TitleView)
        recycler_view = mainLayout!!.findViewById(R.id.imagesRecyclerView)
    }

    private fun initRecyclerView() {
        val layoutManager = GridLayoutManager(activity, 3)
        recycler_view!!.setHasFixedSize(true)
        recycler_view!!.layoutManager = layoutManager
        recycler_view!!.isNestedScrollingEnabled = false
        val items = defActionItem.DefActionItemListValues
        // Sorts the action item's own list in place, so every other reader sees the new order too.
        // The comparator subtracts Orders: for Orders 3 and 1 it returns 2, which puts the item
        // with Order 1 first.
        Collections.sort(items, Comparator { o1, o2 -> o1.Order - o2.Order })
        selectFirstIfNotSelected(items)
        adapter = BaseListAdapter(activity, items)
        recycler_view!!.adapter = adapter
    }

    private fun selectFirstIfNotSelected(sortedItems: MutableList<DefActionItemListValue>) {
        // Ensures a default checked value unless the list is empty.
        if(!hasSelected(sortedItems) && sortedItems.size > 0) {
            sortedItems[0].isChecked = true
        }
    }

    private fun hasSelected(sortedItems: MutableList<DefActionItemListValue>) : Boolean {
        sortedItems.forEach {
            if(it.isChecked){
                return true
            }
        }
        return false
    }

    override fun getView() = mainLayout

    override fun getValue() : String? {
        val item = adapter!!.checkedItem
        return if (item != null) {
            // A nonzero IdOldListValue takes precedence over Value: an id of 12 returns "12", and
            // an id of 0 returns Value.
            if (item.IdOldListValue != 0) "" + item.IdOldListValue.toString() else item.Value
        } else null
    }


    /**
     * Requires a checked item, because the !! throws otherwise. Only items flagged
     * ShowIfAlreadyUsed are marked, saved by local id, and then the grid is refreshed on the UI
     * thread.
     */
    fun SetAlreadyUsedIfNeeded(){
        val item = adapter!!.checkedItem
        if(item!!.ShowIfAlreadyUsed){
            item.alreadyUsed = true
            DefActionItemListValue.Database.updateByLocalId(item)
            activity.runOnUiThread(Runnable { adapter?.notifyDataSetChanged() })
        }
    }
}
