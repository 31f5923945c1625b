/*
 * Lifecycle hooks a host forwards to a map, plus a call that moves it to given coordinates.
 */
package com.beltezo.rfidlock.util.location;

import android.os.Bundle;

public interface MapManager {
    void onCreate(Bundle savedInstanceState);
    void onResume();
    void onPause();
    void onDestroy();
    void updateLocation(double latitude, double longitude);
}
