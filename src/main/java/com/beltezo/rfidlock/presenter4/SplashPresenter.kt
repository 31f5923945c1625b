/*
 * Runs the splash screen. Without a saved ad token it shows the default view for one second;
 * otherwise it shows the stored ad image and link with a seconds countdown. Both paths end in
 * navigateNext, which opens login when a server address is saved and the server list otherwise.
 */
package com.beltezo.rfidlock.presenter4

import android.content.Context
import android.graphics.BitmapFactory
import android.os.CountDownTimer
import android.os.Handler
import android.text.TextUtils
import com.beltezo.rfidlock.util.AppUtils
import com.beltezo.rfidlock.view.AdContract

class SplashPresenter(private val context: Context, private val view: AdContract.AdView): AdContract.AdPresenter {
    private var timer: CountDownTimer? = null

    override fun start() {
        if (TextUtils.isEmpty(AppUtils.getSharedPreferences(context, "ad_token"))){
            view.loadDefaultView()

            Handler().postDelayed({
                navigateNext()
            }, 1000)

            return
        }

        // With the default of 3 seconds, the timer runs for 4000 ms and ticks each second, so the
        // label counts down from 3 towards 0 before navigating.
        val time = AppUtils.getDefaultSPInt(context, "ad_time", 3)
        val adUrl = AppUtils.getSharedPreferences(context, "ad_url")
        val image = BitmapFactory.decodeFile(AppUtils.getSharedPreferences(context, "ad_image"))

        view.loadAd(image, adUrl)
        view.updateTime(time.toString())

        timer = object : CountDownTimer((time+1) * 1000.toLong(), 1000.toLong()){
            override fun onFinish() {
                navigateNext()
            }

            override fun onTick(millisUntilFinished: Long) {
                view.updateTime((millisUntilFinished/1000).toString())
            }
        }

        timer?.start()
    }

    /**
     * Stops only the ad countdown. The one-second delay of the no-ad path is not affected.
     */
    override fun cancelTime() {
        timer?.cancel()
    }

    private fun navigateNext(){
        if (!TextUtils.isEmpty(AppUtils.getServerAddress(context))){
            view.navigateToLogin()
        }else{
            view.navigateToServerList()
        }
    }
}
