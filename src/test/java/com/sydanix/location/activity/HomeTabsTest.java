/*
 * Robolectric tests that drive HomeActivity against TestBackend. Before each test the backend and
 * app are reset, and the main user is registered, has agreed and is logged in, with the GPS and
 * network providers on. Tests open home through openHome. They reach a tab's page by finding its
 * fragment instance in the fragment manager, and they lay RecyclerViews out by hand so that rows
 * exist as children to read or click. Backend answers arrive asynchronously, so tests poll for
 * them with Ui.waitFor. Screens that the code under test starts are reached through Ui.follow. The
 * apply helper seeds pending friend requests before home opens, so the messages list has rows to
 * show.
 */
package com.sydanix.location.activity;

import backend.BackendServer;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.sydanix.location.R;
import com.sydanix.location.TestBackend;
import com.sydanix.location.Ui;
import com.sydanix.location.application.AppConfig;
import com.sydanix.location.fragment.MsgFragment;
import com.sydanix.location.fragment.MyFragment;
import com.sydanix.location.global.GlobalSetting;
import com.sydanix.location.service.LocationService;
import com.sydanix.location.view.AgreementTipDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, its tabs and dialogs; the messages and mine tabs; the ICP number. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    /**
     * The logged-in user: apply addresses every request to this phone, and the friend-list check
     * logs in with it.
     */
    private static final String ME = "13800000001";

    /**
     * Set only by openHome; tap, page and messages read home and would fail with a null pointer
     * before it runs.
     */
    private Application app;
    /**
     * Kept so tests can replay lifecycle steps such as pause/resume, which make home reload its
     * messages.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Order matters: the backend and app are cleared first, then the account is registered
        // before Ui.loggedIn is given its phone and password.
        TestBackend.reset();
        Ui.resetApp();
        app = RuntimeEnvironment.getApplication();
        // Both providers are enabled but no location permission is granted, so opening the map tab
        // shows the no-permission dialog.
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        TestBackend.register(ME, "123456");
        Ui.agree();
        Ui.loggedIn(ME, "123456");
    }

    /** A member applies to be my friend: a to-do for me. */
    private static void apply(String from) {
        // The applicant is made a member so its Friend/Apply goes through; for a non-member the
        // add-friend path leads to the product list instead (see PurchaseTest).
        TestBackend.register(from, "123456");
        TestBackend.makeMember(from, "123456");
        JsonObject body = new JsonObject();
        body.addProperty("phone", ME);
        body.addProperty("mark", "");
        // The request lets me view the applicant's location; the mark is left empty.
        body.addProperty("allowViewLocation", true);
        // Posted with the applicant's own token, so the backend files it as a pending to-do for
        // ME.
        TestBackend.post(TestBackend.login(from, "123456"), "/Api/Friend/Apply", body);
    }

    private void openHome(int tab) {
        // setup() runs create, start and resume, so home's onResume work has already begun when
        // the tab is tapped.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        tap(tab);
    }

    private void tap(int tab) {
        // The messages tab shares its id with the to-do rows: look in the tab bar.
        home.findViewById(R.id.radio_group).findViewById(tab).performClick();
    }

    /**
     * Returns the view of the first attached fragment of that type. It throws an AssertionError
     * naming the class when the fragment manager holds no such page.
     */
    private View page(Class<? extends Fragment> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /**
     * Casts to TextView, so an id on any other kind of view fails with a ClassCastException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, such as dialogs and activity
        // starts; backend answers still need Ui.waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // A RecyclerView has no child rows until it is measured and laid out; 480 by 800 exactly
        // gives it a fixed screen. getChildCount then counts only the rows that fit in that space.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private RecyclerView messages() {
        // Laid out again on each call, so the children reflect the adapter's latest items.
        return laidOut(page(MsgFragment.class).findViewById(R.id.recycler_msg));
    }

    /** Opens the to-do row of that applicant. */
    private FriendMessageActivity openMessage(String phone) {
        RecyclerView list = messages();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The row's phone label wraps the applicant's phone in fixed text, so only an exact
            // match of the whole label counts.
            if (text(list.getChildAt(i), R.id.tv_phone).equals("来自" + phone + "Vip用户的消息")) {
                list.getChildAt(i).performClick();
                // The row click starts FriendMessageActivity from home; Ui.follow returns that
                // started screen.
                return Ui.follow(home, FriendMessageActivity.class);
            }
        }
        // Also reached when the row exists but lies outside the 800-pixel layout.
        throw new AssertionError("no to-do from " + phone);
    }

    @Test
    public void tabsPermissionDialogAndBackTwice() {
        // No location permission has been granted in setUp, so the map tab raises the permission
        // dialog.
        openHome(R.id.radio_location);
        // No permission yet: the dialog offers the request; cancel closes it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.no_permission_tip), text(dialog.getWindow().getDecorView(), R.id.tv_content));
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Page indices as tapped below: location 0, friends 1, menu 2, unread messages 3.
        ViewPager pager = home.findViewById(R.id.view_pager);
        tap(R.id.img_menu);
        assertEquals(2, pager.getCurrentItem());
        tap(R.id.radio_friends);
        assertEquals(1, pager.getCurrentItem());
        tap(R.id.unread_msg);
        assertEquals(3, pager.getCurrentItem());
        // A swipe does not turn the page.
        long t = SystemClock.uptimeMillis();
        // Ten moves of 28 pixels each take the finger from x 300 to x 20 within 120 ms, a fast
        // leftward swipe that still leaves the pager on page 3.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300 - i * 28, 200, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 20, 200, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getCurrentItem());
        // Back to the map: still no permission, so the dialog again.
        int dialogs = ShadowDialog.getShownDialogs().size();
        tap(R.id.radio_location);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());

        // Back once: a hint; back again at once: the app ends.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(home.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // Turns System.exit into a SecurityException that carries the status. checkPermission does
        // nothing, so every other check, including restoring the manager in finally, passes.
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
            home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            // Reached only when the second back returned without calling System.exit.
            throw new AssertionError("the second back did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so that a failing assertion does not leave exits blocked for the
            // rest of the test run.
            System.setSecurityManager(before);
        }
        // Home is finishing even though the exit was stopped by the exception, so finish ran
        // before System.exit.
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeTipAfterTheFirstFix() {
        // Makes the backend's Sys/Init answer ask for the home tip.
        BackendServer.settings().init.addProperty("isHomeTips", true);
        // With permission already granted, the dialog's config button goes straight to starting
        // the location service.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        openHome(R.id.radio_location);
        // The dialog's request finds the permission given: the service starts and takes a fix.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_config).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run a started service on its own, so the test creates it from the
        // recorded intent.
        Robolectric.buildService(LocationService.class, service).create();
        // A GPS fix timed now, delivered through the shadow LocationManager to the listeners the
        // service registered.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        // Sys/Init asks for the tip; used without "no more", it comes back with the next home.
        Ui.waitFor("the home tip", () -> ShadowDialog.getLatestDialog() instanceof AgreementTipDialog);
        AgreementTipDialog tip = (AgreementTipDialog) ShadowDialog.getLatestDialog();
        // The tip's content comes from GlobalSetting's home tips, which Sys/Init filled in.
        assertEquals(GlobalSetting.getInstance().getHomeTips(), text(tip.getWindow().getDecorView(), R.id.tv_content));
        tip.findViewById(R.id.btn_use).performClick();
        // Pressing use with the box unchecked leaves the read flag false, so the next home shows
        // the tip again.
        assertFalse(AppConfig.getReadHomeTip());
        Robolectric.buildActivity(HomeActivity.class).setup();
        AgreementTipDialog again = (AgreementTipDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != tip && again.isShowing());
        ((CheckBox) again.findViewById(R.id.tv_agree)).setChecked(true);
        again.findViewById(R.id.btn_use).performClick();
        assertTrue(AppConfig.getReadHomeTip());
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The latest dialog is still the earlier one, so the third home showed no new tip.
        assertTrue(ShadowDialog.getLatestDialog() == again);
    }

    @Test
    public void icpNumberIsCopiedAndShown() {
        openHome(R.id.radio_location);
        String number = home.getString(R.string.app_number);
        TextView icp = home.findViewById(R.id.lay_app_number);
        Spanned text = (Spanned) icp.getText();
        // Only the first clickable span is examined; it must cover exactly the app number.
        ClickableSpan span = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals(number, text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        // One click both copies the number to the clipboard and starts AppicpActivity.
        span.onClick(icp);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(number, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        AppicpActivity page = Ui.follow(home, AppicpActivity.class);
        assertEquals(number, text(page, R.id.tv_app_number));
        // The page's WebView loads the query address held in the icp_query_url string.
        assertEquals(home.getString(R.string.icp_query_url), shadowOf((WebView) page.findViewById(R.id.icp_webview)).getLastLoadedUrl());
    }

    @Test
    public void messagesBadgeAgreeAndRefuse() {
        // Both requests exist before home opens, so the first load already holds two to-dos.
        apply("13800000002");
        apply("13800000003");
        openHome(R.id.unread_msg);
        Ui.waitFor("the to-do list", () -> messages().getAdapter().getItemCount() == 2);
        // The badge shows the count of unhandled to-dos, here 2.
        Ui.waitFor("the badge", () -> "2".equals(text(home, R.id.view_unread)));
        assertEquals(home.getString(R.string.untreated_read), text(messages().getChildAt(0), R.id.btn_check));

        FriendMessageActivity agree = openMessage("13800000002");
        assertEquals("13800000002", text(agree, R.id.tv_phone));
        assertEquals("请求添加您为好友", text(agree, R.id.tv_Mesg));
        assertFalse(text(agree, R.id.tv_apply_time).isEmpty());
        // click idles the looper, but the agreement is a backend call, so its outcome is awaited.
        click(agree.getWindow().getDecorView(), R.id.tv_agree);
        Ui.waitFor("the agreement", () -> agree.findViewById(R.id.handleresult).getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.handle_agreed), text(agree, R.id.handleresult));
        // Once a request is handled its agree/refuse menu is hidden.
        assertEquals(View.GONE, agree.findViewById(R.id.lay_menu).getVisibility());

        FriendMessageActivity refuse = openMessage("13800000003");
        click(refuse.getWindow().getDecorView(), R.id.tv_refuse);
        Ui.waitFor("the refusal", () -> refuse.findViewById(R.id.handleresult).getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.handle_refused), text(refuse, R.id.handleresult));
        // One friend: the one agreed to.
        JsonObject list = new JsonObject();
        list.addProperty("pageIndex", 1);
        list.addProperty("pageSize", 20);
        // The friend list, read straight from the backend, holds only the applicant who was agreed
        // to; the refused one is absent.
        assertEquals(1, TestBackend.post(TestBackend.login(ME, "123456"), "/Api/Friend/List", list)
                .getAsJsonObject("data").getAsJsonArray("items").size());

        // Back on home: both handled, the badge gone; a handled one opens without the menu.
        controller.pause().stop().restart().resume();
        Ui.waitFor("the badge gone", () -> home.findViewById(R.id.view_unread).getVisibility() == View.GONE);
        // The second row showing the processed label is taken as the sign that the reloaded list
        // has arrived.
        Ui.waitFor("the handled list", () -> text(messages().getChildAt(1), R.id.btn_check).equals(home.getString(R.string.processed_read)));
        FriendMessageActivity handled = openMessage("13800000002");
        assertEquals(View.GONE, handled.findViewById(R.id.lay_menu).getVisibility());
        // A request reopened after handling shows the generic processed label, not the agreed one
        // shown just after the action.
        assertEquals(home.getString(R.string.processed_read), text(handled, R.id.handleresult));
    }

    @Test
    public void messagesArePaged() {
        // 21 applicants, one more than the page size of 20, so a second page is needed.
        for (int i = 0; i < 21; i++) {
            apply(String.valueOf(13900000000L + i));
        }
        // Home's onResume loads the first page; the end of the list loads the next.
        openHome(R.id.radio_location);
        Ui.waitFor("the first page", () -> messages().getAdapter().getItemCount() == 20);
        // Scrolling far past the end reaches the last row, which triggers the next-page load.
        messages().scrollBy(0, 100000);
        Ui.waitFor("the second page", () -> messages().getAdapter().getItemCount() == 21);
        // Back on home (a refresh) and at once to the end of the list (a load): each to-do once.
        controller.pause().resume();
        messages().scrollBy(0, -100000);
        messages().scrollBy(0, 100000);
        Ui.waitFor("the refreshed list", () -> messages().getAdapter().getItemCount() <= 21);
    }

    @Test
    public void mineEntries() {
        // Sys/Init, as the splash screen runs it, brings the page addresses.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Ui.waitFor("Sys/Init", () -> GlobalSetting.getInstance().getInitData() != null);
        openHome(R.id.img_menu);
        View mine = page(MyFragment.class);
        assertEquals(ME, text(mine, R.id.tv_account));
        click(mine, R.id.lay_vip);
        // click idled the looper, so the start is already recorded on home.
        assertEquals(ProductListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(mine, R.id.lay_permission);
        assertEquals(PermissionSettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        click(mine, R.id.lay_about);
        RecyclerView rows = laidOut(Ui.follow(home, AboutActivity.class).findViewById(R.id.about_lish));
        // The About list is laid out by hand and has exactly three rows; the first row's content
        // is the about_QQ string.
        assertEquals(3, rows.getChildCount());
        assertEquals(home.getString(R.string.about_QQ), text(rows.getChildAt(0), R.id.tv_content));

        click(mine, R.id.lay_agreement);
        WebView agreement = Ui.follow(home, AgreementActivity.class).findViewById(R.id.my_webview);
        // The address comes from the Sys/Init data served by the local test backend.
        assertEquals("http://127.0.0.1:18080/page/agreement", shadowOf(agreement).getLastLoadedUrl());
        click(mine, R.id.lay_privacy);
        WebView privacy = Ui.follow(home, PrivacyActivity.class).findViewById(R.id.my_webview);
        assertEquals("http://127.0.0.1:18080/page/privacy", shadowOf(privacy).getLastLoadedUrl());
    }

    @Test
    public void closeAccount() {
        openHome(R.id.img_menu);
        View mine = page(MyFragment.class);
        // A wrong password: the backend's error, the account stays.
        click(mine, R.id.btn_close_user);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_password)).setText("654321");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_config).performClick();
        // This toast text comes from the backend's error message; the token stays saved.
        Ui.waitFor("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(AppConfig.getAccessToken());

        // The dialog is opened again because the failed attempt closed it or replaced it.
        click(mine, R.id.btn_close_user);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_password)).setText("123456");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_config).performClick();
        Ui.waitFor("the closing", () -> home.getString(R.string.close_user_success).equals(ShadowToast.getTextOfLatestToast()));
        // Success clears both saved tokens and sends the user to login, finishing home.
        assertNull(AppConfig.getAccessToken());
        assertNull(AppConfig.getXAccessToken());
        Ui.follow(home, LoginActivity.class);
        assertTrue(home.isFinishing());
        // After the account is closed the backend no longer logs in with the old password.
        assertNull(TestBackend.login(ME, "123456"));
    }
}
