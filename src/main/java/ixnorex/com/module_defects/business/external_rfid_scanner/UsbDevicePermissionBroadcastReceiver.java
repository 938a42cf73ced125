/*
 * Relays USB permission answers sent to the app's own broadcast action to one listener. Static
 * methods register or unregister a single shared receiver and build the PendingIntent that
 * UsbManager.requestPermission fires. onReceive checks the grant against UsbManager before passing
 * it on.
 */
package ixnorex.com.module_defects.business.external_rfid_scanner;

import android.app.PendingIntent;
import android.os.Build;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class UsbDevicePermissionBroadcastReceiver extends BroadcastReceiver {

    public static interface OnPermissionResolvedListener {
        void onPermissionResolved(UsbDevice usbDevice, boolean permissionGranted);
    }

    private static final String FILTER_USB_PERMISSION = "FILTER_USB_PERMISSION";
    /**
     * Only one instance exists, so there is one listener at a time, and registering again replaces
     * it.
     */
    private static final UsbDevicePermissionBroadcastReceiver instance = new UsbDevicePermissionBroadcastReceiver();
    private OnPermissionResolvedListener listener;

    public static void unregisterReceiver(Context context) {
        // The listener is cleared before unregistering, so a broadcast that is still in flight
        // finds no listener and is dropped.
        instance.listener = null;
        context.unregisterReceiver(instance);
    }

    public static void registerReceiver(Context context, OnPermissionResolvedListener listener) {
        instance.listener = listener;
        IntentFilter usbDevicePermissionIntentFilter = new IntentFilter(FILTER_USB_PERMISSION);
        // The app's own broadcast: from API 33 the receiver is registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.registerReceiver(instance, usbDevicePermissionIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        else context.registerReceiver(instance, usbDevicePermissionIntentFilter);
    }

    public static PendingIntent getReceiverIntent(Context context) {
        // Uses request code 0, so all callers of this overload share one PendingIntent.
        return getReceiverIntent(context, 0);
    }

    /**
     * Distinct request codes give distinct PendingIntents. ExternalRfidFinder passes each device's
     * hashCode, so requests for different devices do not overwrite one another. setPackage limits
     * delivery to this app.
     */
    public static PendingIntent getReceiverIntent(Context context, int requestCode) {
        Intent intent = new Intent(FILTER_USB_PERMISSION);
        intent.setPackage(context.getPackageName());
        // UsbManager fills in the device and the grant, so the intent must stay mutable.
        return PendingIntent.getBroadcast(context, requestCode, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && FILTER_USB_PERMISSION.equals(intent.getAction())) {
            // Handles one answer at a time, so listener calls do not overlap.
            synchronized (this) {
                UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (listener != null && usbDevice != null) {
                    // A missing extra counts as denied. A reported grant is rechecked with
                    // hasPermission, and is passed on as denied if the permission is not actually
                    // held.
                    boolean permissionGranted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    if (permissionGranted) {
                        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                        permissionGranted = usbManager != null && usbManager.hasPermission(usbDevice);
                    }
                    listener.onPermissionResolved(usbDevice, permissionGranted);
                }
            }
        }
    }

}
