package com.beltezo.rfidlock.model;

/**
 * The server's reply envelope {code, error, data}; code 0 means success.
 */
public class ResultModel<T> {
    private int code;
    private String error;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
