/*
 * Turns a settings response body into a list of ItemAppSettings, one per entry of the "menuItems"
 * array in the first element of data.items. Volley calls parseNetworkResponse on its worker
 * thread. The list then goes to the listener given to the constructor, or a VolleyError goes to
 * the error listener when the JSON lacks the expected shape.
 */
package com.calvifen.beautiful.model.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.calvifen.beautiful.model.object.ItemAppSettings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSettingsJsonRequest extends JsonRequest<ArrayList<ItemAppSettings>> {

    /**
     * Message of the VolleyError returned for any parse failure, so the error listener cannot tell
     * which key was missing.
     */
    private static final String ERROR_PARSING = "Error parsing app settings information";

    public AppSettingsJsonRequest(int method, String url, String requestBody, Response.Listener<ArrayList<ItemAppSettings>> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    @Override
    protected Response<ArrayList<ItemAppSettings>> parseNetworkResponse(NetworkResponse networkResponse) {

        // Decodes the raw bytes with the platform default charset, not with a charset named in the
        // response headers.
        String jsonString = new String(networkResponse.data);
        ArrayList<ItemAppSettings> appSettingsItems = new ArrayList<>();

        try {
            JSONObject jSon = new JSONObject(jsonString);
            JSONObject data = jSon.getJSONObject("data");
            if(data != null) {
                JSONArray items = data.getJSONArray("items");
                // Only the first element of items is read; an empty array gives an empty,
                // successful list.
                if(items != null && items.length()>0) {
                    JSONObject jObj = items.getJSONObject(0);
                    if (jObj.has("menuItems")) {
                        JSONArray menuItems = jObj.getJSONArray("menuItems");
                        if (menuItems != null) {
                            int length = menuItems.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject appSettingsJson = menuItems.getJSONObject(i);
                                ItemAppSettings appSettingsItem = new ItemAppSettings(appSettingsJson);
                                appSettingsItems.add(appSettingsItem);
                            }
                        }
                    }
                }
            }

        } catch (JSONException | NullPointerException e) {
            // A missing "data" or "items" key makes getJSONObject or getJSONArray throw and lands
            // here, while a missing "menuItems" does not, because it is checked with has() first.
            e.printStackTrace();
            return Response.error(new VolleyError(ERROR_PARSING));
        }

        // Cache metadata is built from the response headers, so Volley caches the result according
        // to the server's caching directives.
        return Response.success(appSettingsItems, HttpHeaderParser.parseCacheHeaders(networkResponse));
    }
}
