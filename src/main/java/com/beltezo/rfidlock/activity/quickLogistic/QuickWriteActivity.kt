/*
 * Form screen that takes an rfid from its launch intent and passes it to a QuickWritePresenter.
 * When the submit button is pressed, the presenter reads the sender and note fields through
 * getSender and getNote. When the presenter calls clearContent, both fields are emptied and the
 * screen closes.
 */
package com.beltezo.rfidlock.activity.quickLogistic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText

import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.BaseActivity
import com.beltezo.rfidlock.bluetooth.RfidWriteContract.RfidWritePresenter
import com.beltezo.rfidlock.bluetooth.RfidWriteContract.RfidWriteView
import com.beltezo.rfidlock.presenter.quick.QuickWritePresenter

class QuickWriteActivity : BaseActivity(), RfidWriteView {
    companion object QuickWriteLauncher {
        fun start(context: Context, rfid: String) {
            val intent = Intent(context, QuickWriteActivity::class.java).apply {
                // The "rfid" key must match the one read in onCreate, or the presenter receives
                // null.
                putExtra("rfid", rfid)
            }

            context.startActivity(intent)
        }
    }

    /**
     * The field is looked up on each call, so the method returns whatever is typed at that moment,
     * or an empty string if the field is empty.
     */
    override fun getSender(): String{
        val senderView = findViewById<EditText>(R.id.etSender)
        return senderView.text.toString()
    }

    override fun getNote(): String {
        val noteView = findViewById<EditText>(R.id.etNote)
        return noteView.text.toString()
    }

    override fun clearContent() {
        findViewById<EditText>(R.id.etSender).setText("")
        findViewById<EditText>(R.id.etNote).setText("")
        // Finishing right after clearing means a completed submission also ends this screen.
        finish()
    }

    private lateinit var mPresenter: RfidWritePresenter

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_writing)
        // The presenter has to exist before requestRFID runs and before the submit listener is
        // bound.
        mPresenter = QuickWritePresenter(this, this)
        mPresenter.requestRFID(intent.getStringExtra("rfid"))
        bindSubmitButton()
    }

    private fun bindSubmitButton() {
        findViewById<Button>(R.id.btnSubmit).setOnClickListener { mPresenter.submit() }
    }
}
