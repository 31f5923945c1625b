/*
 * Lets the user find and connect a Bluetooth lock for a logistics order, then hands its lock
 * number and RFID to the host. connectDevice, requestRFIDLockNumber and startSearch go straight to
 * a BluetoothPresenter that is built in onCreate and talks back through LockBluetoothContract. The
 * Next Step button gets only its text, with no background, and reports LockType.Electronic with
 * the presenter's current values. Because mPresenter is lateinit, no call may come before
 * onCreate.
 */
package com.beltezo.rfidlock.fragment.logistic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.fragment.base.UsbRFIDLockFragment
import com.beltezo.rfidlock.listener.ButtonClickListener
import com.beltezo.rfidlock.presenter.BluetoothPresenter
import com.beltezo.rfidlock.types.LockType
import com.beltezo.rfidlock.view.order.LockBluetoothContract

/**
 * Device Connecting Fragment
 */
class BluetoothLockFragment : UsbRFIDLockFragment(), AdapterView.OnItemClickListener, LockBluetoothContract.LockBluetoothView {

    /**
     * Companion Object
     */
    companion object {
        fun newInstance(): BluetoothLockFragment {
            return BluetoothLockFragment()
        }
    }

    // listener
    private var onButtonClickListener: ButtonClickListener? = null

    // status
    private lateinit var mPresenter: LockBluetoothContract.LockBluetoothPresenter

    /**
     * setup the Next Step Button
     */
    private fun initNextButton() {
        btnNextStep.setText(R.string.next_step)
        // The lock number and RFID are fetched from the presenter when the button is clicked. If
        // setListener was never called, the click is ignored.
        btnNextStep.setOnClickListener {
            onButtonClickListener?.onButtonClick(LockType.Electronic, mPresenter.getLockNum(), mPresenter.getRFID())
        }
    }

    override fun connectDevice(macAddress: String) {
        mPresenter.connectDevice(macAddress)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter's constructor arguments here are positional: the context, then this
        // fragment as the view.
        mPresenter = BluetoothPresenter(context, this)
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
        // The presenter is cleaned up after the base class's onDestroy, and the listener is then
        // cleared.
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
