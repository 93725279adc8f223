/**
 * Stand-in for the Baidu map SDK's MyLocationConfiguration: not the real SDK; the look of the
 * location layer, not used.
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
    }

    public enum LocationMode {
        NORMAL
    }
}
