/*
 * Receives a new position as latitude, longitude and an address string.
 */
package com.beltezo.rfidlock.util.location;

public interface LocationListener {
    void onLocationChanged(double latitude, double longitude, String address);
}
