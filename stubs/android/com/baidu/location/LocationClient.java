// Stand-in for the Baidu location SDK's LocationClient: no Baidu positioning. start() takes
// Android's last known location (GPS, then network, then passive provider; a missing permission
// counts as no fix) and delivers it as a BDLocation to the registered listeners on the main looper:
// once per start, or every scan span while started when the span is at least 1000 ms. With no fix
// the result has type TypeCriteriaException and position 0,0. Coordinates are passed on as the
// provider gives them (no bd09ll conversion).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mDeliver = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) return;
            BDLocation location = readLocation();
            for (BDAbstractLocationListener l : new ArrayList<>(mListeners)) {
                l.onReceiveLocation(location);
            }
            if (mStarted && mOption.getScanSpan() >= 1000) {
                mHandler.postDelayed(this, mOption.getScanSpan());
            } else {
                mStarted = false;
            }
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option == null ? new LocationClientOption() : option;
    }

    public LocationClientOption getLocOption() {
        return mOption;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) mListeners.add(listener);
    }

    public void start() {
        if (mStarted) return;
        mStarted = true;
        mHandler.post(mDeliver);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mDeliver);
    }

    public boolean isStarted() {
        return mStarted;
    }

    private BDLocation readLocation() {
        BDLocation result = new BDLocation();
        result.setLocType(BDLocation.TypeCriteriaException);
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return result;
        String[] providers = mOption.isOpenGps()
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
        for (String provider : providers) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                continue;
            }
            if (location == null) continue;
            result.setLatitude(location.getLatitude());
            result.setLongitude(location.getLongitude());
            result.setRadius(location.hasAccuracy() ? location.getAccuracy() : 0f);
            result.setDirection(location.hasBearing() ? location.getBearing() : 0f);
            result.setLocType(LocationManager.GPS_PROVIDER.equals(provider)
                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
            break;
        }
        return result;
    }
}
