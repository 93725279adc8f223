/**
 * Stand-in for the Baidu map SDK's MapStatusUpdateFactory: not the real SDK; camera moves that are
 * not used.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {
    public static MapStatusUpdate zoomTo(float zoom) {
        return new MapStatusUpdate();
    }

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate();
    }

    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        return new MapStatusUpdate();
    }
}
