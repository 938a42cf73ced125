/*
 * Shows one attribute list of passport containers as a three-column grid of IDNameModel items and
 * tracks which item is selected. Subclasses choose which list of a PassportContainerListsModel to
 * show and which container field holds the ID to select. Once the control is registered with
 * EventBus, a list-change event refills the grid with every mark cleared, and a container-selected
 * event marks the matching item and makes it the selection. User clicks reach onSelected through
 * the adapter's click listener, and getValue reports the selected item's ID as a string.
 */
package ixnorex.com.module_defects.controls.passport_containers.list

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ixnorex.com.core.interfaces.IClickListener
import ixnorex.com.module_defects.R
import ixnorex.com.module_defects.adapters.BaseListAdapter
import ixnorex.com.module_defects.controls.CustomControl
import ixnorex.com.module_defects.eventBusEvents.PassportContainerSelectedEvent
import ixnorex.com.module_defects.eventBusEvents.PassportContainersListChangedEvent
import ixnorex.com.module_defects.models.DefActionItem
import ixnorex.com.module_defects.models.passport_containers.IDNameModel
import ixnorex.com.module_defects.models.passport_containers.PassportContainerListsModel
import ixnorex.com.module_defects.models.passport_containers.PassportContainerModel

abstract class PCBaseAttributeListControl(
    defActionItem: DefActionItem,
    activity: Activity,
    title:String,
    val readOnly:Boolean
) : CustomControl (defActionItem, activity) {

    private lateinit var mainLayout: LinearLayout
    private lateinit var titleView: TextView
    private lateinit var itemsRecyclerView : RecyclerView
    private var recyclerViewAdapter: BaseListAdapter<IDNameModel>? = null
    private lateinit var reloadButoon:Button

    private var selectedItem:IDNameModel? = null


    /**
     * Order matters here: the views are lateinit and only set by initViewVariables, so running
     * initRecyclerView or the title assignment before it would throw
     * UninitializedPropertyAccessException.
     */
    init {
        initViewVariables()
        addEventHandlers()
        initRecyclerView()
        this.titleView.text = title
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPassportContainerSelectedEvent(event: PassportContainerSelectedEvent) {
        // reset the current selection before applying the container's one
        initSelectItem(-1)
        // initSelectItem only records a selection when an ID matches, so this reset is what drops
        // the previous container's item.
        selectedItem = null
        // A null id or an id missing from the list leaves nothing checked and nothing selected.
        initSelectItem(getItemIdToSelect(event.data))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPassportContainersListChanged(event: PassportContainersListChangedEvent) {
        setItemsToAdapter(event.data)
    }

    abstract fun getDataFromLists(data: PassportContainerListsModel):ArrayList<IDNameModel>

    abstract fun getItemIdToSelect(container: PassportContainerModel):Int?

    fun clearCheckedItems(items:List<IDNameModel>?) {
        for (item:IDNameModel in items!!) {
            item._isChecked = false
            item._isRightStripVisible = false
        }

    }

    /**
     * Replaces the adapter's items with the subclass's list and unmarks every one, without
     * touching selectedItem; the !! relies on initRecyclerView having built the adapter during
     * construction.
     */
    fun setItemsToAdapter(lists: PassportContainerListsModel) {

        recyclerViewAdapter?.items = getDataFromLists(lists);

        clearCheckedItems(recyclerViewAdapter!!.items)
    }

    /**
     * Unmarks all items, marks the first item whose ID equals itemId, redraws the grid and records
     * that item as selected. Example: IDs [3, 7, 9] with itemId 7 mark the second item, and
     * getValue then returns "7"; a null or absent ID leaves everything unmarked and selectedItem
     * unchanged.
     */
    fun initSelectItem(itemId:Int?) {
        if (recyclerViewAdapter?.items != null) {
            for (x in recyclerViewAdapter?.items!!) {
                x._isChecked = false
                x._isRightStripVisible = false
            }
        }

        var item:IDNameModel? = null
        if (recyclerViewAdapter?.items != null) {
            for (x in recyclerViewAdapter?.items!!) {
                if (itemId != null && x.ID == itemId) {
                    item = x
                    break
                }
            }
        }

        if (item != null) {
            item._isChecked = true
        }

        if (item != null) {
            item._isRightStripVisible = true
        }

        if (recyclerViewAdapter != null) {
            recyclerViewAdapter!!.notifyDataSetChanged()
        }

        if (item != null) {
            onSelected(item)
        }
    }

    /**
     * Shared by initSelectItem and adapter clicks; a click only records the item here and does not
     * change any checked flags.
     */
    fun onSelected(item: IDNameModel) {
        selectedItem = item
    }

    private fun initViewVariables() {
        mainLayout = LayoutInflater.from(this.activity)
            .inflate(R.layout.def_custom_control_passport_list, null) as LinearLayout
        titleView = mainLayout.findViewById(R.id.titleView)
        itemsRecyclerView = mainLayout.findViewById(R.id.itemsRecyclerView)
        reloadButoon = mainLayout.findViewById(R.id.reloadButoon)
    }

    private fun initRecyclerView() {

        // Items are laid out three per row.
        val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(activity, 3)

        itemsRecyclerView.setHasFixedSize(true);
        itemsRecyclerView.setLayoutManager(mLayoutManager);
        itemsRecyclerView.setNestedScrollingEnabled(false)

        // The adapter starts with an empty list and is filled later by setItemsToAdapter.
        recyclerViewAdapter = BaseListAdapter<IDNameModel>(
            activity,
            ArrayList<IDNameModel>(),
            true,
             readOnly)

        recyclerViewAdapter!!.clickListener = object : IClickListener<IDNameModel> {
            override fun OnClick(model: IDNameModel) {
                onSelected(model)
            }
        }

        itemsRecyclerView.setAdapter(recyclerViewAdapter)
    }


    override fun getView(): View = mainLayout





    /**
     * With nothing selected the safe call yields null, so the result is the four-letter string
     * "null", not an empty string.
     */
    override fun getValue(): String = (selectedItem?.ID).toString()

    private fun addEventHandlers() {

    }
}
