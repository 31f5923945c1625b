/*
 * Validates and sends a feedback form. start only asks the view to load. submitFeedback rejects
 * the form when any of the four fields is empty; otherwise it shows progress and posts the fields
 * through RemoteApi.feedBack, reporting success with a dialog or failure with the server's
 * message.
 */
package com.beltezo.rfidlock.presenter3

import android.content.Context
import android.text.TextUtils
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.network.RemoteApi
import com.beltezo.rfidlock.network.ResponseCallback
import com.beltezo.rfidlock.settings.FeedbackContract

class FeedbackPresenter(private val mContext: Context, private val mView: FeedbackContract.FeedbackView) : FeedbackContract.FeedbackPresenter{
    override fun start() {
        mView.load()
    }

    override fun submitFeedback(contact: String, tel: String, email: String, feedbackContent: String) {
        // TextUtils.isEmpty treats only zero-length text as empty, so a field of spaces still
        // passes.
        if (TextUtils.isEmpty(contact) || TextUtils.isEmpty(tel) ||
                TextUtils.isEmpty(email) || TextUtils.isEmpty(feedbackContent)) {
            mView.showMessage(R.string.feedback_content_cant_empty)
            return
        }
        mView.showProgress()
        RemoteApi.feedBack(mContext, contact, tel, email, feedbackContent, object: ResponseCallback<String>{
            // Both callbacks hide the progress shown before the request, so each completed request
            // clears it.
            override fun onSuccess(response: String) {
                mView.hideProgress()
                mView.showSubmitSuccessDialog()
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                mView.hideProgress()
                mView.showMessage(errorMessage)
            }
        })
    }

}
