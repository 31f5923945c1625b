/*
 * Screen that passes device search, device connection and RFID lock-number requests to a
 * QuickReadPresenter and shows the returned sender and note in one reusable dialog. onCreate
 * creates the presenter first and then builds the dialog. showDialog refills the dialog's two text
 * views and opens it. showProgress hides the dialog while the loading indicator runs. onDestroy
 * dismisses the dialog and then releases the presenter.
 */
package com.beltezo.rfidlock.activity.quickLogistic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.bluetooth.BluetoothDeviceContract.BluetoothDeviceDialogView
import com.beltezo.rfidlock.bluetooth.BluetoothDeviceContract.BluetoothDevicePresenter
import com.beltezo.rfidlock.customview.TitleView
import com.beltezo.rfidlock.presenter.quick.QuickReadPresenter

class QuickReadRFIDActivity : QuickBaseActivity(), BluetoothDeviceDialogView {
    /**
     * The launch intent carries no extras, so the screen starts with no lock data.
     */
    companion object QuickReadRFIDLauncher {
        fun start(context: Context) {
            val intent = Intent(context, QuickReadRFIDActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned in onCreate, so any call that arrives before then throws an
     * UninitializedPropertyAccessException.
     */
    private lateinit var mPresenter: BluetoothDevicePresenter

    /**
     * The dialog is built once by initDialog and reused for every result, and showDialog only
     * rewrites the text inside it.
     */
    private var dialog: AlertDialog? = null
    private var dialogView: View? = null
    private var senderView: TextView? = null
    private var noteView: TextView? = null

    private fun initDialog() {
        // The parent is null because the AlertDialog supplies the container through setView.
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_read_lock, null, false)

        senderView = dialogView?.findViewById<TextView>(R.id.tv_sender)
        noteView = dialogView?.findViewById<TextView>(R.id.tv_note)
        senderView?.movementMethod = ScrollingMovementMethod.getInstance() // allow user to scroll text in tv
        noteView?.movementMethod = ScrollingMovementMethod.getInstance()

        dialog = AlertDialog.Builder(this@QuickReadRFIDActivity)
            .setTitle(R.string.logistics_msg)
            .setView(dialogView)
            .setPositiveButton(R.string.confirm, null)
            .create()
    }

    override fun requestLockNumber(rfid: String?) {
        // A null rfid is dropped without calling the presenter.
        rfid?.let {
            mPresenter.requestRFIDLockNumber(rfid)
        }
    }

    override fun connectDevice(macAddress: String) {
        mPresenter.connectDevice(macAddress)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val titleView = findViewById<TitleView>(R.id.titleView)
        titleView.setTitleText(getString(R.string.logistics_msg))

        mPresenter = QuickReadPresenter(this, this)
        initDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here avoids leaving the dialog window attached to a destroyed activity.
        dialog?.dismiss()
        mPresenter.onDestroy()
    }

    override fun showDialog(sender: String, note: String) {
        senderView?.text = getString(R.string.sender) + sender
        noteView?.text = getString(R.string.note) + note

        // The text views keep their scroll offset from the previous result, so each new result is
        // scrolled back to the top.
        senderView?.scrollTo(0,0)
        noteView?.scrollTo(0,0)

        dialog?.show()
    }

    override fun showProgress() {
        // hide() keeps the dialog instance, so a later showDialog can display it again.
        dialog?.hide()
        super.showProgress(R.string.loading, false)
    }

    override fun startSearch() {
        mPresenter.searchDevice()
    }
}
