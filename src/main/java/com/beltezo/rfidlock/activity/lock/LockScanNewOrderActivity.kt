/*
 * Reuses the order-scan screen to collect an order number. A scan result fills the order field.
 * The next-step button is relabelled to done, puts the field's text in the result extra
 * "orderNumber" and closes the screen.
 */
package com.beltezo.rfidlock.activity.lock

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.nfc.ScanOrderActivity
import com.beltezo.rfidlock.customview.TitleView

class LockScanNewOrderActivity : ScanOrderActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
    }

    override fun onScanSuccess(result: String) {
        findViewById<EditText>(R.id.etOrderNum).setText(result)
    }

    private fun setupViews() {
        findViewById<TitleView>(R.id.titleScanOrder).setTitleText(getString(R.string.scan_order))
        findViewById<Button>(R.id.btnNextStep).setText(R.string.done)

        findViewById<Button>(R.id.btnNextStep).setOnClickListener({
            val intent = Intent()
            val etOrderNum = findViewById<EditText>(R.id.etOrderNum)
            intent.putExtra("orderNumber", etOrderNum.text.toString())

            // The result code is 200, so the caller must check for 200 rather than RESULT_OK.
            setResult(200, intent); finish()
        })
    }
}
