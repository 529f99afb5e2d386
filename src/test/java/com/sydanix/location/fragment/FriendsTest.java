package com.sydanix.location.fragment;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.sydanix.location.R;
import com.sydanix.location.TestBackend;
import com.sydanix.location.Ui;
import com.sydanix.location.activity.HomeActivity;
import com.sydanix.location.global.GlobalSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    private static final String ME = "13800000001";
    private static final String FRIEND = "13800000002";

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
        Ui.resetApp();
        TestBackend.register(ME, "123456");
        TestBackend.register(FRIEND, "123456");
        Ui.agree();
        Ui.loggedIn(ME, "123456");
    }

    @Test
    public void explore() {
        TestBackend.befriend(ME, FRIEND, true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recycler_friends);
        Ui.waitFor("list", () -> list.getAdapter().getItemCount() == 2);
        ((android.widget.RadioButton) home.findViewById(R.id.radio_friends)).performClick();
        Ui.waitFor("list", () -> list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        System.out.println("children " + list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.tv_mark)).getText() + " " + ((TextView) row.findViewById(R.id.tv_phone)).getText());
        }
    }
}
