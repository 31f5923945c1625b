/*
 * Pairs a logistic with the list of its upload records as parsed from one response.
 */
package com.beltezo.rfidlock.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class RecordListModel {
    private LogisticModel logistic;
    /**
     * fastjson maps this field to the JSON key record_list; the getter returns the stored list
     * itself, so changes made by callers show here too.
     */
    @JSONField(name = "record_list")
    private ArrayList<RecordModel> recordList;

    public LogisticModel getLogistic() {
        return logistic;
    }

    public ArrayList<RecordModel> getRecordList() {
        return recordList;
    }

    public void setLogistic(LogisticModel logistic) {
        this.logistic = logistic;
    }

    public void setRecordList(ArrayList<RecordModel> recordList) {
        this.recordList = recordList;
    }
}
