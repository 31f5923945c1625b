/*
 * Stand-in for the USB card reader (vendor 65535, product 53) that the app's util.usb.UsbCardReader
 * drives: a device, served by no registry. attach() plugs it into the app's UsbManager through
 * Robolectric's ShadowUsbManager (the test runs with CardReaderDevice.Host as UsbManager's shadow);
 * once the app opens it, a thread reads each request frame the app sends on the bulk OUT endpoint
 * (ShadowUsbDeviceConnection's outgoing data) and writes the reply frame as incoming data: for
 * UL_HLRead (0xAA 0x03 0x80 mode block BCC 0xBB) the UID of the Ultralight card placed on it with
 * placeCard and the 16 bytes from page `block` of its memory, status 0. This stand-in's own error
 * statuses: NO_CARD when no card lies on it, BAD_FRAME for a request it cannot parse.
 * requestPermission is remembered as Android's permission dialog would hold it; answerPermission
 * is the user's answer: it grants (or not) and sends the app's PendingIntent with
 * EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED, as Android does.
 */
package stubs.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.IOException;
import java.io.InputStream;

public class CardReaderDevice {
    public static final int VENDOR_ID = 65535;
    public static final int PRODUCT_ID = 53;
    public static final byte NO_CARD = 0x01;
    public static final byte BAD_FRAME = 0x02;

    private static final byte START = (byte) 0xAA, END = (byte) 0xBB, UL_HL_READ = (byte) 0x80;
    private static volatile CardReaderDevice attached;

    private final UsbDevice device;
    private volatile byte[] uid;
    private volatile int noCardReplies;
    private volatile byte[] memory;
    private volatile UsbDeviceConnection connection;
    private volatile PendingIntent permissionRequest;

    private CardReaderDevice(UsbDevice device) {
        this.device = device;
    }

    /** Plugs the reader in (without permission for the app yet). */
    public static CardReaderDevice attach() {
        UsbInterface bulk = new UsbInterface(0, 0, "reader", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        bulk.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "reader", 0x80, 50);
        configuration.setInterfaces(new UsbInterface[]{bulk});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", VENDOR_ID, PRODUCT_ID,
                UsbConstants.USB_CLASS_PER_INTERFACE, 0, 0, "stand-in", "card reader", "1.00",
                new UsbConfiguration[]{configuration}, "0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        CardReaderDevice reader = new CardReaderDevice(device);
        attached = reader;
        host().addOrUpdateUsbDevice(device, false);
        return reader;
    }

    /** Unplugs the reader; its serving thread ends. */
    public void detach() {
        attached = null;
        connection = null;
        host().removeUsbDevice(device);
    }

    public UsbDevice device() {
        return device;
    }

    /** Lays an Ultralight card on the reader: its 7-byte UID and memory (4-byte pages; null: 64 blank bytes). */
    public void placeCard(byte[] cardUid, byte[] cardMemory) {
        memory = cardMemory == null ? new byte[64] : cardMemory.clone();
        uid = cardUid.clone();
    }

    public void removeCard() {
        uid = null;
    }

    /** How many requests the reader has answered with no card on it. */
    public int noCardReplies() {
        return noCardReplies;
    }

    /** The user's answer in Android's USB permission dialog; false when the app asked for none. */
    public boolean answerPermission(boolean grant) {
        PendingIntent request = permissionRequest;
        if (request == null) {
            return false;
        }
        permissionRequest = null;
        if (grant) {
            host().addOrUpdateUsbDevice(device, true);
        }
        Context context = RuntimeEnvironment.getApplication();
        try {
            request.send(context, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
                    .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, grant));
        } catch (PendingIntent.CanceledException e) {
            return false;
        }
        return true;
    }

    private static Host host() {
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        return (Host) Shadow.extract(manager);
    }

    private void serve(final UsbDeviceConnection opened) {
        connection = opened;
        final ShadowUsbDeviceConnection usb = Shadow.extract(opened);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] request = new byte[7];
                while (connection == opened && attached == CardReaderDevice.this) {
                    try {
                        // The shadow makes the endpoint's stream when the app claims the interface.
                        InputStream requests = usb.getOutgoingDataStream();
                        int got = 0;
                        while (got < request.length) {
                            int n = requests.read(request, got, request.length - got);
                            if (n < 0) {
                                return;
                            }
                            got += n;
                        }
                    } catch (IOException | NullPointerException e) {
                        // Interface not claimed yet, or the app's sending thread has ended (it stops
                        // polling while paused): wait.
                        pause();
                        continue;
                    }
                    usb.writeIncomingData(answer(request));
                }
            }
        }, "usb-card-reader");
        thread.setDaemon(true);
        thread.start();
    }

    private byte[] answer(byte[] request) {
        byte[] reply = new byte[29];
        reply[0] = START;
        reply[1] = 25;
        reply[2] = UL_HL_READ;
        byte[] card = uid;
        byte[] pages = memory;
        if (request[0] != START || request[1] != 3 || request[2] != UL_HL_READ || request[6] != END
                || request[5] != xor(request, 1, 5)) {
            reply[3] = BAD_FRAME;
        } else if (card == null) {
            reply[3] = NO_CARD;
            noCardReplies++;
        } else {
            int page = request[4] & 0xFF;
            System.arraycopy(card, 0, reply, 4, 7);
            for (int i = 0; i < 16; i++) {
                reply[11 + i] = pages[(page * 4 + i) % pages.length];
            }
        }
        reply[27] = xor(reply, 1, 27);
        reply[28] = END;
        return reply;
    }

    private static byte xor(byte[] bytes, int from, int to) {
        byte bcc = 0;
        for (int i = from; i < to; i++) {
            bcc ^= bytes[i];
        }
        return bcc;
    }

    private static void pause() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** UsbManager's shadow for tests with the reader: Robolectric's, plus the permission request and the reader's side of an opened connection. */
    @Implements(UsbManager.class)
    public static class Host extends ShadowUsbManager {

        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pi) {
            CardReaderDevice reader = attached;
            if (reader != null && reader.device.equals(device)) {
                reader.permissionRequest = pi;
            }
        }

        @Implementation
        @Override
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            if (!hasPermission(device)) {
                throw new SecurityException("User has not given permission to device " + device.getDeviceName());
            }
            UsbDeviceConnection opened = super.openDevice(device);
            CardReaderDevice reader = attached;
            if (reader != null && reader.device.equals(device)) {
                reader.serve(opened);
            }
            return opened;
        }
    }
}
