/*
 * Wraps an L11Collection so its text form is CollectionNumber, or empty when null.
 */
package ixnorex.com.module_defects.models

data class L11CollectionWrapperNumber (val collection : L11Collection)
{
    override fun toString(): String {
        return collection.CollectionNumber?:""
    }
}
