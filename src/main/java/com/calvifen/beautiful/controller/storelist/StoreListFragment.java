/*
 * Shows a deal's stores both as markers on a Google map and as a list sorted by distance, and lets
 * the user dial a store or open navigation to it. The deal comes from the fragment arguments, and
 * loadView fills the list at once while the map is set up asynchronously. Once the map is ready,
 * it centres on the user's location or the first store, adds markers, and re-sorts the list. List
 * and adapter selections move the camera, and choosing the same row twice opens a dial or
 * navigation dialog. Moving to a store clears and redraws the markers around the new point, which
 * also updates every store's distance.
 */
package com.calvifen.beautiful.controller.storelist;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.calvifen.beautiful.BeautifulApplication;
import com.calvifen.beautiful.R;
import com.calvifen.beautiful.controller.ActionFragment;
import com.calvifen.beautiful.controller.adapter.StoreListAdapter;
import com.calvifen.beautiful.model.object.Deal;
import com.calvifen.beautiful.model.object.Store;
import com.calvifen.beautiful.util.MockSmartInfo;
import com.calvifen.common.analytics.ga.GATracker;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Store list fragment.
 */
public class StoreListFragment extends ActionFragment implements GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraChangeListener {

    /**
     * Marks that no row is selected; it can never equal a real list position, so the first
     * selection after a resume always takes the camera-moving branch.
     */
    private static final int DEFAULT_SELECT = -1;

    /**
     * Read from the application once the map is ready; when null, the map centres on the first
     * store and selectMap never opens the navigation dialog.
     */
    private Location userLocation;
    /**
     * Point that store distances are measured from; set when the map is ready and then replaced by
     * every onLocUpdate call, including camera moves.
     */
    private Location centerLocation;
    private Deal deal;
    private ListView listView;
    private GoogleMap map;
    /**
     * A copy of the deal's store collection that holds the same Store objects, so distances set
     * through the deal show up here; list positions index into this list after it is sorted.
     */
    private ArrayList<Store> stores;
    /**
     * Set by a row tap or selectMap; when userLocation is null, createMarker measures its 20 km
     * cutoff from this store.
     */
    private Store selectedStore;
    private MapView mapView;
    private StoreListAdapter adapter;
    /**
     * Position of the row last acted on, shared by the row click listener, selectPhone, selectMap
     * and both dialogs; onPause resets it.
     */
    private int lastPositionSelect = DEFAULT_SELECT;
    private SmartInfo smartInfo;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // build smart info
        this.smartInfo = new MockSmartInfo(null);

        // The deal is read from the "deal" parcelable argument; loadView reads its stores.
        Bundle data = getArguments();
        if (data != null) {
            this.deal = data.getParcelable("deal");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_store_list, container, false);

        // find views
        if (v != null) {
            this.listView = (ListView) v.findViewById(R.id.list_store);
            this.mapView = (MapView) v.findViewById(R.id.view_map);
            // The MapView needs onCreate with the saved state before the map is used; the other
            // lifecycle methods below forward to it the same way.
            this.mapView.onCreate(savedInstanceState);
        }

        return v;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs only after onCreateView has found the list and map views, which loadView uses.
        loadView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();

        setActionReady(true);
        // Registers this fragment with the application for location updates; onPause undoes it, so
        // registration lasts only while the fragment is resumed.
        BeautifulApplication.getInstance().registerLocationListener(this);

