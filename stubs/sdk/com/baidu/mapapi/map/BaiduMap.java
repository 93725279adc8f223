/**
 * Stand-in for the Baidu map SDK's BaiduMap: not the real SDK; nothing is drawn, so every call does
 * nothing, except that addOverlay gives back the overlay (a Marker for MarkerOptions).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
    BaiduMap() {
    }

    public Overlay addOverlay(OverlayOptions options) {
        return options instanceof MarkerOptions ? new Marker(((MarkerOptions) options).position) : new Overlay();
    }

    public void clear() {
    }

    public void animateMapStatus(MapStatusUpdate update) {
    }

    public void setMapStatus(MapStatusUpdate update) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public void hideInfoWindow() {
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
