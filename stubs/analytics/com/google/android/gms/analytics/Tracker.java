/*
 * STAND-IN: Google Analytics tracker (play-services-analytics is not served here). It only holds
 * the tracking id it was made for and sends nothing.
 */
package com.google.android.gms.analytics;

/**
 * No send or set methods here, unlike the library's Tracker.
 */
public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }
}
