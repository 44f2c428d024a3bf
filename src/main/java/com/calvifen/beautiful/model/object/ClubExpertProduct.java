/*
 * Builds a Club Expert product from a JSON object whose id, URL, site and name sit at the top
 * level, whose brand sits under "_embedded" and whose pictures form a top-level array.
 * getPhotoUrlForSize then picks a picture URL by its name.
 */
package com.calvifen.beautiful.model.object;

import com.calvifen.common.util.JsonHelper;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *         Spécialisation de {@link ClubExpertObject}, pour un produit.
 */
public class ClubExpertProduct extends ClubExpertObject {

    public static final String PRODUCT_ID_KEY = "productID";
    public static final String URL_KEY = "urlComplete";
    public static final String SITE_ID_KEY = "siteID";
    public static final String NAME_KEY = "name";
    public static final String BRAND_KEY = "brand";
    public static final String PICTURES_KEY = "pictures";

    public ClubExpertProduct() {}

    /**
     * Constructeur.
     * @param json:{@link org.json.JSONObject} JSONObject correspondant à un produit.
     */
    public ClubExpertProduct(JSONObject json) {
        if (null != json) {
            this.id = JsonHelper.getJSONString(json, PRODUCT_ID_KEY);
            this.url = JsonHelper.getJSONString(json, URL_KEY);
            this.siteId = JsonHelper.getJSONString(json, SITE_ID_KEY);
            this.name = JsonHelper.getJSONString(json, NAME_KEY);

            // Each part is read in its own try block, so a missing "_embedded" only prints a stack
            // trace and leaves brand null while the pictures are still read.
            JSONObject mJsonObjectEmbedded = null;
            try {
                mJsonObjectEmbedded = json.getJSONObject("_embedded");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // A brand key that is absent or JSON null leaves brand null instead of building a
                // Brand.
                if (null != mJsonObjectEmbedded && !mJsonObjectEmbedded.isNull(BRAND_KEY)) {
                    this.brand = new Brand(mJsonObjectEmbedded.getJSONObject(BRAND_KEY));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONArray jsonItems = json.getJSONArray(PICTURES_KEY);
                if (null != jsonItems) {
                    Collection<Picture> pictures = new ArrayList<Picture>();
                    final int length = jsonItems.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObjectPicture = jsonItems.getJSONObject(i);
                        // Each picture gets the product id read above, so id must be set before
                        // this loop.
                        Picture picture = new Picture(jsonObjectPicture, this.id);
                        pictures.add(picture);
                    }
                    // The list is assigned only after every element has parsed, so if any element
                    // fails, the exception skips this line and pictures stays null.
                    this.pictures = pictures;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public String getPhotoUrlForSize(String querySize) {
        // Returns the URL of the first picture whose name equals querySize, or an empty string
        // when there is no match or no picture list. For pictures named "small" and "large",
        // asking for "large" gives the second one's URL.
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

    @Override
    public String getName() {
        return this.name;
    }
}
