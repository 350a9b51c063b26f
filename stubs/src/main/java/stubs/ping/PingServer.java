/*
 * Stand-in for the concurrent-screen ping server of com.sdk.god.ganos.multiscreen, which can't be
 * had. A small HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver) that speaks PingTask's
 * signed protocol: a POST form (clientId, jwtToken, session, requestId, platform, signature) to
 * /watch, and to /end when a session ends; the form's signature is
 * md5(clientId$jwtToken$requestId$platform$session$secret), the answer is JSON
 * {session, signature, requestId, ec, interval, message} signed md5(ec$interval$session$requestId$secret).
 * It keeps the sessions of each viewer (jwtToken): a new session gets ec 200 while the viewer
 * watches on fewer than maxScreens, else 401 (lock) with a message; a session that pings on gets
 * 200; one ended through /end gets 402 (stop); one the server doesn't know, or that stopped
 * pinging for two intervals, gets 405 (reset). A form with a wrong signature gets 401.
 *
 * Start: PingServer server = PingServer.start(maxScreens, intervalSeconds); point the client at
 * server.baseUrl() (MultiScreenSDK.setPingUrl, or the system property "multiscreen.ping");
 * server.stop() ends it. From the shell: java -cp <class path> stubs.ping.PingServer [maxScreens].
 */
package stubs.ping;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class PingServer {

    static final String SECRET = "SIGNING_SECRET_PLACEHOLDER";

    private static final class Session {
        final String viewer;
        long lastSeen;
        boolean ended;

        Session(String viewer) {
            this.viewer = viewer;
        }
    }

    private final HttpServer server;
    private final int maxScreens;
    private final int intervalSeconds;
    private final Map<String, Session> sessions = new HashMap<>();

    private PingServer(int maxScreens, int intervalSeconds) throws IOException {
        this.maxScreens = maxScreens;
        this.intervalSeconds = intervalSeconds;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/watch", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, false);
            }
        });
        server.createContext("/end", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, true);
            }
        });
    }

    public static PingServer start(int maxScreens, int intervalSeconds) throws IOException {
        PingServer pingServer = new PingServer(maxScreens, intervalSeconds);
        pingServer.server.start();
        return pingServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, boolean end) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        String session = value(form, "session");
        String requestId = value(form, "requestId");
        String expected = md5(value(form, "clientId") + "$" + value(form, "jwtToken") + "$" + requestId
                + "$" + value(form, "platform") + "$" + session + "$" + SECRET);
        int ec;
        String message = "";
        synchronized (sessions) {
            if (!expected.equals(value(form, "signature"))) {
                ec = 401;
                message = "Invalid signature";
            } else if (end) {
                Session s = sessions.get(session);
                if (s != null) s.ended = true;
                ec = 200;
            } else {
                String[] result = ping(value(form, "jwtToken"), session);
                ec = Integer.parseInt(result[0]);
                session = result[1];
                message = result[2];
            }
        }
        String body = "{\"session\":\"" + session + "\",\"signature\":\""
                + md5(ec + "$" + intervalSeconds + "$" + session + "$" + requestId + "$" + SECRET)
                + "\",\"requestId\":\"" + requestId.replace("\"", "") + "\",\"ec\":" + ec
                + ",\"interval\":" + intervalSeconds + ",\"message\":\"" + message + "\"}";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    // Returns {ec, session, message}
    private String[] ping(String viewer, String session) {
        long now = System.currentTimeMillis();
        long expiry = now - 2000L * intervalSeconds;
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
            Session s = it.next();
            if (!s.ended && s.lastSeen < expiry) it.remove();
        }
        if (session.length() > 0) {
            Session s = sessions.get(session);
            if (s == null || !s.viewer.equals(viewer)) return new String[]{"405", session, ""};
            if (s.ended) return new String[]{"402", session, ""};
            s.lastSeen = now;
            return new String[]{"200", session, ""};
        }
        int watching = 0;
        for (Session s : sessions.values()) {
            if (!s.ended && s.viewer.equals(viewer)) watching++;
        }
        if (watching >= maxScreens) {
            return new String[]{"401", "", "Already watching on " + watching + " screen(s)"};
        }
        Session s = new Session(viewer);
        s.lastSeen = now;
        String id = UUID.randomUUID().toString();
        sessions.put(id, s);
        return new String[]{"200", id, ""};
    }

    private static String value(Map<String, String> form, String name) {
        String v = form.get(name);
        return v == null ? "" : v;
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        PingServer pingServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 1, 30);
        System.out.println("Ping server on " + pingServer.baseUrl());
    }
}
