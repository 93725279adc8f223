/**
 * Stand-in for the Baidu search SDK's DrivingRouteResult: not the real SDK; holds one route line.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public class DrivingRouteResult extends SearchResult {
    private final List<DrivingRouteLine> routeLines;

    DrivingRouteResult(DrivingRouteLine routeLine) {
        routeLines = Collections.singletonList(routeLine);
    }

    public List<DrivingRouteLine> getRouteLines() {
        return routeLines;
    }
}
