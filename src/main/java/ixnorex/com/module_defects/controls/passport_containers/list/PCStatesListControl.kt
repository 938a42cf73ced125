/*
 * List-style twin of the state combobox: it extends the list base in this package instead of the
 * combobox base, yet overrides the same two methods identically. Options come from the lists
 * model's states.
 */
package ixnorex.com.module_defects.controls.passport_containers.list

import android.app.Activity

import ixnorex.com.module_defects.models.DefActionItem
import ixnorex.com.module_defects.models.passport_containers.IDNameModel
import ixnorex.com.module_defects.models.passport_containers.PassportContainerListsModel
import ixnorex.com.module_defects.models.passport_containers.PassportContainerModel

/**Список выбора состояния контейнера*/
class PCStatesListControl(defActionItem: DefActionItem, activity: Activity, title: String, readOnly:Boolean = false) :
    PCBaseAttributeListControl(defActionItem, activity, title, readOnly) {

    /**
     * Preselection key is the container's state ID; null is returned as is.
     */
    override fun getItemIdToSelect(container: PassportContainerModel): Int? = container.containerStateId

    /**
     * Same source as the state combobox.
     */
    override fun getDataFromLists(data: PassportContainerListsModel): ArrayList<IDNameModel> = data.states
}
