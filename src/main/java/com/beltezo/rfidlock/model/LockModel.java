/*
 * Describes one lock by its ids, number, RFID text, status and type as free strings, plus an
 * uploaded flag. All fields are plain get and set with no checks.
 */
package com.beltezo.rfidlock.model;

import com.alibaba.fastjson.annotation.JSONField;

public class LockModel {
    private int id;
    /**
     * Mapped to the JSON key logistic_id; the int stays 0 when fastjson finds no such key.
     */
    @JSONField(name = "logistic_id")
    private int logisticId;
    private String number;
    private String rfid;
    /**
     * Status and type are unconstrained strings, so any value from the source is accepted.
     */
    private String status;
    private String type;
    private boolean uploaded;

    public int getId() {
        return id;
    }

    public int getLogisticId() {
        return logisticId;
    }

    public String getNumber() {
        return number;
    }

    public String getRfid() {
        return rfid;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLogisticId(int logisticId) {
        this.logisticId = logisticId;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setRfid(String rfid) {
        this.rfid = rfid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }
}
