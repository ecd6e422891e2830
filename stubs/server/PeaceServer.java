package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in of the app's own server for this build: the content API (/peace/v1/...), the client
 * config and the A/B config, and the media files, served from a content folder on the JDK's own
 * com.sun.net.httpserver. No dependency, one file.
 *
 * Run it:   java stubs/server/PeaceServer.java [port] [contentDir]     (defaults 18080, stubs/server/content)
 * In a test: PeaceServer s = PeaceServer.start(0, new File("stubs/server/content")); s.baseUrl(); ... s.stop();
 *
 * Answers are the envelope AbsConnection reads, {"status":{"code":0,"message":"ok"},"data":...}; a failure
 * has a non-zero code (HTTP 200 for a known path, HTTP 404 for an unknown one). The A/B config answers
 * {"data":[...]}, the shape com.minovex.abtest.util.HttpClient unwraps.
 *
 * Nothing is canned: each answer is assembled from the content folder when it is asked for, so a change
 * there shows up in the next answer. The content files hold no host: a string "files/NAME" is answered as
 * baseUrl() + "/peace/v1/files/NAME". A file name the content refers to and that has no file of its own
 * is answered with a placeholder of its kind: files/placeholder_KIND.EXT, where KIND is the part of the
 * name after its last "_" (p1_card.jpg -> placeholder_card.jpg), else files/placeholder.EXT.
 *
 * Content folder: courses.json [Course], sounds.json [MeditationSound], categories.json ({package|single:
 * MeditationData with course ids}), sleep.json ({content:[{type,id}]}), home.json (course and sound ids,
 * dailyFree = the rotation, one a day), config.json (CommonConfig), abtest.json ([{category,data}]), files/,
 * skus.json ({partnerId: the WeChat Pay merchant, skus: [{sku, name, price in fen}]}).
 */
public final class PeaceServer {

    private static final Pattern FILE_NAME = Pattern.compile("[A-Za-z0-9][A-Za-z0-9._-]*");
    private static final DateTimeFormatter COMPACT_DATE = DateTimeFormatter.ofPattern("yyyyMMdd");

    private final File contentDir;
    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Route> routes = new ArrayList<>();
    /** WeChat Pay orders the app made (POST /peace/v1/purchase/weixin): orderId -> {orderId, sku, userId, success}. */
    private final Map<String, Map<String, Object>> orders = new java.util.concurrent.ConcurrentHashMap<>();
    /** The feedback forms posted to /feedback (RateUsFragment), oldest first. */
    private final List<Map<String, String>> feedback = new ArrayList<>();
    /** Push tokens the app registered (POST /peace/v1/fcm/registToken): token -> {timezone, language}. */
    private final Map<String, Map<String, String>> fcmTokens = new java.util.concurrent.ConcurrentHashMap<>();

