/*
 * Hands out one random UUID string per install, creating it on the first request and reading it
 * from AppPreferences after that.
 */
package com.app.iqube.catholicdevotion.utils;

import android.content.Context;

import java.util.UUID;

/**
 * One id per install: made on first use and kept in the preferences afterwards.
 */
public class DeviceUuidFactory {
    private AppPreferences prefs;

    public DeviceUuidFactory(Context context) {
        prefs = new AppPreferences(context);
    }

    public String getStringUUID() {
        String id = prefs.getDeviceID();
        // Null means no id has been stored yet.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.setDeviceID(id);
        }
        return id;
    }
}
