package com.beltezo.rfidlock.listener;

import com.beltezo.rfidlock.types.LockType;

/**
 * Callback for a lock button press, carrying the lock type, the lock number and the tag RFID.
 */
public interface ButtonClickListener {
    /**
     * 按钮点击回调
     */
    void onButtonClick(LockType lockType, String lockNumber, String rfid);
}
