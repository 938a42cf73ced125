/*
 * Finds a USB RFID scanner once, keeps it in a companion field shared by every controller, and
 * then restarts the ExternalRfid scanner with it. start() has two paths: with no kept device it
 * reports Searching and runs the finder, whose callback keeps a found device and calls start()
 * again; with a kept device it goes straight to ExternalRfid.restartInstance. The listener updates
 * the kept device from status changes and forwards statuses and scan results on the UI thread.
 * close() stops the scanner and the finder but leaves the kept device, so a later start() skips
 * the search.
 */
package ixnorex.com.module_defects.business.external_rfid_scanner

import android.app.Activity
import android.hardware.usb.UsbDevice

/**
 * Looks for an external RFID scanner over USB, keeps the found device for later starts
 * and reports scan results and status changes on the UI thread.
 */
class MyExternalRfidController(
    val activity: Activity,
    val onScanned: (result: String) -> Unit,
    val onStatusChanged: (status: ExternalRfid.Status) -> Unit,
    val autoPickDevice: Boolean
) {
    companion object {
        /**
         * Shared by all instances in the process; it outlives close(), and only a failure status
         * or a finder result changes it.
         */
        var usbDevice: UsbDevice? = null
    }

    private val finder: ExternalRfidFinder

    init {
        if (activity == null) {
            throw IllegalArgumentException("Activity cannot be null")
        }
        finder = ExternalRfidFinder(activity)
    }

    fun start() {
        if (usbDevice == null) {
            onStatusChanged.invoke(ExternalRfid.Status.Searching)
            finder.startLookingForDevice(object : ExternalRfidFinder.Callback {
                override fun callback(device: UsbDevice?, finished: Boolean) {
                    // Only the callbacks before the search has finished are handled
                    if (finished) return

                    if (device != null) {
                        usbDevice = device
                        // usbDevice is now set, so this second call takes the else branch and
                        // restarts the scanner instead of searching again.
                        start()
                    } else
                        onStatusChanged.invoke(ExternalRfid.Status.NoDeviceFound)
                }
            })
        } else {
            // let works on a local copy, because the shared var could change between the null
            // check and the call.
            usbDevice?.let { usbDevice ->
                ExternalRfid.restartInstance(
                    activity, usbDevice, externalRfidCallbackListener
                )
            }
        }
    }

    fun isRunning() = ExternalRfid.isInstanceRunning()

    fun close() {
        ExternalRfid.stopInstanceImmediately()
        finder.close()
    }

    private val externalRfidCallbackListener = object : ExternalRfid.CallbackListener {
        override fun onStatusChanged(newStatus: ExternalRfid.Status) {
            activity.runOnUiThread {
                // Remember the working device, forget it when it can't be used
                when (newStatus) {
                    ExternalRfid.Status.ScanningInitializing -> {
                        // Keeps whichever device the running scanner reports, which may differ
                        // from the one the finder gave.
                        usbDevice = ExternalRfid.getInstanceDevice()
                    }

                    ExternalRfid.Status.ScanningFailure,
                    ExternalRfid.Status.NoContextOrUsbDeviceSpecified,
                    ExternalRfid.Status.NoEndpointsFoundOnUsbDevice,
                    ExternalRfid.Status.CouldntOpenUsbDeviceConnection,
                    ExternalRfid.Status.CouldntClaimUsbDeviceInterface -> {
                        // Clearing it makes the next start() search for a device again instead of
                        // reusing one that failed.
                        usbDevice = null
                    }

                    else -> Unit
                }
                onStatusChanged.invoke(newStatus)
            }
        }

        override fun onScanCompleted(result: String) {
            activity.runOnUiThread {
                onScanned.invoke(result)
            }
        }
    }
}
