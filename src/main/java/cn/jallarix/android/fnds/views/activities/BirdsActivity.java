/*
 * Shows bird records in a two-column grid with pull-to-refresh and load-more, both driven by a
 * presenter. A shared condition map filters the list; it can be filled from a launch keyword, the
 * search box and the filter popup. Each change to that map calls autoRefresh, which leads to
 * onRefresh, which hands the map to the presenter. The presenter then reports back through the
 * list callbacks, the no-result methods and the hide-loading methods. Adding a bird needs a login,
 * and a FINISH_REFRESH result from the add screen reloads the list. Tapping an item opens the
 * detail screen with that item's "pid".
 */
package cn.jallarix.android.fnds.views.activities;

import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.app.Constants;
import cn.jallarix.android.fnds.contracts.BirdsContracts;
import cn.jallarix.android.fnds.presenters.BirdsPresenter;
import cn.jallarix.android.fnds.views.adapters.BirdsAdapter;
import cn.jallarix.android.fnds.views.listeners.OnAdapterItemClickListener;
import cn.jallarix.android.fnds.views.popups.BirdsFilterPopupWindow;
import cn.jallarix.android.fnds.views.popups.LoginPopupWindow;
import cn.jallarix.android.support.base.BaseActivity;
import cn.jallarix.android.support.utils.SoftInputUtils;
import cn.jallarix.android.support.widgets.refresh.api.RefreshLayout;
import cn.jallarix.android.support.widgets.refresh.listener.OnRefreshLoadmoreListener;

import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.HashMap;
import java.util.List;

