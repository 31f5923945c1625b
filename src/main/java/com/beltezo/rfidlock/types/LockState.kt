/*
 * Maps each lock condition to its string code, "0" for Normal and "1" for Broken.
 */
package com.beltezo.rfidlock.types

enum class LockState(private val lockStateCode: String) {
    Normal("0"), Broken("1");

    val lockState: String get() {
        return this.lockStateCode
    }
}
