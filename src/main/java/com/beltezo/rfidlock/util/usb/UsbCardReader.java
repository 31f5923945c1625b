package com.beltezo.rfidlock.util.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Build;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;

/**
 * Title: USB 读卡器
 * Description: Driver of the USB card reader (vendor 0xFFFF, product 0x35). The reader exposes
 * one interface with a bulk OUT and a bulk IN endpoint; the first such interface is claimed. The
 * connection is opened on the first read (USB permission must be granted by then) and kept open.
 *
 * <p>Frames (bytes, LEN = number of bytes from CMD up to the last data byte, BCC = XOR of every
 * byte from LEN up to the last data byte):
 * <pre>
 * request,  host to reader, bulk OUT, 7 bytes:
 *   0xAA | LEN=0x03 | CMD=0x80 | mode | block | BCC | 0xBB
 * reply,    reader to host, bulk IN, always 29 bytes:
 *   0xAA | LEN=0x19 | CMD=0x80 | status | uid[7] | data[16] | BCC | 0xBB
 * </pre>
 * CMD 0x80 is UL_HLRead: read the 16 bytes at page {@code block} of the Ultralight card on the
 * reader (mode 0). status 0x00 means success, with the card's 7-byte UID and the 16 data bytes;
 * any other status is the reader's error (for example no card), with uid and data zero-filled.
 * One request gets one reply; the host sends the next request only after the reply.
 * These byte values are the ones in util.protocol.ProtocolConstants (0xAA, 0xBB, 0x80).
 */
public class UsbCardReader {

    private static final byte FRAME_START = (byte) 0xAA;
    private static final byte FRAME_END = (byte) 0xBB;
    private static final byte CMD_UL_HL_READ = (byte) 0x80;
    private static final int UID_LENGTH = 7;
    private static final int DATA_LENGTH = 16;
    /** CMD + status + uid + data. */
    private static final int REPLY_LEN = 2 + UID_LENGTH + DATA_LENGTH;
    /** start + LEN + (CMD..data) + BCC + end. */
    private static final int REPLY_SIZE = 2 + REPLY_LEN + 2;
    private static final int TIMEOUT_MS = 1000;

    /** The connection could not be opened (no permission, device gone). */
    public static final int ERR_OPEN = -1;
    /** No interface with a bulk OUT and a bulk IN endpoint, or it could not be claimed. */
    public static final int ERR_INTERFACE = -2;
    public static final int ERR_SEND = -3;
    public static final int ERR_RECEIVE = -4;
    /** The reply is not a well-formed frame for the command sent. */
    public static final int ERR_FRAME = -5;

    private final UsbDevice device;
    private final UsbManager usbManager;

    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint endpointOut;
    private UsbRequest inRequest;

    public UsbCardReader(UsbDevice device, UsbManager usbManager) {
        this.device = device;
        this.usbManager = usbManager;
    }

    /**
     * Reads one 16-byte block of the card on the reader.
     *
     * @param mode  read mode, 0
     * @param block block (page) number
     * @param uid   receives the card's 7-byte UID
     * @param data  receives the 16 data bytes
     * @return 0 on success; the reader's status (positive) when it reports an error; a negative
     * ERR_ value when the reader cannot be reached or answers nonsense
     */
    public synchronized int UL_HLRead(byte mode, byte block, byte[] uid, byte[] data) {
        int opened = open();
        if (opened != 0) {
            return opened;
        }

        byte[] request = {FRAME_START, 0x03, CMD_UL_HL_READ, mode, block, 0, FRAME_END};
        request[5] = xor(request, 1, 5);
        if (connection.bulkTransfer(endpointOut, request, request.length, TIMEOUT_MS) != request.length) {
            close();
            return ERR_SEND;
        }

        byte[] reply = receive();
        if (reply == null) {
            close();
            return ERR_RECEIVE;
        }
        if (reply[0] != FRAME_START || reply[1] != REPLY_LEN || reply[2] != CMD_UL_HL_READ
                || reply[REPLY_SIZE - 1] != FRAME_END
                || reply[REPLY_SIZE - 2] != xor(reply, 1, REPLY_SIZE - 2)) {
            return ERR_FRAME;
        }

        int status = reply[3] & 0xFF;
        if (status != 0) {
            return status;
        }
        System.arraycopy(reply, 4, uid, 0, Math.min(UID_LENGTH, uid.length));
        System.arraycopy(reply, 4 + UID_LENGTH, data, 0, Math.min(DATA_LENGTH, data.length));
        return 0;
    }

    /**
     * Waits for one reply frame on the IN endpoint; null when none arrives in time.
     */
    private byte[] receive() {
        ByteBuffer buffer = ByteBuffer.allocate(REPLY_SIZE);
        if (!inRequest.queue(buffer, REPLY_SIZE)) {
            return null;
        }
        UsbRequest done;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                done = connection.requestWait(TIMEOUT_MS);
            } else {
                done = connection.requestWait();
            }
        } catch (TimeoutException e) {
            inRequest.cancel();
            return null;
        }
        if (done != inRequest) {
            return null;
        }
        return buffer.array();
    }

    private int open() {
        if (connection != null) {
            return 0;
        }
        UsbInterface bulkInterface = null;
        UsbEndpoint out = null;
        UsbEndpoint in = null;
        for (int i = 0; i < device.getInterfaceCount() && bulkInterface == null; i++) {
            UsbInterface candidate = device.getInterface(i);
            out = null;
            in = null;
            for (int j = 0; j < candidate.getEndpointCount(); j++) {
                UsbEndpoint endpoint = candidate.getEndpoint(j);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    out = endpoint;
                } else {
                    in = endpoint;
                }
            }
            if (out != null && in != null) {
                bulkInterface = candidate;
            }
        }
        if (bulkInterface == null) {
            return ERR_INTERFACE;
        }

        UsbDeviceConnection opened = usbManager.openDevice(device);
        if (opened == null) {
            return ERR_OPEN;
        }
        if (!opened.claimInterface(bulkInterface, true)) {
            opened.close();
            return ERR_INTERFACE;
        }
        UsbRequest request = new UsbRequest();
        if (!request.initialize(opened, in)) {
            opened.releaseInterface(bulkInterface);
            opened.close();
            return ERR_INTERFACE;
        }
        connection = opened;
        usbInterface = bulkInterface;
        endpointOut = out;
        inRequest = request;
        return 0;
    }

    /**
     * Drops the connection after a transfer failure; the next read opens it again.
     */
    private void close() {
        if (connection == null) {
            return;
        }
        inRequest.close();
        connection.releaseInterface(usbInterface);
        connection.close();
        connection = null;
        usbInterface = null;
        endpointOut = null;
        inRequest = null;
    }

    private static byte xor(byte[] bytes, int from, int to) {
        byte bcc = 0;
        for (int i = from; i < to; i++) {
            bcc ^= bytes[i];
        }
        return bcc;
    }
}
