package com.sydanix.location.activity;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sydanix.location.R;
import com.sydanix.location.TestBackend;
import com.sydanix.location.Ui;
import com.sydanix.location.application.AppConfig;
import com.sydanix.location.global.GlobalSetting;
import com.sydanix.location.service.LocationService;
import com.sydanix.location.view.AgreementTipDialog;
import com.sydanix.location.view.CommDialog;
import com.sydanix.location.view.NoScrollViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the home screen, its tabs, the unread badge, back twice, the permission dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    private Application app;
    private LocationManager lm;

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
        Ui.resetApp();
        app = RuntimeEnvironment.getApplication();
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        TestBackend.register("13800000001", "123456");
        Ui.agree();
        Ui.loggedIn("13800000001", "123456");
    }

    private static void apply(String from, String to) {
        TestBackend.register(from, "123456");
        TestBackend.makeMember(from, "123456");
        JsonObject body = new JsonObject();
        body.addProperty("phone", to);
        body.addProperty("mark", "");
        body.addProperty("allowViewLocation", true);
        TestBackend.post(TestBackend.login(from, "123456"), "/Api/Friend/Apply", body);
    }

    @Test
    public void tabsBadgeAndBackTwice() {
        apply("13800000002", "13800000001");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView badge = home.findViewById(R.id.view_unread);
        Ui.waitFor("the unread badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        // No permission yet: the dialog offers the request; cancel closes it.
        CommDialog dialog = (CommDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());

        RadioGroup tabs = home.findViewById(R.id.radio_group);
        NoScrollViewPager pager = home.findViewById(R.id.view_pager);
        tabs.check(R.id.img_menu);
        assertEquals(2, pager.getCurrentItem());
        tabs.check(R.id.radio_friends);
        assertEquals(1, pager.getCurrentItem());
        tabs.check(R.id.unread_msg);
        assertEquals(3, pager.getCurrentItem());

        // A swipe does not turn the page.
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300 - i * 28, 200, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 20, 200, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getCurrentItem());

        // Back to the map tab: still no permission, so the dialog again.
        tabs.check(R.id.radio_location);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());

        // Back once: a hint; back again at once: the app ends.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(home.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            throw new AssertionError("the second back did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeTipAfterTheFirstFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The dialog's request finds the permission given: the service starts and takes a fix.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_config).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LocationService.class, service).create();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);

        // Sys/Init asks for the tip; used without "do not show again", it comes back on the next home.
        Ui.waitFor("the home tip", () -> ShadowDialog.getLatestDialog() instanceof AgreementTipDialog);
        AgreementTipDialog tip = (AgreementTipDialog) ShadowDialog.getLatestDialog();
        assertEquals(GlobalSetting.getInstance().getHomeTips(), ((TextView) tip.findViewById(R.id.tv_content)).getText().toString());
        tip.findViewById(R.id.btn_use).performClick();
        assertFalse(AppConfig.getReadHomeTip());
        Robolectric.buildActivity(HomeActivity.class).setup();
        AgreementTipDialog again = (AgreementTipDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != tip && again.isShowing());
        ((CheckBox) again.findViewById(R.id.tv_agree)).setChecked(true);
        again.findViewById(R.id.btn_use).performClick();
        assertTrue(AppConfig.getReadHomeTip());
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() == again);
    }

    @Test
    public void icpNumberIsCopiedAndShown() {
        GlobalSetting.getInstance().setHasPermission(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String number = home.getString(R.string.app_number);
        TextView icp = home.findViewById(R.id.lay_app_number);
        assertEquals("APP备案号：" + number, icp.getText().toString());
        Spanned text = (Spanned) icp.getText();
        ClickableSpan span = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals(number, text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        span.onClick(icp);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(number, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        AppicpActivity page = Ui.follow(home, AppicpActivity.class);
        assertEquals(number, ((TextView) page.findViewById(R.id.tv_app_number)).getText().toString());
        assertEquals(home.getString(R.string.icp_query_url), shadowOf((WebView) page.findViewById(R.id.icp_webview)).getLastLoadedUrl());
    }
}
