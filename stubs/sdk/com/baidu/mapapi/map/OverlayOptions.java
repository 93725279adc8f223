package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's OverlayOptions: not the real SDK; what addOverlay adds.
 */
public abstract class OverlayOptions {
}
