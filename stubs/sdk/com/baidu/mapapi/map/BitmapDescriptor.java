package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's BitmapDescriptor: not the real SDK; an icon that is not drawn.
 */
public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
