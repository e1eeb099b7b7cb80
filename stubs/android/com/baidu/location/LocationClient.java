// Stand-in for the Baidu location SDK's LocationClient: no Baidu positioning. Each start() takes
// Android's last known location (GPS, then network, then passive provider; a missing permission
// counts as no fix) and delivers it once as a BDLocation to the registered listeners on the main
// looper, as the SDK does for the scan span 0 that the app sets. With no fix the result has type
// TypeCriteriaException and position 0,0. Coordinates are passed on as the provider gives them (no
// bd09ll conversion).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> mListeners = new ArrayList<>();

    private final Runnable mDeliver = new Runnable() {
        @Override
        public void run() {
            BDLocation location = readLocation();
            for (BDAbstractLocationListener l : mListeners) {
                l.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        mContext = context;
    }

    /** The settings the app makes ask for what start() does: one fix, GPS first. */
    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        mListeners.add(listener);
    }

    public void start() {
        mHandler.removeCallbacks(mDeliver);
        mHandler.post(mDeliver);
    }

    public void stop() {
        mHandler.removeCallbacks(mDeliver);
    }

    private BDLocation readLocation() {
        BDLocation result = new BDLocation();
        result.setLocType(BDLocation.TypeCriteriaException);
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : PROVIDERS) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                continue;
            }
            if (location == null) continue;
            result.setLatitude(location.getLatitude());
            result.setLongitude(location.getLongitude());
            result.setRadius(location.getAccuracy());
            result.setDirection(location.getBearing());
            result.setLocType(LocationManager.GPS_PROVIDER.equals(provider)
                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
            break;
        }
        return result;
    }
}
