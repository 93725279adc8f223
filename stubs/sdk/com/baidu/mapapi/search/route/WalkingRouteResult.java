/**
 * Stand-in for the Baidu search SDK's WalkingRouteResult: not the real SDK; never delivered.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public class WalkingRouteResult extends SearchResult {
    public List<RouteLine> getRouteLines() {
        return Collections.emptyList();
    }
}
