/*
 * Drives the lock-scanning step of a logistic order. Launcher.start writes the logistic model, the
 * upload model and the add-lock flag as extras, and onCreate reads them back under the same keys.
 * It then builds a two-tab pager with an ordinary lock-number tab and an electronic lock tab, and
 * picks the first tab to show from the lock quotas or from the upload's lock type. NFC tag intents
 * go to the electronic tab. A confirm click from either tab is checked for empty fields and passed
 * to the presenter, which calls startCount to close the screen. The models must be read before the
 * views, the tab choice and the presenter, since all three use them.
 */
package com.beltezo.rfidlock.activity.lock

import android.content.Context
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.text.TextUtils
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.adapter.CheckPagerAdapter
import com.beltezo.rfidlock.activity.nfc.ScanLockActivity
import com.beltezo.rfidlock.customview.CustomerViewpager
import com.beltezo.rfidlock.customview.TitleView
import com.beltezo.rfidlock.fragment.logistic.BluetoothLockFragment
import com.beltezo.rfidlock.fragment.logistic.LockNumberScanFragment
import com.beltezo.rfidlock.listener.ButtonClickListener
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.presenter.LockBindPresenter
import com.beltezo.rfidlock.types.LockType
import com.beltezo.rfidlock.view.order.LockCountContract

class LockScanLockActivity : ScanLockActivity(), LockCountContract.LockCountView, ButtonClickListener {

    /**
     * Created last in onCreate; onButtonClick reaches it with a safe call, so a click with no
     * presenter does nothing.
     */
    private var presenter: LockCountContract.LockCountPresenter? = null

    private lateinit var logisticModel: LogisticModel
    private lateinit var uploadModel: UploadModel

    /**
     * Decides whether the title gets a back button and whether the first tab is chosen by quota or
     * by lock type.
     */
    private var isAddLock = false

    /**
     * The electronic lock tab; onNewIntent hands it the NFC tag intents.
     */
    private lateinit var rfidLockFragment: BluetoothLockFragment
    private lateinit var ordinaryLockFragment: LockNumberScanFragment

    /**
     * The presenter calls this when the lock check is done, and it ends the screen.
     */
    override fun startCount() {
        finish()
    }

    override fun showLoading() {
        showProgress(R.string.loading, false)
    }

    override fun hideLoading() {
        hideProgress()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without these extras the non-null casts throw, so the screen has to be opened through
        // Launcher.start or with the same keys.
        logisticModel = intent.getSerializableExtra("logistic_model") as LogisticModel
        uploadModel = intent.getSerializableExtra("upload_model") as UploadModel
        isAddLock = intent.getBooleanExtra("is_add_lock", false)

        // Runs after the extras are read, because selectInitialPage looks at logisticModel and
        // uploadModel.
        setupViews()
        selectInitialPage()


        presenter = LockBindPresenter(this, this, logisticModel, uploadModel, isAddLock)
    }


    private fun setupViews() {
        findViewById<TitleView>(R.id.titleScanLockNumber).setTitleText(getString(R.string.title_scan_lock))

        if (isAddLock) {
            findViewById<TitleView>(R.id.titleScanLockNumber)?.setIsBackButtonActive(true)
            findViewById<TitleView>(R.id.titleScanLockNumber)?.setBackButtonIcon(R.drawable.ic_expand_more_white_48dp)
        }

        rfidLockFragment = BluetoothLockFragment.newInstance()
        ordinaryLockFragment = LockNumberScanFragment.newInstance()

        rfidLockFragment.setListener(this)
        ordinaryLockFragment.setListener(this)

        // The list order sets the pager index: 0 is the ordinary tab and 1 the electronic tab.
        // pageTitleList must keep the same order so each tab gets the right label.
        fragmentList = arrayListOf(ordinaryLockFragment, rfidLockFragment)
        pageTitleList = arrayListOf(getString(R.string.lock_ordinary), getString(R.string.lock_elec))

        val adapter = CheckPagerAdapter(supportFragmentManager, fragmentList, pageTitleList)
        findViewById<CustomerViewpager>(R.id.viewPager).setAdapter(adapter)
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<CustomerViewpager>(R.id.viewPager))
    }

    private fun selectInitialPage() {
        findViewById<CustomerViewpager>(R.id.viewPager)?.setPagingEnabled(false)

        if (isAddLock) {
            // With a total quota of zero or less, no tab is selected here.
            if (logisticModel.maxLock <= 0) {
                return
            }

            // Open the tab whose lock quota is not used up yet
            if (logisticModel.uploadedRFIDLock >= logisticModel.maxRFIDLock) {
                selectOrdinaryLock(R.string.max_elec_lock)
            } else if (logisticModel.uploadedOrdinaryLock >= logisticModel.maxOrdinaryLock) {
                selectElecLock(R.string.max_ordinary_lock)
            } else if (logisticModel.uploadedRFIDLock < logisticModel.maxRFIDLock) {
                selectElecLock(R.string.not_max_elec_lock)
            }

        } else {
            // Outside add-lock mode the upload's lock type fixes the tab. Any other type leaves
            // the selection unchanged.
            when (uploadModel.lockType) {
                LockType.Ordinary -> {
                    selectOrdinaryLock(R.string.ordinary_lock_only)
                }

                LockType.Electronic -> {
                    selectElecLock(R.string.elec_lock_only)
                }

                else -> {

                }
            }
        }
    }


    override fun onNewIntent(intent: Intent) {
        // Only tag-discovered NFC intents are handled, and they go to the electronic tab. Other
        // intents are dropped.
        if (NfcAdapter.ACTION_TAG_DISCOVERED == intent.action) {
            rfidLockFragment.processIntent(intent)
        }
    }

    override fun onButtonClick(lockType: LockType, lockNumber: String, rfid: String) {
        // Both values are required from either tab. If either string is empty, a message is shown
        // and the presenter is not called.
        if (TextUtils.isEmpty(lockNumber) || TextUtils.isEmpty(rfid)) {
            showMessage(R.string.lock_num_empty)
        } else {
            presenter?.checkLockNumber(lockType, lockNumber, rfid)
        }
    }

    /**
     * The extra keys written here must match the ones onCreate reads.
     */
    companion object Launcher {
        fun start(context: Context, logisticModel: LogisticModel, uploadModel: UploadModel, isAddLock: Boolean) {
            val intent = Intent(context, LockScanLockActivity::class.java)
            intent.putExtra("logistic_model", logisticModel)
            intent.putExtra("upload_model", uploadModel)
            intent.putExtra("is_add_lock", isAddLock)
            context.startActivity(intent)
        }
    }

}
