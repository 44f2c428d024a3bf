/*
 * Checks that Connectivity.getConnectivityMode turns the active network reported by Android's
 * ConnectivityManager into its own constants, by having Robolectric's shadow report Wi-Fi, then
 * mobile, then no network at all.
 */
package com.calvifen.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    @Test
    public void tellsTheConnection() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each call replaces the active network, so each assert sees only the network set just
        // before it.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(Connectivity.WIFI, Connectivity.getConnectivityMode(context));
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(Connectivity.MOBILE, Connectivity.getConnectivityMode(context));
        // With no active network at all the mode must be the plain 0.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(0, Connectivity.getConnectivityMode(context));
    }
}
