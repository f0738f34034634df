/*
 * Pairs an id with a title; only the title is read, by DevotionsAdapter.
 */
package com.app.iqube.catholicdevotion.entities;

/**
 * A row of the devotions list.
 */
public class Prayer {
    private String id;
    private String title;

    public Prayer(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
