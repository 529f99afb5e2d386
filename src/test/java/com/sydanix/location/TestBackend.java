package com.sydanix.location;

import backend.BackendServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * The backend stand-in (stubs/backend), started once in the test JVM at the address the manifest
 * names, and what the tests need to set it up and watch it.
 */
public final class TestBackend {

    private TestBackend() {
    }

    /** Starts the server unless it runs already. */
    public static synchronized void start() {
        lockPorts();
        if (!BackendServer.isRunning()) {
            try {
                BackendServer.start(BackendServer.loadSettings());
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
        }
    }

    /**
     * The ports are the manifest's, so test JVMs that run at once on one machine take turns: the
     * lock is held until this JVM ends (a JVM-wide property, as each Robolectric sandbox loads this
     * class anew).
     */
    private static void lockPorts() {
        if (System.getProperties().containsKey("backend.test.lock")) {
            return;
        }
        try {
            FileChannel channel = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "location-backend-test.lock"),
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            System.getProperties().put("backend.test.lock", channel.lock());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the server if needed; then no users, no orders, default settings, billing unpaid. */
    public static synchronized void reset() {
        start();
        try {
            BackendServer.Settings defaults = BackendServer.loadSettings();
            BackendServer.settings().init = defaults.init;
            BackendServer.settings().products = defaults.products;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        BackendServer.reset();
    }

    /** Whether registration asks for the SMS code (Sys/Init's isNeetSmsCode). */
    public static void setNeedSmsCode(boolean need) {
        BackendServer.settings().init.addProperty("isNeetSmsCode", need);
    }

    /** Registers the user directly; returns his id (a friendId for the others). */
    public static String register(String phone, String password) {
        return BackendServer.registerUser(phone, password);
    }

    /** Makes the registered user a member: an order for the first product, paid as billing answers here. */
    public static void makeMember(String phone, String password) {
        String token = login(phone, password);
        JsonObject pay = new JsonObject();
        pay.addProperty("productId", BackendServer.settings().products.get(0).getAsJsonObject().get("id").getAsString());
        JsonObject order = new JsonObject();
        order.addProperty("prepayid", post(token, "/Api/Product/Pay", pay).getAsJsonObject("data").get("prepayid").getAsString());
        BackendServer.PaymentQuery before = BackendServer.paymentQuery;
        setPaymentPaid(true);
        try {
            post(token, "/Api/Product/Paid", order);
        } finally {
            BackendServer.paymentQuery = before;
        }
    }

    /** What WeChat's order query answers from now on (reset makes it unpaid again). */
    public static void setPaymentPaid(boolean paid) {
        BackendServer.paymentQuery = paid ? prepayid -> true : BackendServer.UNPAID;
    }

    public static void befriend(String phoneA, String phoneB, boolean mayViewEachOther) {
        BackendServer.befriend(phoneA, phoneB, mayViewEachOther);
    }

    public static String lastSmsCode(String phone) {
        return BackendServer.lastSmsCode(phone);
    }

    /** Logs in as another user, for acting through {@link #post}; null on a wrong password. */
    public static String login(String phone, String password) {
        return BackendServer.login(phone, password);
    }

    /** A REST call as the app makes it, e.g. post(token, "/Api/Friend/Apply", body); returns the reply. */
    public static JsonObject post(String token, String path, JsonObject body) {
        BackendServer.Settings s = BackendServer.settings();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + s.host + ":" + s.httpPort + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (token != null) {
                c.setRequestProperty("Authorization", "Bearer " + token);
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return JsonParser.parseString(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the user's socket client is connected and has named him. */
    public static boolean isConnected(String phone) {
        return BackendServer.isConnected(phone);
    }

    /** Sends {type, data} to the user's socket client; false when he has none. */
    public static boolean sendNotice(String phone, String type, JsonObject data) {
        return BackendServer.sendNotice(phone, type, data);
    }

    /** As if the user's app sent user_location: stored and forwarded to those watching him. */
    public static void userLocation(String phone, double latitude, double longitude, String address) {
        BackendServer.userLocation(phone, latitude, longitude, address);
    }

    /** The user's orders, oldest first: {prepayid, userId, productId, status} (created, cancelled or paid). */
    public static JsonArray orders(String phone) {
        return BackendServer.orders(phone);
    }

    /** {latitude, longitude, address, time} the user last sent, or null. */
    public static JsonObject lastLocation(String phone) {
        return BackendServer.lastLocation(phone);
    }
}
