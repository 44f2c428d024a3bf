/*
 * Draws each single store on the map with the shop marker; only the per-item hook is overridden.
 */
package com.calvifen.beautiful.util.map;

import android.content.Context;

import com.calvifen.beautiful.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * Draws each store with the shop marker.
 */
public class StoreClusterRenderer extends DefaultClusterRenderer<StoreMapItem> {

    public StoreClusterRenderer(Context context, GoogleMap map, ClusterManager<StoreMapItem> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(StoreMapItem item, MarkerOptions markerOptions) {
        // Each store marker gets the shop_icon drawable.
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.shop_icon));
    }
}
