/*
 * Edits an address as three text fields (street, descriptive number and orientation number) under
 * a title. The fields are filled whenever a PassportContainerSelectedEvent is delivered on the
 * main thread, and the user may then change them. getValue reads the current text of all three and
 * serializes it as one Address object through Json, so the value is a single JSON string rather
 * than plain text.
 */
package ixnorex.com.module_defects.controls.passport_containers

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ixnorex.com.core.helpers.Json
import ixnorex.com.module_defects.R
import ixnorex.com.module_defects.controls.CustomControl
import ixnorex.com.module_defects.eventBusEvents.PassportContainerSelectedEvent
import ixnorex.com.module_defects.models.DefActionItem

class PCAddressEditTextControl(defActionItem: DefActionItem, activity: Activity, title: String) : CustomControl(defActionItem, activity) {

    private var mainLayout: LinearLayout? = null

    private var titleTextView: TextView? = null

    private var streetTextView: TextView? = null

    private var streetEditText: EditText? = null

    private var descriptiveNumberTextView: TextView? = null

    private var descriptiveNumberEditText: EditText? = null

    private var orientationNumberTextView: TextView? = null

    private var orientationNumberEditText: EditText? = null

    init {
        initViewVariables()
        // Set only after initViewVariables has looked up titleTextView; before that it is null and
        // !! would throw.
        titleTextView!!.text = title
    }

    /**
     * Overwrites all three fields with the selected container's address and discards any user
     * edits; a null data or a null part clears that field, since a TextView treats null text as
     * empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPassportContainerSelectedEvent(event: PassportContainerSelectedEvent) {
        streetEditText?.setText(event.data?.street)
        descriptiveNumberEditText?.setText(event.data?.descriptiveNumber)
        orientationNumberEditText?.setText(event.data?.orientationNumber)
    }

    private fun initViewVariables() {
        mainLayout =
            LayoutInflater.from(activity).inflate(R.layout.def_custom_control_pc_address_edit_text, null) as LinearLayout
        streetTextView = mainLayout!!.findViewById(R.id.streetTextView)
        streetEditText = mainLayout!!.findViewById(R.id.streetEditText)
        descriptiveNumberTextView = mainLayout!!.findViewById(R.id.descriptiveNumberTextView)
        descriptiveNumberEditText = mainLayout!!.findViewById(R.id.descriptiveNumberEditText)
        orientationNumberTextView = mainLayout!!.findViewById(R.id.orientationNumberTextView)
        orientationNumberEditText = mainLayout!!.findViewById(R.id.orientationNumberEditText)
        titleTextView = mainLayout!!.findViewById(R.id.titleTextView)
    }

    override fun getView(): View? = mainLayout

    override fun getValue(): String {
        // A new Address is built on each call, so the JSON always reflects the fields as they are
        // now, including edits made after an event.
        return Json.SerializeJson(Address().apply {
            DescriptiveNumber = descriptiveNumberEditText?.text.toString()
            OrientationNumber = orientationNumberEditText?.text.toString()
            Street = streetEditText?.text.toString()
        })
    }

    private inner class Address {
        var DescriptiveNumber: String? = null
        var OrientationNumber: String? = null
        var Street: String? = null
    }
}
