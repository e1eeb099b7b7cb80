/*
 * Static helpers for the Baidu location and map SDKs. One builds a location request configuration,
 * one applies the app's map view and gesture settings, and one installs a custom map style file.
 * The style file lives in the folder given by APP.getRootPath. If the file is missing or empty, it
 * is first copied from the app's assets before its path is handed to MapView.
 */
package cn.jallarix.android.fnds.app.baidu;

import android.graphics.Point;

import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.support.utils.LogUtils;

import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 百度SDK辅助
 */

public class BaiduAssist {

    /**
     * Passed as max and then min to setMaxAndMinZoomLevel, so zooming is held between levels 4 and
     * 19.
     */
    public static final float ZOOM_MAX = 19;
    public static final float ZOOM_MIN = 4;
    private static final String STYLE_FILE = "map_config.json";

    private BaiduAssist() {
    }

    /**
     * span goes unchanged to setScanSpan; results come in bd09ll coordinates with GPS on, and no
     * address, description or POI list is requested.
     */
    public static LocationClientOption createLocationClientOption(int span) {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(span);
        option.setIsNeedAddress(false);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(false);
        option.setIsNeedLocationPoiList(false);
        option.setIgnoreKillProcess(true);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        option.setOpenAutoNotifyMode();
        return option;
    }

    public static BaiduMap settingBaiduMap(MapView mapView) {
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        BaiduMap baiduMap = mapView.getMap();
        baiduMap.setTrafficEnabled(false);
        baiduMap.setMaxAndMinZoomLevel(ZOOM_MAX, ZOOM_MIN);
        // Places the compass at pixel point (70, 280) on the map.
        baiduMap.setCompassPosition(new Point(70, 280));
        baiduMap.getUiSettings().setRotateGesturesEnabled(false);
        baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        // Turns on the my-location layer, while the rotate and overlook gestures set above stay
        // disabled.
        baiduMap.setMyLocationEnabled(true);
        return baiduMap;
    }


    public static void setMapCustomFile() {
        File file = new File(APP.getRootPath(), STYLE_FILE);
        if (file.exists()) {
            // A zero-length file is treated as unusable, so it is deleted and rewritten from
            // assets instead of being applied.
            if (file.length() > 0) {
                MapView.setCustomMapStylePath(file.getPath());
            } else {
                file.delete();
                copyConfigToStorage(file);
            }
        } else {
            copyConfigToStorage(file);
        }
    }

    private static void copyConfigToStorage(File file) {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = APP.getAppContext().getAssets().open(STYLE_FILE);
            // The buffer is sized from available() and filled with a single read, then written
            // whole to the target file.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(buffer);
            LogUtils.i("setCustomMapStylePath->  " + file.getPath());
            // The style path is set only after the write succeeds; on an IOException it stays
            // unset and the stack trace is only printed.
            MapView.setCustomMapStylePath(file.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed here whatever happened above, and the null checks cover a
            // failure before either stream was opened.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
