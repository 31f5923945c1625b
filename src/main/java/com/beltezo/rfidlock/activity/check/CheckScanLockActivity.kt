/*
 * Lock-number check screen. An ordinary-lock fragment and an RFID-lock fragment sit in a tab pager
 * with swiping turned off, and each reports its entered number through onButtonClick to a
 * CheckScanLockPresenter. The presenter answers through the FinishView methods, which show
 * loading, offer the finish dialog, open the lock list or close the screen. NFC tags that arrive
 * through onNewIntent go straight to the RFID fragment. The is_first extra decides whether the
 * screen starts with a fresh UploadModel or continues with the models passed by start.
 */
package com.beltezo.rfidlock.activity.check

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.nfc.ScanLockActivity
import com.beltezo.rfidlock.adapter.CheckPagerAdapter
import com.beltezo.rfidlock.customview.CustomerViewpager
import com.beltezo.rfidlock.customview.TitleView
import com.beltezo.rfidlock.fragment.lock2.OrdinaryLockFragment
import com.beltezo.rfidlock.fragment.lock2.RfidLockFragment
import com.beltezo.rfidlock.listener.ButtonClickListener
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.presenter.check.CheckScanLockPresenter
import com.beltezo.rfidlock.types.LockType
import com.beltezo.rfidlock.view.exception.FinishContract

// 入库锁号检验activity
class CheckScanLockActivity : ScanLockActivity(), FinishContract.FinishView, ButtonClickListener {

    /**
     * Read from the is_first extra in onCreate; true means there is no earlier round to continue,
     * so the right title action opens the choice dialog instead of the exception content screen.
     */
    private var isFirst = true
    /**
     * Stays null on a first round; it is only read from the extras when is_first is false.
     */
    private var logisticModel: LogisticModel? = null
    private var uploadModel: UploadModel? = null

    private lateinit var rfidLockFragment: RfidLockFragment
    private lateinit var ordinaryLockFragment: OrdinaryLockFragment
    private lateinit var mPresenter: FinishContract.FinishPresenter

    /**
     * 初始化标题栏和锁号页面
     */
    private fun setupViews() {
        val titleScanLockNumber = findViewById<TitleView>(R.id.titleScanLockNumber)
        titleScanLockNumber.setIsBackButtonActive(true)
        titleScanLockNumber.setBackButtonOnClickListener {
            finish()
        }
        titleScanLockNumber.titleText = getString(R.string.title_scan_lock);
        titleScanLockNumber.setRightText(R.string.upload_exception)
        // The dialog is built once, up front. Index 0 opens the order scan and index 1 opens the
        // exception lock scan; finish runs whatever index is picked.
        val dialog = AlertDialog.Builder(this)
                .setItems(R.array.logistic_or_seal) { _, index ->
                    when (index) {
                        0 -> CheckScanOrderActivity.start(this@CheckScanLockActivity)
                        1 -> CheckExceptionScanLockActivity.start(this@CheckScanLockActivity)
                    }
                    finish()
                }.create()
        titleScanLockNumber.setRightTextViewOnClickListener() {
            // 直接弹出dialog
            if (isFirst) {
                dialog.show()
            } else {
                // On later rounds the flag is set before the null check, so it is marked even when
                // the content screen cannot be opened.
                uploadModel?.isException = true
                if (logisticModel != null && uploadModel != null) {
                    CheckExceptionContentActivity.start(this, logisticModel!!, uploadModel!!)
                }
            }

        }


        ordinaryLockFragment = OrdinaryLockFragment.newInstance()
        rfidLockFragment = RfidLockFragment.newInstance()
        ordinaryLockFragment.setListener(this)
        rfidLockFragment.setListener(this)


        // The two lists share their order: index 0 is the ordinary-lock tab and index 1 is the
        // RFID tab.
        fragmentList = arrayListOf(ordinaryLockFragment, rfidLockFragment)
        pageTitleList = arrayListOf(getString(R.string.lock_ordinary), getString(R.string.lock_elec))

        val adapter = CheckPagerAdapter(supportFragmentManager, fragmentList, pageTitleList)

        val viewPager = findViewById<CustomerViewpager>(R.id.viewPager)
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        viewPager.setAdapter(adapter)
        tabLayout.setupWithViewPager(viewPager)

    }

