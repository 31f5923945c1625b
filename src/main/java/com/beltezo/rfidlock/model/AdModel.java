package com.beltezo.rfidlock.model;

/**
 * The splash ad from User/adConfig: token (empty means no ad), image (URL of the picture), url
 * (opened when the ad is tapped) and time (seconds the ad is shown).
 */
public class AdModel {
    private String token;
    private String image;
    private String url;
    private int time;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
