/*
 * Note step of the unseal flow. Back returns to the lock list in the current upload record's mode,
 * and next hands navigation to the presenter created in onCreate.
 */
package com.beltezo.rfidlock.activity.open

import android.os.Bundle
import com.beltezo.rfidlock.activity.nfc.NoteActivity
import com.beltezo.rfidlock.lock.RefreshContract
import com.beltezo.rfidlock.presenter2.OpenUploadNavigator

class OpenNoteActivity : NoteActivity(), RefreshContract.RefreshView {
    lateinit var mPresenter: RefreshContract.RefreshPresenter

    /**
     * Does nothing unless both the order and the upload record are present.
     */
    override fun back() {
        val lm = logisticModel
        if (lm != null) {
            val um = uploadModel
            if (um != null) {
                OpenLockListActivity.start(this, lm, um.isException)
                finish()
            }
        }
    }

    override fun next() {
        mPresenter.navigate(isRetry)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = OpenUploadNavigator(this, this, logisticModel, uploadModel)
    }
}
