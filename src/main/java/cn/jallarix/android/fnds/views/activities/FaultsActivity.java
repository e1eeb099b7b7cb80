/*
 * Lists faults with a search box, pull-to-refresh and load-more. The keyword starts from the
 * "string_key" extra and changes through the search box or the close button. Each change calls
 * autoRefresh, which reaches onRefresh and doRefreshFaults(mKeyword), while load-more calls
 * doLoadMoreFaults with the same keyword. The presenter answers with the refresh or load-more
 * callbacks, the empty-result hooks and the hide-loading calls that stop the layout's animations.
 * Tapping an item opens FaultDetailsActivity, and the right title button opens AddFaultActivity
 * for a logged-in user or a login popup otherwise; a FINISH_REFRESH result from that screen
 * reloads the list.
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
import cn.jallarix.android.fnds.contracts.FaultsContracts;
import cn.jallarix.android.fnds.presenters.FaultsPresenter;
import cn.jallarix.android.fnds.views.adapters.FaultsAdapter;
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

public class FaultsActivity extends BaseActivity<FaultsPresenter> implements FaultsContracts.IFaultsView,
        View.OnClickListener, TextView.OnEditorActionListener, OnRefreshLoadmoreListener, OnAdapterItemClickListener {

    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private EditText mSearchView;
    private ImageButton mSearchClose;
    private View mNoResultTv;

    private FaultsAdapter mAdapter;
    /**
     * Filter passed to both presenter calls; it is null when the extra is absent or after the
     * close button is pressed.
     */
    private String mKeyword;

    /**
     * Created on first use in showLoginView, reused afterwards and shown at the bottom of the
     * window.
     */
    private LoginPopupWindow mLoginView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_danger_fault;
    }

    @Override
    protected void findViews() {
        findViewById(R.id.title_bar_left_btn).setOnClickListener(this);
        findViewById(R.id.title_bar_right_btn).setOnClickListener(this);
        mSearchView = (EditText) findViewById(R.id.action_search);
        mSearchView.setHint(R.string.faults_search_hint);
        mSearchClose = (ImageButton) findViewById(R.id.action_search_close);
        mSearchView.setOnEditorActionListener(this);
        mSearchClose.setOnClickListener(this);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadmoreListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter = new FaultsAdapter(this));
        mAdapter.setOnAdapterItemClickListener(this);
        mNoResultTv = findViewById(R.id.recycler_no_data);
        mKeyword = getIntent().getStringExtra("string_key");
        // Set before autoRefresh so the box shows the keyword that the first load uses.
        mSearchView.setText(mKeyword);
        mRefreshLayout.autoRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_btn:
                onBackPressed();
                break;
            case R.id.title_bar_right_btn:
                // Request code 0 is the one onActivityResult checks for.
                if (APP.isLogin()) {
                    startActivityForResult(new Intent(this, AddFaultActivity.class), 0);
                } else {
                    showLoginView();
                }
                break;
            case R.id.action_search_close:
                // Clearing drops the keyword as well as the text, so the reload fetches the
                // unfiltered list.
                mSearchView.setText(null);
                mSearchClose.setVisibility(View.GONE);
                mKeyword = null;
                mRefreshLayout.autoRefresh();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Reacts to the keyboard's search action or to an Enter key event. Empty text is ignored,
        // which keeps the old keyword and skips the reload. Both paths return false, so the event
        // is not reported as consumed.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            String s = mSearchView.getText().toString();
            if (TextUtils.isEmpty(s)) {
                return false;
            }
            mKeyword = s;
            mRefreshLayout.autoRefresh();
            mSearchClose.setVisibility(View.VISIBLE);
            SoftInputUtils.hideSoftInputFromWindow(this, mSearchView);
        }
        return false;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        mPresenter.doRefreshFaults(mKeyword);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        mPresenter.doLoadMoreFaults(mKeyword);
    }

    /**
     * Left empty; the list's indicators are stopped through hideRefreshLoading and
     * hideLoadMoreLoading instead.
     */
    @Override
    public void setProgressVisibility(boolean visible) {

    }

    @Override
    public void onAdapterItemClick(int position, HashMap<String, String> item) {
        Intent details = new Intent(this, FaultDetailsActivity.class);
        details.putExtra("id_key", item.get("id"));
        startActivity(details);
    }

    @Override
    public void notifyMessage(String msg, Prompt prompt) {
        TSnackbar.make(getRootView(), msg, TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                .setPromptThemBackground(prompt)
                .show();
    }

    @Override
    public void noRefreshResult() {
        // The empty view stays visible until onRefreshFaultsCallback hides it; load-more results
        // leave it as it is.
        mNoResultTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void noLoadMoreResult() {
        Snackbar.make(getRootView(), R.string.prompt_no_has_more, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void hideRefreshLoading() {
        // The isRefreshing check makes this do nothing when no pull-to-refresh is running;
        // hideLoadMoreLoading does the same for load-more.
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.finishRefresh();
            mRefreshLayout.resetNoMoreData();
        }
    }

    @Override
    public void hideLoadMoreLoading() {
        if (mRefreshLayout.isLoading()) {
            mRefreshLayout.finishLoadmore();
        }
    }

    @Override
    public void onRefreshFaultsCallback(List<HashMap<String, String>> data) {
        if (mNoResultTv.getVisibility() == View.VISIBLE) {
            mNoResultTv.setVisibility(View.GONE);
        }
        mAdapter.refresh(data);
    }

    @Override
    public void onLoadMoreFaultsCallback(List<HashMap<String, String>> data) {
        mAdapter.loadMore(data);
    }

    public void showLoginView() {
        if (mLoginView == null) {
            mLoginView = new LoginPopupWindow(this);
        }
        mLoginView.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FINISH_REFRESH is the result code sent back after a fault was added
        if (requestCode == 0 && resultCode == Constants.FINISH_REFRESH) {
            // Fires only for request code 0, which is the AddFaultActivity launch in onClick.
            mRefreshLayout.autoRefresh();
        }
    }
}
