/*
 * Lock list hub of the check flow, serving both normal check-in and exception reporting, chosen by
 * an intent flag. LogisticLockPresenter loads the locks through load, then reports progress
 * through updateLockMessage and drives the loading spinner. Tapping a lock that is not yet
 * uploaded builds an UploadModel and opens either the scan screen or the exception content screen.
 * Finishing or quitting goes through confirmation dialogs that end in doneCheckIn on the presenter
 * or in ActivityStack.finishAllTemp.
 */
package com.beltezo.rfidlock.activity.check

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog.Builder
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.adapter.LockListAdapter
import com.beltezo.rfidlock.activity.nfc.LockListActivity
import com.beltezo.rfidlock.customview.TitleView
import com.beltezo.rfidlock.customview.TopTipView
import com.beltezo.rfidlock.model.LockModel
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.presenter.check.LogisticLockPresenter
import com.beltezo.rfidlock.types.LockType
import com.beltezo.rfidlock.util.ActivityStack
import com.beltezo.rfidlock.view.exception.CheckInContract

class CheckLockListActivity : LockListActivity(), CheckInContract.CheckInView {

    /**
     * Created in load and null until then, so an earlier updateLockMessage only updates the
     * counters.
     */
    private var mAdapter: LockListAdapter? = null
    private lateinit var logisticModel: LogisticModel
    /**
     * Read once in onCreate. It selects warning styling, routes lock taps to the exception screen,
     * and makes back quit without asking.
     */
    private var isException = false

    private var mPresenter: CheckInContract.CheckInPresenter? = null

