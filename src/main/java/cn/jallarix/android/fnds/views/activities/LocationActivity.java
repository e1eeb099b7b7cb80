/*
 * Shows a fixed coordinate, passed in the intent, as a tower marker on a Baidu map, and overlays
 * the device's own position from Baidu location. The marker and the first location request both
 * wait for the map-loaded callback. Each location result stops the client, so every start yields
 * one fix. A flag set by the locate button decides whether that fix also moves the camera, and the
 * activity forwards its lifecycle calls to the map view.
 */
package cn.jallarix.android.fnds.views.activities;

import android.view.View;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.app.baidu.BaiduAssist;
import cn.jallarix.android.fnds.app.baidu.BaiduLocation;
import cn.jallarix.android.support.base.BaseActivity;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

public class LocationActivity  extends BaseActivity implements View.OnClickListener, BaiduLocation.BaiduLocationListener {

    private BaiduMap mBaiduMap;
    private MapView mMapView;

    private LocationClient mLocationClient;

    /**
     * Target coordinate read from the "parcelable_key" extra; the marker, the first camera move
     * and the tower button all use it.
     */
    private LatLng mLatLng;

    /**
     * True only between a locate-button tap and the next fix, so the automatic first fix draws the
     * position without moving the camera off the tower.
     */
    private boolean isUpdateMLcation = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_details_location;
    }

    @Override
    protected void findViews() {
        mLatLng = getIntent().getParcelableExtra("parcelable_key");

        super.setActionLeftBtn(R.mipmap.ic_back, this);
        super.setActionTitleText(R.string.location_show);

        // Results reach onLocation through the BaiduLocation wrapper registered here; the client
        // is configured now but only started once the map has loaded.
        mLocationClient = new LocationClient(APP.getAppContext());
        mLocationClient.registerLocationListener(new BaiduLocation(this));
        mLocationClient.setLocOption(BaiduAssist.createLocationClientOption(0));

        mMapView = (MapView) findViewById(R.id.map_location);
        mBaiduMap = BaiduAssist.settingBaiduMap(mMapView);
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                MapView.setMapCustomEnable(true);
                mLocationClient.start();
                // Posted to the map view's queue, so adding the overlay and moving the camera run
                // after the load callback has returned.
                mMapView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The 0.5, 1.0 anchor puts the bottom centre of the icon on mLatLng, so
                        // the tip of the marker sits on the point.
                        MarkerOptions options;
                        /** 设置定位位置绘制Marker **/
                        options = new MarkerOptions().position(mLatLng)
                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_tower_marker)).anchor(0.5f, 1.0f);
                        mBaiduMap.addOverlay(options);
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(mLatLng));
                    }
                });

            }
        });

        findViewById(R.id.location_in).setOnClickListener(this);
        findViewById(R.id.location_out).setOnClickListener(this);
        findViewById(R.id.location_get).setOnClickListener(this);
        findViewById(R.id.location_tower).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_bar_left_btn:
                onBackPressed();
                break;
            // Both zoom checks read the level before the step, so a tap at exactly ZOOM_MAX still
            // requests one zoomIn; zoomOut at ZOOM_MIN behaves the same way.
            case R.id.location_in:
                /** 限制最大缩放级别 **/
                if(mBaiduMap.getMapStatus().zoom <= BaiduAssist.ZOOM_MAX){
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
                }
                break;
            case R.id.location_out:
                /** 限制看着 4 级地图 **/
                if(mBaiduMap.getMapStatus().zoom >= BaiduAssist.ZOOM_MIN) {
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
                }
                break;
            case R.id.location_get:
                // Setting the flag before start lets the next onLocation recentre the camera on
                // the device.
                isUpdateMLcation = true;
                mLocationClient.start();
                break;
            case R.id.location_tower:
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(mLatLng));
                break;
        }
    }

    /**
     * 定位结果回调
     */
    @Override
    public void onLocation(BDLocation bdLocation) {
        // Stopping on every result makes each start deliver a single fix; a later tap on the
        // locate button starts a fresh request.
        mLocationClient.stop();

        /** 本地绘制的定位数据 **/
        MyLocationData data = new MyLocationData.Builder()
                .accuracy(bdLocation.getRadius())
                .direction(bdLocation.getDirection())
                .latitude(bdLocation.getLatitude())
                .longitude(bdLocation.getLongitude())
                .build();

        mBaiduMap.setMyLocationData(data);
        // NORMAL mode leaves the camera where it is, true shows the heading, and null keeps the
        // default location icon.
        mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));

        if (isUpdateMLcation) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude())));
        }

        // Cleared after every fix, whether or not the camera moved.
        isUpdateMLcation = false;
    }


    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时必须调用mMapView. onResume ()
        if (mMapView != null) mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        //在activity执行onPause时必须调用mMapView. onPause ()
        if (mMapView != null) mMapView.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时必须调用mMapView.onDestroy()
        if (mMapView != null) mMapView.onDestroy();
        // Also stops the location client, which otherwise stops only when a result arrives in
        // onLocation.
        mLocationClient.stop();
    }

}
