/*
 * Keeps a static handle on the application context and builds one analytics Tracker per
 * TrackerName on first request, each on PROPERTY_ID, reusing it after that.
 */
package com.app.iqube.catholicdevotion.activities;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: holds the application context for code that has no activity at hand, and one
 * analytics tracker per TrackerName.
 */
public class CatholicApp extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    private static final String PROPERTY_ID = "UA-00000000-1";
    /**
     * Null until onCreate runs; set there once and kept for as long as the process lives.
     */
    private static Context context;
    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * Synchronized so that two threads asking at once for the same name cannot each build a
     * tracker; the first call creates it and later calls return that same one.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
        }
        return mTrackers.get(trackerId);
    }
}
