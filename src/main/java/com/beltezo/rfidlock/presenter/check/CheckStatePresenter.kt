/*
 * Holds a context and a logistics view for state checking, and declares no operations.
 */
package com.beltezo.rfidlock.presenter.check

import android.content.Context
import com.beltezo.rfidlock.view.exception.LogisticBaseContract

class CheckStatePresenter(
        mContext: Context,
        mView: LogisticBaseContract.LogisticBaseView) {
    private val context = mContext
    private val view = mView
}
