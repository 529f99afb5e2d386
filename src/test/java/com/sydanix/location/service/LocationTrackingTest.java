/*
 * Robolectric tests that follow the location flow. A permission answer starts or stops
 * LocationService, and simulated GPS fixes reach the backend over the socket and appear on the
 * map, the LocationFragment panel and the friend list's "me" row. Further tests cover the
 * background notification, the locate button, the upload switch and the network and location-off
 * dialog. setUp runs Rx IO work immediately, logs ME in and places a shadowed geocoder in the
 * shared LocationClient, so every fix resolves to STREET. The helpers are used in a fixed order.
 * askPermission or homeWithLocation leads the activity to request the service. startService builds
 * the service from that request, and only after that does fix feed positions into it. tearDown
 * undoes the Rx hook and destroys any service that was built.
 */
package com.sydanix.location.service;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;


import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.sydanix.location.R;
import com.sydanix.location.TestBackend;
import com.sydanix.location.Ui;
import com.sydanix.location.activity.HomeActivity;
import com.sydanix.location.activity.PermissionSettingActivity;
import com.sydanix.location.application.AppConfig;
import com.sydanix.location.application.MyApplication;
import com.sydanix.location.fragment.LocationFragment;
import com.sydanix.location.global.GlobalSetting;
import com.sydanix.location.utils.PermissionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the permission to the service, the device's fixes to the socket, the map,
 * the panel and the "me" row; the background notification, the locate button, the upload switch,
 * the blocking dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {

    private static final String ME = "13800000001";
    private static final String FRIEND = "13800000002";
    private static final String PW = "123456";
    /**
     * The single address the planted geocoder returns for any point. assertShown expects it in
     * both the panel and the "me" row.
     */
    private static final String STREET = "北京市海淀区中关村大街1号";
    /**
     * Requested, granted and answered as a pair; askPermission gives both entries the same result.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private Application app;
    private LocationManager locationManager;
    /**
     * Held so a test can pause, stop, restart and resume home.
     */
    private ActivityController<HomeActivity> home;
    /**
     * Set only by startService; it stays null in tests that never build the service, which
     * tearDown checks.
     */
    private ServiceController<LocationService> service;

    @Before
    public void setUp() throws Exception {
        // Home and the service each answer the first fix's Sys/Init with a socket client of their
        // own. Requests run as they are made, so both answers land before the next fix, and a move
        // goes to the last client, not to one about to be replaced.
        RxJavaHooks.setOnIOScheduler(io -> Schedulers.immediate());
        TestBackend.reset();
        Ui.resetApp();
        app = RuntimeEnvironment.getApplication();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are on, so the blocking dialog appears only in the test that turns them
        // off.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        TestBackend.register(ME, PW);
        Ui.agree();
        Ui.loggedIn(ME, PW);
        // The device's geocoder knows this street.
        Address street = new Address(Locale.CHINA);
        street.setAddressLine(0, STREET);
        Geocoder geocoder = new Geocoder(app, Locale.CHINA);
        shadowOf(geocoder).setFromLocation(Collections.singletonList(street));
        // The private geocoder field of the LocationClient held by MyApplication is replaced, so
        // the client resolves fixes through the geocoder whose answer is set above.
        Field field = LocationClient.class.getDeclaredField("geocoder");
        field.setAccessible(true);
        field.set(MyApplication.getLocationClient(), geocoder);
    }

    @After
    public void tearDown() {
        // Restores the normal IO scheduler so later tests do not inherit immediate execution.
        RxJavaHooks.reset();
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void grantedPermissionTracksSendsShowsAndNotifiesInBackground() {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = home.get();
        // The dialog shown by home at setup is answered with a grant, and the activity then asks
        // Android for the service.
        askPermission(activity, PERMISSION_GRANTED);
        startService();

        // The first fix: kept, Sys/Init, the socket, the position sent; map, panel and "me" row.
        fix(39.9800, 116.3000);
        // After the idle in fix, the new position is already stored in GlobalSetting, before any
        // network step.
        assertEquals(39.98, GlobalSetting.getInstance().getLocation().getLatitude(), 0);
        Ui.waitFor("the socket and the first position", () -> TestBackend.isConnected(ME) && sentLatitude() == 39.98);
        // The first client is gone and the last one has spoken.
        Ui.waitFor("one socket client", () -> Ui.nettyThreads() == 1 && TestBackend.isConnected(ME));
        // The first fix also produced the Sys/Init answer.
        assertNotNull(GlobalSetting.getInstance().getInitData());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_vew).getVisibility());
        assertShown(activity, 39.98, 116.30);

        // Moved: sent and shown.
        fix(39.9850, 116.3050);
        Ui.waitFor("the move sent", () -> sentLatitude() == 39.985);
        assertShown(activity, 39.985, 116.305);

        // To the background: the foreground notification; back: it goes.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending home to the background makes the service post notification 1 with the background
        // text; resuming removes it.
        home.pause().stop();
        assertEquals(app.getString(R.string.location_background),
                shadowOf(shadowOf(notifications).getNotification(1)).getContentText().toString());
        home.restart().resume();
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void refusedPermissionStopsTrackingAndTheSettingsScreenBringsItBack() {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = home.get();
        // On a denial, the stored permission flag turns false and the service is asked to stop.
        // The stopped-service queue shows that stop request.
        askPermission(activity, PERMISSION_DENIED);
        assertFalse(GlobalSetting.getInstance().isHasPermission());
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Refused for good: the locate button's dialog opens the app's settings screen instead.
        shadowOf(Looper.getMainLooper()).idle();
        // With the permission refused, the locate button shows a dialog. Its confirm button starts
        // the app-details settings for a result and shows a toast.
        activity.findViewById(R.id.img_location).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_config).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("请在设置中开启定位权限", ShadowToast.getTextOfLatestToast());
        // The permission is granted while away, and the return uses RESULT_CANCELED. The flag
        // still turns true, so home checks the permission again on return rather than trusting the
        // result code.
        shadowOf(app).grantPermissions(PERMISSIONS);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(GlobalSetting.getInstance().isHasPermission());
        // The return also asks for the service again, which startService asserts and builds.
        startService();
    }

    @Test
    public void uploadSwitchIsSavedAtOnceAndUsedForEachSend() throws Exception {
        // Starts with the permission granted and the service running, so fixes flow from the
        // start.
        HomeActivity activity = homeWithLocation();

        // Mine tab -> permission setting: the switch shows the stored state; off is saved at once.
        activity.findViewById(R.id.img_menu).performClick();
        activity.findViewById(R.id.lay_permission).performClick();
        // Ui.follow takes the started PermissionSettingActivity.
        PermissionSettingActivity settings = Ui.follow(activity, PermissionSettingActivity.class);
        Switch upload = settings.findViewById(R.id.permission_switch);
        // The switch starts checked, matching the stored upload setting.
        assertTrue(upload.isChecked());
        upload.performClick();
        // One click saves the setting at once; leaving the screen is not needed.
        assertFalse(AppConfig.isUploadLocation());

        // Off: neither the socket's connect nor a move sends the position.
        fix(39.9800, 116.3000);
        // Waiting for Sys/Init means the socket client exists. The second fix is then a move that
        // would be sent if upload were on.
        Ui.waitFor("Sys/Init", () -> GlobalSetting.getInstance().getInitData() != null);
        fix(39.9900, 116.3100);
        // With upload off, the fix is still kept locally.
        assertEquals(39.99, GlobalSetting.getInstance().getLocation().getLatitude(), 0);
        Thread.sleep(500);
        // After half a second of real time for any send to arrive, the backend still has no
        // position for ME.
        assertNull(TestBackend.lastLocation(ME));

        upload.performClick();
        assertTrue(AppConfig.isUploadLocation());
        fix(39.9950, 116.3150);
        // Turning the switch back on makes the next fix, at latitude 39.995, reach the backend.
        Ui.waitFor("upload on again", () -> sentLatitude() == 39.995);
    }

    @Test
    public void locateButtonRecentresAndEndsWatching() {
        TestBackend.register(FRIEND, PW);
        // ME is a member, so the search below shows the friend without the product list. The
        // friend lets ME see his position.
        TestBackend.makeMember(ME, PW);
        TestBackend.befriend(ME, FRIEND, true);
        TestBackend.userLocation(FRIEND, 31.2300, 121.4700, "上海市黄浦区人民大道200号");
        HomeActivity activity = homeWithLocation();
        fix(39.9800, 116.3000);
        BaiduMap map = ((MapView) activity.findViewById(R.id.map_vew)).getMap();

        // The map dragged away: the button brings it back.
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(30, 120)));
        activity.findViewById(R.id.img_location).performClick();
        // The button centres on the last fix, latitude 39.98, not on the dragged point.
        assertEquals(39.98, map.getMapStatus().target.latitude, 0);
        // ButterKnife takes the next click once the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();

        // Watching the friend found by search; the button ends it and shows me again.
        ((EditText) activity.findViewById(R.id.et_mobile)).setText(FRIEND);
        activity.findViewById(R.id.btn_search).performClick();
        // A search for the friend starts watching him and centres on his position at 31.23.
        Ui.waitFor("the friend on the map", () -> GlobalSetting.getInstance().isLocationFriend());
        assertEquals(31.23, map.getMapStatus().target.latitude, 0);
        activity.findViewById(R.id.img_location).performClick();
        // The locate button stops the watch, and assertShown confirms ME's place is back
        // everywhere.
        Ui.waitFor("watching ended", () -> !GlobalSetting.getInstance().isLocationFriend());
        assertShown(activity, 39.98, 116.30);
    }

    @Test
    public void networkOrLocationOffBlocksUntilOnAgain() {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = home.get();

        // Both providers off, announced by broadcast, bring up the dialog with the open_gps_tip
        // text.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        broadcast(LocationManager.PROVIDERS_CHANGED_ACTION);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.open_gps_tip), text(dialog.getWindow().getDecorView(), R.id.tv_content));
        dialog.findViewById(R.id.btn_setting).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Turning the network provider on alone is enough to dismiss the dialog.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        broadcast(LocationManager.PROVIDERS_CHANGED_ACTION);
        assertFalse(dialog.isShowing());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network counts as offline and brings up a dialog with the no_network text.
        // Restoring the saved network info and broadcasting again dismisses it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.no_network), text(dialog.getWindow().getDecorView(), R.id.tv_content));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertFalse(dialog.isShowing());
    }

    /** The no-permission dialog's button, then the system's request answered. */
    private void askPermission(HomeActivity activity, int result) {
        // The no-permission dialog's confirm button requests the permissions with
        // REQUEST_CODE_PERMISSION.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_config).performClick();
        assertEquals(PermissionUtils.REQUEST_CODE_PERMISSION, shadowOf(activity).getLastRequestedPermission().requestCode);
        if (result == PERMISSION_GRANTED) {
            // On a grant, the shadow application is granted too, so later permission checks agree
            // with the answer delivered below.
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        // The result is delivered straight to the activity, as the system would after its own
        // dialog.
        activity.onRequestPermissionsResult(PermissionUtils.REQUEST_CODE_PERMISSION, PERMISSIONS, new int[]{result, result});
    }

    /** The latitude the backend holds for me, NaN for none. */
    private static double sentLatitude() {
        // NaN equals no number, so a wait such as sentLatitude() == 39.98 keeps waiting until the
        // backend holds a position.
        return TestBackend.lastLocation(ME) == null ? Double.NaN : TestBackend.lastLocation(ME).get("latitude").getAsDouble();
    }

    /** Home with the permission already granted: the dialog's button starts the service at once. */
    private HomeActivity homeWithLocation() {
        // The permission is granted before setup, so the dialog's button starts the service
        // without a system request.
        shadowOf(app).grantPermissions(PERMISSIONS);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_config).performClick();
        startService();
        return home.get();
    }

    /** Android starts the service the activity asked for. */
    private void startService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), intent.getComponent().getClassName());
        // The service is built from the exact intent the activity queued, then created and started
        // with flags 0 and start id 1.
        service = Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1);
    }

    /** A fix from the device, a scan span (5 s) after the last one. */
    private void fix(double latitude, double longitude) {
        // Each fix comes five seconds of looper time after the previous one, one scan span apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Wall-clock and elapsed times are set to now so the fix carries current times.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow LocationManager hands the location to its listeners, and the idle runs the
        // callbacks those listeners posted.
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling lets the receivers run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The map's marker and centre, the panel and the friends list's "me" row show the place. */
    private void assertShown(HomeActivity activity, double latitude, double longitude) {
        BaiduMap map = ((MapView) activity.findViewById(R.id.map_vew)).getMap();
        // Comparing LatLng strings checks both coordinates of the map centre in one equality.
        assertEquals(new LatLng(latitude, longitude).toString(), map.getMapStatus().target.toString());
        // Exactly one marker: the own position, with no marker left over from an earlier place.
        assertEquals(1, map.getMarkers().size());
        assertEquals(latitude, map.getMarkers().get(0).getPosition().latitude, 0);
        View panel = null;
        // The loop keeps the view of the last LocationFragment found; if none exists, panel stays
        // null and the text lookup below fails.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            panel = f instanceof LocationFragment ? f.getView() : panel;
        }
        assertEquals(STREET, text(panel, R.id.tv_me_location));
        // The panel shows the plain Double.toString form, so 116.30 is expected as "116.3".
        assertEquals(Double.toString(longitude), text(panel, R.id.tv_me_longitude));
        assertEquals(Double.toString(latitude), text(panel, R.id.tv_me_latitude));
        // The prefix only checks that an update time with a year starting in 20 is shown.
        assertTrue(text(panel, R.id.tv_update_time).startsWith("更新时间：20"));
        assertEquals(ME, text(panel, R.id.my_mobile));
        RecyclerView friends = activity.findViewById(R.id.recycler_friends);
        // Laying out the list creates its view holders, so row 0 can be found without a measure
        // pass.
        friends.layout(0, 0, 480, 800);
        View me = friends.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(app.getString(R.string.myself) + ME + STREET, text(me, R.id.tv_mark) + text(me, R.id.tv_phone) + text(me, R.id.tv_address));
        assertTrue(text(me, R.id.tv_update_time).startsWith("更新时间：20"));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
