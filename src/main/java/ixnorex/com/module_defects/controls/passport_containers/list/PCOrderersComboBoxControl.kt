/*
 * Supplies the orderer-specific pieces to PCBaseAttributeComboBoxControl: its items come from the
 * orderers list of a PassportContainerListsModel, and the ID to select is the container's
 * containerOrdererId. readOnly defaults to false when the caller leaves it out.
 */
package ixnorex.com.module_defects.controls.passport_containers.list

import android.app.Activity
import ixnorex.com.module_defects.controls.passport_containers.combobox.PCBaseAttributeComboBoxControl
import ixnorex.com.module_defects.models.DefActionItem
import ixnorex.com.module_defects.models.passport_containers.IDNameModel
import ixnorex.com.module_defects.models.passport_containers.PassportContainerListsModel
import ixnorex.com.module_defects.models.passport_containers.PassportContainerModel

class PCOrderersComboBoxControl(
    defActionItem: DefActionItem,
    activity: Activity,
    title:String,
    readOnly:Boolean = false
) :
    PCBaseAttributeComboBoxControl(defActionItem, activity, title, readOnly) {
    /**
     * May return null when the container has no orderer set.
     */
    override fun getItemIdToSelect(container: PassportContainerModel): Int? {
        return container.containerOrdererId
    }

    /**
     * Returns the model's own list rather than a copy made here.
     */
    override fun getDataFromLists(data: PassportContainerListsModel):ArrayList<IDNameModel>
        = data.orderers

}
