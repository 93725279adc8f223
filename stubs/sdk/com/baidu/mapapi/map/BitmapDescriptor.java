/**
 * Stand-in for the Baidu map SDK's BitmapDescriptor: not the real SDK; an icon that is not drawn.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
