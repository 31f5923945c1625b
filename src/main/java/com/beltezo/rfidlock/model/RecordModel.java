/*
 * Holds one uploaded lock record: the logistic and lock it belongs to, where it was taken, its
 * process state, a note, the upload date and a list of photos. fastjson maps the snake_case JSON
 * keys to camelCase fields through the JSONField annotations; fields without one use their own
 * names.
 */
package com.beltezo.rfidlock.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class RecordModel {

    private int id;
    /**
     * logistic_number, lock_number and lock_rfid tie the record to a logistic and a lock by their
     * text values, not by numeric ids.
     */
    @JSONField(name = "logistic_number")
    private String logisticNumber;
    @JSONField(name = "lock_number")
    private String lockNumber;
    @JSONField(name = "lock_rfid")
    private String lockRfid;
    /**
     * Both start at 0, so a record parsed without coordinates reports 0, 0 rather than null.
     */
    private double longitude = 0, latitude = 0;
    private String address;
    /**
     * The JSON key is process, while the field, getter and setter call it status.
     */
    @JSONField(name = "process")
    private String status;
    private String note;
    /**
     * Kept as the raw string from the payload; nothing here parses or checks its format.
     */
    @JSONField(name = "upload_date")
    private String uploadDate;
    /**
     * Null when the payload has no photo_list; each entry holds a full image path and a small one.
     */
    @JSONField(name = "photo_list")
    private List<PhotoListBean> photoList;

    public String getAddress() {
        return address;
    }

    public int getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLockNumber() {
        return lockNumber;
    }

    public String getLockRfid() {
        return lockRfid;
    }

    public String getLogisticNumber() {
        return logisticNumber;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getNote() {
        return note;
    }

    public List<PhotoListBean> getPhotoList() {
        return photoList;
    }

    public String getStatus() {
        return status;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLockNumber(String lockNumber) {
        this.lockNumber = lockNumber;
    }

    public void setLockRfid(String lockRfid) {
        this.lockRfid = lockRfid;
    }

    public void setLogisticNumber(String logisticNumber) {
        this.logisticNumber = logisticNumber;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPhotoList(List<PhotoListBean> photoList) {
        this.photoList = photoList;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }

    /**
     * One photo entry; fastjson fills it from pic_path and pic_small_path.
     */
    public static class PhotoListBean {
        @JSONField(name = "pic_path")
        private String picPath;
        @JSONField(name = "pic_small_path")
        private String picSmallPath;

        public String getPicPath() {
            return picPath;
        }

        public String getPicSmallPath() {
            return picSmallPath;
        }

        public void setPicPath(String picPath) {
            this.picPath = picPath;
        }

        public void setPicSmallPath(String picSmallPath) {
            this.picSmallPath = picSmallPath;
        }
    }
}
