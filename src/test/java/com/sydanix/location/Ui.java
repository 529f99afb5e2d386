package com.sydanix.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.sydanix.location.application.AppConfig;
import com.sydanix.location.application.MyApplication;
import com.sydanix.location.global.GlobalSetting;
import com.sydanix.location.utils.NettyUtils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the screen tests share: waiting on the main looper for the backend's answers, following
 * a started activity as Android would, and clearing the app's static state between tests.
 */
public final class Ui {

    private Ui() {
    }

    /** Runs the main looper (without moving its clock) until the condition holds, for 15 s at most. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Starts the activity that {@code from} started last, as Android would, and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Clears what outlives a test in static fields (the GlobalSetting singleton, the location
     * client, the socket client, the event bus), then loads the stored settings as MyApplication does.
     */
    public static void resetApp() throws Exception {
        NettyUtils.disconnect();
        GlobalSetting settings = GlobalSetting.getInstance();
        for (Field f : GlobalSetting.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.set(settings, f.getType() == boolean.class ? Boolean.FALSE : null);
            }
        }
        Field client = MyApplication.class.getDeclaredField("locationClient");
        client.setAccessible(true);
        client.set(null, null);
        // Screens of earlier tests are never stopped and would still take the events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        settings.init();
    }

    /** The user has agreed to the protocol: what SplashActivity's agree button sets up. */
    public static void agree() {
        GlobalSetting.getInstance().setAgreeProtocol(true);
        SDKInitializer.initialize(RuntimeEnvironment.getApplication());
        MyApplication.setlocationClient();
    }

    /** Logged in as the app keeps it: the phone and both tokens stored. */
    public static void loggedIn(String phone, String password) {
        String token = TestBackend.login(phone, password);
        AppConfig.setUser(phone);
        GlobalSetting.getInstance().setUserPhone(phone);
        GlobalSetting.getInstance().setAccessToken(token);
        GlobalSetting.getInstance().setxAccessToken(token);
    }

    /** Threads of live socket clients (NettyTcpClient names them). */
    public static int nettyThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().startsWith("netty-client")) {
                n++;
            }
        }
        return n;
    }
}
