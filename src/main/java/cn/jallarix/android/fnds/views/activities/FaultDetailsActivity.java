/*
 * Shows one fault, identified by the "id_key" extra, with a picture pager, a title and voltage
 * header, an optional location button and a list of detail fields. findViews ends with
 * autoRefresh, which calls onRefresh and so doGetDetails. The presenter answers through
 * onGetDetailsCallback or noRefreshResult and ends the pull animation through
 * setProgressVisibility(false). The picture list is kept as the pager's tag for the gallery popup,
 * and parsed coordinates are kept as the location button's tag for LocationActivity. Load-more is
 * turned off, so pull-to-refresh is the only way to reload.
 */
package cn.jallarix.android.fnds.views.activities;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.contracts.FaultDetailsContracts;
import cn.jallarix.android.fnds.presenters.FaultDetailsPresenter;
import cn.jallarix.android.fnds.views.adapters.DetailsFieldAdapter;
import cn.jallarix.android.fnds.views.adapters.PicPagerAdapter;
import cn.jallarix.android.fnds.views.popups.GalleryPopupWindow;
import cn.jallarix.android.support.base.BaseActivity;
import cn.jallarix.android.support.utils.LogUtils;
import cn.jallarix.android.support.utils.Utils;
import cn.jallarix.android.support.widgets.StaticLinearLayoutManager;
import cn.jallarix.android.support.widgets.refresh.api.RefreshLayout;
import cn.jallarix.android.support.widgets.refresh.listener.OnRefreshListener;

import com.baidu.mapapi.model.LatLng;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.HashMap;
import java.util.List;

