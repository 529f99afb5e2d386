package com.sydanix.location.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapView;
import com.sydanix.location.R;
import com.sydanix.location.TestBackend;
import com.sydanix.location.Ui;
import com.sydanix.location.activity.EditFriendActivity;
import com.sydanix.location.activity.HomeActivity;
import com.sydanix.location.activity.ProductListActivity;
import com.sydanix.location.global.GlobalSetting;
import com.sydanix.location.model.FriendListModel;
import com.zhangxq.refreshlayout.QRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the friends tab of home. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    static final String ME = "13800000001";
    static final String FRIEND = "13800000002";

    private HomeActivity home;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
        Ui.resetApp();
        TestBackend.register(ME, "123456");
        TestBackend.register(FRIEND, "123456");
        Ui.agree();
        Ui.loggedIn(ME, "123456");
    }

    /** Home with the location permission given and a first fix, as LocationService delivers it. */
    static HomeActivity openHome() {
        GlobalSetting.getInstance().setHasPermission(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BDLocation fix = new BDLocation();
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime("2024-05-01 08:00:00");
        fix.setAddr(new Address("北京市东城区", "北京市", "北京市", "东城区"));
        GlobalSetting.getInstance().setLocation(fix);
        EventBus.getDefault().post(fix);
        return home;
    }

    private View row(int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void meFirstThenFriendsEachRowLocatesCallsEdits() {
        TestBackend.befriend(ME, FRIEND, true);
        TestBackend.userLocation(FRIEND, 31.2, 121.5, "上海市黄浦区");
        home = openHome();
        list = home.findViewById(R.id.recycler_friends);
        Ui.waitFor("the friend list", () -> list.getAdapter().getItemCount() == 2);

        assertEquals("我自己", text(row(0), R.id.tv_mark));
        assertEquals(ME, text(row(0), R.id.tv_phone));
        assertEquals("北京市东城区", text(row(0), R.id.tv_address));
        assertEquals(FRIEND, text(row(1), R.id.tv_phone));
        assertEquals("上海市黄浦区", text(row(1), R.id.tv_address));

        row(1).findViewById(R.id.btn_call).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + FRIEND, dial.getDataString());

        row(1).findViewById(R.id.btn_edit).performClick();
        EditFriendActivity edit = Ui.follow(home, EditFriendActivity.class);
        assertEquals(FRIEND, text(edit.getWindow().getDecorView(), R.id.tv_phone));

        // Not a member: the product list, for result 3; once paid, the watch is made.
        row(1).findViewById(R.id.btn_location).performClick();
        Ui.waitFor("the product list", () -> shadowOf(home).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult products = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ProductListActivity.class.getName(), products.intent.getComponent().getClassName());
        TestBackend.makeMember(ME, "123456");
        shadowOf(home).receiveResult(products.intent, Activity.RESULT_OK, null);
        MapView map = home.findViewById(R.id.map_vew);
        Ui.waitFor("the friend on the map", () -> map.getMap().getMapStatus().target.latitude == 31.2);
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_friend_info).getVisibility());
        assertEquals(FRIEND, text(home.findViewById(R.id.lay_friend_info), R.id.tv_mobile));
        assertEquals("上海市黄浦区", text(home.getWindow().getDecorView(), R.id.tv_me_location));

        row(0).findViewById(R.id.btn_location).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(39.9, map.getMap().getMapStatus().target.latitude, 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_my_info).getVisibility());
    }
}
