// Stand-in replacement of the app's API server: the HTTP side, start/stop and main.
package com.bravelor.ypai.stubserver;

import com.alibaba.fastjson.JSONObject;
import com.fenvezo.adserver.AdServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens on 127.0.0.1 for every host name the app uses (the JVM maps them here) and routes by
 * path: https on port 443, with the keystore made at build time (by default target/adserver.p12,
 * the ad server's), and http on the given port. POST bodies are
 * {@code data=<hex>&sign=<hex>&deviceId=<id>}; replies are the hex of the encrypted JSON envelope.
 * GET serves placeholder media (any .png or .mp4 path), the placeholder update (any .apk path) and
 * the activity page. The API and the activity page are answered on https only.
 */
public class ApiServer {
    private static final Pattern API_PATH = Pattern.compile("^/app/(?:activity/)?[0-9.]+/1/+(.*)$");
    private static final Set<String> NO_TOKEN = new HashSet<>(Arrays.asList(
            "login/login", "login/reg", "login/sendCode", "login/forgetPwd", "version", "video/videoChannel"));

    private static final int HTTPS_PORT = 443;

    private static ApiServer running;

    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService executor;
    private final Api api;
    private final File dir;

    private ApiServer(int port, File dir, File keystore) throws Exception {
        this.dir = dir;
        this.api = new Api(new VideoCatalog(new File(dir, "videos.json")));
        this.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ypai-stub-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        HttpsConfigurator tls = new HttpsConfigurator(AdServer.tls(keystore));
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        try {
            this.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
        } catch (IOException e) {
            http.stop(0); // the http port is free again for the next start
            throw e;
        }
        https.setHttpsConfigurator(tls);
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.setExecutor(executor);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            server.start();
        }
    }

    /** Starts a fresh server (stopping one already running) with the data in stubs/server; port is the http one. */
    public static synchronized ApiServer start(int port) throws Exception {
        return start(port, defaultDir());
    }

    /** Starts a fresh server with videos.json and media/ from dir. */
    public static synchronized ApiServer start(int port, File dir) throws Exception {
        stop();
        running = new ApiServer(port, dir, new File(System.getProperty("adserver.keystore", "target/adserver.p12")));
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.https.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    /** The running server's endpoints and state. */
    public static synchronized Api api() {
        if (running == null) {
            throw new IllegalStateException("the API server is not running");
        }
        return running.api;
    }

    /** The last code the stand-in SMS gateway sent to this number, or null. */
    public static String lastSmsCode(String mobile) {
        return api().lastSmsCode(mobile);
    }

    /** The version that the version endpoint reports; it starts at the app's own "1.1.4". */
    public static void setVersion(String version) {
        api().setVersion(version);
    }

    /** The forced-update flag that the version endpoint reports: 1 forces the update, 0 (the start) does not. */
    public static void setMust(int must) {
        api().setMust(must);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Usage: ApiServer [http port, default 80] [data directory, default stubs/server]; https is on 443. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        File dir = args.length > 1 ? new File(args[1]) : defaultDir();
        start(port, dir);
        System.out.println("Ypai API server stand-in on https://127.0.0.1:" + HTTPS_PORT + "/ and http://127.0.0.1:" + port
                + "/ (data: " + dir.getAbsolutePath() + ")");
        Thread.currentThread().join();
    }

    private static File defaultDir() {
        String property = System.getProperty("ypai.stub.dir");
        if (property != null) {
            return new File(property);
        }
        if (!new File("stubs/server/videos.json").exists() && new File("videos.json").exists()) {
            return new File(".");
        }
        return new File("stubs/server");
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            byte[] body = readAll(exchange.getRequestBody());
            Matcher matcher = API_PATH.matcher(path);
            boolean tls = exchange instanceof HttpsExchange;
            if ("POST".equals(exchange.getRequestMethod()) && tls && matcher.matches()) {
                String reply = callApi(matcher.group(1), new String(body, StandardCharsets.US_ASCII));
                if (reply != null) {
                    send(exchange, 200, "text/plain; charset=utf-8", reply.getBytes(StandardCharsets.US_ASCII));
                    return;
                }
            } else if ("GET".equals(exchange.getRequestMethod())) {
                if (path.endsWith(".png")) {
                    send(exchange, 200, "image/png", Files.readAllBytes(new File(dir, "media/placeholder.png").toPath()));
                    return;
                }
                if (path.endsWith(".mp4")) {
                    send(exchange, 200, "video/mp4", Files.readAllBytes(new File(dir, "media/placeholder.mp4").toPath()));
                    return;
                }
                if (path.endsWith(".apk")) {
                    send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(new File(dir, "media/placeholder.apk").toPath()));
                    return;
                }
                if (tls && matcher.matches() && matcher.group(1).startsWith("activityIndex/")) {
                    String token = matcher.group(1).substring("activityIndex/".length());
                    send(exchange, 200, "text/html; charset=utf-8", api.activityPage(token).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", "error".getBytes(StandardCharsets.US_ASCII));
        } finally {
            exchange.close();
        }
    }

    /** Returns the encrypted reply, or null for a path that is no endpoint. */
    private String callApi(String rest, String body) {
        List<String> segments = new ArrayList<>();
        for (String segment : rest.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        String name = String.join("/", segments);
        String token = null;
        String pathId = null;
        if (!NO_TOKEN.contains(name)) {
            if (segments.size() < 2) {
                return null;
            }
            token = segments.get(segments.size() - 1);
            if ("updateUserShareCount".equals(segments.get(0)) && segments.size() == 3) {
                pathId = segments.get(1);
            }
            name = "updateUserShareCount".equals(segments.get(0)) ? segments.get(0)
                    : String.join("/", segments.subList(0, segments.size() - 1));
        }
        Map<String, String> form = parseForm(body);
        String data = form.get("data");
        String json = null;
        JSONObject reply;
        if (data != null && !data.isEmpty() && (json = WireCrypto.decrypt(data)) == null) {
            reply = Api.fail(-1, "数据解密失败");
        } else {
            reply = api.handle(name, token, pathId, json);
        }
        if (reply == null) {
            return null;
        }
        System.out.println("[api] " + name + (token == null ? "" : " token=" + token) + " -> "
                + reply.getIntValue("code") + " " + reply.getString("message"));
        return WireCrypto.encrypt(reply.toJSONString());
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), pair.substring(eq + 1).trim());
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
