/*
 * Connects to a Bluetooth reader and turns each message it reads into a hex rfid string that opens
 * the quick-write page. The presenter listens for its own connect and discovery events: discovery
 * adds named devices to the view's list, and until a connection succeeds, finding the last stored
 * address starts a reconnect. connectDevice stores the chosen address, but lastAddress is read
 * only once at construction, so this instance keeps the older value. onDestroy releases the
 * manager.
 */
package com.beltezo.rfidlock.presenter.quick

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.text.TextUtils
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.util.AppUtils
import com.beltezo.rfidlock.util.bluetooth.BluetoothManager
import com.beltezo.rfidlock.util.bluetooth.listener.BluetoothConnectListener
import com.beltezo.rfidlock.util.bluetooth.listener.BluetoothDiscoveryListener
import com.beltezo.rfidlock.bluetooth.QuickWriteContract

class BluetoothReadPresenter(
    private val mContext: Context,
    private val mView: QuickWriteContract.QuickWriteView
) : QuickWriteContract.QuickWritePresenter, BluetoothConnectListener, BluetoothDiscoveryListener {

    /**
     * Stays true until the first successful connection; after that, discovered devices never
     * trigger a reconnect here.
     */
    private var autoReconnect = true
    /**
     * Read once when the presenter is built; later writes by connectDevice do not change it.
     */
    private val lastAddress: String = AppUtils.getLastBluetoothAddress(mContext)

    /**
     * Every use goes through ?. so if create returns null, connecting, searching and releasing all
     * do nothing.
     */
    private var bluetoothManager: BluetoothManager? = BluetoothManager.create(mContext)

    override fun requestRFIDLockNumber(rfid: String) {
        //navigate to the quick write page.
        mView.navigateToQuickWrite(rfid)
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
        // The presenter is passed as listener, so connect results and read bytes come back to the
        // callbacks below.
        bluetoothManager?.requestMessage(mac, this)
        //remember the device for auto reconnect.
        AppUtils.setSharedPreferences(mContext, "lastBluetoothAddress", mac)
    }

    override fun onMessageRead(bytes: ByteArray?) {
        bytes?.let {
            // A null message is ignored; otherwise the hex text of the bytes is passed on as the
            // rfid.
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
        // Bonded devices are listed without a bond-state check; those with a null or empty name
        // are skipped.
        bluetoothDevices.filter { !TextUtils.isEmpty(it.name) }.forEach {
            val name = it.name
            val address = it.address
            mView.updateBluetoothList(name, address)
        }
    }

    override fun onDeviceFound(btd: BluetoothDevice) {
        // Only unbonded, named devices are handled, so bonded ones reach the list only through
        // onDeviceBonded.
        if (!TextUtils.isEmpty(btd.name) && btd.bondState == BluetoothDevice.BOND_NONE) {
            // A reconnect needs all three conditions; either way the device is then added to the
            // list.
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
