/*
 * Parses a paginated list of featured products, or a single product, into ClubExpertProduct
 * objects typed as ClubExpertObject. It keeps page_count, total_items and the _links hrefs in
 * fields for later lookup. Successful results go only to the
 * FeaturedProductsJsonRequestResponseListener set through setListener, not to the
 * Response.Listener passed to the constructor. Parse failures become a VolleyError for the error
 * listener.
 */
package com.calvifen.beautiful.model.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.calvifen.beautiful.model.object.ClubExpertObject;
import com.calvifen.beautiful.model.object.ClubExpertProduct;
import com.calvifen.beautiful.model.request.listeners.FeaturedProductsJsonRequestResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeaturedProductsJsonRequest extends JsonRequest<ArrayList<ClubExpertObject>> {

    /**
     * Message of the VolleyError returned for any parse failure.
     */
    private static final String ERROR_PARSING = "Error parsing deals";

    private int pageCount;
    private int totalItems;

    private HashMap<String, String> links;

    /**
     * Receives every successful result; deliverResponse calls it directly, so it must be set
     * before the response is delivered.
     */
    private FeaturedProductsJsonRequestResponseListener listener;

    public FeaturedProductsJsonRequest(int method, String url, String requestBody, Response.Listener<ArrayList<ClubExpertObject>> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
        pageCount = 0;
        totalItems = 0;
        links = new HashMap<>();
    }

    @Override
    protected Response<ArrayList<ClubExpertObject>> parseNetworkResponse(NetworkResponse networkResponse) {
        String jsonString = new String(networkResponse.data);
        ArrayList<ClubExpertObject> products = new ArrayList<>();

        try {
            JSONObject jSon = new JSONObject(jsonString);
            // _embedded marks a page of products; otherwise the whole body is read as one product
            // and the pagination fields keep their earlier values.
            if(jSon.has("_embedded")) {
                JSONObject jEmbedded = jSon.getJSONObject("_embedded");

                // Assigned before the product array is read, so these stay updated even if a later
                // step of the parse fails.
                pageCount = jSon.getInt("page_count");
                totalItems = jSon.getInt("total_items");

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

                // Elements of _embedded.product become ClubExpertProduct instances, held as the
                // ClubExpertObject type that WeekTestsJsonRequest results also use.
                JSONArray jsonClubExpertProductArray = jEmbedded.getJSONArray("product");
                if (jsonClubExpertProductArray != null) {
                    int length = jsonClubExpertProductArray.length();
                    for (int i = 0; i < length; i++) {
                        products.add(new ClubExpertProduct(jsonClubExpertProductArray.getJSONObject(i)));
                    }
                }
            }else{
                products.add(new ClubExpertProduct(jSon));
            }

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return Response.error(new VolleyError(ERROR_PARSING));
        }

        return Response.success(products, HttpHeaderParser.parseCacheHeaders(networkResponse));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("Accept", "application/json");
        return params;
    }

    /**
     * Looks up an href by relation name such as "next"; returns null when that relation was absent
     * from _links.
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

    public void setListener(FeaturedProductsJsonRequestResponseListener listener) {
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(ArrayList<ClubExpertObject> response) {
        // Takes over delivery entirely, so the constructor's listener gets nothing on success;
        // errors still go to the error listener.
        listener.featuredProductJsonRequestOnResponse(response);
    }
}
