/*
 * Checks the exception text entered on its screen. Empty text shows an error message; otherwise
 * the text is passed to the view to navigate on to the location step.
 */
package com.beltezo.rfidlock.presenter2

import android.content.Context
import android.text.TextUtils
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.lock.ExceptionContract

class ExceptionPresenter(private val context: Context, private val view: ExceptionContract.ExceptionView) : ExceptionContract.ExceptionPresenter {

    override fun checkException(exception: String) {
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
