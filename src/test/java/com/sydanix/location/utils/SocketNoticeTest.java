/*
 * Runs the app's screens and its location service under Robolectric against a backend started in
 * the same JVM, and checks what travels over the app's TCP socket. setUp clears backend and app
 * state, registers two paid members and logs the first one in. homeWithFix then opens the home
 * screen, starts the location service and feeds one GPS fix, and returns only after a single
 * socket client has named the user for 1.5 s. Tests act as the friend through REST calls or push
 * notices straight onto the socket, then look for the resulting dialogs, list rows and map moves.
 * The last test builds NettyTcpClient instances by hand to follow heartbeats, reconnects and the
 * retry limit.
 */
package com.sydanix.location.utils;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sydanix.location.R;
import com.sydanix.location.TestBackend;
import com.sydanix.location.Ui;
import com.sydanix.location.activity.AboutActivity;
import com.sydanix.location.activity.HomeActivity;
import com.sydanix.location.application.MyApplication;
import com.sydanix.location.global.GlobalSetting;
import com.sydanix.location.netty.client.NettyTcpClient;
import com.sydanix.location.netty.client.listener.NettyClientListener;
import com.sydanix.location.service.LocationService;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live socket between the app (NettyUtils, NettyTcpClient) and the backend stand-in,
 * and every notice it carries, through the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketNoticeTest {

    /**
     * Both phones match the backend's PHONE pattern, a 1 followed by ten digits; the backend looks
     * users up by these exact strings.
     */
    private static final String ME = "13800000001";
    private static final String FRIEND = "13800000002";
    private static final String PW = "abc123";

    /**
     * ME's user id as the backend issued it, needed where an endpoint takes friendId rather than a
     * phone.
     */
    private String meId;
    /**
     * Both set by homeWithFix; service stays null in a test that never calls it, which tearDown
     * relies on.
     */
    private ActivityController<HomeActivity> home;
    private ServiceController<LocationService> service;

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
        Ui.resetApp();
        Ui.agree();
        meId = TestBackend.register(ME, PW);
        TestBackend.register(FRIEND, PW);
        // Membership is a paid order at the backend. Without it Friend/Apply and SubscribeLocation
        // answer auth false and ApplyViewLocation fails with 403, so no notice these tests wait
        // for would be pushed.
        TestBackend.makeMember(ME, PW);
        TestBackend.makeMember(FRIEND, PW);
        Ui.loggedIn(ME, PW);
    }

    @After
    public void tearDown() {
        // A test that already destroyed the service sets the field to null, so it is not destroyed
        // twice.
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void fixConnectsSocketWithPositionAndServiceEndEndsIt() {
        homeWithFix(39.915, 116.404);
        // The backend stores a location only from a user_location socket message or a direct call,
        // so a stored fix shows the socket is up and carried the position.
        Ui.waitFor("the position at the backend", () -> TestBackend.lastLocation(ME) != null);
        assertEquals(39.915, TestBackend.lastLocation(ME).get("latitude").getAsDouble(), 1e-9);
        assertEquals(116.404, TestBackend.lastLocation(ME).get("longitude").getAsDouble(), 1e-9);

        service.destroy();
        // Cleared so tearDown does not destroy the service a second time.
        service = null;
        Ui.waitFor("the socket to close", () -> !TestBackend.isConnected(ME));
        // Every client the app made is gone, none left to reconnect or heartbeat.
        Ui.waitFor("no socket client left", () -> Ui.nettyThreads() == 0);
    }

    @Test
    public void applyAndViewNoticesAskOnTheCurrentScreen() {
        HomeActivity homeActivity = homeWithFix(39.915, 116.404);
        String friendToken = TestBackend.login(FRIEND, PW);
        TestBackend.post(friendToken, "/Api/Friend/Apply", json("{phone:'" + ME + "',mark:'老王'}"));
        // Friend/Apply pushes apply_notice to the asked user's socket; the dialog must show its
        // text and belong to the screen in front.
        Dialog dialog = noticeDialog(FRIEND + "申请添加您为好友");
        assertSame(homeActivity, ownerOf(dialog));
        dialog.findViewById(R.id.btn_config).performClick();
        // Accepting goes through Friend/Handle; the re-read friend list must now hold FRIEND's
        // phone.
        Ui.waitFor("the friend in the list", () -> texts(friendList()).contains(FRIEND));

        // On another screen (about, from the mine tab) he asks to view my location; I refuse.
        homeActivity.findViewById(R.id.lay_about).performClick();
        AboutActivity about = Ui.follow(homeActivity, AboutActivity.class);
        // Pausing and stopping home leaves About as the only resumed screen, so the next notice
        // must pick it as the dialog's owner.
        home.pause().stop();
        TestBackend.post(friendToken, "/Api/Friend/ApplyViewLocation", json("{friendId:'" + meId + "'}"));
        dialog = noticeDialog(FRIEND + "申请查看您的位置");
        assertSame(about, ownerOf(dialog));
        dialog.findViewById(R.id.btn_cancel).performClick();
        Ui.waitFor("the request refused", () -> {
            JsonObject todo = TestBackend.post(GlobalSetting.getInstance().getAccessToken(),
                    "/Api/Friend/TodoList", new JsonObject()).getAsJsonArray("data").get(0).getAsJsonObject();
            return todo.get("type").getAsString().equals("view") && todo.get("handle").getAsBoolean()
                    && !todo.get("agreed").getAsBoolean();
        });
    }

    @Test
    public void todoNoticeRefreshesListAndFriendLocationMovesMapOnlyWhileWatching() {
        HomeActivity homeActivity = homeWithFix(39.915, 116.404);
        // I ask him (as the add-friend screen does); he agrees on his phone.
        TestBackend.post(GlobalSetting.getInstance().getAccessToken(), "/Api/Friend/Apply", json("{phone:'" + FRIEND + "'}"));
        String friendToken = TestBackend.login(FRIEND, PW);
        JsonObject handle = new JsonObject();
        handle.add("todoId", TestBackend.post(friendToken, "/Api/Friend/TodoList", new JsonObject())
                .getAsJsonArray("data").get(0).getAsJsonObject().get("todoId"));
        handle.addProperty("isAgreed", true);
        TestBackend.post(friendToken, "/Api/Friend/Handle", handle);
        Ui.waitFor("the friend in the list", () -> texts(friendList()).contains(FRIEND));

        // Watch him from his row: his moves come over the socket to the map and the panel.
        ((ViewGroup) friendList()).getChildAt(1).findViewById(R.id.btn_location).performClick();
        // The row's location button subscribes to FRIEND. Handle gave FRIEND's side of the
        // friendship allowViewLocation true, so the backend records ME as a watcher.
        Ui.waitFor("watching", () -> GlobalSetting.getInstance().isLocationFriend());
        // Stored as if FRIEND's phone had sent it; the backend forwards it as friend_location to
        // each watcher allowed to see him, here ME.
        TestBackend.userLocation(FRIEND, 31.2304, 121.4737, "上海市黄浦区");
        BaiduMap map = ((MapView) homeActivity.findViewById(R.id.map_vew)).getMap();
        // The map target is null until the map has moved, then must land on the new latitude
        // within 1e-9.
        Ui.waitFor("his marker moved", () -> map.getMapStatus().target != null
                && Math.abs(map.getMapStatus().target.latitude - 31.2304) < 1e-9);
        assertEquals("上海市黄浦区", ((TextView) homeActivity.findViewById(R.id.tv_me_location)).getText().toString());
        assertEquals(View.VISIBLE, homeActivity.findViewById(R.id.lay_friend_info).getVisibility());

        // The locate button ends the watching; a late friend_location is dropped.
        homeActivity.findViewById(R.id.img_location).performClick();
        Ui.waitFor("not watching", () -> !GlobalSetting.getInstance().isLocationFriend());
        // Latitude on show when watching ended; the late notice must leave it unchanged.
        double shown = map.getMapStatus().target.latitude;
        // sendNotice bypasses the backend's watcher list, so dropping the message is up to the
        // app; true only means the backend had a socket for ME.
        assertTrue(TestBackend.sendNotice(ME, "friend_location",
                json("{latitude:22.5431,longitude:114.0579,address:'深圳市福田区',time:'2024-01-01 12:00:00'}")));
        // A notice sent behind it shows once the late one has been handled.
        TestBackend.sendNotice(ME, "view_notice", json("{phone:'" + FRIEND + "',todoid:'0'}"));
        // Both notices share one socket and arrive in order, so once this dialog shows, the
        // friend_location ahead of it has been handled.
        noticeDialog(FRIEND + "申请查看您的位置");
        assertEquals(shown, map.getMapStatus().target.latitude, 1e-9);
        assertFalse(texts(homeActivity.findViewById(R.id.lay_info)).contains("深圳"));
    }

    @Test
    public void clientHeartbeatsReconnectsAndStopsOnDisconnectOrAtItsLimit() throws Exception {
        // Copy-on-write lists, because the listener adds from the client's threads while the test
        // thread reads them in its wait conditions.
        List<Integer> states = new CopyOnWriteArrayList<>();
        List<String> received = new CopyOnWriteArrayList<>();
        // Up to 3 reconnects against the backend's port; status codes and raw encrypted messages
        // land in the two lists.
        NettyTcpClient client = client(MyApplication.getNettyPort(), 3, states, received);
        client.connect();
        // Only the heartbeat names me, and the stand-in answers it.
        Ui.waitFor("the heartbeat naming me", () -> TestBackend.isConnected(ME));
        // The backend answers each heartbeat with an encrypted {"type":"heartbeat"}; the first
        // received message, decrypted with the app's AES key, must be that answer.
        Ui.waitFor("the heartbeat's answer", () -> !received.isEmpty()
                && EncryUtils.Decrypt(received.get(0), MyApplication.getAesKey()).contains("\"heartbeat\""));

        // The backend goes away and comes back: the client reconnects by itself.
        BackendServer.stop();
        // Restarting in finally keeps a backend running for later tests even when the loss is
        // never reported.
        try {
            Ui.waitFor("the loss reported", () -> states.contains(0));
        } finally {
            TestBackend.start();
        }
        // A 1 after the first 0 means the client came back by itself: for states [1, 0, -1, 1],
        // lastIndexOf(1) is 3 and indexOf(0) is 1.
        Ui.waitFor("reconnected", () -> states.lastIndexOf(1) > states.indexOf(0));
        client.disconnect();
        Ui.waitFor("closed", () -> states.get(states.size() - 1) == 0);
        // The pause gives any reconnect after disconnect time to show up; the last state must
        // still be 0.
        Thread.sleep(2500);
        assertEquals(0, (int) states.get(states.size() - 1));

        // Nobody listening: one attempt and then the 2 allowed retries, no more.
        int freePort;
        // Binding port 0 gets a free port from the OS; closing the socket at once leaves nothing
        // listening there.
        try (ServerSocket s = new ServerSocket(0)) {
            freePort = s.getLocalPort();
        }
        List<Integer> failures = new CopyOnWriteArrayList<>();
        NettyTcpClient refused = client(freePort, 2, failures, received);
        refused.connect();
        // With maxReconnects 2, each failed attempt adds -1; the pause then checks that no fourth
        // attempt follows.
        Ui.waitFor("three failures", () -> failures.size() == 3);
        Thread.sleep(2500);
        assertEquals("[-1, -1, -1]", failures.toString());
        refused.disconnect();
    }

    // ------------------------------------------------------------------ helpers

    /** Home after the splash's permission grant; the location service runs and a fix arrives. */
    private HomeActivity homeWithFix(double latitude, double longitude) {
        // Grants both location permissions on the shadow application and sets the app's permission
        // flag, as the splash does after a grant.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        GlobalSetting.getInstance().setHasPermission(true);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // setup() takes the activity through create, start and resume; the service only gets
        // onCreate.
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        service = Robolectric.buildService(LocationService.class).create();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        // The shadow location manager hands this fix to listeners registered for the GPS provider.
        shadowOf(locationManager).simulateLocation(fix);
        // The service's Sys/Init answer and home's each connect; the later client replaces the first.
        Ui.waitFor("one socket client naming " + ME, () -> oneClientFor(1500));
        return home.get();
    }

    /**
     * Start of the current run in which oneClientFor's condition held; 0 while it does not.
     */
    private long settledSince;

    /**
     * True only once the backend sees ME connected and nettyThreads() gives 1 without a break for
     * millis: held from t=1000 with millis 1500, the first true comes at a call at or after
     * t=2500, and one failed check in between resets the start.
     */
    private boolean oneClientFor(long millis) {
        if (!TestBackend.isConnected(ME) || Ui.nettyThreads() != 1) {
            settledSince = 0;
            return false;
        }
        if (settledSince == 0) {
            settledSince = System.currentTimeMillis();
        }
        return System.currentTimeMillis() - settledSince >= millis;
    }

    /**
     * maxReconnects caps retries after the first attempt, as the last test counts; heartbeats
     * carry NettyUtils' heartbeat data.
     */
    private static NettyTcpClient client(int port, int maxReconnects, List<Integer> states, List<String> received) {
        NettyTcpClient client = new NettyTcpClient.Builder()
                .setHost(MyApplication.getNettyHost())
                .setTcpPort(port)
                .setMaxReconnectTimes(maxReconnects)
                .setReconnectIntervalTime(1)
                .setSendheartBeat(true)
                .setHeartBeatInterval(1)
                .setHeartBeatData(NettyUtils.heartBeatData())
                .setIndex(0)
                .build();
        client.setListener(new NettyClientListener<String>() {
            @Override
            public void onClientStatusConnectChanged(int statusCode, int index) {
                states.add(statusCode);
            }

            @Override
            public void onMessageResponseClient(String msg, int index) {
                received.add(msg);
            }
        });
        return client;
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * Only the latest dialog is checked; it must be showing, with content somewhere among its view
     * texts, and that dialog is returned.
     */
    private static Dialog noticeDialog(String content) {
        Ui.waitFor("the dialog '" + content + "'", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(content));
        return ShadowDialog.getLatestDialog();
    }

    /** The screen a dialog shows on (Dialog wraps it in its theme). */
    private static Context ownerOf(Dialog dialog) {
        return ((ContextWrapper) dialog.getContext()).getBaseContext();
    }

    /**
     * Measures and lays out the list at an exact 480x2000 px so it has built its row views before
     * tests read or click its children.
     */
    private View friendList() {
        View list = home.get().findViewById(R.id.recycler_friends);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /**
     * Depth-first walk that adds each TextView's text followed by a newline, so a contains check
     * matches text anywhere in the tree; a plain View adds nothing.
     */
    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
