package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's MapPoi: not the real SDK; a point of interest, no members.
 */
public class MapPoi {
}
