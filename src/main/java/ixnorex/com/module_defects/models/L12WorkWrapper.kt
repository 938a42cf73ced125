/*
 * Adapts an L12WorkDto to ICheckable: checked is stored in a transient flag, rightStripVisible
 * always reads false and ignores writes, and the text form is the work name.
 */
package ixnorex.com.module_defects.models

import ixnorex.com.core.interfaces.ICheckable

/** WorkDto , обернутый в обертку ICheckable */
data class L12WorkWrapper (val work : L12WorkDto) : ICheckable
{
    // Transient, so serializers that honour the modifier skip the checked state.
    @Transient var _isChecked: Boolean = false
    override var checked: Boolean
        get() = _isChecked
        set(value) { _isChecked = value }
    override var rightStripVisible: Boolean
        get() = false
        set(value) {}
    override fun toString(): String {
        return work.name?:""
    }
}
