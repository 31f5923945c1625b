/*
 * Keeps one shared manager that scans for Bluetooth LE devices and connects a card reader at a
 * given address, reporting to two listeners. searchDevice starts an LE scan that ends on request
 * or 20 seconds later, and each result goes straight to the discovery listener. requestMessage
 * stores the connect listener and runs connectDevice, which ends any scan and earlier connection
 * before asking the reader to connect. Reader events become message codes on messageHandler, so
 * listener calls run on the handler's thread. release closes the reader and drops the singleton.
 */
package com.beltezo.rfidlock.util.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dk.bleNfc.Exception.DeviceNoResponseException;
import com.dk.bleNfc.a.a.b;
import com.dk.bleNfc.b.a;
import com.dk.bleNfc.b.e;
import com.beltezo.rfidlock.util.AppUtils;
import com.beltezo.rfidlock.util.LogUtils;
import com.beltezo.rfidlock.util.bluetooth.listener.BluetoothConnectListener;
import com.beltezo.rfidlock.util.bluetooth.listener.BluetoothDiscoveryListener;

public class BluetoothManager {
    /**
     * Volatile so the double-checked read in create sees a fully built instance; release sets it
     * back to null.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile BluetoothManager instance;

    /**
     * Application context, or null when create first ran with null; the reader is built with it.
     */
    private Context context;
    /**
     * Stays null when no context was given, which isDiscovering reports as not discovering.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Built by the first connectDevice and reused on later connections until release clears it.
     */
    private a reader = null;
    private BluetoothDiscoveryListener scanCallback;
    private BluetoothConnectListener connectCallback;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that first calls
     * create; any message it gets, whatever its code, stops the scan.
     */
    @SuppressLint("HandlerLeak")
    private Handler stopSearchHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            stopSearchDevice();
        }
    };

    /**
     * Forwards each scan result to the current discovery listener; rssi and scanRecord are not
     * passed on.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (scanCallback != null) {
                scanCallback.onDeviceFound(device);
            }
        }
    };

    // 50: connection failed or lost, 100: connected, 101: card data read
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {

        // A code 50 sent from the auto-search thread in connectDevice is handled here, so the
        // listener still runs on this handler's thread; each code is dropped when no connect
        // listener is set.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 50:
                    if (connectCallback != null) {
                        connectCallback.onConnectFailed();
                    }
                    break;
                case 100:
                    if (connectCallback != null) {
                        connectCallback.onConnectSuccess();
                    }
                    break;
                case 101:
                    if (connectCallback != null) {
                        connectCallback.onMessageRead((byte[]) msg.obj);
                    }
                    break;
            }
        }
    };

    /**
     * Keeps the application context rather than the caller's, so the long-lived singleton does not
     * hold an Activity.
     */
    private BluetoothManager(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
    }

    /**
     * Does nothing before a connection exists; otherwise stops automatic card search if running,
     * then closes reader.a_4. Failures are printed and swallowed, so the close still runs after a
     * failed stop.
     */
    private void disconnectReader() {
        if (reader == null || reader.a_4 == null) {
            return;
        }
        if (reader.isAutoSearchCard()) {
            try {
                reader.stoptAutoSearchCard();
            } catch (DeviceNoResponseException e1) {
                e1.printStackTrace();
            }
        }
        try {
            reader.a_4.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends any scan and earlier connection first, then routes reader events to messageHandler
     * codes and requests the connection; the outcome arrives later through
     * onReceiveConnectBtDevice.
     */
    private void connectDevice(String address) {
        stopSearchDevice();
        disconnectReader();
        if (reader == null) {
            reader = new a(context);
        }
        reader.setCallBack(new e() {

            @Override
            public void onReceiveConnectBtDevice(boolean connect) {
                // Without a connect listener a successful connection is not followed up: no code
                // is sent and card search never starts.
                if (connectCallback == null) {
                    return;
                }
                if (connect) {
                    messageHandler.sendEmptyMessage(100);
                    // Runs on its own thread because it sleeps 500 ms before talking to the
                    // reader; a DeviceNoResponseException from either call becomes code 50, while
                    // a false result is only logged. It keeps the connected reader, as release
                    // may clear the field meanwhile.
                    final a connectedReader = reader;
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                                boolean isOk = connectedReader.androidFastParams(true);
                                LogUtils.d("开启Android快速参数设置:" + isOk);
                                int count = 0;
                                // One attempt plus up to three retries
                                do {
                                    isOk = connectedReader.startAutoSearchCard((byte) 0x14, (byte) 0x02);
                                } while (!isOk && (count++) < 3);
                                LogUtils.d("开启自动寻卡:" + isOk);
                            } catch (DeviceNoResponseException e1) {
                                messageHandler.sendEmptyMessage(50);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    messageHandler.sendEmptyMessage(50);
                }
            }

            @Override
            public void onReceiveRfnSearchCard(boolean isStatus, int cardType, byte[] cardSn, byte[] cardData) {
                LogUtils.d(AppUtils.bytesToHexString(cardSn));
                // Only the serial number reaches the listener; isStatus, cardType and cardData are
                // not passed on.
                messageHandler.obtainMessage(101, cardSn).sendToTarget();
            }

        });
        // A link lost after connecting is reported as code 50, the same as a failed connect.
        reader.a_4.setOnBledisconnectListener(new b() {

            @Override
            public void onBleDisconnect() {
                LogUtils.d("Device disconnect");
                messageHandler.sendEmptyMessage(50);
            }
        });
        reader.requestConnectBleDevice(address);
    }

    /**
     * The lock is taken only while no instance exists. The context matters only to the call that
     * builds the instance; later calls ignore it until release clears the singleton.
     */
    public static BluetoothManager create(Context context) {
        if (BluetoothManager.instance == null) {
            synchronized (BluetoothManager.class) {
                if (BluetoothManager.instance == null) {
                    BluetoothManager.instance = new BluetoothManager(context);
                }
            }
        }
        return BluetoothManager.instance;
    }

    public boolean isDiscovering() {
        return bluetoothAdapter != null && bluetoothAdapter.isDiscovering();
    }

    /**
     * Besides closing the reader, clears reader, context and the singleton, so the next create
     * builds a new manager.
     */
    public void release() {
        if (reader != null && reader.a_4 != null) {
            if (reader.isAutoSearchCard()) {
                try {
                    reader.stoptAutoSearchCard();
                } catch (DeviceNoResponseException e) {
                    e.printStackTrace();
                }
            }
            reader.a_4.close();
        }
        reader = null;
        context = null;
        instance = null;
    }

    /**
     * The listener is stored before connecting because the reader callbacks read connectCallback
     * when they fire; it replaces any earlier listener.
     */
    public void requestMessage(String address, BluetoothConnectListener callback) {
        connectCallback = callback;
        connectDevice(address);
    }

    /**
     * Replaces any pending stop with one 20000 ms ahead, then ends any scan and connection before
     * starting the LE scan; since stopSearchDevice runs after the new listener is stored, it gets
     * onSearchFinished just before onSearchStart.
     */
    public void searchDevice(BluetoothDiscoveryListener callback) {
        this.scanCallback = callback;
        stopSearchHandler.removeCallbacksAndMessages(null);
        stopSearchHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                stopSearchHandler.sendEmptyMessage(0);
            }
        }, 20000);
        stopSearchDevice();
        disconnectReader();
        if(callback != null) {
            callback.onSearchStart();
        }
        bluetoothAdapter.startLeScan(leScanCallback);
    }

    /**
     * Notifies the listener whether or not a scan is running; connectDevice and the 20-second
     * timer also call this.
     */
    public void stopSearchDevice() {
        if(scanCallback != null) {
            scanCallback.onSearchFinished();
        }
        bluetoothAdapter.stopLeScan(leScanCallback);
    }
}
