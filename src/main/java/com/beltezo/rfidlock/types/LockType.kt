/*
 * Pairs each lock type with its string code and turns a code back into a type.
 */
package com.beltezo.rfidlock.types

enum class LockType(private val lockTypeCode: String) {
    Electronic("1"),
    Ordinary("2"),
    NONE("-1");

    val lockType: String get() {
        return this.lockTypeCode
    }

    /**
     * Any code other than "1" or "-1", such as "2" or "7", maps to Ordinary.
     */
    companion object {

        // 获得锁的类型
        fun getType(value:String) : LockType = when (value) {
            "1"  -> Electronic
            "-1" -> NONE
            else -> Ordinary
        }
    }
}
