/*
 * Drives a Bluetooth lock-reading screen. It starts discovery, lists named devices, and connects
 * to a device the user picks or to the previously used one. It then turns bytes read from that
 * device into a lock lookup on the server. BluetoothManager reports back through the connect and
 * discovery listener methods implemented here, and each result is pushed to the view. Bytes read
 * are hex-encoded and passed to RemoteApi.getLockByRFID, and the answer fills rfid and lockNumber,
 * which getRFID and getLockNum return afterwards. onDestroy releases the manager.
 */
package com.beltezo.rfidlock.presenter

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
import com.beltezo.rfidlock.view.order.LockBluetoothContract

class BluetoothPresenter(private val mContext: Context,
                         private val mView: LockBluetoothContract.LockBluetoothView) : LockBluetoothContract.LockBluetoothPresenter, BluetoothConnectListener, BluetoothDiscoveryListener {

  private var bluetoothManager: BluetoothManager? = BluetoothManager.create(mContext)
  /**
   * Cleared on the first successful connection, so the saved address is auto-connected only until
   * one connection succeeds.
   */
  private var isAutoConnect = true
  private var receivedHex = ""
  private var lockNumber = ""
  private var rfid = ""
  /**
   * Read once at construction, so a MAC saved later by connectDevice is not seen by this
   * instance's auto-reconnect check.
   */
  private val lastAddress: String = AppUtils.getLastBluetoothAddress(mContext)

  override fun connectDevice(mac: String) {
    bluetoothManager?.requestMessage(mac, this)
    // The MAC is stored before any connect result arrives, so even a failed attempt becomes the
    // next saved address.
    AppUtils.setSharedPreferences(mContext, "lastBluetoothAddress", mac)
  }

  override fun onConnectFailed() {
    mView.showBluetoothDisconnect()
    mView.showMessage(R.string.bluetooth_connect_failed)
  }

  override fun onConnectSuccess() {
    mView.showBluetoothConnected()
    isAutoConnect = false
  }

  override fun onDestroy() {
    this.bluetoothManager?.release()
  }

  /**
   * Only bonded devices with a non-empty name reach the list.
   */
  override fun onDeviceBonded(bluetoothDevices: MutableSet<BluetoothDevice>) {
    bluetoothDevices.let {
      it.filter {
        TextUtils.isEmpty(it.name).not()
      }.forEach {
        mView.updateBluetoothList(it.name, it.address)
      }
    }
  }

  override fun onDeviceFound(btd: BluetoothDevice) {
    if (TextUtils.isEmpty(btd.name).not() && btd.bondState == BluetoothDevice.BOND_NONE) {
      // Auto-reconnect fires when a found device's address equals the non-empty saved one and no
      // connection has yet succeeded. The device is still added to the list afterwards.
      if (isAutoConnect && lastAddress.isEmpty().not() && lastAddress == btd.address) {
        bluetoothManager?.requestMessage(btd.address, this)
        mView.showMessage(R.string.start_reconnect_bluetooth)
      }
      mView.updateBluetoothList(btd.name, btd.address)
    }
  }

  override fun onMessageRead(bytes: ByteArray) {
    // Each read replaces receivedHex and starts a new lookup, so a later read overwrites rfid and
    // lockNumber once its answer arrives.
    this.receivedHex = AppUtils.bytesToHexString(bytes)
    this.requestRFIDLockNumber(receivedHex)
  }

  override fun getLockNum() = lockNumber

  override fun getRFID() = rfid

  override fun onSearchFinished() {
    this.mView.showStopSearch()
  }

  override fun onSearchStart() {
    this.mView.showStartSearch()
  }

  /**
   * Until a lookup succeeds or fails with code 1109, getRFID and getLockNum keep their previous
   * values, which start out empty.
   */
  override fun requestRFIDLockNumber(rfid: String) {
    mView.showProgress()
    RemoteApi.getLockByRFID(mContext, rfid, object : ResponseCallback<LockModel> {
      override fun onFailure(message: String?, code: Int) {
        mView.hideProgress()
        // error 1109: use the raw RFID as the lock number
        if(code == 1109) {
          this@BluetoothPresenter.rfid = rfid
          this@BluetoothPresenter.lockNumber = rfid

          mView.setRFIDLockNumber(this@BluetoothPresenter.lockNumber)
        } else {
          mView.showMessage(message)
        }

      }

      override fun onSuccess(response: LockModel) {
        mView.hideProgress()
        this@BluetoothPresenter.rfid = response.rfid
        this@BluetoothPresenter.lockNumber = response.number

        mView.setRFIDLockNumber(this@BluetoothPresenter.lockNumber)
      }
    })
  }

  override fun searchDevice() {
    bluetoothManager?.let {
      // Skips the request while discovery is already running, so repeated calls do not restart it.
      if (it.isDiscovering().not()) {
        it.searchDevice(this)
      }
    }
  }

}
