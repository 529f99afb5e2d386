/*
 * Robolectric tests of the first start, registration with and without SMS codes, login, token
 * storage and session expiry, all run against TestBackend. setUp resets the backend and app and
 * enables both providers; no account exists until a test registers one. start() walks from the
 * splash through the agreement to the login screen by advancing the main looper's clock past the
 * splash delay. The countdown and delays are checked on that virtual clock with idleFor, not with
 * real waits. The one exception is the expired-session test, which idles for a stretch of
 * wall-clock time.
 */
package com.sydanix.location.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sydanix.location.R;
import com.sydanix.location.TestBackend;
import com.sydanix.location.Ui;
import com.sydanix.location.application.AppConfig;
import com.sydanix.location.global.GlobalSetting;
import com.sydanix.location.service.LocationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in, and the return to login when the session has expired. */
@RunWith(RobolectricTestRunner.class)
public class RegisterLoginTest {

    private static final String PHONE = "13900000001";

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
        Ui.resetApp();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** A first start: the splash loads Sys/Init, the user agrees, and after 3 s the login screen. */
    private LoginActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Sys/Init must answer before the agreement dialog can be agreed to.
        Ui.waitFor("Sys/Init", () -> GlobalSetting.getInstance().getInitData() != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree));
        // Four seconds of looper time covers the three-second splash delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return Ui.follow(splash, LoginActivity.class);
    }

    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void waitForToast(String text) {
        // Polls until the latest toast equals the text exactly; an earlier toast with the same
        // text would also satisfy it.
        Ui.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void fill(RegisterActivity reg, String phone, String password, String rePassword) {
        type(reg, R.id.et_mobile, phone);
        type(reg, R.id.et_password, password);
        type(reg, R.id.et_re_password, rePassword);
    }

    @Test
    public void registerWithSmsCodeHandsThePhoneBackToLogin() {
        LoginActivity login = start();
        click(login.findViewById(R.id.tv_right));
        // The started-for-result intent is kept so Android's result can be handed back to login
        // afterwards.
        Intent started = shadowOf(login).peekNextStartedActivityForResult().intent;
        RegisterActivity reg = Ui.follow(login, RegisterActivity.class);
        // The backend requires SMS codes by default, so the verification row is shown.
        assertEquals(View.VISIBLE, reg.findViewById(R.id.lay_verification).getVisibility());

        // "get code": refused for a bad phone; sent for a good one, then 60 s before the next.
        Button getCode = reg.findViewById(R.id.btn_verify_code);
        // A seven-digit phone is refused locally: the toast is checked at once, and the backend
        // never sent a code.
        type(reg, R.id.et_mobile, "1390000");
        click(getCode);
        assertEquals(reg.getString(R.string.error_phone_tip), ShadowToast.getTextOfLatestToast());
        assertNull(TestBackend.lastSmsCode("1390000"));
        type(reg, R.id.et_mobile, PHONE);
        click(getCode);
        waitForToast(reg.getString(R.string.send_verify_success));
        assertFalse(getCode.isEnabled());
        // The countdown starts at 60 at once; after 59 s the label reads 1 S, and one more second
        // restores the button.
        assertEquals("60 S", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(getCode.isEnabled());
        assertEquals("1 S", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(getCode.isEnabled());
        assertEquals(reg.getString(R.string.get_verify_code), getCode.getText().toString());

        // The register button waits for every field and the agreement box.
        Button register = reg.findViewById(R.id.btn_register);
        fill(reg, PHONE, "abc123", "abc123");
        // Still off: the box is unchecked and the code field is empty.
        assertFalse(register.isEnabled());
        click(reg.findViewById(R.id.cb_agree));
        assertFalse(register.isEnabled());
        String code = TestBackend.lastSmsCode(PHONE);
        // The wrong code is chosen to differ from the real one: if the real code is 000000, 111111
        // is used.
        type(reg, R.id.et_verification, code.equals("000000") ? "111111" : "000000");
        assertTrue(register.isEnabled());
        click(register);
        waitForToast("验证码错误");
        // A rejected code creates no account.
        assertNull(TestBackend.login(PHONE, "abc123"));

        type(reg, R.id.et_verification, code);
        click(register);
        Ui.waitFor("registered", reg::isFinishing);
        assertEquals(reg.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
        assertNotNull(TestBackend.login(PHONE, "abc123"));

        // Android hands the result to login, which fills in the phone.
        shadowOf(login).receiveResult(started, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        assertEquals(PHONE, ((EditText) login.findViewById(R.id.et_mobile)).getText().toString());
    }

    @Test
    public void registerWithoutSmsCodeRefusesBadInput() {
        // With SMS codes off, the verification row is hidden and the button needs only the three
        // fields and the box.
        TestBackend.setNeedSmsCode(false);
        // An existing account, used below to trigger the duplicate refusal.
        TestBackend.register("13900000002", "abc123");
        LoginActivity login = start();
        click(login.findViewById(R.id.tv_right));
        RegisterActivity reg = Ui.follow(login, RegisterActivity.class);
        assertEquals(View.GONE, reg.findViewById(R.id.lay_verification).getVisibility());
        Button register = reg.findViewById(R.id.btn_register);
        click(reg.findViewById(R.id.cb_agree));

        // Ten digits starting with 2 are refused locally; the toast is asserted without waiting.
        fill(reg, "2390000000", "abc123", "abc123");
        assertTrue(register.isEnabled());
        click(register);
        assertEquals(reg.getString(R.string.error_phone_tip), ShadowToast.getTextOfLatestToast());

        fill(reg, PHONE, "abc123", "abc124");
        click(register);
        assertEquals(reg.getString(R.string.two_password_diff), ShadowToast.getTextOfLatestToast());

        // The backend refuses the duplicate; the screen stays open and the new password does not
        // log in.
        fill(reg, "13900000002", "xyz789", "xyz789");
        click(register);
        waitForToast("该手机号已注册");
        assertFalse(reg.isFinishing());
        assertNull(TestBackend.login("13900000002", "xyz789"));

        fill(reg, PHONE, "abc123", "abc123");
        click(register);
        Ui.waitFor("registered", reg::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        // The result intent carries the registered phone under the account extra.
        assertEquals(PHONE, shadowOf(reg).getResultIntent().getStringExtra("account"));
        assertNotNull(TestBackend.login(PHONE, "abc123"));
    }

    @Test
    public void leavingRegisterStopsTheCodeCountdown() {
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity reg = controller.get();
        Button getCode = reg.findViewById(R.id.btn_verify_code);
        type(reg, R.id.et_mobile, PHONE);
        click(getCode);
        waitForToast(reg.getString(R.string.send_verify_success));
        // Destroyed right after the code was sent, before any tick ran.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // After 61 s the label still shows its first value, so no tick reached the button after
        // destroy.
        assertEquals("60 S", getCode.getText().toString());
    }

    @Test
    public void loginSavesTheTokensOpensHomeAndRemembersThePhone() throws Exception {
        TestBackend.register(PHONE, "abc123");
        LoginActivity login = start();
        Button button = login.findViewById(R.id.btn_login);
        type(login, R.id.et_mobile, PHONE);
        type(login, R.id.et_password, "wrong1");
        click(button);
        // This toast text is the backend's refusal; no token is stored.
        waitForToast("账号或密码错误");
        assertFalse(login.isFinishing());
        assertNull(GlobalSetting.getInstance().getAccessToken());

        type(login, R.id.et_password, "abc123");
        click(button);
        Ui.waitFor("logged in", login::isFinishing);
        Ui.follow(login, HomeActivity.class);
        // Both the access and x-access tokens are saved, and each one is accepted by the backend
        // as this user.
        String token = AppConfig.getAccessToken();
        assertNotNull(token);
        assertNotNull(AppConfig.getXAccessToken());
        JsonObject info = TestBackend.post(token, "/Api/User/Info", new JsonObject());
        assertEquals(PHONE, info.getAsJsonObject("data").get("phone").getAsString());
        info = TestBackend.post(AppConfig.getXAccessToken(), "/Api/User/Info", new JsonObject());
        assertEquals(PHONE, info.getAsJsonObject("data").get("phone").getAsString());

        // The next start, logged out: the login screen has the phone filled in.
        AppConfig.saveAccessToken(null);
        AppConfig.saveXAccessToken(null);
        Ui.resetApp();
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(PHONE, ((TextView) next.findViewById(R.id.et_mobile)).getText().toString());
    }

    @Test
    public void expiredSessionClearsTheTokensAndReturnsToLoginOnce() {
        TestBackend.register(PHONE, "abc123");
        Ui.agree();
        Ui.loggedIn(PHONE, "abc123");
        // Values the backend does not accept, so home's first request is answered 401.
        GlobalSetting.getInstance().setAccessToken("expired");
        GlobalSetting.getInstance().setxAccessToken("expired");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Ui.waitFor("401", home::isFinishing);
        // Home's other requests get their 401 too; they open nothing more.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(GlobalSetting.getInstance().getAccessToken());
        assertNull(GlobalSetting.getInstance().getxAccessToken());
        assertNull(AppConfig.getAccessToken());
        assertNull(AppConfig.getXAccessToken());
        // Expiry also stops the location service.
        assertEquals(LocationService.class.getName(), shadowOf(home.getApplication()).getNextStoppedService().getComponent().getClassName());
        LoginActivity login = Ui.follow(home, LoginActivity.class);
        // After login was taken up no further activity was started, so only one login screen
        // opened.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(PHONE, ((TextView) login.findViewById(R.id.et_mobile)).getText().toString());
    }
}
