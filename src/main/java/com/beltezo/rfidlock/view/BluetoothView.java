/*
 * Shared view for the Bluetooth screens: it lists found devices by name and MAC and shows search,
 * connection and loading state along with the lock number.
 */
package com.beltezo.rfidlock.view;

import com.beltezo.rfidlock.BaseView;

public interface BluetoothView extends BaseView {
    void updateBluetoothList(String name, String mac);

    @Override
    void showMessage(int desc);

    void showStartSearch();

    void showStopSearch();

    void showBluetoothConnected();

    void showBluetoothDisconnect();

    void setRFIDLockNumber(String locknum);

    void showLoading();
}
