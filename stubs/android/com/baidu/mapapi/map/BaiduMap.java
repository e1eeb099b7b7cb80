// Stand-in for the Baidu map SDK's BaiduMap: nothing is rendered. It keeps the overlays added to
// it, the shown info window, the map status (zoom within the min/max levels, and target), the
// my-location data and configuration, the UI settings, and the listeners. Taps are simulated with
// clickMarker(Marker), clickMap(LatLng) and clickMapPoi(MapPoi); a marker tap goes to the marker
// click listener set last.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapView mMapView;
    private final List<Overlay> mOverlays = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private MapStatus mStatus = new MapStatus(12f, new LatLng(39.915, 116.404));
    private float mMaxZoom = 21f;
    private float mMinZoom = 4f;
    private InfoWindow mInfoWindow;
    private boolean mTrafficEnabled;
    private Point mCompassPosition;
    private boolean mMyLocationEnabled;
    private MyLocationData mMyLocationData;
    private MyLocationConfiguration mMyLocationConfiguration;
    private OnMarkerClickListener mMarkerClickListener;
    private OnMapClickListener mMapClickListener;
    private OnMapLoadedCallback mLoadedCallback;
    private boolean mLoaded;

    BaiduMap(MapView mapView) {
        mMapView = mapView;
    }

    // ---- overlays ----

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.mMap = this;
        mOverlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        mOverlays.remove(overlay);
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        for (Overlay overlay : mOverlays) overlay.mMap = null;
        mOverlays.clear();
        hideInfoWindow();
    }

    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<>(mOverlays));
    }

    public List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : mOverlays) if (overlay instanceof Marker) markers.add((Marker) overlay);
        return markers;
    }

    // ---- info window ----

    public void showInfoWindow(InfoWindow infoWindow) {
        hideInfoWindow();
        mInfoWindow = infoWindow;
        if (infoWindow.getView() != null) mMapView.attachInfoView(infoWindow.getView());
    }

    public void hideInfoWindow() {
        if (mInfoWindow != null && mInfoWindow.getView() != null) {
            mMapView.detachInfoView(mInfoWindow.getView());
        }
        mInfoWindow = null;
    }

    /** The info window shown now, or null. */
    public InfoWindow getInfoWindow() {
        return mInfoWindow;
    }

    // ---- status ----

    public MapStatus getMapStatus() {
        return mStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus next = update.apply(mStatus);
        mStatus = new MapStatus(Math.max(mMinZoom, Math.min(mMaxZoom, next.zoom)), next.target);
    }

    /** Applied at once; there is no animation. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        mMaxZoom = max;
        mMinZoom = min;
        mStatus = new MapStatus(Math.max(min, Math.min(max, mStatus.zoom)), mStatus.target);
    }

    public float getMaxZoomLevel() {
        return mMaxZoom;
    }

    public float getMinZoomLevel() {
        return mMinZoom;
    }

    // ---- settings ----

    public void setTrafficEnabled(boolean enabled) {
        mTrafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return mTrafficEnabled;
    }

    public void setCompassPosition(Point point) {
        mCompassPosition = point;
    }

    public Point getCompassPosition() {
        return mCompassPosition;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    // ---- my location ----

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        mMyLocationData = data;
    }

    public MyLocationData getMyLocationData() {
        return mMyLocationData;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        mMyLocationConfiguration = configuration;
    }

    public MyLocationConfiguration getMyLocationConfiguration() {
        return mMyLocationConfiguration;
    }

    // ---- listeners ----

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    /** Runs the callback (on the main looper) once the map has loaded, at once if it already has. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        mLoadedCallback = callback;
        if (mLoaded && callback != null) {
            mMapView.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    void markLoaded() {
        if (mLoaded) return;
        mLoaded = true;
        if (mLoadedCallback != null) mLoadedCallback.onMapLoaded();
    }

    /** True once the MapView has been attached to a window and its load callback has run. */
    public boolean isLoaded() {
        return mLoaded;
    }

    // ---- simulated taps (test hooks) ----

    /** A tap on a marker of this map: goes to the marker click listener; returns its answer. */
    public boolean clickMarker(Marker marker) {
        if (!mOverlays.contains(marker)) {
            throw new IllegalArgumentException("marker is not on this map");
        }
        return mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
    }

    /** A tap on the map away from markers and POIs. */
    public void clickMap(LatLng latLng) {
        if (mMapClickListener != null) mMapClickListener.onMapClick(latLng);
    }

    /** A tap on a point of interest; returns the listener's answer. */
    public boolean clickMapPoi(MapPoi poi) {
        return mMapClickListener != null && mMapClickListener.onMapPoiClick(poi);
    }
}
