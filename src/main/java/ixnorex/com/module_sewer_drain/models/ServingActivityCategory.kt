package ixnorex.com.module_sewer_drain.models

/**
 * isSelected is mutable yet part of equals and hashCode; changing it inside hashed collections
 * breaks lookups.
 */
data class ServingActivityCategory(val name: String,
                                    var isSelected: Boolean = false)
