/*
 * Holds one Volley request queue for the app, created lazily on the first getInstance call from
 * CatholicApp's application context.
 */
package com.app.iqube.catholicdevotion.utils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.app.iqube.catholicdevotion.activities.CatholicApp;

/**
 * One Volley request queue for the whole app, built on the application context.
 */
public class VolleySingleton {
    private static VolleySingleton instance;
    private RequestQueue requestQueue;

    private VolleySingleton() {
        requestQueue = Volley.newRequestQueue(CatholicApp.getAppContext());
    }

    /**
     * Synchronized so that two threads calling it first cannot create two queues.
     */
    public static synchronized VolleySingleton getInstance() {
        if (instance == null) {
            instance = new VolleySingleton();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
