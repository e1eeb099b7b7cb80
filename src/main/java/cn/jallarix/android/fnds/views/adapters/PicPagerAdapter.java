/*
 * Builds one ImageView per picture path up front and pages through them, adding and removing the
 * same views as pages come and go. Each view loads its image from the server_path string joined
 * with its picture path. A tap reports the view and its index to the optional OnPicClickListener.
 */
package cn.jallarix.android.fnds.views.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.APP;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PicPagerAdapter extends PagerAdapter {

    private List<View> mPicList = new ArrayList<>();
    private OnPicClickListener mOnPicClickListener;

    public PicPagerAdapter(Context context, List<String> pictures) {
        for (int i = 0; i < pictures.size(); i++) {
            String picPath = pictures.get(i);
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The index is stored as the view's tag and read back on click, so the listener gets
            // the picture's position in the list given to the constructor.
            imageView.setTag(i);
            setupImage(imageView, picPath);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after construction still
                    // receives taps. A null listener or a non-Integer tag makes a tap do nothing.
                    if (null != mOnPicClickListener
                            && v instanceof ImageView
                        && null != v.getTag()
                        && v.getTag() instanceof Integer) {
                        mOnPicClickListener.onPicClick((ImageView) v, (Integer) v.getTag());
                    }
                }
            });
            mPicList.add(imageView);
        }
    }

    @Override
    public int getCount() {
        return mPicList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mPicList.get(position));
        return mPicList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mPicList.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setOnPicClickListener(OnPicClickListener listener) {
        mOnPicClickListener = listener;
    }

    private void setupImage(ImageView iv, String url) {
        // Null or empty paths load nothing. Backslashes become forward slashes before the path is
        // appended to server_path, e.g. "img\a.jpg" becomes "img/a.jpg".
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance()
                    .displayImage(APP.optString(R.string.server_path) + url.replaceAll("\\\\", "/"), iv);
        }
    }

    public interface OnPicClickListener {
        void onPicClick(ImageView imageView, int position);
    }
}
