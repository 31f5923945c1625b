/*
 * Scan screen for reporting an exception on a lock, with an ordinary-lock tab and an
 * electronic-lock tab in a view pager. Both fragments report a scanned lock through onButtonClick,
 * which forwards it to LockCheckPresenter. When the presenter calls navigateToExceptionContent,
 * the models it supplies go on to the content screen. NFC tag intents that reach this activity are
 * passed to the electronic-lock fragment. The fragment fields are lateinit and are only usable
 * after setupViews has run in onCreate.
 */
package com.beltezo.rfidlock.activity.check

import android.content.Context
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Build
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.adapter.CheckPagerAdapter
import com.beltezo.rfidlock.activity.nfc.ScanLockActivity
import com.beltezo.rfidlock.customview.CustomerViewpager
import com.beltezo.rfidlock.customview.TitleView
import com.beltezo.rfidlock.fragment.bluetooth.ElectronicLockFragment
import com.beltezo.rfidlock.fragment.bluetooth.OrdinaryLockScanFragment
import com.beltezo.rfidlock.listener.ButtonClickListener
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.presenter.check.LockCheckPresenter
import com.beltezo.rfidlock.types.LockType
import com.beltezo.rfidlock.view.exception.LockCheckContract

class CheckExceptionScanLockActivity : ScanLockActivity(),
        LockCheckContract.LockCheckView,
        ButtonClickListener {
    companion object {
        fun start(context: Context) {
            val intent = Intent(context, CheckExceptionScanLockActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Both fragments are assigned in setupViews; onNewIntent relies on rfidLockFragment already
     * being set.
     */
    private lateinit var ordinaryLockFragment: OrdinaryLockScanFragment
    private lateinit var rfidLockFragment: ElectronicLockFragment
    private lateinit var mPresenter: LockCheckContract.LockCheckPresenter

    private fun setupViews() {
        // window.statusBarColor exists only from API 21, so older devices keep their default
        // status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.warning)
        }
        findViewById<TitleView>(R.id.titleScanLockNumber)
                .setTitleText(getString(R.string.upload_exception_title))
        findViewById<TitleView>(R.id.titleScanLockNumber)
                .setBackgroundResource(R.color.warning)
        findViewById<TitleView>(R.id.titleScanLockNumber)
                .setIsBackButtonActive(true)
        // Back on this screen closes it directly without going through the presenter.
        findViewById<TitleView>(R.id.titleScanLockNumber)
                .setBackButtonOnClickListener {
                    finish()
                }
        ordinaryLockFragment = OrdinaryLockScanFragment.newInstance()
        rfidLockFragment = ElectronicLockFragment.newInstance()
        ordinaryLockFragment.setListener(this)
        rfidLockFragment.setListener(this)
        // Kept in the same order as pageTitleList, so the ordinary-lock fragment goes with its
        // title first and the electronic-lock fragment second.
        fragmentList = arrayListOf(ordinaryLockFragment, rfidLockFragment)
        pageTitleList = arrayListOf(getString(R.string.lock_ordinary),
                getString(R.string.lock_elec))
        val pagerAdapter = CheckPagerAdapter(supportFragmentManager,
                fragmentList, pageTitleList)
        findViewById<CustomerViewpager>(R.id.viewPager).adapter = pagerAdapter
        findViewById<TabLayout>(R.id.tabLayout)
                .setBackgroundResource(R.color.warning)
        // The tab titles come from the page titles of the adapter set on the pager above.
        findViewById<TabLayout>(R.id.tabLayout)
                .setupWithViewPager(findViewById(R.id.viewPager))
    }

    override fun navigateToExceptionContent(logisticModel: LogisticModel,
                                            uploadModel: UploadModel) {
        // Passes isQuitToMain as true, so back on the content screen ends the temporary activities
        // rather than opening the lock list; this scan screen then finishes at once.
        CheckExceptionContentActivity.
                start(this, logisticModel, uploadModel, true)
        finish()
    }

    /**
     * Either fragment calls this through the listener set in setupViews; lockType tells the
     * presenter which kind of lock produced the number and rfid.
     */
    override fun onButtonClick(lockType: LockType, lockNumber: String, rfid: String) {
        mPresenter.checkLockNumber(lockType, lockNumber, rfid)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
        // The presenter is created after setupViews, so a button click before onCreate completes
        // would hit an uninitialised lateinit.
        mPresenter = LockCheckPresenter(this, this)
    }

    override fun onNewIntent(intent: Intent) {
        // 检测到NFC标签时交给电子锁页面处理
        if (NfcAdapter.ACTION_TAG_DISCOVERED == intent.action) {
            // Intents with any other action are ignored here.
            rfidLockFragment.processIntent(intent)
        }
    }
}
