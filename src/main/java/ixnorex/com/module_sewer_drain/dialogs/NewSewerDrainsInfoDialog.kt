/*
 * Shows a dialog that has no title and cannot be cancelled, with a message built from
 * newSewerDrainsCount in InfoTextView; only the OK button closes it. The views are looked up in
 * init before the handler and the text use them, because both are lateinit fields and would throw
 * if read first.
 */
package ixnorex.com.module_sewer_drain.dialogs

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.Button
import android.widget.TextView

import ixnorex.com.module_sewer_drain.R

class NewSewerDrainsInfoDialog(context: Context, newSewerDrainsCount: Int ) {
    lateinit var infoTextView: TextView

    private val dialog = Dialog(context)
    lateinit var okButton: Button

    init{
        dialog.setCancelable(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.sd_dialog_new_sewer_drains_info)
        initViewVariables()
        addEventHandlers()
        infoTextView.text = "Bylo přidáno $newSewerDrainsCount vpustí"
    }

    fun show(){
        dialog.show()
    }

    fun close(){
        dialog.hide()
        dialog.dismiss()
    }

    private fun addEventHandlers(){
        okButton.setOnClickListener { close() }
    }

    private fun initViewVariables() {
        okButton = dialog.findViewById(R.id.OkButton)
        infoTextView = dialog.findViewById(R.id.InfoTextView)
    }
}