    companion object {

        fun start(
            context: Context,
            logisticModel: LogisticModel,
            isException: Boolean = false
        ) {
            val intent = Intent(
                context,
                CheckLockListActivity::class.java
            )
            // These keys must match the ones read in onCreate.
            intent.putExtra("logistic_model", logisticModel)
            intent.putExtra("is_exception", isException)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the extra is missing, so this activity must be opened through start.
        logisticModel = intent.getSerializableExtra("logistic_model") as LogisticModel
        isException = intent.getBooleanExtra("is_exception", false)
        initViews()
        mPresenter = LogisticLockPresenter(this, this, logisticModel)
        mPresenter?.start(isException)
    }

    /**
     * The new intent is not stored, so isException keeps its value from creation; returning to
     * this activity just reloads the list.
     */
    override fun onNewIntent(intent: Intent) {
        mPresenter?.refresh(isException)
    }

    override fun updateLockMessage(
            elecLocks: Int,
            elecTotal: Int,
            ordinaryLocks: Int,
            ordinaryTotal: Int
    ) {
        // A total of 0 means no limit for that lock kind; otherwise the text is done/total, so 2
        // of 5 electronic locks shows 2/5.
        findViewById<TextView>(R.id.elecLockSize).text =
                if (elecTotal == 0) getString(R.string.no_limit) else "$elecLocks/$elecTotal"
        findViewById<TextView>(R.id.ordinaryLockSize).text =
                if (ordinaryTotal == 0) getString(R.string.no_limit) else "$ordinaryLocks/$ordinaryTotal"
        // The combined row always shows plain sums, so 2/5 electronic plus 1 ordinary lock with
        // total 0 shows 3/5 beside a no-limit ordinary row.
        findViewById<TextView>(R.id.totalLockSize).text =
                "${elecLocks + ordinaryLocks}/${elecTotal + ordinaryTotal}"
        // Redraws the rows from the list the adapter holds, picking up changed upload flags.
        mAdapter?.notifyDataSetChanged()
    }

    private fun initViews() {
        findViewById<TitleView>(R.id.titleLockList).setLeftTextViewOnClickListener { onBackPressed() }
        if (isException) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = ContextCompat.getColor(this, R.color.warning)
            }
            findViewById<TitleView>(R.id.titleLockList).setBackgroundResource(R.color.warning)
        } else {
            findViewById<Button>(R.id.btnDone).setText(R.string.done_check_in)
        }
        // Pull-to-refresh asks the presenter to reload; showLoading and hideLoading turn the
        // spinner on and off.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            mPresenter?.refresh(isException)
        }

        findViewById<TopTipView>(R.id.ttvOrderNumber).setTitle(getString(R.string.logistic_number))
        findViewById<TopTipView>(R.id.ttvOrderNumber).setContent(logisticModel.number)
        findViewById<Button>(R.id.btnDone).setBackgroundResource(R.drawable.btn_warning_shape)
        findViewById<Button>(R.id.btnDone).isClickable = true
        // In exception mode the button keeps the visibility set in the layout.
        if (!isException) findViewById<Button>(R.id.btnDone).visibility = View.VISIBLE
    }

    /**
     * Builds a new adapter over the given list, and the item and done handlers below close over
     * this same list instance.
     */
    override fun load(lockList: ArrayList<LockModel>) {
        mAdapter = LockListAdapter(this, lockList)
        val headView = LayoutInflater.from(this).inflate(R.layout.lock_list_tip, null, false)
        findViewById<ListView>(R.id.lvLockList).addHeaderView(headView)
        findViewById<ListView>(R.id.lvLockList).adapter = mAdapter
        findViewById<ListView>(R.id.lvLockList).setOnItemClickListener { _, _, position, _ ->
            // position 0 is the header tip view
            if (position > 0) {
                // For example, tapping position 1 opens lockList[0].
                val lockModel = lockList[position - 1]
                if (lockModel.isUploaded) {
                    showMessage(R.string.lock_already_upload)
                    return@setOnItemClickListener
                }
                // A fresh upload record is made on each tap, carrying the logistic number and the
                // lock's number, RFID and type to the next screen.
                val uploadModel = UploadModel()
                uploadModel.logisticNumber = logisticModel.number
                uploadModel.lockNumber = lockModel.number
                uploadModel.lockRFID = lockModel.rfid
                uploadModel.lockType = LockType.getType(lockModel.type)
                // Exception mode marks the record and opens the exception content screen; normal
                // mode starts by scanning the lock.
                if (isException) {
                    uploadModel.isException = true
                    CheckExceptionContentActivity.start(
                        this,
                        logisticModel,
                        uploadModel
                    )
                } else {
                    CheckScanLockActivity.start(this, logisticModel, uploadModel)
                }
            }
        }

        findViewById<Button>(R.id.btnDone).setOnClickListener {
            val alreadyUploads = ArrayList<LockModel>()
            for (lockModel in lockList) {
                if (lockModel.isUploaded) {
                    alreadyUploads.add(lockModel)
                }
            }
            // When every lock is uploaded, which includes an empty list because 0 equals 0,
            // confirmation leads to doneCheckIn; otherwise the user is offered to quit with the
            // check unfinished.
            if (alreadyUploads.size == lockList.size) {
                val builder = Builder(this)
                builder.setMessage(R.string.end_check_in)
                    .setPositiveButton(R.string.confirm) { _, _ -> mPresenter?.doneCheckIn() }
                    .setNegativeButton(R.string.cancel, null)
                builder.create().show()
            } else {
                showQuitDialog()
            }
        }
    }

    override fun onBackPressed() {
        // Normal mode asks before quitting; exception mode calls finishAllTemp at once, without a
        // dialog.
        if (!isException) {
            showQuitDialog()
        } else {
            ActivityStack.finishAllTemp()
        }
    }

    private fun showQuitDialog() {
        val builder = Builder(this)
        // Confirm runs QuitListener, which calls ActivityStack.finishAllTemp.
        builder.setMessage(R.string.not_finish_check_can_quit)
                .setPositiveButton(R.string.confirm, QuitListener)
                .setNegativeButton(R.string.cancel, null)
        builder.show()
    }

    override fun showDoneDialog() {
        // The dialog is not cancelable, so its only exit is confirm, which calls finishAllTemp
        // through FinishListener.
        val dialog = Builder(this)
                .setMessage(R.string.finish_check_in)
                .setPositiveButton(R.string.confirm, FinishListener)
                .setCancelable(false)
                .create()
        dialog.show()
    }

    /**
     * Confirm asks the presenter to complete the check-in; cancel finishes only this activity.
     */
    override fun showIsDoneDialog() {
        Builder(this)
                .setMessage(R.string.is_end_check_in)
                .setPositiveButton(R.string.confirm) { _, _ ->
                    mPresenter?.doneCheckIn()
                }
                .setNegativeButton(R.string.cancel) { _, _ ->
                    finish()
                }
                .create()
                .show()
    }

    override fun showLoading() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
    }

    override fun hideLoading() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
    }
}
