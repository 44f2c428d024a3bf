/*
 * Callback pair for the deals request: either the parsed list of Deal or the VolleyError; it
 * extends Volley's raw Response.Listener.
 */
package com.calvifen.beautiful.model.request.listeners;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvifen.beautiful.model.object.Deal;

import java.util.ArrayList;

/**
 * Receives the result of its request.
 */
@SuppressWarnings("rawtypes")
public interface DealJsonRequestResponseListener extends Response.Listener {

    void dealJsonRequestOnResponse(ArrayList<Deal> response);

    /**
     * Called with Volley's error instead of a list.
     */
    void dealJsonRequestOnResponseError(VolleyError error);
}
