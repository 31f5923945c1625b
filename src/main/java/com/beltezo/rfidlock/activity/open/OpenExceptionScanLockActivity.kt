/*
 * Scans a lock for the exception-upload flow. Two tabs, holding the ordinary and electronic lock
 * fragments, both report a chosen lock back through onButtonClick. That method passes the lock to
 * LockNumberPresenterImpl.checkLockNumber. The presenter's navigateToExceptionContent callback
 * then opens the exception content screen with the quit-to-main flag set and closes this one. NFC
 * tag intents arriving through onNewIntent go to the electronic lock fragment, and the whole
 * screen is tinted with the warning colour.
 */
package com.beltezo.rfidlock.activity.open

import android.content.Context
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Build
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.nfc.ScanLockActivity
import com.beltezo.rfidlock.adapter.CheckPagerAdapter
import com.beltezo.rfidlock.lock.LockNumberContract.LockNumberPresenter
import com.beltezo.rfidlock.lock.LockNumberContract.LockNumberView
import com.beltezo.rfidlock.customview.CustomerViewpager
import com.beltezo.rfidlock.customview.TitleView
import com.beltezo.rfidlock.fragment.bluetooth.ElectronicLockFragment
import com.beltezo.rfidlock.fragment.bluetooth.OrdinaryLockScanFragment
import com.beltezo.rfidlock.listener.ButtonClickListener
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.presenter2.LockNumberPresenter as LockNumberPresenterImpl
import com.beltezo.rfidlock.types.LockType

class OpenExceptionScanLockActivity : ScanLockActivity(), LockNumberView, ButtonClickListener {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, OpenExceptionScanLockActivity::class.java))
        }
    }

    private lateinit var ordinaryLockFragment: OrdinaryLockScanFragment
    /**
     * Kept as a field because onNewIntent hands NFC intents to it.
     */
    private lateinit var rfidLockFragment: ElectronicLockFragment
    private lateinit var presenter: LockNumberPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Styles the title bar and builds the tab pager before the presenter is created.
        setupViews()
        presenter = LockNumberPresenterImpl(this, this)
    }

    private fun setupViews() {
        // Window.statusBarColor exists only from API 21, so older devices keep their default
        // status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.warning)
        }

        findViewById<TitleView>(R.id.titleScanLockNumber).titleText = getString(R.string.upload_exception_title)
        findViewById<TitleView>(R.id.titleScanLockNumber).setBackgroundResource(R.color.warning)

        findViewById<TitleView>(R.id.titleScanLockNumber).setIsBackButtonActive(true)
        findViewById<TitleView>(R.id.titleScanLockNumber).setBackButtonOnClickListener { finish() }

        ordinaryLockFragment = OrdinaryLockScanFragment.newInstance()
        rfidLockFragment = ElectronicLockFragment.newInstance()
        // Both fragments report back to this activity, which forwards each click to the presenter.
        ordinaryLockFragment.setListener(this)
        rfidLockFragment.setListener(this)
        // fragmentList and pageTitleList must stay in the same order. Index 0 is the ordinary lock
        // tab and index 1 is the electronic lock tab.
        fragmentList = arrayListOf(ordinaryLockFragment, rfidLockFragment)
        pageTitleList = arrayListOf(getString(R.string.lock_ordinary),
                                    getString(R.string.lock_elec))
        val fragmentPagerAdapter = CheckPagerAdapter(supportFragmentManager, fragmentList, pageTitleList)
        findViewById<CustomerViewpager>(R.id.viewPager).setAdapter(fragmentPagerAdapter)
        findViewById<TabLayout>(R.id.tabLayout).setBackgroundResource(R.color.warning)
        // Called after the adapter is set so the tabs take their titles from it.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<CustomerViewpager>(R.id.viewPager))
    }

    override fun onNewIntent(intent: Intent) {
        //rfid
        val action = intent.action
        // Only ACTION_TAG_DISCOVERED intents are forwarded; any other action is dropped.
        if (NfcAdapter.ACTION_TAG_DISCOVERED == action) {
            rfidLockFragment.processIntent(intent)
        }
    }

    override fun navigateToExceptionContent(logisticModel: LogisticModel, uploadModel: UploadModel) {
        // Passing true makes the content screen's back finish the temporary activity stack rather
        // than open the lock list.
        OpenExceptionContentActivity.start(this, logisticModel, uploadModel, true)
        finish()
    }

    override fun onButtonClick(lockType: LockType, lockNumber: String, rfid: String) {
        // The lock type, number and rfid are relayed unchanged; the presenter decides whether to
        // navigate.
        presenter.checkLockNumber(lockType, lockNumber, rfid)
    }
}
