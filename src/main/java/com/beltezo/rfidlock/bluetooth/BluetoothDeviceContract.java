/*
 * Pairs a presenter for Bluetooth search, connection by address and RFID lock number requests by
 * tag with a view that adds titled dialogs.
 */
package com.beltezo.rfidlock.bluetooth;

public interface BluetoothDeviceContract {

	interface BluetoothDevicePresenter {
		void searchDevice();

		void requestRFIDLockNumber(String tag);

		void connectDevice(String address);

		void onDestroy();
	}

	interface BluetoothDeviceDialogView extends BluetoothView {
		void showDialog(String title, String message);
	}
}
