/*
 * Wraps a data-bound layout with a title, an editable value field and a line showing RFID scanner
 * status. The field's text is the control's value. Scanned RFID values go through acceptRfidValue,
 * which fills the field only when it is empty and reports whether it did. Scanner status changes
 * map to a fixed message and colour: red for failures and stops, black while starting or
 * searching, and green when ready.
 */
package ixnorex.com.module_defects.controls

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View

import androidx.databinding.DataBindingUtil

import ixnorex.com.module_defects.R
import ixnorex.com.module_defects.business.external_rfid_scanner.ExternalRfid
import ixnorex.com.module_defects.databinding.DefCustomControlRfidEditTextBinding
import ixnorex.com.module_defects.models.DefActionItem

class ExternalRfidEditTextControl(val _defActionItem: DefActionItem?, val _activity: Activity?, val title: String?) : CustomControl(_defActionItem, _activity) {
    private var binding : DefCustomControlRfidEditTextBinding

    init {
        binding = DataBindingUtil.inflate(LayoutInflater.from(this.activity), R.layout.def_custom_control_rfid_edit_text, null, false)

        this.binding.titleTextView.text = title
    }

    override fun getView(): View {
        return this.binding.root
    }

    /**
     * Returns an empty string, not null, when nothing has been entered.
     */
    override fun getValue(): String? {
        return this.binding.valueEditText.text.toString()
    }

    public fun setValue(value: String?) {
        this.binding.valueEditText.setText(value)
    }

    //Prijme RFID hodnotu, pouze pokud je pole jeste prazdne
    public fun acceptRfidValue(value: String): Boolean {
        if (this.binding.valueEditText.text.toString().isEmpty()) {
            this.binding.valueEditText.setText(value)
            return true
        }

        return false
    }

    /**
     * Statuses not named here fall into the empty else branch, which leaves the previous text and
     * colour showing.
     */
    fun setRfidScannerStatusText(newStatus: ExternalRfid.Status) {
        when (newStatus) {
            ExternalRfid.Status.NoContextOrUsbDeviceSpecified,
            ExternalRfid.Status.NoEndpointsFoundOnUsbDevice,
            ExternalRfid.Status.CouldntOpenUsbDeviceConnection,
            ExternalRfid.Status.CouldntClaimUsbDeviceInterface -> {
                this.binding.scannerStatusTextView.text = "Spuštění čtení RFID se nezdařilo"
                this.binding.scannerStatusTextView.setTextColor(Color.parseColor("#ff0000"))
            }
            ExternalRfid.Status.ScanningInitializing -> {
                this.binding.scannerStatusTextView.text = "Spouštění čtení RFID"
                this.binding.scannerStatusTextView.setTextColor(Color.parseColor("#000000"))
            }
            ExternalRfid.Status.ScanningStarted -> {
                this.binding.scannerStatusTextView.text = "Připraveno ke čtení RFID"
                this.binding.scannerStatusTextView.setTextColor(Color.parseColor("#339300"))
            }
            ExternalRfid.Status.ScanningFailure -> {
                this.binding.scannerStatusTextView.text = "RFID zařízení odpojeno"
                this.binding.scannerStatusTextView.setTextColor(Color.parseColor("#ff0000"))
            }

            ExternalRfid.Status.ScanningStopped -> {
                this.binding.scannerStatusTextView.text = "Čtení RFID zastaveno"
                this.binding.scannerStatusTextView.setTextColor(Color.parseColor("#ff0000"))
            }

            ExternalRfid.Status.Searching -> {
                this.binding.scannerStatusTextView.text = "Hledání zařízení pro čtení RFID"
                this.binding.scannerStatusTextView.setTextColor(Color.parseColor("#000000"))
            }

            ExternalRfid.Status.NoDeviceFound -> {
                this.binding.scannerStatusTextView.text = "Nebylo nalezeno žádné RFID zařízení"
                this.binding.scannerStatusTextView.setTextColor(Color.parseColor("#ff0000"))
            }

            else -> {
            }
        }
    }
}
