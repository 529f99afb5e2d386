// Stand-in for the Baidu map/location SDK (served by no registry here): the map SDK's set-up.
package com.baidu.mapapi;

import android.content.Context;

/**
 * Keeps the application context the map classes need and the coordinate type in use. Like the
 * SDK, a MapView or a BitmapDescriptor before initialize() is an error.
 */
public class SDKInitializer {

    private static Context context;
    private static CoordType coordType = CoordType.BD09LL;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }

    public static CoordType getCoordType() {
        return coordType;
    }

    /**
     * The context given to initialize(); throws when initialize() has not run.
     */
    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("you have not supplied the global app context info from "
                    + "SDKInitializer.initialize(Context) function.");
        }
        return context;
    }
}
