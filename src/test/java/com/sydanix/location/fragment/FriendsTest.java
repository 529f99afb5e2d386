package com.sydanix.location.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonObject;
import com.sydanix.location.R;
import com.sydanix.location.TestBackend;
import com.sydanix.location.Ui;
import com.sydanix.location.activity.AddFriendActivity;
import com.sydanix.location.activity.EditFriendActivity;
import com.sydanix.location.activity.HomeActivity;
import com.sydanix.location.activity.ProductListActivity;
import com.sydanix.location.global.GlobalSetting;
import com.sydanix.location.view.CommDialog;
import com.sydanix.location.view.SearchDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The friends tab, and searching a phone on the map tab. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    public static final String ME = "13800000001";
    public static final String FRIEND = "13800000002";
    static final String HIDDEN = "13800000003";
    static final String ASK_SENT = "申请已发送，请等待对方同意";

    @Before
    public void setUp() throws Exception {
        given();
    }

    /** Three users, the friend at his position, logged in as ME. */
    public static void given() throws Exception {
        TestBackend.reset();
        Ui.resetApp();
        for (String phone : new String[]{ME, FRIEND, HIDDEN}) {
            TestBackend.register(phone, "123456");
        }
        TestBackend.userLocation(FRIEND, 31.2, 121.5, "上海市黄浦区");
        Ui.agree();
        Ui.loggedIn(ME, "123456");
    }

    /** Home with the location permission given and a first fix, as LocationService posts it. */
    static HomeActivity openHome() {
        GlobalSetting.getInstance().setHasPermission(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BDLocation fix = new BDLocation();
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setAddr(new Address("北京市东城区", "北京市", "北京市", "东城区"));
        GlobalSetting.getInstance().setLocation(fix);
        EventBus.getDefault().post(fix);
        return home;
    }

    /** The product list the activity asked for with that request code; the member pays now. */
    public static ShadowActivity.IntentForResult productsThenPay(Activity activity, int requestCode) {
        Ui.waitFor("the product list", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult products = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ProductListActivity.class.getName(), products.intent.getComponent().getClassName());
        assertEquals(requestCode, products.requestCode);
        shadowOf(activity).clearNextStartedActivities();
        TestBackend.makeMember(ME, "123456");
        return products;
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static double mapLatitude(Activity home) {
        return ((MapView) home.findViewById(R.id.map_vew)).getMap().getMapStatus().target.latitude;
    }

    /** The next dialog of that kind to show after {@code previous}. */
    private static Dialog dialogAfter(Dialog previous, Class<? extends Dialog> kind) {
        Ui.waitFor("a " + kind.getSimpleName(), () -> kind.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The WeChat SDK's log of a sendReq it refused (WeChat is not installed here). */
    public static boolean wechatRefusedShare() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
            if (item.msg.startsWith("sendReq failed")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void meFirstThenFriendsEachRowLocatesCallsEdits() {
        TestBackend.befriend(ME, FRIEND, true);
        TestBackend.befriend(ME, HIDDEN, false);
        HomeActivity home = openHome();
        RecyclerView list = home.findViewById(R.id.recycler_friends);
        Ui.waitFor("the friend list", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("我自己" + ME + "北京市东城区", text(row(list, 0), R.id.tv_mark)
                + text(row(list, 0), R.id.tv_phone) + text(row(list, 0), R.id.tv_address));
        assertEquals(FRIEND + "上海市黄浦区", text(row(list, 1), R.id.tv_phone) + text(row(list, 1), R.id.tv_address));

        // Not a member: the product list, for result 3; once paid, the watch is made.
        row(list, 1).findViewById(R.id.btn_location).performClick();
        shadowOf(home).receiveResult(productsThenPay(home, 3).intent, Activity.RESULT_OK, null);
        Ui.waitFor("the friend on the map", () -> mapLatitude(home) == 31.2);
        assertEquals(FRIEND, text(home.findViewById(R.id.lay_friend_info), R.id.tv_mobile));

        row(list, 1).findViewById(R.id.btn_call).performClick();
        assertEquals("tel:" + FRIEND, shadowOf(home).getNextStartedActivity().getDataString());
        row(list, 1).findViewById(R.id.btn_edit).performClick();
        assertEquals(FRIEND, text(Ui.follow(home, EditFriendActivity.class).getWindow().getDecorView(), R.id.tv_phone));

        // A friend who does not let me see: the offer to ask him.
        row(list, 2).findViewById(R.id.btn_location).performClick();
        dialogAfter(null, CommDialog.class).findViewById(R.id.btn_config).performClick();
        Ui.waitFor("the request sent", () -> ASK_SENT.equals(ShadowToast.getTextOfLatestToast()));

        row(list, 0).findViewById(R.id.btn_location).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(39.9, mapLatitude(home), 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_my_info).getVisibility());
    }

    @Test
    public void pagesOfTwentyLoadMoreAndPullToRefresh() throws Exception {
        for (int i = 10; i < 35; i++) {
            TestBackend.register("139000000" + i, "123456");
            TestBackend.befriend(ME, "139000000" + i, true);
        }
        HomeActivity home = openHome();
        RecyclerView list = home.findViewById(R.id.recycler_friends);
        home.findViewById(R.id.radio_friends).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page slides in
        Ui.waitFor("the first page", () -> list.getAdapter().getItemCount() == 21);
        // Home's resume and the tab each asked for page 1: let the second answer land too.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        TestBackend.befriend(ME, HIDDEN, true); // after the snapshot that later pages keep
        list.scrollBy(0, 100000);
        Ui.waitFor("the second page", () -> list.getAdapter().getItemCount() == 26);

        list.scrollBy(0, -100000);
        ViewGroup refresh = home.findViewById(R.id.refresh_view);
        long t = SystemClock.uptimeMillis();
        for (int y = 10; y <= 650; y += 40) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, y == 10 ? MotionEvent.ACTION_DOWN
                    : y == 650 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The spinner's end is reported by a drawn frame, which legacy graphics never draw.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                end.invoke(refresh.getChildAt(i));
            }
        }
        Ui.waitFor("the refreshed first page", () -> list.getAdapter().getItemCount() == 21);
        list.scrollBy(0, 100000);
        Ui.waitFor("the new snapshot's second page", () -> list.getAdapter().getItemCount() == 27);
        assertEquals(HIDDEN, text(row(list, 26), R.id.tv_phone));
    }

    private static void search(HomeActivity home, String phone) {
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) home.findViewById(R.id.et_mobile)).setText(phone);
        home.findViewById(R.id.btn_search).performClick();
    }

    @Test
    public void eachOutcomeOfASearch() {
        TestBackend.befriend(ME, FRIEND, true);
        TestBackend.befriend(ME, HIDDEN, false);
        TestBackend.register("13800000004", "123456");
        HomeActivity home = openHome();
        Ui.waitFor("the socket", () -> TestBackend.isConnected(ME));

        // Not a member: the product list, for result 1; once paid, the search runs again and
        // shows the friend who lets me see, then follows him live.
        search(home, FRIEND);
        shadowOf(home).receiveResult(productsThenPay(home, 1).intent, Activity.RESULT_OK, null);
        Ui.waitFor("the friend on the map", () -> mapLatitude(home) == 31.2);
        assertEquals(FRIEND, text(home.findViewById(R.id.lay_friend_info), R.id.tv_mobile));
        TestBackend.userLocation(FRIEND, 31.3, 121.6, "上海市静安区");
        Ui.waitFor("the friend moving", () -> mapLatitude(home) == 31.3);

        // My own number acts as the locate button: the watching ends, I am shown.
        search(home, ME);
        Ui.waitFor("myself on the map", () -> mapLatitude(home) == 39.9);

        // A friend who does not let me see: the offer to ask him.
        search(home, HIDDEN);
        Dialog ask = dialogAfter(null, CommDialog.class);
        ask.findViewById(R.id.btn_config).performClick();
        Ui.waitFor("the request sent", () -> ASK_SENT.equals(ShadowToast.getTextOfLatestToast()));
        JsonObject count = TestBackend.post(TestBackend.login(HIDDEN, "123456"), "/Api/Friend/NotHandleCount", new JsonObject());
        assertEquals(1, count.getAsJsonObject("data").get("count").getAsInt());

        // Not a friend: the add-friend screen with his phone.
        search(home, "13800000004");
        dialogAfter(ask, CommDialog.class).findViewById(R.id.btn_config).performClick();
        AddFriendActivity add = Ui.follow(home, AddFriendActivity.class);
        assertEquals("13800000004", text(add.getWindow().getDecorView(), R.id.et_phone));

        // Not registered: the invitation, shared through WeChat, which is absent here.
        search(home, "13800000009");
        dialogAfter(null, SearchDialog.class).findViewById(R.id.btn_agree).performClick();
        assertTrue(wechatRefusedShare());
    }
}
