/*
 * Keeps one process-wide, mutable container passport reference that starts as null and has no
 * synchronization.
 */
package ixnorex.com.module_defects.helpers

import ixnorex.com.module_defects.models.passport_containers.PassportContainerModel

/** Здесь хранится общая информация */
object GlobalVariables {
    var passportContainerToDisplayDetails : PassportContainerModel? = null
}
