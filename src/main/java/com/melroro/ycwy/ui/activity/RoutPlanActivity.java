/*
 * Shows a Baidu map with the my-location layer enabled and forwards the activity lifecycle to the
 * MapView.
 */
package com.melroro.ycwy.ui.activity;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.melroro.ycwy.R;

public class RoutPlanActivity extends BaseActivity {
    MapView mMapView = null;
    BaiduMap mBaidumap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rout_plan);
        initView();
    }

    @Override
    protected void initView() {
        mMapView = (MapView) findViewById(R.id.map);
        mBaidumap = mMapView.getMap();
        mBaidumap.setMyLocationEnabled(true);
    }

    @Override
    protected void onPause() {
        // The map is paused and resumed along with the activity.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The location layer is turned off before the map view is destroyed.
        mBaidumap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        super.onDestroy();
    }
}
