/*
 * Hosts the electronic-lock step and forwards device connection, device search and RFID
 * lock-number lookups to a presenter it creates in onCreate, passing itself as that presenter's
 * view. The presenter keeps the lock number and RFID it obtains. The next-step button reads both
 * values at click time and reports them with LockType.Electronic to the registered listener.
 */
package com.beltezo.rfidlock.fragment.lock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.lock.DeviceContract
import com.beltezo.rfidlock.fragment.base.UsbRFIDLockFragment
import com.beltezo.rfidlock.listener.ButtonClickListener
import com.beltezo.rfidlock.presenter2.BluetoothConnectPresenter
import com.beltezo.rfidlock.types.LockType

class ElectronicLockFragment : UsbRFIDLockFragment(), AdapterView.OnItemClickListener, DeviceContract.DeviceView {
    private var onButtonClickListener: ButtonClickListener? = null
    private lateinit var mPresenter: DeviceContract.DevicePresenter

    companion object {
        fun newInstance(): ElectronicLockFragment {
            return ElectronicLockFragment()
        }
    }

    override fun connectDevice(macAddress: String) {
        mPresenter.connectDevice(macAddress)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter must exist before any forwarded call, because it is lateinit and an
        // earlier access would throw UninitializedPropertyAccessException.
        mPresenter = BluetoothConnectPresenter(context, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        // Runs after the base class has built the view, so the inherited btnNextStep can be
        // configured here.
        initNextButton()
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is released together with the fragment, and the listener is cleared so the
        // host is not kept alive.
        mPresenter.onDestroy()
        onButtonClickListener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun requestRFIDLockNumber(rfid: String) {
        mPresenter.requestRFIDLockNumber(rfid)
    }

    fun setListener(listener: ButtonClickListener) {
        onButtonClickListener = listener
    }

    override fun startSearch() {
        mPresenter.searchDevice()
    }

    // Sets up the next-step button to pass the read lock number and RFID on
    private fun initNextButton() {
        btnNextStep.setText(R.string.next_step)
        btnNextStep.setOnClickListener {
            // If no listener is set, the click does nothing.
            onButtonClickListener?.onButtonClick(
                LockType.Electronic,
                mPresenter.getLockNum(),
                mPresenter.getRFID()
            )
        }

    }

}
