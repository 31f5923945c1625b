/*
 * Gives the seal, check and open steps the string codes "1", "2" and "3".
 */
package com.beltezo.rfidlock.types

enum class ProcessState(private val stateValue: String) {
    SEAL("1"),
    CHECK("2"),
    OPEN("3");

    val state: String get() {
        return this.stateValue
    }
}
