/*
 * Orders KeyValueIntToString pairs in ascending order of their value field, using its own
 * compareTo; keys play no part in the order.
 */
package ixnorex.com.module_trash_collection.fragments

import ixnorex.com.core.helpers.KeyValueIntToString

object KeyValueComparator1 : Comparator<KeyValueIntToString> {
    override fun compare(first: KeyValueIntToString, second: KeyValueIntToString): Int {
        return first.value.compareTo(second.value)
    }
}
