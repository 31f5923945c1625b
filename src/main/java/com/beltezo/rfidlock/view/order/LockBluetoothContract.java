/*
 * Bluetooth contract for the order flow, built on BluetoothView; its presenter searches, connects
 * by MAC, requests a lock number and returns the lock number and RFID.
 */
package com.beltezo.rfidlock.view.order;

import com.beltezo.rfidlock.view.BluetoothView;

public interface LockBluetoothContract {
    interface LockBluetoothView extends BluetoothView {
    }

    interface LockBluetoothPresenter {
        void searchDevice();

        void connectDevice(String mac);

        void requestRFIDLockNumber(String locknum);

        void onDestroy();

        String getLockNum();

        String getRFID();
    }
}
