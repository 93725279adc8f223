/**
 * Stand-in for the Baidu search SDK's DrivingRouteLine: not the real SDK; one straight step from the
 * start to the end.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DrivingRouteLine extends RouteLine {
    private final List<DrivingStep> steps;

    DrivingRouteLine(LatLng from, LatLng to) {
        setStarting(RouteNode.location(from));
        setTerminal(RouteNode.location(to));
        steps = Collections.singletonList(new DrivingStep(Arrays.asList(from, to)));
    }

    public List<DrivingStep> getAllStep() {
        return steps;
    }

    public static class DrivingStep {
        private final List<LatLng> wayPoints;

        DrivingStep(List<LatLng> wayPoints) {
            this.wayPoints = wayPoints;
        }

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }
    }
}
