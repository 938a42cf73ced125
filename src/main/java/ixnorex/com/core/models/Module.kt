/*
 * Describes one module by id, URL and display names, and picks its drawable by matching the
 * numeric id against the known ids in ModuleIdEnum.
 */
package ixnorex.com.core.models

import ixnorex.com.core.R

class Module {
    var ModuleId = 0
    var ModuleUrl: String? = null
    var Name: String = ""
    var IconName: String = ""
    var SystemName: String = ""

    enum class ModuleIdEnum(val moduleId: Int) {
        SewerDrains(21001),
        TrafficAnalysis(502),
        TrashCollection(216),
        TrashCollectionLitterbin(217),
        Defects(709),
        DefectsToDelete(710)
        ;

        /**
         * Prints the numeric id, so TrafficAnalysis becomes "502".
         */
        override fun toString(): String {
            return moduleId.toString()
        }
    }
    /**
     * Defects and DefectsToDelete share the camera icon; any other id, including the default 0,
     * yields 0 instead of a drawable.
     */
    val icon: Int get() { return when {
        ModuleId == ModuleIdEnum.TrafficAnalysis.moduleId -> R.drawable.icon_compass
        ModuleId == ModuleIdEnum.TrashCollection.moduleId -> R.drawable.icon_module_dustbin
        ModuleId == ModuleIdEnum.TrashCollectionLitterbin.moduleId -> R.drawable.icon_module_litterbin
        ModuleId == ModuleIdEnum.SewerDrains.moduleId -> R.drawable.icon_module_sewer_drain
        ModuleId == ModuleIdEnum.Defects.moduleId || ModuleId == ModuleIdEnum.DefectsToDelete.moduleId -> R.drawable.icon_camera
        else -> 0
    } }
}
