/*
 * Base screen that lets the user reach a lock either over NFC or over Bluetooth, picking the panel
 * on every resume from whether an NFC adapter exists and is switched on. The Bluetooth path runs
 * in order: location permission check (request code 2), system enable request (code 3), then the
 * subclass's startSearch. BluetoothView callbacks then fill and trim bluetoothList and switch
 * between the searching and connected layouts. Subclasses supply connectDevice and startSearch.
 */
package com.beltezo.rfidlock.activity.quickLogistic

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.nfc.NfcActivity
import com.beltezo.rfidlock.adapter.BluetoothDeviceAdapter
import com.beltezo.rfidlock.bluetooth.BluetoothView
import com.beltezo.rfidlock.model.BluetoothModel
import com.beltezo.rfidlock.util.AppUtils

abstract class QuickBaseActivity : NfcActivity(),
  AdapterView.OnItemClickListener, BluetoothView{

  private var listAdapter: BluetoothDeviceAdapter? = null
  /**
   * Backs listAdapter directly, so edits show only after notifyDataSetChanged. While a search
   * runs, index 0 holds a placeholder row whose address is empty.
   */
  private lateinit var bluetoothList: ArrayList<BluetoothModel>
  private var nfcAdapter: NfcAdapter? = null
  /**
   * Limits the open-NFC prompt in onResume to one showing per activity instance, whether the user
   * confirms or cancels.
   */
  private var shouldShowNfcDialog: Boolean = true

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_ble_nfc)
    // Must run after setContentView, because it looks up views in that layout.
    initViews()
  }

  override fun onResume() {
    super.onResume()
    if (!isNfcEnabled() && shouldShowNfcDialog) {
      AlertDialog.Builder(this)
            .setMessage(R.string.open_nfc)
            .setPositiveButton(R.string.confirm) { _, _ -> startActivity(Intent(Settings.ACTION_NFC_SETTINGS)) }
            .setNegativeButton(R.string.cancel, null)
            .create()
            .show()

      // Cleared so that coming back from the NFC settings screen, or any later resume, does not
      // prompt again.
      shouldShowNfcDialog = false
    }
    // Re-checked on every resume, so turning NFC on in settings and returning switches straight to
    // the NFC panel.
    if (isNfcOn()) {
      showNfcView()
    } else {
      showBluetoothView()
    }
  }

  private fun initViews() {

    bluetoothList = ArrayList()
    // The adapter is given the same list instance, not a copy, so later add, remove and clear
    // calls on bluetoothList reach the list view.
    listAdapter = BluetoothDeviceAdapter(this, bluetoothList)
    nfcAdapter = NfcAdapter.getDefaultAdapter(applicationContext)

    findViewById<ListView>(R.id.lvBluetooth).onItemClickListener = this
    findViewById<ListView>(R.id.lvBluetooth).adapter = listAdapter

    /** 解除 */
    findViewById<TextView>(R.id.tvRelease).setOnClickListener {
      // Confirming calls only startSearch, which shows the placeholder row and the searching
      // layout through showStartSearch.
      AlertDialog.Builder(this).setMessage(R.string.confirm_to_disconnect)
              .setPositiveButton(R.string.confirm) { _, _ -> startSearch() }
              .setNegativeButton(R.string.cancel, null)
              .show()
    }

    /** 判断蓝牙是否可用 */
    findViewById<LinearLayout>(R.id.llBluetooth).setOnClickListener {
      // A denial of either location permission leads to a request, but only fine location is asked
      // for, under code 2, which onRequestPermissionsResult handles.
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED
              || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
          // Both branches request the same permission; the rationale branch only adds a message
          // first.
          showMessage(R.string.no_permission_to_use_bluetooth)
          ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 2)
        } else {
          ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 2)
        }
      } else {
        // With permission held, a missing adapter does nothing, and a disabled one gets the system
        // enable prompt under code 3, handled in onActivityResult.
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter != null) {
          if (bluetoothAdapter.isEnabled) {
            startSearch()
          } else {
            val requestBluetooth = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(requestBluetooth, 3)
          }
        }
      }
    }

    /** 确认NFC是否可用 */
    findViewById<LinearLayout>(R.id.llNfc).setOnClickListener {
      // A missing adapter means the device has no NFC; an adapter that is present but switched off
      // gets the same settings prompt as onResume.
      if (nfcAdapter != null) {
        if (!isNfcOn()) {
          AlertDialog.Builder(this).setMessage(R.string.open_nfc)
                  .setPositiveButton(R.string.confirm) { _, _ -> startActivity(Intent(Settings.ACTION_NFC_SETTINGS)) }
                  .setNegativeButton(R.string.cancel, null)
                  .create()
                  .show()
        }
      } else {
        showMessage(R.string.not_support_nfc)
      }
    }
  }

  /**
   * True only when an adapter exists and is enabled; a null adapter or a disabled one both give
   * false. Nothing is registered here.
   */
  private fun isNfcOn(): Boolean {
    return if (nfcAdapter != null) {
      if (nfcAdapter!!.isEnabled) {
        true
      } else {
        false
      }
    } else {
      false
    }
  }

  /**
   * Shows only the NFC container; showBluetoothView sets the same four views the other way round.
   */
  private fun showNfcView() {
    findViewById<LinearLayout>(R.id.elecLockChoose).visibility = View.GONE
    findViewById<RelativeLayout>(R.id.rlNfcContainer).visibility = View.VISIBLE
    findViewById<LinearLayout>(R.id.rlBluetoothContainer).visibility = View.GONE
    findViewById<LinearLayout>(R.id.llChoose).visibility = View.GONE
  }

  private fun showBluetoothView() {
    findViewById<LinearLayout>(R.id.elecLockChoose).visibility = View.VISIBLE
    findViewById<RelativeLayout>(R.id.rlNfcContainer).visibility = View.GONE
    findViewById<TextView>(R.id.tvBluetooth).setText(R.string.bluetooth)
    findViewById<LinearLayout>(R.id.rlBluetoothContainer).visibility = View.VISIBLE
    findViewById<LinearLayout>(R.id.llChoose).visibility = View.VISIBLE
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Only a successful enable request starts a search; a cancelled one leaves the list unchanged.
    if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
      startSearch()
    }
  }

  override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
    val bluetoothModel = bluetoothList[position]
    // The placeholder row has an empty address, so tapping it does nothing.
    if (!TextUtils.isEmpty(bluetoothModel.address)) {
      // The progress shown here is hidden again by showBluetoothConnected or
      // showBluetoothDisconnect.
      showProgress(R.string.loading, false)
      val address = bluetoothList[position].address
      connectDevice(address)
    }
  }

  override fun showStartSearch() {
    bluetoothList.clear()
    // Placeholder with an empty address; showStopSearch finds it at index 0 by its name.
    bluetoothList.add(BluetoothModel(getString(R.string.bluetooth_loading), ""))
    listAdapter?.notifyDataSetChanged()

    showSearchingState()
  }

  override fun updateBluetoothList(name: String, mac: String) {
    val bluetoothModel = BluetoothModel(name, mac)
    val address = bluetoothModel.address

    // Deduplicates by address. For example, if the list holds A and B and A is reported again,
    // countOfSame is 1 and nothing is added, but the list is still refreshed.
    var countOfSame = 0
    for (tempModel in bluetoothList) {
      if (address == tempModel.address) {
        countOfSame++
      }
    }
    if (countOfSame == 0) {
      bluetoothList.add(bluetoothModel)
    }
    listAdapter?.notifyDataSetChanged()
  }

  override fun showStopSearch() {
    if (!bluetoothList.isEmpty()) {
      val content = getString(R.string.bluetooth_loading)
      val firstModel = bluetoothList[0]
      // Removes index 0 only when its name equals the loading text, so a real device at the head
      // of the list stays.
      if (content == firstModel.deviceName) {
        bluetoothList.removeAt(0)
        listAdapter?.notifyDataSetChanged()
      }
    }
  }

  override fun showBluetoothConnected() {
    hideProgress()
    for (bluetoothModel in bluetoothList) {
      // Resets every row's connected flag; the row of the saved address is flagged again below.
      bluetoothModel.isConnected = false
    }
    val address = AppUtils.getLastBluetoothAddress(this)
    for (bluetoothModel in bluetoothList) {
      // An empty saved address skips every row, so the layout stays in its searching state.
      if (TextUtils.isEmpty(address)) continue
      if (address == bluetoothModel.address) {
        bluetoothModel.isConnected = true
        val deviceName = bluetoothModel.deviceName
        showConnectedState(deviceName)
        break
      }
    }
    listAdapter?.notifyDataSetChanged()
  }

  override fun showBluetoothDisconnect() {
    hideProgress()
    for (bluetoothModel in bluetoothList) {
      bluetoothModel.isConnected = false
    }
    listAdapter?.notifyDataSetChanged()
    // A search restarts right after a disconnect, which refills the list through showStartSearch.
    startSearch()
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    // Only the first result is read, matching the single fine location permission requested under
    // code 2.
    if (requestCode == 2 && grantResults.isNotEmpty()) {
      if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter != null) {
          if (bluetoothAdapter.isEnabled) {
            startSearch()
          } else {
            val requestBluetooth = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(requestBluetooth, 3)
          }
        }
      } else {
        showMessage(R.string.no_permission_to_use_bluetooth)
      }
    }
  }

  private fun showSearchingState() {
    // Clears the name that showConnectedState set, and swaps the same views back to the search
    // layout.
    findViewById<TextView>(R.id.tvDeviceName).text = ""
    findViewById<TextView>(R.id.tvDeviceTip).visibility = View.VISIBLE
    findViewById<TextView>(R.id.tvRelease).visibility = View.GONE
    findViewById<LinearLayout>(R.id.llSearchContainer).visibility = View.VISIBLE
    findViewById<RelativeLayout>(R.id.rlBluetoothTip).visibility = View.GONE
  }

  private fun showConnectedState(deviceName: String) {
    findViewById<TextView>(R.id.tvDeviceName).text = deviceName
    findViewById<TextView>(R.id.tvDeviceTip).visibility = View.GONE
    findViewById<TextView>(R.id.tvRelease).visibility = View.VISIBLE
    findViewById<LinearLayout>(R.id.llSearchContainer).visibility = View.GONE
    findViewById<RelativeLayout>(R.id.rlBluetoothTip).visibility = View.VISIBLE
  }

  abstract fun connectDevice(address: String)

  abstract fun startSearch()

  abstract fun requestLockNumber(rfid: String?)

  override fun onTagIdRead(tagId: String) = requestLockNumber(tagId)
}
