/*
 * Loads the category list for a caller-supplied listener and picks the source by connectivity.
 * With no network it reads the categories stored in the local database; otherwise it queues a GET
 * on the shared Volley queue and hands the parsed list back. Success goes to the base listener
 * interface. Failures are reported only when the listener also implements the extended interface
 * that has an error callback, so a plain listener hears nothing when loading fails.
 */
package com.calvifen.beautiful.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvifen.beautiful.BeautifulApplication;
import com.calvifen.beautiful.R;
import com.calvifen.beautiful.model.database.DatabaseManager;
import com.calvifen.beautiful.model.object.Category;
import com.calvifen.beautiful.model.request.CategoryJsonRequest;
import com.calvifen.beautiful.util.UrlHelper;
import com.calvifen.common.request.VolleyManager;
import com.calvifen.common.util.Connectivity;

import java.util.ArrayList;

public class CategoryManager {

    /**
     * A null listener makes the call do nothing. On the offline path the listener is called before
     * this method returns; on the network path it is called later, when Volley delivers the reply.
     */
    public static void getCategory(final CategoryManagerListener listener) {
        if (listener != null) {
            // No connection: fall back to the local database
            if (Connectivity.getConnectivityMode(BeautifulApplication.getInstance()) == Connectivity.NONE) {
                ArrayList<Category> categoriesList = DatabaseManager.getInstance().getCategories();
                // A null result (a failed query) and an empty table are handled the same way, so
                // the offline path succeeds only with at least one stored category.
                if (categoriesList == null || categoriesList.isEmpty()) {
                    if (listener instanceof CategoryManagerListenerFull) {
                        ((CategoryManagerListenerFull) listener).onCategoryLoadError(BeautifulApplication.getInstance().getString(R.string.error_no_internet_connection));
                    }
                } else {
                    listener.onCategoryLoadSuccess(categoriesList);
                }
            } else {
                // The reply goes straight to the listener; this method never writes it to the
                // database, so the offline branch sees only categories stored through other calls.
                final CategoryJsonRequest request = new CategoryJsonRequest(Request.Method.GET, UrlHelper.getCategory(), null, new Response.Listener<ArrayList<Category>>() {
                    @Override
                    public void onResponse(final ArrayList<Category> response) {
                        listener.onCategoryLoadSuccess(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener instanceof CategoryManagerListenerFull) {
                            ((CategoryManagerListenerFull) listener).onCategoryLoadError(BeautifulApplication.getInstance().getString(R.string.error_loading));
                        }
                    }
                });
                VolleyManager.getInstance(BeautifulApplication.getInstance()).addToRequestQueue(request);
            }
        }
    }

    public static interface CategoryManagerListener {
        public void onCategoryLoadSuccess(final ArrayList<Category> categories);
    }

    /**
     * Listener variant that also receives failures; getCategory checks for it with instanceof
     * before sending an error message.
     */
    public static interface CategoryManagerListenerFull extends CategoryManagerListener {
        public void onCategoryLoadError(final String msg);
    }
}
