/*
 * Drives ExternalRfid under Robolectric against fake USB devices registered with the shadow
 * UsbManager, and checks the scans and the order of status callbacks it reports.
 * RecordingUsbManager keeps the connection that ExternalRfid opens, so a test can push HID reports
 * into it, and its refuse flag makes opening fail. The listener puts every scan and every status
 * into one events queue. awaitEvent takes events from that queue until the wanted status arrives,
 * while statuses keeps the full sequence for the final assertion. The static refuse flag is shared
 * by all tests, so the test that sets it resets it in finally.
 */
package ixnorex.com.module_defects.business.external_rfid_scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.IUsbSerialReader;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExternalRfidTest.RecordingUsbManager.class)
public class ExternalRfidTest {

    /** Robolectric's UsbManager that keeps the connection it opens, so the test can feed it. */
    @Implements(UsbManager.class)
    public static class RecordingUsbManager extends ShadowUsbManager {
        /**
         * Static because Robolectric creates the shadow instance, not the test; volatile so a
         * connection stored on the thread that opens the device is seen by the test thread.
         */
        public static volatile UsbDeviceConnection lastConnection;
        static volatile boolean refuse;

        @Implementation
        @Override
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            // With refuse set, the shadow's real openDevice is skipped and null is returned, the
            // value UsbManager.openDevice gives when a device cannot be opened; lastConnection is
            // then null too.
            lastConnection = refuse ? null : super.openDevice(device);
            return lastConnection;
        }
    }

    /**
     * Copy-on-write so the callback can append while the test compares the whole list.
     */
    private final List<ExternalRfid.Status> statuses = new CopyOnWriteArrayList<>();
    /**
     * Scans (Strings) and statuses share one queue, which keeps their relative order and lets
     * awaitEvent skip past earlier events.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    private final ExternalRfid.CallbackListener listener = new ExternalRfid.CallbackListener() {
        @Override
        public void onScanCompleted(String scan) {
            events.add(scan);
        }

        @Override
        public void onStatusChanged(ExternalRfid.Status newStatus) {
            statuses.add(newStatus);
            events.add(newStatus);
        }
    };

    @Test
    public void readsTagTypedByKeyboardReader() throws Exception {
        // One HID interface with a single interrupt IN endpoint, in contrast to the mass-storage
        // device with a bulk endpoint in the next test.
        UsbDevice reader = attach("/dev/bus/usb/001/002", UsbConstants.USB_CLASS_HID, UsbConstants.USB_ENDPOINT_XFER_INT);
        ExternalRfid rfid = new ExternalRfid(RuntimeEnvironment.getApplication(), reader, listener);
        rfid.run();
        // Waiting for ScanningStarted means lastConnection has been stored before any data is
        // written to it.
        awaitEvent(ExternalRfid.Status.ScanningStarted);

        // "4", "2", Shift+"a", Enter, each key pressed and released
        for (int[] key : new int[][]{{0, 0x21}, {0, 0x1F}, {0x02, 0x04}, {0, 0x28}}) {
            // Each 8-byte report follows the HID boot keyboard layout: byte 0 holds the modifier
            // bits, with 0x02 for left Shift, and byte 2 holds the first key code; the all-zero
            // report written after it releases the key.
            shadowOf(RecordingUsbManager.lastConnection).writeIncomingData(new byte[]{(byte) key[0], 0, (byte) key[1], 0, 0, 0, 0, 0});
            shadowOf(RecordingUsbManager.lastConnection).writeIncomingData(new byte[8]);
        }
        // Enter ends the tag, so the three printable keys arrive as one scan string, with the
        // Shift modifier turning the letter key into an upper-case A.
        assertEquals("42A", events.poll(5, TimeUnit.SECONDS));

        rfid.scheduleStop(true);
        awaitEvent(ExternalRfid.Status.ScanningStopped);
        // The exact list proves that nothing else was reported between start and stop.
        assertEquals(Arrays.asList(ExternalRfid.Status.ScanningInitializing, ExternalRfid.Status.ScanningStarted,
                ExternalRfid.Status.ScanningStopped), statuses);
    }

    @Test
    public void deviceWithoutHidInterruptEndpointIsNoReader() throws Exception {
        UsbDevice storage = attach("/dev/bus/usb/001/003", UsbConstants.USB_CLASS_MASS_STORAGE, UsbConstants.USB_ENDPOINT_XFER_BULK);
        new ExternalRfid(RuntimeEnvironment.getApplication(), storage, listener).run();
        awaitEvent(ExternalRfid.Status.NoEndpointsFoundOnUsbDevice);
        // Only two statuses: the run ends at the endpoint check, with neither ScanningStarted nor
        // ScanningStopped after it.
        assertEquals(Arrays.asList(ExternalRfid.Status.ScanningInitializing, ExternalRfid.Status.NoEndpointsFoundOnUsbDevice), statuses);
    }

    @Test
    public void deviceThatFailsToOpenStopsAtOnce() throws Exception {
        UsbDevice reader = attach("/dev/bus/usb/001/004", UsbConstants.USB_CLASS_HID, UsbConstants.USB_ENDPOINT_XFER_INT);
        // Set before run so openDevice returns null; reset in finally because the flag is static
        // and would make every later test fail to open its device.
        RecordingUsbManager.refuse = true;
        try {
            new ExternalRfid(RuntimeEnvironment.getApplication(), reader, listener)
                    .configure(new ExternalRfid.Configuration().setNotifyScanningStoppedEvenIfFailureOccurred(true)).run();
            awaitEvent(ExternalRfid.Status.CouldntOpenUsbDeviceConnection);
            // Even with the option to report ScanningStopped after a failure, the expected list
            // ends at the failure status.
            assertEquals(Arrays.asList(ExternalRfid.Status.ScanningInitializing, ExternalRfid.Status.CouldntOpenUsbDeviceConnection), statuses);
        } finally {
            RecordingUsbManager.refuse = false;
        }
    }

    /**
     * Polls up to 5 seconds per event and discards every event that does not equal expected, scan
     * strings included; an empty poll fails with the statuses seen so far. Discarded events are
     * gone, so a scan must be taken from the queue before a later status is awaited.
     */
    private void awaitEvent(Object expected) throws InterruptedException {
        Object event;
        do {
            event = events.poll(5, TimeUnit.SECONDS);
            assertNotNull("waiting for " + expected + ", got " + statuses, event);
        } while (!expected.equals(event));
    }

    /**
     * Builds a device with one configuration holding one interface of the given class, with a
     * single IN endpoint of the given transfer type, a maximum packet size of 8 bytes and an
     * interval of 10. It registers the device with the shadow UsbManager with permission granted,
     * then checks that the device list holds it under its name.
     */
    public static UsbDevice attach(String name, int interfaceClass, int endpointType) {
        UsbInterface usbInterface = new UsbInterface(0, 0, null, interfaceClass, 1, 1);
        // USB_DIR_IN | 1 gives endpoint address 0x81: endpoint number 1, in the device-to-host
        // direction.
        usbInterface.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, endpointType, 8, 10)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 50);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        UsbDevice device = new UsbDevice.Builder(name, 0x1234, 0x5678, 0, 0, 0, null, null, "1.0",
                new UsbConfiguration[]{configuration}, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        assertTrue(usbManager.getDeviceList().containsKey(name));
        return device;
    }
}
