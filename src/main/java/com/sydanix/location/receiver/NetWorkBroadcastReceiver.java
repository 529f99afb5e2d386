/*
 * Forwards connectivity change broadcasts to a NetChangeListener, along with the network state
 * that NetWorkUtil reports at that moment.
 */
package com.sydanix.location.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sydanix.location.utils.NetWorkUtil;

public class NetWorkBroadcastReceiver extends BroadcastReceiver {
    private final NetWorkUtil netWorkUtil;
    private final NetChangeListener listener;

    public NetWorkBroadcastReceiver(NetChangeListener listener, NetWorkUtil netWorkUtil) {
        this.listener = listener;
        this.netWorkUtil = netWorkUtil;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // The state is read before the null check, so NetWorkUtil runs even when no listener
            // is set, and only a boolean is passed on.
            boolean isNetWorkState = netWorkUtil.getNetWorkState(context);
            if (listener != null)
                listener.onChangeListener(isNetWorkState);
        }
    }

    public interface NetChangeListener {
        void onChangeListener(boolean isNetWorkState);
    }
}
