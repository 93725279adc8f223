/*
 * Turns one Baidu driving route into overlay options for OverlayManager. getOverlayOptions joins
 * the way points of every step, in step order, into one polyline and adds start and end markers.
 * Subclasses can supply the two icons through getStartMarker and getTerminalMarker. Until setData
 * is given a route, the list is empty.
 */
package com.melroro.ycwy.ui.widget;

import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线：一条路线折线，加上起点和终点两个标注。
 */
public class DrivingRouteOverlay extends OverlayManager {
    private DrivingRouteLine mRouteLine;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(DrivingRouteLine routeLine) {
        // Only stored; the map does not change until addToMap is called on the manager.
        mRouteLine = routeLine;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        if (mRouteLine == null) {
            // With no route, an empty list makes addToMap clear the map and add nothing.
            return options;
        }
        List<LatLng> points = new ArrayList<LatLng>();
        for (DrivingRouteLine.DrivingStep step : mRouteLine.getAllStep()) {
            // Step order is kept, so the line follows the route from start to end.
            points.addAll(step.getWayPoints());
        }
        // The line is 10 px wide and semi-transparent blue, so the map shows through it.
        options.add(new PolylineOptions().points(points).width(10).color(Color.argb(178, 0, 78, 255)));
        // The polyline is added first, and then the two markers. zoomToSpan frames only those two
        // markers.
        options.add(marker(mRouteLine.getStarting().getLocation(), getStartMarker()));
        options.add(marker(mRouteLine.getTerminal().getLocation(), getTerminalMarker()));
        return options;
    }

    private MarkerOptions marker(LatLng position, BitmapDescriptor icon) {
        MarkerOptions marker = new MarkerOptions().position(position);
        // A null icon leaves the option without an icon, which per the existing comments falls
        // back to the map's default marker.
        if (icon != null) {
            marker.icon(icon);
        }
        return marker;
    }

    /**
     * 起点图标，返回null用地图默认图标
     */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    /**
     * 终点图标，返回null用地图默认图标
     */
    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    /**
     * 路线上的标注不处理点击，交给地图
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
