package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's Overlay: not the real SDK; something added to the map.
 */
public class Overlay {
    public void remove() {
    }
}
