/*
 * Stand-in for the operator's back end of the EPG app, which can't be had. A small HTTP server on
 * 127.0.0.1 (the JDK's com.sun.net.httpserver) that answers the app's REST calls from the data file
 * stubs/data/backend.json: sign-on, device registration, preference lists, bookmarks, purchases
 * and transactions, user activity, app config and ban list (the Firebase REST host reads
 * stubs/data/firebase.json). The metadata, search, RSS and page hosts are in Catalogue.
 * Each original host is served under its name as the first path segment, as
 * com.norsato.epg.utils.ServiceUrl.host writes it. Sign-on checks the data file's user name and
 * password; billing always answers unpaid; the licence server always refuses.
 *
 * Start: BackendServer server = BackendServer.start(); then set System property "epg.server" to
 * server.baseUrl() before the app's classes load; server.stop() ends it.
 */
package stubs.backend;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class BackendServer {

    public static final String DEFAULT_DATA = "stubs/data/backend.json";
    public static final String DEFAULT_FIREBASE = "stubs/data/firebase.json";

    /** Result code of a sign-on with an unknown user or a wrong password ("<service>:<reason>"). */
    static final String WRONG_PASSWORD = "99999:401";
    /** Result code of a request whose token is unknown; InitializeDevice then signs on again. */
    static final String BAD_TOKEN = "99999:403";
    /** Result code of a sign-on naming a media player that is not the account's. */
    static final String UNKNOWN_DEVICE = "99999:23019";

    static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class).serializeNulls();

    private final HttpServer http;
    private final ExecutorService pool;
    private final String baseUrl;
    final Map<String, Object> data;
    private final Map<String, Object> firebase;
    private final Catalogue catalogue;
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long sequence = 90000;

    /** One signed-on client: its account, and the device its token is bound to once known. */
    static class Session {
        Map<String, Object> account;
        Map<String, Object> device;
        String token;
        String tokenAPI;
    }

    public static BackendServer start() throws IOException {
        return start(DEFAULT_DATA);
    }

    public static BackendServer start(String dataFile) throws IOException {
        return new BackendServer(dataFile, System.getProperty("firebase.database.file", DEFAULT_FIREBASE));
    }

    private BackendServer(String dataFile, String firebaseFile) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        data = map(loopback(parse(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8))));
        firebase = Files.exists(Paths.get(firebaseFile))
                ? map(parse(new String(Files.readAllBytes(Paths.get(firebaseFile)), StandardCharsets.UTF_8)))
                : new LinkedHashMap<String, Object>();
        catalogue = new Catalogue(data);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** e.g. "http://127.0.0.1:41234", the value for the System property epg.server. */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Runs the server until the process ends; prints its base URL. */
    public static void main(String[] args) throws IOException, InterruptedException {
        BackendServer server = start(args.length > 0 ? args[0] : DEFAULT_DATA);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing -------------------------------------------------------------------

    /** One request: the original host, the path below it, query and form values, a JSON body. */
    static class Request {
        String method;
        String host;
        String path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        Object body;

        String p(String name) {
            List<String> v = params.get(name);
            if (v == null && body instanceof Map && ((Map<?, ?>) body).get(name) != null) {
                return String.valueOf(((Map<?, ?>) body).get(name));
            }
            return v == null ? null : v.get(0);
        }

        List<String> all(String name) {
            List<String> v = params.get(name);
            return v == null ? new ArrayList<String>() : v;
        }
    }

    static class Reply {
        final int status;
        final String type;
        final String text;

        Reply(int status, String type, String text) {
            this.status = status;
            this.type = type;
            this.text = text;
        }
    }

    static Reply json(Object value) {
        return new Reply(200, "application/json", JSON.toJson(value));
    }

    static Reply notFound(String what) {
        return new Reply(404, "application/json", JSON.toJson(obj("error", "not found: " + what)));
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request r = read(ex);
            synchronized (this) {
                reply = route(r);
            }
        } catch (RuntimeException e) {
            reply = new Reply(500, "application/json", JSON.toJson(obj("error", String.valueOf(e))));
        }
        byte[] bytes = reply.text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type + "; charset=utf-8");
        ex.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Request read(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.method = ex.getRequestMethod();
        String raw = ex.getRequestURI().getRawPath().substring(1);
        int slash = raw.indexOf('/');
        String host = slash < 0 ? raw : raw.substring(0, slash);
        r.host = host.replaceFirst(":\\d+$", "").toLowerCase();
        r.path = decode(slash < 0 ? "/" : raw.substring(slash));
        addParams(r, ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        String body = new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.contains("json") || body.startsWith("{")) {
            r.body = parse(body);
        } else if (!body.isEmpty()) {
            addParams(r, body);
        }
        return r;
    }

    private static void addParams(Request r, String query) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            List<String> values = r.params.get(name);
            if (values == null) {
                values = new ArrayList<>();
                r.params.put(name, values);
            }
            values.add(value);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private Reply route(Request r) {
        switch (r.host) {
            case "mds.metadata.example":
            case "mds.example":
                return catalogue.mds(r);
            case "search.metadata.example":
                return catalogue.solr(r);
            case "epg.metadata.example":
                return catalogue.channelEvents(r);
            case "app-config.example":
            case "piracy-check.example":
                return config(r);
            case "app-config.firebaseio.example":
                return firebaseRest(r);
            case "paygate.ott-provider.example":
                return payGate(r);
            case "uav.ott-provider.example":
                return userActivity(r);
            case "ott.dorsafen.com":
                // Licence server: it grants no licence.
                return new Reply(403, "application/json", JSON.toJson(obj("error", "licence refused")));
            default:
                if (r.host.startsWith("id.")) {
                    return ott(r);
                }
                return catalogue.web(r);
        }
    }

    // ---- app config, ban list, Firebase REST ---------------------------------------------

    /** menu.json, version.json and data.json (ban list and maintenance flag) of the data file. */
    private Reply config(Request r) {
        Object doc = map(data.get("config")).get(r.path.substring(1));
        return doc == null ? notFound(r.path) : json(doc);
    }

    /** The Firebase database's REST form: GET /<path>.json gives that node of firebase.json. */
    private Reply firebaseRest(Request r) {
        // Firebase's Realtime Database REST API answers a GET for a path that holds no data with
        // status 200 and the body null, and it also accepts writes (PUT, POST, PATCH, DELETE) and
        // query parameters such as auth, shallow or orderBy. This stub reads the loaded file for
        // every method, ignores the query and its method, never changes the data, and gives 404
        // for a missing node.
        Object node = firebase;
        for (String key : r.path.replaceFirst("\\.json$", "").split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node == null ? notFound(r.path) : json(node);
    }

    // ---- sign-on, devices, preferences, bookmarks ----------------------------------------

    private Reply ott(Request r) {
        String call = r.path.substring(r.path.lastIndexOf('/') + 1);
        switch (call.toLowerCase()) {
            case "signonbyuser":
            case "signonbympuser":
                return signOn(r);
            case "initializedevice":
                return initializeDevice(r);
            case "updatetokenwithmediaplayer":
                return updateToken(r);
            case "getcurrentcontext":
                return currentContext(r);
            case "getbyaccountuid":
                return purchases(r);
            case "getlist":
            case "createlist":
            case "updatelist":
            case "deletelist":
                return preferences(call.toLowerCase(), r);
            case "getbookmarkforcontent":
            case "setbookmarkforcontent":
            case "deletebookmarkbyuid":
                return bookmarks(call.toLowerCase(), r);
            case "getdevicemp":
                return devices(r);
            case "updatedevicemp":
                return releaseDevice(r);
            default:
                return account(call.toLowerCase(), r);
        }
    }

    private Reply signOn(Request r) {
        Map<String, Object> account = accountByLogin(r.p("name"));
        if (account == null || !passwordMatches(str(account.get("password")), r.p("password"))) {
            return json(obj("resultCode", WRONG_PASSWORD));
        }
        String mpId = r.p("MPId");
        Session s = new Session();
        s.account = account;
        if (mpId != null && !mpId.isEmpty()) {
            s.device = find(list(account.get("devices")), "mediaPlayerId", mpId);
            if (s.device == null) {
                return json(obj("resultCode", UNKNOWN_DEVICE));
            }
        }
        s.token = newToken();
        s.tokenAPI = newToken();
        sessions.put(s.token, s);
        return json(obj("resultCode", "0", "token", s.token, "tokenAPI", s.tokenAPI));
    }

    /**
     * Registers the device that sends this DRM initialization payload, up to the account's
     * maxDevices. The answer's "response" is the challenge for the device's DRM agent: the media
     * player id the operator gives the device.
     */
    private Reply initializeDevice(Request r) {
        Session s = session(r.p("token"));
        if (s == null) {
            return json(obj("resultCode", BAD_TOKEN));
        }
        String payload = r.p("arg2");
        if (payload == null || payload.isEmpty()) {
            return json(obj("resultCode", "0", "result", obj("status", "INVALID_PAYLOAD")));
        }
        List<Object> devices = list(s.account.get("devices"));
        Map<String, Object> device = find(devices, "payload", payload);
        if (device == null) {
            if (devices.size() >= num(s.account.get("maxDevices"))) {
                return json(obj("resultCode", "0", "result", obj("status", "MAXIMUM_DEVICE_PER_ACCOUNT_REACHED")));
            }
            device = obj("UID", next(), "mediaPlayerId", String.valueOf(500000000L + next()),
                    "serviceProviderID", "1", "deviceType", r.p("arg1"), "deviceEnabled", "true",
                    "payload", payload, "deviceInfo", r.p("arg3"));
            devices.add(device);
            if (s.account.get("parentalRating") != null) {
                // The account's parental rating applies to each device it registers.
                list(s.account.get("preferences")).add(obj("uid", next(), "domain", "null",
                        "paramName", "PARENTAL_RATING" + device.get("UID"), "paramType", "String",
                        "paramValue", str(s.account.get("parentalRating")),
                        "modifiedDate", String.valueOf(System.currentTimeMillis())));
            }
        }
        s.device = device;
        return json(obj("resultCode", "0", "result", obj("status", "OK", "response", device.get("mediaPlayerId"))));
    }

    /**
     * Binds the session to a registered media player and hands out a fresh token for it. A device
     * just registered by InitializeDevice takes the id its DRM agent reports as its media player id.
     */
    private Reply updateToken(Request r) {
        Session s = session(r.p("token"));
        if (s == null) {
            return json(obj("resultCode", BAD_TOKEN));
        }
        Map<String, Object> device = find(list(s.account.get("devices")), "mediaPlayerId", r.p("arg0"));
        if (device == null && s.device != null && r.p("arg0") != null && !r.p("arg0").isEmpty()) {
            device = s.device;
            device.put("mediaPlayerId", r.p("arg0"));
        }
        if (device == null) {
            return json(obj("resultCode", UNKNOWN_DEVICE));
        }
        sessions.remove(s.token);
        s.device = device;
        s.token = newToken();
        sessions.put(s.token, s);
        return json(obj("resultCode", "0", "token", s.token, "tokenAPI", s.tokenAPI));
    }

    private Reply currentContext(Request r) {
        Session s = session(r.p("token"));
        if (s == null) {
            return json(obj("resultCode", BAD_TOKEN));
        }
        return json(obj("resultCode", "0", "result", obj(
                "accountUid", s.account.get("accountUid"),
                "accountNumber", s.account.get("accountNumber"),
                "userUid", s.account.get("userUid"),
                "deviceUid", s.device == null ? 0L : s.device.get("UID"))));
    }

    /** GetByAccountUID: the account's purchased items (product ids) for arg1=CURRENT. */
    private Reply purchases(Request r) {
        Session s = session(r.p("token"));
        if (s == null || !str(s.account.get("accountUid")).equals(r.p("arg0"))) {
            return json(obj("resultCode", BAD_TOKEN, "result", "Token het han"));
        }
        return json(obj("resultCode", "0", "result", list(s.account.get("purchases"))));
    }

    /** The preference service: named lists (FAVOURITES, RECENTLY_WATCHED, PARENTAL_RATING...). */
    private Reply preferences(String call, Request r) {
        Session s = session(r.p("token"));
        if (s == null) {
            return json(obj("resultCode", BAD_TOKEN));
        }
        List<Object> prefs = list(s.account.get("preferences"));
        String now = String.valueOf(System.currentTimeMillis());
        switch (call) {
            case "getlist":
                if (!str(s.account.get("accountUid")).equals(r.p("arg0"))) {
                    return json(obj("resultCode", BAD_TOKEN));
                }
                return json(obj("resultCode", "0", "result", prefs));
            case "createlist":
                long uid = next();
                prefs.add(obj("uid", uid, "domain", r.p("arg1"), "paramName", r.p("arg3"),
                        "paramType", r.p("arg5"), "paramValue", r.p("arg4"), "modifiedDate", now));
                return json(obj("resultCode", "0", "result", uid));
            case "updatelist":
                Map<String, Object> item = find(prefs, "uid", r.p("arg0"));
                if (item == null) {
                    return json(obj("resultCode", "99999:404"));
                }
                item.put("domain", r.p("arg2"));
                item.put("paramName", r.p("arg4"));
                item.put("paramValue", r.p("arg5"));
                item.put("paramType", r.p("arg6"));
                item.put("modifiedDate", now);
                return json(obj("resultCode", "0"));
            default:
                return json(obj("resultCode", prefs.remove(find(prefs, "uid", r.p("arg0"))) ? "0" : "99999:404"));
        }
    }

    /** Resume positions per content id (arg1 AST = asset). */
    private Reply bookmarks(String call, Request r) {
        Session s = session(r.p("token"));
        if (s == null) {
            return json(obj("resultCode", BAD_TOKEN));
        }
        List<Object> marks = list(s.account.get("bookmarks"));
        Map<String, Object> mark = find(marks, "contentId", r.p("arg0"));
        switch (call) {
            case "getbookmarkforcontent":
                return json(obj("resultCode", "0", "result", mark));
            case "setbookmarkforcontent":
                if (mark == null) {
                    mark = obj("uid", next(), "contentId", r.p("arg0"), "contentType", r.p("arg1"));
                    marks.add(mark);
                }
                mark.put("position", (long) num(r.p("arg2")));
                return json(obj("resultCode", "0"));
            default:
                return json(obj("resultCode", marks.remove(find(marks, "uid", r.p("arg0"))) ? "0" : "99999:404"));
        }
    }

    /** GetDeviceMP: the media players registered to a login, in the SOAP-style envelope. */
    private Reply devices(Request r) {
        Map<String, Object> account = accountByLogin(r.p("loginID"));
        List<Object> out = new ArrayList<>();
        if (account != null) {
            for (Object o : list(account.get("devices"))) {
                Map<String, Object> d = map(o);
                out.add(obj("serviceProviderID", d.get("serviceProviderID"), "UID", d.get("UID"),
                        "deviceEnabled", d.get("deviceEnabled"), "deviceType", d.get("deviceType"),
                        "mediaPlayerId", d.get("mediaPlayerId")));
            }
        }
        return json(obj("Envelope", obj("Body", obj("getMediaPlayerByAccountUIDResponse", obj("return", out)))));
    }

    /** UpdateDeviceMP: a device the operator has disabled gives its place up to a new one. */
    private Reply releaseDevice(Request r) {
        for (Object a : list(data.get("accounts"))) {
            List<Object> devices = list(map(a).get("devices"));
            Map<String, Object> d = find(devices, "UID", r.p("UID"));
            if (d != null && str(d.get("mediaPlayerId")).equals(r.p("mediaPlayerId"))) {
                if ("false".equals(str(d.get("deviceEnabled")))) {
                    devices.remove(d);
                    return json(envelope(true, "Đã gỡ thiết bị", 0));
                }
                return json(envelope(false, "Thiết bị đang được sử dụng", 1));
            }
        }
        return json(envelope(false, "Không tìm thấy thiết bị", 3));
    }

    // ---- account, billing, transactions (envelope {success, msg, code}) ------------------

    private Reply account(String call, Request r) {
        Map<String, Object> acc = accountByNumber(r.p("accountNumber"));
        Session s = session(r.p("token"));
        switch (call) {
            case "updateuserpass": {
                Map<String, Object> a = accountByLogin(r.p("username"));
                if (a == null) {
                    return json(envelope(false, "Không tìm thấy tài khoản", 3));
                }
                a.put("password", r.p("pass"));
                return json(envelope(true, "Đổi mật khẩu thành công", 0));
            }
            case "logoutuser":
                for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
                    if (it.next().tokenAPI.equals(r.p("tokenAPI"))) {
                        it.remove();
                        return json(envelope(true, "Đăng xuất thành công", 0));
                    }
                }
                return json(envelope(false, "Phiên đăng nhập không tồn tại", 1));
            case "updatecontactinfo":
                if (acc == null) {
                    return json(envelope(false, "Không tìm thấy tài khoản", 3));
                }
                acc.put("firstName", r.p("firstName"));
                acc.put("lastName", r.p("lastName"));
                acc.put("phoneNumber", r.p("phone"));
                acc.put("email", r.p("email"));
                return json(envelope(true, "Cập nhật thành công", 0));
            case "createaccountvodcrm":
                return createAccount(r.p("email"), r.p("userpwd"), r.p("firstName"), r.p("lastName"), r.p("phone"), null);
            case "createaccountvodcrmver2":
                return createAccount(r.p("userloginId"), r.p("userpwd"), r.p("firstName"), r.p("lastName"), "", null);
            case "createaccountvodhdcrm":
                return createAccount(r.p("email"), r.p("userpwd"), "", "", r.p("phone"), r.p("accountNumber"));
            case "createaccountvodhdcrmv2":
            case "updateuserhybrid":
                return createAccount(r.p("userloginId"), r.p("userpwd") != null ? r.p("userpwd") : r.p("userpassword"),
                        "", "", "", r.p("accountNumber"));
            case "kiemtrathietbihybrid":
                return checkSetTopBox(r);
            case "updateuseraccount": {
                Map<String, Object> a = accountByLogin(r.p("userloginId"));
                if (a == null || r.p("accountNumber") == null || r.p("accountNumber").isEmpty()) {
                    return json(envelope(false, "Không tìm thấy tài khoản", 3));
                }
                a.put("accountNumber", r.p("accountNumber"));
                return json(envelope(true, "Liên kết tài khoản thành công", 0));
            }
            case "updatesubscriptionpublic": {
                Map<String, Object> box = setTopBox(r.p("SmartCardHD"), r.p("SettopboxHD"));
                if (s == null || acc == null || box == null || !str(box.get("accountNumber")).isEmpty()) {
                    return json(envelope(false, "Thông tin thiết bị không hợp lệ", 3));
                }
                box.put("accountNumber", acc.get("accountNumber"));
                return json(envelope(true, "Cập nhật thành công", 0));
            }
            case "getpaymentstatus": {
                Map<String, Object> transfer = find(list(data.get("transfers")), "transferId", r.p("NorsaToTransferId"));
                return json(transfer == null ? envelope(false, "Không tìm thấy giao dịch", 3)
                        : envelope(false, "Giao dịch chưa được thanh toán", 1));
            }
            default:
                break;
        }
        if (s == null || acc == null || s.account != acc) {
            return json(envelope(false, "Phiên đăng nhập hết hạn", 401));
        }
        switch (call) {
            case "getaccountdetail": {
                Map<String, Object> out = envelope(true, "", 0);
                for (String key : Arrays.asList("currentBalance", "updatestatus", "phoneNumber", "email", "firstName", "lastName")) {
                    out.put(key, acc.get(key));
                }
                List<Object> products = new ArrayList<>();
                for (Object o : list(acc.get("purchases"))) {
                    Map<String, Object> p = map(o);
                    Map<String, Object> product = catalogue.product(str(p.get("purchasedItemOriginKey")));
                    products.add(obj("status", "true", "name", product == null ? p.get("purchasedItemOriginKey") : product.get("TitleForProduct"),
                            "date", p.get("endDate")));
                }
                out.put("products", products);
                return json(out);
            }
            case "gettransaction": {
                Map<String, Object> out = envelope(true, "", 0);
                List<Object> all = list(acc.get("transactions"));
                out.put("transaction", new ArrayList<>(all.subList(0, Math.min(all.size(), Math.max(0, num(r.p("limit")))))));
                return json(out);
            }
            case "getpaymentmethods": {
                Map<String, Object> out = envelope(true, "", 0);
                out.put("method", data.get("paymentMethods"));
                return json(out);
            }
            case "addproducttoaccount":
                return addFreeProduct(acc, r.p("ProductId"));
            case "purchaseitem": {
                // Billing: never paid. The balance is not enough for any purchase.
                Map<String, Object> out = envelope(false, "Số dư tài khoản không đủ để thanh toán", 2);
                out.put("money", acc.get("currentBalance"));
                return json(out);
            }
            case "addmoney":
            case "postvoucherusevod":
                // Scratch cards and vouchers: billing, never accepted.
                return json(envelope(false, "Mã thẻ không hợp lệ", 1));
            default:
                return notFound(r.path);
        }
    }

    /** AddProductToAccount: only a product whose price is 0 is added; any other needs payment. */
    private Reply addFreeProduct(Map<String, Object> acc, String productId) {
        Map<String, Object> product = catalogue.product(productId);
        if (product == null) {
            return json(envelope(false, "Sản phẩm không tồn tại", 3));
        }
        if (num(map(product.get("price")).get("value")) != 0) {
            return json(envelope(false, "Sản phẩm cần được thanh toán", 2));
        }
        if (find(list(acc.get("purchases")), "purchasedItemOriginKey", productId) == null) {
            SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT);
            String end = day.format(new Date(Long.parseLong(str(product.get("endPurchase"))) * 1000));
            list(acc.get("purchases")).add(obj("purchasedItemOriginKey", productId,
                    "purchasedItemType", catalogue.isChannelProduct(productId) ? "PKG" : "PLG",
                    "purchaseType", "FREE", "creationDate", String.valueOf(System.currentTimeMillis() / 1000), "endDate", end));
            list(acc.get("transactions")).add(0, obj("productName", product.get("TitleForProduct"),
                    "transactionId", String.valueOf(next()), "transactionMoney", "0",
                    "transactionDate", day.format(new Date()), "editorialId", "", "expireddate", end));
        }
        return json(envelope(true, "Đăng ký thành công", 0));
    }

    private Reply createAccount(String login, String password, String first, String last, String phone, String accountNumber) {
        if (login == null || login.isEmpty() || password == null || password.isEmpty()) {
            return json(envelope(false, "Thiếu thông tin đăng ký", 4));
        }
        if (accountByLogin(login) != null) {
            return json(envelope(false, "Tài khoản đã tồn tại", 1));
        }
        Map<String, Object> acc = obj("userName", login, "password", password, "accountUid", next(), "userUid", next(),
                "accountNumber", accountNumber == null || accountNumber.isEmpty() ? "AC" + next() : accountNumber,
                "firstName", first, "lastName", last, "phoneNumber", phone, "email", login.contains("@") ? login : "");
        acc.putAll(map(parse(JSON.toJson(data.get("newAccount")))));
        for (String key : Arrays.asList("devices", "purchases", "transactions", "preferences", "bookmarks", "activities")) {
            acc.put(key, new ArrayList<Object>());
        }
        list(data.get("accounts")).add(acc);
        Map<String, Object> out = envelope(true, "Đăng ký tài khoản thành công", 0);
        out.put("accountNumber", acc.get("accountNumber"));
        return json(out);
    }

    /**
     * Kiemtrathietbihybrid: code 1 = the set-top box belongs to a contract (accountNumber),
     * code 2 = the box is known but on no contract yet.
     */
    private Reply checkSetTopBox(Request r) {
        Map<String, Object> box = setTopBox(r.p("smartCard"), r.p("casn"));
        if (box == null) {
            Map<String, Object> out = envelope(false, "Số thẻ hoặc mã đầu thu không đúng", 3);
            out.put("alert", "");
            out.put("accountNumber", "");
            return json(out);
        }
        String number = str(box.get("accountNumber"));
        Map<String, Object> out = envelope(true, number.isEmpty() ? "Thiết bị chưa có hợp đồng" : "Thiết bị thuộc hợp đồng " + number,
                number.isEmpty() ? 2 : 1);
        out.put("alert", number.isEmpty() ? "" : "Liên kết tài khoản với hợp đồng " + number + "?");
        out.put("accountNumber", number);
        return json(out);
    }

    private Map<String, Object> setTopBox(String smartCard, String casn) {
        for (Object o : list(data.get("setTopBoxes"))) {
            Map<String, Object> box = map(o);
            if (str(box.get("smartCard")).equals(smartCard) && str(box.get("casn")).equals(casn)) {
                return box;
            }
        }
        return null;
    }

    // ---- pay gate and user activity ------------------------------------------------------

    /**
     * The pay gate's page. It records a transfer and says that payment can't be made here; its
     * return link carries "account|productId|transferId|UNPAID" in the data parameter.
     */
    private Reply payGate(Request r) {
        if (r.path.startsWith("/callback")) {
            return new Reply(200, "text/html", page("Thanh toán", "Giao dịch chưa được thanh toán."));
        }
        String transferId = String.valueOf(next());
        list(data.get("transfers")).add(obj("transferId", transferId, "account", r.p("account"),
                "productId", r.p("productId"), "price", r.p("price"), "status", "UNPAID"));
        String back = baseUrl + "/" + r.host + "/callback?data="
                + encode(r.p("account") + "|" + r.p("productId") + "|" + transferId + "|UNPAID");
        return new Reply(200, "text/html", page("Thanh toán",
                "Sản phẩm " + escape(r.p("productId")) + ", giá " + escape(r.p("price"))
                        + ". Cổng thanh toán không khả dụng: giao dịch chưa được thanh toán.</p><p><a id=\"back\" href=\""
                        + escape(back) + "\">Quay lại ứng dụng</a>"));
    }

    /**
     * User activity (recently watched): a POST records {accountNumber, action, id, status,
     * metadata}; a GET with accountNumber lists the account's latest titles, newest first.
     */
    private Reply userActivity(Request r) {
        Map<String, Object> acc = accountByNumber(r.p("accountNumber"));
        Session s = session(r.p("token"));
        if (acc == null || s == null || s.account != acc) {
            return json(obj("success", "false", "msg", "Token không hợp lệ", "data", new ArrayList<>()));
        }
        List<Object> activities = list(acc.get("activities"));
        if ("POST".equals(r.method)) {
            Map<String, Object> meta = r.body instanceof Map && map(r.body).get("metadata") instanceof Map
                    ? map(map(r.body).get("metadata")) : map(parse(r.p("metadata")));
            activities.remove(find(activities, "id", r.p("id")));
            activities.add(0, obj("id", r.p("id"), "action", r.p("action"), "status", r.p("status"),
                    "editorialID", meta.get("editorialID"), "title", meta.get("Title"),
                    "image", meta.get("promoUrl"), "episodeNumber", meta.get("episodeNumber") == null ? "" : meta.get("episodeNumber")));
            return json(obj("success", "true", "msg", ""));
        }
        List<Object> out = new ArrayList<>();
        for (Object o : activities) {
            Map<String, Object> a = new LinkedHashMap<>(map(o));
            if (str(a.get("image")).isEmpty()) {
                a.remove("image");
            }
            out.add(a);
        }
        return json(obj("success", "true", "msg", "", "data", out));
    }

    // ---- helpers -------------------------------------------------------------------------

    private Session session(String token) {
        if (token == null) {
            return null;
        }
        Session s = sessions.get(token);
        if (s == null) {
            for (Session o : sessions.values()) {
                if (token.equals(o.tokenAPI)) {
                    return o;
                }
            }
        }
        return s;
    }

    private Map<String, Object> accountByLogin(String login) {
        for (Object o : list(data.get("accounts"))) {
            if (login != null && login.equalsIgnoreCase(str(map(o).get("userName")))) {
                return map(o);
            }
        }
        return null;
    }

    private Map<String, Object> accountByNumber(String number) {
        return find(list(data.get("accounts")), "accountNumber", number);
    }

    /**
     * A stored password matches the same text, or, when it was stored as the app's
     * "iterations:salt:hash" PBKDF2 form (hex), the password that hashes to it.
     */
    static boolean passwordMatches(String stored, String given) {
        if (given == null) {
            return false;
        }
        if (stored.equals(given)) {
            return true;
        }
        String[] parts = stored.split(":");
        if (parts.length != 3 || !parts[0].matches("\\d+") || !parts[1].matches("[0-9a-fA-F]+") || !parts[2].matches("[0-9a-fA-F]+")) {
            return false;
        }
        try {
            byte[] salt = new byte[parts[1].length() / 2];
            for (int i = 0; i < salt.length; i++) {
                salt[i] = (byte) Integer.parseInt(parts[1].substring(2 * i, 2 * i + 2), 16);
            }
            PBEKeySpec spec = new PBEKeySpec(given.toCharArray(), salt, Integer.parseInt(parts[0]), parts[2].length() * 4);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return String.format("%0" + (hash.length * 2) + "x", new BigInteger(1, hash)).equalsIgnoreCase(parts[2]);
        } catch (Exception e) {
            return false;
        }
    }

    private String newToken() {
        return new BigInteger(128, random).toString(16);
    }

    private long next() {
        return ++sequence;
    }

    static Map<String, Object> envelope(boolean success, String msg, int code) {
        return obj("success", String.valueOf(success), "msg", msg, "code", String.valueOf(code));
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1><p>" + body + "</p></body></html>";
    }

    static String escape(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The first element of a list of objects whose field, read as text, equals value. */
    static Map<String, Object> find(List<Object> items, String field, String value) {
        for (Object o : items) {
            if (value != null && value.equals(str(map(o).get(field)))) {
                return map(o);
            }
        }
        return null;
    }

    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static int num(Object o) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            return (int) Math.min(Integer.MAX_VALUE, Long.parseLong(str(o).trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** JSON text to Maps, Lists, Strings, Booleans and Longs (whole numbers) or Doubles. */
    static Object parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return whole(JSON.fromJson(text));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static Object whole(Object o) {
        if (o instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                m.put(String.valueOf(e.getKey()), whole(e.getValue()));
            }
            return m;
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object e : (List<?>) o) {
                l.add(whole(e));
            }
            return l;
        }
        if (o instanceof Double && (Double) o == Math.rint((Double) o) && Math.abs((Double) o) < 1e15) {
            return ((Double) o).longValue();
        }
        return o;
    }

    /** Points every address of the data file at this server, the way ServiceUrl.host does. */
    private Object loopback(Object o) {
        if (o instanceof Map) {
            for (Map.Entry<String, Object> e : map(o).entrySet()) {
                e.setValue(loopback(e.getValue()));
            }
        } else if (o instanceof List) {
            List<Object> l = list(o);
            for (int i = 0; i < l.size(); i++) {
                l.set(i, loopback(l.get(i)));
            }
        } else if (o instanceof String && ((String) o).matches("https?://.*")) {
            String s = (String) o;
            return baseUrl + "/" + s.substring(s.indexOf("//") + 2);
        }
        return o;
    }
}
