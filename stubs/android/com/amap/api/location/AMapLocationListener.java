/*
 * Stand-in for AMap's location SDK (served by no registry): receives each fix or failure.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
