/*
 * Wraps activity navigation in overloads that all end in one startActivity, and keeps a static
 * stack of activities so they can be finished later. Overloads fill unused arguments with -1 for
 * requestCode and flags and 0 for aniId, and map-based calls convert the map to a Bundle first.
 * Activities are pushed when they launch another without finishing, and returnLoginActivity uses
 * the stack to close everything when sending the user to the login screen.
 */
package com.sydanix.location.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sydanix.location.R;
import com.sydanix.location.activity.LoginActivity;
import com.sydanix.location.global.GlobalSetting;
import com.sydanix.location.service.LocationService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

/**
 * 跳转工具类
 */
public class ActivityUtils {

    /**
     * Created lazily by addActivity; currentActivity and finishActivity() call lastElement on it,
     * which throws unless at least one activity was added first.
     */
    static private Stack<Activity> activityStack;

    public static <T> void startActivity(Activity ac, Class<T> clas, boolean finish, Bundle bundle, int requestCode, int flags, int aniId) {
        // A finishing caller is not pushed here; otherwise it is moved to the top of the stack.
        if (finish) {
            ac.finish();
        } else {
            addActivity(ac);
        }
        Intent intent = new Intent(ac, clas);
        // bundle must be non-null; an empty one adds no extras.
        if (!bundle.isEmpty()) {
            intent.putExtras(bundle);
        }
        if (flags != -1) {
            intent.addFlags(flags);
        }
        // -1 means a plain startActivity; any other value, including 0, uses
        // startActivityForResult.
        if (requestCode != -1) {
            ac.startActivityForResult(intent, requestCode);
        } else {
            ac.startActivity(intent);
        }
        if (aniId != 0) {
            // aniId animates the incoming screen while the outgoing one uses R.anim.ani_show_no; 0
            // keeps the default transition.
            ac.overridePendingTransition(aniId, R.anim.ani_show_no);
        }
    }

    public static <T> void startActivity(Activity ac, Class<T> clas, boolean finish, Bundle bundle, int aniId) {
        startActivity(ac, clas, finish, bundle, -1, -1, aniId);
    }

    public static <T> void startActivity(Activity ac, Class<T> clas, Bundle bundle, int requestCode, int aniId) {
        startActivity(ac, clas, false, bundle, requestCode, -1, aniId);
    }

    public static <T> void startActivity(Activity ac, Class<T> clas, HashMap<String, Object> params, int aniId) {
        startActivity(ac, clas, false, params, -1, -1, aniId);
    }

    public static <T> void startActivity(Activity ac, Class<T> clas, boolean finish, HashMap<String, Object> params, int requestCode, int flags, int aniId) {
        Bundle bundle = new Bundle();
        Set<String> sets = params.keySet();
        Iterator<String> iterator = sets.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = params.get(key);
            // Types are checked in order and the first match wins; any ArrayList goes through
            // putIntegerArrayList, and other values, null included, go through putSerializable,
            // where a non-Serializable object throws ClassCastException.
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Short) {
                bundle.putShort(key, (Short) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof ArrayList) {
                bundle.putIntegerArrayList(key, (ArrayList) value);
            } else {
                bundle.putSerializable(key, (Serializable) value);
            }
        }
        startActivity(ac, clas, finish, bundle, requestCode, flags, aniId);
    }

    public static <T> void startActivity(Activity ac, Class<T> clas, Bundle bundle, int aniId) {
        startActivity(ac, clas, false, bundle, -1, -1, aniId);
    }

    public static <T> void startActivity(Activity ac, Class<T> clas, boolean finish, HashMap<String, Object> params, int aniId) {
        startActivity(ac, clas, finish, params, -1, -1, aniId);
    }

    public static <T> void startActivity(Activity ac, Class<T> clas, HashMap<String, Object> params, int requestCode, int aniId) {
        startActivity(ac, clas, false, params, requestCode, -1, aniId);
    }

    public static <T> void startActivity(Activity ac, Class<T> clas, boolean finish, int aniId) {
        startActivity(ac, clas, finish, new HashMap<String, Object>(), -1, -1, aniId);
    }

    public static <T> void startActivity(Activity ac, Class<T> clas, int requestCode, int aniId) {
        startActivity(ac, clas, false, new HashMap<String, Object>(), requestCode, -1, aniId);
    }

    public static <T> void startActivity(Activity ac, Class<T> clas, int aniId) {
        startActivity(ac, clas, false, new HashMap<String, Object>(), -1, -1, aniId);
    }

    public static void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        // Remove-then-add moves an existing entry to the top instead of storing it twice.
        activityStack.remove(activity);
        activityStack.add(activity);
    }

    public static Activity currentActivity() {
        return activityStack.lastElement();
    }

    public static void finishActivity() {
        finishActivity(activityStack.lastElement());
    }

    public static void finishActivity(Activity activity) {
        // Activities already finishing are left untouched and stay in the stack.
        if (activity != null && !activity.isFinishing()) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    public static void finishActivity(Class<?> cls) {
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
                // Stops after the first match: finishActivity removes from the stack being
                // iterated, so continuing would throw ConcurrentModificationException.
                break;
            }
        }
    }

    public static void finish(Class<?> cls){
        if (activityStack != null) {
            Iterator<Activity> iterator = activityStack.iterator();
            while (iterator.hasNext()) {
                Activity next = iterator.next();
                if (next == null) {
                    // Iterator.remove lets one pass drop null entries and every matching activity
                    // without breaking the loop.
                    iterator.remove();
                } else if (next.getClass().equals(cls)) {
                    iterator.remove();
                    next.finish();
                }
            }
        }
    }

    /**
     * 跳转登录界面
     */
    public static synchronized void returnLoginActivity() {
        // Does nothing when the current activity is already the login screen, so repeated calls
        // don't open several login screens.
        if (!(GlobalSetting.getInstance().getCurrentActivity() instanceof LoginActivity)) {
            ActivityUtils.startActivity(GlobalSetting.getInstance().getCurrentActivity(), LoginActivity.class, true, R.anim.ani_right_in);
            // Stopping LocationService also disconnects the socket through its onDestroy.
            GlobalSetting.getInstance().getCurrentActivity().stopService(new Intent(GlobalSetting.getInstance().getCurrentActivity(), LocationService.class));
            if (activityStack != null && !activityStack.isEmpty()) {
                // Walks from the top down finishing each non-null activity, then clears the stack
                // so entries that were already finishing are dropped too.
                for (int i = activityStack.size() - 1; i >= 0; i--) {
                    if (activityStack.get(i) != null) {
                        ActivityUtils.finishActivity(activityStack.get(i));
                    }
                }
                activityStack.clear();
            }
        }
    }

    /**
     * Matches the exact class, not subclasses, and returns the first hit or null when none exists
     * or the stack was never created.
     */
    public static Activity getActivity(Class<?> cls) {
        if (activityStack != null) {
            for (Activity activity : activityStack) {
                if (activity.getClass().equals(cls)) {
                    return activity;
                }
            }
        }
        return null;
    }
}
