/*
 * Adds a USB card reader to the base lock-number screen, turning each newly presented card into a
 * lock-number request. connectUsb finds the reader by vendor and product id and asks for
 * permission, permissionReceiver records the answer, and pollTask reads through readCard on a
 * background thread while polling is true. handler receives each read and calls onCardRead once
 * per new card, using lastRfid to skip repeats. onResume registers the receiver and starts a poll
 * thread, onPause clears polling and unregisters, and onCreateView must run first to set
 * usbManager and permissionIntent.
 */
package com.beltezo.rfidlock.fragment.base;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltezo.rfidlock.R;
import com.beltezo.rfidlock.util.LogUtils;
import com.beltezo.rfidlock.util.usb.UsbCardReader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 通过usb读取钥匙信息
 */

public abstract class UsbRFIDLockFragment extends BaseRFIDLockFragment {
    /**
     * volatile because pollTask reads these fields on its own thread while the UI thread writes
     * them.
     */
    private volatile UsbCardReader usbReader = null;
    private UsbManager usbManager;
    private String usbPermissionAction = "com.android.example.USB_PERMISSION";
    private PendingIntent permissionIntent;
    private volatile boolean permissionGranted = false;
    private volatile boolean polling = false;
    /**
     * RFID last passed to onCardRead; empty means no card is held, so the next card read counts as
     * new.
     */
    private volatile String lastRfid = "";

    /**
     * 把接受的bytes转为十六进制的字符串
     */
    private String bytesToHex(byte[] bytes, int start, int len) {
        // Each byte always gives two digits: bytes {0x0a, 0xff} with start 0 and len 2 give
        // "0aff", upper-cased to "0AFF".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(String.format("%02x", bytes[i + start]));
        }
        return sb.toString().toUpperCase();
    }

    private boolean isSuccess(int code) {
        return code == 0;
    }

    Map<String, String> readCard(UsbCardReader usbReader) {
        Map<String, String> returnMap = new HashMap<>();

        // Blocks 4 and 8 are read into two 16-byte buffers; both reads fill the same rfid buffer.
        byte blockIndex1 = (byte) Integer.parseInt("04");
        byte blockIndex2 = (byte) Integer.parseInt("08");
        byte[] rfid = new byte[7];
        byte[] content1 = new byte[16];
        byte[] content2 = new byte[16];

        int result1 = usbReader.UL_HLRead((byte) 0, blockIndex1, rfid, content1);
        int result2 = usbReader.UL_HLRead((byte) 0, blockIndex2, rfid, content2);
        // If either read fails the map stays empty, which pollTask treats as no card; on success
        // rfid has 14 characters and content 64.
        if (isSuccess(result1) && isSuccess(result2)) {
            returnMap.put("rfid", bytesToHex(rfid, 0, 7));
            returnMap.put("content", bytesToHex(content1, 0, 16) + bytesToHex(content2, 0, 16));
        }

        return returnMap;
    }

    /**
     * 读卡成功后的处理
     */
    protected void onCardRead(Map<String, String> card) {
        requestRFIDLockNumber(card.get("rfid"));
    }

    @Override
    protected void connectUsb() {
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        while (deviceIterator.hasNext()) {
            UsbDevice device = deviceIterator.next();
            LogUtils.d("VendorId:" + device.getVendorId() + " ProductId:" + device.getProductId());
            // Only the first device matching both ids is used, and the reader object is created
            // once and kept for later calls.
            if (device.getVendorId() == 65535 && device.getProductId() == 53) {
                if (usbReader == null) {
                    usbReader = new UsbCardReader(device, usbManager);
                }
                // 无权限时申请
                if (!permissionGranted) {
                    usbManager.requestPermission(device, permissionIntent);
                }
                // Shown as soon as the device is found, before the permission answer arrives; if
                // no device matches, nothing is shown.
                showMessage(R.string.succeeded_to_connect_usb);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        usbManager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);
        permissionIntent = PendingIntent.getBroadcast(getContext(), 0, new Intent(usbPermissionAction), 0);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag ends the running thread's loop; onResume starts a new thread.
        polling = false;
        getContext().unregisterReceiver(permissionReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(usbPermissionAction);
        getContext().registerReceiver(permissionReceiver, filter);

        // 开始轮询
        polling = true;
        (new Thread(pollTask)).start();
    }

    /**
     * 处理授权变化
     */
    BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            synchronized (this) {
                // Each broadcast of this action overwrites the flag, so a later denial stops
                // further reads.
                permissionGranted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                if (!permissionGranted) {
                    showMessage(R.string.usb_permission_denied);
                }
            }
        }
    };

    /**
     * 处理读卡信息
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            Map<String, String> card = (Map<String, String>) msg.obj;

            // A map with no rfid is the no-card message and resets lastRfid; a new rfid calls
            // onCardRead once, and the same rfid again is ignored, so reads A, A, none, A call
            // onCardRead twice.
            String rfid = card.get("rfid");
            if (rfid == null) {
                lastRfid = "";
            } else if (!lastRfid.equals(rfid)) {
                onCardRead(card);
                lastRfid = rfid;
            }
        }
    };

    /**
     * 轮询刷卡
     */
    Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            while (polling) {
                // Reads happen only once a reader exists and permission is granted; until then the
                // loop keeps checking until polling is cleared.
                if (usbReader != null && permissionGranted) {
                    Map<String, String> card = readCard(usbReader);
                    if (!TextUtils.isEmpty(card.get("rfid"))) {
                        Message message = handler.obtainMessage();
                        message.obj = card;
                        message.sendToTarget();
                    } else if (!lastRfid.isEmpty()) {
                        // No card on the reader: an empty card clears lastRfid, after the reads
                        // still queued, so the same card counts again when it returns.
                        handler.obtainMessage(0, card).sendToTarget();
                    }
                }
            }
        }
    };
}
