/*
 * Callback pair for the featured club expert products request: either the parsed list of
 * ClubExpertObject or Volley's error.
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
public interface FeaturedProductsJsonRequestResponseListener extends Response.Listener {

    void featuredProductJsonRequestOnResponse(ArrayList<ClubExpertObject> response);

    /**
     * Called with the VolleyError when the request fails.
     */
    void featuredProductJsonRequestOnResponseError(VolleyError error);
}
