/*
 * Builds a Club Expert test entry from JSON in which the product is nested one level down, under
 * "_embedded" then "product". The id, URL, site, name and pictures come from that product, and the
 * brand comes from the product's own "_embedded". getPhotoUrlForSize picks a picture URL by its
 * name.
 */
package com.calvifen.beautiful.model.object;

import com.calvifen.common.util.JsonHelper;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *         Spécialisation de {@link ClubExpertObject}, pour tester un produit.
 */
public class ClubExpertTest extends ClubExpertObject {

    public static final String PRODUCT_ID_KEY = "productID";
    public static final String URL_KEY = "urlComplete";
    public static final String SITE_ID_KEY = "siteID";
    public static final String NAME_KEY = "name";
    public static final String BRAND_KEY = "brand";
    public static final String PICTURES_KEY = "pictures";

    public ClubExpertTest() {
    }

    /**
     * Constructeur.
     * @param json:{@link org.json.JSONObject} JSONObject correspondant à un produit.
     */
    public ClubExpertTest(JSONObject json) {
        if (null != json) {
            // Each lookup sits in its own try block, so one missing level prints a stack trace and
            // lets the later steps run.
            JSONObject mJsonObjectEmbedded = null;
            try {
                mJsonObjectEmbedded = json.getJSONObject("_embedded");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject mJsonObjectProduct = null;

            try {
                // When the outer "_embedded" is missing, mJsonObjectEmbedded is still null and
                // this call throws NullPointerException. The catch also takes that exception,
                // leaving the product null.
                mJsonObjectProduct = mJsonObjectEmbedded.getJSONObject("product");
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
            // The id, url, site and name are all read from the product.
            this.id = JsonHelper.getJSONString(mJsonObjectProduct, PRODUCT_ID_KEY);
            this.url = JsonHelper.getJSONString(mJsonObjectProduct, URL_KEY);
            this.siteId = JsonHelper.getJSONString(mJsonObjectProduct, SITE_ID_KEY);
            this.name = JsonHelper.getJSONString(mJsonObjectProduct, NAME_KEY);

            JSONObject mJsonObjectProductEmbedded = null;
            try {
                // Same pattern as above: a null product raises NullPointerException here, and it
                // is caught so the brand step still runs and simply finds no embedded object.
                mJsonObjectProductEmbedded = mJsonObjectProduct.getJSONObject("_embedded");
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }

            try {
                if (null != mJsonObjectProductEmbedded && !mJsonObjectProductEmbedded.isNull(BRAND_KEY)) {
                    this.brand = new Brand(mJsonObjectProductEmbedded.getJSONObject(BRAND_KEY));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // A null product makes this throw NullPointerException, which is caught below, so
                // pictures stays null. If any element fails mid-loop, the list is not assigned
                // either.
                JSONArray jsonItems = mJsonObjectProduct.getJSONArray(PICTURES_KEY);
                if (null != jsonItems) {
                    Collection<Picture> pictures = new ArrayList<Picture>();
                    final int length = jsonItems.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObjectPicture = jsonItems.getJSONObject(i);
                        // Pictures are tied to the product id read above.
                        Picture picture = new Picture(jsonObjectPicture, this.id);
                        pictures.add(picture);
                    }
                    this.pictures = pictures;
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public String getPhotoUrlForSize(String querySize) {
        // Returns the URL of the first picture whose name equals querySize, or an empty string
        // when nothing matches or there are no pictures.
        String res = "";
        if (null != this.pictures) {
            for (Picture picture : pictures) {
                if (picture.getName().equals(querySize)) {
                    res = picture.getUrl();
                    break;
                }
            }
        }
        return res;
    }

}
