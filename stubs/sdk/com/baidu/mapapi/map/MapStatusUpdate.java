package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's MapStatusUpdate: not the real SDK; a camera move that is not used.
 */
public class MapStatusUpdate {
    MapStatusUpdate() {
    }
}
