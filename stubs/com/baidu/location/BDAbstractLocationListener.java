// Stand-in for the Baidu map/location SDK (served by no registry here): the location callback.
package com.baidu.location;

/**
 * Receives each fix that {@link LocationClient} delivers, on the main thread.
 */
public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
