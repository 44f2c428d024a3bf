package com.calvifen.common.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the application's one Volley request queue.
 */
public class VolleyManager {
    private static VolleyManager instance;
    private final Context context;
    private final RequestQueue requestQueue;

    private VolleyManager(Context context) {
        this.context = context.getApplicationContext();
        requestQueue = Volley.newRequestQueue(this.context);
    }

    /**
     * @return the queue of the running application (a new application gets a new queue)
     */
    public static synchronized VolleyManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new VolleyManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    /**
     * Adds a request under a tag, so that {@link RequestQueue#cancelAll(Object)} can cancel it.
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        requestQueue.add(request);
    }
}
