/*
 * Stand-in for AMap's location SDK (served by no registry): one fix (errorCode 0) or one failure
 * (errorCode non-zero, see AMapLocationClient), with the address parts a Geocoder gave, else "".
 */
package com.amap.api.location;

public class AMapLocation {
    int errorCode;
    /** 1: GPS fix, 2: any other provider, 0: no fix. */
    int locationType;
    String country = "";
    String province = "";
    String city = "";
    String district = "";
    String street = "";
    String streetNum = "";
    double latitude;
    double longitude;

    AMapLocation() {
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getLocationType() {
        return locationType;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
