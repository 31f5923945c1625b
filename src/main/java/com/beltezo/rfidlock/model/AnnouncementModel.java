package com.beltezo.rfidlock.model;

/**
 * The newest announcement, shown in a dialog on the login screen.
 */
public class AnnouncementModel {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
