/*
 * Full-screen popup that pages through images given as server paths. showAtPictures installs a new
 * pager adapter over the list, writes the position as "current/total" on the back button, jumps to
 * the chosen page without animation and shows the popup. onPageSelected keeps that counter up to
 * date. Each page is a zoomable PhotoView whose image address is built from the server path
 * prefix. Tapping a photo or the back button dismisses the popup.
 */
package cn.jallarix.android.fnds.views.popups;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.support.base.BasePopupWindow;
import cn.jallarix.android.support.widgets.photo.HackyViewPager;
import cn.jallarix.android.support.widgets.photo.PhotoView;
import cn.jallarix.android.support.widgets.photo.PhotoViewAttacher;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GalleryPopupWindow extends BasePopupWindow
    implements View.OnClickListener, ViewPager.OnPageChangeListener {

  private HackyViewPager mPicViewPager;
  private PhotoPagerAdapter mPhotoPagerAdapter;
  private Button mBackBtn;

  public GalleryPopupWindow(Context context) {
    super(context, R.layout.popup_image_gallery);
    setAnimationStyle(R.style.PopAnimStyle);
    shieldSysBack();
    offContentOnClick();
    setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    setClippingEnabled(false);
  }

  @Override protected void findViews() {
    mBackBtn = (Button) findViewById(R.id.title_bar_left_btn);
    mBackBtn.setOnClickListener(this);
    mPicViewPager = (HackyViewPager) findViewById(R.id.vp_pics);
    mPicViewPager.addOnPageChangeListener(this);
  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  /**
   * Positions are zero-based, so the third of five pages shows "3/5". The null check covers page
   * events that come before showAtPictures has set an adapter.
   */
  @Override public void onPageSelected(int pos) {
    if (mPhotoPagerAdapter != null) {
      mBackBtn.setText((pos + 1) + "/" + mPhotoPagerAdapter.getCount());
    }
  }

  @Override public void onPageScrollStateChanged(int state) {

  }

  @Override public void onClick(View v) {
    if (v.getId() == R.id.title_bar_left_btn) {
      dismiss();
    }
  }

  public void showAtPictures(final View anchor, List<String> urls, int currentIndex) {
    // A fresh adapter on each call replaces the previous pages. The counter is written here as
    // well: index 0 of a four-item list gives "1/4".
    mPicViewPager.setAdapter(mPhotoPagerAdapter = new PhotoPagerAdapter(getContext(), urls));
    mBackBtn.setText((currentIndex + 1) + "/" + mPhotoPagerAdapter.getCount());
    mPicViewPager.setCurrentItem(currentIndex, false);
    super.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
  }

  @Deprecated @Override public void showAsDropDown(View anchor) {
    super.showAsDropDown(anchor);
  }

  @Deprecated @Override public void showAsDropDown(View anchor, int xoff, int yoff) {
    super.showAsDropDown(anchor, xoff, yoff);
  }

  @Deprecated @Override public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
    super.showAsDropDown(anchor, xoff, yoff, gravity);
  }

  @Deprecated @Override public void showAtLocation(View parent, int gravity, int x, int y) {
    super.showAtLocation(parent, gravity, x, y);
  }

  /**
   * Keeps the list it is given, so the page count is that list's current size.
   */
  class PhotoPagerAdapter extends PagerAdapter {

    private List<String> mUrlList;

    public PhotoPagerAdapter(Context context, List<String> urlList) {
      mUrlList = urlList;
    }

    @Override public int getCount() {
      return mUrlList.size();
    }

    @Override public Object instantiateItem(ViewGroup container, int position) {
      String url = mUrlList.get(position);
      // A new PhotoView is built for each page and added to the container, and destroyItem removes
      // it again. A tap on any photo closes the whole popup, not just the page.
      PhotoView photoView = new PhotoView(getContext());
      setupImage(photoView, url);
      container.addView(photoView);
      photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
        @Override public void onPhotoTap(View view, float x, float y) {
          dismiss();
        }
      });
      return photoView;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    @Override public int getItemPosition(Object object) {
      //数据更新后重新创建所有页面
      return PagerAdapter.POSITION_NONE;
    }

    @Override public boolean isViewFromObject(View view, Object object) {
      // Each page's key object is its own view, so the two are matched by identity.
      return view == object;
    }
  }

  private void setupImage(ImageView iv, String path) {
    // Backslashes become forward slashes and the server_path string is put in front; null or empty
    // paths load nothing.
    if (!TextUtils.isEmpty(path)) {
      ImageLoader.getInstance()
          .displayImage(APP.optString(R.string.server_path) + path.replaceAll("\\\\", "/"), iv);
    }
  }
}
