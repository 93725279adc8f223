/*
 * Shows a map with a destination marker and a driving route to it, built from the intent extras
 * name, address, latitude and lontitude. While the screen is open, a LocationClient delivers a
 * position fix every 1000 ms to MyLocationListenner, which moves the location dot. The go button
 * calls searchButtonProcess, which sends a driving search to RoutePlanSearch. The answer comes
 * back in onGetDrivingRouteResult, which draws the route through MyDrivingRouteOverlay.
 * SDKReceiver only logs SDK key and network broadcasts, and onDestroy releases the resources that
 * onCreate set up.
 */
package com.melroro.ycwy.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.ui.widget.DrivingRouteOverlay;
import com.melroro.ycwy.ui.widget.OverlayManager;

public class MapLocationActivity extends BaseActivity  implements
        BaiduMap.OnMapClickListener, OnGetRoutePlanResultListener {
    private ImageView iv_back;
    private TextView tv_name;
    private TextView tv_address;
    private String mName;
    private String mAddress;
    private double clinicLatitude;
    private double clinicLontitude;
    private LatLng endlatLng;
    private ImageView iv_go2clinic;
    /**
     * 浏览路线节点相关
     */
    RouteLine route = null;
    OverlayManager routeOverlay = null;
    boolean useDefaultIcon = true;


    // UI相关
    MapView mMapView = null; // 地图View
    BaiduMap mBaidumap = null;
    //定位相关
    LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    private MyLocationConfiguration.LocationMode mCurrentMode;
    BitmapDescriptor mCurrentMarker;
    boolean isFirstLoc = true;// 是否首次定位

    RoutePlanSearch mSearch = null;    // 搜索模块
    private Marker mMarkerEnd;
    BitmapDescriptor bdEnd = BitmapDescriptorFactory.fromResource(R.mipmap.icon_zhong);
    private SDKReceiver mReceiver;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routeplan);
        setTitle("路线规划功能");
        // The extras are read without checks: latitude and lontitude arrive as strings, and
        // Double.parseDouble throws if either is missing or not numeric, so callers must pass both
        // as decimal text. endlatLng, built from them, serves both as the marker position and as
        // the route end.
        mName=getIntent().getExtras().getString("name");
        mAddress=getIntent().getExtras().getString("address");
        clinicLatitude= Double.parseDouble(getIntent().getExtras().getString("latitude"));
        clinicLontitude= Double.parseDouble(getIntent().getExtras().getString("lontitude"));
        endlatLng = new LatLng(clinicLatitude,clinicLontitude);
        mMapView = (MapView) findViewById(R.id.map);
        mBaidumap = mMapView.getMap();
        // This zoom level of 15 only lasts until the first location fix, which recenters the map
        // at zoom 18.
        mBaidumap.animateMapStatus(MapStatusUpdateFactory.zoomTo(15));

        tv_name=(TextView)findViewById(R.id.tv_name);
        tv_name.setText(mName);
        tv_address=(TextView)findViewById(R.id.tv_address);
        tv_address.setText("地址："+mAddress);
        iv_back=(ImageView)findViewById(R.id.iv_goback);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //去往诊所
        iv_go2clinic=(ImageView)findViewById(R.id.iv_go2clinic);
        iv_go2clinic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new driving search, and its result arrives later in
                // onGetDrivingRouteResult.
                searchButtonProcess();

            }
        });



        mBaidumap.setOnMapClickListener(this);
        // 初始化搜索模块，注册事件监听
        mSearch = RoutePlanSearch.newInstance();
        // The listener must be set before any search is sent, because results reach this activity
        // only through these callbacks.
        mSearch.setOnGetRoutePlanResultListener(this);


        // 定位初始化
        initLocation();
        // 添加终点图标
        MarkerOptions ooE = new MarkerOptions().position(endlatLng)
                .icon(bdEnd).zIndex(0).period(10);
        // This marker lasts only until the first route search, because searchButtonProcess clears
        // every overlay; after that the route overlay draws its own end icon.
        mMarkerEnd = (Marker) (mBaidumap.addOverlay(ooE));


        // 注册 SDK 广播监听者
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check ok");
        iFilter.addAction("permission check error");
        iFilter. addAction("network error");
        mReceiver = new SDKReceiver();
        // The receiver is unregistered in onDestroy, and the three action strings must match those
        // compared in SDKReceiver.onReceive.
        registerReceiver(mReceiver, iFilter);
    }

    //定位
    private void initLocation() {

        // 修改定位图层显示方式
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL; // 普通

        // mCurrentMarker is never assigned in this class, so null is passed as the location icon.
        mBaidumap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));
        mBaidumap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // With a span of 1000 ms, a new fix reaches myListener.onReceiveLocation about once a
        // second until onDestroy stops the client.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();

    }

    /**
     * 发起驾车路线规划搜索
     *
     */
    final void searchButtonProcess() {
        // Clearing first removes the previous route and markers, so repeated taps do not stack
        // overlays.
        route = null;
        mBaidumap.clear();
        // 重置浏览节点的路线数据
        // 设置起点支持坐标和地址
        PlanNode stNode=PlanNode.withLocation(new LatLng(MyApplication.latitude, MyApplication.lontitude));

        //设置终点支持坐标和地址
        PlanNode enNode = PlanNode.withLocation(endlatLng);
        // The start point is MyApplication.latitude and lontitude, not the fixes received by
        // myListener, which never writes those fields; the end point is the one taken from the
        // intent.
        mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));


    }

    /**
     * 恢复Activity状态
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * 路线规划结果回调
     * 步行路线规划结果回调
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        // This class sends only driving searches, so this callback just stores the first route
        // line and draws nothing. A failure shows the not-found toast, and an ambiguous address
        // returns before route is touched.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            //起终点或途经点地址有岐义
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            route = result.getRouteLines().get(0);
        }

    }

    /**
     * 路线规划结果回调
     */
    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {
        // Handled the same way as the walking callback: a toast on failure, an early return on an
        // ambiguous address, and the first route line stored on success.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            //起终点或途经点地址有岐义
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            route = result.getRouteLines().get(0);
        }
    }
    /**
     * 路线规划结果回调
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        // Any result other than success shows the toast, and only NO_ERROR goes on to draw a
        // route.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            //起终点或途经点地址有岐义
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            // The first of the returned route lines is the one stored and displayed.
            route = result.getRouteLines().get(0);
            DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaidumap);
            routeOverlay = overlay;
            // The overlay becomes the map's marker click handler and replaces any earlier one.
            mBaidumap.setOnMarkerClickListener(overlay);
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            // zoomToSpan moves the camera so that the whole route fits on screen.
            overlay.zoomToSpan();
            routeOverlay.removeFromMap();
            routeOverlay.addToMap();
        }
    }

    /**
     * 路线规划结果回调
     * 骑行路线规划结果回调
     */
    @Override
    public void onGetBikingRouteResult(BikingRouteResult result) {
        // Handled the same way as the walking callback: the first route line is stored and nothing
        // is drawn.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            //起终点或途经点地址有岐义
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            route = result.getRouteLines().get(0);
        }
    }



    /**
     * Supplies the start and end icons for the drawn route. useDefaultIcon starts as true and this
     * class never changes it, so both getters here return an icon, not null.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.icon_shi);
            }
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.icon_zhong);
            }
            return null;
        }

    }

    @Override
    public void onMapClick(LatLng point) {
        // Tapping the map outside a marker closes any info window that is shown.
        mBaidumap.hideInfoWindow();
    }

    @Override
    public boolean onMapPoiClick(MapPoi poi) {
        // Returning false leaves POI taps unhandled by this activity.
        return false;
    }

    @Override
    protected void onPause() {
        // The map view is paused before the superclass here, and resumed before it in onResume.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    /**
     * Shutdown stops location updates, turns off the location layer, destroys the search and then
     * the map view. mMapView is set to null so that a late fix hits the null check in
     * onReceiveLocation and returns. The receiver is unregistered to match the registration in
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaidumap.setMyLocationEnabled(false);
        mSearch.destroy();
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView=null;
        }
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }
            // The accuracy radius and coordinates come from the fix, while the direction is a
            // fixed value.
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaidumap.setMyLocationData(locData);
            // Only the first fix recenters the camera at zoom 18. Later fixes move only the dot,
            // so they do not undo the user's panning or the route's zoomToSpan.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);
                mBaidumap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * 构造广播监听类，监听 SDK key 验证以及网络异常广播
     */
    public class SDKReceiver extends BroadcastReceiver {
        /**
         * Only writes a log line for each of the three registered actions, and nothing in the UI
         * reacts.
         */
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("MAPLOCATION", "action: " + action);
            if (action.equals("permission check error")) {
                Log.d("MAPLOCATION","key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置");
            } else if (action
                    .equals("permission check ok")) {
                Log.d("MAPLOCATION","key 验证成功! 功能可以正常使用");
            } else if (action
                    .equals("network error")) {
                Log.d("MAPLOCATION","网络出错");
            }
        }
    }

}
