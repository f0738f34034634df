/*
 * Sends string requests through the app's shared Volley queue and reports each stage to one
 * RequestCallback. setCallback must be called before makeRequest, because both overloads call
 * onRequestStart at once; Volley then delivers onRequestCompleted or onRequestError on the main
 * thread. Each instance remembers its latest request and URL. It tags its requests with itself, so
 * cancelRequest can drop them together.
 */
package com.app.iqube.catholicdevotion.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.app.iqube.catholicdevotion.utils.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class NetworkUtils {
    /**
     * Socket timeout in milliseconds, applied only by the overload that sends form parameters.
     */
    int MY_SOCKET_TIMEOUT_MS = 10000;
    private StringRequest req;
    private ImageRequest imReq;
    private RequestQueue queue;
    private RequestCallback callback;
    private String tag;
    private String url;

    public NetworkUtils(String tag) {
        // Every instance shares the singleton's queue, so requests from different instances run
        // side by side.
        queue = VolleySingleton.getInstance().getRequestQueue();
        this.tag = tag;
    }

    /**
     * Returns this so construction and callback can be chained, as in new
     * NetworkUtils(tag).setCallback(cb).
     */
    public NetworkUtils setCallback(RequestCallback callback) {
        this.callback = callback;
        return this;
    }

    public void loadImage(String url) {

    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public void makeRequest(String url, int requestMethod) {
        callback.onRequestStart();
        // Stored so getUrl can tell which address the latest request went to.
        this.url = url;

        req = new StringRequest(requestMethod, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onRequestCompleted(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onRequestError(error);
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response<String> resp;
                try {
                    String res = new String(response.data, "UTF-8");
                    resp = Response.success(res, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    resp = Response.error(new ParseError(response));
                }
                return resp;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "text/plain; charset=utf-8");
                return headers;
            }
        };

        // Tagged with this instance, so cancelRequest drops only this instance's requests.
        req.setTag(this);
        queue.add(req);
    }

    public void makeRequest(String url, int requestMethod, final HashMap<String, String> params) {
        callback.onRequestStart();
        this.url = url;
        req = new StringRequest(requestMethod, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onRequestCompleted(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onRequestError(error);
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response<String> resp;
                try {
                    String res = new String(response.data, "UTF-8");
                    resp = Response.success(res, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    resp = Response.error(new ParseError(response));
                }
                return resp;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };

        req.setTag(this);
        queue.add(req);
        // Zero retries with a backoff multiplier of 1.0 give a single attempt, which fails if no
        // answer comes within 10000 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,  0, 1.0f));
    }

    /**
     * cancelAll drops every request this instance put in the shared queue; other instances' requests
     * go on. Volley delivers no response or error for a cancelled request. onRequestCancelled
     * fires only if this instance has made a request.
     */
    public void cancelRequest() {
        if (req != null) {
            req.cancel();
            queue.cancelAll(this);
            callback.onRequestCancelled();
        }
    }

    public interface RequestCallback {
        void onRequestStart();

        void onRequestCompleted(String response);

        void onRequestError(VolleyError error);

        void onRequestCancelled();
    }
}
