package com.sydanix.location.utils;

import android.content.Context;

import com.sydanix.location.application.MyApplication;
import com.umeng.commonsdk.UMConfigure;

/**
 * 友盟统计的初始化。preInit runs at every start and collects nothing; init runs only after the user
 * has agreed to the protocol. Both use the UMENG_APPKEY and UMENG_CHANNEL meta-data.
 */
public class PushHelper {

    public static void preInit(Context context) {
        UMConfigure.preInit(context, MyApplication.getUmengAppkey(), MyApplication.getUmengChannel());
    }

    public static void init(Context context) {
        UMConfigure.init(context, MyApplication.getUmengAppkey(), MyApplication.getUmengChannel(),
                UMConfigure.DEVICE_TYPE_PHONE, "");
    }
}
