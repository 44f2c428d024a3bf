/*
 * Sends a request and parses the whole JSON body of the reply as one Deal, which goes to the
 * listener given to the constructor. Any JSONException or NullPointerException while building the
 * Deal becomes a VolleyError carrying ERROR_PARSING.
 */
package com.calvifen.beautiful.model.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.calvifen.beautiful.model.object.Deal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BooleanJsonRequest extends JsonRequest<Deal> {

    private static final String ERROR_PARSING = "Error parsing like";

    public BooleanJsonRequest(int method, String url, String requestBody, Response.Listener<Deal> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    @Override
    protected Response<Deal> parseNetworkResponse(NetworkResponse networkResponse) {

        String jsonString = new String(networkResponse.data);
        Deal deal;

        try {
            JSONObject jSon = new JSONObject(jsonString);
            // The Deal constructor reads its fields straight from the top-level object; the body
            // is not unwrapped first.
            deal = new Deal(jSon);

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return Response.error(new VolleyError(ERROR_PARSING));
        }

        return Response.success(deal, HttpHeaderParser.parseCacheHeaders(networkResponse));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Returns a fresh map holding only Accept, so any headers from the base implementation are
        // replaced, not merged.
        Map<String, String> params = new HashMap<>();
        params.put("Accept", "application/json");
        return params;
    }
}
