/*
 * run starts a thread that opens the device, claims the first HID interface that has an interrupt
 * IN endpoint, reads reports until it is stopped, and then releases everything, reporting each
 * stage as a Status. scheduleStop can be called from another thread. It sets a flag and cancels
 * the queued UsbRequest, which both threads share under the instance lock, so the blocked wait
 * returns. The static methods keep one current instance and stop it before a new one starts. A
 * normal run sends ScanningInitializing, then ScanningStarted, then ScanningStopped, or
 * ScanningFailure on an error; a setup error ends the run early with its own status.
 */
package ixnorex.com.module_defects.business.external_rfid_scanner;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;

/**
 * Reads tags from a USB RFID reader that works as a HID keyboard: the reader "types" each tag and
 * ends it with Enter. Its HID interface is claimed (so the keys don't reach the focused view) and
 * its interrupt IN endpoint is read as boot keyboard reports of 8 bytes: modifiers, reserved, up
 * to six key usages. Newly pressed digits and letters (upper case with Shift) make up the tag,
 * Enter ends it. A device without a HID interface with an interrupt IN endpoint is not a reader.
 * <p>
 * One instance reads one device on its own thread; the listener is called from that thread.
 */
public class ExternalRfid {

    public enum Status {
        NoContextOrUsbDeviceSpecified,
        NoEndpointsFoundOnUsbDevice,
        CouldntOpenUsbDeviceConnection,
        CouldntClaimUsbDeviceInterface,
        ScanningInitializing,
        ScanningStarted,
        ScanningFailure,
        ScanningStopped,
        Searching,
        NoDeviceFound
    }

    public interface CallbackListener {
        void onScanCompleted(String scan);

        void onStatusChanged(Status newStatus);
    }

    public static class Configuration {
        /**
         * This is false by default, so a failed read ends with ScanningFailure alone.
         */
        private boolean notifyScanningStoppedEvenIfFailureOccurred;

        /**
         * With true, ScanningStopped also follows a ScanningFailure.
         */
        public Configuration setNotifyScanningStoppedEvenIfFailureOccurred(boolean notify) {
            this.notifyScanningStoppedEvenIfFailureOccurred = notify;
            return this;
        }
    }

    private static final String TAG = "ExternalRfid";
    /**
     * Used as the control transfer timeout and as the per-wait timeout from API 26 on, and doubled
     * for the join in scheduleStop.
     */
    private static final int USB_TIMEOUT_MS = 1000;
    /**
     * These are the HID class request and values that switch a boot-subclass interface to the
     * fixed 8-byte layout that onReport parses.
     */
    private static final int HID_SET_PROTOCOL = 0x0B;
    private static final int HID_BOOT_PROTOCOL = 0;
    private static final int HID_SUBCLASS_BOOT = 1;
    private static final int KEY_ENTER = 0x28;
    private static final int KEY_KEYPAD_ENTER = 0x58;

    /**
     * Read and replaced only by the static methods, which all synchronise on the class.
     */
    private static ExternalRfid instance;

    private final Context context;
    private final UsbDevice usbDevice;
    private final CallbackListener listener;
    private Configuration configuration = new Configuration();
    private Thread thread;
    /**
     * The queued request is shared with scheduleStop under the instance lock, so another thread
     * can cancel it.
     */
    private UsbRequest usbRequest;
    /**
     * scheduleStop sets this on the caller's thread and the reading loop polls it, hence volatile.
     */
    private volatile boolean stopRequested;
    /**
     * True from run until finish; finish clears it before the last status is sent.
     */
    private volatile boolean running;
    /**
     * Used only on the reading thread: the characters typed so far for the current tag.
     */
    private final StringBuilder tag = new StringBuilder();
    /**
     * Starts empty, so every key in the first report counts as a new press.
     */
    private byte[] lastKeys = new byte[0];

