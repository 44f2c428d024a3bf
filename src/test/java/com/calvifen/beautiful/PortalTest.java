package com.calvifen.beautiful;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.calvifen.beautiful.model.database.DatabaseManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.calvifen.common.request.VolleyManager;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;

import stubs.Host;
import stubs.PortalServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app: the portal stand-in, started as the launcher starts it, a fresh database
 * for the test's application, a wait for the replies, and no request or timer left running after the test.
 */
public abstract class PortalTest {
    protected PortalServer portal;

    @Before
    public void startPortal() throws Exception {
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DatabaseManager.init(RuntimeEnvironment.getApplication());
        portal = Host.startPortal();
    }

    @After
    public void stopAppWork() {
        VolleyManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        BackgroundExecutor.cancelAll("autoRotateOurApp", true);
    }

    /** Runs the main looper until the condition holds, as replies arrive from the network threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Whether the analytics stand-in got a hit of this screen with this value. */
    public static boolean gaHit(String screen, String key, String value) {
        for (Map<String, String> hit : GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).getHits()) {
            if (screen.equals(hit.get("&cd")) && value.equals(hit.get(key))) {
                return true;
            }
        }
        return false;
    }

    public static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }
}
