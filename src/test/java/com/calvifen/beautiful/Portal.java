package com.calvifen.beautiful;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.calvifen.beautiful.model.database.DatabaseManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubs.Host;
import stubs.PortalServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the portal stand-in, started as the launcher starts it, a fresh database for the test's
 * application, and a wait for the replies.
 */
public final class Portal {
    private Portal() {
    }

    public static PortalServer start() throws Exception {
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DatabaseManager.init(RuntimeEnvironment.getApplication());
        return Host.startPortal();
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

    public static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }
}
