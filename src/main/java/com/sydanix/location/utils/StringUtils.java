/*
 * Validates phone strings against one precompiled pattern; null yields false.
 */
package com.sydanix.location.utils;

import java.util.regex.Pattern;

public class StringUtils {
    /**
     * 手机号：11位数字，以1开头
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    public static boolean regexPhone(String phone) {
        // "13800000000" passes, while "1380000000" (10 digits) and "+8613800000000" do not.
        return phone != null && PHONE.matcher(phone).matches();
    }
}