    private PeaceServer(int port, File contentDir) throws IOException {
        this.contentDir = contentDir;
        addRoutes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "PeaceServer");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on port (0 = any free port) answering from contentDir. */
    public static PeaceServer start(int port, File contentDir) {
        try {
            return new PeaceServer(port, contentDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", the base the app's hosts must be pointed at. */
    public String baseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** A copy of the feedback forms received so far, oldest first. */
    public List<Map<String, String>> feedback() {
        synchronized (feedback) {
            return new ArrayList<>(feedback);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File dir = args.length > 1 ? new File(args[1])
                : new File("stubs/server/content").isDirectory() ? new File("stubs/server/content") : new File("content");
        PeaceServer server = start(port, dir);
        System.err.println("PeaceServer on " + server.baseUrl() + ", content " + dir.getAbsolutePath());
    }

    // ---- dispatch: one line a path ----

    private void addRoutes() {
        route("GET", "/peace/v1/home", this::home);
        route("GET", "/peace/v1/discover", this::discover);
        route("GET", "/peace/v1/topic", this::topic);
        route("GET", "/peace/v1/course/{id}", this::course);
        route("GET", "/peace/v1/files/{name}", this::file);
        // Glide asks LayoutUtils.getCropUrl's form: /imageView/crop/W/H/ put after the host
        route("GET", "/imageView/crop/{w}/{h}/peace/v1/files/{name}", this::file);
        // client config (NetworkConfigManager) and A/B config (ABTestInitTask), other hosts in the app
        route("GET", "/matrix/clientConfig/getConfig", this::clientConfig);
        route("GET", "/matrix/v2/abtest/getConfig", this::abTestConfig);
        // WeChat Pay (SubscriptionPayHelper, WXEntryActivity): products, orders, an order's state
        route("GET", "/peace/v1/sku", this::skus);
        route("POST", "/peace/v1/purchase/weixin", this::purchaseWeixin);
        route("GET", "/peace/v1/order/{id}", this::orderState);
        // the user's account and data (LoginManager, LogoutManager, HistoryManager, OnGoingManager, StatusManager,
        // CourseProgressManager); the user paths answer only the session of that user
        route("POST", "/peace/v1/oauth/sign_in", this::signIn);
        route("GET", "/peace/v1/oauth/sign_out", this::signOut);
        route("GET", "/peace/v1/user/{id}/history", this::history);
        route("GET", "/peace/v1/user/{id}/ongoing", this::ongoing);
        route("POST", "/peace/v1/user/{id}/status", this::postStatus);
        route("POST", "/peace/v1/user/{id}/progress", this::postProgress);
        // the feedback form (FeedBackManager), its own host in the app
        route("POST", "/feedback", this::postFeedback);
        route("POST", "/peace/v1/fcm/registToken", this::registToken);
    }

    private interface Handler {
        Reply handle(Request request) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
            StringBuilder regex = new StringBuilder();
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+)");
                names.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(path.substring(last)));
            this.pattern = Pattern.compile(regex.toString());
        }
    }

    private void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    /** One request: method, path, query, headers, body, and the {name} parts of the route's path. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, String> query;
        final Map<String, String> params = new LinkedHashMap<>();
        final HttpExchange exchange;
        final byte[] body;

        Request(HttpExchange exchange, byte[] body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.query = parseQuery(exchange.getRequestURI().getRawQuery());
            this.body = body;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    /** One answer: HTTP status, content type, bytes, and the envelope code for the log. */
    static final class Reply {
        final int httpStatus;
        final String contentType;
        final byte[] body;
        final String note;

        Reply(int httpStatus, String contentType, byte[] body, String note) {
            this.httpStatus = httpStatus;
            this.contentType = contentType;
            this.body = body;
            this.note = note;
        }
    }

    /** Content that cannot be read or names something that is not there. */
    static final class ContentException extends RuntimeException {
        ContentException(String message) {
            super(message);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try (InputStream in = exchange.getRequestBody()) {
            Request request = new Request(exchange, in.readAllBytes());
            reply = dispatch(request);
        } catch (ContentException e) {
            reply = envelope(500, 500, "content: " + e.getMessage(), null);
        } catch (Exception e) {
            reply = envelope(500, 500, e.toString(), null);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
        }
        exchange.sendResponseHeaders(reply.httpStatus, head ? -1 : reply.body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
        System.err.println("[PeaceServer] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> "
                + reply.httpStatus + (reply.note == null ? "" : " " + reply.note));
    }

    private Reply dispatch(Request request) throws IOException {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(request.path);
            if (!m.matches()) continue;
            pathKnown = true;
            boolean methodFits = route.method.equals(request.method)
                    || ("GET".equals(route.method) && "HEAD".equals(request.method));
            if (!methodFits) continue;
            for (int i = 0; i < route.names.size(); i++) {
                request.params.put(route.names.get(i), m.group(i + 1));
            }
            return route.handler.handle(request);
        }
        return pathKnown ? envelope(405, 405, "method not allowed: " + request.method + " " + request.path, null)
                : envelope(404, 404, "no such path: " + request.path, null);
    }

    // ---- answers ----

    private Reply ok(Object data) {
        return envelope(200, 0, "ok", data);
    }

    private Reply fail(int code, String message) {
        return envelope(200, code, message, null);
    }

    private Reply envelope(int httpStatus, int code, String message, Object data) {
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("code", new Num(String.valueOf(code)));
        status.put("message", message);
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("status", status);
        root.put("data", withUrls(data));
        return json(httpStatus, root, "code " + code + (code == 0 ? "" : " " + message));
    }

    private static Reply json(int httpStatus, Object root, String note) {
        return new Reply(httpStatus, "application/json; charset=utf-8",
                Json.write(root).getBytes(StandardCharsets.UTF_8), note);
    }

    /** GET /peace/v1/home: HomeData. No user data here, so no lastCourse and no myMeditation. */
    private Reply home(Request request) throws IOException {
        Content content = new Content(request);
        Map<String, Object> home = content.home();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("recommendCourse", content.course(Json.str(home.get("recommendCourse"))));
        List<Object> dailyFree = new ArrayList<>();
        if (content.freeCourseId() != null) {
            dailyFree.add(content.course(content.freeCourseId()));
        }
        data.put("dailyFree", dailyFree);
        data.put("topSingle", content.courses(Json.list(home.get("topSingle"))));
        data.put("topPackage", content.courses(Json.list(home.get("topPackage"))));
        data.put("activeUserCount", home.get("activeUserCount"));
        List<Object> findPeace = new ArrayList<>();
        for (Object id : Json.list(home.get("findPeace"))) {
            Map<String, Object> course = content.course(Json.str(id));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("routerURL", "peace:///page?page=package&packageId=" + course.get("id"));
            item.put("name", course.get("name"));
            item.put("img", course.get("cardImg"));
            findPeace.add(item);
        }
        data.put("findPeace", findPeace);
        data.put("sounds", content.sounds(Json.list(home.get("sounds"))));
        return ok(data);
    }

    /** GET /peace/v1/discover?tab=package|single: MeditationData; tab=sound: MeditationSoundData. */
    private Reply discover(Request request) throws IOException {
        Content content = new Content(request);
        String tab = request.query.get("tab");
        if ("sound".equals(tab)) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("items", content.allSounds());
            return ok(data);
        }
        Map<String, Object> categories = Json.obj(content.read("categories.json"));
        if (tab == null || !categories.containsKey(tab)) {
            return fail(400, "unknown tab: " + tab);
        }
        Map<String, Object> source = Json.obj(categories.get(tab));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("featuredList", content.courses(Json.list(source.get("featuredList"))));
        List<Object> groups = new ArrayList<>();
        for (Object g : Json.list(source.get("items"))) {
            Map<String, Object> group = Json.obj(g);
            List<Object> itemList = content.courses(Json.list(group.get("itemList")));
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("categoryId", group.get("categoryId"));
            out.put("category", group.get("category"));
            out.put("itemCount", new Num(String.valueOf(itemList.size())));
            out.put("itemList", itemList);
            groups.add(out);
        }
        data.put("items", groups);
        return ok(data);
    }

    /** GET /peace/v1/topic?topic=sleepStory: SleepData {content:[{type,data}]}. */
    private Reply topic(Request request) throws IOException {
        if (!"sleepStory".equals(request.query.get("topic"))) {
            return fail(404, "unknown topic: " + request.query.get("topic"));
        }
        Content content = new Content(request);
        List<Object> items = new ArrayList<>();
        for (Object o : Json.list(Json.obj(content.read("sleep.json")).get("content"))) {
            Map<String, Object> entry = Json.obj(o);
            String type = Json.str(entry.get("type"));
            String id = Json.str(entry.get("id"));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("type", type);
            if ("sound".equals(type)) {
                item.put("data", content.sound(id));
            } else if ("single".equals(type) || "package".equals(type)) {
                item.put("data", content.course(id));
            } else {
                throw new ContentException("sleep.json: unknown type " + type);
            }
            items.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("content", items);
        return ok(data);
    }

    /** GET /peace/v1/course/{id}: the full Course with its sessions; an unknown id answers code 404. */
    private Reply course(Request request) throws IOException {
        Content content = new Content(request);
        String id = request.params.get("id");
        Map<String, Object> course = content.findCourse(id);
        return course == null ? fail(404, "no course with id " + id) : ok(course);
    }

    /** GET /matrix/clientConfig/getConfig?configVersion=N: CommonConfig. */
    private Reply clientConfig(Request request) throws IOException {
        return ok(new Content(request).read("config.json"));
    }

    /** GET /matrix/v2/abtest/getConfig?abTestGroupId=..&version=..: {"data":[{category,data}]}. */
    private Reply abTestConfig(Request request) throws IOException {
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("data", withUrls(Json.list(new Content(request).read("abtest.json"))));
        return json(200, root, null);
    }

    /** POST /peace/v1/fcm/registToken, form {token, timezone, language}: keeps the token, answers what it keeps. */
    private Reply registToken(Request request) {
        Map<String, String> form = parseQuery(new String(request.body, StandardCharsets.UTF_8));
        String token = form.remove("token");
        if (token == null || token.isEmpty()) {
            return fail(400, "token is missing");
        }
        fcmTokens.put(token, form);
        return ok(new LinkedHashMap<String, Object>(form));
    }

    /** What the app registered with this push token ({timezone, language}), or null. */
    public Map<String, String> fcmToken(String token) {
        return fcmTokens.get(token);
    }

    /** POST /feedback, a form (feedback, star, device and version fields): kept; answers {count}. */
    private Reply postFeedback(Request request) {
        Map<String, String> form = parseQuery(new String(request.body, StandardCharsets.UTF_8));
        Map<String, Object> data = new LinkedHashMap<>();
        synchronized (feedback) {
            feedback.add(form);
            data.put("count", new Num(String.valueOf(feedback.size())));
        }
        return ok(data);
    }

    /** GET /peace/v1/sku: the WeChat Pay products of skus.json, {skus:[{sku, name, price in fen}]}. */
    private Reply skus(Request request) throws IOException {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("skus", Json.list(Json.obj(new Content(request).read("skus.json")).get("skus")));
        return ok(data);
    }

    /**
     * POST /peace/v1/purchase/weixin, JSON {sku, userId}: keeps a new unpaid order for a product of skus.json and
     * answers {orderId, prePayArguments}, the arguments of WeChat's PayReq as a JSON string. Nothing here hears
     * from WeChat Pay, so an order stays unpaid.
     */
    private Reply purchaseWeixin(Request request) throws IOException {
        Map<String, Object> body = Json.obj(Json.parse(new String(request.body, StandardCharsets.UTF_8)));
        Map<String, Object> content = Json.obj(new Content(request).read("skus.json"));
        Object sku = body.get("sku");
        boolean listed = false;
        for (Object s : Json.list(content.get("skus"))) {
            listed |= Json.obj(s).get("sku").equals(sku);
        }
        if (!listed) {
            return fail(400, "no such sku: " + sku);
        }
        java.security.SecureRandom random = new java.security.SecureRandom();
        String orderId = String.format("%024x", new java.math.BigInteger(96, random));
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("orderId", orderId);
        order.put("sku", sku);
        order.put("userId", body.get("userId"));
        order.put("success", Boolean.FALSE);
        orders.put(orderId, order);

        Map<String, Object> pay = new java.util.TreeMap<>();
        pay.put("noncestr", String.format("%032x", new java.math.BigInteger(128, random)));
        pay.put("package", "Sign=WXPay");
        pay.put("partnerid", Json.str(content.get("partnerId")));
        pay.put("prepayid", "wx" + orderId);
        pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, Object> e : pay.entrySet()) {
            signed.append(signed.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest(signed.toString().getBytes(StandardCharsets.UTF_8));
            pay.put("sign", String.format("%032X", new java.math.BigInteger(1, md5)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderId", orderId);
        data.put("prePayArguments", Json.write(pay));
        return ok(data);
    }

    /** GET /peace/v1/order/{id}: {success}, whether the order was paid. */
    private Reply orderState(Request request) {
        Map<String, Object> order = orders.get(request.params.get("id"));
        if (order == null) {
            return fail(404, "no order " + request.params.get("id"));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("success", order.get("success"));
        return ok(data);
    }

    /** An order the app made (POST /peace/v1/purchase/weixin): {orderId, sku, userId, success}, or null. */
    public Map<String, Object> order(String orderId) {
        return orders.get(orderId);
    }

    // ---- users (oauth, user/{id}/...): kept in memory; a session cookie names the signed-in user ----

    /** A user the server keeps: who signed in, the stats and the progress the app sent. */
    private static final class User {
        final String userId;
        final String name;
        final String avatar;
        /** POST status: complatedSessionCount, totalTime, daysInRow, todayTime. */
        final Map<String, Object> status = new LinkedHashMap<>();
        /** POST progress, oldest first: {id, timestamp (s), type, courseId, sessionId, audioType, isFinished}. */
        final List<Map<String, Object>> progress = new ArrayList<>();

        User(String userId, String name, String avatar) {
            this.userId = userId;
            this.name = name;
            this.avatar = avatar;
        }
    }

    /** userId -> user. */
    private final Map<String, User> users = new java.util.concurrent.ConcurrentHashMap<>();
    /** "firebase:" + Firebase uid, or "weixin:" + openid -> userId. */
    private final Map<String, String> accounts = new java.util.concurrent.ConcurrentHashMap<>();
    /** session cookie value -> userId. */
    private final Map<String, String> sessions = new java.util.concurrent.ConcurrentHashMap<>();

    private static final String SESSION_COOKIE = "peace_session";
    private static final String[] STATS = {"complatedSessionCount", "totalTime", "daysInRow", "todayTime"};

    /**
     * POST /peace/v1/oauth/sign_in, JSON {type, idToken}: "firebase" takes a Firebase ID token (the Firebase Auth
     * stand-in's unsigned JWT: user_id, name, picture, exp), "weixin" a WeChat sign-in code (the WeChat stand-in's
     * base64url {openid, nickname, headimgurl}: this plays WeChat's code exchange). Finds or creates the user of
     * that account, starts a session (cookie) and answers LoginResult {userInfo, isNewUser, isPromote, isVip}
     * with the user's stats. isVip: the user has a paid order; isPromote: no promotion runs here.
     */
    private Reply signIn(Request request) {
        Map<String, Object> body = Json.obj(Json.parse(new String(request.body, StandardCharsets.UTF_8)));
        Object type = body.get("type");
        String token = body.get("idToken") instanceof String ? (String) body.get("idToken") : "";
        Map<String, Object> claims;
        String subject;
        String name;
        String avatar;
        try {
            if ("firebase".equals(type)) {
                String[] parts = token.split("\\.");
                claims = Json.obj(Json.parse(new String(java.util.Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)));
                if (Long.parseLong(String.valueOf(claims.get("exp"))) * 1000 < System.currentTimeMillis()) {
                    return fail(400, "idToken expired");
                }
                subject = Json.str(claims.get("user_id"));
                name = claims.get("name") instanceof String ? (String) claims.get("name") : "";
                avatar = claims.get("picture") instanceof String ? (String) claims.get("picture") : "";
            } else if ("weixin".equals(type)) {
                claims = Json.obj(Json.parse(new String(java.util.Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8)));
                subject = Json.str(claims.get("openid"));
                name = Json.str(claims.get("nickname"));
                avatar = Json.str(claims.get("headimgurl"));
            } else {
                return fail(400, "unknown sign-in type: " + type);
            }
        } catch (RuntimeException e) {
            return fail(400, "invalid idToken");
        }
        String account = type + ":" + subject;
        boolean isNew = false;
        User user;
        synchronized (users) {
            String userId = accounts.get(account);
            if (userId == null) {
                userId = String.format("%024x", new java.math.BigInteger(96, new java.security.SecureRandom()));
                users.put(userId, new User(userId, name, avatar));
                accounts.put(account, userId);
                isNew = true;
            }
            user = users.get(userId);
        }
        String session = String.format("%032x", new java.math.BigInteger(128, new java.security.SecureRandom()));
        sessions.put(session, user.userId);
        request.exchange.getResponseHeaders().add("Set-Cookie",
                SESSION_COOKIE + "=" + session + "; Max-Age=31536000; Path=/; HttpOnly");

        Map<String, Object> userInfo = new LinkedHashMap<>();
        userInfo.put("userId", user.userId);
        userInfo.put("name", user.name);
        userInfo.put("avatar", user.avatar);
        boolean paid = false;
        for (Map<String, Object> order : orders.values()) {
            paid |= user.userId.equals(order.get("userId")) && Boolean.TRUE.equals(order.get("success"));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userInfo", userInfo);
        data.put("isNewUser", isNew);
        data.put("isPromote", false);
        data.put("isVip", paid);
        synchronized (user) {
            for (String stat : STATS) {
                data.put(stat, user.status.getOrDefault(stat, new Num("0")));
            }
        }
        return ok(data);
    }

    /** GET /peace/v1/oauth/sign_out: ends the session of the request's cookie. */
    private Reply signOut(Request request) {
        String session = sessionOf(request);
        if (session != null) {
            sessions.remove(session);
        }
        return ok(null);
    }

    private static String sessionOf(Request request) {
        String cookies = request.header("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String c = cookie.trim();
                if (c.startsWith(SESSION_COOKIE + "=")) {
                    return c.substring(SESSION_COOKIE.length() + 1);
                }
            }
        }
        return null;
    }

    /** The user of the path's {id} when the request's session is that user's, else null. */
    private User signedIn(Request request) {
        String session = sessionOf(request);
        String userId = session == null ? null : sessions.get(session);
        return userId != null && userId.equals(request.params.get("id")) ? users.get(userId) : null;
    }

    private Reply notSignedIn(Request request) {
        return fail(401, "not signed in as user " + request.params.get("id"));
    }

    /** POST /peace/v1/user/{id}/status, JSON {todayTime, totalTime, daysInRow, complatedSessionCount}: kept; answers it. */
    private Reply postStatus(Request request) {
        User user = signedIn(request);
        if (user == null) {
            return notSignedIn(request);
        }
        Map<String, Object> body = Json.obj(Json.parse(new String(request.body, StandardCharsets.UTF_8)));
        Map<String, Object> data = new LinkedHashMap<>();
        synchronized (user) {
            for (String stat : STATS) {
                if (body.get(stat) instanceof Num) {
                    user.status.put(stat, body.get(stat));
                }
                data.put(stat, user.status.getOrDefault(stat, new Num("0")));
            }
        }
        return ok(data);
    }

    /**
     * POST /peace/v1/user/{id}/progress, JSON {type, courseId, sessionId, audioType, isFinished}: a session of a
     * course of the content was started (false) or finished (true); kept with its time; answers the entry.
     */
    private Reply postProgress(Request request) throws IOException {
        User user = signedIn(request);
        if (user == null) {
            return notSignedIn(request);
        }
        Map<String, Object> body = Json.obj(Json.parse(new String(request.body, StandardCharsets.UTF_8)));
        Object courseId = body.get("courseId");
        Map<String, Object> course = courseId instanceof String ? new Content(request).findCourse((String) courseId) : null;
        if (course == null || sessionIndex(course, body.get("sessionId")) < 0) {
            return fail(404, "no session " + body.get("sessionId") + " in course " + courseId);
        }
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("id", String.format("%024x", new java.math.BigInteger(96, new java.security.SecureRandom())));
        entry.put("timestamp", new Num(String.valueOf(System.currentTimeMillis() / 1000)));
        for (String key : new String[]{"type", "courseId", "sessionId", "audioType"}) {
            entry.put(key, body.get(key));
        }
        entry.put("isFinished", Boolean.TRUE.equals(body.get("isFinished")));
        synchronized (user) {
            user.progress.add(entry);
        }
        return ok(entry);
    }

    /** A copy of the stats the app posted for that user (POST status); empty for none. */
    public Map<String, Object> status(String userId) {
        User user = users.get(userId);
        if (user == null) return new LinkedHashMap<>();
        synchronized (user) {
            return new LinkedHashMap<>(user.status);
        }
    }

    /** Whether that user has a session (signed in and not signed out). */
    public boolean hasSession(String userId) {
        return sessions.containsValue(userId);
    }

    /** A copy of the progress the app posted for that user (POST progress), oldest first; empty for no such user. */
    public List<Map<String, Object>> progress(String userId) {
        User user = users.get(userId);
        List<Map<String, Object>> out = new ArrayList<>();
        if (user != null) {
            synchronized (user) {
                for (Map<String, Object> entry : user.progress) out.add(new LinkedHashMap<>(entry));
            }
        }
        return out;
    }

    private static int sessionIndex(Map<String, Object> course, Object sessionId) {
        List<Object> sessions = Json.list(course.get("sessions"));
        for (int i = 0; i < sessions.size(); i++) {
            if (Json.obj(sessions.get(i)).get("id").equals(sessionId)) return i;
        }
        return -1;
    }

    /**
     * A progress entry as the app's CourseHistory: {id, timestamp (s), sessionIndex, sessionId, course, session},
     * sessionIndex being the session's own, or the next one's for a finished session when next is set.
     */
    private Map<String, Object> historyItem(Content content, Map<String, Object> entry, boolean next) throws IOException {
        Map<String, Object> course = content.course(Json.str(entry.get("courseId")));
        int index = sessionIndex(course, entry.get("sessionId"));
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", entry.get("id"));
        item.put("timestamp", entry.get("timestamp"));
        item.put("sessionIndex", new Num(String.valueOf(next ? index + 1 : index)));
        item.put("sessionId", entry.get("sessionId"));
        item.put("course", course);
        item.put("session", Json.list(course.get("sessions")).get(index));
        return item;
    }

    /** GET /peace/v1/user/{id}/history?lastTimestamp=S: the sessions started up to S, newest first, 20 at most. */
    private Reply history(Request request) throws IOException {
        User user = signedIn(request);
        if (user == null) {
            return notSignedIn(request);
        }
        String last = request.query.get("lastTimestamp");
        long before = last == null ? Long.MAX_VALUE : Long.parseLong(last);
        Content content = new Content(request);
        List<Object> items = new ArrayList<>();
        synchronized (user) {
            for (int i = user.progress.size() - 1; i >= 0 && items.size() < 20; i--) {
                Map<String, Object> entry = user.progress.get(i);
                if (!(Boolean) entry.get("isFinished") && Long.parseLong(entry.get("timestamp").toString()) <= before) {
                    items.add(historyItem(content, entry, false));
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("itemList", items);
        return ok(data);
    }

    /** GET /peace/v1/user/{id}/ongoing: per course the last finished session (sessionIndex: the next one), newest first. */
    private Reply ongoing(Request request) throws IOException {
        User user = signedIn(request);
        if (user == null) {
            return notSignedIn(request);
        }
        Content content = new Content(request);
        List<Object> items = new ArrayList<>();
        List<Object> seen = new ArrayList<>();
        synchronized (user) {
            for (int i = user.progress.size() - 1; i >= 0; i--) {
                Map<String, Object> entry = user.progress.get(i);
                if ((Boolean) entry.get("isFinished") && !seen.contains(entry.get("courseId"))) {
                    seen.add(entry.get("courseId"));
                    items.add(historyItem(content, entry, true));
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("itemList", items);
        return ok(data);
    }

    /** GET /peace/v1/files/NAME: a media file of the content folder, or the placeholder of its kind. */
    private Reply file(Request request) throws IOException {
        String name = request.params.get("name");
        File files = new File(contentDir, "files");
        File found = null;
        if (FILE_NAME.matcher(name).matches()) {
            File exact = new File(files, name);
            if (exact.isFile()) {
                found = exact;
            } else if (new Content(request).refersTo(name)) {
                int dot = name.lastIndexOf('.');
                String ext = dot < 0 ? "" : name.substring(dot);
                String stem = dot < 0 ? name : name.substring(0, dot);
                int underscore = stem.lastIndexOf('_');
                File kind = new File(files, "placeholder" + (underscore < 0 ? "" : stem.substring(underscore)) + ext);
                File any = new File(files, "placeholder" + ext);
                found = kind.isFile() ? kind : any.isFile() ? any : null;
            }
        }
        if (found == null) {
            return envelope(404, 404, "no such file: " + name, null);
        }
        return new Reply(200, mediaType(found.getName()), Files.readAllBytes(found.toPath()), found.getName());
    }

    private static String mediaType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".m4a")) return "audio/mp4";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        return "application/octet-stream";
    }

    /** A deep copy of a content tree with each "files/NAME" string made a URL of this server. */
    private Object withUrls(Object value) {
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.put((String) e.getKey(), withUrls(e.getValue()));
            }
            return out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) value) out.add(withUrls(o));
            return out;
        }
        if (value instanceof String && ((String) value).startsWith("files/")) {
            return baseUrl() + "/peace/v1/" + value;
        }
        return value;
    }

    // ---- content, read afresh for each request ----

    /** The content folder as one request sees it: files are read when first needed. */
    private final class Content {
        private final Request request;
        private final Map<String, Object> cache = new LinkedHashMap<>();
        private Map<String, Map<String, Object>> courses;
        private Map<String, Map<String, Object>> sounds;
        private String freeCourseId;
        private boolean freeCourseKnown;

        Content(Request request) {
            this.request = request;
        }

        Object read(String name) throws IOException {
            if (!cache.containsKey(name)) {
                File f = new File(contentDir, name);
                if (!f.isFile()) throw new ContentException("missing " + f);
                try {
                    cache.put(name, Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
                } catch (IllegalArgumentException e) {
                    throw new ContentException(name + ": " + e.getMessage());
                }
            }
            return cache.get(name);
        }

        Map<String, Object> home() throws IOException {
            return Json.obj(read("home.json"));
        }

        /** Today as the app sends it in its "today" header (yyyyMMdd), else the server's date. */
        String today() {
            String h = request.header("today");
            return h != null && h.matches("\\d{8}") ? h : LocalDate.now().format(COMPACT_DATE);
        }

        /** Today's free course: home.json's dailyFree rotation, one id a day. */
        String freeCourseId() throws IOException {
            if (!freeCourseKnown) {
                List<Object> rotation = Json.list(home().get("dailyFree"));
                if (!rotation.isEmpty()) {
                    long day = LocalDate.parse(today(), COMPACT_DATE).toEpochDay();
                    freeCourseId = Json.str(rotation.get(Math.floorMod(day, rotation.size())));
                }
                freeCourseKnown = true;
            }
            return freeCourseId;
        }

        /** The course with that id, or null; today's free course carries freeDate = today. */
        Map<String, Object> findCourse(String id) throws IOException {
            if (courses == null) {
                courses = byId(read("courses.json"));
            }
            Map<String, Object> course = courses.get(id);
            if (course == null) return null;
            Map<String, Object> copy = new LinkedHashMap<>(course);
            if (id.equals(freeCourseId())) {
                copy.put("freeDate", today());
            }
            return copy;
        }

        Map<String, Object> course(String id) throws IOException {
            Map<String, Object> course = findCourse(id);
            if (course == null) throw new ContentException("no course with id " + id + " in courses.json");
            return course;
        }

        List<Object> courses(List<Object> ids) throws IOException {
            List<Object> out = new ArrayList<>();
            for (Object id : ids) out.add(course(Json.str(id)));
            return out;
        }

        List<Object> allSounds() throws IOException {
            return Json.list(read("sounds.json"));
        }

        Map<String, Object> sound(String id) throws IOException {
            if (sounds == null) {
                sounds = byId(read("sounds.json"));
            }
            Map<String, Object> sound = sounds.get(id);
            if (sound == null) throw new ContentException("no sound with id " + id + " in sounds.json");
            return sound;
        }

        List<Object> sounds(List<Object> ids) throws IOException {
            List<Object> out = new ArrayList<>();
            for (Object id : ids) out.add(sound(Json.str(id)));
            return out;
        }

        /** Whether a content file names "files/NAME". */
        boolean refersTo(String name) throws IOException {
            File[] jsons = contentDir.listFiles((d, n) -> n.endsWith(".json"));
            if (jsons == null) return false;
            String needle = "\"files/" + name + "\"";
            for (File f : jsons) {
                if (new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains(needle)) return true;
            }
            return false;
        }

        private Map<String, Map<String, Object>> byId(Object list) {
            Map<String, Map<String, Object>> out = new LinkedHashMap<>();
            for (Object o : Json.list(list)) {
                Map<String, Object> item = Json.obj(o);
                out.put(Json.str(item.get("id")), item);
            }
            return out;
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    // ---- JSON: objects are LinkedHashMap, arrays ArrayList, numbers Num (their exact text) ----

    /** A JSON number kept as written, so 0.5 stays 0.5 and 1800 stays 1800. */
    static final class Num {
        final String text;

        Num(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            p.skip();
            Object v = p.value();
            p.skip();
            if (p.i != p.s.length()) throw p.error("trailing text");
            return v;
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> obj(Object o) {
            if (!(o instanceof Map)) throw new ContentException("expected an object, found " + o);
            return (Map<String, Object>) o;
        }

        @SuppressWarnings("unchecked")
        static List<Object> list(Object o) {
            if (o == null) return new ArrayList<>();
            if (!(o instanceof List)) throw new ContentException("expected an array, found " + o);
            return (List<Object>) o;
        }

        static String str(Object o) {
            if (!(o instanceof String)) throw new ContentException("expected a string, found " + o);
            return (String) o;
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException(what + " at offset " + i);
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private Object value() {
            if (i >= s.length()) throw error("unexpected end");
            char c = s.charAt(i);
            if (c == '{') return object();
            if (c == '[') return array();
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            if (start == i) throw error("unexpected '" + c + "'");
            return new Num(s.substring(start, i));
        }

        private Map<String, Object> object() {
            Map<String, Object> out = new LinkedHashMap<>();
            i++;
            skip();
            if (s.charAt(i) == '}') { i++; return out; }
            while (true) {
                skip();
                if (s.charAt(i) != '"') throw error("expected a key");
                String key = string();
                skip();
                if (s.charAt(i++) != ':') throw error("expected ':'");
                skip();
                out.put(key, value());
                skip();
                char c = s.charAt(i++);
                if (c == '}') return out;
                if (c != ',') throw error("expected ',' or '}'");
            }
        }

        private List<Object> array() {
            List<Object> out = new ArrayList<>();
            i++;
            skip();
            if (s.charAt(i) == ']') { i++; return out; }
            while (true) {
                skip();
                out.add(value());
                skip();
                char c = s.charAt(i++);
                if (c == ']') return out;
                if (c != ',') throw error("expected ',' or ']'");
            }
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            i++;
            while (true) {
                if (i >= s.length()) throw error("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        private static void write(StringBuilder b, Object v) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    quote(b, (String) e.getKey());
                    b.append(':');
                    write(b, e.getValue());
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                boolean first = true;
                for (Object o : (List<?>) v) {
                    if (!first) b.append(',');
                    first = false;
                    write(b, o);
                }
                b.append(']');
            } else if (v instanceof String) {
                quote(b, (String) v);
            } else {
                b.append(v);
            }
        }

        private static void quote(StringBuilder b, String s) {
            b.append('"');
            for (int k = 0; k < s.length(); k++) {
                char c = s.charAt(k);
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
