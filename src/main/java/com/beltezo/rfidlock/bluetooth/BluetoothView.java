/*
 * Callbacks for a Bluetooth screen: add a found device by name and address, and reflect search and
 * connection state.
 */
package com.beltezo.rfidlock.bluetooth;

import com.beltezo.rfidlock.BaseView;

public interface BluetoothView extends BaseView {

	void updateBluetoothList(String name, String address);

	void showStopSearch();

	void showStartSearch();

	void showBluetoothDisconnect();

	void showBluetoothConnected();
}
