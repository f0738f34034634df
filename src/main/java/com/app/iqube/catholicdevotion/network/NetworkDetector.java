/*
 * Asks the system ConnectivityManager whether the active network is connected.
 */
package com.app.iqube.catholicdevotion.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network before a request is made.
 */
public class NetworkDetector {
    private Context context;

    public NetworkDetector(Context context) {
        this.context = context;
    }

    /**
     * Returns false when the service is missing, when no network is active, or when the active one
     * is still connecting; only a fully connected network gives true.
     */
    public boolean isNetworkPresent() {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
