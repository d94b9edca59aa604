// Stand-in replacement of the fenvezo ad server: plain ads built from each request, the files they name, and a count of the tracking links hit.
package com.fenvezo.adserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Listens on 127.0.0.2, port 80 (http) and 443 (https with the keystore made at build time, by
 * default target/adserver.p12), for every host the SDK names; stubs/hosts points them here, and
 * requests are routed by path alone:
 * <ul>
 * <li>POST /search.shtml: the slot of {@code adslots[0]} (id, size in dp, capacity) gets that many
 * ads; {@code need_render} 1 asks for banner HTML (type 1), anything else for native ads in the
 * content-ad fields. A slot id containing "download" gets app-download ads (interaction_type 2). The
 * slot as sent is kept, see {@link #requestedSlot}.
 * <li>POST /content/search.shtml: eight news items for the keywords, then two content ads, whose
 * landing URLs ask for the click's position (the macro __ABSOLUTE_COORD__).
 * <li>GET /api/v1/adm/Appoptimal?appId=ID&amp;queryType=1: the polysdk's config, see {@link #polyConfig}; each
 * request is counted as {@code tracked("poly_config", appId)}.
 * <li>GET /api/v1/adm/Appoptimal and /api/v1/content/config: the app config, and a content config
 * naming one content slot, whose id is the app id, with native slot "&lt;appId&gt;-native", the native
 * ad at position 3 and the content ads at 5 and 8.
 * <li>GET /img/WxH/*.png, /video/*.mp4, /landing/**, /news/**.
 * <li>GET /apk/*.apk: the app of package {@link #APK_PACKAGE} that the build makes with aapt from
 * stubs/adapk/AndroidManifest.xml (by default target/adserver.apk), Range honoured; after
 * {@link #cutTransfers} a transfer from its first byte is reset halfway, as a lost connection is,
 * and after {@link #endTransfersEarly} it ends halfway with the connection closed as usual, so the
 * client has to resume.
 * <li>GET /track/EVENT?slot=ID&amp;ad=ID: counted, see {@link #tracked}.
 * </ul>
 */
public class AdServer {
    public static final String ADS = "https://ads.nimbus.example";
    public static final String FILES = "http://ads.sdkvendor.example";
    /** The package of every ad's app. */
    public static final String APK_PACKAGE = "com.example.adapp";
    private static final Pattern IMAGE = Pattern.compile("^/img/(\\d+)x(\\d+)/.*\\.png$");
    private static final Pattern RANGE = Pattern.compile("^bytes=(\\d+)-(\\d*)$");
    private static AdServer running;

    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "fenvezo-ad-stub");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, AtomicInteger> tracked = new ConcurrentHashMap<>();
    private final AtomicInteger searches = new AtomicInteger();
    private final Map<String, JSONObject> requestedSlots = new ConcurrentHashMap<>();
    private final byte[] apk;
    private volatile boolean cut;
    private volatile boolean early;

    private AdServer(String host, int httpPort, int httpsPort, File keystore, File apk) throws Exception {
        this.apk = Files.readAllBytes(apk.toPath());
        SSLContext tls = tls(keystore);
        http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
        try {
            https = HttpsServer.create(new InetSocketAddress(host, httpsPort), 0);
        } catch (IOException e) {
            http.stop(0);
            executor.shutdownNow();
            throw e;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.setExecutor(executor);
            server.createContext("/", this::serve);
            server.start();
        }
    }

    public static synchronized void start() throws Exception {
        stop();
        running = new AdServer("127.0.0.2", 80, 443,
                new File(System.getProperty("adserver.keystore", "target/adserver.p12")),
                new File(System.getProperty("adserver.apk", "target/adserver.apk")));
    }

    /** A TLS context that serves the certificate of the keystore made at build time (password "changeit"). */
    public static SSLContext tls(File keystore) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        return tls;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.https.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    /** How many times the tracking link of this event ("imp", "click", "download", ...) was hit for the slot; "poly_config": the polysdk config asked for that app id. */
    public static int tracked(String event, String slotId) {
        AtomicInteger count = running.tracked.get(event + " " + slotId);
        return count == null ? 0 : count.get();
    }

    /** While on, each apk transfer from the first byte is cut halfway by a reset of its connection. */
    public static void cutTransfers(boolean on) {
        running.cut = on;
    }

    /** While on, each apk transfer from the first byte ends halfway, its connection closed as a finished one is. */
    public static void endTransfersEarly(boolean on) {
        running.early = on;
    }

    /** The adslots[0] of the last search for this slot id, as the SDK sent it; null before one. */
    public static JSONObject requestedSlot(String slotId) {
        return running.requestedSlots.get(slotId);
    }

    /** Usage: AdServer (as root, run from the project folder after mvn generate-test-resources). */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("fenvezo ad server stand-in on 127.0.0.2:80 and :443");
        Thread.currentThread().join();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            Matcher image = IMAGE.matcher(path);
            if ("POST".equals(exchange.getRequestMethod()) && path.endsWith("search.shtml")) {
                JSONObject request = parse(body);
                sendJson(exchange, path.startsWith("/content/") ? content(request) : slotAds(request));
            } else if (path.equals("/api/v1/adm/Appoptimal") && "1".equals(query.get("queryType"))) {
                String appId = query.getOrDefault("appId", "");
                tracked.computeIfAbsent("poly_config " + appId, k -> new AtomicInteger()).incrementAndGet();
                sendJson(exchange, polyConfig(appId));
            } else if (path.equals("/api/v1/adm/Appoptimal")) {
                sendJson(exchange, new JSONObject().fluentPut("ret", 1).fluentPut("message", "ok").fluentPut("result",
                        new JSONObject().fluentPut("appid", query.get("appId")).fluentPut("ctype", "fenvezo")
                                .fluentPut("config", new JSONArray()).fluentPut("pi", "60").fluentPut("Slots", new JSONArray())));
            } else if (path.equals("/api/v1/content/config")) {
                String appId = query.getOrDefault("appId", "");
                JSONObject slot = new JSONObject().fluentPut("id", appId).fluentPut("fenvezo_id", appId + "-native")
                        .fluentPut("total_counts", "10").fluentPut("fenvezo_ad_index", "3").fluentPut("dsp_ad_index", new int[]{5, 8});
                sendJson(exchange, new JSONObject().fluentPut("ret", 1).fluentPut("result",
                        new JSONObject().fluentPut("config", new JSONArray().fluentAdd(slot))));
            } else if (path.startsWith("/track/")) {
                tracked.computeIfAbsent(path.substring(7) + " " + query.get("slot"), k -> new AtomicInteger()).incrementAndGet();
                exchange.sendResponseHeaders(204, -1);
            } else if (image.matches()) {
                send(exchange, 200, "image/png", png(Integer.parseInt(image.group(1)), Integer.parseInt(image.group(2)), path));
            } else if (path.startsWith("/apk/") && path.endsWith(".apk")) {
                apk(exchange);
            } else if (path.startsWith("/video/") && path.endsWith(".mp4") && new File("stubs/server/media/placeholder.mp4").isFile()) {
                send(exchange, 200, "video/mp4", Files.readAllBytes(new File("stubs/server/media/placeholder.mp4").toPath()));
            } else if (path.startsWith("/landing/") || path.startsWith("/news/")) {
                send(exchange, 200, "text/html; charset=utf-8", ("<!doctype html><html><body><h1>" + path
                        + "</h1><a href=\"" + FILES + "/apk" + path.replace(".html", ".apk") + "\">download</a></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * For each ad type the polysdk reads (1 banner, 2 splash, 3 interstitial, 4 native) a slot whose id is the app id,
     * shared among the channels it reads, 0, 32, 34, 35 and 30, at weights 1 to 5; a channel's app id and slot id
     * (under the blank key the polysdk reads it from) are "&lt;appId&gt;-&lt;channel&gt;".
     */
    private static JSONObject polyConfig(String appId) {
        JSONArray slots = new JSONArray();
        for (int type = 1; type <= 4; type++) {
            JSONArray config = new JSONArray();
            int[] channels = {0, 32, 34, 35, 30};
            for (int i = 0; i < channels.length; i++) {
                config.add(new JSONObject().fluentPut("channel", String.valueOf(channels[i])).fluentPut("devide", String.valueOf(i + 1))
                        .fluentPut("appid", appId + "-" + channels[i]).fluentPut("", appId + "-" + channels[i]));
            }
            slots.add(new JSONObject().fluentPut("type", String.valueOf(type)).fluentPut("adroiid", appId).fluentPut("config", config));
        }
        return new JSONObject().fluentPut("result", new JSONObject().fluentPut("Slots", slots));
    }

    /** The ads of adslots[0]; a request cut short (the SDK sends what it built before a failure) gets one native ad. */
    private JSONObject slotAds(JSONObject request) {
        JSONArray slots = request.getJSONArray("adslots");
        JSONObject slot = slots == null || slots.isEmpty() ? new JSONObject() : slots.getJSONObject(0);
        String slotId = slot.getString("id") == null ? "unknown" : slot.getString("id");
        JSONObject size = slot.getJSONObject("size") == null ? new JSONObject() : slot.getJSONObject("size");
        int width = Math.max(1, Math.min(size.getIntValue("width") > 0 ? size.getIntValue("width") : 360, 2000));
        int height = Math.max(1, Math.min(size.getIntValue("height") > 0 ? size.getIntValue("height") : 640, 2000));
        int capacity = Math.max(1, Math.min(slot.getIntValue("capacity"), 10));
        requestedSlots.put(slotId, slot);
        JSONArray ads = new JSONArray();
        for (int i = 1; i <= capacity; i++) {
            JSONObject ad = nativeAd(slotId, i, width, height);
            ads.add(slot.getIntValue("need_render") == 1 ? banner(ad) : ad);
        }
        return ok().fluentPut("ads", ads);
    }

    private static JSONObject banner(JSONObject ad) {
        JSONObject extra = new JSONObject().fluentPut("act", ad.get("interaction_type")).fluentPut("title", ad.get("app_name"))
                .fluentPut("pkg", ad.get("app_pkg")).fluentPut("adid", ad.get("id"))
                .fluentPut("durl", ad.get("app_download")).fluentPut("iurl", ad.get("app_install"))
                .fluentPut("dsurl", ad.get("app_download_start")).fluentPut("isurl", ad.get("app_install_start"))
                .fluentPut("cmurl", ad.get("click_monitor_url")).fluentPut("aurl", ad.get("app_open")).fluentPut("aurl1", ad.get("app_active"));
        String html = "<a href=\"" + ad.getString("click_url") + "\" extra='" + extra.toJSONString() + "'><img src=\""
                + ad.getString("image_url") + "\" style=\"width:100%;height:100%\"></a>\n<img src=\""
                + ad.getJSONArray("impression_log_url").getString(0) + "\" width=\"1\" height=\"1\" style=\"display:none\">";
        return new JSONObject().fluentPut("type", 1).fluentPut("id", ad.get("id")).fluentPut("html_snippet", html);
    }

    private static JSONObject nativeAd(String slotId, int index, int width, int height) {
        String id = slotId + "-" + index;
        boolean download = slotId.contains("download");
        String name = slotId.replaceAll("[^A-Za-z0-9]", "");
        JSONObject ad = new JSONObject().fluentPut("id", id).fluentPut("title", "Ad " + index + " of " + slotId)
                .fluentPut("titles", new JSONArray().fluentAdd("Ad " + index + " of " + slotId))
                .fluentPut("description", "A plain ad for slot " + slotId)
                .fluentPut("descriptions", new JSONArray().fluentAdd("A plain ad for slot " + slotId))
                .fluentPut("image_url", image(width, height, id))
                .fluentPut("ext_image_url", new JSONArray().fluentAdd(image(width, height, id + "-a")).fluentAdd(image(width, height, id + "-b")))
                .fluentPut("logo_url", image(64, 64, id + "-logo"))
                .fluentPut("logo_urls", new JSONArray().fluentAdd(image(64, 64, id + "-logo")))
                .fluentPut("app_name", "App " + name).fluentPut("app_pkg", APK_PACKAGE)
                .fluentPut("account", "Brand " + name).fluentPut("w", String.valueOf(width)).fluentPut("h", String.valueOf(height))
                .fluentPut("interaction_type", download ? 2 : 1)
                .fluentPut("click_url", download ? FILES + "/apk/" + name + ".apk"
                        : ADS + "/landing/" + enc(slotId) + "/" + enc(id) + ".html");
        for (String[] monitor : new String[][]{{"impression_log_url", "imp"}, {"click_monitor_url", "click"},
                {"app_download_start", "download_start"}, {"app_download", "download"}, {"app_install_start", "install_start"},
                {"app_install", "install"}, {"app_open", "open"}, {"app_active", "active"}}) {
            ad.put(monitor[0], new JSONArray().fluentAdd(track(monitor[1], slotId, id)));
        }
        return ad;
    }

    private JSONObject content(JSONObject request) {
        JSONObject slot = request.getJSONObject("content_slot") == null ? new JSONObject() : request.getJSONObject("content_slot");
        String slotId = slot.getString("slot_id") == null ? "unknown" : slot.getString("slot_id");
        JSONArray keywords = slot.getJSONArray("catIds") == null || slot.getJSONArray("catIds").isEmpty()
                ? new JSONArray().fluentAdd("news") : slot.getJSONArray("catIds");
        int search = searches.incrementAndGet();
        JSONArray items = new JSONArray();
        for (int i = 1; i <= 8; i++) {
            String id = slotId + "-news-" + search + "-" + i;
            items.add(new JSONObject().fluentPut("title", keywords.getString((i - 1) % keywords.size()) + " news " + i)
                    .fluentPut("source", "stand-in").fluentPut("recommend", 0)
                    .fluentPut("detail_url", ADS + "/news/" + enc(slotId) + "/" + enc(id) + ".html")
                    .fluentPut("image_urls", new JSONArray().fluentAdd(image(320, 180, id)))
                    .fluentPut("update_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                    .fluentPut("is_top", 0).fluentPut("comment_counts", i)
                    .fluentPut("monitor_urls", new JSONObject().fluentPut("click", new JSONArray().fluentAdd(track("news_click", slotId, id)))));
        }
        JSONArray ads = new JSONArray();
        for (int i = 1; i <= 2; i++) {
            JSONObject ad = nativeAd(slotId, i, 320, 180);
            ads.add(ad.fluentPut("click_url", ad.getString("click_url") + "?at=__ABSOLUTE_COORD__"));
        }
        String session = request.getString("session_id");
        return ok().fluentPut("search_id", "search-" + search).fluentPut("session_id", session == null ? "session-" + search : session)
                .fluentPut("content_items", items).fluentPut("ads", ads);
    }

    private JSONObject ok() {
        return new JSONObject().fluentPut("success", true).fluentPut("error_code", "0");
    }

    private static String image(int width, int height, String name) {
        return ADS + "/img/" + width + "x" + height + "/" + enc(name) + ".png";
    }

    private static String track(String event, String slotId, String adId) {
        return ADS + "/track/" + event + "?slot=" + enc(slotId) + "&ad=" + enc(adId);
    }

    /** The apk's bytes from start to end; while cut, a transfer from byte 0 ends halfway with a reset, or a close while early. */
    private void apk(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher matcher = range == null ? null : RANGE.matcher(range.trim());
        int start = 0;
        int end = apk.length - 1;
        if (matcher != null && matcher.matches()) {
            start = Integer.parseInt(matcher.group(1));
            end = matcher.group(2).isEmpty() ? end : Math.min(end, Integer.parseInt(matcher.group(2)));
            if (start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + apk.length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + apk.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.sendResponseHeaders(matcher != null && matcher.matches() ? 206 : 200, end - start + 1);
        OutputStream out = exchange.getResponseBody();
        if ((cut || early) && start == 0 && apk.length / 2 <= end) {
            out.write(apk, 0, apk.length / 2);
            out.flush();
            // While cut, SO_LINGER 0, then close the JDK server's channel (surefire opens its package to
            // this): the connection is reset, and the client's read fails. While early, a plain close.
            Object connection = exchange;
            try {
                for (String field : new String[]{"impl", "connection", "chan"}) {
                    Field next = connection.getClass().getDeclaredField(field);
                    next.setAccessible(true);
                    connection = next.get(connection);
                }
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
            if (cut) {
                ((SocketChannel) connection).setOption(StandardSocketOptions.SO_LINGER, 0);
            }
            ((SocketChannel) connection).close();
            return;
        }
        out.write(apk, start, end - start + 1);
        out.close();
    }

    private static byte[] png(int width, int height, String name) throws IOException {
        BufferedImage image = new BufferedImage(Math.min(width, 2000), Math.min(height, 2000), BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(name.hashCode() | 0x404040).getRGB();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static JSONObject parse(byte[] body) {
        try {
            JSONObject json = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            return json == null ? new JSONObject() : json;
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
