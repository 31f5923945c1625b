/*
 * Runs the RFID lock entry page on top of UsbRFIDLockFragment, which builds the layout and its
 * next-step button. This class forwards device search, connection and RFID-to-lock-number requests
 * to a BluetoothPresenter. The next button reports an electronic lock, with the lock number and
 * RFID the presenter holds, to a listener that the host sets.
 */
package com.beltezo.rfidlock.fragment.lock2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.fragment.base.UsbRFIDLockFragment
import com.beltezo.rfidlock.listener.ButtonClickListener
import com.beltezo.rfidlock.presenter.check.BluetoothPresenter
import com.beltezo.rfidlock.types.LockType
import com.beltezo.rfidlock.view.exception.BluetoothConnectContract

class RfidLockFragment: UsbRFIDLockFragment(), AdapterView.OnItemClickListener, BluetoothConnectContract.BluetoothConnectView {

    private lateinit var mPresenter: BluetoothConnectContract.BluetoothConnectPresenter

    private var onButtonClickListener: ButtonClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created in onCreate, which runs before onCreateView, so the lateinit presenter exists by
        // the time the next button's handler can read it.
        mPresenter = BluetoothPresenter(context, this)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Runs after the base class has built the view, which the button's setup depends on.
        initNextButton()
        return view
    }

    private fun initNextButton() {
        btnNextStep.setText(R.string.next_step)
        // lockNum and rfid are read when the button is clicked, so they reflect the presenter's
        // latest values.
        btnNextStep.setOnClickListener { _ -> onButtonClickListener?.onButtonClick(LockType.Electronic, mPresenter.lockNum, mPresenter.rfid) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is shut down first, and the listener is cleared after it, so later button
        // clicks reach no host.
        mPresenter.onDestroy()
        onButtonClickListener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * connectDevice, startSearch and requestRFIDLockNumber do nothing but forward to the
     * presenter.
     */
    override fun connectDevice(macAddress: String) {
        mPresenter.connectDevice(macAddress)
    }

    override fun startSearch() {
        mPresenter.searchDevice()
    }

    override fun requestRFIDLockNumber(rfid: String) {
        mPresenter.requestRFIDLockNumber(rfid)
    }

    fun setListener(listener: ButtonClickListener) {
        onButtonClickListener = listener
    }

    companion object {

        /**
         * 建议fragment创建使用newInstance方法创建实例。
         *
         * @return A new instance of fragment RfidLockFragment.
         */
        fun newInstance(): RfidLockFragment {
            return RfidLockFragment()
        }
    }
}
