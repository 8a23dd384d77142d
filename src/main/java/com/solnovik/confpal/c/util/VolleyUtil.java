/*
 * Keeps one Volley RequestQueue tied to the application context and passes requests to it. getUrl
 * and getHeaders help callers build those requests.
 */
package com.solnovik.confpal.c.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * One Volley request queue for the application.
 */
public class VolleyUtil {

    private static VolleyUtil instance;

    private final Context context;
    private final RequestQueue requestQueue;

    private VolleyUtil(Context context) {
        this.context = context;
        requestQueue = Volley.newRequestQueue(context);
    }

    public static synchronized VolleyUtil getInstance(Context context) {
        // Switching to the application context keeps the singleton from holding on to an activity
        // that was passed in.
        Context appContext = context.getApplicationContext();
        // A different application context, as when a new Application instance starts, replaces the
        // singleton and its queue.
        if (instance == null || instance.context != appContext) {
            instance = new VolleyUtil(appContext);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    /**
     * Makes a URL sendable: spaces become %20.
     */
    public static String getUrl(String url) {
        // Only spaces change, so "a b.png" becomes "a%20b.png". Every other character must already
        // be encoded.
        return url.replace(" ", "%20");
    }

    /**
     * The headers every request of the app sends.
     */
    public static Map<String, String> getHeaders() {
        // Returns a new empty map on each call, so a caller can add headers without affecting
        // other requests.
        return new HashMap<String, String>();
    }
}
