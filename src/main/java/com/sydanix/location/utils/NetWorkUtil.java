/*
 * Reports whether the device has a connected active network and, on Android N and later, registers
 * a NetWorkBroadcastReceiver for connectivity-change broadcasts. unregisterReceiver releases what
 * registerReceiver set up and drops the stored context.
 */
package com.sydanix.location.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.sydanix.location.receiver.NetWorkBroadcastReceiver;

/**
 * 网络类型工具类
 */
public class NetWorkUtil {

    private Context mContext;
    private NetWorkBroadcastReceiver receiver;

    /**
     * 网络连接判断
     */
    public boolean getNetWorkState(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Stays false when there's no ConnectivityManager or no active network; true needs both
        // isConnected and state CONNECTED.
        boolean flag = false;
        if (connManager != null) {
            NetworkInfo info = connManager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    public void registerReceiver(Context context, NetWorkBroadcastReceiver.NetChangeListener listener) {
        mContext = context;
        // Below API 24 nothing is registered and receiver stays null, so unregisterReceiver then
        // only clears the context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            receiver = new NetWorkBroadcastReceiver(listener, this);
            mContext.registerReceiver(receiver, filter);
        }
    }

    public void unregisterReceiver() {
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
        }
        if (mContext != null) {
            mContext = null;
        }
    }
}
