package com.beltezo.rfidlock.model;

import java.util.List;

/**
 * The server's white list of app versions ({"code":0,"error":"","data":["1.0",...]}); a version
 * name missing from data has to be updated before login.
 */
public class UpdateCheck {
    private List<String> data;

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}
