/*
 * Drives the Bluetooth pairing screen: it starts discovery through BluetoothManager, lists found
 * and bonded devices on the view, and connects to a chosen or remembered address. Bytes read from
 * the connected device are turned into a hex string and sent to the server, whose answer supplies
 * the lock number and RFID that the getters return. The reconnect flag stays true until the first
 * successful connection, so automatic reconnecting to the stored last address is possible only
 * before then. onDestroy releases the manager.
 */
package com.beltezo.rfidlock.presenter2

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.text.TextUtils
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.lock.DeviceContract
import com.beltezo.rfidlock.model.LockModel
import com.beltezo.rfidlock.network.RemoteApi
import com.beltezo.rfidlock.network.ResponseCallback
import com.beltezo.rfidlock.util.AppUtils
import com.beltezo.rfidlock.util.bluetooth.BluetoothManager
import com.beltezo.rfidlock.util.bluetooth.listener.BluetoothConnectListener
import com.beltezo.rfidlock.util.bluetooth.listener.BluetoothDiscoveryListener

class BluetoothConnectPresenter(private val mContext: Context,
                                private val mView: DeviceContract.DeviceView): DeviceContract.DevicePresenter, BluetoothConnectListener, BluetoothDiscoveryListener {

    private var bluetoothManager : BluetoothManager? = null

    private var lockNumber = ""
    private var rfid = ""
    private var lastMessage = ""
    /**
     * Cleared only in onConnectSuccess; while true, finding the stored last address during
     * discovery starts a connection automatically.
     */
    private var needReconnectBluetooth = true
    /**
     * Read once at construction, so an address saved later by connectDevice is not seen by this
     * instance.
     */
    private val lastAddress: String = AppUtils.getLastBluetoothAddress(mContext)

    init {
        bluetoothManager = BluetoothManager.create(mContext)
    }

    override fun onMessageRead(bytes: ByteArray) {
        // The received bytes are hex-encoded and the result is used directly as the RFID for the
        // server lookup.
        lastMessage = AppUtils.bytesToHexString(bytes)
        requestRFIDLockNumber(lastMessage)
    }

    override fun onSearchStart() {
        mView.showStartSearch()
    }

    override fun onDeviceFound(btd: BluetoothDevice) {
        // Only named devices that are not bonded are handled here; bonded devices reach the list
        // through onDeviceBonded.
        if(!TextUtils.isEmpty(btd.name) &&  btd.bondState == BluetoothDevice.BOND_NONE) {
            // An empty stored address never matches, so nothing connects automatically until an
            // address has been saved.
            if (needReconnectBluetooth && !TextUtils.isEmpty(lastAddress) && lastAddress == btd.address) {
                bluetoothManager?.requestMessage(btd.address, this)
                mView.showMessage(R.string.start_reconnect_bluetooth)
            }

            mView.updateBluetoothList(btd.name, btd.address)
        }
    }

    override fun onSearchFinished() {
        mView.showStopSearch()
    }

    override fun onConnectSuccess() {
        mView.showBluetoothConnected()
        needReconnectBluetooth = false
    }

    override fun onConnectFailed() {
        mView.showBluetoothDisconnect()
        mView.showMessage(R.string.bluetooth_connect_failed)
    }

    override fun getLockNum(): String {
        return lockNumber
    }

    override fun getRFID(): String {
        return rfid
    }

    override fun connectDevice(mac: String) {
        bluetoothManager?.requestMessage(mac, this)
        // Saves the chosen address under the key lastBluetoothAddress right after the request,
        // before the connection result is known.
        AppUtils.setSharedPreferences(mContext, "lastBluetoothAddress", mac)
    }

    override fun searchDevice() {
        // Returns early while discovery is already running, so a second search is not started.
        if(bluetoothManager != null && bluetoothManager!!.isDiscovering) {
            return
        }

        bluetoothManager?.searchDevice(this)
    }

    override fun requestRFIDLockNumber(rfid: String) {
        mView.showProgress()
        RemoteApi.getLockByRFID(mContext, rfid, object : ResponseCallback<LockModel> {
            override fun onFailure(errmsg: String?, errcode: Int) {
                mView.hideProgress()
                mView.showMessage(errmsg)
            }

            override fun onSuccess(response: LockModel) {
                mView.hideProgress()
                // Qualified with the class name because the local name rfid would otherwise mean
                // the parameter of requestRFIDLockNumber.
                this@BluetoothConnectPresenter.rfid = response.rfid
                lockNumber = response.number
                mView.setRFIDLockNumber(lockNumber)
            }

        })
    }

    override fun onDeviceBonded(bluetoothDevices: Set<BluetoothDevice>) {

        // Unnamed devices are filtered out first, then each remaining device is added to the
        // view's list.
        val tempList = arrayListOf<BluetoothDevice>()
        for(device in bluetoothDevices) {
            if(!TextUtils.isEmpty(device.name)) {
                tempList.add(device)
            }
        }

        for (device in tempList) {
            mView.updateBluetoothList(device.name, device.address)
        }
    }

    override fun onDestroy() {
        bluetoothManager?.let {
            it.release()
        }
    }
}
