// Stand-in for android-maps-utils' ClusterItem (clustering can't run without real Maps).
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