public class BirdsActivity extends BaseActivity<BirdsPresenter>
	implements BirdsContracts.IBirdsView,
	View.OnClickListener,
	TextView.OnEditorActionListener,
	BirdsFilterPopupWindow.OnFilterOkListener,
	OnRefreshLoadmoreListener,
	OnAdapterItemClickListener {

	private TextView mFilterCount;
	private EditText mSearchView;
	private View mNoResultTv;
	private ImageButton mSearchClose;
	private BirdsFilterPopupWindow mBirdsFilter;
	private RefreshLayout mRefreshLayout;
	private RecyclerView mRecyclerView;
	private BirdsAdapter mAdapter;
	/**
	 * Query keys sent with every refresh and load-more: "keyword" plus the filter keys "colors",
	 * "somatotype", "habitus" and "feature". It stays null until a keyword or a filter is first
	 * applied, so the presenter can receive null.
	 */
	private HashMap<String,String> mCondition;
	private LoginPopupWindow mLoginView;

	@Override
	protected int getLayoutResId(){
		return R.layout.activity_birds;
	}

	@Override
	protected void findViews(){
		findViewById(R.id.title_bar_left_btn).setOnClickListener(this);
		findViewById(R.id.title_bar_right_btn).setOnClickListener(this);
		findViewById(R.id.title_bar_right_btn2).setOnClickListener(this);
		mFilterCount = (TextView)findViewById(R.id.filter_count);
		mSearchView = (EditText)findViewById(R.id.action_search);
		mSearchClose = (ImageButton)findViewById(R.id.action_search_close);
		mSearchView.setOnEditorActionListener(this);
		mSearchClose.setOnClickListener(this);
		mRefreshLayout = (RefreshLayout)findViewById(R.id.refresh_layout);
		mRefreshLayout.setOnRefreshListener(this);
		mRefreshLayout.setOnLoadmoreListener(this);
		mRecyclerView = (RecyclerView)findViewById(R.id.recycler_view);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
		mRecyclerView.setAdapter(mAdapter = new BirdsAdapter(this));
		mAdapter.setOnAdapterItemClickListener(this);
		mNoResultTv = findViewById(R.id.recycler_no_data);
		// 这里做搜索用
		String keyword = getIntent().getStringExtra("string_key");
		// With no launch keyword, mCondition stays null and the first load is unfiltered.
		if(!TextUtils.isEmpty(keyword)){
			mCondition = new HashMap<>();
			mCondition.put("keyword",keyword);
			mSearchView.setText(keyword);
		}
		// Runs last, after the listeners and the condition are in place, because it ends in
		// onRefresh, which reads mCondition.
		mRefreshLayout.autoRefresh();
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.title_bar_left_btn:
			super.onBackPressed();
			break;
		case R.id.title_bar_right_btn:
			if(APP.isLogin()){
				// Request code 0 is the one onActivityResult checks before reloading.
				startActivityForResult(new Intent(this,AddBirdActivity.class), 0);
			}
			else{
				showLoginView();
			}
			break;
		case R.id.title_bar_right_btn2:
			// The popup is built on the first tap and the same instance is reused on later taps.
			if(mBirdsFilter == null){
				mBirdsFilter = new BirdsFilterPopupWindow(this);
				mBirdsFilter.setOnFilterOkListener(this);
			}
			mBirdsFilter.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, 0);
			break;
		case R.id.action_search_close:
			mSearchView.setText(null);
			mSearchClose.setVisibility(View.GONE);
			// Reloads only if a keyword had actually been applied, so clearing text that was never
			// searched costs no request.
			if(mCondition != null && mCondition.containsKey("keyword")){
				mCondition.remove("keyword");
				mRefreshLayout.autoRefresh();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFilterOkClick(HashMap<String,String> condition,int filter_count){
		if(mCondition == null){
			mCondition = new HashMap<>();
		}
		// These four checks drop any filter key that the new selection no longer contains, so a
		// deselected filter stops applying; putAll then overwrites the rest and keeps "keyword".
		// Example: {keyword=a, colors=red} merged with {habitus=x} becomes {keyword=a, habitus=x}.
		if(mCondition.containsKey("colors") && !condition.containsKey("colors")){
			mCondition.remove("colors");
		}
		if(mCondition.containsKey("somatotype") && !condition.containsKey("somatotype")){
			mCondition.remove("somatotype");
		}
		if(mCondition.containsKey("habitus") && !condition.containsKey("habitus")){
			mCondition.remove("habitus");
		}
		if(mCondition.containsKey("feature") && !condition.containsKey("feature")){
			mCondition.remove("feature");
		}
		mCondition.putAll(condition);
		mRefreshLayout.autoRefresh();
		mFilterCount.setText(String.valueOf(filter_count));
		// A count of 0 hides the badge with INVISIBLE, so its layout space is kept.
		mFilterCount.setVisibility(filter_count > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public boolean onEditorAction(TextView v,int actionId,KeyEvent event){
		// The event is null for plain IME actions, so the Enter key check guards against null
		// first.
		if(actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
			String keyword = mSearchView.getText().toString();
			// An empty box with no applied keyword does nothing. An empty box with an applied
			// keyword falls through, removes the keyword and reloads, which works like a clear.
			if(TextUtils.isEmpty(keyword) && (mCondition == null || !mCondition.containsKey("keyword"))){
				return false;
			}
			if(mCondition == null){
				mCondition = new HashMap<>();
			}
			if(mCondition.containsKey("keyword") && TextUtils.isEmpty(keyword)){
				mCondition.remove("keyword");
			}
			if(!TextUtils.isEmpty(keyword)){
				mCondition.put("keyword",keyword);
			}
			mRefreshLayout.autoRefresh();
			mSearchClose.setVisibility(View.VISIBLE);
			SoftInputUtils.hideSoftInputFromWindow(this,mSearchView);
		}
		// Returns false in every branch, so the editor's default action handling still runs.
		return false;
	}

	@Override
	public void onRefresh(RefreshLayout refreshLayout){
		mPresenter.doRefreshBirds(mCondition);
	}

	@Override
	public void onLoadmore(RefreshLayout refreshLayout){
		mPresenter.doLoadMoreBirds(mCondition);
	}

	@Override
	public void onAdapterItemClick(int position,HashMap<String,String> item){
		Intent intent = new Intent(this,BirdDetailsActivity.class);
		// The detail screen reads the record id from "id_key"; here it is taken from the item's
		// "pid" field.
		intent.putExtra("id_key", item.get("pid"));
		startActivity(intent);
	}

	@Override
	public void setProgressVisibility(boolean visible){
	}

	@Override
	public void notifyMessage(String message,Prompt prompt){
		TSnackbar.make(getRootView(),message, TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
		         .setPromptThemBackground(prompt).show();
	}

	@Override
	public void noRefreshResult(){
		// The placeholder is hidden again when onRefreshBirdsCallback next delivers a list.
		mNoResultTv.setVisibility(View.VISIBLE);
	}

	@Override
	public void noLoadMoreResult(){
		Snackbar.make(getRootView(),R.string.prompt_no_has_more,Snackbar.LENGTH_SHORT).show();
	}

	@Override
	public void hideRefreshLoading(){
		// Only acts while a refresh is running. resetNoMoreData lets load-more work again after a
		// fresh first page.
		if(mRefreshLayout.isRefreshing()){
			mRefreshLayout.finishRefresh();
			mRefreshLayout.resetNoMoreData();
		}
	}

	@Override
	public void hideLoadMoreLoading(){
		if(mRefreshLayout.isLoading()){
			mRefreshLayout.finishLoadmore();
		}
	}

	@Override
	public void onRefreshBirdsCallback(List<HashMap<String,String>> list){
		if(mNoResultTv.getVisibility() == View.VISIBLE){
			mNoResultTv.setVisibility(View.GONE);
		}
		mAdapter.refresh(list);
	}

	@Override
	public void onLoadMoreBirdsCallback(List<HashMap<String,String>> list){
		mAdapter.loadMore(list);
	}

	public void showLoginView(){
		if(mLoginView == null){
			mLoginView = new LoginPopupWindow(this);
		}
		mLoginView.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only for the add-bird request (code 0) when that screen returns FINISH_REFRESH.
		if(requestCode == 0 && resultCode == Constants.FINISH_REFRESH){
			mRefreshLayout.autoRefresh();
		}
	}
}
