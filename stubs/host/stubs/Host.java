// The host's part of a run (Robolectric stands in for the device): it starts the portal stand-in and points the
// app's HTTP traffic at it through the JVM's standard proxy settings, and, for the calls that go round the
// proxy, through the name table stubs/hosts (jdk.net.hosts.file, set by the pom). As on Android, HttpURLConnection is
// OkHttp's: the JDK's own refuses PATCH, which the like request uses.
package stubs;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

public final class Host {
    private static PortalServer portal;

    private Host() {
    }

    /** Starts the portal stand-in once, and routes the app's requests to it. */
    public static synchronized PortalServer startPortal() throws IOException {
        if (portal == null) {
            portal = new PortalServer(new File("stubs/data"));
            // Calls that go round the proxy (a direct connection, the legacy HTTP client) reach it by name
            try {
                portal.listen(new InetSocketAddress("127.0.0.2", 80));
            } catch (IOException e) {
                System.err.println("Portal stand-in: no listener on 127.0.0.2:80 (" + e + "), calls round the proxy fail");
            }
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(portal.getPort()));
            try {
                URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
            } catch (Error alreadySet) {
                // Once per JVM: an earlier run in this JVM installed it
            }
        }
        return portal;
    }
}
