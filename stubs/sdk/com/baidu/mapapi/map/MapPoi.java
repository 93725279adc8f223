/**
 * Stand-in for the Baidu map SDK's MapPoi: not the real SDK; a point of interest, no members.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
