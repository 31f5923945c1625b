/*
 * Stand-in for the BLE NFC reader SDK (served by no registry): the reader's event callback; the
 * stand-in calls both methods on the main looper.
 */
package com.dk.bleNfc.b;

public abstract class e {
    public abstract void onReceiveConnectBtDevice(boolean connected);

    public abstract void onReceiveRfnSearchCard(boolean isStatus, int cardType, byte[] cardSn, byte[] cardData);
}