    /**
     * 禁止页面滑动，非首次时只能选择对应的锁类型
     */
    private fun selectInitialPage() {
        // Paging is turned off before the first-round early return, so it applies on every round.
        findViewById<CustomerViewpager>(R.id.viewPager).setPagingEnabled(false)
        if (isFirst) {
            return
        }
        val lockType = uploadModel?.lockType
        // A later round keeps the lock type of the earlier one; for example, an Electronic upload
        // calls selectElecLock with the elec_lock_only text. A null or any other type leaves the
        // pager as it was set up.
        if (lockType === LockType.Electronic) {
            selectElecLock(R.string.elec_lock_only)
        } else if (lockType === LockType.Ordinary) {
            selectOrdinaryLock(R.string.ordinary_lock_only)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra counts as a first round.
        isFirst = intent.getBooleanExtra("is_first", true)
        if (isFirst) {
            uploadModel = UploadModel()
        } else {
            // With is_first false, both extras must be present, because casting a missing extra to
            // a non-null type throws.
            logisticModel = intent.getSerializableExtra("logistic_model") as LogisticModel
            uploadModel = intent.getSerializableExtra("upload_model") as UploadModel
        }

        // setupViews must run first: it creates the fragments that onNewIntent and the lock-type
        // selection rely on.
        setupViews()
        selectInitialPage()

        // On a first round, logisticModel is still null when it is passed here.
        mPresenter = CheckScanLockPresenter(this, this, isFirst, logisticModel, uploadModel)
    }

    override fun onNewIntent(intent: Intent) {
        // 电子锁标签交给电子锁页面处理
        if (NfcAdapter.ACTION_TAG_DISCOVERED == intent.action) {
            // Any other intent action is ignored here.
            rfidLockFragment.processIntent(intent)
        }
    }

    override fun onButtonClick(lockType: LockType, lockNumber: String, rfid: String) {
        // Both values must be non-empty. For example, lockNumber "A12" with rfid "" shows
        // lock_num_empty and never reaches the presenter.
        if (!TextUtils.isEmpty(lockNumber) && !TextUtils.isEmpty(rfid)) {
            mPresenter.checkLockNumber(lockType, lockNumber, rfid)
        } else {
            showMessage(R.string.lock_num_empty)
        }
    }

    /**
     * The finish button is always added and uploads an exception. showNewTurn adds a continue
     * button that starts a new round, and showQuit adds a neutral button that continues the
     * process; for example, (false, true) gives only continue and finish.
     */
    override fun showFinishDialog(showQuit: Boolean, showNewTurn: Boolean) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.warning_title)
        builder.setMessage(R.string.check_in_not_finish_tip)
        if (showNewTurn) {
            builder.setPositiveButton(R.string.btn_continue) { _, _ ->
                mPresenter.startNewRound()
            }
        }

        builder.setNegativeButton(R.string.btn_finish) { _: DialogInterface, _: Int ->
            mPresenter.uploadException()
        }

        if (showQuit) {
            builder.setNeutralButton(R.string.btn_this) { _: DialogInterface, _: Int ->
                mPresenter.continueProcess()
            }
        }
        builder.show()
    }

    override fun showLoading() {
        showProgress(R.string.loading, false)
    }

    override fun hideLoading() {
        hideProgress()
    }

    /**
     * A null model leaves the screen unchanged.
     */
    override fun navigateToLockListView(logisticModel: LogisticModel?) {
        if (logisticModel != null) {
            CheckLockListActivity.start(this, logisticModel)
        }
    }

    override fun startCount() {
        finish()
    }

    companion object {

        /**
         * isFirst defaults to false, so callers get a continuing round. With true, the model
         * extras are still written, but onCreate ignores them and creates a new UploadModel.
         */
        fun start(context: Context, logisticModel: LogisticModel, uploadModel: UploadModel, isFirst: Boolean = false) {
            val intent = Intent(context, CheckScanLockActivity::class.java)
            intent.putExtra("is_first", isFirst)
            intent.putExtra("logistic_model", logisticModel)
            intent.putExtra("upload_model", uploadModel)
            context.startActivity(intent)
        }
    }

}
