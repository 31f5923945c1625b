/*
 * Logging entry points whose d and e methods accept a message and do nothing with it.
 */
package com.beltezo.rfidlock.util;

/**
 * Title: 日志工具
 * Description: 日志工具
 */
public class LogUtils {

    private static String TAG = "test";

    public static void d(String text) {
    }

    public static void e(String text) {
    }
}
