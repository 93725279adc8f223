/**
 * Stand-in for the Baidu search SDK's BikingRouteResult: not the real SDK; never delivered.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public class BikingRouteResult extends SearchResult {
    public List<RouteLine> getRouteLines() {
        return Collections.emptyList();
    }
}
