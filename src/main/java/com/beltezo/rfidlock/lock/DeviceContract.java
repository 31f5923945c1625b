package com.beltezo.rfidlock.lock;

import com.beltezo.rfidlock.view.BluetoothView;

public interface DeviceContract {

	interface DevicePresenter {

		void searchDevice();

		void requestRFIDLockNumber(String tag);

		void connectDevice(String address);

		void onDestroy();

		/**
		 * getRFID and getLockNum return values held by the presenter after a device request.
		 */
		String getRFID();

		String getLockNum();
	}

	/**
	 * Extends BluetoothView rather than BaseView, unlike the other contracts in this package.
	 */
	interface DeviceView extends BluetoothView {
	}
}
