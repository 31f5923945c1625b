/*
 * Callbacks for an LE device scan: its start, each device found, bonded devices and its end.
 */
package com.beltezo.rfidlock.util.bluetooth.listener;

import android.bluetooth.BluetoothDevice;

import java.util.Set;

public interface BluetoothDiscoveryListener {
    void onSearchStart();
    void onDeviceFound(BluetoothDevice device);
    void onDeviceBonded(Set<BluetoothDevice> pairedDevices);
    void onSearchFinished();
}
