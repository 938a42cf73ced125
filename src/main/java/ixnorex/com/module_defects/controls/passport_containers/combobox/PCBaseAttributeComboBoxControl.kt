/*
 * Base for spinner controls that pick one attribute of a passport container by ID. A
 * PassportContainersListChangedEvent refills the spinner with the subclass's list from
 * getDataFromLists plus a blank entry with ID -1. A PassportContainerSelectedEvent then selects
 * the ID that the subclass reads from the container through getItemIdToSelect. getValue reports
 * the selected ID as text, and readOnly only disables the spinner and whitens its background.
 */
package ixnorex.com.module_defects.controls.passport_containers.combobox

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ixnorex.com.module_defects.R
import ixnorex.com.module_defects.controls.CustomControl
import ixnorex.com.module_defects.eventBusEvents.PassportContainerSelectedEvent
import ixnorex.com.module_defects.eventBusEvents.PassportContainersListChangedEvent
import ixnorex.com.module_defects.models.DefActionItem
import ixnorex.com.module_defects.models.passport_containers.IDNameModel
import ixnorex.com.module_defects.models.passport_containers.PassportContainerListsModel
import ixnorex.com.module_defects.models.passport_containers.PassportContainerModel

abstract class PCBaseAttributeComboBoxControl(defActionItem: DefActionItem, activity: Activity, title: String, val readOnly: Boolean) :
    CustomControl(defActionItem, activity) {

    private var mainLayout: LinearLayout? = null
    private var TitleView: TextView? = null
    private var spinner: Spinner? = null

    /**
     * Assigned during init by initSpinnerAdapter, so selectItem and setItemsToAdapter can use it
     * once construction ends.
     */
    private lateinit var arrayAdapter: ArrayAdapter<IDNameModel>

    /**
     * Mirrors the adapter contents in the same order, with the blank entry last; selectItem checks
     * it before scanning the adapter.
     */
    private var items = ArrayList<IDNameModel>()

    init {
        initViewVariables()
        TitleView!!.text = title
        initSpinnerAdapter()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPassportContainerSelectedEvent(event: PassportContainerSelectedEvent) {
        // Selecting the blank entry first means that when the container's ID is null or not in the
        // list, the spinner shows blank instead of the previous container's value; before any list
        // arrives, both calls do nothing.
        selectItem(-1)
        selectItem(getItemIdToSelect(event.data))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPassportContainersListChanged(event: PassportContainersListChangedEvent) {
        setItemsToAdapter(event.data)
    }

    /**
     * This does nothing if no item has this ID, also before setItemsToAdapter has filled the items.
     */
    fun selectItem(itemId: Int?) {
        // With items A (ID 3), B (ID 5) and the blank entry, selectItem(5) finds B here and then
        // selects adapter position 1.
        val item = items.firstOrNull { it.ID == itemId }
        if (spinner != null && item != null) {
            for (i in 0 until arrayAdapter.count) {
                if (arrayAdapter.getItem(i)?.ID == itemId) {
                    spinner?.setSelection(i)
                    break
                }
            }
        }
    }

    fun clearCheckedItems(items: List<IDNameModel>?) {
        // Resets both flags in place on every item; a null list throws at !!.
        items!!.forEach {
            it._isChecked = false
            it._isRightStripVisible = false
        }
    }

    fun setItemsToAdapter(lists: PassportContainerListsModel) {
        items = getDataFromLists(lists)
        clearCheckedItems(items)
        // Copies before appending, so the blank entry is not added to the list that
        // getDataFromLists returned.
        items = ArrayList(items)
        items.add(IDNameModel().apply {
            ID = -1
            Name = ""
        })
        arrayAdapter.clear()
        arrayAdapter.addAll(items)
    }

    private fun initViewVariables() {
        mainLayout = LayoutInflater.from(activity).inflate(R.layout.def_custom_control_combobox, null) as LinearLayout
        TitleView = mainLayout!!.findViewById(R.id.TitleView)
        spinner = mainLayout!!.findViewById(R.id.collectionSpinner)
        // the shared combobox layout's search box is not used here
        mainLayout!!.findViewById<View>(R.id.searchLayout).visibility = View.GONE
        spinner?.isEnabled = !readOnly
        if (readOnly) {
            spinner?.setBackgroundColor(ContextCompat.getColor(activity, R.color.white))
        }
    }

    private fun initSpinnerAdapter() {
        val adapter = ArrayAdapter<IDNameModel>(
            activity, R.layout.def_spinner_item_black, arrayListOf()
        )
        arrayAdapter = adapter
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner!!.adapter = adapter
    }

    override fun getView(): View? = mainLayout

    override fun getValue(): String? {
        // Null while the adapter is empty, which gives a null value; the blank entry gives "-1"
        // and item B above gives "5".
        val item = spinner!!.selectedItem
        return if (item is IDNameModel) {
            item.ID.toString()
        } else {
            null
        }
    }

    abstract fun getDataFromLists(data: PassportContainerListsModel): ArrayList<IDNameModel>

    abstract fun getItemIdToSelect(container: PassportContainerModel): Int?
}
