/*
 * Chooses the app locale from the saved "language" preference and derives the URL language suffix
 * from it.
 */
package com.beltezo.rfidlock.util

import android.content.Context
import java.util.Locale

object LocaleUrlUtils {

    fun getLocale(context: Context): Locale {
        // "1" forces Simplified Chinese and "2" English; any other stored value follows the device
        // default.
        val language = AppUtils.getSharedPreferences(context, "language")
        return when (language) {
            "1" -> Locale.SIMPLIFIED_CHINESE
            "2" -> Locale.ENGLISH
            else -> Locale.getDefault()
        }
    }

    fun getUrlTail(context: Context):String {
        val locale: Locale = getLocale(context)
        // Locale equality compares language and country, so a default of zh_CN also gets
        // "/l/zh-cn", while zh_TW or German get "/l/en-us".
        if (locale == Locale.SIMPLIFIED_CHINESE) {
           return "/l/zh-cn"
        } else {
            return "/l/en-us"
        }
    }

}
