/*
 * Finds the first attached USB device that acts as an external RFID scanner. It lists the attached
 * devices, asks for USB permission on each one that lacks it, and waits until every device is
 * granted or denied. It then wraps each granted device in an ExternalRfid and runs them one at a
 * time, starting with the device saved from the last successful search. The first device whose
 * status reaches ScanningStarted is reported through Callback on the UI thread, and its ids are
 * saved in shared preferences. Call startLookingForDevice to begin; stopLookingForDevice or close
 * makes the next check report null with cancelled set.
 */
package ixnorex.com.module_defects.business.external_rfid_scanner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExternalRfidFinder {

    private final Activity activity;
    private final UsbManager usbManager;
    /**
     * Set by startLookingForDevice and cleared only in callback(). While it is true, a new start
     * call only requests a stop.
     */
    private volatile boolean isLookingForDevice;
    /**
     * Checked before each permission request and before each ping. Once it is set, devices still
     * needing permission are recorded as denied, and the next ping step reports null.
     */
    private volatile boolean stoppedLookingForDevice;
    /**
     * While this is true, close() does nothing. It is set when a system permission request is sent
     * and cleared once every device is resolved.
     */
    private volatile boolean ignoreCloseCommand;
    private volatile Callback callback;
    private volatile int pingableDevices;
    private volatile int pingedDevices;
    /**
     * Permission state for each device: 0 is pending, 1 granted and -1 denied. Pinging starts only
     * when no 0 remains.
     */
    private final ConcurrentHashMap<UsbDevice, Integer> usbDevices;
    /**
     * Scanners for granted devices that are not yet ruled out. A failed device is removed, so the
     * remaining entries are the candidates still to try.
     */
    private final ConcurrentHashMap<UsbDevice, ExternalRfid> externalRfids;
    private ProgressDialog progressDialog;
    private Toast toast;

    public ExternalRfidFinder(Activity activity) {
        this.activity = activity;
        this.usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        this.usbDevices = new ConcurrentHashMap<>();
        this.externalRfids = new ConcurrentHashMap<>();
    }

    private void updateProgressDialogMessage() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * A call made while a search is running does not restart it. It only requests a stop and shows
     * a wait message, so the caller must try again after the callback arrives.
     */
    public void startLookingForDevice(Callback callback) {
        log("startLookingForDevice()");
        if (isLookingForDevice()) {
            stopLookingForDevice();
            toast(activity.getString(ixnorex.com.module_defects.R.string.wait_a_moment));
            return;
        }
        this.isLookingForDevice = true;
        this.stoppedLookingForDevice = false;
        this.callback = callback;
        this.pingableDevices = 0;
        this.pingedDevices = 0;
        this.usbDevices.clear();
        this.externalRfids.clear();
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        // With no devices attached, the result is null at once and no receiver is registered.
        if (deviceList.size() == 0) {
            callback(null);
        } else {
            Iterator<Map.Entry<String, UsbDevice>> iterator = deviceList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, UsbDevice> entry = iterator.next();
                log("USB_DEVICE: \"" + entry.getKey() + "\" " + entry.getValue());
                usbDevices.put(entry.getValue(), 0);
            }
            // The receiver is registered before any request is made, because a permission answer
            // may arrive as a broadcast.
            UsbDevicePermissionBroadcastReceiver.registerReceiver(activity, onPermissionResolvedListener);
            // Every device is already in the map as 0 before the first check. So with two devices
            // that both hold permission, the first becomes 1 while the second is still 0, and
            // pinging starts only after the second is resolved.
            Iterator<UsbDevice> deviceIterator = usbDevices.keySet().iterator();
            while (deviceIterator.hasNext()) {
                askForPermissionTo(deviceIterator.next());
            }
        }
    }

    public boolean isLookingForDevice() {
        return isLookingForDevice;
    }

    public void stopLookingForDevice() {
        this.stoppedLookingForDevice = true;
    }

    /**
     * Reads the stop flag before clearing the search flag, and saves the ids of a found device.
     * The listener is invoked on the UI thread, reading the callback field at that time.
     */
    private void callback(UsbDevice usbDevice) {
        boolean cancelled = stoppedLookingForDevice;
        log("callback(cancelled = " + cancelled + ") " + usbDevice);
        isLookingForDevice = false;
        if (usbDevice != null) {
            setLastDeviceFound(usbDevice);
        }
        activity.runOnUiThread(() -> {
            if (callback != null) {
                callback.callback(usbDevice, cancelled);
            }
        });
    }

    public void close() {
        if (!ignoreCloseCommand) {
            stopLookingForDevice();
        }
    }

    //Permissions methods
    private void askForPermissionTo(UsbDevice usbDevice) {
        // A device that already holds permission counts as granted. Otherwise it is counted as
        // denied if a stop was requested, or a system request is sent whose answer comes back
        // through onPermissionResolvedListener.
        log("askForPermissionTo(" + usbDevice.hashCode() + ") " + usbDevice);
        if (!usbManager.hasPermission(usbDevice)) {
            if (stoppedLookingForDevice) {
                permissionGrantedFor(usbDevice, false);
            } else {
                this.ignoreCloseCommand = true;
                usbManager.requestPermission(usbDevice, UsbDevicePermissionBroadcastReceiver.getReceiverIntent(activity, usbDevice.hashCode()));
            }
        } else {
            permissionGrantedFor(usbDevice, true);
        }
    }

    private void permissionGrantedFor(UsbDevice usbDevice, boolean granted) {
        // The device that resolves the last pending entry unregisters the receiver and starts
        // pinging. That happens exactly once per search.
        log("permissionGrantedFor(granted = " + granted + ") " + usbDevice);
        usbDevices.put(usbDevice, granted ? 1 : -1);
        if (areAllDevicesResolved()) {
            ignoreCloseCommand = false;
            UsbDevicePermissionBroadcastReceiver.unregisterReceiver(activity);
            startPingingDevices();
        }
    }

    private boolean areAllDevicesResolved() {
        // Counts the entries that are not 0. An empty map gives 0 == 0 and counts as resolved.
        int resolvedDevices = 0;
        for (Integer value : usbDevices.values()) {
            if (value != 0) {
                resolvedDevices++;
            }
        }
        boolean result = resolvedDevices == usbDevices.size();
        log("areAllDevicesResolved() " + result);
        return result;
    }

    //Pinging methods
    private void startPingingDevices() {
        // Creates a scanner for each granted device and counts it. It also picks out the device
        // whose product, vendor and device ids all match the saved ones.
        log("startPingingDevices()");
        int[] lastDeviceFound = getLastDeviceFoundIds();
        UsbDevice lastDevice = null;
        Iterator<Map.Entry<UsbDevice, Integer>> iterator = usbDevices.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UsbDevice, Integer> entry = iterator.next();
            if (entry.getValue() > 0) {
                // The ExternalRfidCallback built here is keyed by the same device, so its results
                // map back to this entry.
                externalRfids.put(entry.getKey(), new ExternalRfid(activity, entry.getKey(), new ExternalRfidCallback(entry.getKey())).configure(new ExternalRfid.Configuration().setNotifyScanningStoppedEvenIfFailureOccurred(true)));
                pingableDevices++;
                // Only the first match is kept. If no ids were saved, lastDeviceFound is null and
                // no device is preferred.
                if (lastDevice == null && lastDeviceFound != null && entry.getKey().getProductId() == lastDeviceFound[0] && entry.getKey().getVendorId() == lastDeviceFound[1] && entry.getKey().getDeviceId() == lastDeviceFound[2]) {
                    lastDevice = entry.getKey();
                }
            }
        }
        // The preferred device is used only for this first ping; every later ping passes null.
        pingNextDevice(lastDevice);
    }

    private void pingNextDevice(UsbDevice lastDevice) {
        // If a stop was requested, this ends the search with null. Otherwise it runs the preferred
        // scanner or the first remaining entry in the map's iteration order. With no entries left,
        // the result is null.
        log("pingNextDevice()");
        if (stoppedLookingForDevice) {
            callback(null);
        } else if (externalRfids.size() > 0) {
            updateProgressDialogMessage();
            if (lastDevice != null) {
                externalRfids.get(lastDevice).run();
            } else {
                Iterator<Map.Entry<UsbDevice, ExternalRfid>> iterator = externalRfids.entrySet().iterator();
                iterator.next().getValue().run();
            }
        } else {
            callback(null);
        }
    }

    private void pinged(UsbDevice usbDevice, boolean found) {
        // On success the search ends with that device. On failure the device is dropped and the
        // next one is tried, so devices are tried one after another until one succeeds or none
        // remain.
        log("pinged(successful = " + found + ") " + usbDevice);
        if (found) {
            callback(usbDevice);
        } else {
            externalRfids.remove(usbDevice);
            pingedDevices++;
            pingNextDevice(null);
        }
    }

    /**
     * Turns one scanner's status changes into a single ping result. The first ScanningStarted
     * counts as success and the first ScanningFailure as failure; either one schedules a stop. A
     * terminal status then calls finish.
     */
    private class ExternalRfidCallback implements ExternalRfid.CallbackListener {
        private UsbDevice usbDevice;
        private boolean suppressCallback;
        private boolean wasPingResolved;
        private boolean wasPingSuccessful;

        private ExternalRfidCallback(UsbDevice usbDevice) {
            this.usbDevice = usbDevice;
        }

        @Override
        public void onScanCompleted(String scan) {
        }

        @Override
        public void onStatusChanged(ExternalRfid.Status newStatus) {
            log("onStatusChanged(newStatus = " + newStatus + ") " + usbDevice);
            if (suppressCallback) {
                return;
            }
            switch (newStatus) {
                case ScanningFailure:
                    if (!wasPingResolved) {
                        resolve(false);
                    }
                    break;
                case ScanningStarted:
                    if (!wasPingResolved) {
                        resolve(true);
                    }
                    break;
                case ScanningStopped:
                case NoEndpointsFoundOnUsbDevice:
                case CouldntClaimUsbDeviceInterface:
                case CouldntOpenUsbDeviceConnection:
                case NoContextOrUsbDeviceSpecified:
                    finish();
                    break;
            }
        }

        /**
         * Records the outcome and asks the scanner to stop. The stop's own status change later
         * leads to finish().
         */
        private synchronized void resolve(boolean result) {
            wasPingResolved = true;
            wasPingSuccessful = result;
            externalRfids.get(usbDevice).scheduleStop(false);
        }

        private void finish() {
            // Set first so that any status arriving afterwards is ignored and pinged() runs only
            // once per device.
            suppressCallback = true;
            // A scanner that ends without ever starting or failing counts as not found.
            if (!wasPingResolved) {
                resolve(false);
            }
            pinged(usbDevice, wasPingSuccessful);
        }

    }

    //Handling devices previously found
    private final String PREFS_NAME = "external_rfid_finder_prefs";
    private final String PREF_PRODUCT_ID = "external_rfid_finder_pref_product_id";
    private final String PREF_VENDOR_ID = "external_rfid_finder_pref_vendor_id";
    private final String PREF_DEVICE_ID = "external_rfid_finder_pref_device_id";

    /**
     * -1 marks a missing value; if any of the three is missing, null is returned. The array order
     * (product, vendor, device) is the order compared in startPingingDevices.
     */
    private int[] getLastDeviceFoundIds() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int[] values = new int[3];
        values[0] = prefs.getInt(PREF_PRODUCT_ID, -1);
        values[1] = prefs.getInt(PREF_VENDOR_ID, -1);
        values[2] = prefs.getInt(PREF_DEVICE_ID, -1);
        return values[0] == -1 || values[1] == -1 || values[2] == -1 ? null : values;
    }

    private void setLastDeviceFound(UsbDevice device) {
        // It is called only with a found device, so the -1 branches do not apply here. commit()
        // writes synchronously before the callback is posted.
        SharedPreferences.Editor prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putInt(PREF_PRODUCT_ID, device != null ? device.getProductId() : -1);
        prefs.putInt(PREF_VENDOR_ID, device != null ? device.getVendorId() : -1);
        prefs.putInt(PREF_DEVICE_ID, device != null ? device.getDeviceId() : -1);
        prefs.commit();
    }

    //Callback methods
    private final UsbDevicePermissionBroadcastReceiver.OnPermissionResolvedListener onPermissionResolvedListener = (usbDevice, permissionGranted) -> {
        // Both answers go to permissionGrantedFor, so a denied device is marked -1 and does not
        // block the others from being resolved.
        log("onPermissionResolved(permissionGranted = " + permissionGranted + ") " + usbDevice);
        if (permissionGranted) {
            permissionGrantedFor(usbDevice, true);
        } else {
            permissionGrantedFor(usbDevice, false);
        }
    };

    //Utility methods
    private void log(Object o) {
        if (o != null) {
            Log.d(getClass().getSimpleName(), o.toString());
        }
    }

    private void toast(String text) {
        if (text == null) {
            return;
        }
        // Cancelling the previous toast keeps repeated start calls from stacking messages.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static interface Callback {
        /**
         * usbDevice is null when nothing was found. cancelled is the stop flag read when the
         * result was produced, so it can accompany a non-null device.
         */
        void callback(UsbDevice usbDevice, boolean cancelled);
    }

}
