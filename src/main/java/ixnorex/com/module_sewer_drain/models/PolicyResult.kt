/*
 * Holds optional role names and an optional array of PermissionModel entries.
 */
package ixnorex.com.module_sewer_drain.models

data class PolicyResult(
    val roles: Array<String>? = null,
    val permissions: Array<PermissionModel>? = null
)
