/*
 * Key-value pair whose toString shows the value, or empty when null.
 */
package ixnorex.com.core.helpers

class KeyValueStringToString(val key: String?, val value: String?) {

    override fun toString(): String {
        return value ?: ""
    }
}
