/*
 * Lets the user complete a location step for a lock, then hands navigation to a
 * LockTakePhotoNavigator presenter built from the inherited logisticModel and uploadModel. The
 * back action reopens the lock list for the same logistic order and closes this screen.
 */
package com.beltezo.rfidlock.activity.lock

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.nfc.LocationActivity
import com.beltezo.rfidlock.customview.TitleView
import com.beltezo.rfidlock.presenter.LockTakePhotoNavigator
import com.beltezo.rfidlock.view.order.LockListNavContract

/**
 * 锁获取地点Activity
 */
class LockGetLocationActivity : LocationActivity(), LockListNavContract.LockListNavView {

    private lateinit var mPresenter: LockListNavContract.LockListNavPresenter

    override fun back() {
        // With a null logisticModel the list is not reopened, but the screen still finishes.
        logisticModel?.run { LockLockListActivity.start(this@LockGetLocationActivity,this) }
        finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is built after super.onCreate, so it gets the models as the base class
        // holds them at that point.
        mPresenter = LockTakePhotoNavigator(this, this, logisticModel, uploadModel)
        setupListeners()
    }

    /**
     * 设置界面按钮的点击事件
     */
    private fun setupListeners() {
        // 返回
        findViewById<TitleView>(R.id.titleLocation).setBackButtonOnClickListener(View.OnClickListener { back() })
        // 下一步
        findViewById<Button>(R.id.btnNextStep).setOnClickListener(View.OnClickListener {
            // The presenter is never asked to navigate until the inherited isOk check passes.
            if (!isOk) {
                showMessage(R.string.loc_not_finish)
                return@OnClickListener
            }
            // The inherited isRetry flag is passed to navigate unchanged.
            mPresenter.navigate(isRetry)
        })
    }



}
