/*
 * List-style counterpart of the volume combobox: it extends the list base in this package rather
 * than the combobox base. Its two overrides read the container's volume ID and the lists model's
 * volumes.
 */
package ixnorex.com.module_defects.controls.passport_containers.list

import android.app.Activity

import ixnorex.com.module_defects.models.DefActionItem
import ixnorex.com.module_defects.models.passport_containers.IDNameModel
import ixnorex.com.module_defects.models.passport_containers.PassportContainerListsModel
import ixnorex.com.module_defects.models.passport_containers.PassportContainerModel

/**
 * Список для выбора объёма контейнера*/
class PCVolumesListControl(defActionItem: DefActionItem, activity: Activity, title: String, readOnly:Boolean = false) :
    PCBaseAttributeListControl(defActionItem, activity, title, readOnly) {

    /**
     * Null passes through when no volume ID is set.
     */
    override fun getItemIdToSelect(container: PassportContainerModel): Int? = container.containerVolumeId

    /**
     * Same volumes list as the combobox.
     */
    override fun getDataFromLists(data: PassportContainerListsModel): ArrayList<IDNameModel> = data.volumes
}
