/*
 * Serves as the process-wide application object that screens reach through getInstance() to share
 * state: the current activity, the menu items, the ad server ids, the push registration id and
 * this install's id. onCreate builds a small thread pool and initialises the DatabaseManager
 * before any screen runs. The application itself is the listener passed to the LocationManager,
 * and it forwards each fix to the one StoreListFragment registered at a time. It also supplies the
 * notification settings (icon, colour, the screen a reminder opens) and reads the analytics
 * dimension indexes from its BeautifulProvider.
 */
package com.calvifen.beautiful;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import com.calvifen.beautiful.controller.home.HomeActivity_;
import com.calvifen.beautiful.controller.storelist.StoreListFragment;
import com.calvifen.beautiful.model.database.DatabaseManager;
import com.calvifen.beautiful.model.object.Item;
import com.calvifen.common.analytics.ga.GAPushNotificationApplicationProvider;
import com.calvifen.common.appsettings.remindnotif.RemindNotif;
import com.calvifen.common.appsettings.remindnotif.RemindNotifListener;
import com.calvifen.common.aufcommon.CommonApplication;
import com.calvifen.common.aufcommon.CommonProvider;
import com.calvifen.common.notification.NotificationApplication;

import org.androidannotations.annotations.EApplication;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The application: it holds what the screens share (menu, ad server ids, this install's id) and opens the
 * database.
 */
@EApplication
public class BeautifulApplication extends CommonApplication implements NotificationApplication, RemindNotifListener,
        GAPushNotificationApplicationProvider {
    /**
     * Name of the private preferences file that holds the install id under the key "guid".
     */
    private static final String PREFS_NAME = "com.calvifen.aufemininbeautiful";
    /**
     * 60 * 1000 ms, so location updates come at most about once a minute.
     */
    private static final long LOCATION_MIN_TIME = 60 * 1000;
    /**
     * Minimum distance in metres between location updates.
     */
    private static final float LOCATION_MIN_DISTANCE = 100;

    /**
     * Shared pool for background tasks; it is null until onCreate runs.
     */
    public ThreadPoolExecutor threadPoolExecutor;

    /**
     * Built with this application as its Context, so it can read the app's string resources.
     */
    private final CommonProvider commonProvider = new BeautifulProvider(this);
    private Activity currentActivity;
    private ArrayList<Item> menuItems;
    private String registrationId;
    private StoreListFragment locationListener;
    /**
     * These ids are volatile so a value set on one thread is seen by another that reads it, such
     * as MockSmartInfo when an ad is requested; each one is 0 until it is set.
     */
    private volatile int siteId;
    private volatile int wakeupPageId;
    private volatile int dealpagePageId;
    private volatile int listpagePageId;

    /**
     * Returns the instance that the base class keeps in mInstance, cast to this type.
     */
    public static BeautifulApplication getInstance() {
        return (BeautifulApplication) mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Core 2 threads, up to 4, with idle extra threads ending after 30 s; because the
        // LinkedBlockingQueue has no bound, tasks beyond the two core threads wait in the queue.
        threadPoolExecutor = new ThreadPoolExecutor(2, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Runs after super.onCreate so the base application is set up before the database opens.
        DatabaseManager.init(this);
    }

    @Override
    public CommonProvider getCommonProvider() {
        return commonProvider;
    }

    /**
     * @return the id of this install, made at its first use and kept
     */
    public String getGuid() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String guid = prefs.getString("guid", null);
        // The first call on a fresh install (or after its data is cleared) makes a random UUID;
        // later calls read back the stored one.
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            // apply() writes to disk in the background, but the value can be read back from the
            // preferences at once.
            prefs.edit().putString("guid", guid).apply();
        }
        return guid;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public ArrayList<Item> getMenuItems() {
        return menuItems;
    }

    public void setMenuItems(ArrayList<Item> menuItems) {
        this.menuItems = menuItems;
    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public int getWakeupPageId() {
        return wakeupPageId;
    }

    public void setWakeupPageId(int wakeupPageId) {
        this.wakeupPageId = wakeupPageId;
    }

    public int getDealpagePageId() {
        return dealpagePageId;
    }

    public void setDealpagePageId(int dealpagePageId) {
        this.dealpagePageId = dealpagePageId;
    }

    public int getListpagePageId() {
        return listpagePageId;
    }

    public void setListpagePageId(int listpagePageId) {
        this.listpagePageId = listpagePageId;
    }

    /**
     * Hands the location fixes to the store list while it shows.
     */
    public void registerLocationListener(StoreListFragment fragment) {
        // The fragment is stored before updates are requested so that the first fix already has
        // somewhere to go.
        locationListener = fragment;
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only enabled providers are listed; if none is enabled, no updates come.
        for (String provider : locationManager.getProviders(true)) {
            try {
                locationManager.requestLocationUpdates(provider, LOCATION_MIN_TIME, LOCATION_MIN_DISTANCE, this);
            } catch (SecurityException e) {
                // Thrown when location permission is missing: that provider is skipped and the
                // others are still tried.
                e.printStackTrace();
            }
        }
    }

    public void unregisterLocationListener() {
        // Clearing the field first means any fix that still arrives is dropped by
        // onLocationChanged.
        locationListener = null;
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Guards against fixes that arrive when no store list is registered.
        if (locationListener != null) {
            locationListener.onLocUpdate(location);
        }
    }

    @Override
    public void setRegistrationId(String registrationId) {
        // Held only in memory, so it is lost when the process ends.
        this.registrationId = registrationId;
    }

    @Override
    public String getRegistrationId() {
        return registrationId;
    }

    @Override
    public void onRemindNotifSend(RemindNotif remindNotif) {
    }

    @Override
    public int getSmallIconRes() {
        return R.drawable.ic_launcher;
    }

    @Override
    public int getColor() {
        // ContextCompat resolves the colour on every API level.
        return ContextCompat.getColor(this, R.color.beautiful_main);
    }

    @Override
    public Class getClassRemindNotif() {
        // Reminder notifications open the home screen, through the subclass that
        // AndroidAnnotations generates.
        return HomeActivity_.class;
    }

    @Override
    public int getCustomDimensionDeliveredIndex() {
        // Delegates to the provider so the indexes are defined in one place.
        return commonProvider.getCustomDimensionDeliveredIndex();
    }

    @Override
    public int getCustomDimensionOpenedIndex() {
        return commonProvider.getCustomDimensionOpenedIndex();
    }
}