    public ExternalRfid(Context context, UsbDevice usbDevice, CallbackListener listener) {
        this.context = context;
        this.usbDevice = usbDevice;
        this.listener = listener;
    }

    public ExternalRfid configure(Configuration configuration) {
        this.configuration = configuration != null ? configuration : new Configuration();
        return this;
    }

    /**
     * Starts reading on a new thread and returns at once. An instance runs once.
     */
    public synchronized void run() {
        // A second call is ignored. Since thread is never cleared, an instance that has ended
        // cannot be started again; a new instance is needed.
        if (thread != null) {
            return;
        }
        running = true;
        thread = new Thread(this::read, TAG);
        thread.start();
    }

    /**
     * Ends the reading loop: the pending read is cancelled and ScanningStopped follows. With
     * immediately, the caller also waits until the device is released.
     */
    public void scheduleStop(boolean immediately) {
        // Set first, so that once the cancelled wait returns the loop sees it and readReports
        // reports a stop rather than a failure.
        stopRequested = true;
        Thread readingThread;
        synchronized (this) {
            // Cancelling makes the pending requestWait return. Before ScanningStarted the request
            // is still null, and the flag alone ends the loop.
            if (usbRequest != null) {
                usbRequest.cancel();
            }
            readingThread = thread;
        }
        // The reader may not have started yet, or this may be a call from the listener on the
        // reading thread, where joining itself would never end; in both cases setting the flag is
        // all that happens.
        if (readingThread == null || readingThread == Thread.currentThread()) {
            return;
        }
        readingThread.interrupt();
        if (immediately) {
            try {
                // Waits at most 2 × 1000 ms = 2 s. If the thread is still busy after that, the
                // caller goes on anyway.
                readingThread.join(2 * USB_TIMEOUT_MS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so that the caller's thread still sees it.
                Thread.currentThread().interrupt();
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    public UsbDevice getDevice() {
        return usbDevice;
    }

    //Instance control: one reader in use at a time
    public static synchronized void restartInstance(Activity activity, UsbDevice usbDevice, CallbackListener listener) {
        // Waits up to two seconds for the old reader to release its device before the new reader
        // opens one.
        stopInstanceImmediately();
        instance = new ExternalRfid(activity, usbDevice, listener).configure(new Configuration());
        instance.run();
    }

    public static synchronized boolean isInstanceRunning() {
        return instance != null && instance.isRunning();
    }

    public static synchronized void stopInstanceImmediately() {
        if (instance != null) {
            instance.scheduleStop(true);
        }
    }

    public static synchronized UsbDevice getInstanceDevice() {
        return instance != null ? instance.getDevice() : null;
    }

    //Reading thread
    private void read() {
        // A null context, a missing USB service or a null device ends the run at once with
        // NoContextOrUsbDeviceSpecified, before ScanningInitializing is sent.
        UsbManager usbManager = context != null ? (UsbManager) context.getSystemService(Context.USB_SERVICE) : null;
        if (usbManager == null || usbDevice == null) {
            finish(Status.NoContextOrUsbDeviceSpecified);
            return;
        }
        notifyStatus(Status.ScanningInitializing);
        UsbDeviceConnection connection;
        try {
            connection = usbManager.openDevice(usbDevice);
        } catch (SecurityException e) {
            // no permission for the device
            connection = null;
        }
        // A null return and a refused permission both end as CouldntOpenUsbDeviceConnection.
        if (connection == null) {
            finish(Status.CouldntOpenUsbDeviceConnection);
            return;
        }
        UsbInterface usbInterface = null;
        UsbEndpoint endpoint = null;
        // The first interface that yields an endpoint is taken, and usbInterface keeps pointing at
        // it for the later claim and release.
        for (int i = 0; i < usbDevice.getInterfaceCount() && endpoint == null; i++) {
            usbInterface = usbDevice.getInterface(i);
            endpoint = findInterruptInEndpoint(usbInterface);
        }
        if (endpoint == null) {
            connection.close();
            finish(Status.NoEndpointsFoundOnUsbDevice);
            return;
        }
        // Passing true detaches any kernel driver bound to the interface. Each early exit closes
        // the connection it opened.
        if (!connection.claimInterface(usbInterface, true)) {
            connection.close();
            finish(Status.CouldntClaimUsbDeviceInterface);
            return;
        }
        boolean failed = readReports(connection, usbInterface, endpoint);
        // The request is closed and cleared under the lock, so a later scheduleStop finds null and
        // does not cancel a closed request.
        synchronized (this) {
            if (usbRequest != null) {
                usbRequest.close();
                usbRequest = null;
            }
        }
        // Released after reading is over, in the order request, then interface, then connection.
        connection.releaseInterface(usbInterface);
        connection.close();
        if (failed) {
            notifyStatus(Status.ScanningFailure);
        }
        // For example, a disconnect with the default configuration sends ScanningFailure and
        // nothing after it. A requested stop sends ScanningStopped. With the option set, a failure
        // sends both.
        finish(failed && !configuration.notifyScanningStoppedEvenIfFailureOccurred ? null : Status.ScanningStopped);
    }

    private static UsbEndpoint findInterruptInEndpoint(UsbInterface usbInterface) {
        // Only HID interfaces qualify, and within one the first endpoint that is both IN and
        // interrupt is taken.
        if (usbInterface.getInterfaceClass() != UsbConstants.USB_CLASS_HID) {
            return null;
        }
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN && endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                return endpoint;
            }
        }
        return null;
    }

    /**
     * Returns true when reading ended by an error or a disconnect, false when it was stopped.
     */
    private boolean readReports(UsbDeviceConnection connection, UsbInterface usbInterface, UsbEndpoint endpoint) {
        try {
            // Only boot-subclass interfaces are switched to boot protocol, and the transfer's
            // result is ignored; other interfaces are read in whatever layout they send.
            if (usbInterface.getInterfaceSubclass() == HID_SUBCLASS_BOOT) {
                connection.controlTransfer(UsbConstants.USB_DIR_OUT | UsbConstants.USB_TYPE_CLASS | 0x01, HID_SET_PROTOCOL,
                        HID_BOOT_PROTOCOL, usbInterface.getId(), null, 0, USB_TIMEOUT_MS);
            }
            UsbRequest request = new UsbRequest();
            // A request that cannot be initialised ends the reading as a failure, before
            // ScanningStarted is sent.
            if (!request.initialize(connection, endpoint)) {
                return true;
            }
            synchronized (this) {
                usbRequest = request;
            }
            notifyStatus(Status.ScanningStarted);
            // At least 8 bytes, so that a whole boot report fits even when the endpoint declares a
            // smaller packet size.
            ByteBuffer buffer = ByteBuffer.allocate(Math.max(endpoint.getMaxPacketSize(), 8));
            // Tracks whether the request is in flight. After a timeout it is still queued and must
            // not be queued a second time.
            boolean queued = false;
            while (!stopRequested) {
                if (!queued) {
                    buffer.clear();
                    if (!queue(request, buffer)) {
                        // Queueing fails after a cancel or a disconnect, and it counts as a
                        // failure only when no stop was asked for.
                        return !stopRequested;
                    }
                    queued = true;
                }
                UsbRequest done;
                try {
                    // From API 26 on, the wait returns every second so the loop can check
                    // stopRequested. Older versions block until a request completes or is
                    // cancelled.
                    done = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? connection.requestWait(USB_TIMEOUT_MS) : connection.requestWait();
                } catch (TimeoutException e) {
                    // still queued: look at stopRequested and wait again
                    continue;
                }
                queued = false;
                // A stop that arrives while a report is coming in drops that report.
                if (stopRequested) {
                    return false;
                }
                // Any other completed request, or null, is taken as an error that ends the
                // reading.
                if (done != request) {
                    return true;
                }
                // position holds the number of bytes received; when it is 0, the whole capacity is
                // passed instead.
                onReport(buffer.array(), buffer.position() > 0 ? buffer.position() : buffer.capacity());
            }
            return false;
        } catch (RuntimeException e) {
            Log.e(TAG, "reading failed", e);
            // A runtime error counts as a failure unless a stop had already been requested.
            return !stopRequested;
        }
    }

    @SuppressWarnings("deprecation")
    private static boolean queue(UsbRequest request, ByteBuffer buffer) {
        // Below API 26 the length is passed explicitly; from API 26 on, the buffer's remaining
        // space sets it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? request.queue(buffer) : request.queue(buffer, buffer.capacity());
    }

    /**
     * One boot keyboard report: byte 0 modifiers, byte 1 reserved, bytes 2-7 the pressed keys.
     */
    private void onReport(byte[] report, int length) {
        // Fewer than three bytes contain no key slot.
        if (length < 3) {
            return;
        }
        // Either modifier bit in 0x22 counts as Shift. Shift only changes letters.
        boolean shift = (report[0] & 0x22) != 0;
        // An 8-byte report gives six key slots and a 5-byte report gives three; any bytes past the
        // eighth are ignored.
        byte[] keys = new byte[Math.min(length, 8) - 2];
        System.arraycopy(report, 2, keys, 0, keys.length);
        for (byte key : keys) {
            int usage = key & 0xFF;
            // Empty slots and keys that were already down in the previous report are skipped, so a
            // held key adds one character. The same character twice in a row therefore needs a
            // report without it in between.
            if (usage == 0 || wasPressed(usage)) {
                continue;
            }
            // For example, reports holding 0x1E, then 0x1F, then 0x28, each followed by an empty
            // report, give onScanCompleted("12").
            if (usage == KEY_ENTER || usage == KEY_KEYPAD_ENTER) {
                // Enter with an empty tag sends nothing, but the tag is still cleared.
                if (tag.length() > 0 && listener != null) {
                    listener.onScanCompleted(tag.toString());
                }
                tag.setLength(0);
            } else {
                char c = toChar(usage, shift);
                if (c != 0) {
                    tag.append(c);
                }
            }
        }
        // Kept so that the next report can tell new presses from held keys.
        lastKeys = keys;
    }

    private boolean wasPressed(int usage) {
        for (byte key : lastKeys) {
            if ((key & 0xFF) == usage) {
                return true;
            }
        }
        return false;
    }

    private static char toChar(int usage, boolean shift) {
        // 0x04 gives 'a' (or 'A' with Shift), 0x05 gives 'b', and so on up to 0x1D, which gives
        // 'z'.
        if (usage >= 0x04 && usage <= 0x1D) {
            return (char) ((shift ? 'A' : 'a') + usage - 0x04);
        }
        // 0x1E to 0x26 give '1' to '9' and ignore Shift; 0x59 to 0x61 below map to the same
        // digits.
        if (usage >= 0x1E && usage <= 0x26) {
            return (char) ('1' + usage - 0x1E);
        }
        if (usage == 0x27 || usage == 0x62) {
            return '0';
        }
        if (usage >= 0x59 && usage <= 0x61) {
            return (char) ('1' + usage - 0x59);
        }
        // Any other usage gives 0, which onReport drops, so punctuation and control keys never
        // enter the tag.
        return 0;
    }

    private void finish(Status lastStatus) {
        // Cleared before the last status, so a listener that checks isRunning from onStatusChanged
        // already sees false.
        running = false;
        if (lastStatus != null) {
            notifyStatus(lastStatus);
        }
    }

    private void notifyStatus(Status status) {
        Log.d(TAG, status + " " + usbDevice);
        // Called on the thread that calls notifyStatus; in read and readReports that is the
        // reading thread.
        if (listener != null) {
            listener.onStatusChanged(status);
        }
    }
}
