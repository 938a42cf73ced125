/*
 * Read-only text control that shows the user identifier of whichever passport container is
 * selected, written through TextControl.setText.
 */
package ixnorex.com.module_defects.controls.passport_containers

import android.app.Activity

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ixnorex.com.module_defects.controls.TextControl
import ixnorex.com.module_defects.eventBusEvents.PassportContainerSelectedEvent
import ixnorex.com.module_defects.models.DefActionItem

class PCUserIdTextControl(defActionItem: DefActionItem, activity: Activity, title: String) : TextControl(defActionItem, activity,
    title
) {

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPassportContainerSelectedEvent(event: PassportContainerSelectedEvent) {
        // A null identifier shows empty text, so getValue then returns an empty string rather than
        // an earlier identifier.
        setText(event.data.userIdentifier?.toString() ?: "")
    }
}
