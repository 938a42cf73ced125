/*
 * Two mutable flags an implementing type exposes: checked and rightStripVisible.
 */
package ixnorex.com.core.interfaces

interface ICheckable {
    var checked: Boolean
    var rightStripVisible: Boolean
}
