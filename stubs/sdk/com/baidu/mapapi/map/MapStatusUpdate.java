/**
 * Stand-in for the Baidu map SDK's MapStatusUpdate: not the real SDK; a camera move that is not used.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    MapStatusUpdate() {
    }
}
