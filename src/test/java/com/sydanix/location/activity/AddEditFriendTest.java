package com.sydanix.location.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.sydanix.location.R;
import com.sydanix.location.TestBackend;
import com.sydanix.location.Ui;
import com.sydanix.location.fragment.FriendsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.sydanix.location.fragment.FriendsTest.FRIEND;
import static com.sydanix.location.fragment.FriendsTest.ME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a friend, and editing one from the friends list. */
@RunWith(RobolectricTestRunner.class)
public class AddEditFriendTest {

    @Before
    public void setUp() throws Exception {
        FriendsTest.given();
    }

    /**
     * Idling first runs what is pending on the main looper, such as layout or an earlier reply,
     * before the click is handled.
     */
    private static void click(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
    }

    /**
     * Logs in again on every call with the password 123456 and asks for page 1 with 20 items per
     * page; if login fails, the token is null and the request goes out without an Authorization
     * header.
     */
    private static JsonObject post(String phone, String path) {
        JsonObject page = new JsonObject();
        page.addProperty("pageIndex", 1);
        page.addProperty("pageSize", 20);
        return TestBackend.post(TestBackend.login(phone, "123456"), path, page);
    }

    @Test
    public void addRefusesBadAndOwnNumbersSharesAndAppliesOncePaid() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, R.id.btn_add);
        AddFriendActivity add = Ui.follow(home, AddFriendActivity.class);
        EditText phone = add.findViewById(R.id.et_phone);
        // A seven-digit number is expected to be refused with a toast.
        phone.setText("1380000");
        click(add, R.id.btn_add);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        phone.setText(ME);
        click(add, R.id.btn_add);
        assertEquals("不能添加自己为好友", ShadowToast.getTextOfLatestToast());

        // Not a member: sharing and adding each open the product list, for result 2.
        click(add, R.id.lay_item_share);
        // Once the product list's start-for-result is pending it is cleared, so the next started
        // activity is the one the add button caused.
        Ui.waitFor("the product list", () -> shadowOf(add).peekNextStartedActivityForResult() != null);
        shadowOf(add).clearNextStartedActivities();
        phone.setText(FRIEND);
        ((EditText) add.findViewById(R.id.et_remark)).setText("老王");
        click(add, R.id.btn_add);
        // The returned request is kept, so that its result can be delivered only after the share
        // has been checked.
        ShadowActivity.IntentForResult products = FriendsTest.productsThenPay(add, 2);

        // Paid: the share goes to WeChat (absent here), and the add is retried.
        click(add, R.id.lay_item_share);
        Ui.waitFor("the share refused by the WeChat SDK", FriendsTest::wechatRefusedShare);
        // Sending RESULT_OK for the product list's request is what makes the screen try the add
        // again.
        shadowOf(add).receiveResult(products.intent, Activity.RESULT_OK, null);
        Ui.waitFor("the add screen closing", add::isFinishing);
        assertEquals("申请已发送，请等待对方同意", ShadowToast.getTextOfLatestToast());
        // The friend's to-do list has the application from ME as its first item.
        assertEquals(ME, post(FRIEND, "/Api/Friend/TodoList").getAsJsonArray("data").get(0).getAsJsonObject().get("phone").getAsString());
    }

    @Test
    public void editRemarkViewingAndDeleteShowInTheList() {
        TestBackend.befriend(ME, FRIEND, true);
        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        RecyclerView list = home.findViewById(R.id.recycler_friends);
        // Once loaded, the list has two items and the friend is at position 1.
        Ui.waitFor("the friend list", () -> list.getAdapter().getItemCount() == 2);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_edit).performClick();
        EditFriendActivity edit = Ui.follow(home, EditFriendActivity.class);
        // Home is stopped while the edit screen covers it, as Android would do; the list is
        // expected to show the changes only after home is resumed.
        homeController.pause().stop();

        click(edit, R.id.lay_mark);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_mobile)).setText(" 老王 ");
        input.findViewById(R.id.btn_config).performClick();
        Ui.waitFor("the remark changed", () -> !input.isShowing());
        assertEquals("老王", ((TextView) edit.findViewById(R.id.tv_mark)).getText().toString());

        // Forbid him to view my location: his side of the friendship says so.
        click(edit, R.id.switch_allow_view);
        // Each poll logs in as the friend and reads his first friend, until viewLocationAuth turns
        // false.
        Ui.waitFor("the viewing forbidden", () -> !post(FRIEND, "/Api/Friend/List").getAsJsonObject("data")
                .getAsJsonArray("items").get(0).getAsJsonObject().get("viewLocationAuth").getAsBoolean());

        homeController.restart().resume();
        Ui.waitFor("the remark in the list", () -> list.findViewHolderForAdapterPosition(1) != null && "老王".equals(
                ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_mark)).getText().toString()));

        homeController.pause().stop();
        click(edit, R.id.tv_delete);
        // Deleting asks first in a dialog, and its btn_config confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_config).performClick();
        Ui.waitFor("the edit screen closing", edit::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        homeController.restart().resume();
        Ui.waitFor("the friend gone from the list", () -> list.getAdapter().getItemCount() == 1);
        // On the friend's side the friendship is gone too, while home is still open.
        assertTrue(post(FRIEND, "/Api/Friend/List").getAsJsonObject("data").getAsJsonArray("items").size() == 0);
        assertFalse(home.isFinishing());
    }
}
