// The host's part of a run (Robolectric stands in for the device): it starts the portal stand-in and points the
// app's HTTP traffic at it through the JVM's standard proxy settings, and, for the calls that go round the
// proxy, through the name table stubs/hosts (jdk.net.hosts.file, set by the pom); the push calls among them go over
// TLS, to a certificate for the push server's name that keytool makes here and this JVM trusts. As on Android,
// HttpURLConnection is OkHttp's: the JDK's own refuses PATCH, which the like request uses.
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

public final class Host {
    private static final String PUSH_HOST = "push.example";
    private static final char[] STORE_PASSWORD = "stand-in".toCharArray();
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
                portal.listenTls(new InetSocketAddress("127.0.0.2", 443), tls());
            } catch (IOException | GeneralSecurityException | InterruptedException e) {
                System.err.println("Portal stand-in: no listener on 127.0.0.2:80 and 443 (" + e + "), calls round the proxy fail");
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

    /** The stand-in's key and certificate for the push server's name, made once; this JVM trusts them. */
    private static SSLContext tls() throws IOException, GeneralSecurityException, InterruptedException {
        File store = new File("target/portal-stand-in.p12").getAbsoluteFile();
        if (!store.exists()) {
            store.getParentFile().mkdirs();
            int status = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", new String(STORE_PASSWORD),
                    "-alias", PUSH_HOST, "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=" + PUSH_HOST,
                    "-ext", "SAN=dns:" + PUSH_HOST).inheritIO().start().waitFor();
            if (status != 0) {
                throw new IOException("keytool exited with " + status);
            }
        }
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(STORE_PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, STORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }
}
