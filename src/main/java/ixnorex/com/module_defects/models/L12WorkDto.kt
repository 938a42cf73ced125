/*
 * Holds optional work fields, all null by default; its text form is name, or an empty string.
 */
package ixnorex.com.module_defects.models

data class L12WorkDto (
    val workId: Int? = null,
    val name: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
)
{
    override fun toString(): String {
        return name ?: ""
    }
}
