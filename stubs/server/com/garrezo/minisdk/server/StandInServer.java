/*
 * Stand-in for the SDK's server, which can't be had here: a small HTTP server on 127.0.0.1, written
 * from ApiService's paths, for the tests and the example. The real server replaces it.
 */
package com.garrezo.minisdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * user/new makes and remembers a new user, user/login answers a remembered one (404 for any other
 * uid), every other path answers 200 with no body. Each request is kept with its path and its
 * query and form parameters and its User-Agent.
 */
public final class StandInServer {

    public static final class Received {
        public final String path;
        public final Map<String, String> params;
        public final String userAgent;

        Received(String path, Map<String, String> params, String userAgent) {
            this.path = path;
            this.params = params;
            this.userAgent = userAgent;
        }

        @Override
        public String toString() {
            return path + " " + params + " User-Agent: " + userAgent;
        }
    }

    private final HttpServer server;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final List<Received> received = new ArrayList<>();

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    /**
     * Waits up to five seconds for count requests on the path; returns those that came.
     */
    public synchronized List<Received> await(String path, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        List<Received> found = new ArrayList<>();
        while (true) {
            found.clear();
            for (Received r : received) {
                if (r.path.equals(path)) {
                    found.add(r);
                }
            }
            long left = end - System.currentTimeMillis();
            if (found.size() >= count || left <= 0) {
                return found;
            }
            wait(left);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        synchronized (this) {
            received.add(new Received(path, params, exchange.getRequestHeaders().getFirst("User-Agent")));
            notifyAll();
        }
        String body = null;
        int status = 200;
        if (path.equals("user/new")) {
            String uid = UUID.randomUUID().toString();
            tokens.put(uid, UUID.randomUUID().toString());
            body = user(uid);
        } else if (path.equals("user/login")) {
            String uid = params.get("uid");
            if (uid != null && tokens.containsKey(uid)) {
                body = user(uid);
            } else {
                status = 404;
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private String user(String uid) {
        return "{\"userid\":\"" + uid + "\",\"sessionid\":\"" + tokens.get(uid) + "\"}";
    }

    private static void parse(String encoded, Map<String, String> into) throws UnsupportedEncodingException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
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

}
