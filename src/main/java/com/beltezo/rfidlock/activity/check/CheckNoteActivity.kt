/*
 * Note screen in the check flow that reuses NoteActivity and hands forward navigation to an
 * UploadPresenter built in onCreate from the fields NoteActivity provides; back returns to the
 * lock list, carrying the upload's exception flag.
 */
package com.beltezo.rfidlock.activity.check

import android.os.Bundle
import com.beltezo.rfidlock.activity.nfc.NoteActivity
import com.beltezo.rfidlock.presenter.check.UploadPresenter
import com.beltezo.rfidlock.view.exception.FlagNavigationContract

class CheckNoteActivity : NoteActivity(), FlagNavigationContract.FlagNavigationView {

    override fun back() {
        // While either model is null, back does nothing and the screen stays open.
        if (logisticModel != null && uploadModel != null) {
            CheckLockListActivity.start(this, logisticModel!!, uploadModel!!.isException)
            finish()
        }
    }

    override fun next() {
        mPresenter.navigate(isRetry)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mPresenter = UploadPresenter(this, this, logisticModel, uploadModel)
    }

    lateinit var mPresenter: FlagNavigationContract.FlagNavigationPresenter


}
