/*
 * Names a permission and holds an optional array of allowed string values.
 */
package ixnorex.com.module_sewer_drain.models

data class Permission (
    val name: String,
    val values: Array<String>? = null
)
