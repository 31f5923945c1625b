/*
 * Stand-in for the BLE NFC reader SDK's device manager (served by no registry): no reader hardware,
 * a test or run puts a card on the one simulated reader with placeCard / removeCard.
 */
package com.dk.bleNfc.b;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dk.bleNfc.Exception.DeviceNoResponseException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class a {
    /** Card type reported for every placed card (ISO 14443-A in this stand-in's own numbering). */
    public static final int CARD_TYPE = 1;

    /** Managers whose auto search was started; pruned as they stop or disconnect. */
    private static final List<a> SEARCHING = new CopyOnWriteArrayList<>();
    private static volatile byte[] placedCard;

    public final BleLink a_4 = new BleLink();
    private volatile e callback;
    private volatile boolean autoSearch;

    public a(Context context) {
    }

    /**
     * Puts a card with this serial number on the simulated reader (null removes it). Every
     * connected manager running auto search then gets onReceiveRfnSearchCard(true, CARD_TYPE,
     * serial, empty data) on the main looper.
     */
    public static void placeCard(byte[] serial) {
        placedCard = serial == null ? null : serial.clone();
        if (serial == null) {
            return;
        }
        for (a reader : new ArrayList<>(SEARCHING)) {
            if (reader.isAutoSearchCard()) {
                reader.reportCard(placedCard);
            } else {
                SEARCHING.remove(reader);
            }
        }
    }

    public static void removeCard() {
        placedCard = null;
    }

    public void setCallBack(e callBack) {
        callback = callBack;
    }

    /**
     * Resolves the address through the platform adapter, so a malformed address or a missing
     * adapter fails; the result reaches onReceiveConnectBtDevice on the main looper.
     */
    public void requestConnectBleDevice(String address) {
        boolean ok;
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            ok = adapter != null && adapter.getRemoteDevice(address) != null;
        } catch (IllegalArgumentException | NullPointerException ex) {
            ok = false;
        }
        final boolean connected = ok;
        final int generation = a_4.generation();
        onMain(new Runnable() {
            @Override
            public void run() {
                if (generation != a_4.generation()) {
                    return; // closed before the connection came up
                }
                a_4.setConnected(connected);
                e cb = callback;
                if (cb != null) {
                    cb.onReceiveConnectBtDevice(connected);
                }
            }
        });
    }

    public boolean androidFastParams(boolean enable) throws DeviceNoResponseException {
        requireConnected();
        return true;
    }

    /** A card already lying on the reader is reported at once. */
    public boolean startAutoSearchCard(byte delay, byte cardTypes) throws DeviceNoResponseException {
        requireConnected();
        autoSearch = true;
        if (!SEARCHING.contains(this)) {
            SEARCHING.add(this);
        }
        byte[] card = placedCard;
        if (card != null) {
            reportCard(card);
        }
        return true;
    }

    public boolean stoptAutoSearchCard() throws DeviceNoResponseException {
        autoSearch = false;
        SEARCHING.remove(this);
        requireConnected();
        return true;
    }

    public boolean isAutoSearchCard() {
        return autoSearch && a_4.isConnected();
    }

    private void requireConnected() throws DeviceNoResponseException {
        if (!a_4.isConnected()) {
            throw new DeviceNoResponseException("reader not connected");
        }
    }

    private static void onMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    private void reportCard(final byte[] serial) {
        onMain(new Runnable() {
            @Override
            public void run() {
                e cb = callback;
                if (cb != null && isAutoSearchCard()) {
                    cb.onReceiveRfnSearchCard(true, CARD_TYPE, serial.clone(), new byte[0]);
                }
            }
        });
    }
}
