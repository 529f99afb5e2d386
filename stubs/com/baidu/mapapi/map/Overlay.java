// Stand-in for the Baidu map/location SDK (served by no registry here): something drawn on the map.
package com.baidu.mapapi.map;

public abstract class Overlay {

    BaiduMap map;
    int zIndex;

    /**
     * Takes this overlay off its map.
     */
    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }

    public int getZIndex() {
        return zIndex;
    }
}
