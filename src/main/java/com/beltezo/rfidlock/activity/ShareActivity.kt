/*
 * Shows a share page in a WebView with JavaScript enabled and hides the progress bar once loading
 * reaches 100. The address is the stored "address" preference joined directly, without a
 * separator, to the share path and a locale-specific tail. start opens this screen from any
 * Context.
 */
package com.beltezo.rfidlock.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.util.AppUtils
import com.beltezo.rfidlock.util.LocaleUrlUtils

/**
 * 分享界面
 */

class ShareActivity : BaseActivity() {


    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ShareActivity::class.java))

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        // 开启JavaScript并设置WebChromeClient
        findViewById<WebView>(R.id.webView)?.settings?.javaScriptEnabled = true
        // Safe calls mean a layout without webView or progress silently skips these steps.
        findViewById<WebView>(R.id.webView)?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {

                // Below 100 the bar shows the current percentage; at 100 the bar is hidden instead
                // of filled.
                if (newProgress == 100) {
                    findViewById<ProgressBar>(R.id.progress)?.visibility = View.GONE
                } else {
                    findViewById<ProgressBar>(R.id.progress)?.progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }
        }
        // 分享地址
        val shareUrl = "${AppUtils.getSharedPreferences(this, "address")}index.php/Login/share${LocaleUrlUtils.getUrlTail(this)}"
        // 加载
        findViewById<WebView>(R.id.webView)?.loadUrl(shareUrl)
    }
}
