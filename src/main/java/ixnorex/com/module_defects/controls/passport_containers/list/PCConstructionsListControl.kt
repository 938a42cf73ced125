/*
 * Binds the shared list control to constructions: the grid shows the constructions list of each
 * PassportContainerListsModel, and on container selection the entry whose ID equals
 * containerConstructionId is marked and becomes the value.
 */
package ixnorex.com.module_defects.controls.passport_containers.list

import android.app.Activity
import ixnorex.com.module_defects.models.DefActionItem
import ixnorex.com.module_defects.models.passport_containers.IDNameModel
import ixnorex.com.module_defects.models.passport_containers.PassportContainerListsModel
import ixnorex.com.module_defects.models.passport_containers.PassportContainerModel

class PCConstructionsListControl(
    defActionItem: DefActionItem,
    activity: Activity,
    title:String,
    readOnly:Boolean = false
) :
    PCBaseAttributeListControl(defActionItem, activity, title, readOnly) {
    /**
     * A null here leaves no construction marked or selected.
     */
    override fun getItemIdToSelect(container: PassportContainerModel): Int? {
        return container.containerConstructionId
    }

    /**
     * Any ID returned above must appear in this list to be marked.
     */
    override fun getDataFromLists(data: PassportContainerListsModel):ArrayList<IDNameModel>
        = data.constructions

}
