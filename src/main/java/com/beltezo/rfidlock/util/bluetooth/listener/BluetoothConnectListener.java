/*
 * Callbacks for connect success, connect failure or loss, and card bytes read.
 */
package com.beltezo.rfidlock.util.bluetooth.listener;

public interface BluetoothConnectListener {
    void onConnectSuccess();
    void onConnectFailed();
    void onMessageRead(byte[] message);
}
