/*
 * Shows an about screen whose phone number, website address and version text are set through the
 * view callbacks below, and whose phone and website rows pass taps on to the presenter. The
 * presenter is built and started in onCreate, after the layout and the listeners are in place. The
 * listeners use safe calls, so a tap that comes before the presenter exists does nothing.
 */
package com.beltezo.rfidlock.activity.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.BaseActivity
import com.beltezo.rfidlock.settings.WebsiteContract
import com.beltezo.rfidlock.presenter3.AboutPresenter

class AboutUsActivity : BaseActivity(), WebsiteContract.WebsiteView {
    private var mPresenter: WebsiteContract.WebsitePresenter? = null

    private fun initClickListeners() {
        findViewById<RelativeLayout>(R.id.rlPhone).setOnClickListener({ view ->
            mPresenter?.call()
        })

        findViewById<RelativeLayout>(R.id.rlWebsite).setOnClickListener({ view ->
            mPresenter?.navigateToWebsite()
        })

    }

    override fun load(version: String) {
        findViewById<TextView>(R.id.tvVersion).text = version
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        initClickListeners()
        mPresenter = AboutPresenter(this, this)
        mPresenter?.start()
    }

    override fun setPhoneNumber(phoneNumber: String) {
        findViewById<TextView>(R.id.tvPhoneNumber).text = phoneNumber
    }

    override fun setWebSiteUrl(url: String) {
        findViewById<TextView>(R.id.tvUrl).text = url
    }

    companion object {
        /**
         * Opens this screen from any context with a plain intent that carries no extras, so the
         * screen always starts from the same state.
         */
        fun start(context: Context) {
            val intent = Intent(context,
                    AboutUsActivity::class.java)
            context.startActivity(intent)
        }
    }
}
