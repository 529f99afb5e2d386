/*
 * Checks that starting SplashActivity hands the Umeng SDK the app key and channel taken from the
 * manifest meta-data UMENG_APPKEY and UMENG_CHANNEL. The SDK's static fields are nulled first, so
 * any value found afterwards can only have been set by this splash start.
 */
package com.sydanix.location.activity;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sydanix.location.TestBackend;
import com.sydanix.location.Ui;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Umeng (the real SDK) through PushHelper: preInit at every start, with the manifest's key and channel. */
@RunWith(RobolectricTestRunner.class)
public class UmengTest {

    @Test
    public void splashStartsUmengWithTheManifestKeyAndChannel() throws Exception {
        TestBackend.reset();
        Ui.resetApp();
        // Umeng's state is static and outlives earlier tests in this process.
        UMConfigure.sAppkey = null;
        UMConfigure.sChannel = null;
        Application app = RuntimeEnvironment.getApplication();
        // The meta-data bundle holds what the SDK is expected to receive. The key must exist, or
        // the comparison below would pass on two nulls.
        Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        assertNotNull(meta.getString("UMENG_APPKEY"));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The fields are read straight after setup with no looper idle. The pre-init must
        // therefore run synchronously within the activity's create-to-resume steps.
        assertEquals(meta.getString("UMENG_APPKEY"), UMConfigure.sAppkey);
        assertEquals(meta.getString("UMENG_CHANNEL"), UMConfigure.sChannel);
        splash.finish();
    }
}
