package com.beltezo.rfidlock.listener;

import com.beltezo.rfidlock.types.LockType;

/**
 * Callback for a lock button press, carrying the lock type, the tag uuid and the lock number.
 */
public interface ButtonClickListener {
    /**
     * 按钮点击回调
     */
    void onButtonClick(LockType lockType, String uuid, String lockNo);
}
