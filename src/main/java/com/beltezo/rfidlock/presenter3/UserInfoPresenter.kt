/*
 * Reads the saved user and company models through AppUtils and passes both to the view in a single
 * load call when start runs.
 */
package com.beltezo.rfidlock.presenter3

import android.content.Context
import com.beltezo.rfidlock.util.AppUtils
import com.beltezo.rfidlock.settings.LoginContract

class UserInfoPresenter(private val mContext: Context, private val mView: LoginContract.LoginView) : LoginContract.LoginPresenter {

    override fun start() {
        val userEntity = AppUtils.getUserModel(mContext)
        val comEntity = AppUtils.getCompanyModel(mContext)

        mView.load(userEntity, comEntity)
    }
}
