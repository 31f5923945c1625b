/*
 * Same presenter calls as the Bluetooth device contract, but its view navigates to quick writing
 * with an RFID string.
 */
package com.beltezo.rfidlock.bluetooth;

public interface QuickWriteContract {

	interface QuickWritePresenter {
		void searchDevice();

		void requestRFIDLockNumber(String tag);

		void connectDevice(String address);

		void onDestroy();
	}

	interface QuickWriteView extends BluetoothView {
		void navigateToQuickWrite(String rfid);
	}
}
