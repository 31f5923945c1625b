/*
 * Runs the lock-scanning step of the open flow. Two tabs hold ordinary-lock and electronic-lock
 * entry fragments, and their button clicks go to LockOperationPresenter for checking. NFC tag
 * intents go to the electronic fragment. The "is_first" extra decides whether the screen starts
 * with a fresh UploadModel or continues with models passed in the intent. The presenter reports
 * back through showLoading, hideLoading, navigateToLockListView, showFinishDialog and startCount.
 */
package com.beltezo.rfidlock.activity.open

import android.content.Context
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.nfc.ScanLockActivity
import com.beltezo.rfidlock.adapter.CheckPagerAdapter
import com.beltezo.rfidlock.lock.FinishContract
import com.beltezo.rfidlock.fragment.lock.ElectronicLockFragment
import com.beltezo.rfidlock.fragment.lock.OrdinaryLockFragment
import com.beltezo.rfidlock.listener.ButtonClickListener
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.presenter2.LockOperationPresenter
import com.beltezo.rfidlock.types.LockType
import kotlinx.android.synthetic.main.activity_scan_lock.*

class OpenScanLockActivity : ScanLockActivity(), FinishContract.FinishView, ButtonClickListener {
    private lateinit var rfidLockFragment: ElectronicLockFragment
    private lateinit var ordinaryLockFragment: OrdinaryLockFragment

    private lateinit var mPresenter: LockOperationPresenter

    // false when continuing an upload whose models come with the intent
    private var first: Boolean = true

    // Set only on the continuation path in onCreate, so it stays null on a first launch.
    private var logisticModel: LogisticModel? = null

    // A new empty model on a first launch; otherwise the one passed in the intent.
    private var uploadModel: UploadModel? = null

    private fun setupViews() {
        titleScanLockNumber.setIsBackButtonActive(true)
        titleScanLockNumber.setBackButtonOnClickListener(View.OnClickListener { finish() })

        titleScanLockNumber.apply {
            setTitleText(getString(R.string.title_scan_lock))
        }

        titleScanLockNumber.setRightText(R.string.upload_exception)

        // Item 0 opens order scanning and item 1 opens exception lock scanning.
        val dialog = AlertDialog.Builder(this)
                .setItems(R.array.logistic_or_seal, { _, i ->
                    when (i) {
                        0 -> {
                            OpenScanOrderActivity.start(this@OpenScanLockActivity)
                        }

                        1 -> {
                            OpenExceptionScanLockActivity.start(this@OpenScanLockActivity)
                        }
                    }

                    // Finishing runs after either choice, so this screen never stays underneath.
                    this@OpenScanLockActivity.finish()
                })
                .create()

        // On a first launch the title action offers the chooser. When continuing, it marks the
        // upload as an exception and opens the exception content screen, but only if both models
        // are present.
        titleScanLockNumber.setRightTextViewOnClickListener(View.OnClickListener {
            if (first) {
                dialog.show()
            } else {
                uploadModel?.isException = true
                // Copying to locals lets the null check smart-cast these mutable properties.
                val logisticModel = logisticModel
                val uploadModel = uploadModel
                if (logisticModel != null && uploadModel != null) {
                    OpenExceptionContentActivity.start(this, logisticModel, uploadModel)
                }
            }
        })

        ordinaryLockFragment = OrdinaryLockFragment.newInstance()
        rfidLockFragment = ElectronicLockFragment.newInstance()

        ordinaryLockFragment.setListener(this)
        rfidLockFragment.setListener(this)

        // The order must match pageTitleList: index 0 is ordinary and index 1 is electronic.
        fragmentList = arrayListOf(ordinaryLockFragment, rfidLockFragment)

        pageTitleList = arrayListOf(getString(R.string.lock_ordinary), getString(R.string.lock_elec))

        val adapter = CheckPagerAdapter(supportFragmentManager, fragmentList, pageTitleList)

        viewPager.adapter = adapter
        tabLayout.setupWithViewPager(viewPager)
    }

    private fun selectInitialPage() {
        // Swiping between tabs is always disabled. When continuing, only the lock type recorded in
        // uploadModel is selected, with its restriction message. A null or other type selects
        // nothing.
        viewPager.setPagingEnabled(false)
        if (!first) {
            when (uploadModel?.lockType) {
                LockType.Electronic -> {
                    selectElecLock(R.string.elec_lock_only)
                }

                LockType.Ordinary -> {
                    selectOrdinaryLock(R.string.ordinary_lock_only)
                }

                else -> {}
            }
        }
    }

    override fun hideLoading() {
        super.hideProgress()
    }

    // Nothing happens when the presenter passes null.
    override fun navigateToLockListView(logisticModel: LogisticModel?) {
        logisticModel?.also {
            OpenLockListActivity.start(this, logisticModel)
        }
    }

    // Both values must be non-empty before the presenter checks them. For example, lockNumber ""
    // with any rfid only shows the empty-number message.
    override fun onButtonClick(lockType: LockType, lockNumber: String, rfid: String) {
        if (!TextUtils.isEmpty(lockNumber) && !TextUtils.isEmpty(rfid)) {
            mPresenter.checkLockNumber(lockType, lockNumber, rfid)
        } else {
            showMessage(R.string.lock_num_empty)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Defaults to true, so an intent without this extra is treated as a first run.
        first = intent.getBooleanExtra("is_first", true)

        uploadModel = if (first) {
            UploadModel()
        } else {
            // These non-null casts fail if the continuation intent lacks either model. Callers
            // that pass is_first=false must supply both.
            logisticModel = intent.getSerializableExtra("logistic_model") as LogisticModel
            intent.getSerializableExtra("upload_model") as UploadModel
        }

        // Views and fragments must exist before selectInitialPage touches viewPager.
        setupViews()
        selectInitialPage()

        // The presenter gets the same first flag and models that the UI was built from.
        mPresenter = LockOperationPresenter(this, this, first, logisticModel, uploadModel)
    }

    override fun onNewIntent(intent: Intent) {
        // Only tag-discovered intents are handled, and they always go to the electronic fragment,
        // whichever tab is showing.
        if (NfcAdapter.ACTION_TAG_DISCOVERED == intent.action) {
            rfidLockFragment.processIntent(intent)
        }
    }

    // The positive button starts unsealing and the negative button uploads an exception.
    override fun showFinishDialog() {
        hideLoading()
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.warning_title)
        builder.setMessage(R.string.check_in_not_finish_tip)
        builder.setPositiveButton(R.string.btn_start_open) { _, _ ->
            mPresenter.startUnSeal()
        }
        builder.setNegativeButton(R.string.btn_finish) { _, _ ->
            mPresenter.uploadException()
        }
        builder.show()
    }

    override fun showLoading() {
        super.showProgress(R.string.loading, false)
    }

    // The presenter's count step only closes this screen.
    override fun startCount() {
        this@OpenScanLockActivity.finish()
    }

    companion object {
        /**
         * Because first defaults to false, a call without the flag starts a continuation and needs
         * both models.
         */
        fun start(context: Context, logisticModel: LogisticModel, uploadModel: UploadModel, first: Boolean = false) {
            val intent = Intent(context, OpenScanLockActivity::class.java)
            intent.putExtra("is_first", first)
            intent.putExtra("logistic_model", logisticModel)
            intent.putExtra("upload_model", uploadModel)

            context.startActivity(intent)
        }
    }
}
