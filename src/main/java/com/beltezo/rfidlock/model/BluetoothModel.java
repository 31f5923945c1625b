package com.beltezo.rfidlock.model;

/**
 * A Bluetooth reader found by a search. deviceName may be null (the device reported none); the
 * "searching" placeholder row has an empty address.
 */
public class BluetoothModel {
    private final String deviceName;
    private final String address;
    private boolean connected;

    public BluetoothModel(String deviceName, String address) {
        this.deviceName = deviceName;
        this.address = address;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getAddress() {
        return address;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
