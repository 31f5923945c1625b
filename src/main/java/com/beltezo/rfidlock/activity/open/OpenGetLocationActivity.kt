/*
 * Runs the location step of the lock-opening flow and then hands off to
 * TakePhotoNavigationPresenter. In exception mode the screen is tinted with warning colours. When
 * the open_location feature is off, it also offers a skip link in the title. Otherwise the
 * next-step button only proceeds once isOk reports the location as done, and it passes isRetry to
 * the presenter.
 */
package com.beltezo.rfidlock.activity.open

import android.os.Build
import android.os.Bundle
import android.widget.Button
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.nfc.LocationActivity
import com.beltezo.rfidlock.lock.NavigateBooleanContract.NavigateBooleanPresenter
import com.beltezo.rfidlock.lock.NavigateBooleanContract.NavigateBooleanView
import com.beltezo.rfidlock.customview.TitleView
import com.beltezo.rfidlock.model.FeatureModel
import com.beltezo.rfidlock.presenter2.TakePhotoNavigationPresenter

class OpenGetLocationActivity : LocationActivity(), NavigateBooleanView {

    private lateinit var presenter: NavigateBooleanPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before presenter is assigned. This works because it only registers click listeners,
        // and they read presenter when tapped.
        setupViews()
        presenter = TakePhotoNavigationPresenter(this, this, logisticModel, uploadModel)
    }

    override fun back() {
        // Nothing happens if either model is null, and the screen stays open.
        logisticModel?.let { logistic ->
            uploadModel?.let {
                OpenLockListActivity.start(this, logistic, it.isException)
                finish()
            }
        }
    }

    private fun setupViews() {
        // If uploadModel is null, the whole setup is skipped and the next-step button gets no
        // listener.
        uploadModel?.let {
            if (it.isException) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.statusBarColor = getResources().getColor(R.color.warning)
                }
                findViewById<TitleView>(R.id.titleLocation).titleText = getString(R.string.upload_exception_title)
                findViewById<TitleView>(R.id.titleLocation).setBackgroundResource(R.color.warning)
                findViewById<Button>(R.id.btnNextStep).setBackgroundResource(R.drawable.btn_warning_shape)

                // When the feature check is false, the right-hand title text lets the user move on
                // without the isOk check.
                if (!FeatureModel.checkFeature(this, "open", "open_location")) {
                    findViewById<TitleView>(R.id.titleLocation).setRightText(com.beltezo.rfidlock.R.string.ignore_tip)
                    findViewById<TitleView>(R.id.titleLocation).setRightTextViewOnClickListener {
                        presenter.navigate(isRetry)
                    }
                }
            }

            findViewById<Button>(R.id.btnNextStep).setOnClickListener {
                // isOk comes from the location base class and gates the normal path.
                if (isOk) {
                    presenter.navigate(isRetry)
                } else {
                    showMessage(R.string.loc_not_finish)
                }
            }
        }
    }
}
