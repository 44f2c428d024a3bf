/*
 * Parses a paginated list of tests, or a single test, into ClubExpertTest objects typed as
 * ClubExpertObject. Page count, total and pagination links are kept in fields. Results go only to
 * the WeekTestsJsonRequestResponseListener given through setListener, which deliverResponse calls
 * in place of the constructor's listener. Parse failures produce a VolleyError carrying
 * ERROR_PARSING for the error listener.
 */
package com.calvifen.beautiful.model.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.calvifen.beautiful.model.object.ClubExpertObject;
import com.calvifen.beautiful.model.object.ClubExpertTest;
import com.calvifen.beautiful.model.request.listeners.WeekTestsJsonRequestResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeekTestsJsonRequest extends JsonRequest<ArrayList<ClubExpertObject>> {

    private static final String ERROR_PARSING = "Error parsing deals";

    private int pageCount;
    private int totalItems;

    private HashMap<String, String> links;

    /**
     * Receives every successful result in place of the Response.Listener passed to the
     * constructor.
     */
    private WeekTestsJsonRequestResponseListener listener;

    public WeekTestsJsonRequest(int method, String url, String requestBody, Response.Listener<ArrayList<ClubExpertObject>> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
        pageCount = 0;
        totalItems = 0;
        links = new HashMap<>();
    }

    /**
     * Must be called before the response is delivered, because deliverResponse calls this listener
     * without going through the base class.
     */
    public void setListener(WeekTestsJsonRequestResponseListener listener) {
        this.listener = listener;
    }

    @Override
    protected Response<ArrayList<ClubExpertObject>> parseNetworkResponse(NetworkResponse networkResponse) {
        String jsonString = new String(networkResponse.data);
        ArrayList<ClubExpertObject> tests = new ArrayList<>();

        try {
            JSONObject jSon = new JSONObject(jsonString);
            // Page bodies carry _embedded; anything else is one test in a single-element list, and
            // pageCount, totalItems and links then keep earlier values.
            if(jSon.has("_embedded")) {
                JSONObject jEmbedded = jSon.getJSONObject("_embedded");

                // Read with getInt, so a missing or non-numeric page_count or total_items throws,
                // and the whole response is reported as an error even when the tests themselves
                // are valid.
                pageCount = jSon.getInt("page_count");
                totalItems = jSon.getInt("total_items");

                // Each relation is stored only when present, so a last page without "next" leaves
                // getLink("next") returning null.
                if (jSon.has("_links")) {
                    JSONObject jLinks = jSon.getJSONObject("_links");
                    if (jLinks.has("self")) {
                        links.put("self", jLinks.getJSONObject("self").getString("href"));
                    }
                    if (jLinks.has("first")) {
                        links.put("first", jLinks.getJSONObject("first").getString("href"));
                    }
                    if (jLinks.has("last")) {
                        links.put("last", jLinks.getJSONObject("last").getString("href"));
                    }
                    if (jLinks.has("prev")) {
                        links.put("prev", jLinks.getJSONObject("prev").getString("href"));
                    }
                    if (jLinks.has("next")) {
                        links.put("next", jLinks.getJSONObject("next").getString("href"));
                    }
                }

                // The element array lives under the key "test"; a missing key throws and yields
                // the error response.
                JSONArray jsonClubExpertTestArray = jEmbedded.getJSONArray("test");
                if (jsonClubExpertTestArray != null) {
                    int length = jsonClubExpertTestArray.length();
                    for (int i = 0; i < length; i++) {
                        tests.add(new ClubExpertTest(jsonClubExpertTestArray.getJSONObject(i)));
                    }
                }
            }else{
                tests.add(new ClubExpertTest(jSon));
            }

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return Response.error(new VolleyError(ERROR_PARSING));
        }

        return Response.success(tests, HttpHeaderParser.parseCacheHeaders(networkResponse));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map with only Accept replaces the base headers rather than adding to them.
        Map<String, String> params = new HashMap<>();
        params.put("Accept", "application/json");
        return params;
    }

    public String getLink(String key) {
        return links.get(key);
    }

    /**
     * Stays 0 until a page response has been parsed.
     */
    public int getPageCount() {
        return pageCount;
    }

    public int getTotalItems() {
        return totalItems;
    }

    @Override
    protected void deliverResponse(ArrayList<ClubExpertObject> response) {
        // Successful results reach only this listener; errors still go to the error listener from
        // the constructor.
        listener.weekTestsJsonRequestOnResponse(response);
    }
}
