/*
 * Bluetooth contract for the exception flow, built on the shared BluetoothView; its presenter
 * searches, connects by MAC, requests a lock number and returns the lock number and RFID.
 */
package com.beltezo.rfidlock.view.exception;

import com.beltezo.rfidlock.view.BluetoothView;

public interface BluetoothConnectContract {
    interface BluetoothConnectView extends BluetoothView {
    }

    interface BluetoothConnectPresenter {
        void searchDevice();

        void connectDevice(String mac);

        void requestRFIDLockNumber(String locknum);

        void onDestroy();

        String getLockNum();

        String getRFID();
    }
}
