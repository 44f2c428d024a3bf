/*
 * Fetches and updates deals for listeners. Single-deal and per-category loads read from the local
 * database when there is no connectivity, and otherwise issue GET requests through the shared
 * Volley queue. Toggling a like sends a PATCH; the reply is merged with the deal's local flags and
 * saved to the database before the listener is told. Category loads share one tag, so a new load
 * cancels any pending one. The request created last is kept in a static field and passed to the
 * listener together with the deals. Each failure reaches the listener as a localized message
 * string.
 */
package com.calvifen.beautiful.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvifen.beautiful.BeautifulApplication;
import com.calvifen.beautiful.R;
import com.calvifen.beautiful.model.database.DatabaseManager;
import com.calvifen.beautiful.model.object.Category;
import com.calvifen.beautiful.model.object.Deal;
import com.calvifen.beautiful.model.request.BooleanJsonRequest;
import com.calvifen.beautiful.model.request.DealJsonRequest;
import com.calvifen.beautiful.util.CollectionHelper;
import com.calvifen.beautiful.util.UrlHelper;
import com.calvifen.common.request.VolleyManager;
import com.calvifen.common.util.Connectivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

public class DealManager {

    public static interface DealManagerListener {
        public void onDealManagerError(final String msg);
        public void onDealManagerSuccess(final Deal deal);
    }


    /**
     * A null listener skips all work. Offline, a missing row is reported as "no internet
     * connection" rather than as "not found", because no other source is tried.
     */
    public static void getDeal(final int dealId, final DealManagerListener listener) {
        if (listener != null) {
            // No connection: fall back to the local database
            if (Connectivity.getConnectivityMode(BeautifulApplication.getInstance()) == Connectivity.NONE) {
                Deal deal = DatabaseManager.getInstance().getDealWithId(dealId);
                if (deal == null) {
                    listener.onDealManagerError(BeautifulApplication.getInstance().getString(R.string.error_no_internet_connection));
                } else {
                    listener.onDealManagerSuccess(deal);
                }

            } else {
                // The deal endpoint is parsed into a list of deals rather than a single object.
                DealJsonRequest request = new DealJsonRequest(Request.Method.GET, UrlHelper.getDeal(dealId), null, new Response.Listener<ArrayList<Deal>>() {
                    @Override
                    public void onResponse(final ArrayList<Deal> response) {
                        // Only the first deal in the reply is handed to the listener; a reply with none
                        // is an error.
                        if (response.isEmpty()) {
                            listener.onDealManagerError(BeautifulApplication.getInstance().getString(R.string.error_loading));
                        } else {
                            listener.onDealManagerSuccess(response.get(0));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onDealManagerError(BeautifulApplication.getInstance().getString(R.string.error_loading));
                    }
                });
                VolleyManager.getInstance(BeautifulApplication.getInstance()).addToRequestQueue(request);
            }
        }
    }

    /**
     * Toggles a deal's like. The like and favorite flags are captured before sending so the reply
     * can be rebuilt from them. Both deal and listener must be non-null, and unlike the loaders
     * there is no connectivity check.
     */
    public static void likeDeal(final Deal deal, final DealManagerListener listener) {
        final boolean like = deal.isLike();
        final boolean favorite = deal.isFavorite();
        String url = UrlHelper.getDeal(deal.getDealId());
        // The JSON body carries only the application's GUID; for a GUID of abc it is
        // {"likeGUID":"abc"}.
        String body = "{\"likeGUID\":\"" + BeautifulApplication.getInstance().getGuid() + "\"}";
        BooleanJsonRequest requestLike = new BooleanJsonRequest(Request.Method.PATCH, url, body, new Response.Listener<Deal>() {
            @Override
            public void onResponse(Deal response) {
                // The reply is taken as the deal's new state except for two flags. Like becomes
                // the inverse of the value read before sending (true before gives false after).
                // Favorite is copied back from the local deal unchanged.
                response.setLike(!like);
                response.setFavorite(favorite);
                // Saving before notifying means a later offline getDeal returns the toggled state.
                DatabaseManager.getInstance().createOrUpdateDeal(response);
                listener.onDealManagerSuccess(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDealManagerError(BeautifulApplication.getInstance().getString(R.string.error_action));
            }
        });
        VolleyManager.getInstance(BeautifulApplication.getInstance()).addToRequestQueue(requestLike);
    }

    public static interface DealCategoryManagerListener {
        public void onDealCategoryManagerError(final String msg);
        /**
         * The request handed back with the deals is null for results served from the database.
         */
        public void onDealCategoryManagerSuccess(final ArrayList<Deal> deals, final DealJsonRequest request);
    }

    /**
     * Most recent category request; shared by all calls and read by its response callback.
     */
    private static DealJsonRequest request;

    /**
     * A null url asks for the first page. Offline, that page is served from the database; online,
     * the url is built from the category, or from the deal list endpoint with the argument "25"
     * when the category is null. A non-null url is fetched as given online and reported as "no
     * connection" offline.
     */
    public static void getDealForCategory(final DealCategoryManagerListener listener, final Category category, String url) {
        if (listener != null) {
            // No connection: only the first page can be served from the local database
            if (Connectivity.getConnectivityMode(BeautifulApplication.getInstance()) == Connectivity.NONE) {
                Collection<Deal> deals = null;
                if (url == null) {
                    // A SQLException leaves deals null, which is then reported the same way as an
                    // empty result.
                    try {
                        deals = DatabaseManager.getInstance().getDealsForCategory(category);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    if (deals == null || deals.isEmpty()) {
                        listener.onDealCategoryManagerError(BeautifulApplication.getInstance().getString(R.string.error_no_internet_connection));
                    } else {
                        ArrayList<Deal> aDeals = new ArrayList<Deal>(deals);
                        // Rows from the database are sorted by CollectionHelper.orderDeal before
                        // delivery, which the network path does not do.
                        CollectionHelper.orderDeal(aDeals);
                        listener.onDealCategoryManagerSuccess(aDeals, null);
                    }
                } else {
                    listener.onDealCategoryManagerError(BeautifulApplication.getInstance().getString(R.string.error_no_internet_connection));
                }
            } else {
                if (url == null) {
                    if  (category != null) {
                        url = UrlHelper.getDealForCategory(category.getCategoryId());
                    } else {
                        url = UrlHelper.getDealList("25");
                    }
                }

                // Any earlier category load still queued under the same tag is cancelled first, so
                // its reply is not delivered.
                VolleyManager.getInstance(BeautifulApplication.getInstance()).getRequestQueue().cancelAll("dealforcategoryrequest");
                // The callback reads the static field when the reply arrives, so it passes
                // whichever request was most recently assigned there.
                request = new DealJsonRequest(Request.Method.GET, url, null, new Response.Listener<ArrayList<Deal>>() {
                    @Override
                    public void onResponse(final ArrayList<Deal> response) {
                        listener.onDealCategoryManagerSuccess(response, request);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onDealCategoryManagerError(BeautifulApplication.getInstance().getString(R.string.error_loading));
                    }
                });
                // This tag is the one that cancelAll matches on the next call.
                VolleyManager.getInstance(BeautifulApplication.getInstance()).addToRequestQueue(request, "dealforcategoryrequest");
            }
        }
    }
}
