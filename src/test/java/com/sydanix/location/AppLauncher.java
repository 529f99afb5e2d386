/*
 * Makes Robolectric's native graphics mode a system property before any sandbox exists, then
 * launch sets up the device, starts the app and lets the paused main looper run. After that,
 * printWindows goes through the root views that are showing, and printTexts walks each of them
 * depth first. Both printWindows and the Runner's static block depend on NATIVE_GRAPHICS, so on
 * any other platform only text is printed.
 */
package com.sydanix.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.List;

import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * Starts the app the way Android does (not a test: run it with -Dtest=AppLauncher): MyApplication
 * from the manifest, the LAUNCHER activity, the sticky connectivity broadcast with location
 * providers on; then the main looper runs and the text of every window showing is printed, with a
 * PNG of each under target/ where Robolectric's native graphics run (Linux x86_64).
 */
@RunWith(AppLauncher.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppLauncher {

    /**
     * True only when the JVM reports Linux and either name it may use for 64-bit x86; no other
     * os.arch matches.
     */
    private static final boolean NATIVE_GRAPHICS = "Linux".equals(System.getProperty("os.name"))
            && ("amd64".equals(System.getProperty("os.arch")) || "x86_64".equals(System.getProperty("os.arch")));

    public static class Runner extends RobolectricTestRunner {
        static {
            // This runs when the Runner class is loaded, before the RobolectricTestRunner
            // constructor builds the sandbox, so Robolectric sees the property as it sets up
            // graphics.
            if (NATIVE_GRAPHICS) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Both providers are switched on in the shadow LocationManager, so the app's checks find
        // location enabled.
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Only activities of the app's own package that answer MAIN/LAUNCHER are queried; get(0)
        // takes the first one and throws if the manifest declares none.
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        // setClassName gives the intent an explicit component, as a home screen's intent would
        // have; setup takes the activity through create, start, resume and visible.
        Robolectric.buildActivity(launcher, main.setClassName(app, launcher.getName())).setup();
        // Sticky, so a receiver that registers after this point still gets the last connectivity
        // intent.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // In PAUSED mode the clock stands still until idled, so ten idles of 500 ms move it 5 s
        // and run every task due in that time.
        for (int i = 0; i < 10; i++) {
            idleMainLooper(500, TimeUnit.MILLISECONDS);
        }

        // Each extra second is two more 500 ms idles, e.g. -Dlauncher.seconds=3 gives six, so 3 s
        // more; a value that is not a number makes parseInt throw.
        String seconds = System.getProperty("launcher.seconds", "0");
        for (int i = 0; i < Integer.parseInt(seconds) * 2; i++) {
            idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        printWindows();
    }

    private static void printWindows() throws Exception {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        int n = 0;
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            // n counts only the windows shown, so window numbers and PNG names have no gaps.
            if (root == null || !root.isShown()) {
                continue;
            }
            n++;
            System.out.println("=== window " + n + ": " + name);
            printTexts(root);
            // A root that has not been laid out has no size, and createBitmap rejects a width or
            // height of zero.
            if (NATIVE_GRAPHICS && root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // The path is relative to the working directory; mkdirs creates target if it is
                // missing.
                File png = new File("target", "window-" + n + ".png");
                png.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("(saved " + png.getAbsolutePath() + ")");
            }
        }
    }

    private static void printTexts(View view) {
        // Anything not VISIBLE (INVISIBLE or GONE) ends the walk there, so its children are
        // skipped even if they are visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
