package com.beltezo.rfidlock.model;

/**
 * One settings row: a title and, for some rows, the current value.
 */
public class TitleContentEntity {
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
