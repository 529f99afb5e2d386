// Stand-in for the Baidu map/location SDK (served by no registry here): a change of map status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Either a whole status (its unset parts keep the current ones) or a new centre at the current
 * zoom. Made by {@link MapStatusUpdateFactory}.
 */
public final class MapStatusUpdate {

    private final MapStatus status;
    private final LatLng target;

    MapStatusUpdate(MapStatus status, LatLng target) {
        this.status = status;
        this.target = target;
    }

    MapStatus applyTo(MapStatus current) {
        LatLng newTarget = current.target;
        float newZoom = current.zoom;
        if (status != null) {
            if (status.target != null) {
                newTarget = status.target;
            }
            if (!Float.isNaN(status.zoom)) {
                newZoom = status.zoom;
            }
        } else if (target != null) {
            newTarget = target;
        }
        return new MapStatus(newTarget, newZoom);
    }
}
