/*
 * Parses the app configuration response into menu entries and more-app entries, taken from the
 * first element of data.items. As side effects it stores ad server page and site ids on the
 * BeautifulApplication singleton and a batch flag in shared preferences. The returned list holds
 * ItemAppSettings and ItemMoreApp under the Item type, menu entries first. All of this runs on
 * Volley's worker thread before delivery. Side effects already applied stay in place when a later
 * key fails and an error response is returned.
 */
package com.calvifen.beautiful.model.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.calvifen.beautiful.BeautifulApplication;
import com.calvifen.beautiful.model.object.Item;
import com.calvifen.beautiful.model.object.ItemAppSettings;
import com.calvifen.beautiful.model.object.ItemMoreApp;
import com.calvifen.common.util.JsonHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemsJsonRequest extends JsonRequest<ArrayList<Item>> {

    private static final String ERROR_PARSING = "Error parsing menu items";

    public ItemsJsonRequest(int method, String url, String requestBody, Response.Listener<ArrayList<Item>> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    @Override
    protected Response<ArrayList<Item>> parseNetworkResponse(NetworkResponse networkResponse) {

        String jsonString = new String(networkResponse.data);
        // Holds both kinds of item, ItemAppSettings and ItemMoreApp, in the order they are added
        // below.
        final ArrayList<Item> appSettingsItems = new ArrayList<>();

        try {
            JSONObject jSon = new JSONObject(jsonString);
            JSONObject data = jSon.getJSONObject("data");
            if(data != null) {
                JSONArray items = data.getJSONArray("items");
                // Only the first element of items is read; an empty array returns an empty list
                // and applies no settings.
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
                    // Each adserver key is optional and handled on its own, so a response carrying
                    // only siteId updates the site id and leaves the other ids as they were.
                    if(jObj.has("adserver")) {
                        JSONObject advertItems = jObj.getJSONObject("adserver");
                        if(advertItems.has("pageIdWakeUp")) {
                            BeautifulApplication.getInstance().setWakeupPageId(JsonHelper.getJSONInt(advertItems, "pageIdWakeUp"));
                        }
                        if(advertItems.has("siteId")) {
                            BeautifulApplication.getInstance().setSiteId(JsonHelper.getJSONInt(advertItems, "siteId"));
                        }
                        if(advertItems != null && advertItems.has("pages")) {
                            final JSONArray pageIds = advertItems.getJSONArray("pages");
                            if(pageIds != null) {
                                int length = pageIds.length();
                                for(int i = 0; i<length; i++) {
                                    JSONObject pageItem = pageIds.getJSONObject(i);
                                    if(pageItem.has("name") && pageItem.has("id")) {
                                        // Entries are matched by name; names other than "dealpage"
                                        // and "listpage" are ignored, and a later entry with the
                                        // same name overwrites the id set by an earlier one.
                                        if (JsonHelper.getJSONString(pageItem, "name").equals("dealpage")) {
                                            BeautifulApplication.getInstance().setDealpagePageId(JsonHelper.getJSONInt(pageItem, "id"));
                                        } else if (JsonHelper.getJSONString(pageItem, "name").equals("listpage")) {
                                            BeautifulApplication.getInstance().setListpagePageId(JsonHelper.getJSONInt(pageItem, "id"));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Appended after the menu items, so 3 menu items and 2 apps give a list of 5
                    // with the apps at indexes 3 and 4.
                    if(jObj.has("moreApps")) {
                        JSONArray moreApps = jObj.getJSONArray("moreApps");
                        if (moreApps != null) {
                            int length = moreApps.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject moreAppJson = moreApps.getJSONObject(i);
                                ItemMoreApp moreAppItem = new ItemMoreApp(moreAppJson);
                                appSettingsItems.add(moreAppItem);
                            }
                        }
                    }
                    // The preference is written only when this key is present; otherwise the last
                    // stored value is kept.
                    if(jObj.has("isBatchEnabled")) {
                        // Only the value 1 means enabled; 0, 2 or any other integer stores false.
                        boolean batch = JsonHelper.getJSONInt(jObj, "isBatchEnabled") == 1;
                        // apply() writes in the background, so parsing does not wait for the disk.
                        SharedPreferences.Editor editor = BeautifulApplication.getInstance().getSharedPreferences("com.calvifen.aufemininbeautiful", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("batch_enable", batch);
                        editor.apply();
                    }
                }
            }

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return Response.error(new VolleyError(ERROR_PARSING));
        }

        return Response.success(appSettingsItems, HttpHeaderParser.parseCacheHeaders(networkResponse));
    }
}
