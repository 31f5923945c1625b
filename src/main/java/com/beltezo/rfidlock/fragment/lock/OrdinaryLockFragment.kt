/*
 * Reads a lock number by scanning a QR code into a text field, or from the user typing it in. The
 * next-step button reports that text with LockType.Ordinary. Camera scanning follows the
 * fragment's visibility. setUserVisibleHint and onResume start scanning, and onPause or losing
 * visibility stop it. The visibleToUser flag links these calls, so a resume only restarts the
 * camera when the page is showing. Messages from the HomeView contract hide the host activity's
 * progress indicator before showing the text.
 */
package com.beltezo.rfidlock.fragment.lock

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
import com.beltezo.rfidlock.lock.HomeContract
import com.beltezo.rfidlock.fragment.BaseFragment
import com.beltezo.rfidlock.listener.ButtonClickListener
import com.beltezo.rfidlock.presenter2.LockOperationLauncher
import com.beltezo.rfidlock.types.LockType
import com.beltezo.rfidlock.util.AppUtils

class OrdinaryLockFragment : BaseFragment(), QRCodeView.Delegate, HomeContract.HomeView {
    companion object {
        fun newInstance(): OrdinaryLockFragment {
            return OrdinaryLockFragment()
        }
    }

    private var onButtonClickListener: ButtonClickListener? = null
    /**
     * Holds the most recent visibility hint. onResume reads it because the hint can arrive while
     * the view is absent or the fragment is paused.
     */
    private var visibleToUser: Boolean = false
    private lateinit var launcher: LockOperationLauncher

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        launcher = LockOperationLauncher(context, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater?.inflate(R.layout.fragment_scan_ordinary_lock, container, false)
        initViews(rootView)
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
        // Runs on every pause, whether or not the page is visible.
        view?.findViewById<ZXingView>(R.id.zxingview)?.stopCamera()
    }

    override fun onResume() {
        super.onResume()
        // For example, a fragment that resumes while off-screen in a pager has visibleToUser set
        // to false, so its camera stays off until the hint turns true.
        if (visibleToUser) {
            view?.findViewById<ZXingView>(R.id.zxingview)?.showScanRect()
            view?.findViewById<ZXingView>(R.id.zxingview)?.startSpotDelay(0)
        }
    }

    override fun onScanQRCodeOpenCameraError() {
    }

    override fun onScanQRCodeSuccess(result: String) {
        AppUtils.playSound(context)
        // Scanning restarts after each success so the camera keeps reading, and each new result
        // overwrites the field.
        view?.findViewById<ZXingView>(R.id.zxingview)?.startSpotDelay(0)
        view?.findViewById<EditText>(R.id.et_lock_num)?.setText(result)
    }

    fun setListener(listener: ButtonClickListener) {
        onButtonClickListener = listener
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        visibleToUser = isVisibleToUser
        // Before onCreateView the view is null and these safe calls do nothing. The stored flag
        // then lets onResume start scanning later.
        if (isVisibleToUser) {
            view?.findViewById<ZXingView>(R.id.zxingview)?.showScanRect()
            view?.findViewById<ZXingView>(R.id.zxingview)?.startSpotDelay(0)
        } else {
            view?.findViewById<ZXingView>(R.id.zxingview)?.stopSpotAndHiddenRect()
            view?.findViewById<ZXingView>(R.id.zxingview)?.stopCamera()
        }
    }

    override fun showMessage(messageId: Int) {
        (activity as BaseActivity).hideProgress()
        AppUtils.showInfo(context, messageId)
    }

    private fun initViews(rootView: View?) {
        rootView?.findViewById<ZXingView>(R.id.zxingview)?.setDelegate(this)
        rootView?.findViewById<Button>(R.id.btn_next_step)?.setText(R.string.next_step)
        rootView?.findViewById<Button>(R.id.btn_next_step)?.setOnClickListener {
            val lockNum =
                rootView?.findViewById<EditText>(R.id.et_lock_num)?.text.toString()
            // An ordinary lock has only the scanned number, so the same value is passed as both
            // lock number and RFID.
            onButtonClickListener?.onButtonClick(LockType.Ordinary, lockNum, lockNum)
        }

    }


}
