/*
 * Location step of the lock check flow, built on the LocationActivity screen. When the upload
 * model is flagged as an exception, it restyles the screen in warning colours. Every forward move
 * goes to a TakePhotoPresenter built from the inherited logistic and upload models. Back
 * navigation reopens the lock list with the same exception flag.
 */
package com.beltezo.rfidlock.activity.check

import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.widget.Button
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.nfc.LocationActivity
import com.beltezo.rfidlock.customview.TitleView
import com.beltezo.rfidlock.model.FeatureModel
import com.beltezo.rfidlock.presenter.check.TakePhotoPresenter
import com.beltezo.rfidlock.view.exception.ToggleNavigationContract

class CheckGetLocationActivity : LocationActivity(), ToggleNavigationContract.ToggleNavigationView {

    private lateinit var mPresenter: ToggleNavigationContract.ToggleNavigationPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
        // Built after setupViews. This works because the click listeners read mPresenter only when
        // tapped, which is after onCreate has returned.
        mPresenter = TakePhotoPresenter(this, this, logisticModel, uploadModel)
    }

    override fun back() {
        goBackToCheckLock()
    }

    private fun goBackToCheckLock() {
        // If either model is missing, the method returns without opening the list or finishing, so
        // back does nothing.
        val logisticModel = this.logisticModel ?: return
        val uploadModel = this.uploadModel ?: return
        CheckLockListActivity.start(this, logisticModel, uploadModel.isException)
        finish()
    }

    private fun setupViews() {
        // Without an upload model no view is restyled, and the next-step button gets no click
        // listener at all.
        val uploadModel = this.uploadModel ?: return
        if (uploadModel.isException) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = ContextCompat.getColor(this, R.color.warning)
            }
            findViewById<TitleView>(R.id.titleLocation).setTitleText(getString(R.string.upload_exception_title))
            findViewById<TitleView>(R.id.titleLocation).setBackgroundResource(R.color.warning)
            findViewById<Button>(R.id.btnNextStep).setBackgroundResource(R.drawable.btn_warning_shape)
            // When the check_location feature is off, the title's right text lets the user skip
            // ahead even though the location step is not finished; isOk is not checked on this
            // path.
            if (!FeatureModel.checkFeature(this, "check", "check_location")) {
                findViewById<TitleView>(R.id.titleLocation).setRightText(R.string.ignore_tip)
                findViewById<TitleView>(R.id.titleLocation).setRightTextViewOnClickListener {
                    mPresenter.navigate(isRetry)
                }
            }
        }
        findViewById<Button>(R.id.btnNextStep).setOnClickListener {
            // The normal next step is blocked with a message until isOk is true.
            if (!isOk) {
                showMessage(R.string.loc_not_finish)
            } else {
                mPresenter.navigate(isRetry)
            }
        }
    }
}
