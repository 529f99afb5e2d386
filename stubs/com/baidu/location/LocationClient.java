// Stand-in for the Baidu map/location SDK (served by no registry here): the location client.
package com.baidu.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The device side of the SDK. start() asks Android's LocationManager for fixes from the GPS
 * and/or network provider (by the option's mode and GPS flag) every scan span, on the main
 * looper; each android.location.Location becomes a BDLocation, with its address from
 * android.location.Geocoder when one is present and the option asks for it, and goes to every
 * registered listener.
 */
public class LocationClient {

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private int foregroundNotificationId = -1;
    // One Geocoder for the client's life, made at the first look-up.
    private Geocoder geocoder;

    private final LocationListener providerListener = this::deliver;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Read at the next start().
     */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        requestUpdates();
        // Like the SDK, the first result comes at once from the newest fix the device already has.
        final Location last = lastKnownLocation();
        if (last != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (started) {
                        deliver(last);
                    }
                }
            });
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        removeUpdates();
    }

    /**
     * Keeps locating while the app is in the background: posts the notification under the id.
     */
    public void enableLocInForeground(int id, Notification notification) {
        foregroundNotificationId = id;
        notificationManager().notify(id, notification);
    }

    /**
     * Ends the background mode; the notification goes when removeNotification is true.
     */
    public void disableLocInForeground(boolean removeNotification) {
        if (foregroundNotificationId != -1 && removeNotification) {
            notificationManager().cancel(foregroundNotificationId);
        }
        foregroundNotificationId = -1;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<>();
        LocationClientOption.LocationMode mode = option.getLocationMode();
        if (option.isOpenGps() && mode != LocationClientOption.LocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (mode != LocationClientOption.LocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        providers.retainAll(locationManager().getAllProviders());
        return providers;
    }

    private void requestUpdates() {
        LocationManager manager = locationManager();
        for (String provider : providers()) {
            try {
                manager.requestLocationUpdates(provider, Math.max(option.getScanSpan(), 0), 0,
                        providerListener, Looper.getMainLooper());
            } catch (SecurityException e) {
                // Without the location permission this provider gives no fixes.
            }
        }
    }

    private void removeUpdates() {
        locationManager().removeUpdates(providerListener);
    }

    private Location lastKnownLocation() {
        LocationManager manager = locationManager();
        Location newest = null;
        for (String provider : providers()) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException e) {
                // Without the location permission there is no last fix.
            }
        }
        return newest;
    }

    private void deliver(Location location) {
        BDLocation bdLocation = toBDLocation(location);
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(bdLocation);
        }
    }

    private BDLocation toBDLocation(Location location) {
        BDLocation bdLocation = new BDLocation();
        bdLocation.setLatitude(location.getLatitude());
        bdLocation.setLongitude(location.getLongitude());
        long time = location.getTime() > 0 ? location.getTime() : System.currentTimeMillis();
        bdLocation.setTime(new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).format(new Date(time)));
        if (option.isNeedAddress()) {
            bdLocation.setAddr(lookUpAddress(location.getLatitude(), location.getLongitude()));
        }
        return bdLocation;
    }

    /**
     * Looks the address up synchronously, on the thread that delivers the fix (the main looper).
     */
    @SuppressWarnings("deprecation")
    private Address lookUpAddress(double latitude, double longitude) {
        if (!Geocoder.isPresent()) {
            return new Address("", "", "", "");
        }
        if (geocoder == null) {
            geocoder = new Geocoder(context, Locale.CHINA);
        }
        List<android.location.Address> found;
        try {
            found = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException | IllegalArgumentException e) {
            return new Address("", "", "", "");
        }
        if (found == null || found.isEmpty()) {
            return new Address("", "", "", "");
        }
        android.location.Address a = found.get(0);
        String city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
        String line;
        if (a.getMaxAddressLineIndex() >= 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                sb.append(a.getAddressLine(i));
            }
            line = sb.toString();
        } else {
            StringBuilder sb = new StringBuilder();
            String[] parts = {a.getCountryName(), a.getAdminArea(), city, a.getSubLocality(),
                    a.getThoroughfare(), a.getSubThoroughfare(), a.getFeatureName()};
            for (String part : parts) {
                if (part != null && sb.indexOf(part) < 0) {
                    sb.append(part);
                }
            }
            line = sb.toString();
        }
        return new Address(line, a.getAdminArea(), city, a.getSubLocality());
    }
}
