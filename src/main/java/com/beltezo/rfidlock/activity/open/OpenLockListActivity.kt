/*
 * Shows the locks of one logistic order for unsealing, in a normal or an exception mode chosen by
 * the launching intent. onCreate reads the order and the mode, sets up the views, then creates the
 * presenter and starts it. The presenter calls back into load, updateLockMessage, the loading
 * methods and the two dialogs. Tapping a lock that is not yet uploaded builds an upload record and
 * opens the next screen. Swipe refresh and a new intent both ask the presenter to reload, using
 * the same mode.
 */
package com.beltezo.rfidlock.activity.open

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.nfc.LockListActivity
import com.beltezo.rfidlock.adapter.LockListAdapter
import com.beltezo.rfidlock.lock.UnsealContract
import com.beltezo.rfidlock.model.LockModel
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.presenter2.LogisticLockPresenter
import com.beltezo.rfidlock.types.LockType
import com.beltezo.rfidlock.util.ActivityStack
import kotlinx.android.synthetic.main.activity_lock_list.*

class OpenLockListActivity : LockListActivity(), UnsealContract.UnsealView {

    private lateinit var logisticModel: LogisticModel
    // When true, the title and status bar take the warning colour, the done button is hidden, and
    // lock taps open the exception content screen instead of scanning.
    private var exception = false
    private var adapter: LockListAdapter? = null
    private var mPresenter: UnsealContract.UnsealPresenter? = null

    companion object Launcher {
        /**
         * The extra keys here must match the ones read in onCreate.
         */
        fun start(context: Context, logisticModel: LogisticModel, exception:Boolean = false) =
                context.startActivity(Intent(context, OpenLockListActivity::class.java)
                        .putExtra("logistic_model", logisticModel)
                        .putExtra("is_exception", exception))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast does not accept null, so a launch without this extra throws here.
        logisticModel = intent.getSerializableExtra("logistic_model") as LogisticModel
        exception = intent.getBooleanExtra("is_exception", false)

        // initViews reads both logisticModel and exception, so it must run after they are set.
        initViews()
        mPresenter = LogisticLockPresenter(this, this, logisticModel)
        mPresenter?.start(exception)
    }

    override fun load(lockList: ArrayList<LockModel>) {
        adapter = LockListAdapter(this, lockList)
        // Each call to load adds one more header. Because of the header, list position p maps to
        // lockList[p - 1]; for example, a tap at position 3 opens lockList[2].
        lvLockList.addHeaderView(LayoutInflater.from(this).inflate(R.layout.lock_list_tip, null, false))
        lvLockList.adapter = adapter
        lvLockList.setOnItemClickListener { _, _, position, _ ->
            // position 0 is the header tip row
            if (position > 0) {
                val model = lockList[position - 1]
                if (model.isUploaded) {
                    showMessage(R.string.lock_already_upload)
                } else {

                    // The record carries the order number and the lock's number, RFID and type to
                    // the next screen.
                    val uploadModel = UploadModel()
                    uploadModel.logisticNumber = logisticModel.number
                    uploadModel.lockNumber = model.number
                    uploadModel.lockRFID = model.rfid
                    uploadModel.lockType = LockType.getType(model.type)
                    if (exception) {
                        uploadModel.isException = true
                        OpenExceptionContentActivity.start(this, logisticModel, uploadModel)
                    } else {
                        OpenScanLockActivity.start(this, logisticModel, uploadModel)
                    }
                }
            }
        }

        // The user must confirm before the presenter's doneUnSeal is called.
        btnDone.setOnClickListener {
            AlertDialog.Builder(this)
                    .setMessage(R.string.end_open)
                    .setPositiveButton(R.string.confirm) { _, _ ->
                        mPresenter?.doneUnSeal()
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .create().show()
        }
    }

    // The dialog cannot be cancelled, so confirming is the only way out, and confirming closes the
    // temporary activity stack.
    override fun showDoneDialog() {
        AlertDialog.Builder(this)
                .setMessage(R.string.finish_open)
                .setPositiveButton(R.string.confirm) { _, _ ->
                    ActivityStack.finishAllTemp()
                }
                .setCancelable(false)
                .create().show()
    }

    // Runs when the presenter asks for it and leads to the same doneUnSeal as the done button.
    override fun showIsDoneDialog() {
        AlertDialog.Builder(this)
                .setMessage(R.string.is_end_check_in)
                .setPositiveButton(R.string.confirm) { _, _ ->
                    mPresenter?.doneUnSeal()
                }
                .setNegativeButton(R.string.cancel, null)
                .create().show()
    }

    private fun initViews() {
        titleLockList.setLeftTextViewOnClickListener {
            finish()
        }
        if (exception) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = ContextCompat.getColor(this, R.color.warning)
            }
            titleLockList.setBackgroundResource(R.color.warning)
            btnDone.visibility = View.GONE
        } else {
            btnDone.visibility = View.VISIBLE
            btnDone.setText(R.string.done_open)
        }

        swipeRefreshLayout.setOnRefreshListener {
            mPresenter?.refresh(exception)
        }

        ttvOrderNumber.setTitle(getString(R.string.logistic_number))
        ttvOrderNumber.setContent(logisticModel.number)
    }

    override fun showLoading() {
        swipeRefreshLayout.isRefreshing = true
    }

    override fun hideLoading() {
        swipeRefreshLayout.isRefreshing = false
    }

    override fun updateLockMessage(elecLocks: Int, elecTotal: Int, ordinaryLocks: Int, ordinaryTotal: Int) {
        // A limit of zero shows the no-limit text. Otherwise the count shows against the limit:
        // elecLocks 2 and elecTotal 5 give "2/5". The total always adds both kinds, so with
        // ordinaryLocks 1 and ordinaryTotal 0 it reads "3/5".
        elecLockSize.text = if (elecTotal == 0) getString(R.string.no_limit) else "$elecLocks/$elecTotal"
        ordinaryLockSize.text = if (ordinaryTotal == 0) getString(R.string.no_limit) else "$ordinaryLocks/$ordinaryTotal"
        totalLockSize.text = "${elecLocks + ordinaryLocks}/${elecTotal + ordinaryTotal}"

        adapter?.notifyDataSetChanged()
    }

    // The new intent's extras are not read; the list reloads in the mode fixed at creation.
    override fun onNewIntent(intent: Intent?) {
        mPresenter?.refresh(exception)
    }

}
