/**
 * Stand-in for the Baidu map SDK's PolylineOptions: not the real SDK; a line that is not drawn.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions {
    public PolylineOptions points(List<LatLng> points) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions width(int width) {
        return this;
    }
}
