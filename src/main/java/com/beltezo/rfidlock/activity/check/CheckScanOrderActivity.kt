/*
 * Exception-mode variant of the logistic order scan. onCreate creates a LogisticSearchPresenter
 * and starts it, and load restyles the screen in the warning colour and wires the next button. The
 * order number, whether typed or filled in by onScanSuccess, goes to the presenter, which can then
 * call navigateToLockList.
 */
package com.beltezo.rfidlock.activity.check

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.widget.Button
import android.widget.EditText
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.nfc.ScanOrderActivity
import com.beltezo.rfidlock.customview.TitleView
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.presenter.check.LogisticSearchPresenter
import com.beltezo.rfidlock.view.exception.LogisticNumberContract

/**
 * 入库时，扫描物流单页面
 */
class CheckScanOrderActivity : ScanOrderActivity(), LogisticNumberContract.LogisticNumberView {

    private var mPresenter: LogisticNumberContract.LogisticNumberPresenter? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mPresenter = LogisticSearchPresenter(this, this)
        mPresenter?.start()

    }

    override fun load() {
        // The status bar colour can only be set from Lollipop on; older devices keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.warning)
        }
        val titleScanOrder = findViewById<TitleView>(R.id.titleScanOrder)
        val btnNextStep = findViewById<Button>(R.id.btnNextStep)
        titleScanOrder.titleText = getString(R.string.upload_exception_title)
        titleScanOrder.setBackgroundResource(R.color.warning)
        btnNextStep.setBackgroundResource(R.drawable.btn_warning_shape)
        btnNextStep.setOnClickListener {
            // The field is read at click time, so if a scanned value is then edited by hand, the
            // edited text is what gets checked.
            mPresenter?.checkLogisticNumber(findViewById<EditText>(R.id.etOrderNum).getText().toString())
        }
    }

    override fun onScanSuccess(result: String) {
        findViewById<EditText>(R.id.etOrderNum).setText(result)
    }

    override fun navigateToLockList(logisticModel: LogisticModel) {
        // Opens the lock list with true as the third argument, then finishes so that back does not
        // return to this scan.
        CheckLockListActivity.start(this@CheckScanOrderActivity, logisticModel, true)
        finish()
    }

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, CheckScanOrderActivity::class.java))
        }
    }
}
