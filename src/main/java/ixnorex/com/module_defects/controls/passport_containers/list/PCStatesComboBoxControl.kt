/*
 * Binds the container-state attribute to the shared combobox base, which receives every
 * constructor argument unchanged, with readOnly false by default. Options come from the states of
 * a lists model, and the entry to preselect is matched by the container's state ID.
 */
package ixnorex.com.module_defects.controls.passport_containers.list

import android.app.Activity

import ixnorex.com.module_defects.controls.passport_containers.combobox.PCBaseAttributeComboBoxControl
import ixnorex.com.module_defects.models.DefActionItem
import ixnorex.com.module_defects.models.passport_containers.IDNameModel
import ixnorex.com.module_defects.models.passport_containers.PassportContainerListsModel
import ixnorex.com.module_defects.models.passport_containers.PassportContainerModel

/**Combobox выбора состояния контейнера*/
class PCStatesComboBoxControl(defActionItem: DefActionItem, activity: Activity, title: String, readOnly:Boolean = false) :
    PCBaseAttributeComboBoxControl(defActionItem, activity, title, readOnly) {

    /**
     * Nullable: a container may carry no state ID.
     */
    override fun getItemIdToSelect(container: PassportContainerModel): Int? = container.containerStateId

    /**
     * Same states list that the list-style state control reads.
     */
    override fun getDataFromLists(data: PassportContainerListsModel): ArrayList<IDNameModel> = data.states
}
