/*
 * Defines the two login kinds, each carrying a fixed integer code returned by getType.
 */
package com.beltezo.rfidlock.types;

/**
 * Title: 登录类型
 * Description: 登录类型
 */
public enum LoginType {

    NormalLogin(1),
    EmailLogin(2);

    private final int type;

    LoginType(int type) {
        this.type = type;
    }

    public final int getType() {
        return type;
    }
}
