package com.beltezo.rfidlock.fragment.bluetooth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.fragment.BaseFragment
import com.beltezo.rfidlock.listener.ButtonClickListener
import com.beltezo.rfidlock.presenter.bluetooth.BluetoothBasePresenter
import com.beltezo.rfidlock.types.LockType
import com.beltezo.rfidlock.util.AppUtils
import com.beltezo.rfidlock.view.device.ReadyContract

/**
 * Ordinary Lock Fragment:
 *   1. with mobile's camera to scan lock number from QR Code
 *   2. with typing information by user
 */
class OrdinaryLockScanFragment : BaseFragment(), QRCodeView.Delegate, ReadyContract.ReadyView {
    /**
     * Companion Object
     */
    companion object {
        /**
         * Factory for the fragment; it takes no arguments, so there is nothing to restore from a
         * Bundle.
         */
        fun newInstance(): OrdinaryLockScanFragment {
            return OrdinaryLockScanFragment()
        }
    }

    // Flags
    private var userVisible = false
    // status
    private var presenter: ReadyContract.ReadyPresenter? = null
    // listener
    private var onButtonClickListener: ButtonClickListener? = null

    /**
     * setup each Views
     */
    private fun setupViews(rootView: View?) {
        // ---
        // Setup QR Code Scan View
        rootView?.findViewById<ZXingView>(R.id.zxingview)?.setDelegate(this)
        // ---
        // setup Next Step Button
        // first, set Button text
        rootView?.findViewById<Button>(R.id.btn_next_step)?.setText(R.string.next_step)
        // second, Set Button background.
        rootView?.findViewById<Button>(R.id.btn_next_step)?.setBackgroundResource(R.drawable.btn_warning_shape)
        // Third, Set click listener for the button
        rootView?.findViewById<Button>(R.id.btn_next_step)?.setOnClickListener {
            // Get Lock Number
            val lockNumber = rootView.findViewById<EditText>(R.id.et_lock_num)?.text.toString()
            val rfid = ""
            // send to Next STEP
            onButtonClickListener?.onButtonClick(LockType.Ordinary, lockNumber, rfid)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is created once per fragment instance, before any view exists, so it
        // outlives view recreation.
        presenter = BluetoothBasePresenter(context = context, view = this)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflation is not attached to the container; the fragment manager attaches the returned
        // view itself.
        val rootView = inflater?.inflate(R.layout.fragment_scan_ordinary_lock, container, false)
        // setup Views
        setupViews(rootView)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is dropped so the host is not kept alive.
        onButtonClickListener = null
    }

    override fun onDestroyView() {
        // The scanner is released while the fragment's view still exists.
        view?.findViewById<ZXingView>(R.id.zxingview)?.onDestroy()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // The camera is released whenever the fragment pauses, even while it is the visible page,
        // so onResume must restart scanning.
        view?.findViewById<ZXingView>(R.id.zxingview)?.stopCamera()
    }

    override fun onResume() {
        super.onResume()
        // The visibility hint may arrive before or after resume; checking the stored flag here
        // restarts scanning only on the page the user actually sees.
        if (userVisible) {
            // if this fragment is visiable to the user,
            // START QRCode scaning
            view?.findViewById<ZXingView>(R.id.zxingview)?.showScanRect()
            // A delay of zero starts recognition at once.
            view?.findViewById<ZXingView>(R.id.zxingview)?.startSpotDelay(0)
        }
    }

    override fun onScanQRCodeOpenCameraError() {
        // 打开相机出错
    }

    /**
     * Each decoded result replaces the text field, so the field always holds the latest scan and
     * the user may still edit it before pressing the button.
     */
    override fun onScanQRCodeSuccess(result: String) {
        // 播放短促的提示音
        AppUtils.playSound(context)
        // 识别到二维码,调用startSpotDelay(0)继续识别
        view?.findViewById<ZXingView>(R.id.zxingview)?.startSpotDelay(0)
        // 将结果显示！
        view?.findViewById<EditText>(R.id.et_lock_num)?.setText(result)
    }

    /**
     * set listener for this fragment
     */
    fun setListener(listener: ButtonClickListener) {
        onButtonClickListener = listener
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The flag is stored first because this hint can be delivered before the view exists; the
        // view calls below then do nothing, and onResume starts scanning later.
        userVisible = isVisibleToUser
        if (isVisibleToUser) {
            // if this fragment is visiable to the user,
            // START QRCode scaning
            view?.findViewById<ZXingView>(R.id.zxingview)?.showScanRect()
            // Scanning starts only on the page shown to the user, so fragments in the same pager
            // do not share the camera.
            view?.findViewById<ZXingView>(R.id.zxingview)?.startSpotDelay(0)
        } else {
            // STOP QRCode scaning
            view?.findViewById<ZXingView>(R.id.zxingview)?.stopSpotAndHiddenRect()
            // Hiding the frame alone would keep the camera open on a page the user cannot see.
            view?.findViewById<ZXingView>(R.id.zxingview)?.stopCamera()
        }
    }
}