public class FaultDetailsActivity extends BaseActivity<FaultDetailsPresenter> implements FaultDetailsContracts.IFaultDetailsView,
        View.OnClickListener, ViewPager.OnPageChangeListener, PicPagerAdapter.OnPicClickListener, OnRefreshListener {

    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private TextView mPicNumTv;
    private ViewPager mPicViewPager;
    private TextView mVoltage;
    private Button mTitle;
    private Button mLocation;
    private View mNoResultTv, mLocationPanel, mPicPagerPanel;

    /**
     * Null until pictures first arrive; onPageSelected checks for that before reading the count.
     */
    private PicPagerAdapter mPicPagerAdapter;
    private DetailsFieldAdapter mDetailsFieldAdapter;
    private GalleryPopupWindow mPicGallery;

    /**
     * Sent to the presenter on every refresh; FaultsActivity fills it from a list item's "id"
     * value.
     */
    private String mFaultId;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_danger_fault_details;
    }

    @Override
    protected void findViews() {
        mFaultId = getIntent().getStringExtra("id_key");
        super.setActionLeftBtn(R.mipmap.ic_back, this);
        super.setActionTitleText(R.string.fault_details);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setEnableLoadmore(false);
        mPicPagerPanel = findViewById(R.id.vp_head);
        mPicViewPager = (ViewPager) findViewById(R.id.vp_pics);
        mPicViewPager.addOnPageChangeListener(this);
        mPicNumTv = (TextView) findViewById(R.id.tv_pic_number);
        mPicGallery = new GalleryPopupWindow(this);
        mTitle = (Button) findViewById(R.id.tv_title);
        mVoltage = (TextView) findViewById(R.id.tv_voltage);
        mLocationPanel = findViewById(R.id.panel_location);
        mLocation = (Button) mLocationPanel.findViewById(R.id.btn_location);
        mLocation.setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new StaticLinearLayoutManager(this));
        mRecyclerView.setAdapter(mDetailsFieldAdapter = new DetailsFieldAdapter(this));
        mNoResultTv = findViewById(R.id.recycler_no_data);
        // Comes after every view and adapter is set up, because the refresh leads to callbacks
        // that fill them.
        mRefreshLayout.autoRefresh();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_location:
                // The tag holds a LatLng only after onGetDetailsCallback has parsed both
                // coordinates; without one the click does nothing.
                if (mLocation.getTag() != null && mLocation.getTag() instanceof LatLng) {
                    Intent startLocation = new Intent(this, LocationActivity.class);
                    startLocation.putExtra("parcelable_key", (LatLng) mLocation.getTag());
                    startActivity(startLocation);
                }
                break;
            // The back button installed by setActionLeftBtn with this activity as its listener.
            case R.id.title_bar_left_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (mPicPagerAdapter != null) {
            // The position is zero-based, so the second of four pictures reads "2/4".
            mPicNumTv.setText((position + 1) + "/" + mPicPagerAdapter.getCount());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPicClick(ImageView imageView, int position) {
        // The pager's tag is only ever set to the picture list, so the cast matches; the gallery
        // opens at the tapped picture.
        if (mPicViewPager.getTag() != null && mPicViewPager.getTag() instanceof List) {
            mPicGallery.showAtPictures(getWindow().getDecorView(), (List<String>) mPicViewPager.getTag(), position);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        mPresenter.doGetDetails(mFaultId);
    }

    @Override
    public void setProgressVisibility(boolean visible) {
        // Only the hide case does anything: it ends a running pull-to-refresh and resets the
        // no-more-data state. A request to show progress is ignored.
        if (!visible && mRefreshLayout.isRefreshing()) {
            mRefreshLayout.finishRefresh();
            mRefreshLayout.resetNoMoreData();
        }
    }

    @Override
    public void notifyMessage(String msg, Prompt prompt) {
        TSnackbar.make(getRootView(), msg, TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                .setPromptThemBackground(prompt)
                .show();
    }

    @Override
    public void noRefreshResult() {
        mNoResultTv.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the empty view, then either rebuilds the pager with a new adapter for this result or
     * hides the picture panel when the list is empty. The counter restarts at "1/n" to match the
     * first page.
     */
    @Override
    public void onGetDetailsCallback(List<String> pics, HashMap<String, String> headerDatas, List<HashMap<String, String>> details) {
        if (mNoResultTv.getVisibility() == View.VISIBLE) {
            mNoResultTv.setVisibility(View.GONE);
        }
        if (Utils.notEmpty(pics)) {
            mPicPagerPanel.setVisibility(View.VISIBLE);
            mPicViewPager.setAdapter(mPicPagerAdapter = new PicPagerAdapter(this, pics));
            mPicViewPager.setTag(pics);
            mPicPagerAdapter.setOnPicClickListener(this);
            mPicNumTv.setText("1/" + mPicPagerAdapter.getCount());
        } else {
            mPicPagerPanel.setVisibility(View.GONE);
        }
        // A missing key gives null, which leaves the text empty.
        mTitle.setText(headerDatas.get("title"));
        mVoltage.setText(headerDatas.get("voltages"));
        // Both "lat" and "lng" must be present and non-empty. For "30.5" and "114.3" the tag
        // becomes LatLng(30.5, 114.3) and the panel shows. A value such as "abc" throws
        // NumberFormatException, which is logged, and the panel is hidden.
        if (headerDatas.containsKey("lat") && !TextUtils.isEmpty(headerDatas.get("lat"))
                && headerDatas.containsKey("lng") && !TextUtils.isEmpty(headerDatas.get("lng"))) {
            try {
                double lat = Double.parseDouble(headerDatas.get("lat"));
                double lng = Double.parseDouble(headerDatas.get("lng"));
                LatLng latLng = new LatLng(lat, lng);
                mLocation.setTag(latLng);
                mLocationPanel.setVisibility(View.VISIBLE);
            } catch (NumberFormatException e) {
                LogUtils.e(e.getMessage());
                mLocationPanel.setVisibility(View.GONE);
            }
        } else {
            mLocationPanel.setVisibility(View.GONE);
        }
        mDetailsFieldAdapter.set(details);
    }
}
