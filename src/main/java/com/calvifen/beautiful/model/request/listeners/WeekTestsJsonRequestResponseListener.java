/*
 * Callback pair for the current week's club expert tests request: either the parsed list of
 * ClubExpertObject or the VolleyError.
 */
package com.calvifen.beautiful.model.request.listeners;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvifen.beautiful.model.object.ClubExpertObject;

import java.util.ArrayList;

/**
 * Receives the result of its request.
 */
@SuppressWarnings("rawtypes")
public interface WeekTestsJsonRequestResponseListener extends Response.Listener {

    void weekTestsJsonRequestOnResponse(ArrayList<ClubExpertObject> response);

    /**
     * Called with Volley's error when no list arrives.
     */
    void weekTestsJsonRequestOnResponseError(VolleyError error);
}
