package com.sydanix.location.probe;

import android.app.Application;
import com.sydanix.location.application.MyApplication;
import com.sydanix.location.utils.PushHelper;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.analytics.MobclickAgent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import java.io.IOException;
import java.net.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class PayProbeTest {
    @Test
    public void probe() throws Exception {
        ShadowLog.stream = System.out;
        final ProxySelector def = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) { System.out.println("PROBE NET " + uri); return def.select(uri); }
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {}
        });
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("PROBE app=" + app.getClass() + " key=" + MyApplication.getUmengAppkey() + " ch=" + MyApplication.getUmengChannel());
        UMConfigure.setLogEnabled(true);
        PushHelper.preInit(app);
        System.out.println("PROBE after preInit sAppkey=" + UMConfigure.sAppkey + " ch=" + UMConfigure.sChannel + " init=" + UMConfigure.getInitStatus());
        PushHelper.init(app);
        System.out.println("PROBE after init sAppkey=" + UMConfigure.sAppkey + " ch=" + UMConfigure.sChannel + " init=" + UMConfigure.getInitStatus() + " isInit=" + UMConfigure.isInit);
        org.robolectric.android.controller.ActivityController<com.sydanix.location.activity.AboutActivity> c = org.robolectric.Robolectric.buildActivity(com.sydanix.location.activity.AboutActivity.class).setup();
        c.pause().stop();
        c.start().resume();
        for (int i = 0; i < 40; i++) { Thread.sleep(1000); org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60)); }
        c.pause().stop().destroy();
        MobclickAgent.onKillProcess(app);
        Thread.sleep(5000);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Thread t : Thread.getAllStackTraces().keySet()) System.out.println("PROBE thread " + t.getName() + " daemon=" + t.isDaemon());
    }
}
