/*
 * Abstract application base that keeps a static instance reached through getInstance. It holds the
 * launched and background flags that CommonActivity reads and writes. At start it sets up
 * analytics logging, the Smart ad base URL, Volley and Universal Image Loader. Subclasses supply
 * the CommonProvider, whose values feed the ad URL, the image placeholders and the notification
 * info. sendNotificationInformation gathers the version name, last known location and Wi-Fi MAC
 * address and passes them with the provider to NotificationHelper.
 */
package com.calvifen.common.aufcommon;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import com.calvifen.common.notification.NotificationHelper;
import com.calvifen.common.request.VolleyManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.smartadserver.android.library.ui.SASAdView;

import java.io.File;

public abstract class CommonApplication extends Application implements LocationListener {
	private static final float GPS_MIN_DISTANCE_CHANGE_FOR_UPDATES = 10000; // in Meters
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms; the product is computed in int arithmetic and fits.
	 */
	private static final long GPS_MIN_TIME_BW_UPDATES = 1000 * 60 * 60 * 24; // 24 hours

	protected static CommonApplication mInstance;
	private boolean applicationInBackground = false;
	private boolean applicationLaunched = false;
	private String versionName;
	private Location location = null;

	public static synchronized CommonApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		// Assigned before super.onCreate and before any provider call, so code run from here can
		// already use getInstance; getInstance returns null until the application is created.
		mInstance = this;
		super.onCreate();

		GoogleAnalytics.getInstance(this).getLogger().setLogLevel(0);

		/* Init Smart */
        SASAdView.setBaseUrl(CommonApplication.getInstance().getCommonProvider().getSmartBaseUrl());
        
        /* Initialize Volley */
        VolleyManager.getInstance(this);

        /* Initialize Universal Image Loader */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // On Honeycomb and later, images are cached both in memory and on disk. The memory
            // cache is capped at 5242880 bytes (5 × 1024 × 1024) and evicts the least frequently
            // used bitmaps. The provider's drawable is shown while loading, for empty URIs and on
            // failure, and images fade in over 1000 ms.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(getCommonProvider().getUilLoadDrawable())
                    .showImageForEmptyUri(getCommonProvider().getUilLoadDrawable())
                    .showImageOnFail(getCommonProvider().getUilLoadDrawable())
                    .displayer(new FadeInBitmapDisplayer(1000, true, false, false))
                    .build();

            File cacheDir = StorageUtils.getCacheDirectory(this);
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .defaultDisplayImageOptions(defaultOptions)
                    .threadPoolSize(2)
                    .threadPriority(4)
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .memoryCache(new UsingFreqLimitedMemoryCache(5242880))
                    .diskCacheFileCount(100)
                    .diskCache(new UnlimitedDiscCache(cacheDir))
                    .build();

            // Must run before any ImageLoader display call elsewhere in the app, which is why it
            // is done in onCreate.
            ImageLoader.getInstance().init(config);
        } else {
            // Before Honeycomb, nothing is cached in memory by default. Bitmaps are decoded as
            // RGB_565, 2 bytes per pixel instead of 4, and scaled exactly to the view. The weak
            // memory cache lets the garbage collector reclaim them.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .showImageOnLoading(getCommonProvider().getUilLoadDrawable())
                    .showImageForEmptyUri(getCommonProvider().getUilLoadDrawable())
                    .showImageOnFail(getCommonProvider().getUilLoadDrawable())
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new FadeInBitmapDisplayer(1000, true, false, false))
                    .build();

            File cacheDir = StorageUtils.getCacheDirectory(this);
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .memoryCache(new WeakMemoryCache())
                    .defaultDisplayImageOptions(defaultOptions)
                    .threadPoolSize(2)
                    .threadPriority(4)
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .diskCache(new UnlimitedDiscCache(cacheDir))
                    .build();

            ImageLoader.getInstance().init(config);
        }
	}	
	
	/**
	 * The location and MAC lookups run on the caller's thread on every call. CommonActivity calls
	 * this on resume, and CommonBroadcastReceiver calls it after a new registration id.
	 */
	public void sendNotificationInformation() {
		NotificationHelper.sendNotificationInformation(this, getCommonProvider(), 
				getCommonProvider().getAppVersion(), 
        		getVersionName(), 
        		getLocation(),
        		getAddressMac());
	}
	
	/**
	 * Read fresh on each call; nothing is cached.
	 */
	protected String getAddressMac() {
		WifiManager wifiManager = (WifiManager) this.getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}

	public String getVersionName() {
		// The version name is cached after the first successful lookup; a null or empty cached
		// value triggers another lookup. If the package is not found, the method returns whatever
		// was cached, possibly null.
		if(versionName == null || versionName.equals("")) {
			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				versionName = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return versionName;
	}

	public boolean isApplicationLaunched() {
		return applicationLaunched;
	}
	
	/**
	 * Marking the app as launched also clears the background flag, so a cold start is never
	 * counted as a return from background.
	 */
	public void setApplicationLaunched(boolean applicationLaunched) {
		this.applicationLaunched = applicationLaunched;
		if(applicationLaunched) {
			applicationInBackground = false;	
		}
	}

	public boolean isApplicationInBackground() {
		return applicationInBackground;
	}

	public void setApplicationInBackground(boolean applicationInBackground) {
		this.applicationInBackground = applicationInBackground;
	}
	
	public abstract CommonProvider getCommonProvider();
	
	/**
	 * Picks the last known fix by provider priority: GPS first, then network, then passive. Each
	 * is tried only if that provider is enabled and the one before gave nothing. No update is
	 * requested, so the result can be old or null. Null also comes back when every provider is
	 * off, or on any exception, such as the SecurityException thrown without location permission.
	 */
	public Location getLocation() {
		try {
			LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			
			// getting GPS status
			boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// getting network status
			boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// getting passive status
			boolean isPassiveEnabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

			// Reset on every call, so an earlier fix is never returned after all providers are
			// turned off.
			location = null;
			
			if (isGPSEnabled || isNetworkEnabled || isPassiveEnabled) {
				
				if (isGPSEnabled) {
					location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}

				if (isNetworkEnabled && location == null) {
					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}

				if (isPassiveEnabled && location == null) {
					location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return location;
	}
	
	/**
	 * Empty callbacks; nothing in this class registers for location updates.
	 */
	@Override
	public void onLocationChanged(Location location) { }

	@Override
	public void onProviderDisabled(String provider) { }

	@Override
	public void onProviderEnabled(String provider) { }

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) { }
}
