/*
 * Lists logistics states with integer codes, from ALL at -1 to OPENED at 3.
 */
package com.beltezo.rfidlock.types

enum class LogisticStateType(private val stateCode: Int) {
    ALL(-1),
    EXCEPTION(0),
    UNLOCK(1),
    PROCESSING(2),
    OPENED(3);

    companion object {
        /**
         * Maps 0 to 3 to their states; every other integer, for example 7 or -1, gives ALL.
         */
        fun getState(value: Int): LogisticStateType = when (value) {
            0 -> EXCEPTION
            1 -> UNLOCK
            2 -> PROCESSING
            3 -> OPENED
            else -> ALL
        }
    }

    val state: Int get() {
        return this.stateCode
    }
}
