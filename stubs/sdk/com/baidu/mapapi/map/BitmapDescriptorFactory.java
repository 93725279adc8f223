/**
 * Stand-in for the Baidu map SDK's BitmapDescriptorFactory: not the real SDK; loads nothing, so it
 * needs no context.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
