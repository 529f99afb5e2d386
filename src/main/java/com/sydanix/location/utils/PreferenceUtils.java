/*
 * Static wrapper over one private preferences file, storing booleans and strings under string
 * keys.
 */
package com.sydanix.location.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static SharedPreferences store. initialize must run first (MyApplication.onCreate does it).
 */
public class PreferenceUtils {
    private static final String PREFERENCE_NAME = "location_config";
    private static SharedPreferences sharedPreferences;

    public static void initialize(Context context) {
        // Uses the application context, so the static field holds no activity. Every getter and
        // setter throws NullPointerException until this has run.
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply writes to disk in the background, but getters see the new value at once.
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    /**
     * Like putBoolean, this returns before the value reaches disk.
     */
    public static void putString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }
}
