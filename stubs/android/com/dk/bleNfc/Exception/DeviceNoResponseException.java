/*
 * Stand-in for the BLE NFC reader SDK (served by no registry): thrown when the reader does not
 * answer a command, which here means no reader is connected.
 */
package com.dk.bleNfc.Exception;

public class DeviceNoResponseException extends java.lang.Exception {

    public DeviceNoResponseException(String message) {
        super(message);
    }
}
