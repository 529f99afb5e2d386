/*
 * Robolectric tests of buying a membership through ProductListActivity and WeChat pay, with orders
 * and billing served by TestBackend. Each test starts with two registered accounts, and only ME is
 * logged in. pay clicks the pay button and waits for a toast or a started activity, then returns
 * the newest order's prepayid. weChatAnswers plays WeChat's reply by creating WXPayEntryActivity
 * with a PayResp in its intent. installWeChat registers a package the pay SDK accepts. The order
 * status read through lastOrder shows whether the backend recorded the order as created, paid or
 * cancelled.
 */
package com.sydanix.location.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sydanix.location.R;
import com.sydanix.location.TestBackend;
import com.sydanix.location.Ui;
import com.sydanix.location.application.MyApplication;
import com.sydanix.location.utils.WXPay;
import com.sydanix.location.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Membership purchase, ProductListActivity and WeChat pay (WXPay, WXPayEntryActivity). */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private static final String ME = "13800000001";
    private static final String FRIEND = "13800000002";

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
        Ui.resetApp();
        // WXPay keeps its WeChat API (made on the first application's context) for the process.
        Field wxPay = WXPay.class.getDeclaredField("mWXPay");
        wxPay.setAccessible(true);
        wxPay.set(null, null);
        app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Only GPS is enabled in this class.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TestBackend.register(ME, "123456");
        TestBackend.register(FRIEND, "123456");
        Ui.loggedIn(ME, "123456");
    }

    @Test
    public void nonMemberBuysFromAddFriendAndTheAddGoesThrough() throws Exception {
        // ME is not yet a member, so adding a friend leads to the product list instead of an
        // application.
        AddFriendActivity addFriend = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        ((EditText) addFriend.findViewById(R.id.et_phone)).setText(FRIEND);
        addFriend.findViewById(R.id.btn_add).performClick();
        Ui.waitFor("Friend/Apply", () -> shadowOf(addFriend).peekNextStartedActivity() != null);
        // Peeked, not taken, so the intent stays available to deliver the result to addFriend
        // later.
        Intent toProducts = shadowOf(addFriend).peekNextStartedActivity();
        ProductListActivity products = Ui.follow(addFriend, ProductListActivity.class);
        RecyclerView list = products.findViewById(R.id.rv_vip);
        // Product/List answers with three products; the wait passes once all three rows are laid
        // out.
        Ui.waitFor("Product/List", () -> list.getChildCount() == 3);

        // Installed after the list loads and before paying, so this purchase reaches WeChat.
        installWeChat();
        // Adapter position 1 is the second product, whose order must carry product id 2.
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("季度会员", ((TextView) second.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("优惠价:¥48.0 原价:¥148.0", ((TextView) second.findViewById(R.id.tv_price)).getText().toString());
        second.findViewById(R.id.view_card).performClick();
        String prepayid = pay(products, "2");
        // The pay request went to the WeChat package with the same prepayid the backend stored on
        // the order.
        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals(prepayid, toWeChat.getStringExtra("_wxapi_payreq_prepayid"));

        // From here billing reports the order as paid, so Product/Paid succeeds.
        TestBackend.setPaymentPaid(true);
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        Ui.waitFor("Product/Paid", products::isFinishing);
        // The product list finishes with RESULT_OK, which the add-friend screen receives below.
        assertEquals(Activity.RESULT_OK, shadowOf(products).getResultCode());
        assertEquals("paid", lastOrder().get("status").getAsString());

        // On that result the add-friend screen sends Friend/Apply again, now as a member, and
        // closes with the sent toast.
        shadowOf(addFriend).receiveResult(toProducts, Activity.RESULT_OK, null);
        Ui.waitFor("Friend/Apply again", addFriend::isFinishing);
        assertEquals("申请已发送，请等待对方同意", ShadowToast.getTextOfLatestToast());
    }

    /** Every answer but a paid one: its toast, Product/Cancel, the screen stays, no membership. */
    @Test
    public void unpaidOutcomesCancelTheOrder() throws Exception {
        ProductListActivity products = Robolectric.buildActivity(ProductListActivity.class).setup().get();
        RecyclerView list = products.findViewById(R.id.rv_vip);
        Ui.waitFor("Product/List", () -> list.getChildCount() == 3);

        // WeChat absent (as on this host): error 1. The first product was preselected.
        pay(products, "1");
        assertCancelled("未安装微信或微信版本过低");

        installWeChat();
        String partner = BackendServer.settings().wxPartnerId;
        // An empty partner id makes the pay parameters invalid; the real id is restored in
        // finally, even if the assertion fails.
        BackendServer.settings().wxPartnerId = "";
        try {
            pay(products, "1");
            assertCancelled("支付参数错误");
        } finally {
            BackendServer.settings().wxPartnerId = partner;
        }

        pay(products, "1");
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertCancelled("支付已取消");

        pay(products, "1");
        // ERR_COMM stands for any other failure code and gives the generic failure toast.
        weChatAnswers(BaseResp.ErrCode.ERR_COMM);
        assertCancelled("支付失败");

        // WeChat says paid, but billing's query answers unpaid: Product/Paid is refused.
        pay(products, "1");
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        Ui.waitFor("Product/Paid", () -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("created", lastOrder().get("status").getAsString());
        assertFalse(products.isFinishing());
        // The user's auth flag is still false, so no membership was granted.
        assertFalse(TestBackend.post(TestBackend.login(ME, "123456"), "/Api/User/Info", new JsonObject())
                .getAsJsonObject("data").get("auth").getAsBoolean());
    }

    /** Clicks pay until Product/Pay's order went to WeChat or failed; checks its product; returns its prepayid. */
    private String pay(ProductListActivity products, String productId) {
        // Toasts and started activities from earlier are cleared first, so the wait below can only
        // be met by this click.
        ShadowToast.reset();
        // Each call takes one recorded start off the queue; the loop ends once it is empty.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // forget earlier starts
        }
        products.findViewById(R.id.btn_pay).performClick();
        // Either outcome ends the wait: a toast for a failure before WeChat, or a started activity
        // for a request sent to WeChat.
        Ui.waitFor("Product/Pay", () -> ShadowToast.getTextOfLatestToast() != null || shadowOf(app).peekNextStartedActivity() != null);
        // The newest order must be for the product that was selected.
        assertEquals(productId, lastOrder().get("productId").getAsString());
        return lastOrder().get("prepayid").getAsString();
    }

    private void assertCancelled(String toast) {
        // Checked at once, because the toast was shown before this is called. The cancellation
        // then reaches the backend asynchronously, so its status is awaited.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        Ui.waitFor("Product/Cancel", () -> "cancelled".equals(lastOrder().get("status").getAsString()));
    }

    private JsonObject lastOrder() {
        // Fails with an index error when ME has no orders.
        JsonArray orders = TestBackend.orders(ME);
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    /** WeChat installed, signed as the SDK checks, recent enough to pay. */
    private void installWeChat() throws Exception {
        // Reads the signature the SDK compares against, so the installed package passes the SDK's
        // signature check.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        // The metadata reports an SDK version equal to the client's own and names the pay entry
        // class.
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /** WeChat's pay result, in the Intent WeChat starts wxapi.WXPayEntryActivity with. */
    private void weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        // The PayResp, with its error code, is written into the extras the entry activity reads.
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=" + MyApplication.getWxAppid();
        Intent intent = new Intent(app, WXPayEntryActivity.class)
                .putExtras(extras)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT)
                .putExtra(ConstantsAPI.APP_PACKAGE, "com.tencent.mm")
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.b.a(content, Build.SDK_INT, "com.tencent.mm"));
        // create() alone suffices: the entry activity handles the reply and finishes itself during
        // create.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, intent).create().get();
        assertTrue(entry.isFinishing());
    }
}
