/*
 * Watches for location-provider changes through a GpsBroadcastReceiver and answers whether any
 * location provider is enabled. registerReceiver must be called before unregisterReceiver, which
 * uses the stored context.
 */
package com.sydanix.location.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.location.LocationManager;

import com.sydanix.location.receiver.GpsBroadcastReceiver;

/**
 * GPS 工具类
 */

public class GpsUtils {

    private Context mContext;
    private GpsBroadcastReceiver receiver;
    private String GPS_ACTION = LocationManager.PROVIDERS_CHANGED_ACTION;

    public void registerReceiver(Context context , GpsBroadcastReceiver.GpsListener listener) {
        mContext = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(GPS_ACTION);
        receiver = new GpsBroadcastReceiver(listener, this);
        // The filter holds only PROVIDERS_CHANGED_ACTION, so the receiver fires on any provider
        // toggle, not just GPS.
        mContext.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver() {
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
        }
        if (mContext != null) {
            mContext = null;
        }
    }

    /**
     * 判断定位是否开启，GPS或者网络定位开启一个就认为是开启的
     *
     * @return true 表示开启
     */
    public boolean gpsGpsStatus(Context context) {
        LocationManager lm = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);

        // 判断定位是否开启
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Location counts as on if either provider is enabled; for example GPS off and network on
        // gives true.
        return gps || network;
    }
}
