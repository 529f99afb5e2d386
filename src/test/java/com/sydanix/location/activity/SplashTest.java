/*
 * Robolectric tests that drive SplashActivity through its start paths: the consent dialog on a
 * first launch, backing out during the countdown, cancelling consent, and an agreed, logged-in
 * user going through the location and permission checks to HomeActivity. setUp clears the backend
 * and app state and turns both location providers on, so only the test that switches them off sees
 * the blocking dialog. Time is moved by idling the main looper for set durations, so the splash's
 * delays run without real waiting. Each test reads what was opened next from the activity's
 * started-activity queue.
 */
package com.sydanix.location.activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.sydanix.location.R;
import com.sydanix.location.TestBackend;
import com.sydanix.location.Ui;
import com.sydanix.location.global.GlobalSetting;
import com.sydanix.location.service.LocationService;
import com.sydanix.location.view.PermissionDialog;
import com.sydanix.location.view.ProtocolDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, from the splash screen to login or home. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private Application app;
    private LocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        // Cleared before each test so users, tokens or consent stored by an earlier test in the
        // same process do not change which path the splash takes.
        TestBackend.reset();
        Ui.resetApp();
        app = RuntimeEnvironment.getApplication();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are on by default, so the location-off dialog appears only where a test
        // switches them off.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @Test
    public void firstLaunchAsksConsentThenOpensLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("版本号：V1.0.0", ((TextView) splash.findViewById(R.id.version)).getText().toString());
        // The consent dialog is read only after the Sys/Init answer has been stored in
        // GlobalSetting.
        Ui.waitFor("Sys/Init", () -> GlobalSetting.getInstance().getInitData() != null);

        ProtocolDialog dialog = (ProtocolDialog) ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.tv_content);
        // The dialog text carries clickable spans; the test relies on the first opening
        // AgreementActivity and the second PrivacyActivity.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // onClick is called directly on the span, so no touch event or layout is needed.
        links[0].onClick(content);
        assertEquals(AgreementActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        links[1].onClick(content);
        assertEquals(PrivacyActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // Agreeing is stored at once, before any delay runs.
        dialog.findViewById(R.id.btn_agree).performClick();
        assertTrue(GlobalSetting.getInstance().isAgree());
        // Two seconds after agreeing, nothing has opened yet; after two more (four in all), login
        // has. The countdown therefore ends between 2 s and 4 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Ui.follow(splash, LoginActivity.class);
        // The splash finishes itself when it hands over to login.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backingOutDuringTheCountdownOpensNothing() {
        // The controller is kept so the activity can be taken through pause, stop and destroy.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // Four seconds is past the point where the first test saw login open. Nothing may start,
        // so leaving the splash must drop the pending navigation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void cancellingConsentFinishesTheSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Cancel does not open another screen; it ends the splash.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void agreedUserWithTokenPassesTheChecksToHome() {
        TestBackend.register("13800000001", "123456");
        Ui.agree();
        Ui.loggedIn("13800000001", "123456");
        // Location is switched off while the permission is granted, so the location check is the
        // only thing that blocks.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();

        // Location off: the blocking dialog, whose button opens the location settings.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the connectivity broadcast. The splash answers it with the location-off
        // dialog, which is the latest dialog read next.
        shadowOf(Looper.getMainLooper()).idle();
        PermissionDialog gpsDialog = (PermissionDialog) ShadowDialog.getLatestDialog();
        assertTrue(gpsDialog.isShowing());
        gpsDialog.findViewById(R.id.btn_setting).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());

        // Location on: the dialog goes, the permission is there, the service starts, then home.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Turning one provider on and announcing it makes the splash check again. The dialog is
        // dismissed and, with the permission present, LocationService is started.
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!gpsDialog.isShowing());
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        // Four seconds covers the countdown, after which the user with a token goes to home rather
        // than to login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
