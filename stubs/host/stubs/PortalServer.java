// Stand-in for the portal server the app talks to (not reachable here): a small HTTP server on this machine that
// the app reaches through the JVM's proxy settings. It computes its answers from the data files in stubs/data:
// app settings and menu, categories, deals paged by the size asked, likes per install id, club expert tests and
// products, the Nielsen tag, the push registration and callback calls (over TLS, as the app sends them), and one
// placeholder image for any picture.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.SSLContext;

public class PortalServer {
    private static final String PORTAL = "http://m.portal.example";
    private static final String API = "/world/api/";
    private static final int DEFAULT_PAGE_SIZE = 25;
    private static final int DEFAULT_DEAL_PAGE_SIZE = 3;
    private static final Pattern DAYS = Pattern.compile("@days:(-?\\d+)");

    private final File dataDir;
    private final HttpServer server;
    private final List<HttpServer> directServers = new ArrayList<>();
    private final Map<Integer, Set<String>> likes = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean available = true;

    public PortalServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Also answers the requests sent straight to the portal's names, which stubs/hosts maps to this address. */
    public void listen(InetSocketAddress address) throws IOException {
        HttpServer direct = HttpServer.create(address, 0);
        direct.createContext("/", this::handle);
        direct.start();
        directServers.add(direct);
    }

    /** Also answers over TLS, with the given context, the requests sent straight to the portal's names. */
    public void listenTls(InetSocketAddress address, SSLContext context) throws IOException {
        HttpsServer direct = HttpsServer.create(address, 0);
        direct.setHttpsConfigurator(new HttpsConfigurator(context));
        direct.createContext("/", this::handle);
        direct.start();
        directServers.add(direct);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        for (HttpServer direct : directServers) {
            direct.stop(0);
        }
    }

