package com.sydanix.location.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.sydanix.location.application.MyApplication;

/**
 * Short toasts on the application context.
 */
public class ToastUtils {

    public static void showToast(String message) {
        Toast.makeText(MyApplication.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the backend's error text, or the status code when the backend gave none.
     */
    public static void showErrorToast(int statusCode, String errors) {
        if (TextUtils.isEmpty(errors)) {
            showToast("请求失败(" + statusCode + ")");
        } else {
            showToast(errors);
        }
    }
}
