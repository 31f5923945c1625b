/*
 * Collects a contact name, phone, email and feedback text, passes them to the presenter when
 * confirm is tapped, and shows a success dialog when told to. The dialog is built only in load(),
 * so showSubmitSuccessDialog shows nothing until load has run. Confirming the dialog closes the
 * screen. The presenter is created after the listeners are set, and the safe calls on it turn any
 * earlier tap into a no-op.
 */
package com.beltezo.rfidlock.activity.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.widget.Button
import android.widget.EditText
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.BaseActivity
import com.beltezo.rfidlock.settings.FeedbackContract
import com.beltezo.rfidlock.presenter3.FeedbackPresenter

class FeedbackActivity : BaseActivity(), FeedbackContract.FeedbackView {
    private var mPresenter: FeedbackContract.FeedbackPresenter? = null
    /**
     * Stays null until load() builds it, which is why it is shown through a safe call.
     */
    private var dialog: AlertDialog? = null
    override fun load() {
        dialog = AlertDialog.Builder(this).setMessage(R.string.feedback_upload_success).setPositiveButton(R.string.confirm, {_, _ ->
           finish()
        }).create()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        initClickListeners()
        mPresenter = FeedbackPresenter(this, this)
        mPresenter?.start()
    }


    private fun initClickListeners() {
        // All four fields are read as plain strings and are empty when left blank; nothing is
        // checked here before they are passed on.
        findViewById<Button>(R.id.btnConfirm).setOnClickListener { view ->
            val contact = findViewById<EditText>(R.id.etContact).text.toString()
            val tel = findViewById<EditText>(R.id.etTel).text.toString()
            val email = findViewById<EditText>(R.id.etEmail).text.toString()
            val content = findViewById<EditText>(R.id.etFeedbackContent).text.toString()
            mPresenter?.submitFeedback(contact, tel, email, content)
        }
    }

    override fun showSubmitSuccessDialog() {
        dialog?.show()
    }

    companion object {
        /**
         * Opens this screen with a plain intent that carries no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context,
                    FeedbackActivity::class.java)
            context.startActivity(intent)
        }
    }
}
