/*
 * Shows a read-only title and value pair inflated from a layout. The constructor binds both text
 * views and fills the title, after which getValue and setText read and write the value text, which
 * subclasses can update from events.
 */
package ixnorex.com.module_defects.controls

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import ixnorex.com.module_defects.R
import ixnorex.com.module_defects.models.DefActionItem

open class TextControl(defActionItem: DefActionItem, activity: Activity, title: String) : CustomControl(defActionItem, activity) {

    private var mainLayout: LinearLayout? = null

    private var titleTextView: TextView? = null

    private var valueTextView: TextView? = null

    init {
        initViewVariables()
        titleTextView!!.text = title
        // Must follow initViewVariables, since getValue dereferences valueTextView with !!.
        valueTextView!!.text = getValue()
    }

    fun setText(text: String) {
        valueTextView?.text = text
    }

    private fun initViewVariables() {
        // Inflated with no parent; getView returns this root for the caller to place.
        mainLayout = LayoutInflater.from(activity).inflate(R.layout.def_custom_control_text, null) as LinearLayout
        titleTextView = mainLayout!!.findViewById(R.id.titleTextView)
        valueTextView = mainLayout!!.findViewById(R.id.valueTextView)
    }

    override fun getView(): View? = mainLayout

    override fun getValue(): String = valueTextView!!.text.toString()

}
