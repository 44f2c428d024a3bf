/*
 * Parses one page of a paginated category listing into Category objects. Besides the returned
 * list, parseNetworkResponse records page_count, total_items and the self/first/last/prev/next
 * hrefs in fields. Callers read these through getPageCount, getTotalItems and getLink once the
 * response has arrived. The fields are written on Volley's worker thread and keep their defaults
 * (0, 0, empty map) until parsing reaches them.
 */
package com.calvifen.beautiful.model.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.calvifen.beautiful.model.object.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryJsonRequest extends JsonRequest<ArrayList<Category>> {

    private static final String ERROR_PARSING = "Error parsing categories";

    /**
     * Page count reported by the server; stays 0 until a response has been parsed far enough to
     * reach it.
     */
    private int pageCount;
    private int totalItems;

    /**
     * Maps a link relation name to its href; only relations present in _links are stored.
     */
    private HashMap<String, String> links;

    public CategoryJsonRequest(int method, String url, String requestBody, Response.Listener<ArrayList<Category>> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
        pageCount = 0;
        totalItems = 0;
        links = new HashMap<>();
    }

    @Override
    protected Response<ArrayList<Category>> parseNetworkResponse(NetworkResponse networkResponse) {

        String jsonString = new String(networkResponse.data);
        ArrayList<Category> categories = new ArrayList<>();

        try {
            JSONObject jSon = new JSONObject(jsonString);
            // _embedded, page_count and total_items are required, and a missing one aborts the
            // parse with an error response. Counts assigned before the failing key stay in the
            // fields, for example pageCount when only total_items is absent.
            JSONObject jEmbedded = jSon.getJSONObject("_embedded");

            pageCount = jSon.getInt("page_count");
            totalItems = jSon.getInt("total_items");

            // _links is optional and each relation is looked up separately, so a first page
            // without "prev" simply leaves getLink("prev") returning null.
            if(jSon.has("_links")) {
                JSONObject jLinks = jSon.getJSONObject("_links");
                if(jLinks.has("self")){
                    links.put("self", jLinks.getJSONObject("self").getString("href"));
                }
                if(jLinks.has("first")){
                    links.put("first", jLinks.getJSONObject("first").getString("href"));
                }
                if(jLinks.has("last")){
                    links.put("last", jLinks.getJSONObject("last").getString("href"));
                }
                if(jLinks.has("prev")){
                    links.put("prev", jLinks.getJSONObject("prev").getString("href"));
                }
                if(jLinks.has("next")){
                    links.put("next", jLinks.getJSONObject("next").getString("href"));
                }
            }

            // Each element of _embedded.category becomes one Category, in the server's order.
            JSONArray jsonCategoryArray = jEmbedded.getJSONArray("category");
            if(jsonCategoryArray != null) {
                int length = jsonCategoryArray.length();
                for (int i=0; i<length; i++) {
                    categories.add(new Category(jsonCategoryArray.getJSONObject(i)));
                }
            }

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return Response.error(new VolleyError(ERROR_PARSING));
        }

        return Response.success(categories, HttpHeaderParser.parseCacheHeaders(networkResponse));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("Accept", "application/json");
        return params;
    }

    /**
     * Returns null for a relation the parsed response did not carry, such as "next" on the final
     * page.
     */
    public String getLink(String key) {
        return links.get(key);
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getTotalItems() {
        return totalItems;
    }
}
