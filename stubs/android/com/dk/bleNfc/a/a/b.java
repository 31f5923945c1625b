/*
 * Stand-in for the BLE NFC reader SDK (served by no registry): told when the reader's link is lost.
 */
package com.dk.bleNfc.a.a;

public interface b {
    void onBleDisconnect();
}
