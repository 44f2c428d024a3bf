// Stand-in for Google Maps' OnMapReadyCallback (Maps can't run in this host).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
