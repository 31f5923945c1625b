/*
 * Pairs a map view, which starts the location service, shows a map-select dialog and loads, with a
 * presenter that sets a map by position and a China flag.
 */
package com.beltezo.rfidlock.view.setting;

import com.beltezo.rfidlock.BaseView;

public interface MapContract {
    interface MapView extends BaseView {
        void startLocationService();

        void showSelectMapDialog();

        void load();
    }

    interface MapPresenter {
        void start();

        void setMap(int position, boolean isChinaMap);
    }
}
