/*
 * A plain ID and name pair that implements ICheckable, with checked and rightStripVisible each
 * backed by a public field defaulting to false.
 */
package ixnorex.com.module_defects.models.passport_containers

import ixnorex.com.core.interfaces.ICheckable

/** ID + Name */
class IDNameModel : ICheckable
{
    var ID : Int = 0
    var Name : String? = null

    override var checked: Boolean
        get()  {  return _isChecked  }
        set(value) {  _isChecked = value  }
    var _isChecked : Boolean = false

    override var rightStripVisible: Boolean
        get() { return _isRightStripVisible }
        set(value) { _isRightStripVisible = value }
    var _isRightStripVisible : Boolean = false

    // A null Name gives an empty string rather than the text "null".
    override fun toString() = Name ?: ""
}
