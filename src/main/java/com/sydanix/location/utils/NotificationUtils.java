/*
 * Builds, once at construction, a notification that opens HomeActivity and shows the app name with
 * the background-location text, and on Android O and later registers the channel it belongs to.
 * Callers read the result through getNotification.
 */
package com.sydanix.location.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import com.sydanix.location.R;
import com.sydanix.location.activity.HomeActivity;

public class NotificationUtils extends ContextWrapper {

    private NotificationManager mManager;
    private Notification notification;

    public NotificationUtils(Context base) {
        super(base);
        // Runs after super(base), so getString and getSystemService already have a base context.
        createChannels(base);
    }


    public void createChannels(Context base) {
        Intent intent = new Intent(base, HomeActivity.class);
        // The zero vibration pattern and null sound keep the notification quiet on versions
        // without channels.
        Notification.Builder builder = new Notification.Builder(base)
                .setContentIntent(PendingIntent.getActivity(base, 0, intent, PendingIntent.FLAG_IMMUTABLE))
                .setContentTitle(base.getString(R.string.app_name))
                .setContentText(getString(R.string.location_background))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setDefaults(8)
                .setVibrate(new long[]{0})
                .setSound(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "searchLocation";
            CharSequence name = getString(R.string.location_background);
            // High importance with lights, vibration and sound off; creating a channel again with
            // the same id on a later construction doesn't add a second one.
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            mChannel.setVibrationPattern(new long[]{0});
            mChannel.setSound(null, null);
            getManager().createNotificationChannel(mChannel);
            // Without this channel id the notification wouldn't be shown on O and later.
            builder.setChannelId(id);
        }
        notification = builder.build();
    }

    private NotificationManager getManager() {
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    public Notification getNotification(){
        return this.notification;
    }

}
