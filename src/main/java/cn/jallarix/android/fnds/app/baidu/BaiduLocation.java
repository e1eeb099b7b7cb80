/*
 * Adapts the Baidu location callback to one app-side listener. It logs three known failure types,
 * then passes every result on, failures included.
 */
package cn.jallarix.android.fnds.app.baidu;

import cn.jallarix.android.support.utils.LogUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

/**
 * 百度定位
 */
public class BaiduLocation extends BDAbstractLocationListener {
    private BaiduLocationListener mBaiduLocationListener;

    public BaiduLocation(BaiduLocationListener baiduLocationListener) {
        this.mBaiduLocationListener = baiduLocationListener;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // These checks only log; the location is still forwarded below even when its type reports
        // a failure.
        if (location.getLocType() == BDLocation.TypeServerError) {
            LogUtils.e("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
        } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
            LogUtils.e("网络不通导致定位失败，请检查网络是否通畅");
        } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
            LogUtils.e("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
        }
        // A null listener is allowed, and the result is then simply dropped.
        if (mBaiduLocationListener != null) {
            mBaiduLocationListener.onLocation(location);
        }
    }

    public interface BaiduLocationListener {
        void onLocation(BDLocation location);
    }
}
