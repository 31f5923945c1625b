/*
 * Lets the user find and connect an electronic lock over Bluetooth, then passes its lock number
 * and RFID on to the host. The view calls connectDevice, requestRFIDLockNumber and startSearch are
 * handed straight to a BluetoothPresenter that is created in onCreate. The Next Step button sends
 * LockType.Electronic, together with the presenter's current values, to the listener given through
 * setListener. mPresenter is lateinit, so none of these calls may run before onCreate.
 */
package com.beltezo.rfidlock.fragment.bluetooth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.fragment.base.UsbRFIDLockFragment
import com.beltezo.rfidlock.listener.ButtonClickListener
import com.beltezo.rfidlock.presenter.bluetooth.BluetoothPresenter
import com.beltezo.rfidlock.types.LockType
import com.beltezo.rfidlock.view.device.BluetoothDeviceContract

/**
 * Device Connecting Fragment
 */
class ElectronicLockFragment : UsbRFIDLockFragment(), AdapterView.OnItemClickListener, BluetoothDeviceContract.BluetoothDeviceView {

    /**
     * Companion Object
     */
    companion object {
        fun newInstance(): ElectronicLockFragment {
            return ElectronicLockFragment()
        }
    }

    // listener
    private var onButtonClickListener: ButtonClickListener? = null

    // status
    private lateinit var mPresenter: BluetoothDeviceContract.BluetoothDevicePresenter

    /**
     * setup the Next Step Button
     */
    private fun initNextButton() {
        btnNextStep.setText(R.string.next_step)
        btnNextStep.setBackgroundResource(R.drawable.btn_warning_shape)
        // getLockNum and getRFID are read at click time, not at setup, so the values sent are
        // whatever the presenter holds at that moment. With no listener set, a click does nothing.
        btnNextStep.setOnClickListener {
            onButtonClickListener?.onButtonClick(LockType.Electronic, mPresenter.getLockNum(), mPresenter.getRFID())
        }
    }

    override fun connectDevice(macAddress: String) {
        mPresenter.connectDevice(macAddress)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter gets this fragment as its view, so its results return through this class's
        // BluetoothDeviceContract methods.
        mPresenter = BluetoothPresenter(context = context, view = this)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        // setup Next Step Button
        initNextButton()
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is released after the base class's onDestroy, and the listener is dropped
        // so the host is no longer referenced from here.
        mPresenter.onDestroy()
        onButtonClickListener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun requestRFIDLockNumber(rfid: String) {
        mPresenter.requestRFIDLockNumber(rfid)
    }

    /**
     * set listener for this fragment
     */
    fun setListener(listener: ButtonClickListener) {
        onButtonClickListener = listener
    }

    override fun startSearch() {
        mPresenter.searchDevice()
    }
}
