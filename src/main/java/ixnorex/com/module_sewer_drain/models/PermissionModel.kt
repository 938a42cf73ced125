/*
 * Pairs an optional permission name with a single optional string value.
 */
package ixnorex.com.module_sewer_drain.models

data class PermissionModel(
    val name: String? = null,
    val value: String? = null
)
