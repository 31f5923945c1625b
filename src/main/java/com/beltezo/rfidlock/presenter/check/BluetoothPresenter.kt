/*
 * Bridges a Bluetooth reader and a lock lookup for the view. It lists bonded and newly discovered
 * named devices, connects to a chosen address and remembers it. During discovery it may reconnect
 * automatically to the remembered address until one connection succeeds. Bytes read from the
 * device become a hex string that is sent to the server, and the returned RFID and lock number are
 * kept for the getters and shown on the view. Every Bluetooth call goes through a nullable
 * manager, so when that manager is null those calls do nothing.
 */
package com.beltezo.rfidlock.presenter.check

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.text.TextUtils
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.model.LockModel
import com.beltezo.rfidlock.network.RemoteApi
import com.beltezo.rfidlock.network.ResponseCallback
import com.beltezo.rfidlock.util.AppUtils
import com.beltezo.rfidlock.util.bluetooth.BluetoothManager
import com.beltezo.rfidlock.util.bluetooth.listener.BluetoothConnectListener
import com.beltezo.rfidlock.util.bluetooth.listener.BluetoothDiscoveryListener
import com.beltezo.rfidlock.view.exception.BluetoothConnectContract

class BluetoothPresenter(mContext: Context, mView: BluetoothConnectContract.BluetoothConnectView) :
        BluetoothConnectContract.BluetoothConnectPresenter,
        BluetoothConnectListener,
        BluetoothDiscoveryListener {
    private val context = mContext
    private val view = mView
    private var rawRfid = ""
    /**
     * Cleared by the first successful connection, which stops onDeviceFound from starting further
     * automatic reconnects.
     */
    private var autoReconnect = true
    private var rfid = ""
    private var lockNumber = ""
    private var bluetooth = BluetoothManager.create(context)
    /**
     * Read once at construction, so an address saved later by connectDevice only takes effect for
     * a presenter created afterwards.
     */
    private val lastAddress: String = AppUtils.getLastBluetoothAddress(context)

    override fun connectDevice(mac: String) {
        bluetooth?.requestMessage(mac, this)
        AppUtils.setSharedPreferences(context, "lastBluetoothAddress", mac)
    }

    override fun getLockNum(): String {
        return this.lockNumber
    }

    override fun getRFID(): String {
        return this.rfid
    }

    override fun onConnectFailed() {
        view.showBluetoothDisconnect()
        view.showMessage(R.string.bluetooth_connect_failed)
    }

    override fun onConnectSuccess() {
        view.showBluetoothConnected()
        this.autoReconnect = false
    }

    override fun onDestroy() {
        bluetooth?.release()
    }

    override fun onDeviceBonded(bluetoothDevices: MutableSet<BluetoothDevice>) {
        for (btd in bluetoothDevices) {
            if (!TextUtils.isEmpty(btd.name)) {
                view.updateBluetoothList(btd.name, btd.address)
            }
        }
    }

    override fun onDeviceFound(btd: BluetoothDevice) {
        // Only named, unbonded devices are handled here; bonded ones reach the list through
        // onDeviceBonded instead.
        if (!TextUtils.isEmpty(btd.name) && btd.bondState == BluetoothDevice.BOND_NONE) {
            if (this.autoReconnect
                    && !TextUtils.isEmpty(lastAddress)
                    && lastAddress == btd.address) {
                bluetooth?.requestMessage(btd.address, this)
                view.showMessage(R.string.start_reconnect_bluetooth)
            }
            view.updateBluetoothList(btd.name, btd.address)
        }
    }

    override fun onMessageRead(bytes: ByteArray) {
        this.rawRfid = AppUtils.bytesToHexString(bytes)
        requestRFIDLockNumber(this.rawRfid)
    }

    override fun onSearchFinished() {
        view.showStopSearch()
    }

    override fun onSearchStart() {
        view.showStartSearch()
    }

    override fun requestRFIDLockNumber(rfid: String) {
        view.showProgress()
        RemoteApi.getLockByRFID(context, rfid, object : ResponseCallback<LockModel> {
            override fun onFailure(message: String?, code: Int) {
                view.hideProgress()
                view.showMessage(message)
            }

            override fun onSuccess(response: LockModel) {
                view.hideProgress()
                // Stores the RFID returned by the server, not the raw hex read from the device,
                // and getRFID returns this value.
                this@BluetoothPresenter.rfid = response.rfid
                lockNumber = response.number
                view.setRFIDLockNumber(lockNumber)
            }
        })
    }

    override fun searchDevice() {
        // Starting only when no discovery is running avoids restarting a search that is already in
        // progress.
        if (bluetooth != null && bluetooth!!.isDiscovering == false) // 开始搜索设备
            bluetooth?.searchDevice(this)
    }

}
