/**
 * Stand-in for the Baidu map SDK's OverlayOptions: not the real SDK; what addOverlay adds.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
