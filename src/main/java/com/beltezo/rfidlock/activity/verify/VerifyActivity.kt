/*
 * Scans QR codes with the ZXingView camera view and puts the decrypted lock number into the
 * et_lock_num field. The activity registers itself as the scan delegate in onCreate, starts
 * spotting with the framing rectangle in onResume, stops the camera in onPause and releases the
 * view in onDestroy. Each successful scan plays a sound, restarts spotting so later codes are also
 * read, and overwrites the field.
 */
package com.beltezo.rfidlock.activity.verify

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.BaseActivity
import com.beltezo.rfidlock.util.AppUtils
import com.beltezo.rfidlock.util.CryptoUtils

class VerifyActivity : BaseActivity(), QRCodeView.Delegate {
    private fun decodeLockNumber(ciphertext: String): String {
        val decoded = CryptoUtils.decrypt(ciphertext, "YOUR_KEY")
        // An empty decryption result puts the decode_error string into the field instead of
        // leaving a blank lock number.
        return if (TextUtils.isEmpty(decoded)) getString(R.string.decode_error) else decoded
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify)
        findViewById<ZXingView>(R.id.zxingview).setDelegate(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<ZXingView>(R.id.zxingview).onDestroy()
    }

    override fun onPause() {
        super.onPause()
        findViewById<ZXingView>(R.id.zxingview).stopCamera()
    }

    override fun onResume() {
        super.onResume()
        findViewById<ZXingView>(R.id.zxingview).startSpotAndShowRect()
    }

    override fun onScanQRCodeOpenCameraError() {}

    override fun onScanQRCodeSuccess(result: String) {
        AppUtils.playSound(this)
        // Spotting is restarted after every hit so the camera keeps reading without the user
        // reopening the screen.
        findViewById<ZXingView>(R.id.zxingview).startSpot()
        findViewById<EditText>(R.id.et_lock_num).setText(decodeLockNumber(result))
    }
}
