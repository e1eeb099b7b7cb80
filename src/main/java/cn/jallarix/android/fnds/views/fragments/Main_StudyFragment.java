/*
 * Lists study articles with pull-to-refresh and load-more. Both gestures go to the presenter,
 * which answers through the IStudyView callbacks. Data replaces or extends the adapter's list, the
 * hide methods stop the spinners, and the no-result methods show an empty view or a short
 * snackbar. Tapping a row opens the article screen with that row's id. The title bar changes from
 * transparent to the primary color once the list has been scrolled far enough.
 */
package cn.jallarix.android.fnds.views.fragments;

import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.contracts.StudyContracts;
import cn.jallarix.android.fnds.presenters.StudyPresenter;
import cn.jallarix.android.fnds.views.activities.StudyDetailsArticleActivity;
import cn.jallarix.android.fnds.views.adapters.StudyAdapter;
import cn.jallarix.android.fnds.views.listeners.OnAdapterItemClickListener;
import cn.jallarix.android.support.base.BaseFragment;
import cn.jallarix.android.support.widgets.refresh.api.RefreshLayout;
import cn.jallarix.android.support.widgets.refresh.listener.OnRefreshLoadmoreListener;

import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.HashMap;
import java.util.List;

public class Main_StudyFragment extends BaseFragment<StudyPresenter>
    implements StudyContracts.IStudyView, OnRefreshLoadmoreListener, OnAdapterItemClickListener {

  public static Main_StudyFragment newInstance() {
    return new Main_StudyFragment();
  }

  @Deprecated
  public Main_StudyFragment() {
    super();
  }

  private RefreshLayout mRefreshLayout;
  private RecyclerView mRecyclerView;
  private StudyAdapter mAdapter;
  private View mNoResultTv;
  private View mTitleBar;

  /**
   * Listeners are set before autoRefresh at the end, so the first, automatic refresh reaches
   * onRefresh and loads the list.
   */
  @Override protected void findViews() {
    mTitleBar = findViewById(R.id.title_bar);
    mRefreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
    mRefreshLayout.setOnRefreshListener(this);
    mRefreshLayout.setOnLoadmoreListener(this);
    mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    mRecyclerView.setHasFixedSize(true);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    mRecyclerView.setAdapter(mAdapter = new StudyAdapter(getActivity()));
    mAdapter.setOnAdapterItemClickListener(this);
    mNoResultTv = findViewById(R.id.recycler_no_data);

    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // mDistance sums every dy, positive downward and negative upward, so it follows the net
        // offset. Example: scrolling down 300 then 200 gives 500, which is at least 470, so the
        // bar gets the primary color; scrolling back up 100 gives 400 and the bar turns
        // transparent.
        mDistance += dy;
        if (mDistance >= 470) {
          mTitleBar.setBackgroundResource(R.color.primary);
        } else {
          mTitleBar.setBackgroundResource(R.color.transparent);
        }
      }
    });

    mRefreshLayout.autoRefresh();
  }

  /**
   * Net vertical scroll in pixels since the listener was added; nothing in this class resets it.
   */
  int mDistance = 0;
  int maxDistance = 255;

  @Override protected int getLayoutResId() {
    return R.layout.fragment_study;
  }

  @Override public void setProgressVisibility(boolean visible) {

  }

  @Override
  public void onAdapterItemClick(int position, HashMap<String, String> map) {
    Intent intent = new Intent(getActivity(), StudyDetailsArticleActivity.class);
    // The row's "id" entry is passed on as the "id_key" extra; a row without one passes null.
    intent.putExtra("id_key", map.get("id"));
    startActivity(intent);
  }

  @Override public void onRefresh(RefreshLayout refresh) {
    mPresenter.doRefreshStudy();
  }

  @Override public void onLoadmore(RefreshLayout refresh) {
    mPresenter.doLoadMoreStudy();
  }

  @Override public void notifyMessage(String msg, Prompt prompt) {
    TSnackbar.make(getRootView(), msg, TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
        .setPromptThemBackground(prompt)
        .show();
  }

  @Override public void noRefreshResult() {
    // Stays visible until the next refresh callback with data hides it.
    mNoResultTv.setVisibility(View.VISIBLE);
  }

  @Override public void noLoadMoreResult() {
    Snackbar.make(getRootView(), R.string.prompt_no_has_more, Snackbar.LENGTH_SHORT).show();
  }

  @Override public void hideRefreshLoading() {
    if (mRefreshLayout.isRefreshing()) {
      mRefreshLayout.finishRefresh();
      // A finished refresh clears the no-more-data state, so load-more can run again on the new
      // list.
      mRefreshLayout.resetNoMoreData();
    }
  }

  @Override public void hideLoadMoreLoading() {
    if (mRefreshLayout.isLoading()) {
      mRefreshLayout.finishLoadmore();
    }
  }

  @Override public void onRefreshStudyCallback(List<HashMap<String, String>> data) {
    if (mNoResultTv.getVisibility() == View.VISIBLE) {
      mNoResultTv.setVisibility(View.GONE);
    }
    mAdapter.refresh(data);
  }

  @Override public void onLoadMoreStudyCallback(List<HashMap<String, String>> data) {
    mAdapter.loadMore(data);
  }
}
