package com.sydanix.location.fragment;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.google.gson.JsonObject;
import com.sydanix.location.R;
import com.sydanix.location.TestBackend;
import com.sydanix.location.Ui;
import com.sydanix.location.activity.AboutActivity;
import com.sydanix.location.activity.AgreementActivity;
import com.sydanix.location.activity.FriendMessageActivity;
import com.sydanix.location.activity.HomeActivity;
import com.sydanix.location.activity.LoginActivity;
import com.sydanix.location.activity.PermissionSettingActivity;
import com.sydanix.location.activity.PrivacyActivity;
import com.sydanix.location.activity.ProductListActivity;
import com.sydanix.location.application.AppConfig;
import com.sydanix.location.global.GlobalSetting;
import com.sydanix.location.view.CloseUserDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11, 14, 16, 17: the messages tab with its to-dos, and the mine tab with its entries. */
@RunWith(RobolectricTestRunner.class)
public class MineAndMessagesTest {

    private static final String ME = "13800000001";

    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
        Ui.resetApp();
        TestBackend.register(ME, "123456");
        Ui.agree();
        Ui.loggedIn(ME, "123456");
    }

    private static void apply(String from) {
        TestBackend.register(from, "123456");
        TestBackend.makeMember(from, "123456");
        JsonObject body = new JsonObject();
        body.addProperty("phone", ME);
        body.addProperty("mark", "");
        body.addProperty("allowViewLocation", true);
        TestBackend.post(TestBackend.login(from, "123456"), "/Api/Friend/Apply", body);
    }

    private void openHome(int tab) {
        GlobalSetting.getInstance().setHasPermission(true);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((RadioGroup) home.findViewById(R.id.radio_group)).check(tab);
    }

    private View page(Class<? extends Fragment> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView messages() {
        RecyclerView list = page(MsgFragment.class).findViewById(R.id.recycler_msg);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private View messageRow(String phone) {
        RecyclerView list = messages();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text(row, R.id.tv_phone).contains(phone)) {
                return row;
            }
        }
        throw new AssertionError("no to-do from " + phone);
    }

    @Test
    public void messagesAgreeAndRefuse() {
        apply("13800000002");
        apply("13800000003");
        openHome(R.id.unread_msg);
        Ui.waitFor("the to-do list", () -> messages().getAdapter().getItemCount() == 2);
        View row = messageRow("13800000002");
        assertEquals("来自13800000002Vip用户的消息", text(row, R.id.tv_phone));
        assertEquals(home.getString(R.string.untreated_read), text(row, R.id.btn_check));

        // Agree: the result shows, the menu goes, the two are friends.
        row.findViewById(R.id.unread_msg).performClick();
        FriendMessageActivity agree = Ui.follow(home, FriendMessageActivity.class);
        assertEquals("13800000002", text(agree.getWindow().getDecorView(), R.id.tv_phone));
        assertEquals("请求添加您为好友", text(agree.getWindow().getDecorView(), R.id.tv_Mesg));
        assertTrue(text(agree.getWindow().getDecorView(), R.id.tv_apply_time).length() > 0);
        click(agree.getWindow().getDecorView(), R.id.tv_agree);
        Ui.waitFor("the agreement", () -> agree.findViewById(R.id.handleresult).getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.handle_agreed), text(agree.getWindow().getDecorView(), R.id.handleresult));
        assertEquals(View.GONE, agree.findViewById(R.id.lay_menu).getVisibility());

        // Refuse the other one.
        messageRow("13800000003").findViewById(R.id.unread_msg).performClick();
        FriendMessageActivity refuse = Ui.follow(home, FriendMessageActivity.class);
        click(refuse.getWindow().getDecorView(), R.id.tv_refuse);
        Ui.waitFor("the refusal", () -> refuse.findViewById(R.id.handleresult).getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.handle_refused), text(refuse.getWindow().getDecorView(), R.id.handleresult));

        JsonObject list = new JsonObject();
        list.addProperty("pageIndex", 1);
        list.addProperty("pageSize", 20);
        list.addProperty("timestamp", 0);
        assertEquals(1, TestBackend.post(TestBackend.login(ME, "123456"), "/Api/Friend/List", list)
                .getAsJsonObject("data").getAsJsonArray("items").size());

        // Back on the tab: both handled, the badge gone; a handled one opens without the menu.
        ((RadioGroup) home.findViewById(R.id.radio_group)).check(R.id.radio_friends);
        ((RadioGroup) home.findViewById(R.id.radio_group)).check(R.id.unread_msg);
        Ui.waitFor("the handled list", () -> text(messageRow("13800000003"), R.id.btn_check).equals(home.getString(R.string.processed_read)));
        messageRow("13800000002").findViewById(R.id.unread_msg).performClick();
        FriendMessageActivity handled = Ui.follow(home, FriendMessageActivity.class);
        assertEquals(View.GONE, handled.findViewById(R.id.lay_menu).getVisibility());
        assertEquals(home.getString(R.string.processed_read), text(handled.getWindow().getDecorView(), R.id.handleresult));
    }

    @Test
    public void messagesArePaged() {
        for (int i = 0; i < 21; i++) {
            apply(String.valueOf(13900000000L + i));
        }
        openHome(R.id.unread_msg);
        Ui.waitFor("the first page", () -> messages().getAdapter().getItemCount() == 20);
        messages().scrollBy(0, 100000);
        Ui.waitFor("the second page", () -> messages().getAdapter().getItemCount() == 21);
        ((RadioGroup) home.findViewById(R.id.radio_group)).check(R.id.img_menu);
        ((RadioGroup) home.findViewById(R.id.radio_group)).check(R.id.unread_msg);
        shadowOf(Looper.getMainLooper()).idle();
        Ui.waitFor("the refreshed list", () -> messages().getAdapter().getItemCount() == 20);
    }

    @Test
    public void mineEntries() {
        openHome(R.id.img_menu);
        // A first fix, as LocationService posts it: Sys/Init brings the page addresses.
        BDLocation fix = new BDLocation();
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime("2024-05-01 08:00:00");
        fix.setAddr(new Address("北京市东城区", "北京市", "北京市", "东城区"));
        GlobalSetting.getInstance().setLocation(fix);
        EventBus.getDefault().post(fix);
        Ui.waitFor("Sys/Init", () -> GlobalSetting.getInstance().getInitData() != null);

        View mine = page(MyFragment.class);
        assertEquals(ME, text(mine, R.id.tv_account));
        click(mine, R.id.lay_vip);
        assertEquals(ProductListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(mine, R.id.lay_permission);
        assertEquals(PermissionSettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        click(mine, R.id.lay_about);
        AboutActivity about = Ui.follow(home, AboutActivity.class);
        RecyclerView rows = about.findViewById(R.id.about_lish);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        assertEquals(3, rows.getChildCount());
        assertEquals(about.getString(R.string.about_QQ), text(rows.getChildAt(0), R.id.tv_content));
        assertEquals(about.getString(R.string.about_url), text(rows.getChildAt(2), R.id.tv_content));

        click(mine, R.id.lay_agreement);
        Activity agreement = Ui.follow(home, AgreementActivity.class);
        assertEquals("http://127.0.0.1:18080/page/agreement",
                shadowOf((WebView) agreement.findViewById(R.id.my_webview)).getLastLoadedUrl());
        click(mine, R.id.lay_privacy);
        Activity privacy = Ui.follow(home, PrivacyActivity.class);
        assertEquals("http://127.0.0.1:18080/page/privacy",
                shadowOf((WebView) privacy.findViewById(R.id.my_webview)).getLastLoadedUrl());
    }

    @Test
    public void closeAccount() {
        openHome(R.id.img_menu);
        View mine = page(MyFragment.class);

        // A wrong password: the backend's error, the account stays.
        click(mine, R.id.btn_close_user);
        CloseUserDialog dialog = (CloseUserDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_password)).setText("654321");
        dialog.findViewById(R.id.btn_config).performClick();
        Ui.waitFor("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(AppConfig.getAccessToken());

        click(mine, R.id.btn_close_user);
        CloseUserDialog again = (CloseUserDialog) ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.et_password)).setText("123456");
        again.findViewById(R.id.btn_config).performClick();
        Ui.waitFor("the closing", () -> home.getString(R.string.close_user_success).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AppConfig.getAccessToken());
        assertNull(AppConfig.getXAccessToken());
        Ui.follow(home, LoginActivity.class);
        assertTrue(home.isFinishing());
        assertNull(TestBackend.login(ME, "123456"));
    }
}
