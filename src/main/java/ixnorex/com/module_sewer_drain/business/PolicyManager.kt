/*
 * Holds two process-wide permission sets, which start empty, so every check is false until a
 * setter runs. Each setter replaces its set whole. hasPermission is true when the key equals any
 * entry's name in either set.
 */
package ixnorex.com.module_sewer_drain.business

import ixnorex.com.module_sewer_drain.models.Permission
import ixnorex.com.module_sewer_drain.models.PermissionModel

object PolicyManager{
    private var permissionsModels: Array<PermissionModel> = emptyArray()
    private var permissions: List<Permission> = emptyList()

    fun setClaims(permissions: Array<PermissionModel>){
        permissionsModels = permissions
    }

    fun setPermissions(permissions: List<Permission>){
        this.permissions = permissions
    }

    fun hasPermission(key: String): Boolean{
       return permissionsModels.any{ it.name == key } || permissions.any{ it.name == key}
    }
}
