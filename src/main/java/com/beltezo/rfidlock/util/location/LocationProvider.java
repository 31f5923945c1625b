/*
 * Source of location updates: set a listener, then start and stop updates.
 */
package com.beltezo.rfidlock.util.location;

public interface LocationProvider {
    void setOnLocationChangedListener(LocationListener locationListener);
    void startLocation();
    void stopLocation();
}
