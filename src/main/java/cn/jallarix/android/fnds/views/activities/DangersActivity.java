/*
 * Lists danger records in a single column with pull-to-refresh and load-more through a presenter,
 * filtered only by one keyword string. The keyword comes from the launch extra "string_key" or the
 * search box, and the close button clears it. Each change calls autoRefresh, which reaches
 * onRefresh, which passes mKeyword to the presenter; the presenter reports back through the list,
 * no-result and hide-loading methods. Adding a record needs a login, and a FINISH_REFRESH result
 * from the add screen reloads the list. Tapping an item opens DangerDetailsActivity with that
 * item's "id".
 */
package cn.jallarix.android.fnds.views.activities;

import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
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
import cn.jallarix.android.fnds.contracts.DangersContracts;
import cn.jallarix.android.fnds.presenters.DangersPresenter;
import cn.jallarix.android.fnds.views.adapters.DangersAdapter;
import cn.jallarix.android.fnds.views.listeners.OnAdapterItemClickListener;
import cn.jallarix.android.fnds.views.popups.LoginPopupWindow;
import cn.jallarix.android.support.base.BaseActivity;
import cn.jallarix.android.support.utils.SoftInputUtils;
import cn.jallarix.android.support.widgets.refresh.api.RefreshLayout;
import cn.jallarix.android.support.widgets.refresh.listener.OnRefreshLoadmoreListener;

import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.HashMap;
import java.util.List;

public class DangersActivity extends BaseActivity<DangersPresenter>
	implements DangersContracts.IDangersView,
	View.OnClickListener,
	TextView.OnEditorActionListener,
	OnRefreshLoadmoreListener,
	OnAdapterItemClickListener {

	private EditText mSearchView;
	private View mNoResultTv;
	private ImageButton mSearchClose;
	private RefreshLayout mRefreshLayout;
	private RecyclerView mRecyclerView;
	private DangersAdapter mAdapter;
	/**
	 * The only query parameter for refresh and load-more. Null means no keyword, which is the
	 * state when the launch intent has no "string_key".
	 */
	private String mKeyword;
	private LoginPopupWindow mLoginView;

	@Override
	protected int getLayoutResId(){
		return R.layout.activity_danger_fault;
	}

	@Override
	protected void findViews(){
		findViewById(R.id.title_bar_left_btn).setOnClickListener(this);
		findViewById(R.id.title_bar_right_btn).setOnClickListener(this);
		mSearchView = (EditText)findViewById(R.id.action_search);
		mSearchView.setHint(R.string.dangers_search_hint);
		mSearchClose = (ImageButton)findViewById(R.id.action_search_close);
		mSearchView.setOnEditorActionListener(this);
		mSearchClose.setOnClickListener(this);
		mRefreshLayout = (RefreshLayout)findViewById(R.id.refresh_layout);
		mRefreshLayout.setOnRefreshListener(this);
		mRefreshLayout.setOnLoadmoreListener(this);
		mRecyclerView = (RecyclerView)findViewById(R.id.recycler_view);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.setAdapter(mAdapter = new DangersAdapter(this));
		mAdapter.setOnAdapterItemClickListener(this);
		mNoResultTv = findViewById(R.id.recycler_no_data);
		mKeyword = getIntent().getStringExtra("string_key");
		mSearchView.setText(mKeyword);
		// Runs after mKeyword is read, so the first load already uses the launch keyword.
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
				startActivityForResult(new Intent(this,AddDangerActivity.class), 0);
			}
			else{
				showLoginView();
			}
			break;
		case R.id.action_search_close:
			mSearchView.setText(null);
			mSearchClose.setVisibility(View.GONE);
			// Clears the keyword and always reloads, even if no keyword had been applied.
			mKeyword = null;
			mRefreshLayout.autoRefresh();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v,int actionId,KeyEvent event){
		if(actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
			String keyword = mSearchView.getText().toString();
			// An empty search is ignored, so the keyword can only be removed through the close
			// button.
			if(TextUtils.isEmpty(keyword)){
				return false;
			}
			mKeyword = keyword;
			mRefreshLayout.autoRefresh();
			mSearchClose.setVisibility(View.VISIBLE);
			SoftInputUtils.hideSoftInputFromWindow(this,mSearchView);
		}
		// Returns false in every branch, so the editor's default action handling still runs.
		return false;
	}

	@Override
	public void onRefresh(RefreshLayout refreshLayout){
		mPresenter.doRefreshDangers(mKeyword);
	}

	@Override
	public void onLoadmore(RefreshLayout refreshLayout){
		mPresenter.doLoadMoreDangers(mKeyword);
	}

	@Override
	public void onAdapterItemClick(int position,HashMap<String,String> item){
		Intent intent = new Intent(this,DangerDetailsActivity.class);
		// DangerDetailsActivity reads this "id_key" extra as the record id for its request.
		intent.putExtra("id_key", item.get("id"));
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
		mNoResultTv.setVisibility(View.VISIBLE);
	}

	@Override
	public void noLoadMoreResult(){
		Snackbar.make(getRootView(),R.string.prompt_no_has_more,Snackbar.LENGTH_SHORT).show();
	}

	@Override
	public void hideRefreshLoading(){
		// Only acts while refreshing. resetNoMoreData lets load-more fetch again after a fresh
		// first page.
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
	public void onRefreshDangersCallback(List<HashMap<String,String>> list){
		// Hides the placeholder that noRefreshResult may have shown earlier, before the new list
		// is shown.
		if(mNoResultTv.getVisibility() == View.VISIBLE){
			mNoResultTv.setVisibility(View.GONE);
		}
		mAdapter.refresh(list);
	}

	@Override
	public void onLoadMoreDangersCallback(List<HashMap<String,String>> list){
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
		// Reloads only for the add request (code 0) when that screen returns FINISH_REFRESH.
		if(requestCode == 0 && resultCode == Constants.FINISH_REFRESH){
			mRefreshLayout.autoRefresh();
		}
	}

}
