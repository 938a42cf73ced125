/*
 * Keeps one shared, mutable list of modules and looks modules up by their enum id.
 */
package ixnorex.com.core.repositories

import android.content.Context

import ixnorex.com.core.models.Module
import ixnorex.com.core.helpers.Storage.StorageHelper

object ModuleRepository {
    var Modules = ArrayList<Module>()

    fun getModule(moduleId: Module.ModuleIdEnum): Module? { return Modules.filter{ it.ModuleId>0 }.firstOrNull { it.ModuleId==moduleId.moduleId } }

    fun hasModule(moduleId: Module.ModuleIdEnum): Boolean { return Modules.any { it.ModuleId==moduleId.moduleId } }

    fun getModuleUrl(context: Context, moduleId: Module.ModuleIdEnum): String {
        val module = getModule(moduleId)
        // A missing module or a null, empty or blank ModuleUrl all fall back to the base URL from
        // StorageHelper.
        return if(module?.ModuleUrl?.isNotBlank() == true) {module.ModuleUrl!!} else {StorageHelper.getBaseUrl(context)}
    }
}
