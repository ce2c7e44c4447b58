/*
 * Creates one shared Volley queue on first use and adds requests to it.
 */
package com.solradex.watchfaceglobals.service;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley request queue of the app, created on first use.
 */
public class VolleySingleton {
    private static RequestQueue requestQueue;

    /**
     * Synchronized so that two first calls cannot build two queues; the application context keeps
     * the queue from holding a passed activity.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static void addToRequestQueue(Request<?> request, Context context) {
        getRequestQueue(context).add(request);
    }
}