    /** While unavailable, the server answers every request with 503, as a server that is down. */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    /** The requests received, as "METHOD http[s]://host/path?query body". */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + (exchange instanceof HttpsExchange ? " https://" : " http://") + host + uri.getRawPath()
                    + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "") + (body.isEmpty() ? "" : " " + body));
            if (available) {
                answer(exchange, host, uri.getPath(), query(uri.getRawQuery()), body);
            } else {
                send(exchange, 503, "text/plain", "Unavailable".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void answer(HttpExchange exchange, String host, String path, Map<String, String> query, String body)
            throws IOException, JSONException {
        if (path.endsWith(".png") || path.endsWith(".jpg")) {
            send(exchange, 200, "image/png", placeholderPng());
        } else if ("push.example".equals(host)) {
            // Every request to the push host gets 200 and the text OK, whatever its path, method
            // or body. The body is only recorded for getRequests and never checked, so here a
            // registration or callback is never refused.
            send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/world/mobile/appsettings.asp")) {
            sendJson(exchange, new JSONObject(data("appsettings.json")));
        } else if (path.startsWith("/world/feed/gettag__n=")) {
            sendJson(exchange, new JSONObject().put("d", "nielsen-" + path.substring(path.indexOf('=') + 1)));
        } else if (path.equals(API + "category")) {
            sendJson(exchange, page("category", new JSONArray(data("categories.json")), query, path));
        } else if (path.equals(API + "deal")) {
            sendJson(exchange, page("deal", deals(query.get("categoryID")), query, path));
        } else if (path.startsWith(API + "deal/")) {
            int dealId = Integer.parseInt(path.substring((API + "deal/").length()));
            if ("PATCH".equals(exchange.getRequestMethod())) {
                // Likes live only in this object's memory. A PATCH toggles the install id in or
                // out of the deal's set, and the count that complete adds to the file's likes is
                // lost when the server goes away.
                toggleLike(dealId, new JSONObject(body).getString("likeGUID"));
            }
            JSONObject deal = deal(dealId);
            if (deal == null) {
                send(exchange, 404, "text/plain", "No such deal".getBytes(StandardCharsets.UTF_8));
            } else {
                sendJson(exchange, deal);
            }
        } else if (path.equals(API + "clubexpert/test")) {
            JSONArray tests = new JSONArray();
            JSONArray products = new JSONArray(data("tests.json"));
            for (int i = 0; i < products.length(); i++) {
                tests.put(new JSONObject().put("_embedded", new JSONObject().put("product", products.get(i))));
            }
            sendJson(exchange, page("test", tests, query, path));
        } else if (path.equals(API + "clubexpert/product")) {
            sendJson(exchange, page("product", new JSONArray(data("products.json")), query, path));
        } else if (path.endsWith(".html")) {
            // Any other path ending in .html gets a bare page whose only content is the path as a
            // heading, so a web link opens a placeholder rather than a portal page.
            send(exchange, 200, "text/html", ("<html><body><h1>" + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The deals, newest first, of one category or all; each with its categories, pictures and likes. */
    private JSONArray deals(String categoryId) throws IOException, JSONException {
        JSONArray all = new JSONArray(data("deals.json"));
        List<JSONObject> selected = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject deal = complete(all.getJSONObject(i));
            JSONArray categories = deal.getJSONArray("categories");
            for (int c = 0; c < categories.length(); c++) {
                if (categoryId == null || categoryId.equals(String.valueOf(categories.getJSONObject(c).getInt("categoryID")))) {
                    selected.add(deal);
                    break;
                }
            }
        }
        Collections.sort(selected, (a, b) -> {
            String da = a.optString("startDate", "");
            String db = b.optString("startDate", "");
            if (!da.equals(db)) {
                return da.isEmpty() ? 1 : db.isEmpty() ? -1 : db.compareTo(da);
            }
            return b.optInt("dealID") - a.optInt("dealID");
        });
        return new JSONArray(selected);
    }

    private JSONObject deal(int dealId) throws IOException, JSONException {
        JSONArray all = deals(null);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("dealID") == dealId) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject complete(JSONObject deal) throws IOException, JSONException {
        int dealId = deal.getInt("dealID");
        JSONArray categories = new JSONArray();
        JSONArray allCategories = new JSONArray(data("categories.json"));
        JSONArray ids = deal.getJSONArray("categoryIDs");
        for (int i = 0; i < ids.length(); i++) {
            for (int c = 0; c < allCategories.length(); c++) {
                if (allCategories.getJSONObject(c).getInt("categoryID") == ids.getInt(i)) {
                    categories.put(allCategories.getJSONObject(c));
                }
            }
        }
        deal.remove("categoryIDs");
        String image = "http://img.portal.example/deal/" + dealId + "/";
        String link = PORTAL + "/world/deal/" + dealId + ".html";
        deal.put("appID", 1).put("onLine", 1).put("webURL", link).put("categories", categories)
                .put("pictures", new JSONArray()
                        .put(new JSONObject().put("name", "640x600").put("url", image + "640x600.png"))
                        .put(new JSONObject().put("name", "160x96").put("url", image + "160x96.png")))
                .put("sharing", new JSONObject().put("android", new JSONObject().put("stream", image + "640x600.png")
                        .put("subject", deal.getString("title")).put("text", deal.getString("title") + " " + link)))
                .put("likes", deal.optInt("likes") + likers(dealId).size());
        if (!deal.has("buttonLink")) {
            deal.put("buttonLink", PORTAL + "/world/offer/" + dealId + ".html");
        }
        for (String key : new String[]{"stores", "contents"}) {
            if (!deal.has(key)) {
                deal.put(key, new JSONArray());
            }
        }
        return deal;
    }

    private synchronized Set<String> likers(int dealId) {
        if (!likes.containsKey(dealId)) {
            likes.put(dealId, new HashSet<String>());
        }
        return likes.get(dealId);
    }

    private synchronized void toggleLike(int dealId, String guid) {
        if (!likers(dealId).remove(guid)) {
            likers(dealId).add(guid);
        }
    }

    /** One page of a collection, as the portal's API pages them: page_size and page in, _links out. */
    private JSONObject page(String name, JSONArray items, Map<String, String> query, String path) throws JSONException {
        int size = query.containsKey("page_size") ? Integer.parseInt(query.get("page_size"))
                : name.equals("deal") ? DEFAULT_DEAL_PAGE_SIZE : DEFAULT_PAGE_SIZE;
        int pageCount = Math.max(1, (items.length() + size - 1) / size);
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
        JSONArray pageItems = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(items.length(), page * size); i++) {
            pageItems.put(items.get(i));
        }
        JSONObject links = new JSONObject().put("self", link(path, query, page)).put("first", link(path, query, 1))
                .put("last", link(path, query, pageCount));
        if (page > 1) {
            links.put("prev", link(path, query, page - 1));
        }
        if (page < pageCount) {
            links.put("next", link(path, query, page + 1));
        }
        return new JSONObject().put("_links", links).put("_embedded", new JSONObject().put(name, pageItems))
                .put("page_count", pageCount).put("page_size", size).put("total_items", items.length());
    }

    private JSONObject link(String path, Map<String, String> query, int page) throws JSONException {
        StringBuilder href = new StringBuilder(PORTAL).append(path).append('?');
        Map<String, String> params = new LinkedHashMap<>(query);
        params.put("page", String.valueOf(page));
        for (Map.Entry<String, String> param : params.entrySet()) {
            href.append(param.getKey()).append('=').append(param.getValue()).append('&');
        }
        return new JSONObject().put("href", href.substring(0, href.length() - 1));
    }

    /** A data file, each "@days:N" replaced by the date N days from today, at midnight GMT. */
    private String data(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        Matcher matcher = DAYS.matcher(text);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            day.add(Calendar.DAY_OF_MONTH, Integer.parseInt(matcher.group(1)));
            matcher.appendReplacement(out, format.format(day.getTime()));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A 64x64 grey picture. */
    private static byte[] placeholderPng() throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 64; y++) {
            raw.write(0);
            for (int x = 0; x < 64 * 3; x++) {
                raw.write(0xBD);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[8192];
        int length = deflater.deflate(buffer);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, 64, 0, 0, 0, 64, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", java.util.Arrays.copyOf(buffer, length));
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(png, data.length);
        png.write(typeBytes);
        png.write(data);
        writeInt(png, crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, long value) {
        out.write((int) (value >> 24));
        out.write((int) (value >> 16));
        out.write((int) (value >> 8));
        out.write((int) value);
    }
}
