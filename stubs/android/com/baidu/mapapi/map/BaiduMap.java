// Stand-in for the Baidu map SDK's BaiduMap: nothing is rendered. It keeps the overlays added to
// it, the shown info window, the map status (zoom within the min/max levels, and target), the
// my-location data and the listeners; settings that only change the drawing (traffic, compass,
// gestures, location icon) have no effect. Taps are simulated with clickMarker(Marker) and
// clickMap(LatLng); a marker tap goes to the marker click listener set last.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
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
    final List<Overlay> mOverlays = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private MapStatus mStatus = new MapStatus(12f, new LatLng(39.915, 116.404));
    private float mMaxZoom = 21f;
    private float mMinZoom = 4f;
    private InfoWindow mInfoWindow;
    private MyLocationData mMyLocationData;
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

    /** Removes every overlay and the info window. */
    public void clear() {
        mOverlays.clear();
        hideInfoWindow();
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
        // Over the map at the top centre: there is no projection of its position.
        mMapView.addView(infoWindow.getView(), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    public void hideInfoWindow() {
        if (mInfoWindow != null) mMapView.removeView(mInfoWindow.getView());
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

    /** Applied at once; there is no animation. */
    public void animateMapStatus(MapStatusUpdate update) {
        MapStatus next = update.apply(mStatus);
        mStatus = new MapStatus(Math.max(mMinZoom, Math.min(mMaxZoom, next.zoom)), next.target);
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        mMaxZoom = max;
        mMinZoom = min;
        mStatus = new MapStatus(Math.max(min, Math.min(max, mStatus.zoom)), mStatus.target);
    }

    // ---- settings ----

    public void setTrafficEnabled(boolean enabled) {
    }

    public void setCompassPosition(Point point) {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    // ---- my location ----

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
        mMyLocationData = data;
    }

    public MyLocationData getMyLocationData() {
        return mMyLocationData;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
    }

    // ---- listeners ----

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    /** The callback runs once the map has loaded (see MapView). */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mLoadedCallback = callback;
    }

    void markLoaded() {
        if (mLoaded) return;
        mLoaded = true;
        if (mLoadedCallback != null) mLoadedCallback.onMapLoaded();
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
}
