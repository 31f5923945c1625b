/*
 * Holds one logistic's id, number, status and round, plus three lock counters: a maximum, a total
 * and an uploaded count. Each counter is split between ordinary and RFID locks. The three combined
 * getters add the two kinds on every call instead of storing a sum, so setting either kind shows
 * up in the sum at once. Serializable lets the object be passed through Java serialization.
 */
package com.beltezo.rfidlock.model;

import java.io.Serializable;

public class LogisticModel implements Serializable {

    private int id;
    private String number;
    private int status;
    private int round;
    private int maxRFIDLock;
    private int maxOrdinaryLock;
    private int uploadedOrdinaryLock;
    private int totalOrdinaryLock;
    private int uploadedRFIDLock;
    private int totalRFIDLock;

    /**
     * Sets all six counters to 0, the same as Java's default, so counts start empty; id, status
     * and round keep their defaults.
     */
    public LogisticModel() {
        maxRFIDLock = 0;
        maxOrdinaryLock = 0;
        uploadedOrdinaryLock = 0;
        totalOrdinaryLock = 0;
        uploadedRFIDLock = 0;
        totalRFIDLock = 0;
    }

    public int getId() {
        return id;
    }

    /**
     * Example: maxOrdinaryLock 3 and maxRFIDLock 2 give 5; there is no setter for the sum.
     */
    public int getMaxLock() {
        return maxOrdinaryLock + maxRFIDLock;
    }

    public int getMaxOrdinaryLock() {
        return maxOrdinaryLock;
    }

    public int getMaxRFIDLock() {
        return maxRFIDLock;
    }

    public String getNumber() {
        return number;
    }

    public int getRound() {
        return round;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Same pattern as getMaxLock: the ordinary total plus the RFID total, e.g. 4 + 1 = 5.
     */
    public int getTotalLock() {
        return totalOrdinaryLock + totalRFIDLock;
    }

    public int getTotalOrdinaryLock() {
        return totalOrdinaryLock;
    }

    public int getTotalRFIDLock() {
        return totalRFIDLock;
    }

    /**
     * Uploaded ordinary plus uploaded RFID; no check keeps it at or below getTotalLock.
     */
    public int getUploadedLock() {
        return uploadedOrdinaryLock + uploadedRFIDLock;
    }

    public int getUploadedOrdinaryLock() {
        return uploadedOrdinaryLock;
    }

    public int getUploadedRFIDLock() {
        return uploadedRFIDLock;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMaxOrdinaryLock(int maxOrdinaryLock) {
        this.maxOrdinaryLock = maxOrdinaryLock;
    }

    public void setMaxRFIDLock(int maxRFIDLock) {
        this.maxRFIDLock = maxRFIDLock;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setRound(int round) {
        this.round = round;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotalOrdinaryLock(int totalOrdinaryLock) {
        this.totalOrdinaryLock = totalOrdinaryLock;
    }

    public void setTotalRFIDLock(int totalRFIDLock) {
        this.totalRFIDLock = totalRFIDLock;
    }

    public void setUploadedOrdinaryLock(int uploadedOrdinaryLock) {
        this.uploadedOrdinaryLock = uploadedOrdinaryLock;
    }

    public void setUploadedRFIDLock(int uploadedRFIDLock) {
        this.uploadedRFIDLock = uploadedRFIDLock;
    }
}
