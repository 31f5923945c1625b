/*
 * Adds back and next navigation to the NFC note screen. next passes isRetry to a
 * LockUploadNavigator built from the inherited logistic and upload models. back reopens the lock
 * list for the same logistic record and closes this screen, and does nothing when that model is
 * null.
 */
package com.beltezo.rfidlock.activity.lock

import android.os.Bundle
import com.beltezo.rfidlock.activity.nfc.NoteActivity
import com.beltezo.rfidlock.presenter.LockUploadNavigator
import com.beltezo.rfidlock.view.order.LockListNavigationContract

class LockNoteActivity : NoteActivity(), LockListNavigationContract.LockListNavigationView {

    lateinit var mPresenter: LockListNavigationContract.LockListNavigationPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = LockUploadNavigator(this, this, logisticModel, uploadModel)
    }

    override fun back() {
        logisticModel?.let {
            LockLockListActivity.start(this, it)
            finish()
        }
    }

    override fun next() {
        mPresenter.navigate(isRetry)
    }
}
