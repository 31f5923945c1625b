/*
 * Backs the settings screen for connection mode, language and map provider. start reads the three
 * stored values, maps each to a display string from resources and passes all three to the view in
 * one load call. Each change method saves its preference by list index and then updates the view.
 * Language and map changes also ask the view to restart into the main screen.
 */
package com.beltezo.rfidlock.presenter.settings

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.MainActivity
import com.beltezo.rfidlock.view.setting.LanguageMapContract
import com.beltezo.rfidlock.util.AppUtils

class SettingsPresenter(private val context: Context, private val view: LanguageMapContract.LanguageMapView) : LanguageMapContract.LanguageMapPresenter {

    private val googleApiAvailability: GoogleApiAvailability = GoogleApiAvailability.getInstance()

    override fun bluetoothOrUSB(index: Int) {
        // The label is looked up before the switch, so an index outside the bluetooth_or_usb array
        // throws before anything is saved; 0 stores "ble" and 1 stores "usb".
        val bluetoothOrUSBMsg = context.resources.getStringArray(R.array.bluetooth_or_usb)[index]
        when (index) {
            0 -> AppUtils.setSharedPreferences(context, "bluetooth_or_usb", "ble")
            1 -> AppUtils.setSharedPreferences(context, "bluetooth_or_usb", "usb")
        }
        view.updateBluetoothOrUSB(bluetoothOrUSBMsg)
    }

    /**
     * The index is stored as its decimal string, "0" to "2". Any other index stores nothing, yet
     * the app is still restarted.
     */
    override fun changeLanguage(index: Int) {
        when (index) {
            0 -> {
                AppUtils.setSharedPreferences(context, "language", "0")
            }
            1 -> {
                AppUtils.setSharedPreferences(context, "language", "1")
            }
            2 -> {
                AppUtils.setSharedPreferences(context, "language", "2")
            }
        }
        view.restartAppToMain()
    }

    override fun changeMap(index: Int) {

        val mapArray = context.resources.getStringArray(R.array.map_list)
        // Stays empty for an index other than 0 or 1, and that empty string is still passed to the
        // view.
        var mapMessage = ""
        when (index) {
            0 -> {
                mapMessage = mapArray[0]
                AppUtils.setMapSetting(context, "amap")
            }
            1 -> {
                val errorCode = googleApiAvailability.isGooglePlayServicesAvailable(context)
                // Without Play services the stored setting is left unchanged and the first map
                // label is shown. The error dialog requires context to be a MainActivity, and the
                // restart below still runs.
                if (errorCode != ConnectionResult.SUCCESS) {
                    mapMessage = mapArray[0]
                    googleApiAvailability.showErrorDialogFragment(context as MainActivity, errorCode, 0)
                } else {
                    mapMessage = mapArray[1]
                    AppUtils.setMapSetting(context, "googlemap")
                }
            }
        }
        view.updateMapMessage(mapMessage)
        view.restartAppToMain()
    }

    override fun start(layout: View?) {
        val mapSetting = AppUtils.getMapSetting(context)
        val mapArray = context.resources.getStringArray(R.array.map_list)
        // Any stored value other than "googlemap", including none, shows the first map label;
        // likewise anything other than "usb" shows the first connection label.
        val mapMessage = if ("googlemap" == mapSetting) mapArray[1] else mapArray[0]
        val bluetoothOrUSBSetting = AppUtils.getSharedPreferences(context, "bluetooth_or_usb")
        val bluetoothOrUSBMsgArray = context.resources.getStringArray(R.array.bluetooth_or_usb)
        val bluetoothOrUSBMsg = if ("usb" == bluetoothOrUSBSetting) bluetoothOrUSBMsgArray[1] else bluetoothOrUSBMsgArray[0]

        var languageSetting = AppUtils.getSharedPreferences(context, "language")

        // A missing language is saved as "0" on first load so later reads find it; "0" and
        // unrecognised values both display the automatic label.
        if (TextUtils.isEmpty(languageSetting)) {
            languageSetting = "0"
            AppUtils.setSharedPreferences(context, "language", "0")
        }

        val languageMsg = when (languageSetting) {
            "0" -> context.getString(R.string.auto)
            "1" -> context.getString(R.string.zh)
            "2" -> context.getString(R.string.en)
            else -> context.getString(R.string.auto)
        }

        view.load(layout, mapMessage, bluetoothOrUSBMsg, languageMsg)
    }
}
