// Stand-in for Google Maps' GoogleMap (Maps can't run in this host): it keeps the markers, camera and
// listeners it is given, so what the app puts on a map can be read back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public static class UiSettings {
        public void setMyLocationButtonEnabled(boolean enabled) {
        }

        public void setZoomControlsEnabled(boolean enabled) {
        }

        public void setZoomGesturesEnabled(boolean enabled) {
        }

        public void setScrollGesturesEnabled(boolean enabled) {
        }
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Ignored here; Google Maps would show the device location layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.getCameraPosition();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        // Moves at once and calls onFinish before returning, unlike Google Maps, which animates
        // and calls it later.
        moveCamera(update);
        callback.onFinish();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /** A tap on the map, as a user makes it: the marker at that place, if any, else the map. */
    public void click(LatLng latLng) {
        for (Marker marker : markers) {
            // The listener's result is ignored, so no default camera move or info window follows,
            // as Google Maps gives on false.
            if (marker.getPosition().equals(latLng) && onMarkerClickListener != null) {
                onMarkerClickListener.onMarkerClick(marker);
                return;
            }
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(latLng);
        }
    }
}
