/*
 * Collects everything for one lock upload before it is sent: the logistic and lock it concerns,
 * the lock type, position, address, up to three image URLs, a note, and an exception flag with its
 * text. Serializable lets the whole object be passed through Java serialization.
 */
package com.beltezo.rfidlock.model;

import com.beltezo.rfidlock.types.LockType;

import java.io.Serializable;

public class UploadModel implements Serializable {

    private String logisticNumber;
    /**
     * Kept independently of lockRFID; nothing here checks that an RFID type has an RFID value.
     */
    private LockType lockType;
    private String lockNumber;
    private String lockRFID;
    /**
     * Boxed Double, so setLat and setLon accept null even though the constructor starts both at
     * 0.0.
     */
    private Double lat;
    private Double lon;
    private String address;
    /**
     * Three fixed image slots; an unused slot stays an empty string.
     */
    private String imgUrlOne;
    private String imgUrlTwo;
    private String imgUrlThree;
    private String note;
    /**
     * exceptionContent only has meaning alongside this flag; nothing here clears one when the
     * other changes.
     */
    private boolean exception;
    private String exceptionContent;

    /**
     * Every String starts as an empty string, the coordinates as 0.0 and the type as Ordinary, so
     * a fresh model returns no null until a setter is given one.
     */
    public UploadModel() {
        logisticNumber = "";
        lockType = LockType.Ordinary;
        lockNumber = "";
        lockRFID = "";
        lat = 0.0;
        lon = 0.0;
        address = "";
        imgUrlOne = "";
        imgUrlTwo = "";
        imgUrlThree = "";
        note = "";
        exception = false;
        exceptionContent = "";
    }

    public String getAddress() {
        return address;
    }

    public String getExceptionContent() {
        return exceptionContent;
    }

    public String getImgUrlOne() {
        return imgUrlOne;
    }

    public String getImgUrlThree() {
        return imgUrlThree;
    }

    public String getImgUrlTwo() {
        return imgUrlTwo;
    }

    public Double getLat() {
        return lat;
    }

    public String getLockNumber() {
        return lockNumber;
    }

    public String getLockRFID() {
        return lockRFID;
    }

    public LockType getLockType() {
        return lockType;
    }

    public String getLogisticNumber() {
        return logisticNumber;
    }

    public Double getLon() {
        return lon;
    }

    public String getNote() {
        return note;
    }

    public boolean isException() {
        return exception;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setException(boolean exception) {
        this.exception = exception;
    }

    public void setExceptionContent(String exceptionContent) {
        this.exceptionContent = exceptionContent;
    }

    public void setImgUrlOne(String imgUrlOne) {
        this.imgUrlOne = imgUrlOne;
    }

    public void setImgUrlThree(String imgUrlThree) {
        this.imgUrlThree = imgUrlThree;
    }

    public void setImgUrlTwo(String imgUrlTwo) {
        this.imgUrlTwo = imgUrlTwo;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLockNumber(String lockNumber) {
        this.lockNumber = lockNumber;
    }

    public void setLockRFID(String lockRFID) {
        this.lockRFID = lockRFID;
    }

    public void setLockType(LockType lockType) {
        this.lockType = lockType;
    }

    public void setLogisticNumber(String logisticNumber) {
        this.logisticNumber = logisticNumber;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
