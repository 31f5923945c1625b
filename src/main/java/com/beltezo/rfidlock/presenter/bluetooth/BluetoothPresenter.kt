/*
 * Lists Bluetooth devices, connects to one and turns the bytes it sends into a lock lookup.
 * searchDevice starts discovery; bonded devices and newly found unbonded ones are added to the
 * view list, and a found device matching the saved address is reconnected once. Each message is
 * hex-encoded and sent to the server, whose reply sets rfid and lockNumber for getRFID and
 * getLockNum. connectDevice saves the chosen address, and onDestroy releases the manager.
 */
package com.beltezo.rfidlock.presenter.bluetooth

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.text.TextUtils
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.model.LockModel
import com.beltezo.rfidlock.network.ResponseCallback
import com.beltezo.rfidlock.network.RemoteApi
import com.beltezo.rfidlock.util.AppUtils
import com.beltezo.rfidlock.util.bluetooth.BluetoothManager
import com.beltezo.rfidlock.util.bluetooth.listener.BluetoothConnectListener
import com.beltezo.rfidlock.util.bluetooth.listener.BluetoothDiscoveryListener
import com.beltezo.rfidlock.view.device.BluetoothDeviceContract

/**
 * <pre>
 *     desc   : 蓝牙设备调研页面处理类，以MAC地址为保存的数据
 * </pre>
 */

class BluetoothPresenter(
        private val context: Context,
        private val view: BluetoothDeviceContract.BluetoothDeviceView
) : BluetoothDeviceContract.BluetoothDevicePresenter,
        BluetoothConnectListener, BluetoothDiscoveryListener {

    /**
     * Bluetooth messages
     */
    private var messageHex: String = ""

    /**
     * whether the last connected device should be reconnected automatically when it is found
     */
    private var autoReconnect: Boolean = true

    /**
     * RFID of current connect device
     */
    private var rfid: String = ""
    /**
     * Empty until a server lookup succeeds.
     */
    private var lockNumber: String = ""
    /**
     * Read once at construction, so an address saved later by connectDevice only takes effect in a
     * new presenter.
     */
    private val lastAddress = AppUtils.getLastBluetoothAddress(context)
    /**
     * Nullable; every use goes through a safe call, so a null manager turns connect, search and
     * release into no-ops.
     */
    private var bluetoothHelper: BluetoothManager? = BluetoothManager.create(context)

    /**
     * The address is saved whether or not the connection later succeeds.
     */
    override fun connectDevice(mac: String) {
        bluetoothHelper?.requestMessage(mac, this)

        AppUtils.setSharedPreferences(context, "lastBluetoothAddress", mac)
    }

    override fun getLockNum(): String {
        return lockNumber
    }

    override fun getRFID(): String {
        return rfid
    }

    override fun onConnectFailed() {
        view.showBluetoothDisconnect()
        view.showMessage(R.string.bluetooth_connect_failed)
    }

    override fun onConnectSuccess() {
        view.showBluetoothConnected()
        // After the first success, found devices no longer trigger an automatic reconnect for the
        // rest of this presenter's life.
        autoReconnect = false
    }

    override fun onDestroy() {
        bluetoothHelper?.release()
    }

    override fun onDeviceBonded(bluetoothDevices: Set<BluetoothDevice>) {
        bluetoothDevices.filter { !TextUtils.isEmpty(it.name) }.forEach {
            view.updateBluetoothList(it.name, it.address)
        }
    }

    override fun onDeviceFound(btd: BluetoothDevice) {
        // Unnamed devices are skipped. Devices that are bonded or bonding are also skipped,
        // because they already arrive through onDeviceBonded.
        if (TextUtils.isEmpty(btd.name) || btd.bondState != BluetoothDevice.BOND_NONE) {
            return
        }

        // Reconnects only while autoReconnect is true and the saved address is not empty and
        // equals this device's address.
        if (autoReconnect && !TextUtils.isEmpty(lastAddress) && lastAddress == btd.address) {
            bluetoothHelper?.requestMessage(btd.address, this)
            view.showMessage(R.string.start_reconnect_bluetooth)
        }

        view.updateBluetoothList(btd.name, btd.address)
    }

    override fun onMessageRead(bytes: ByteArray) {
        // read bytes from Bluetooth device
        messageHex = AppUtils.bytesToHexString(bytes)
        // get RFID lock number
        requestRFIDLockNumber(messageHex)
    }

    override fun onSearchFinished() {
        view.showStopSearch()
    }

    override fun onSearchStart() {
        view.showStartSearch()
    }

    /**
     * The rfid parameter shadows the field, so the field is set through this@BluetoothPresenter.
     * The fields change only on success; a failure keeps the previous values.
     */
    override fun requestRFIDLockNumber(rfid: String) {
        view.showProgress()
        RemoteApi.getLockByRFID(context, rfid, object : ResponseCallback<LockModel> {
            override fun onSuccess(response: LockModel) {
                view.hideProgress()
                this@BluetoothPresenter.rfid = response.rfid
                this@BluetoothPresenter.lockNumber = response.number
                view.setRFIDLockNumber(lockNumber)
            }

            override fun onFailure(message: String?, code: Int) {
                view.hideProgress()
                view.showMessage(message)
            }
        })
    }

    override fun searchDevice() {
        bluetoothHelper?.let {
            // Avoids starting a second discovery while one is already running.
            if (!it.isDiscovering) {
                it.searchDevice(this)
            }
        }
    }
}
