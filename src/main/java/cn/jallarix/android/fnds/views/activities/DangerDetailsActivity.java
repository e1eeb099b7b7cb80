/*
 * Shows one danger record, fetched by the id passed as "id_key". Pull-to-refresh is the only
 * trigger, with load-more disabled, and it calls the presenter's doGetDetails.
 * onGetDetailsCallback fills a picture pager, the title, the voltage, an optional location button
 * and a list of fields. The picture list and the parsed coordinates are kept as view tags, so the
 * click handlers can read them later: a picture tap opens the gallery at that position, and the
 * location tap opens LocationActivity with the LatLng. setProgressVisibility(false) is what ends
 * the refresh animation.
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
import cn.jallarix.android.fnds.contracts.DangerDetailsContracts;
import cn.jallarix.android.fnds.presenters.DangerDetailsPresenter;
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

public class DangerDetailsActivity extends BaseActivity<DangerDetailsPresenter>
	implements DangerDetailsContracts.IDangerDetailsView,
	View.OnClickListener,
	ViewPager.OnPageChangeListener,
	PicPagerAdapter.OnPicClickListener,
	OnRefreshListener{

	private GalleryPopupWindow mPicGallery;
	private View mPicPagerPanel;
	private TextView mPicNumTv;
	private View mNoResultTv;
	private TextView mVoltage;
	private Button mTitle;
	private Button mLocation;
	private View mLocationPanel;
	/**
	 * Read from the launch intent and passed unchanged to every doGetDetails call; it is null if
	 * the extra is absent.
	 */
	private String mDangerId;
	private PicPagerAdapter mPicPagerAdapter;
	private DetailsFieldAdapter mDetailsFieldAdapter;
	private RefreshLayout mRefreshLayout;
	private ViewPager mPicViewPager;
	private RecyclerView mRecyclerView;

	@Override
	protected int getLayoutResId(){
		return R.layout.activity_danger_fault_details;
	}

	@Override
	protected void findViews(){
		mDangerId = getIntent().getStringExtra("id_key");
		super.setActionLeftBtn(R.mipmap.ic_back, this);
		super.setActionTitleText(R.string.danger_details);
		mRefreshLayout = (RefreshLayout)findViewById(R.id.refresh_layout);
		mRefreshLayout.setOnRefreshListener(this);
		// Load-more is disabled because the screen holds a single record, so only refresh is used.
		mRefreshLayout.setEnableLoadmore(false);
		mPicPagerPanel = findViewById(R.id.vp_head);
		mPicViewPager = (ViewPager)findViewById(R.id.vp_pics);
		mPicViewPager.addOnPageChangeListener(this);
		mPicNumTv = (TextView)findViewById(R.id.tv_pic_number);
		mPicGallery = new GalleryPopupWindow(this);
		mTitle = (Button)findViewById(R.id.tv_title);
		mVoltage = (TextView)findViewById(R.id.tv_voltage);
		mLocationPanel = findViewById(R.id.panel_location);
		mLocation = (Button)mLocationPanel.findViewById(R.id.btn_location);
		mLocation.setOnClickListener(this);
		mRecyclerView = (RecyclerView)findViewById(R.id.recycler_view);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(new StaticLinearLayoutManager(this));
		mRecyclerView.setAdapter(mDetailsFieldAdapter = new DetailsFieldAdapter(this));
		mNoResultTv = findViewById(R.id.recycler_no_data);
		mRefreshLayout.autoRefresh();
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.title_bar_left_btn:
			super.onBackPressed();
			break;
		case R.id.btn_location:
			// The tag is set only after both coordinates parse, so the tap does nothing until a
			// valid location has arrived.
			if(mLocation.getTag() != null && mLocation.getTag() instanceof LatLng){
				Intent intent = new Intent(this,LocationActivity.class);
				intent.putExtra("parcelable_key", ( (LatLng)mLocation.getTag() ));
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPicClick(ImageView view,int position){
		// The tag holds the same picture list that was given to the pager adapter in
		// onGetDetailsCallback.
		if(mPicViewPager.getTag() != null && mPicViewPager.getTag() instanceof List){
			mPicGallery.showAtPictures(getWindow().getDecorView(), ( (List)mPicViewPager.getTag() ), position);
		}
	}

	@Override
	public void onPageScrolled(int position,float positionOffset,int positionOffsetPixels){

	}

	@Override
	public void onPageSelected(int position){
		if(mPicPagerAdapter != null){
			// Position is zero-based. For example, page index 2 of 5 shows "3/5".
			mPicNumTv.setText(position + 1 + "/" + mPicPagerAdapter.getCount());
		}
	}

	@Override
	public void onPageScrollStateChanged(int state){

	}

	@Override
	public void onRefresh(RefreshLayout refreshLayout){
		mPresenter.doGetDetails(mDangerId);
	}

	@Override
	public void setProgressVisibility(boolean visible){
		// Only the hide case matters here: it stops an active refresh and re-enables load-more
		// state.
		if(!visible && mRefreshLayout.isRefreshing()){
			mRefreshLayout.finishRefresh();
			mRefreshLayout.resetNoMoreData();
		}
	}

	@Override
	public void notifyMessage(String message,Prompt prompt){
		TSnackbar.make(getRootView(),message, TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
		         .setPromptThemBackground(prompt).show();
	}

	@Override
	public void noRefreshResult(){
		mNoResultTv.setVisibility(View.VISIBLE);
	}

	@Override
	public void onGetDetailsCallback(List<String> pics,HashMap<String,String> details,List<HashMap<String,String>> fields){
		if(mNoResultTv.getVisibility() == View.VISIBLE){
			mNoResultTv.setVisibility(View.GONE);
		}
		// Each callback builds a new adapter. The counter is reset to "1/n" because the new
		// adapter starts on its first page; with no pictures the whole pager panel is hidden.
		if(Utils.notEmpty(pics)){
			mPicPagerPanel.setVisibility(View.VISIBLE);
			mPicViewPager.setAdapter(mPicPagerAdapter = new PicPagerAdapter(this,pics));
			mPicViewPager.setTag(pics);
			mPicPagerAdapter.setOnPicClickListener(this);
			mPicNumTv.setText("1/" + mPicPagerAdapter.getCount());
		}
		else{
			mPicPagerPanel.setVisibility(View.GONE);
		}
		mTitle.setText(details.get("title"));
		mVoltage.setText(details.get("voltages"));
		// Both "lat" and "lng" must be present and non-empty. Example: "30.5" with "abc" throws
		// NumberFormatException, which is logged, and the panel is hidden.
		if(details.containsKey("lat") && !TextUtils.isEmpty(details.get("lat")) &&
			details.containsKey("lng") && !TextUtils.isEmpty(details.get("lng"))){
			try{
				double lat = Double.parseDouble(details.get("lat"));
				double lng = Double.parseDouble(details.get("lng"));
				LatLng latLng = new LatLng(lat, lng);
				mLocation.setTag(latLng);
				mLocationPanel.setVisibility(View.VISIBLE);
			}catch(NumberFormatException e){
				LogUtils.e(e.getMessage());
				mLocationPanel.setVisibility(View.GONE);
			}

		}
		else{
			mLocationPanel.setVisibility(View.GONE);
		}
		mDetailsFieldAdapter.set(fields);
	}

}