        if (this.mapView != null) {
            this.mapView.onResume();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();

        setActionReady(false);
        // Forgetting the selection means a row must be chosen again after resuming before either
        // dialog can open.
        lastPositionSelect = DEFAULT_SELECT;
        BeautifulApplication.getInstance().unregisterLocationListener();

        if (this.mapView != null) {
            this.mapView.onPause();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mapView != null) {
            this.mapView.onDestroy();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (this.mapView != null) {
            this.mapView.onLowMemory();
        }
    }

    /**
     * Load the deal's stores into the map and the list.
     */
    private void loadView() {
        // With a null or empty store collection nothing is loaded: no adapter is set and the map
        // is never requested.
        if (deal.getStores() != null && !deal.getStores().isEmpty()) {
            stores = new ArrayList<>(deal.getStores());

            // The callback reads adapter, which is assigned further down in this same call.
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {

                    map = googleMap;
                    if (map != null) {
                        if (map.getUiSettings() != null) {
                            map.getUiSettings().setMyLocationButtonEnabled(true);
                            map.getUiSettings().setZoomControlsEnabled(true);
                            map.getUiSettings().setZoomGesturesEnabled(true);
                        }
                        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            // no location permission: leave the map without markers
                            return;
                        }
                    }
                    map.setMyLocationEnabled(true);


                    // Initialises the Maps classes before createMarker uses
                    // BitmapDescriptorFactory for marker icons.
                    MapsInitializer.initialize(getActivity());

                    userLocation = BeautifulApplication.getInstance().getLocation();

                    double lat;
                    double lng;

                    // Without a known user location, the centre becomes the first store the deal's
                    // collection yields, so distances are measured from that store.
                    if (userLocation == null) {
                        Store store = deal.getStores().iterator().next();
                        lat = store.getLatitude();
                        lng = store.getLongitude();
                        centerLocation = new Location("center");
                        centerLocation.setLatitude(lat);
                        centerLocation.setLongitude(lng);

                    } else {
                        lat = userLocation.getLatitude();
                        lng = userLocation.getLongitude();
                        centerLocation = userLocation;
                    }

                    // Zoom level 10 is also used when a store is selected later, so the view keeps
                    // the same scale.
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 10f);
                    map.animateCamera(cameraUpdate);

                    // Each createMarker call records the store's distance from centerLocation;
                    // stores more than 20 km from the cutoff centre still get a distance but no
                    // marker.
                    for (int i = 0; i < stores.size(); i++) {
                        createMarker(stores.get(i));
                    }
                    // sort by distance, now that createMarker has measured them
                    Collections.sort(stores, new Comparator<Store>() {
                        @Override
                        public int compare(Store object1, Store object2) {
                            return Float.compare(object1.getDistanceToLoc(), object2.getDistanceToLoc());
                        }
                    });
                    // Tells the adapter after sorting, so the rows show the new order.
                    adapter.notifyDataSetChanged();
                    if (mapView != null)
                        mapView.onResume();

                    // Registered only at the end of a successful setup; with no location
                    // permission, marker taps never reach onMarkerClick.
                    map.setOnMarkerClickListener(StoreListFragment.this);
                }
            });


            // The adapter shares the stores list, so sorting it reorders the rows; it also gets
            // this fragment.
            adapter = new StoreListAdapter(getActivity(), stores, this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Setting lastPositionSelect here means a later selectPhone or selectMap for
                    // the same row goes straight to its dialog.
                    lastPositionSelect = position;
                    final Store store = stores.get(position);
                    selectedStore = store;
                    // Zooms to the tapped store at the same zoom used when the map first opened.
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(store.getLatitude(), store.getLongitude()), 10);
                    map.animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {

                        @Override
                        public void onFinish() {
                            // onCameraChange is called directly when the animation ends, clearing
                            // and redrawing markers around the store; if the animation is
                            // cancelled, the old markers stay.
                            onCameraChange(new CameraPosition(new LatLng(store.getLatitude(), store.getLongitude()), 10f, 0, 0));
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            });
        }
    }

    /**
     * Show contact alert.
     */
    public void showContactAlert() {
        // The store is taken when the dialog opens: a pause meanwhile clears the selection. This
        // dialog is reached only from selectPhone after the same row was tapped twice.
        final String phone = stores.get(lastPositionSelect).getPhone();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // The phone string is URI-encoded so characters such as spaces or '#' survive
                // inside the tel: URI.
                String uri = "tel:" + Uri.encode(phone);
                callIntent.setData(Uri.parse(uri));
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(callIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.error_no_call_application, Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.setMessage(R.string.call_store);
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Select store to call.
     *
     * @param position The position in list.
     */
    public void selectPhone(int position) {
        // Needs two calls with the same position: for example, selectPhone(3) moves the camera and
        // stores 3, and a second selectPhone(3) opens the call dialog.
        if (lastPositionSelect == position) {
            showContactAlert();
        } else {
            lastPositionSelect = position;
            Store store = stores.get(position);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(store.getLatitude(), store.getLongitude()), 10);
            // Unlike selectMap, this camera move does not redraw markers or change selectedStore.
            map.animateCamera(cameraUpdate);
        }
    }

    /**
     * Select store to show on map.
     *
     * @param position The position in list.
     */
    public void selectMap(int position) {
        if (lastPositionSelect == position) {
            // Without a user location there is no start point for directions, so a repeated
            // selection does nothing.
            if (userLocation != null) {
                showMapAlert();
            }
        } else {
            lastPositionSelect = position;
            // The store is kept in the field because the callback below reads it when the
            // animation ends, and createMarker may use it as its cutoff centre.
            selectedStore = stores.get(position);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(selectedStore.getLatitude(), selectedStore.getLongitude()), 10);
            map.animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {

                @Override
                public void onFinish() {
                    onCameraChange(new CameraPosition(new LatLng(selectedStore.getLatitude(), selectedStore.getLongitude()), 10f, 0, 0));
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * Show navigation alert.
     */
    @SuppressWarnings("deprecation")
    public void showMapAlert() {
        // The store is taken when the dialog opens: a pause meanwhile clears the selection.
        final Store store = stores.get(lastPositionSelect);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Builds a Google Maps directions URL from the user's position (saddr) to the
                // store (daddr), and lets whichever app handles it open the route.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr=" + userLocation.getLatitude() + ","
                                + userLocation.getLongitude() + "&daddr=" + store.getLatitude() + "," + store.getLongitude()));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Same fallback as the call dialog: a toast instead of a crash.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.error_no_map_application, Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setMessage(R.string.show_navigation);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Update location.
     *
     * @param loc {@link android.location.Location}
     */
    public void onLocUpdate(Location loc) {
        float[] distance;
        // The centre is replaced even when loc is null, but distances and markers update only for
        // a non-null location.
        centerLocation = loc;
        if (loc != null) {

            for (Store store : deal.getStores()) {
                distance = new float[1];
                // distanceBetween writes the result in metres into the first array slot.
                Location.distanceBetween(store.getLatitude(), store.getLongitude(), loc.getLatitude(), loc.getLongitude(), distance);
                store.setDistanceToLoc(distance[0]);
                // Adds markers without clearing the map; onCameraChange clears it before calling
                // here.
                createMarker(store);
            }

            // The adapter exists only after loadView has found stores, so an update can arrive
            // before it.
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Create {@link Marker}.
     *
     * @param store {@link Store}
     * @return the added {@link Marker}, or null if the store is farther than 20 km
     */
    public Marker createMarker(Store store) {
        LatLng storePosition = new LatLng(store.getLatitude(), store.getLongitude());

        Location locMarker = new Location("start");
        locMarker.setLatitude(storePosition.latitude);
        locMarker.setLongitude(storePosition.longitude);

        float[] distance = new float[1];
        // The stored distance is always measured from centerLocation, whatever centre the 20 km
        // cutoff below uses.
        Location.distanceBetween(store.getLatitude(), store.getLongitude(), centerLocation.getLatitude(), centerLocation.getLongitude(), distance);
        store.setDistanceToLoc(distance[0]);
        float distanceBetween = 0.0f;

        Location locCenter = new Location("end");
        // The cutoff centre differs from centerLocation only when there is no user location: then
        // it is the selected store or, if none, the deal's first store.
        if (userLocation == null) {
            float lat;
            float lon;
            if (selectedStore != null) {
                lat = selectedStore.getLatitude();
                lon = selectedStore.getLongitude();
            } else {
                lat = deal.getStores().iterator().next().getLatitude();
                lon = deal.getStores().iterator().next().getLongitude();
            }
            locCenter.setLatitude(lat);
            locCenter.setLongitude(lon);
        } else {
            locCenter.setLatitude(centerLocation.getLatitude());
            locCenter.setLongitude(centerLocation.getLongitude());
        }
        // distanceTo returns metres, so dividing by 1000 gives kilometres; for example, 25,000 m
        // gives 25.0 and the store gets no marker.
        distanceBetween = (locMarker.distanceTo(locCenter) / 1000);

        // distance in km
        if (distanceBetween > 20.0f) {
            return null;
        }


        // Adds the marker with the store's name as title and the shop icon.
        return map.addMarker(new MarkerOptions().position(storePosition).title(store.getName())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.shop_icon)));
    }

    /**
     * Returns {@link Boolean#TRUE} if action need fill.
     *
     * @return {@link Boolean}
     */
    @Override
    protected boolean isFillActionCondition() {
        // Always true for this fragment.
        return true;
    }

    /**
     * Action when call in fragment.
     */
    @Override
    protected void onActionCall() {
        // analytics
        GATracker.sendScreen(getActivity(), "store_list");
    }

    /**
     * Get smart info to this fragment.
     *
     * @return {@link SmartInfo}
     */
    @Override
    public SmartInfo getSmartInfo() {
        return smartInfo;
    }

    /**
     * Get smart reference.
     *
     * @return {@link com.calvifen.common.smart.object.SmartAdViewReference[]}
     */
    @Override
    public SmartAdViewReference[] getSmartViewReferences() {
        // This fragment provides no ad view references.
        return new SmartAdViewReference[0];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        LatLng latLng = marker.getPosition();
        if (listView != null && stores != null) {
            for (Store store : stores) {
                // Finds the store by exact equality with the marker's coordinates; the first match
                // wins, so stores at the same spot resolve to the earliest one in the sorted list.
                if (store.getLatitude() == latLng.latitude && store.getLongitude() == latLng.longitude) {
                    int position = stores.indexOf(store);
                    listView.setSelection(position);
                    break;
                }
            }
        }
        // Returning false lets the map also do its default marker handling, such as showing the
        // title.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Removes every marker first, because onLocUpdate below adds a fresh set around the camera
        // target.
        map.clear();
        Location loc = new Location("NewLocation");
        loc.setLatitude(cameraPosition.target.latitude);
        loc.setLongitude(cameraPosition.target.longitude);

        // Uses the camera target as the new centre, which recomputes each store's distance and
        // refreshes the list.
        onLocUpdate(loc);

        mapView.invalidate();
    }
}
