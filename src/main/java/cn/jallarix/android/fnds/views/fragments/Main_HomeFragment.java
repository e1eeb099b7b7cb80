/*
 * Home map screen: it shows the user's position, several marker layers and a scrolling news bar,
 * all fed by a presenter. A location client is built on every view creation, started once the map
 * has loaded or when the locate button is tapped, and stopped after the first fix, which then
 * centres the map. Setup asks the presenter for news and the bird map list, and the refresh button
 * asks for devices, dangers, faults and the map list; each layer callback removes that layer's old
 * markers before adding new ones. Titled markers open detail screens, while untitled bird markers
 * request their detail and show it in one shared info-window view.
 */
package cn.jallarix.android.fnds.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.app.baidu.BaiduAssist;
import cn.jallarix.android.fnds.app.baidu.BaiduLocation;
import cn.jallarix.android.fnds.beans.GPS;
import cn.jallarix.android.fnds.beans.MapDetail;
import cn.jallarix.android.fnds.contracts.HomeContracts;
import cn.jallarix.android.fnds.presenters.HomePresenter;
import cn.jallarix.android.fnds.views.activities.BirdsActivity;
import cn.jallarix.android.fnds.views.activities.DangerDetailsActivity;
import cn.jallarix.android.fnds.views.activities.FaultDetailsActivity;
import cn.jallarix.android.fnds.views.activities.SearchActivity;
import cn.jallarix.android.fnds.views.dialogs.MessageDialog;
import cn.jallarix.android.fnds.views.popups.LoginPopupWindow;
import cn.jallarix.android.support.base.BaseFragment;
import cn.jallarix.android.support.utils.LogUtils;
import cn.jallarix.android.support.widgets.MarqueeView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Main_HomeFragment extends BaseFragment<HomePresenter> implements HomeContracts
        .IHomeView, BaiduLocation.BaiduLocationListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, MarqueeView.OnItemClickListener, BaiduMap
                .OnMarkerClickListener {

    /**
     * Marker titles double as layer tags: onMarkerClick compares them to pick a detail screen, and
     * devices have no branch there, so tapping a device marker opens nothing.
     */
    private static final String MARKER_DANGERS = "marker_dangers";
    private static final String MARKER_FAULTS = "marker_faults";
    private static final String MARKER_DEVICES = "marker_devices";

    private ImageButton mMapToggle;

    /**
     * Shown or hidden by the map_toggle button, which swaps its own icon to match.
     */
    private Button mMapBrids;
    /**
     * setProgressVisibility spins mRefIcon and makes this button unclickable while a request runs.
     */
    private ImageButton mRefBtn;
    private ImageView mRefIcon;
    private LoginPopupWindow mLoginView;

    /**
     * Stays hidden until onGetNewsCallback receives a non-null list.
     */
    private View      mNotificationBar;
    private MarqueeView mMarqueeView;
    private MessageDialog mMessageDialog;

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private LocationClient mLocationClient;

    /**
     * Ids and positions parsed from the last response for each layer; null until that layer's
     * first non-null response, then cleared and refilled by each later one.
     */
    private List<IdLatLng> mDangersMarkerLatLng;
    private List<IdLatLng> mFaultsMarkerLatLng;
    private List<IdLatLng> mDevicesMarkerLatLng;

    /**
     * Markers now on the map for each layer, kept so the next response can remove them before
     * adding its own.
     */
    private List<Marker> mDangersMarker = new ArrayList<>();
    private List<Marker> mFaultsMarker = new ArrayList<>();
    private List<Marker> mDevicesMarker = new ArrayList<>();
    /**
     * Untitled bird markers from onGetMapListCallback, whose extras hold an int "id".
     */
    private List<Marker> mMapListMarker = new ArrayList<>();

    /**
     * A single view is shared by every info window, so it always shows whichever detail arrived
     * last.
     */
    View mInfoWindowView;
    private ImageView birdImg;
    private TextView p_birdname;
    private TextView ps_name;
    private TextView ps_time;

    public static Main_HomeFragment newInstance() {
        return new Main_HomeFragment();
    }

    @Deprecated
    public Main_HomeFragment() {
    }

    /**
     * findViews reads mInfoWindowView, so it must be inflated before findViews runs.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        BaiduAssist.setMapCustomFile();
        // A view made again gets its own client; the last view's one stops here.
        if (mLocationClient != null) mLocationClient.stop();
        // Uses the application context, so the client does not hold on to the activity.
        mLocationClient = new LocationClient(APP.getAppContext());
        mLocationClient.registerLocationListener(new BaiduLocation(this));
        
        LocationClientOption option = BaiduAssist.createLocationClientOption(0);
        // Asks the location SDK to include address data in each fix.
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        // Inflated with no parent, so it is not attached to any view until an InfoWindow shows it.
        mInfoWindowView = inflater.inflate(R.layout.activity_map_info, null);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void findViews() {
        setActionTitleText(R.string.action_home);
        mMapView = (MapView) findViewById(R.id.map_home);
        mBaiduMap = BaiduAssist.settingBaiduMap(mMapView);
        // The first location fix waits for the map to finish loading, and the custom style is
        // switched on only then.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mMapView.setMapCustomEnable(true);
                mLocationClient.start();
            }
        });
        mBaiduMap.setOnMarkerClickListener(this);
        mBaiduMap.setMyLocationEnabled(true);

        //设置顶部识别提示框
        mNotificationBar = findViewById(R.id.notification_bar);
        mNotificationBar.setVisibility(View.GONE);
        mMarqueeView = (MarqueeView) findViewById(R.id.marquee_view);
        mMarqueeView.setOnItemClickListener(this);
        mMessageDialog = new MessageDialog(getActivity());
        //设置定位
        findViewById(R.id.location_get).setOnClickListener(this);
        mRefBtn = (ImageButton) findViewById(R.id.location_ref);
        mRefBtn.setOnClickListener(this);
        //刷新地址
        mRefIcon = (ImageView) findViewById(R.id.location_ref_icon);
        mRefIcon.setTag(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_rotate));

        mMapToggle = (ImageButton) findViewById(R.id.map_toggle);
        mMapToggle.setOnClickListener(this);
        mMapBrids = (Button) findViewById(R.id.map_birds);
        mMapBrids.setOnClickListener(this);
        findViewById(R.id.title_bar_right_btn).setOnClickListener(this);

        findViewById(R.id.location_in).setOnClickListener(this);
        findViewById(R.id.location_out).setOnClickListener(this);
        // Only news page 1 and the bird map list load at setup; dangers, faults and devices first
        // appear after the refresh button is tapped.
        mPresenter.doGetNews(1);
        mPresenter.doGetMapList();
        // These lookups go to the info-window view, not the fragment layout, and
        // onGetMapDetailCallback fills them later.
        birdImg = (ImageView) mInfoWindowView.findViewById(R.id.bird_image);

        p_birdname = (TextView) mInfoWindowView.findViewById(R.id.p_birdname);
        p_birdname.setOnClickListener(this);

        ps_name = (TextView) mInfoWindowView.findViewById(R.id.ps_name);
        ps_time = (TextView) mInfoWindowView.findViewById(R.id.ps_time);
        // Tapping empty map closes any open info window; POI taps are consumed by returning true.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                mBaiduMap.hideInfoWindow();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return true;
            }
        });

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                mBaiduMap.hideInfoWindow();
                // Titled markers (dangers, faults, devices) store "id" as a String and go to
                // onMarkerClick; only markers from onGetMapListCallback store "id" as an int.
                if (marker.getTitle() != null) return Main_HomeFragment.this.onMarkerClick(marker);
                // The detail request uses the int id stored by onGetMapListCallback.
                mPresenter.doGetMapDetail(marker.getExtraInfo().getInt("id"));
                // The y offset of -100 lifts the window above the marker's anchor point.
                InfoWindow infoWindow = new InfoWindow(mInfoWindowView, marker.getPosition(), -100);
                // The window shows mInfoWindowView at once, but its texts are set later in
                // onGetMapDetailCallback. Until that callback arrives, it can still show the
                // previous marker's details.
                mBaiduMap.showInfoWindow(infoWindow);
                return true;
            }
        });
    }

    @Override
    public void onLocation(BDLocation bdLocation) {
        // Stopping right away gives one fix per start; the location_get button starts the client
        // again for a new fix.
        mLocationClient.stop();
        // The latest fix is kept in the static GPS fields for use beyond this screen.
        GPS.latitude = bdLocation.getLatitude();
        GPS.longitude = bdLocation.getLongitude();
        MyLocationData locationData = new MyLocationData.Builder().accuracy(bdLocation.getRadius
                ()).direction(bdLocation.getDirection()).latitude(bdLocation.getLatitude
                ()).longitude(bdLocation.getLongitude()).build();
        mBaiduMap.setMyLocationData(locationData);
        // NORMAL mode does not make the map follow the user; the true argument turns on the
        // direction arrow and null leaves the default location icon.
        MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration
                .LocationMode.NORMAL, true, null);
        mBaiduMap.setMyLocationConfiguration(configuration);
        LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        // Re-centres on the fix without changing the zoom level.
        MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newLatLng(latLng);
        mBaiduMap.animateMapStatus(statusUpdate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.p_birdname:
                Intent intent = new Intent(getContext(), BirdsActivity.class);
                // Passes whatever bird name the info window shows, which is the name from the last
                // detail received.
                intent.putExtra("string_key", p_birdname.getText());
                startActivity(intent);
                break;
            case R.id.location_get:
                mLocationClient.start();
                break;
            case R.id.location_in:
                // Zooming in is allowed only at level 19 or below and zooming out only at 4 or
                // above; at 19.5 a zoom-in tap is ignored, at 3.5 a zoom-out tap is.
                if (mBaiduMap.getMapStatus().zoom <= 19)
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
                break;
            case R.id.location_out:
                if (mBaiduMap.getMapStatus().zoom >= 4)
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
                break;
            case R.id.location_ref:
                //这里要重新获取地图的标记
                mPresenter.doGetDevices(1);
                mPresenter.doGetDangers(1);
                mPresenter.doGetFaults(1);
                mPresenter.doGetMapList();
                break;
            case R.id.title_bar_right_btn:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.map_birds:
                startActivity(new Intent(getActivity(), BirdsActivity.class));
                break;
            case R.id.map_toggle:
                // The birds button's current visibility decides which way the toggle goes.
                if (mMapBrids.getVisibility() == View.VISIBLE) {
                    mMapToggle.setImageResource(R.mipmap.ic_map_close);
                    mMapBrids.setVisibility(View.GONE);
                } else {
                    mMapToggle.setImageResource(R.mipmap.ic_map_open);
                    mMapBrids.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    public void showLoginView() {
        // Built on first use and then reused for every later call.
        if (mLoginView == null)
            mLoginView = new LoginPopupWindow(getActivity());
        mLoginView.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
    /************************
     *  顶部滚动控件事件       *
     ***********************/

    @Override
    public void onItemClick(int position, TextView textView) {
        // The tag holds the news list from the last onGetNewsCallback, so position indexes the
        // same items the marquee shows; any exception, such as a wrong type or an out-of-range
        // position, is swallowed and no dialog appears.
        if (mMarqueeView.getTag() != null) {
            try {
                HashMap<String, String> data = ((List<HashMap<String, String>>) mMarqueeView
                        .getTag())
                        .get(position);
                mMessageDialog.show(data.get("content"), data.get("modifytime"), data.get
                        ("modifier"), "");
            } catch (Exception e) {
            }
        }
    }

    public void onFragmentVisible() {
        // Reloads news page 1, which replaces the marquee items and its tag.
        mPresenter.doGetNews(1);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void setProgressVisibility(boolean show) {
        if (show) {
            // The tag holds the rotate animation loaded in findViews, so this cast relies on that
            // setup.
            mRefIcon.startAnimation((Animation) mRefIcon.getTag());
            mRefBtn.setClickable(false);
        } else {
            mRefBtn.setClickable(true);
            mRefIcon.clearAnimation();
        }
    }

    @Override
    public void notifyMessage(String message, Prompt prompt) {
        // The message drops in from the top of the root view, and prompt chooses its background
        // theme.
        TSnackbar.make(getRootView(), message, TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                .setPromptThemBackground(prompt)
                .show();
    }

    @Override
    public void onGetNewsCallback(List<HashMap<String, String>> dataList) {
        // A null list hides the bar; an empty but non-null list still shows it, with no items.
        if (dataList == null) {
            mNotificationBar.setVisibility(View.GONE);
            return;
        }
        mNotificationBar.setVisibility(View.VISIBLE);
        List<String> news = new ArrayList<>();
        for (HashMap<String, String> data : dataList) {
            news.add(data.get("content"));
        }
        mMarqueeView.startWithList(news, R.anim.anim_bottom_in, R.anim.anim_top_out);
        // Keeps the full maps so onItemClick can read content, modifytime and modifier for the
        // tapped row.
        mMarqueeView.setTag(dataList);
    }

    @Override
    public void onGetDangersCallback(List<HashMap<String, String>> dataList) {
        if (dataList == null)
            return;
        if (mDangersMarkerLatLng == null) {
            mDangersMarkerLatLng = new ArrayList<>();
        }
        // The last response's markers leave the map; the lists then hold just this response.
        mDangersMarkerLatLng.clear();
        for (HashMap<String, String> data : dataList) {
            try {
                double lat = Double.parseDouble(data.get("lat"));
                double lon = Double.parseDouble(data.get("lng"));
                mDangersMarkerLatLng.add(new IdLatLng(data.get("id"), new LatLng(lat, lon)));
            } catch (NumberFormatException e) {
                LogUtils.e(e.getMessage());
            }
        }
        // Old markers are removed only after parsing, so a null response leaves the previous
        // markers in place.
        for (Marker marker : mDangersMarker) marker.remove();
        mDangersMarker.clear();
        // Markers are added in the order of the parsed list, one per valid entry.
        for (int i = 0; i < mDangersMarkerLatLng.size(); i++) {
            OverlayOptions overlayOptions = new MarkerOptions()
                    .position(mDangersMarkerLatLng.get(i).latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_marker_danger))
                    .anchor(0.5f, 1.0f)
                    .extraInfo(mDangersMarkerLatLng.get(i).getIDBundle())
                    .title(MARKER_DANGERS);
            mDangersMarker.add((Marker) mBaiduMap.addOverlay(overlayOptions));
        }
    }

    @Override
    public void onGetFaultsCallback(List<HashMap<String, String>> dataList) {
        if (dataList == null)
            return;
        // Same flow as onGetDangersCallback, with fault icons and the MARKER_FAULTS title.
        if (mFaultsMarkerLatLng == null) {
            mFaultsMarkerLatLng = new ArrayList<>();
        }
        mFaultsMarkerLatLng.clear();
        for (HashMap<String, String> data : dataList) {
            try {
                double lat = Double.parseDouble(data.get("lat"));
                double lon = Double.parseDouble(data.get("lng"));
                mFaultsMarkerLatLng.add(new IdLatLng(data.get("id"), new LatLng(lat, lon)));
            } catch (NumberFormatException e) {
                LogUtils.e(e.getMessage());
            }
        }
        for (Marker marker : mFaultsMarker) marker.remove();
        mFaultsMarker.clear();
        for (int i = 0; i < mFaultsMarkerLatLng.size(); i++) {
            OverlayOptions overlayOptions = new MarkerOptions()
                    .position(mFaultsMarkerLatLng.get(i).latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_marker_fault))
                    .anchor(0.5f, 1.0f)
                    .extraInfo(mFaultsMarkerLatLng.get(i).getIDBundle())
                    .title(MARKER_FAULTS);
            mFaultsMarker.add((Marker) mBaiduMap.addOverlay(overlayOptions));
        }
    }

    @Override
    public void onGetDevicesCallback(List<HashMap<String, String>> dataList) {
        if (dataList == null)
            return;
        // Same flow as onGetDangersCallback, with device icons and the MARKER_DEVICES title.
        if (mDevicesMarkerLatLng == null) {
            mDevicesMarkerLatLng = new ArrayList<>();
        }
        mDevicesMarkerLatLng.clear();
        for (HashMap<String, String> data : dataList) {
            try {
                double lat = Double.parseDouble(data.get("lat"));
                double lon = Double.parseDouble(data.get("lng"));
                // Device entries are keyed by "fnzz_id" rather than "id".
                mDevicesMarkerLatLng.add(new IdLatLng(data.get("fnzz_id"), new LatLng(lat, lon)));
            } catch (NumberFormatException e) {
                LogUtils.e(e.getMessage());
            }
        }
        for (Marker marker : mDevicesMarker) marker.remove();
        mDevicesMarker.clear();
        for (int i = 0; i < mDevicesMarkerLatLng.size(); i++) {
            OverlayOptions overlayOptions = new MarkerOptions()
                    .position(mDevicesMarkerLatLng.get(i).latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_marker_device))
                    .anchor(0.5f, 1.0f)
                    .extraInfo(mDevicesMarkerLatLng.get(i).getIDBundle())
                    .title(MARKER_DEVICES);
            mDevicesMarker.add((Marker) mBaiduMap.addOverlay(overlayOptions));
        }
    }

    @Override
    public void onGetBirdsCallback(List<HashMap<String, String>> dataList) {

    }

    @Override
    public void onGetMapListCallback(List<HashMap<String, String>> dataList) {
        // dataList must be non-null, and every entry must hold parseable latitude, longitude and
        // id values, since nothing here is checked or caught.
        for (Marker marker : mMapListMarker) marker.remove();
        mMapListMarker.clear();
        for (HashMap<String, String> data : dataList) {
            LatLng point = new LatLng(Double.parseDouble(data.get("latitude")), Double.parseDouble
                    (data.get("longitude")));
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.bird_icon);
            // These markers get no title, so the anonymous click listener treats them as bird
            // markers and reads this int "id".
            Bundle bundle = new Bundle();
            bundle.putDouble("latitude", Double.parseDouble(data.get("latitude")));
            bundle.putDouble("longitude", Double.parseDouble(data.get("longitude")));
            bundle.putInt("id", Integer.parseInt(data.get("id")));
            OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).extraInfo
                    (bundle);
            mMapListMarker.add((Marker) mBaiduMap.addOverlay(option));
        }
    }

    @Override
    public void onGetMapDetailCallback(MapDetail mapDetail) {
        Log.i("mapDetailData", "onGetMapDetailCallback: " + mapDetail.getBirdname());
        // Writes into the shared info-window view, replacing whatever the last detail showed;
        // ImageLoader loads the picture into birdImg.
        p_birdname.setText(mapDetail.getBirdname());
        ps_name.setText(mapDetail.getUserName());
        ps_time.setText(mapDetail.getCreatetime());
        String imgUrl = mapDetail.getPicture();
        ImageLoader.getInstance().displayImage(imgUrl, birdImg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mMapView is null until findViews has run, so these lifecycle forwards check it first.
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        // Stops the client so it does not keep running after the fragment is gone.
        if (mLocationClient != null) mLocationClient.stop();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (MARKER_DANGERS.equals(marker.getTitle())) {
            Intent intent = new Intent(getActivity(), DangerDetailsActivity.class);
            intent.putExtra("id_key", marker.getExtraInfo().getString("id"));
            startActivity(intent);
        } else if (MARKER_FAULTS.equals(marker.getTitle())) {
            Intent intent = new Intent(getActivity(), FaultDetailsActivity.class);
            intent.putExtra("id_key", marker.getExtraInfo().getString("id"));
            startActivity(intent);
        }
        return false;
    }

    /**
     * Pairs a record id, kept as a String, with its position, so a layer callback can build a
     * marker and its extras from one entry.
     */
    class IdLatLng {
        String id;
        LatLng latLng;

        public IdLatLng(String pId, LatLng pLatLng) {
            this.id = pId;
            this.latLng = pLatLng;
        }

        /**
         * A new Bundle is built on each call, so no two markers share an extras object.
         */
        public Bundle getIDBundle() {
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            return bundle;
        }
    }
}
