/*
 * Looks up a logistic by the number the user typed. The view shows progress during the request,
 * then either navigates to the lock list with the result or shows the failure message. start only
 * asks the view to load.
 */
package com.beltezo.rfidlock.presenter.check

import android.content.Context
import android.text.TextUtils
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.network.RemoteApi
import com.beltezo.rfidlock.network.ResponseCallback
import com.beltezo.rfidlock.view.exception.LogisticNumberContract

class LogisticSearchPresenter(private val mContext: Context, private val mView: LogisticNumberContract.LogisticNumberView) : LogisticNumberContract.LogisticNumberPresenter {

    override fun checkLogisticNumber(text: String?) {
        // TextUtils.isEmpty treats null and the empty string alike, so neither sends a request nor
        // shows progress.
        if (TextUtils.isEmpty(text)) {
            mView.showMessage(R.string.order_num_empty)
            return
        }
        mView.showProgress()
        // text is non-empty here. Both callbacks hide the progress indicator before showing a
        // message or navigating.
        RemoteApi.findLogisticByNumber(mContext, text.toString(), object : ResponseCallback<LogisticModel> {
            override fun onFailure(message: String?, httpCode: Int) {
                mView.hideProgress()
                mView.showMessage(message)
            }

            override fun onSuccess(response: LogisticModel) {
                mView.hideProgress()
                mView.navigateToLockList(response)
            }

        })
    }

    override fun start() {
        mView.load()
    }
}
