/*
 * Reads the app's own version from PackageManager and provides typed getters and setters for a few
 * saved flags, the account name and two access tokens. Every setter writes through putBoolean or
 * putString, and every getter reads with a fixed default. A value that was never saved therefore
 * reads as false or null, except the upload flag, which reads as true. MyApplication.onCreate
 * calls AppConfig.initialize before its other startup work.
 */
package com.sydanix.location.application;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sydanix.location.constant.Constant;
import com.sydanix.location.utils.PreferenceUtils;

/**
 * Values are stored through the inherited PreferenceUtils methods. The keys, from Constant, are
 * what stored data is found by, so changing one loses the saved value.
 */
public class AppConfig extends PreferenceUtils {

    /**
     * Returns an empty string when the version name is missing or the package lookup throws, so
     * callers never get null.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Falls back to 1 when the package lookup throws, so a failure looks like the first version.
     */
    public static int getAppVersionCode(Context context) {
        int versionCode = 1;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static boolean getIsDialog() {
        return getBoolean(Constant.IsDialogKey, false);
    }

    public static void setIsDialog(boolean isDialog) {
        putBoolean(Constant.IsDialogKey, isDialog);
    }

    public static boolean getIsAddFriendDialog() {
        return getBoolean(Constant.IsAddFriendDialogKey, false);
    }

    public static void setIsAddFriendDialog(boolean isAddFriendDialog) {
        putBoolean(Constant.IsAddFriendDialogKey, isAddFriendDialog);
    }

    public static void setAgreeStatus(boolean status) {
        putBoolean(Constant.AgreeKey, status);
    }

    public static boolean getAgreeStatus() {
        return getBoolean(Constant.AgreeKey, false);
    }

    /**
     * A null user is ignored rather than stored, so the previous account stays saved and cannot be
     * cleared through this method.
     */
    public static void setUser(String user) {
        if (user == null) return;
        putString(Constant.AccountKey, user);
    }

    public static String getUser() {
        return getString(Constant.AccountKey, null);
    }

    /**
     * Defaults to true, unlike the other flags, so location upload is on until it is turned off.
     */
    public static boolean isUploadLocation() {
        return getBoolean(Constant.UploadKey, true);
    }

    public static void setUploadLocation(boolean status) {
        putBoolean(Constant.UploadKey, status);
    }

    public static void setReadHomeTip(boolean status) {
        putBoolean(Constant.ReadTipKey, status);
    }

    public static boolean getReadHomeTip() {
        return getBoolean(Constant.ReadTipKey, false);
    }

    public static void saveAccessToken(String token) {
        putString(Constant.AccessTokenKey, token);
    }

    public static String getAccessToken() {
        return getString(Constant.AccessTokenKey, null);
    }

    public static void saveXAccessToken(String token) {
        putString(Constant.xAccessTokenKey, token);
    }

    public static String getXAccessToken() {
        return getString(Constant.xAccessTokenKey, null);
    }
}
