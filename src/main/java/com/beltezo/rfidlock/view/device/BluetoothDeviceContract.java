/*
 * Bluetooth contract for the device screen, built on the shared BluetoothView; its presenter
 * searches, connects by MAC, requests a lock number and returns the lock number and RFID.
 */
package com.beltezo.rfidlock.view.device;

import com.beltezo.rfidlock.view.BluetoothView;

public interface BluetoothDeviceContract {
    interface BluetoothDeviceView extends BluetoothView {
    }

    interface BluetoothDevicePresenter {
        void searchDevice();

        void connectDevice(String mac);

        void requestRFIDLockNumber(String locknum);

        void onDestroy();

        String getLockNum();

        String getRFID();
    }
}
