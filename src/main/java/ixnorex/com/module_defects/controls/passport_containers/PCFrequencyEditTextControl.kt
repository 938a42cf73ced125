/*
 * Extends the editable text control so that selecting a passport container fills it with that
 * container's usual frequency.
 */
package ixnorex.com.module_defects.controls.passport_containers

import android.app.Activity

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ixnorex.com.module_defects.controls.EditTextControl
import ixnorex.com.module_defects.eventBusEvents.PassportContainerSelectedEvent
import ixnorex.com.module_defects.models.DefActionItem

class PCFrequencyEditTextControl(defActionItem: DefActionItem, activity: Activity, title: String) : EditTextControl(defActionItem, activity, title) {

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPassportContainerSelectedEvent(event: PassportContainerSelectedEvent) {
        // A frequency of 12 is passed as "12", and a null frequency passes an empty string, which
        // clears the field.
        setValue(event.data.usualFrequency?.toString() ?: "")
    }
}
