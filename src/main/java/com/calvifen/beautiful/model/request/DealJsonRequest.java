/*
 * Fetches either a paginated deal listing or a single deal and returns the deals as a list, after
 * merging stored state and sorting. On Volley's worker thread, parseNetworkResponse parses the
 * JSON and copies favorite and like flags from matching deals in DatabaseManager. It then orders
 * the list through CollectionHelper and starts a thread that writes the deals back to the
 * database. Pagination data is kept in fields for getPageCount, getTotalItems and getLink.
 * deliverResponse hands the list to the DealJsonRequestResponseListener if one was set, otherwise
 * to the Volley listener from the constructor.
 */
package com.calvifen.beautiful.model.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.calvifen.beautiful.model.database.DatabaseManager;
import com.calvifen.beautiful.model.object.Deal;
import com.calvifen.beautiful.model.request.listeners.DealJsonRequestResponseListener;
import com.calvifen.beautiful.util.CollectionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealJsonRequest extends JsonRequest<ArrayList<Deal>> {

    private static final String ERROR_PARSING = "Error parsing deals";

    private int pageCount;
    private int totalItems;

    private HashMap<String, String> links;

    /**
     * Optional alternate receiver; when it is set before delivery it takes precedence over the
     * Response.Listener passed to the constructor.
     */
    private DealJsonRequestResponseListener listener;

    public DealJsonRequest(int method, String url, String requestBody, Response.Listener<ArrayList<Deal>> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
        pageCount = 0;
        totalItems = 0;
        links = new HashMap<>();
    }

    @Override
    protected Response<ArrayList<Deal>> parseNetworkResponse(NetworkResponse networkResponse) {

        String jsonString = new String(networkResponse.data);
        final ArrayList<Deal> deals = new ArrayList<>();

        try {
            JSONObject jSon = new JSONObject(jsonString);
            // A body with _embedded is a page of deals. Any other object is read as one deal in a
            // one-element list, and page count, total and links then keep their previous values.
            if(jSon.has("_embedded")) {
                JSONObject jEmbedded = jSon.getJSONObject("_embedded");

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

                JSONArray jsonDealArray = jEmbedded.getJSONArray("deal");
                if (jsonDealArray != null) {
                    int length = jsonDealArray.length();
                    for (int i = 0; i < length; i++) {
                        deals.add(new Deal(jsonDealArray.getJSONObject(i)));
                    }
                }
            }else{
                deals.add(new Deal(jSon));
            }

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return Response.error(new VolleyError(ERROR_PARSING));
        }

        // Restore the favorite and like state of the deals already stored in the database
        ArrayList<Integer> dealIds = new ArrayList<>(deals.size());
        for(Deal deal : deals) dealIds.add(deal.getDealId());
        // One query fetches the stored copies for all ids at once instead of one query per deal.
        List<Deal> dealListDatabase = DatabaseManager.getInstance().getDealWithIds(dealIds);
        for(Deal deal : deals) {
            // indexOf relies on Deal.equals to pair each parsed deal with its stored copy; -1
            // means the deal is not stored yet and its flags stay as parsed.
            int dealIndex = dealListDatabase.indexOf(deal);
            if(dealIndex>=0) {
                Deal dealDb = dealListDatabase.get(dealIndex);
                deal.setFavorite(dealDb.isFavorite());
                deal.setLike(dealDb.isLike());
            }
        }

        //order them
        CollectionHelper.orderDeal(deals);

        //All the information have to be put into the database
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The flags were copied in before this write, so the stored favorite and like
                // state is saved back rather than replaced by the parsed values. The write runs on
                // its own thread and may finish after the response is delivered.
                DatabaseManager.getInstance().createOrUpdateDeals(deals);
            }
        }).start();

        return Response.success(deals, HttpHeaderParser.parseCacheHeaders(networkResponse));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("Accept", "application/json");
        return params;
    }

    @Override
    protected void deliverResponse(ArrayList<Deal> response) {

        // The listener is checked at delivery time, so setListener only takes effect if called
        // before the request completes.
        if(listener != null) {
            listener.dealJsonRequestOnResponse(response);
        }else {
            super.deliverResponse(response);
        }
    }

    public String getLink(String key) {
        return links.get(key);
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getTotalItems() {
        return totalItems;
    }

    /**
     * Replaces the constructor's listener for successful responses only; errors still reach the
     * error listener, since deliverError is not overridden.
     */
    public void setListener(DealJsonRequestResponseListener listener) {
        this.listener = listener;
    }
}
