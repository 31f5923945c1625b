/*
 * Keeps the account marked online by calling RemoteApi.appOnline at once and then every 50 seconds
 * on a Timer thread. Each tick also saves the current time under "heart_beat_time". The service is
 * its own callback: a failure tagged 1002 sets finished, stops the timer and returns the user to
 * LoginActivity. onDestroy sets the same flag, so a tick that still fires sends nothing.
 */
package com.beltezo.rfidlock.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.widget.Toast
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.LoginActivity
import com.beltezo.rfidlock.network.RemoteApi
import com.beltezo.rfidlock.network.ResponseCallback
import com.beltezo.rfidlock.util.ActivityStack
import com.beltezo.rfidlock.util.AppUtils
import java.util.Timer
import java.util.TimerTask

class HeartbeatService : Service(), ResponseCallback<String> {

    /**
     * A cancelled Timer cannot schedule again, so each onStartCommand replaces it with a new one.
     */
    private var timer: Timer? = null
    /**
     * Checked by each tick so a task firing after cancel stays silent, and by onFailure so
     * repeated 1002 failures log out only once.
     */
    private var finished: Boolean = false

    companion object {
        /**
         * Milliseconds between ticks: 50000 ms is 50 seconds, and WAIT_TIME 0 sends the first
         * heartbeat immediately.
         */
        private const val HEART_BEAT_INTERVAL: Int = 50000
        private const val WAIT_TIME: Int = 0
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Reset so a start after a forced logout resumes heartbeats.
        finished = false
        timer?.cancel()
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                if (!finished) {
                    sendHeartbeat()
                    // Written right after appOnline is called, so it marks when the request went
                    // out, whatever its outcome.
                    AppUtils.setSPLong(applicationContext, "heart_beat_time", System.currentTimeMillis())
                }
            }
        }, WAIT_TIME.toLong(), HEART_BEAT_INTERVAL.toLong())
        // Cancelling the earlier timer first keeps repeated starts to one repeating task.
        return super.onStartCommand(intent, flags, startId)
    }

    private fun sendHeartbeat() {
        RemoteApi.appOnline(applicationContext, this)
    }

    /**
     * Successful heartbeats need no action; only failures are examined.
     */
    override fun onSuccess(response: String) {

    }

    override fun onFailure(message: String?, tag: Int) {
        // 1002: 账号已在别处登录
        if (!finished && tag == 1002) {
            finished = true
            // 停止心跳定时器
            timer?.cancel()
            logout()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        finished = true
        timer?.cancel()
    }

    /**
     * 登出
     */
    private fun logout() {
        // Clearing the tracked activities first leaves login as the only screen, and NEW_TASK is
        // needed because a Service has no activity task to start into.
        ActivityStack.finishAll()
        val intent = Intent(applicationContext, LoginActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        Toast.makeText(applicationContext, R.string.already_login, Toast.LENGTH_LONG).show()
    }
}
