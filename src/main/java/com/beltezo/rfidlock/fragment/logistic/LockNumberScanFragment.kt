package com.beltezo.rfidlock.fragment.logistic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.BaseActivity
import com.beltezo.rfidlock.fragment.BaseFragment
import com.beltezo.rfidlock.listener.ButtonClickListener
import com.beltezo.rfidlock.presenter.LogisticBasePresenter
import com.beltezo.rfidlock.types.LockType
import com.beltezo.rfidlock.util.AppUtils
import com.beltezo.rfidlock.view.order.MessageContract

/**
 * this fragment like OrdinaryLockScanFragment
 */
class LockNumberScanFragment : BaseFragment(), QRCodeView.Delegate, MessageContract.MessageView {
    /**
     * Companion Object
     */
    companion object {
        /**
         * Factory for the fragment; it takes no arguments.
         */
        fun newInstance(): LockNumberScanFragment {
            return LockNumberScanFragment()
        }
    }

    // Flags
    private var userVisible = false
    // status
    private var presenter: LogisticBasePresenter? = null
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
        // second, Set click listener for the button
        rootView?.findViewById<Button>(R.id.btn_next_step)?.setOnClickListener {
            // Get Lock Number
            val lockNumber = rootView.findViewById<EditText>(R.id.et_lock_num)?.text.toString()
            // The same scanned or typed number is sent as both values, so the receiver sees
            // identical lock and RFID numbers.
            val rfidNumber = lockNumber
            // send to Next STEP
            onButtonClickListener?.onButtonClick(LockType.Ordinary, rfidNumber, lockNumber)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is created once per fragment instance, before any view exists.
        presenter = LogisticBasePresenter(context = context, view = this)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Reuses the ordinary-lock scan layout, so the view ids match those in
        // OrdinaryLockScanFragment.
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
        // The camera is released on every pause, so onResume must restart scanning.
        view?.findViewById<ZXingView>(R.id.zxingview)?.stopCamera()
    }

    override fun onResume() {
        super.onResume()
        // The visibility hint may come before or after resume; the stored flag lets scanning
        // restart only on the visible page.
        if (userVisible) {
            // if this fragment is visiable to the user,
            // START QRCode scaning
            view?.findViewById<ZXingView>(R.id.zxingview)?.showScanRect()
            view?.findViewById<ZXingView>(R.id.zxingview)?.startSpotDelay(0)
        }
    }

    override fun onScanQRCodeOpenCameraError() {
        // 打开相机出错
    }

    /**
     * Each decoded result overwrites the text field, and scanning goes on, so the field holds the
     * latest scan.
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
        // Stored before the view calls, because the hint can arrive before the view exists;
        // onResume then starts scanning.
        userVisible = isVisibleToUser
        if (isVisibleToUser) {
            // if this fragment is visiable to the user,
            // START QRCode scaning
            view?.findViewById<ZXingView>(R.id.zxingview)?.showScanRect()
            view?.findViewById<ZXingView>(R.id.zxingview)?.startSpotDelay(0)
        } else {
            // STOP QRCode scaning
            view?.findViewById<ZXingView>(R.id.zxingview)?.stopSpotAndHiddenRect()
            // Hiding the frame alone would leave the camera open on a hidden page.
            view?.findViewById<ZXingView>(R.id.zxingview)?.stopCamera()
        }
    }

    override fun showMessage(messageId: Int) {
        // dismiss progress
        (activity as BaseActivity).hideProgress()
        AppUtils.showInfo(context, messageId)
    }

}
