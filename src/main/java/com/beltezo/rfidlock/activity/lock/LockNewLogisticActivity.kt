/*
 * Collects the fields for a new logistic record and lets a presenter save it. Tapping the title's
 * right text calls uploadMessage, and the presenter reads the values through the getter overrides
 * and reports back through saveSuccess, which shows a message and closes the screen. The order
 * number comes back from a scan screen and the two times come from date pickers. The sender and
 * receiver fields sit in a collapsible section, and collapsing it wipes them.
 */
package com.beltezo.rfidlock.activity.lock

import android.animation.ObjectAnimator
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.BaseActivity
import com.beltezo.rfidlock.customview.DrawableClickTextView
import com.beltezo.rfidlock.customview.NumberControllerView
import com.beltezo.rfidlock.customview.TitleView
import com.beltezo.rfidlock.presenter.LogisticUploadPresenter
import com.beltezo.rfidlock.view.order.OrderSaveContract
import java.util.Calendar

class LockNewLogisticActivity : BaseActivity(), OrderSaveContract.OrderSaveView {

    private lateinit var mPresenter: OrderSaveContract.OrderSavePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_close_create_logistic)

        bindListeners()

        // Created after the listeners are bound; the click lambdas read mPresenter only when
        // tapped.
        mPresenter = LogisticUploadPresenter(this, this)
    }

    private fun bindListeners() {
        findViewById<TitleView>(R.id.titleView).setRightTextViewOnClickListener {
            mPresenter.uploadMessage()
        }

        findViewById<DrawableClickTextView>(R.id.tvOrderNum).setOnClickListener {
            // Request code 0 is what onActivityResult checks to recognise the scan result.
            startActivityForResult(
                Intent(this, LockScanNewOrderActivity::class.java),
                0
            )
        }

        findViewById<DrawableClickTextView>(R.id.tvSendTime).setOnClickListener {
            showDatePicker(it)
        }
        findViewById<DrawableClickTextView>(R.id.tvToTime).setOnClickListener {
            showDatePicker(it)
        }

        findViewById<TextView>(R.id.tvMore).setOnClickListener {
            toggleMore(it as TextView)
        }
    }

    private fun toggleMore(v: TextView) {
        // The label doubles as the open/closed state: it shows the more string while collapsed and
        // the less string while expanded.
        if (getString(R.string.more) == v.text) {
            v.text = getString(R.string.less)
            val llMore = findViewById<LinearLayout>(R.id.llMore)
            // Made visible before scaling up from zero so the section is seen growing.
            llMore.visibility = View.VISIBLE
            ObjectAnimator.ofFloat(llMore, "scaleY", 0f, 1f).setDuration(500).start()
        } else {
            val llMore = findViewById<LinearLayout>(R.id.llMore)
            ObjectAnimator.ofFloat(llMore, "scaleY", 1f, 0f).setDuration(500).apply {
                addUpdateListener {
                    // Once fully collapsed, the optional fields are cleared and hidden
                    if (it.animatedValue as Float == 0F) {
                        clearInputs()

                        findViewById<LinearLayout>(R.id.llMore).visibility = View.GONE

                        v.text = getString(R.string.more)
                    }
                }
                start()
            }
        }
    }

    private fun showDatePicker(v: View) {
        // The picker opens on the current day.
        val calendar = Calendar.getInstance()
        DatePickerDialog(
            this,
            DatePickerDialog.OnDateSetListener
            { _, year, month, day ->
                when (v.id) {
                    R.id.tvSendTime -> findViewById<DrawableClickTextView>(R.id.tvSendTime).text = formatDate(year, month, day)
                    R.id.tvToTime -> findViewById<DrawableClickTextView>(R.id.tvToTime).text = formatDate(year, month, day)
                }
            },
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH]
        ).show()
    }

    private fun formatDate(year: Int, month: Int, day: Int): String {
        // Calendar months are zero-based, hence the shift; e.g. month 2 and day 9 give year-03-09,
        // and month 11 and day 25 give year-12-25.
        val localMonth = month + 1
        val strMonth = if (localMonth < 10) "0$localMonth" else "$localMonth" + ""
        val strDay = if (day < 10) "0$day" else day.toString()
        return "$year-$strMonth-$strDay"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Result of the order number scan
        if (requestCode == 0 && resultCode == 200) {
            // Request code 0 matches the launch in bindListeners, and 200 is the scan screen's own
            // success code rather than RESULT_OK. A null intent or a missing extra sets null text,
            // which shows as an empty field.
            findViewById<DrawableClickTextView>(R.id.tvOrderNum).text = data?.getStringExtra(
                "orderNumber"
            )?.toUpperCase()
        }
    }

    override fun getSendName(): String {
        return findViewById<EditText>(R.id.etSendName).text.toString()
    }

    override fun getSendAddress(): String {
        return findViewById<EditText>(R.id.etSendAddress).text.toString()
    }

    override fun getSendPhone(): String {
        return findViewById<EditText>(R.id.etSendPhone).text.toString()
    }

    override fun getSendTime(): String {
        return findViewById<DrawableClickTextView>(R.id.tvSendTime).text.toString()
    }

    override fun getToName(): String {
        return findViewById<EditText>(R.id.etToName).text.toString()
    }

    override fun getToAddress(): String {
        return findViewById<EditText>(R.id.etToAddress).text.toString()
    }

    override fun getToPhone() = findViewById<EditText>(R.id.etToPhone).text.toString()

    override fun getToTime() = findViewById<DrawableClickTextView>(R.id.tvToTime).text.toString()

    /**
     * The total allowed locks is the sum of both counters, e.g. 3 ordinary plus 2 RFID gives 5.
     */
    override fun getMaxLock() =
        findViewById<NumberControllerView>(R.id.ordinaryLockNumber).number +
                findViewById<NumberControllerView>(R.id.rfidLockNumber).number

    override fun getMaxOrdinaryLock() = findViewById<NumberControllerView>(R.id.ordinaryLockNumber).number

    override fun getMaxRFIDLock() = findViewById<NumberControllerView>(R.id.rfidLockNumber).number

    override fun getOrderNumber() = findViewById<DrawableClickTextView>(R.id.tvOrderNum).text.toString()

    override fun saveSuccess() {
        showMessage(R.string.save_success)

        finish()
    }

    /**
     * Clears only the optional sender and receiver fields; the order number and lock counts are
     * kept.
     */
    private fun clearInputs() {
        findViewById<EditText>(R.id.etSendName).setText("")
        findViewById<EditText>(R.id.etSendAddress).setText("")
        findViewById<EditText>(R.id.etSendPhone).setText("")
        findViewById<DrawableClickTextView>(R.id.tvSendTime).text = ""

        findViewById<EditText>(R.id.etToName).setText("")
        findViewById<EditText>(R.id.etToAddress).setText("")
        findViewById<EditText>(R.id.etToPhone).setText("")
        findViewById<DrawableClickTextView>(R.id.tvToTime).text = ""
    }
}
