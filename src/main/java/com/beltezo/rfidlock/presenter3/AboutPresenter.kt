/*
 * Backs the About screen. start fills the view with the app version name, website address and
 * phone number. call and navigateToWebsite hand those same constants to the system dialer and
 * browser through implicit intents.
 */
package com.beltezo.rfidlock.presenter3

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.beltezo.rfidlock.util.AppUtils
import com.beltezo.rfidlock.settings.WebsiteContract

class AboutPresenter(private val mContext: Context, private val mView: WebsiteContract.WebsiteView) : WebsiteContract.WebsitePresenter {

    private val phoneNumber = "86-0100-55500100"
    private val websiteUrl = "http://www.sealmaker.example"

    override fun call() {
        // ACTION_DIAL only fills in the dialer with the tel: number, and the user still places the
        // call.
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$phoneNumber")
        mContext.startActivity(intent)
    }

    override fun navigateToWebsite() {
        val url = Uri.parse(websiteUrl)
        val intent = Intent(Intent.ACTION_VIEW, url)
        mContext.startActivity(intent)
    }

    override fun start() {
        val version = AppUtils.getVersionName(mContext)
        mView.load(version)
        mView.setWebSiteUrl(websiteUrl)
        mView.setPhoneNumber(phoneNumber)
    }
}
