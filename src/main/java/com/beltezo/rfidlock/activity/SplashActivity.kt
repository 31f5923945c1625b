/*
 * Splash screen whose content the presenter drives through AdContract.AdView. It shows either an
 * ad image or the default layout, writes the countdown text it is given, and then opens the login
 * screen or the server list. onCreate starts LoadAdService before starting the presenter. Each
 * navigation finishes the splash, and the back key is ignored.
 */
package com.beltezo.rfidlock.activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.settings.ChangeServerActivity
import com.beltezo.rfidlock.presenter4.SplashPresenter
import com.beltezo.rfidlock.service.LoadAdService
import com.beltezo.rfidlock.view.AdContract

/**
 * 开始界面
 */


class SplashActivity : BaseActivity(), AdContract.AdView {

    private var mPresenter: AdContract.AdPresenter? = null

    override fun loadAd(bitmap: Bitmap, url: String) {
        // 显示广告图片
        findViewById<RelativeLayout>(R.id.rl_default).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_ad).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_splash_pic).setImageBitmap(bitmap)
        // 广告图片点击事件
        findViewById<RelativeLayout>(R.id.rl_ad).setOnClickListener { _ ->
            if (!TextUtils.isEmpty(url)) {
                // Clicks do nothing when url is empty. Otherwise the presenter's cancelTime runs
                // first, then the login screen opens and the splash finishes, and the ad link is
                // started last, after the login screen.
                mPresenter?.cancelTime()
                navigateToLogin()
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        }
    }

    override fun loadDefaultView() {
        // 显示默认界面
        findViewById<RelativeLayout>(R.id.rl_default).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_ad).visibility = View.GONE
    }

    override fun updateTime(time: String) {
        // 更新时间提示
        findViewById<TextView>(R.id.tv_text_tip).text = time
    }

    override fun navigateToServerList() {
        startActivity(Intent(this, ChangeServerActivity::class.java))
        finish()
    }

    override fun navigateToLogin() {
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }


    /**
     * Left empty so the back key cannot leave the splash.
     */
    override fun onBackPressed() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        startService(Intent(this, LoadAdService::class.java))
        // 实现presenter
        mPresenter = SplashPresenter(this, this)
        mPresenter?.start()
    }
}
