/*
 * Pairs a settings view with a presenter that changes the language, the map and the
 * Bluetooth-or-USB choice, each given as an int, and starts from an Android View. The view shows a
 * dialog for each choice, updates its texts, shows loading and can restart the app to main.
 */
package com.beltezo.rfidlock.view.setting;

import android.view.View;

import com.beltezo.rfidlock.BaseView;

public interface LanguageMapContract {
    interface LanguageMapView extends BaseView {
        void showChangeLanguageDialog();

        void showChangeMapDialog();

        void showBluetoothOrUSBDialog();

        void updateMapMessage(String map);

        void updateBluetoothOrUSB(String type);

        void load(View view, String deviceName, String mapName, String bluetoothUsb);

        void startLoading();

        void stopLoading();

        void restartAppToMain();
    }

    interface LanguageMapPresenter {
        void changeLanguage(int language);

        void changeMap(int map);

        void bluetoothOrUSB(int type);

        void start(View view);
    }
}
