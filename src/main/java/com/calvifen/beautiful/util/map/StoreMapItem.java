/*
 * Wraps a store's latitude and longitude in a fixed map position so the clustering library can
 * group store markers; each coordinate is narrowed to float and widened back to double.
 */
package com.calvifen.beautiful.util.map;

import com.calvifen.beautiful.model.object.Store;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class StoreMapItem implements ClusterItem {
    private final LatLng position;
    public StoreMapItem(Store store) {
        double lat = store.getLatitude().floatValue();
        double lng = store.getLongitude().floatValue();
        position = new LatLng(lat, lng);
    }

    @Override
    public LatLng getPosition() {
        return position;
    }
}
