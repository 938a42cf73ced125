/*
 * Builds and shows a data-bound dialog for choosing a count for a serving activity. Each call to
 * show creates a new Dialog, binding and view model, replacing the previous ones.
 */
package ixnorex.com.module_sewer_drain.dialogs

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater

import androidx.databinding.DataBindingUtil

import ixnorex.com.core.interfaces.IDoneListener
import ixnorex.com.module_sewer_drain.R
import ixnorex.com.module_sewer_drain.databinding.SdDialogSetCountBinding
import ixnorex.com.module_sewer_drain.models.SewerDrainServingActivity

class SetSewerActivityCountDialog(val context: Context) {
    private lateinit var binding: SdDialogSetCountBinding
    private lateinit var viewModel: SetActivityCountDialogViewModel

    fun show(servingActivity: SewerDrainServingActivity, iDialogClosed: IDoneListener<Int?>?){
        val dialog = Dialog(context, R.style.Base_Theme_AppCompat_Light_Dialog)

        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.sd_dialog_set_count, null, false)
        viewModel = SetActivityCountDialogViewModel()

        binding.viewModel = viewModel

        // A missing countStep becomes 1 and a missing defaultCountValue becomes 0.
        viewModel.step.set(servingActivity.countStep ?: 1)
        viewModel.count.set(servingActivity.defaultCountValue ?: 0)
        // For example, name "X" with unit "m" gives the header "X (m)". Without a unit, the header
        // is the name alone.
        var headerText = "${servingActivity.name}"
        if(servingActivity.unit != null){
            headerText += " (${servingActivity.unit})"
        }
        viewModel.headerText.set(headerText)

        dialog.setContentView(binding.root)

        // The listener receives the current count only through this button. Closing the dialog any
        // other way does not call onDone.
        binding.DialogOkButton.setOnClickListener {
            iDialogClosed?.onDone(viewModel.count.get())
            dialog.dismiss()
        }

        dialog.show()
    }
}
