/*
 * Base class for a set of Baidu map overlays. A subclass returns option objects, and addToMap
 * turns them into live overlays, keeping them for removeFromMap and zoomToSpan. The live list is
 * the only state, and it holds just what the latest addToMap added.
 */
package com.melroro.ycwy.ui.widget;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组地图覆盖物：子类给出要画的OverlayOptions，这里负责加到地图、移除和缩放到能看全。
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
    BaiduMap mBaiduMap;
    /**
     * Overlays currently on the map through this manager.
     */
    private List<Overlay> mOverlayList = new ArrayList<Overlay>();

    public OverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    /**
     * 要加到地图上的覆盖物
     */
    public abstract List<OverlayOptions> getOverlayOptions();

    /**
     * 先移除之前加过的，再把全部覆盖物加到地图上
     */
    public void addToMap() {
        // Clearing first keeps repeated calls from stacking copies on the map.
        removeFromMap();
        for (OverlayOptions option : getOverlayOptions()) {
            mOverlayList.add(mBaiduMap.addOverlay(option));
        }
    }

    /**
     * 把加过的覆盖物从地图上移除
     */
    public void removeFromMap() {
        for (Overlay overlay : mOverlayList) {
            overlay.remove();
        }
        mOverlayList.clear();
    }

    /**
     * 缩放地图，让所有标注点都能看到
     */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean hasMarker = false;
        // Only Marker overlays count, so lines and other shapes do not widen the view.
        for (Overlay overlay : mOverlayList) {
            if (overlay instanceof Marker) {
                builder.include(((Marker) overlay).getPosition());
                hasMarker = true;
            }
        }
        // With no markers the map is left unmoved, instead of building empty bounds.
        if (hasMarker) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        }
    }
}
