/*
 * Connects to a Bluetooth reader, turns each message it reads into a hex rfid string and looks
 * that rfid up through the remote API, showing the returned sender and note in a dialog. The
 * presenter is its own connect and discovery listener, so the manager's callbacks drive the flow.
 * Discovery adds named devices to the view, and until a connection succeeds, finding the stored
 * last address starts a reconnect. connectDevice stores the chosen address, but lastAddress is
 * read only at construction, so this instance keeps the older value. onDestroy releases the
 * manager.
 */
package com.beltezo.rfidlock.presenter.quick

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.text.TextUtils
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.model.QuickReadModel
import com.beltezo.rfidlock.network.RemoteApi
import com.beltezo.rfidlock.network.ResponseCallback
import com.beltezo.rfidlock.util.AppUtils
import com.beltezo.rfidlock.util.bluetooth.BluetoothManager
import com.beltezo.rfidlock.util.bluetooth.listener.BluetoothConnectListener
import com.beltezo.rfidlock.util.bluetooth.listener.BluetoothDiscoveryListener
import com.beltezo.rfidlock.bluetooth.BluetoothDeviceContract

class QuickReadPresenter(private val mContext: Context, private val mView: BluetoothDeviceContract.BluetoothDeviceDialogView) :
    BluetoothDeviceContract.BluetoothDevicePresenter, BluetoothConnectListener, BluetoothDiscoveryListener {

    /**
     * Each use goes through ?. so if create returns null, connecting, searching and releasing all
     * do nothing.
     */
    private var bluetoothManager: BluetoothManager? = BluetoothManager.create(mContext)

    /**
     * Cleared by the first successful connection and never set again, which ends auto reconnect
     * for this instance.
     */
    private var autoReconnect = true
    /**
     * Read once at construction and not refreshed when connectDevice stores a new address.
     */
    private val lastAddress: String = AppUtils.getLastBluetoothAddress(mContext)

    /**
     * Progress is shown before the request, and both callbacks hide it, so it is cleared on
     * success and on failure.
     */
    override fun requestRFIDLockNumber(rfid: String) {
        //show progress.
        mView.showProgress()

        val callback = object : ResponseCallback<QuickReadModel> {
            override fun onFailure(message: String?, code: Int) {
                //hide progress.
                mView.hideProgress()
                mView.showMessage(message)
            }

            override fun onSuccess(response: QuickReadModel) {
                //hide progress.
                mView.hideProgress()
                // Only sender and note from the reply reach the view.
                mView.showDialog(response.sender, response.note)
            }
        }
        RemoteApi.queryQuickLogistics(mContext, rfid, callback)
    }

    //------------------------------------//

    override fun onConnectFailed() {
        mView.showBluetoothDisconnect()
        mView.showMessage(R.string.bluetooth_connect_failed)
    }

    override fun onConnectSuccess() {
        mView.showBluetoothConnected()
        autoReconnect = false
    }

    override fun connectDevice(mac: String) {
        // Connect results and read bytes come back to this presenter's callbacks.
        bluetoothManager?.requestMessage(mac, this)
        //remember the device for auto reconnect.
        AppUtils.setSharedPreferences(mContext, "lastBluetoothAddress", mac)
    }

    override fun onMessageRead(bytes: ByteArray?) {
        bytes?.let {
            // Each non-null message starts its own lookup; a null one is ignored.
            val rfid = AppUtils.bytesToHexString(it)
            requestRFIDLockNumber(rfid)
        }
    }

    //------------------------------------//

    override fun onDestroy() {
        bluetoothManager?.release()
    }

    //------------------------------------//

    override fun searchDevice() {
        bluetoothManager?.let {
            // A search already running is not started again.
            if (!it.isDiscovering) {
                it.searchDevice(this)
            }
        }
    }

    override fun onDeviceBonded(bluetoothDevices: Set<BluetoothDevice>) {
        // Bonded devices are listed without a bond-state check; null or empty names are skipped.
        bluetoothDevices.filter { !TextUtils.isEmpty(it.name) }.forEach {
            val name = it.name
            val address = it.address
            mView.updateBluetoothList(name, address)
        }
    }

    override fun onDeviceFound(btd: BluetoothDevice) {
        // Bonded devices are skipped here, so they are listed only through onDeviceBonded.
        if (!TextUtils.isEmpty(btd.name) && btd.bondState == BluetoothDevice.BOND_NONE) {
            // A reconnect needs all three conditions; the device is added to the list either way.
            if (autoReconnect && !TextUtils.isEmpty(lastAddress) && lastAddress == btd.address) {
                //auto reconnect.
                bluetoothManager?.requestMessage(btd.address, this)
                mView.showMessage(R.string.start_reconnect_bluetooth)
            }

            //add bluetooth device.
            val name = btd.name
            val address = btd.address
            mView.updateBluetoothList(name, address)
        }
    }

    override fun onSearchStart() {
        mView.showStartSearch()
    }

    override fun onSearchFinished() {
        mView.showStopSearch()
    }
}
