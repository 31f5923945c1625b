/*
 * Runs the ordinary-lock entry page: the user scans a QR code with a ZXingView or types the lock
 * number, then the next-step button hands that number to a listener. Scanning follows visibility.
 * setUserVisibleHint records whether the page is fully visible and starts or stops the scanner,
 * onResume restarts it only when that flag is set, and onPause stops the camera. Each successful
 * scan plays a sound, writes the result into the lock-number field and starts the next recognition
 * at once.
 */
package com.beltezo.rfidlock.fragment.lock2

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
import com.beltezo.rfidlock.presenter.check.CheckStatePresenter
import com.beltezo.rfidlock.types.LockType
import com.beltezo.rfidlock.util.AppUtils
import com.beltezo.rfidlock.view.exception.LogisticBaseContract

/**
 * A simple [Fragment] subclass.
 *
 */
class OrdinaryLockFragment : BaseFragment(), QRCodeView.Delegate, LogisticBaseContract.LogisticBaseView {

    private lateinit var presenter: CheckStatePresenter

    /**
     * Set by the host through setListener and cleared in onDestroy; while it is null, the next
     * button does nothing.
     */
    private var onButtonClickListener: ButtonClickListener? = null
    // 记录当前页面是否是完全可见的状态
    private var userVisible: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        presenter = CheckStatePresenter(context, this)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.fragment_scan_ordinary_lock, container, false)
        initViews(view)
        return view
    }

    private fun initViews(view: View?) {
        view?.findViewById<ZXingView>(R.id.zxingview)?.setDelegate(this)

        val btnNext = view?.findViewById<Button>(R.id.btn_next_step)
        btnNext?.setText(R.string.next_step)
        btnNext?.setOnClickListener { _ ->
            val lockNumber = view?.findViewById<EditText>(R.id.et_lock_num)?.text.toString()
            // The field's text fills both the lock-number and the second argument of
            // onButtonClick.
            onButtonClickListener?.onButtonClick(LockType.Ordinary, lockNumber, lockNumber)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        onButtonClickListener = null
    }

    override fun onDestroyView() {
        // The scanner is released while the fragment's view still exists.
        view?.findViewById<ZXingView>(R.id.zxingview)?.onDestroy()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // The camera stops on every pause; onResume restarts scanning only if userVisible is still
        // true.
        view?.findViewById<ZXingView>(R.id.zxingview)?.stopCamera()
    }

    override fun onResume() {
        super.onResume()
        // ordinaryLock界面可见时再开启扫码扫描
        if (userVisible) {
            // showScanRect draws the scan frame, and startSpotDelay(0) begins recognition with no
            // delay.
            view?.findViewById<ZXingView>(R.id.zxingview)?.showScanRect()
            view?.findViewById<ZXingView>(R.id.zxingview)?.startSpotDelay(0)
        }
    }

    fun setListener(listener: ButtonClickListener) {
        onButtonClickListener = listener
    }

    /**
     * 二维码扫码成功后会调用
     * 二维码扫描成功
     *
     * @param result 扫描结果
     */
    override fun onScanQRCodeSuccess(result: String) {
        AppUtils.playSound(context)

        // Restarting recognition right away keeps scanning running, so a later scan overwrites the
        // field again.
        view?.findViewById<ZXingView>(R.id.zxingview)?.startSpotDelay(0)
        view?.findViewById<EditText>(R.id.et_lock_num)?.setText(result)
    }

    /**
     * 当摄像头打开错误时调用
     * 摄像头打开错误
     */
    override fun onScanQRCodeOpenCameraError() {
    }

    /**
     * fragment可见到不可见切换的时候会调用
     * 只有该OrdinaryLockFragment完全可见时才进行扫码扫描
     * 否则关闭扫码
     * @param isVisibleToUser
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Kept because the hint can arrive before the view exists; the calls below then do
        // nothing, and onResume starts scanning from this flag.
        userVisible = isVisibleToUser

        if (isVisibleToUser) {
            view?.findViewById<ZXingView>(R.id.zxingview)?.showScanRect()
            view?.findViewById<ZXingView>(R.id.zxingview)?.startSpotDelay(0)
        } else {
            // Hiding the page also stops the camera, so a page that is off screen does not keep it
            // open.
            view?.findViewById<ZXingView>(R.id.zxingview)?.stopSpotAndHiddenRect()
            view?.findViewById<ZXingView>(R.id.zxingview)?.stopCamera()
        }
    }

    companion object {

        /**
         * 建议fragment创建使用newInstance方法创建实例。
         *
         * @return A new instance of fragment OrdinaryLockFragment.
         */
        fun newInstance(): OrdinaryLockFragment {
            return OrdinaryLockFragment()
        }
    }
}
