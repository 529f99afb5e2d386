// Stand-in for the app's backend server (its REST API and its TCP socket), which cannot be had:
// a small working server that keeps everything in memory and listens on this machine's loopback,
// at the addresses the manifest's meta-data names. Settings are plain data in settings.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {

    /** WeChat pay's order query. Billing: it answers unpaid; only test code sets another answer. */
    public interface PaymentQuery {
        boolean isPaid(String prepayid);
    }

    public static final PaymentQuery UNPAID = prepayid -> false;
    public static volatile PaymentQuery paymentQuery = UNPAID;

    /** Friend/Search's answer for a phone nobody registered; LocationFragment compares this text. */
    public static final String NOT_REGISTERED = "对方未安装注册该软件";

    private static final Object LOCK = new Object();
    private static final String STOP_HOOK = "backend.BackendServer.stop";
    private static final Runnable OWN_STOP = BackendServer::stop;
    private static final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final SecureRandom random = new SecureRandom();
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList(
            "/Api/Sys/Init", "/Api/User/SendRegisterCode", "/Api/User/RegisterPhone", "/Api/User/Login"));
    private static final Map<String, Endpoint> ENDPOINTS = new HashMap<>();

    static {
        ENDPOINTS.put("/Api/Sys/Init", BackendServer::sysInit);
        ENDPOINTS.put("/Api/User/SendRegisterCode", BackendServer::sendRegisterCode);
        ENDPOINTS.put("/Api/User/RegisterPhone", BackendServer::registerPhone);
        ENDPOINTS.put("/Api/User/Login", BackendServer::login);
        ENDPOINTS.put("/Api/User/Info", BackendServer::userInfo);
        ENDPOINTS.put("/Api/User/Close", BackendServer::userClose);
        ENDPOINTS.put("/Api/Friend/Search", BackendServer::friendSearch);
        ENDPOINTS.put("/Api/Friend/Apply", BackendServer::friendApply);
        ENDPOINTS.put("/Api/Friend/TodoList", BackendServer::todoList);
        ENDPOINTS.put("/Api/Friend/NotHandleCount", BackendServer::notHandleCount);
        ENDPOINTS.put("/Api/Friend/Handle", BackendServer::friendHandle);
        ENDPOINTS.put("/Api/Friend/Find", BackendServer::friendFind);
        ENDPOINTS.put("/Api/Friend/List", BackendServer::friendList);
        ENDPOINTS.put("/Api/Friend/Delete", BackendServer::friendDelete);
        ENDPOINTS.put("/Api/Friend/ChangeMark", BackendServer::changeMark);
        ENDPOINTS.put("/Api/Friend/ChangeAllowViewLocation", BackendServer::changeAllowViewLocation);
        ENDPOINTS.put("/Api/Friend/ApplyViewLocation", BackendServer::applyViewLocation);
        ENDPOINTS.put("/Api/Friend/SubscribeLocation", BackendServer::subscribeLocation);
        ENDPOINTS.put("/Api/Product/List", BackendServer::productList);
        ENDPOINTS.put("/Api/Product/Pay", BackendServer::productPay);
        ENDPOINTS.put("/Api/Product/Paid", BackendServer::productPaid);
        ENDPOINTS.put("/Api/Product/Cancel", BackendServer::productCancel);
    }

    private static Settings settings;
    private static State state = new State();
    private static HttpServer http;
    private static ExecutorService httpExecutor;
    private static ServerSocket socketServer;

    // ---------------------------------------------------------------- settings and state

    /** settings.json, loaded from the class path as /backend/settings.json. */
    public static class Settings {
        public String appKey, aesKey, host, wxAppId, wxPartnerId;
        public int httpPort, socketPort;
        /** Sys/Init's data, as SysInitModel.InitData reads it. isNeetSmsCode also rules registration. */
        public JsonObject init;
        /** Small HTML pages served at /page/{name} (the agreement and privacy URLs point here). */
        public Map<String, Page> pages;
        /** Product/List's data: id, name, price, duration. */
        public JsonArray products;

        public boolean needSmsCode() {
            return init.has("isNeetSmsCode") && init.get("isNeetSmsCode").getAsBoolean();
        }
    }

    public static class Page {
        public String title, body;
    }

    static class User {
        String id, phone, password;
    }

    /** One side of a friendship: the owner's remark for the friend, and whether he may view the owner. */
    static class Relation {
        String mark;
        boolean allowViewLocation;
        long stamp;
    }

    /** A friend application ("friend") or a request to view a location ("view"). */
    static class Todo {
        String id, type, from, to, mark, applyTime;
        boolean allowViewLocation, handled, agreed;
    }

    static class Loc {
        double latitude, longitude;
        String address, time;
    }

    static class Order {
        String prepayid, userId, productId;
        String status = "created";
    }

    static class State {
        final Map<String, User> users = new LinkedHashMap<>();      // id -> user
        final Map<String, String> tokens = new HashMap<>();         // token -> user id
        final Map<String, Relation> relations = new HashMap<>();    // owner id + "/" + friend id
        final Map<String, Todo> todos = new LinkedHashMap<>();      // id -> to-do, oldest first
        final Map<String, Loc> locations = new HashMap<>();         // user id -> last location
        final Map<String, String> watching = new HashMap<>();       // watcher id -> friend id
        final Map<String, Order> orders = new LinkedHashMap<>();    // prepayid -> order, oldest first
        final Map<String, String> smsCodes = new HashMap<>();       // phone -> last code
        final Map<String, Conn> channels = new HashMap<>();         // user id -> socket
        final List<Conn> conns = new ArrayList<>();
        int nextId = 1000;
        long lastStamp;

        String newId() {
            return String.valueOf(++nextId);
        }

        /** Strictly increasing millisecond stamps, for Friend/List's snapshot. */
        long stamp() {
            lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
            return lastStamp;
        }
    }

    // ---------------------------------------------------------------- life cycle

    public static void main(String[] args) throws Exception {
        Settings s = loadSettings();
        start(s);
        System.out.println("[backend] REST on http://" + s.host + ":" + s.httpPort + "/, socket on "
                + s.host + ":" + s.socketPort);
        synchronized (BackendServer.class) {
            while (true) {
                BackendServer.class.wait();
            }
        }
    }

    public static Settings loadSettings() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/backend/settings.json");
        if (in == null) {
            throw new IOException("/backend/settings.json is not on the class path");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, Settings.class);
        }
    }

    /** Starts both listeners with empty state; a server already running is stopped first. */
    public static synchronized void start(Settings s) throws IOException {
        stop();
        // A server started from another class loader (a second Robolectric sandbox) holds the ports.
        Object other = System.getProperties().get(STOP_HOOK);
        if (other instanceof Runnable) {
            ((Runnable) other).run();
        }
        settings = s;
        reset();
        http = HttpServer.create(new InetSocketAddress(s.host, s.httpPort), 0);
        http.createContext("/", BackendServer::handle);
        httpExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(httpExecutor);
        http.start();
        socketServer = new ServerSocket();
        socketServer.setReuseAddress(true);
        socketServer.bind(new InetSocketAddress(s.host, s.socketPort));
        ServerSocket listening = socketServer;
        daemon("backend-socket", () -> accept(listening));
        System.getProperties().put(STOP_HOOK, OWN_STOP);
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            httpExecutor.shutdownNow();
            http = null;
        }
        if (socketServer != null) {
            closeQuietly(socketServer);
            socketServer = null;
        }
        synchronized (LOCK) {
            for (Conn c : new ArrayList<>(state.conns)) {
                closeQuietly(c.socket);
            }
        }
        System.getProperties().remove(STOP_HOOK, OWN_STOP);
    }

    public static boolean isRunning() {
        return http != null;
    }

    public static Settings settings() {
        return settings;
    }

    /** Forgets every user, token, friendship, to-do, location and order; closes socket clients. */
    public static void reset() {
        synchronized (LOCK) {
            for (Conn c : new ArrayList<>(state.conns)) {
                closeQuietly(c.socket);
            }
            state = new State();
            paymentQuery = UNPAID;
        }
    }

    // ---------------------------------------------------------------- direct access (README, tests)

    /** Registers a user as RegisterPhone would; returns his id. */
    public static String registerUser(String phone, String password) {
        synchronized (LOCK) {
            User u = new User();
            u.id = state.newId();
            u.phone = phone;
            u.password = password;
            state.users.put(u.id, u);
            return u.id;
        }
    }

    /** Makes two registered users friends, as an agreed Friend/Apply would, each letting the other view him or not. */
    public static void befriend(String phoneA, String phoneB, boolean mayViewEachOther) {
        synchronized (LOCK) {
            String a = userByPhone(phoneA).id;
            String b = userByPhone(phoneB).id;
            putRelation(a, b, "", mayViewEachOther);
            putRelation(b, a, "", mayViewEachOther);
        }
    }

    /** Whether the user has a socket client that named him. */
    public static boolean isConnected(String phone) {
        synchronized (LOCK) {
            User u = userByPhone(phone);
            return u != null && state.channels.containsKey(u.id);
        }
    }

    public static String lastSmsCode(String phone) {
        synchronized (LOCK) {
            return state.smsCodes.get(phone);
        }
    }

    /** Logs the user in as User/Login does and returns his access token (null on a wrong password). */
    public static String login(String phone, String password) {
        synchronized (LOCK) {
            User u = userByPhone(phone);
            if (u == null || !u.password.equals(password)) {
                return null;
            }
            return issueTokens(u)[0];
        }
    }

    /** Sends {type, data} over the user's socket; false when he is not connected. */
    public static boolean sendNotice(String phone, String type, JsonElement data) {
        synchronized (LOCK) {
            User u = userByPhone(phone);
            return u != null && push(u.id, type, data);
        }
    }

    /** Stores the user's location as a user_location message does, and forwards it to his watchers. */
    public static void userLocation(String phone, double latitude, double longitude, String address) {
        synchronized (LOCK) {
            storeLocation(userByPhone(phone).id, latitude, longitude, address);
        }
    }

    /** {latitude, longitude, address, time} last sent by the user, or null. */
    public static JsonObject lastLocation(String phone) {
        synchronized (LOCK) {
            User u = userByPhone(phone);
            Loc l = u == null ? null : state.locations.get(u.id);
            return l == null ? null : gson.toJsonTree(l).getAsJsonObject();
        }
    }

    /** The user's orders, oldest first: {prepayid, userId, productId, status} (created, cancelled or paid). */
    public static JsonArray orders(String phone) {
        synchronized (LOCK) {
            User u = userByPhone(phone);
            JsonArray a = new JsonArray();
            for (Order o : state.orders.values()) {
                if (u != null && o.userId.equals(u.id)) {
                    a.add(gson.toJsonTree(o));
                }
            }
            return a;
        }
    }

    // ---------------------------------------------------------------- REST

    private interface Endpoint {
        JsonObject call(Call c) throws Exception;
    }

    private static class Call {
        final HttpExchange exchange;
        final JsonObject body;
        final User user;

        Call(HttpExchange exchange, JsonObject body, User user) {
            this.exchange = exchange;
            this.body = body;
            this.user = user;
        }

        String str(String key) {
            return string(body, key).trim();
        }

        boolean bool(String key, boolean def) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? def : e.getAsBoolean();
        }

        long num(String key, long def) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? def : e.getAsLong();
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject reply;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/page/")) {
                servePage(ex, path.substring("/page/".length()));
                return;
            }
            String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            synchronized (LOCK) {
                Endpoint endpoint = ENDPOINTS.get(path);
                User user = userOf(ex.getRequestHeaders());
                if (endpoint == null) {
                    status = 404;
                    reply = fail(404, "接口不存在");
                } else if (user == null && !OPEN.contains(path)) {
                    status = 401;
                    reply = fail(401, "登录已过期，请重新登录");
                } else {
                    reply = endpoint.call(new Call(ex, body, user));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = fail(500, "系统繁忙");
        }
        send(ex, status, "application/json; charset=utf-8", gson.toJson(reply));
    }

    private static User userOf(Headers headers) {
        for (String name : new String[]{"Authorization", "X-Authorization"}) {
            String value = headers.getFirst(name);
            if (value != null && value.startsWith("Bearer ")) {
                String id = state.tokens.get(value.substring("Bearer ".length()).trim());
                if (id != null && state.users.containsKey(id)) {
                    return state.users.get(id);
                }
            }
        }
        return null;
    }

    private static void servePage(HttpExchange ex, String name) throws IOException {
        Page page = settings.pages.get(name);
        if (page == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + page.title + "</title></head>"
                + "<body><h2>" + page.title + "</h2><p>" + page.body + "</p></body></html>");
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("succeeded", true);
        o.addProperty("statusCode", 200);
        o.add("errors", null);
        o.add("data", data);
        return o;
    }

    private static JsonObject fail(int statusCode, String errors) {
        JsonObject o = new JsonObject();
        o.addProperty("succeeded", false);
        o.addProperty("statusCode", statusCode);
        o.addProperty("errors", errors);
        o.add("data", null);
        return o;
    }

    private static JsonObject auth(boolean auth) {
        JsonObject o = new JsonObject();
        o.addProperty("auth", auth);
        return o;
    }

    // ---------------------------------------------------------------- Sys and User

    private static JsonObject sysInit(Call c) {
        if (!settings.appKey.equals(c.str("appKey"))) {
            return fail(400, "应用标识错误");
        }
        return ok(settings.init);
    }

    private static JsonObject sendRegisterCode(Call c) {
        String phone = c.str("phone");
        if (!settings.appKey.equals(c.str("appKey"))) {
            return fail(400, "应用标识错误");
        } else if (!PHONE.matcher(phone).matches()) {
            return fail(400, "手机号格式不正确");
        } else if (userByPhone(phone) != null) {
            return fail(400, "该手机号已注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        state.smsCodes.put(phone, code);
        // The SMS gateway is not rebuilt: the code goes to the log.
        System.out.println("[backend] SMS code for " + phone + ": " + code);
        return ok(null);
    }

    private static JsonObject registerPhone(Call c) {
        String phone = c.str("phone");
        String password = c.str("password");
        if (!settings.appKey.equals(c.str("appKey"))) {
            return fail(400, "应用标识错误");
        } else if (!PHONE.matcher(phone).matches()) {
            return fail(400, "手机号格式不正确");
        } else if (password.isEmpty()) {
            return fail(400, "请输入密码");
        } else if (!password.equals(c.str("rePassword"))) {
            return fail(400, "两次输入的密码不一致");
        } else if (userByPhone(phone) != null) {
            return fail(400, "该手机号已注册");
        } else if (settings.needSmsCode() && !c.str("verificationCode").equals(state.smsCodes.get(phone))) {
            return fail(400, "验证码错误");
        }
        state.smsCodes.remove(phone);
        registerUser(phone, password);
        return ok(null);
    }

    private static JsonObject login(Call c) {
        if (!settings.appKey.equals(c.str("appKey"))) {
            return fail(400, "应用标识错误");
        }
        User u = userByPhone(c.str("account"));
        if (u == null || !u.password.equals(c.str("password"))) {
            return fail(400, "账号或密码错误");
        }
        String[] tokens = issueTokens(u);
        c.exchange.getResponseHeaders().set("access-token", tokens[0]);
        c.exchange.getResponseHeaders().set("x-access-token", tokens[1]);
        return ok(userJson(u));
    }

    private static JsonObject userInfo(Call c) {
        return ok(userJson(c.user));
    }

    private static JsonObject userClose(Call c) {
        User u = c.user;
        if (!u.password.equals(c.str("password"))) {
            return fail(400, "密码错误");
        }
        state.users.remove(u.id);
        state.tokens.values().removeIf(u.id::equals);
        state.relations.keySet().removeIf(k -> k.startsWith(u.id + "/") || k.endsWith("/" + u.id));
        state.todos.values().removeIf(t -> t.from.equals(u.id) || t.to.equals(u.id));
        state.locations.remove(u.id);
        state.watching.remove(u.id);
        state.watching.values().removeIf(u.id::equals);
        state.orders.values().removeIf(o -> o.userId.equals(u.id));
        state.channels.remove(u.id);
        return ok(null);
    }

    private static String[] issueTokens(User u) {
        String[] tokens = {UUID.randomUUID().toString().replace("-", ""), UUID.randomUUID().toString().replace("-", "")};
        state.tokens.put(tokens[0], u.id);
        state.tokens.put(tokens[1], u.id);
        return tokens;
    }

    private static JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.addProperty("phone", u.phone);
        o.addProperty("auth", isMember(u.id));
        return o;
    }

    // ---------------------------------------------------------------- Friend

    private static JsonObject friendSearch(Call c) {
        String me = c.user.id;
        if (!isMember(me)) {
            return ok(auth(false));
        }
        User f = userByPhone(c.str("phone"));
        if (f == null) {
            return fail(404, NOT_REGISTERED);
        } else if (f.id.equals(me)) {
            return fail(400, "不能查找自己");
        }
        JsonObject o = auth(true);
        o.addProperty("isFriend", relation(me, f.id) != null);
        o.addProperty("friendId", f.id);
        o.addProperty("viewLocationAuth", canView(me, f.id));
        return ok(o);
    }

    private static JsonObject friendApply(Call c) {
        String me = c.user.id;
        if (!isMember(me)) {
            return ok(auth(false));
        }
        User f = userByPhone(c.str("phone"));
        if (f == null) {
            return fail(404, NOT_REGISTERED);
        } else if (f.id.equals(me)) {
            return fail(400, "不能添加自己为好友");
        } else if (relation(me, f.id) != null) {
            return fail(400, "对方已经是您的好友");
        }
        Todo t = newTodo("friend", me, f.id);
        t.mark = c.str("mark");
        t.allowViewLocation = c.bool("allowViewLocation", true);
        pushTodo(t, "apply_notice");
        return ok(auth(true));
    }

    private static JsonObject todoList(Call c) {
        List<JsonElement> mine = new ArrayList<>();
        for (Todo t : state.todos.values()) {
            if (t.to.equals(c.user.id)) {
                mine.add(0, todoJson(t));
            }
        }
        JsonArray page = new JsonArray();
        for (JsonElement e : page(mine, c)) {
            page.add(e);
        }
        return ok(page);
    }

    private static JsonObject notHandleCount(Call c) {
        int count = 0;
        for (Todo t : state.todos.values()) {
            if (t.to.equals(c.user.id) && !t.handled) {
                count++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", count);
        return ok(o);
    }

    private static JsonObject friendHandle(Call c) {
        Todo t = state.todos.get(c.str("todoId"));
        if (t == null || !t.to.equals(c.user.id)) {
            return fail(404, "消息不存在");
        } else if (t.handled) {
            return fail(400, "该消息已处理");
        } else if (!state.users.containsKey(t.from)) {
            return fail(404, "对方已注销");
        }
        t.handled = true;
        t.agreed = c.bool("isAgreed", false);
        if (t.agreed && t.type.equals("friend")) {
            putRelation(t.from, t.to, t.mark, t.allowViewLocation);
            if (relation(t.to, t.from) == null) {
                putRelation(t.to, t.from, "", true);
            }
        } else if (t.agreed && relation(t.to, t.from) != null) {
            relation(t.to, t.from).allowViewLocation = true;
        }
        pushTodo(t, "todo_notice");
        return ok(todoJson(t));
    }

    private static JsonObject friendFind(Call c) {
        String friendId = c.str("friendId");
        if (friendId.isEmpty()) {
            User f = userByPhone(c.str("phone"));
            friendId = f == null ? "" : f.id;
        }
        if (relation(c.user.id, friendId) == null) {
            return fail(404, "对方不是您的好友");
        }
        return ok(friendItem(c.user.id, friendId));
    }

    private static JsonObject friendList(Call c) {
        long timestamp = c.num("timestamp", 0);
        if (timestamp == 0) {
            timestamp = state.stamp();
        }
        List<Map.Entry<String, Relation>> mine = new ArrayList<>();
        for (Map.Entry<String, Relation> e : state.relations.entrySet()) {
            if (e.getKey().startsWith(c.user.id + "/") && e.getValue().stamp <= timestamp) {
                mine.add(e);
            }
        }
        mine.sort((a, b) -> Long.compare(a.getValue().stamp, b.getValue().stamp));
        JsonArray items = new JsonArray();
        for (Map.Entry<String, Relation> e : page(mine, c)) {
            items.add(friendItem(c.user.id, e.getKey().substring(c.user.id.length() + 1)));
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        JsonObject reply = ok(data);
        reply.addProperty("timestamp", timestamp);
        return reply;
    }

    private static JsonObject friendDelete(Call c) {
        String me = c.user.id;
        String friendId = c.str("friendId");
        if (relation(me, friendId) == null) {
            return fail(404, "对方不是您的好友");
        }
        state.relations.remove(me + "/" + friendId);
        state.relations.remove(friendId + "/" + me);
        state.watching.remove(me, friendId);
        state.watching.remove(friendId, me);
        JsonObject data = new JsonObject();
        data.addProperty("friendId", me);
        push(friendId, "todo_notice", data);
        return ok(null);
    }

    private static JsonObject changeMark(Call c) {
        Relation r = relation(c.user.id, c.str("friendId"));
        if (r == null) {
            return fail(404, "对方不是您的好友");
        }
        r.mark = c.str("mark");
        return ok(null);
    }

    private static JsonObject changeAllowViewLocation(Call c) {
        String friendId = c.str("friendId");
        Relation r = relation(c.user.id, friendId);
        if (r == null) {
            return fail(404, "对方不是您的好友");
        }
        r.allowViewLocation = c.bool("allowViewLocation", r.allowViewLocation);
        if (!r.allowViewLocation) {
            state.watching.remove(friendId, c.user.id);
        }
        return ok(null);
    }

    private static JsonObject applyViewLocation(Call c) {
        String me = c.user.id;
        if (!isMember(me)) {
            return fail(403, "开通会员后才能查看好友位置");
        }
        String friendId = c.str("friendId");
        if (relation(me, friendId) == null) {
            return fail(404, "对方不是您的好友");
        }
        pushTodo(newTodo("view", me, friendId), "view_notice");
        return ok(auth(true));
    }

    private static JsonObject subscribeLocation(Call c) {
        String me = c.user.id;
        String friendId = c.str("friendId");
        if (friendId.isEmpty()) {
            state.watching.remove(me);
            return ok(auth(isMember(me)));
        } else if (!isMember(me)) {
            return ok(auth(false));
        } else if (relation(me, friendId) == null) {
            return fail(404, "对方不是您的好友");
        }
        JsonObject o = friendItem(me, friendId);
        o.addProperty("time", o.get("updateTime").getAsString());
        o.addProperty("auth", true);
        o.addProperty("isfriend", true);
        if (canView(me, friendId)) {
            state.watching.put(me, friendId);
        }
        return ok(o);
    }

    private static JsonObject friendItem(String me, String friendId) {
        User f = state.users.get(friendId);
        Relation r = relation(me, friendId);
        boolean view = canView(me, friendId);
        Loc l = view ? state.locations.get(friendId) : null;
        JsonObject o = new JsonObject();
        o.addProperty("friendId", friendId);
        o.addProperty("phone", f.phone);
        o.addProperty("mark", r.mark);
        o.addProperty("allowViewLocation", r.allowViewLocation);
        o.addProperty("viewLocationAuth", view);
        o.addProperty("latitude", l == null ? 0 : l.latitude);
        o.addProperty("longitude", l == null ? 0 : l.longitude);
        o.addProperty("address", l == null ? "" : l.address);
        o.addProperty("updateTime", l == null ? "" : l.time);
        return o;
    }

    private static JsonObject todoJson(Todo t) {
        User from = state.users.get(t.from);
        JsonObject o = new JsonObject();
        o.addProperty("todoId", t.id);
        o.addProperty("type", t.type);
        o.addProperty("phone", from == null ? "" : from.phone);
        o.addProperty("message", t.type.equals("friend") ? "请求添加您为好友" : "请求查看您的位置");
        o.addProperty("applyTime", t.applyTime);
        o.addProperty("handle", t.handled);
        o.addProperty("agreed", t.agreed);
        return o;
    }

    private static <T> List<T> page(List<T> all, Call c) {
        int size = (int) Math.max(1, c.num("pageSize", 20));
        int from = (int) Math.max(0, (c.num("pageIndex", 1) - 1) * size);
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }

    private static Relation relation(String owner, String friend) {
        return state.relations.get(owner + "/" + friend);
    }

    private static void putRelation(String owner, String friend, String mark, boolean allowViewLocation) {
        Relation r = new Relation();
        r.mark = mark;
        r.allowViewLocation = allowViewLocation;
        r.stamp = state.stamp();
        state.relations.put(owner + "/" + friend, r);
    }

    /** A friend lets the viewer see him when the friend's side of the friendship allows it. */
    private static boolean canView(String viewer, String friend) {
        Relation r = relation(friend, viewer);
        return relation(viewer, friend) != null && r != null && r.allowViewLocation;
    }

    private static Todo newTodo(String type, String from, String to) {
        Todo t = new Todo();
        t.id = state.newId();
        t.type = type;
        t.from = from;
        t.to = to;
        t.applyTime = now();
        state.todos.put(t.id, t);
        return t;
    }

    /** apply_notice / view_notice go to the one asked; todo_notice to the one who asked. */
    private static void pushTodo(Todo t, String type) {
        boolean toApplicant = type.equals("todo_notice");
        User other = state.users.get(toApplicant ? t.to : t.from);
        JsonObject data = new JsonObject();
        data.addProperty("phone", other.phone);
        data.addProperty("todoid", t.id);
        if (toApplicant) {
            data.addProperty("type", t.type);
            data.addProperty("isAgreed", t.agreed);
        }
        push(toApplicant ? t.from : t.to, type, data);
    }

    // ---------------------------------------------------------------- Product

    private static JsonObject productList(Call c) {
        return ok(settings.products);
    }

    private static JsonObject productPay(Call c) {
        String productId = c.str("productId");
        if (product(productId) == null) {
            return fail(404, "商品不存在");
        }
        Order o = newOrder(c.user.id, productId);
        JsonObject pay = new JsonObject();
        pay.addProperty("appid", settings.wxAppId);
        pay.addProperty("partnerid", settings.wxPartnerId);
        pay.addProperty("prepayid", o.prepayid);
        pay.addProperty("package", "Sign=WXPay");
        pay.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
        pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // WeChat pay itself is not here, so nothing can check a real signature: this one only has its form.
        pay.addProperty("sign", UUID.randomUUID().toString().replace("-", "").toUpperCase());
        return ok(pay);
    }

    private static JsonObject productPaid(Call c) {
        Order o = state.orders.get(c.str("prepayid"));
        if (o == null || !o.userId.equals(c.user.id)) {
            return fail(404, "订单不存在");
        } else if (!o.status.equals("paid") && !paymentQuery.isPaid(o.prepayid)) {
            return fail(400, "订单未支付");
        }
        o.status = "paid";
        JsonObject data = new JsonObject();
        data.addProperty("prepayid", o.prepayid);
        data.addProperty("productId", o.productId);
        push(o.userId, "paid_notice", data);
        return ok(auth(true));
    }

    private static JsonObject productCancel(Call c) {
        Order o = state.orders.get(c.str("prepayid"));
        if (o == null || !o.userId.equals(c.user.id)) {
            return fail(404, "订单不存在");
        } else if (!o.status.equals("paid")) {
            o.status = "cancelled";
        }
        return ok(null);
    }

    private static JsonObject product(String id) {
        for (JsonElement e : settings.products) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static Order newOrder(String userId, String productId) {
        Order o = new Order();
        o.prepayid = "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + state.newId();
        o.userId = userId;
        o.productId = productId;
        state.orders.put(o.prepayid, o);
        return o;
    }

    /** A member ("auth") is a user with a paid order. */
    private static boolean isMember(String userId) {
        for (Order o : state.orders.values()) {
            if (o.userId.equals(userId) && o.status.equals("paid")) {
                return true;
            }
        }
        return false;
    }

    private static User userByPhone(String phone) {
        for (User u : state.users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---------------------------------------------------------------- socket

    /** One socket client; the user is the one its last message's authorization named. */
    static class Conn {
        private static long accepted;
        final Socket socket;
        final Writer out;
        // Accept order: only accept() creates clients, one at a time.
        final long order = ++accepted;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        void send(JsonObject message) {
            try {
                synchronized (out) {
                    out.write(encrypt(gson.toJson(message), settings.aesKey) + "\n");
                    out.flush();
                }
            } catch (IOException e) {
                closeQuietly(socket);
            }
        }
    }

    private static void accept(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Conn conn = new Conn(socket);
                synchronized (LOCK) {
                    state.conns.add(conn);
                }
                daemon("backend-client", () -> serve(conn));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private static void serve(Conn conn) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    receive(conn, line.trim());
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            closeQuietly(conn.socket);
            synchronized (LOCK) {
                state.conns.remove(conn);
                state.channels.values().remove(conn);
            }
        }
    }

    private static void receive(Conn conn, String line) {
        String text = decrypt(line, settings.aesKey);
        if (text == null) {
            System.out.println("[backend] socket: undecryptable line dropped");
            return;
        }
        JsonObject msg = JsonParser.parseString(text).getAsJsonObject();
        String type = string(msg, "type");
        String token = string(msg, "authorization");
        synchronized (LOCK) {
            String userId = state.tokens.get(token);
            if (userId == null || !state.users.containsKey(userId)) {
                return;
            }
            // NettyUtils may leave an older client open: notices go to the newest one that spoke,
            // even when the older one's last line is read after the newer one's.
            Conn current = state.channels.get(userId);
            if (current == null || conn.order > current.order) {
                state.channels.put(userId, conn);
            }
            if (type.equals("heartbeat")) {
                JsonObject pong = new JsonObject();
                pong.addProperty("type", "heartbeat");
                conn.send(pong);
            } else if (type.equals("user_location") && msg.has("data") && msg.get("data").isJsonObject()) {
                JsonObject d = msg.getAsJsonObject("data");
                storeLocation(userId, d.get("latitude").getAsDouble(), d.get("longitude").getAsDouble(), string(d, "address"));
            }
        }
    }

    private static void storeLocation(String userId, double latitude, double longitude, String address) {
        Loc l = new Loc();
        l.latitude = latitude;
        l.longitude = longitude;
        l.address = address;
        l.time = now();
        state.locations.put(userId, l);
        for (Map.Entry<String, String> w : state.watching.entrySet()) {
            if (w.getValue().equals(userId) && canView(w.getKey(), userId)) {
                JsonObject data = gson.toJsonTree(l).getAsJsonObject();
                data.addProperty("friendId", userId);
                data.addProperty("phone", state.users.get(userId).phone);
                push(w.getKey(), "friend_location", data);
            }
        }
    }

    private static boolean push(String userId, String type, JsonElement data) {
        Conn conn = state.channels.get(userId);
        if (conn == null) {
            return false;
        }
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.add("data", data);
        conn.send(message);
        return true;
    }

    // ---------------------------------------------------------------- the protocol's encoding

    /** Base64(AES/ECB/PKCS5Padding(UTF-8 text)), key = the AES key's UTF-8 bytes; as the app's EncryUtils. */
    public static String encrypt(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The reverse of encrypt; null when the text is not such a message. */
    public static String decrypt(String base64, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- small helpers

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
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

    private static void daemon(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        t.start();
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
