/*
 * Forwards location-provider change broadcasts to a GpsListener, passing the GPS on/off state that
 * GpsUtils computes when the broadcast arrives.
 */
package com.sydanix.location.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.sydanix.location.utils.GpsUtils;

public class GpsBroadcastReceiver extends BroadcastReceiver {
    private GpsListener gpsListener;
    private String GPS_ACTION = LocationManager.PROVIDERS_CHANGED_ACTION;
    private GpsUtils gpsUtils;

    public GpsBroadcastReceiver(GpsListener gpsListener, GpsUtils gpsUtils) {
        this.gpsListener = gpsListener;
        this.gpsUtils = gpsUtils;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Compared with String.matches, so the action is checked as a regular expression against
        // the whole action string; any other action is ignored.
        if (intent.getAction().matches(GPS_ACTION)) {
            // With no listener, the broadcast is dropped.
            if (gpsListener != null) {
                gpsListener.gpsSwitchState(gpsUtils.gpsGpsStatus(context));
            }
        }
    }

    public interface GpsListener {
        void gpsSwitchState(boolean gpsisOpen);
    }
}
