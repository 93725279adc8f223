package com.baidu.mapapi.search.route;

/**
 * Stand-in for the Baidu search SDK's OnGetRoutePlanResultListener: not the real SDK; only driving
 * results are ever delivered.
 */
public interface OnGetRoutePlanResultListener {
    void onGetWalkingRouteResult(WalkingRouteResult result);

    void onGetTransitRouteResult(TransitRouteResult result);

    void onGetDrivingRouteResult(DrivingRouteResult result);

    void onGetBikingRouteResult(BikingRouteResult result);
}
