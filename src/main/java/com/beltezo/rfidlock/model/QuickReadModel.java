/*
 * Carries one quick read: the RFID text, who sent it and a note, all as strings that stay null
 * until set.
 */
package com.beltezo.rfidlock.model;

public class QuickReadModel {
    private String rfid;
    private String sender;
    private String note;

    public String getNote() {
        return note;
    }

    public String getRfid() {
        return rfid;
    }

    public String getSender() {
        return sender;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRfid(String rfid) {
        this.rfid = rfid;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }
}
