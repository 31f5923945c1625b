/*
 * Checks the exception text entered on the view and, when the text is not empty, tells the view to
 * move on to getting the location with that text.
 */
package com.beltezo.rfidlock.presenter.check

import android.content.Context
import android.text.TextUtils
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.view.exception.ExceptionContract

class LockNumberPresenter(mContext: Context, mView: ExceptionContract.ExceptionView) : ExceptionContract.ExceptionPresenter {
    /**
     * Context
     * 全局内容
     */
    private val context = mContext
    /**
     * View
     * @see ExceptionContract.ExceptionView
     */
    private val view = mView

    override fun checkException(exception: String) {
        // Null or zero-length text stops here with an error message, but text made only of spaces
        // passes.
        if (TextUtils.isEmpty(exception)) {
            view.showMessage(R.string.error_cant_be_empty)
            return
        }

        view.navigateToGetLocation(exception)
    }

    override fun start() {
        view.load()
    }

}
