/*
 * Starts app-wide services and holds static settings that the rest of the app reads through
 * getters. onCreate registers the foreground tracker, saves the application context and
 * initializes AppConfig and GlobalSetting. Only if the user has agreed does it start the Baidu map
 * SDK with BD09LL coordinates and create the LocationClient. It then creates the notification
 * helper and copies endpoints, keys and flags from the manifest meta-data. The lifecycle callbacks
 * count started activities: when the count rises to 1 the app has come to the foreground, and when
 * it falls to 0 the app has gone to the background, where a running location client is told to
 * keep locating in the foreground with a notification.
 */
package com.sydanix.location.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.sydanix.location.global.GlobalSetting;
import com.sydanix.location.utils.NotificationUtils;

public class MyApplication extends Application {
    private static Context mContext;
    private static String AES_KEY;

    private static boolean IS_VIVO = false;
    private static boolean REPLACE_NAME = false;

    /**
     * Number of activities that have been started and not yet stopped; 0 means no activity of the
     * app is visible.
     */
    private int activityCount = 0;

    public static String getAesKey() {
        return AES_KEY;
    }

    private static String UMENG_APPKEY;
    private static String UMENG_CHANNEL;

    private static String API_URL;
    private static String WX_APPID;
    private static String APP_KEY;
    private static String NETTY_HOST;
    private static int NETTY_PORT;
    private static LocationClient locationClient;
    private static NotificationUtils mNotificationUtils;

    public static String getNettyHost() {
        return NETTY_HOST;
    }

    public static int getNettyPort() {
        return NETTY_PORT;
    }

    public static String getAppKey() {
        return APP_KEY;
    }

    public static String getApiUrl() {
        return API_URL;
    }

    public static String getWxAppid() {
        return WX_APPID;
    }

    public static boolean isIsVivo() {
        return IS_VIVO;
    }

    public static boolean isReplaceName() {
        return REPLACE_NAME;
    }

    public static Context getContext() {
        return mContext;
    }

    public static NotificationUtils getNotificationUtils() {
        return mNotificationUtils;
    }

    public static LocationClient getLocationClient() {
        return locationClient;
    }

    /**
     * Creates a new client from the stored context, so it works only after onCreate has set
     * mContext; any earlier client reference is overwritten.
     */
    public static void setlocationClient() {
        locationClient = new LocationClient(getContext());
    }

    public static String getUmengAppkey() {
        return UMENG_APPKEY;
    }

    public static String getUmengChannel() {
        return UMENG_CHANNEL;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        mContext = getApplicationContext();
        AppConfig.initialize(this);
        GlobalSetting.getInstance().init();
        // The map SDK and location client start only after consent; without it locationClient
        // stays null, and the lifecycle callbacks skip it.
        if (GlobalSetting.getInstance().isAgree()) {
            SDKInitializer.initialize(this);
            SDKInitializer.setCoordType(CoordType.BD09LL);
            locationClient = new LocationClient(this);

        }


        mNotificationUtils = new NotificationUtils(this);


        try {
            final ApplicationInfo applicationInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Bundle getters return null, 0 or false for absent keys, so a missing entry leaves
            // that setting empty instead of throwing.
            API_URL = applicationInfo.metaData.getString("API_URL");
            WX_APPID = applicationInfo.metaData.getString("WX_APPID");
            APP_KEY = applicationInfo.metaData.getString("APP_KEY");
            NETTY_HOST = applicationInfo.metaData.getString("NETTY_HOST");
            NETTY_PORT = applicationInfo.metaData.getInt("NETTY_PORT");
            AES_KEY = applicationInfo.metaData.getString("AES_KEY");
            IS_VIVO = applicationInfo.metaData.getBoolean("IS_VIVO");
            REPLACE_NAME = applicationInfo.metaData.getBoolean("REPLACE_NAME");
            UMENG_APPKEY = applicationInfo.metaData.getString("UMENG_APPKEY");
            UMENG_CHANNEL = applicationInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so that classes in secondary dex files can
        // be loaded during startup.
        MultiDex.install(base);

    }


    /**
     * 监听页面的前后台切换
     */
    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            activityCount = activityCount + 1;
            if (activityCount == 1) {
                if (locationClient != null) {
                    // When the first activity starts, foreground location mode is switched off
                    // again, but only if a token exists and the client is running; the true
                    // argument also removes the notification.
                    if (GlobalSetting.getInstance().getAccessToken() != null && locationClient.isStarted()) {
                        locationClient.disableLocInForeground(true);
                    }
                }

            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityCount = activityCount - 1;
            if (activityCount == 0) {
                if (locationClient != null) {
                    if (GlobalSetting.getInstance().getAccessToken() != null && locationClient.isStarted()) {
                        // Uses notification id 1 and the notification from the helper created in
                        // onCreate, which Android runs before any activity starts.
                        locationClient.enableLocInForeground(1, MyApplication.getNotificationUtils().getNotification());
                    }

                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

}
