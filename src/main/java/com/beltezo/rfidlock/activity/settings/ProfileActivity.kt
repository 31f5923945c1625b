/*
 * Shows a user's name and phone together with a company's name, contact, phone, fax and email. The
 * presenter started in onCreate passes these to load(). The screen implements the login view
 * contract, and load only copies the seven fields into text views without formatting them.
 */
package com.beltezo.rfidlock.activity.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.BaseActivity
import com.beltezo.rfidlock.settings.LoginContract
import com.beltezo.rfidlock.model.CompanyEntity
import com.beltezo.rfidlock.model.UserEntity
import com.beltezo.rfidlock.presenter3.UserInfoPresenter

class ProfileActivity : BaseActivity(), LoginContract.LoginView {
    private lateinit var mPresenter: LoginContract.LoginPresenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        mPresenter = UserInfoPresenter(this, this)
        mPresenter.start()
    }

    /**
     * Each field is written as given, so a null value leaves its view empty.
     */
    override fun load(userEntity: UserEntity, model: CompanyEntity) {
        findViewById<TextView>(R.id.tvName).text = userEntity.userxm
        findViewById<TextView>(R.id.tvTel).text = userEntity.tel
        findViewById<TextView>(R.id.tvCompanyName).text = model.cname
        findViewById<TextView>(R.id.tvCompanyContact).text = model.contactname
        findViewById<TextView>(R.id.tvCompanyTel).text = model.tel
        findViewById<TextView>(R.id.tvCompanyFax).text = model.fax
        findViewById<TextView>(R.id.tvCompanyEmail).text = model.email

    }

    companion object {
        /**
         * Opens this screen with a plain intent that carries no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context,
                    ProfileActivity::class.java)
            context.startActivity(intent)
        }
    }
}
