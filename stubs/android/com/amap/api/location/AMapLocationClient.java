/*
 * Stand-in for AMap's location SDK (served by no registry): fixes come from Android's
 * LocationManager (GPS and network providers) on the main looper, addresses from Geocoder.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    /** This stand-in's own error codes. */
    static final int ERROR_NO_PROVIDER = 1;
    /**
     * A missing location permission comes back here as error code 2, a code of this stub's own,
     * whereas AMap's SDK reports it as error code 12.
     */
    static final int ERROR_NO_PERMISSION = 2;

    private final Context context;
    private Geocoder geocoder;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Null keeps the defaults; takes effect at the next startLocation. */
    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option != null ? option : new AMapLocationClientOption();
    }

    public void startLocation() {
        stopLocation();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> all = manager != null ? manager.getAllProviders() : null;
        int requested = 0;
        int error = ERROR_NO_PROVIDER;
        if (all != null) {
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!all.contains(provider)) {
                    continue;
                }
                try {
                    manager.requestLocationUpdates(provider, option.getInterval(), 0f,
                            platformListener, Looper.getMainLooper());
                    requested++;
                } catch (SecurityException ex) {
                    error = ERROR_NO_PERMISSION;
                }
            }
        }
        started = requested > 0;
        if (!started) {
            final AMapLocation failure = new AMapLocation();
            failure.errorCode = error;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AMapLocationListener target = listener;
                    if (target != null) {
                        target.onLocationChanged(failure);
                    }
                }
            });
        }
    }

    public void stopLocation() {
        if (!started) {
            return;
        }
        started = false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(platformListener);
        }
    }

    @SuppressWarnings("deprecation")
    private void deliver(Location fix) {
        AMapLocationListener target = listener;
        if (target == null || !started || (!option.isMockEnable() && fix.isFromMockProvider())) {
            return;
        }
        AMapLocation result = new AMapLocation();
        result.locationType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? 1 : 2;
        result.latitude = fix.getLatitude();
        result.longitude = fix.getLongitude();
        // Synchronous lookup on the main looper: a stand-in, kept simple.
        if (Geocoder.isPresent()) {
            try {
                if (geocoder == null) {
                    geocoder = new Geocoder(context, Locale.getDefault());
                }
                List<Address> found = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    result.country = orEmpty(address.getCountryName());
                    result.province = orEmpty(address.getAdminArea());
                    result.city = orEmpty(address.getLocality());
                    result.district = orEmpty(address.getSubLocality());
                    result.street = orEmpty(address.getThoroughfare());
                    result.streetNum = orEmpty(address.getSubThoroughfare());
                }
            } catch (Exception ignored) {
                // no address: parts stay empty
            }
        }
        target.onLocationChanged(result);
    }

    private static String orEmpty(String value) {
        return value != null ? value : "";
    }
}
