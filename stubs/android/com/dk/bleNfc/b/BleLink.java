/*
 * Stand-in for the BLE NFC reader SDK (served by no registry): the reader's Bluetooth link, the
 * type of com.dk.bleNfc.b.a's field a_4. close() drops the link and tells the disconnect listener.
 */
package com.dk.bleNfc.b;

public class BleLink {
    private volatile boolean connected;
    /** Bumped by close(), so a connect still on its way to the main looper is dropped. */
    private volatile int generation;
    private volatile com.dk.bleNfc.a.a.b disconnectListener;

    BleLink() {
    }

    public void setOnBledisconnectListener(com.dk.bleNfc.a.a.b listener) {
        disconnectListener = listener;
    }

    /** Tells the listener only when a link was up, as a real link-loss event would. */
    public void close() {
        generation++;
        if (!connected) {
            return;
        }
        connected = false;
        com.dk.bleNfc.a.a.b listener = disconnectListener;
        if (listener != null) {
            listener.onBleDisconnect();
        }
    }

    boolean isConnected() {
        return connected;
    }

    void setConnected(boolean value) {
        connected = value;
    }

    int generation() {
        return generation;
    }
}
