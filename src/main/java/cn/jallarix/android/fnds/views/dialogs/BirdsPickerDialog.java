/*
 * Presents a searchable, paged grid of birds in a dialog where the user toggles birds on and off.
 * The dialog fetches nothing itself: pull-to-refresh and load-more ask the
 * OnDialogRefreshLoadMoreListener for data using the current keyword. The caller answers through
 * setRefresh or setLoadMore, noRefreshResult or noLoadMoreResult, and then hideRefreshLoading or
 * hideLoadMoreLoading. Check state lives in CheckBird objects inside the nested adapter. Each
 * toggle is reported through OnItemCheckedListener, and the caller can clear one bird again with
 * setUnchecked.
 */
package cn.jallarix.android.fnds.views.dialogs;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.support.base.BaseAdapter;
import cn.jallarix.android.support.base.BaseDialog;
import cn.jallarix.android.support.utils.DisplayUtils;
import cn.jallarix.android.support.utils.SoftInputUtils;
import cn.jallarix.android.support.widgets.refresh.api.RefreshLayout;
import cn.jallarix.android.support.widgets.refresh.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 鸟类搜索对话框
 */
public class BirdsPickerDialog extends BaseDialog implements View.OnClickListener, EditText.OnEditorActionListener, OnRefreshLoadmoreListener {
    private EditText mSearchView;
    private ImageButton mSearchClose;

    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private BirdsDialogAdapter mBirdsDialogAdapter;
    private View mNoResultTv;

    /**
     * Search term passed to every refresh and load-more request; null means no filter.
     */
    private String mKeyword;

    private OnDialogRefreshLoadMoreListener mDialogRefreshLoadMoreListener;

    public BirdsPickerDialog(@NonNull Context context) {
        // Sizes the dialog to 0.6 of each of the two window dimensions returned by DisplayUtils.
        super(context, R.layout.dialog_birds, new ViewGroup.LayoutParams((int) (DisplayUtils.getWindowSize()[0] * 0.6), (int) (DisplayUtils.getWindowSize()[1] * 0.6)));
    }

    @Override
    protected void findViews() {
        mSearchView = findViewById(R.id.action_search);
        mSearchClose = findViewById(R.id.action_search_close);

        mSearchView.setOnEditorActionListener(this);
        mSearchClose.setOnClickListener(this);

        mRefreshLayout = findViewById(R.id.refresh_layout);
        // The dialog itself answers both refresh and load-more callbacks and forwards them with
        // mKeyword.
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadmoreListener(this);

        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The adapter is only created here, so setOnItemCheckedListener and the data setters
        // depend on findViews having run.
        mRecyclerView.setAdapter(mBirdsDialogAdapter = new BirdsDialogAdapter(getActivity()));

        mNoResultTv = findViewById(R.id.recycler_no_data);

        // Starts the first load right away, with mKeyword still null.
        mRefreshLayout.autoRefresh();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {
        // Clearing the search drops the keyword and reloads the unfiltered list.
        if (v.getId() == R.id.action_search_close) {
            mSearchView.setText(null);
            mSearchClose.setVisibility(View.GONE);
            mKeyword = null;
            mRefreshLayout.autoRefresh();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            String keyword = mSearchView.getText().toString();
            // An empty query changes nothing and keeps the previous keyword.
            if (TextUtils.isEmpty(keyword)) return false;
            mKeyword = keyword;
            mRefreshLayout.autoRefresh();
            mSearchClose.setVisibility(View.VISIBLE);
            SoftInputUtils.hideSoftInputFromWindow(getActivity(), mSearchView);
        }
        // Returns false on every path, so the editor's default action handling still runs.
        return false;
    }

    public void setOnItemCheckedListener(OnItemCheckedListener listener) {
        mBirdsDialogAdapter.setOnItemCheckedListener(listener);
    }

    public void setOnRefreshLoadMoreListener(OnDialogRefreshLoadMoreListener mDialogRefreshLoadMoreListener) {
        this.mDialogRefreshLoadMoreListener = mDialogRefreshLoadMoreListener;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Re-enables paging on each refresh, because noLoadMoreResult turns it off when a page
        // comes back empty.
        mRefreshLayout.setEnableLoadmore(true);
        if (mDialogRefreshLoadMoreListener != null) {
            mDialogRefreshLoadMoreListener.onRefresh(mKeyword);
        }
    }

    @Override
    public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
        if (mDialogRefreshLoadMoreListener != null) {
            mDialogRefreshLoadMoreListener.onLoadMore(mKeyword);
        }
    }

    public void noRefreshResult() {
        // setRefresh hides it again.
        mNoResultTv.setVisibility(View.VISIBLE);
    }

    public void noLoadMoreResult() {
        mRefreshLayout.setEnableLoadmore(false);
    }

    /**
     * 请求结束隐藏刷新标记
     */
    public void hideRefreshLoading() {
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.finishRefresh();
            // Clears any no-more-data state left by the previous keyword or list.
            mRefreshLayout.resetNoMoreData();
        }
    }

    /**
     * 请求结束隐藏加载更多标记
     */
    public void hideLoadMoreLoading() {
        if (mRefreshLayout.isLoading()) {
            mRefreshLayout.finishLoadmore();
        }
    }

    public void setRefresh(List<HashMap<String, String>> dataSet) {
        // Hides the no-result text that noRefreshResult may have shown.
        mNoResultTv.setVisibility(View.GONE);
        mBirdsDialogAdapter.refresh(dataSet);
    }

    public void setLoadMore(List<HashMap<String, String>> dataSet) {
        mBirdsDialogAdapter.loadMore(dataSet);
    }

    public void setUnchecked(String pid) {
        mBirdsDialogAdapter.unchecked(pid);
    }

    /**
     * Keeps its own CheckBird copies of the rows, so check state survives rebinding but is lost on
     * refresh.
     */
    class BirdsDialogAdapter extends BaseAdapter<BirdsDialogAdapter.BirdsDialogViewHolder> {
        private List<CheckBird> mDataSet = new ArrayList<>();
        private OnItemCheckedListener mOnItemCheckedListener;

        public BirdsDialogAdapter(Activity activity) {
            super(activity);
        }

        public void refresh(List<HashMap<String, String>> dataSet) {
            mDataSet.clear();
            for (HashMap<String, String> map : dataSet) {
                // Every refresh builds new CheckBird objects, so all earlier checks are cleared.
                mDataSet.add(new CheckBird(map));
            }
            notifyDataSetChanged();
        }

        public void loadMore(List<HashMap<String, String>> dataSet) {
            for (HashMap<String, String> map : dataSet) {
                mDataSet.add(new CheckBird(map));
            }
            notifyDataSetChanged();
        }

        public void setOnItemCheckedListener(OnItemCheckedListener mOnItemCheckedListener) {
            this.mOnItemCheckedListener = mOnItemCheckedListener;
        }

        public void unchecked(String pid) {
            for (int i = 0; i < mDataSet.size(); i++) {
                // Stops at the first bird whose pid matches; if no bird matches, nothing changes.
                if (mDataSet.get(i).getId().equals(pid)) {
                    mDataSet.get(i).setCheck(false);
                    notifyItemChanged(i);
                    break;
                }
            }
        }

        @Override
        public BirdsDialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BirdsDialogViewHolder(inflateView(R.layout.item_bird_dialog, parent));
        }

        @Override
        public void onBindViewHolder(BirdsDialogViewHolder holder, final int position) {
            final CheckBird bird = mDataSet.get(position);

            holder.setLineVisibility(position);
            setupImage(holder.ivPic, bird.getPic());
            holder.chxText.setText(bird.getName());
            holder.chxText.setChecked(bird.isCheck());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the model first, reports the new state, then redraws only this cell
                    // from the model.
                    bird.setCheck(!bird.isCheck());

                    if (mOnItemCheckedListener != null) {
                        // The boolean passed is the state after the flip, true when the bird has
                        // just been checked.
                        mOnItemCheckedListener.onItemChecked(bird.getId(), bird.getName(), bird.isCheck());
                    }

                    notifyItemChanged(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        class BirdsDialogViewHolder extends RecyclerView.ViewHolder {
            private View vLine;
            private ImageView ivPic;
            private CheckBox chxText;

            public BirdsDialogViewHolder(View itemView) {
                super(itemView);
                vLine = itemView.findViewById(R.id.line);
                ivPic = itemView.findViewById(R.id.pic);
                chxText = itemView.findViewById(R.id.text);
            }

            public void setLineVisibility(int position) {
                // Only adapter position 0 drops its divider; in the two-column grid, position 1
                // keeps it.
                vLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            }
        }
    }

    public interface OnItemCheckedListener {
        void onItemChecked(String id, String name, boolean check);
    }

    public interface OnDialogRefreshLoadMoreListener {
        void onRefresh(String keyword);

        void onLoadMore(String keyword);
    }

    /**
     * Row model for the dialog, filled from the map keys picList, chineseName and pid; a missing
     * key leaves that field null.
     */
    public static class CheckBird {
        private String id;
        private String name;
        private String pic;
        private boolean isCheck = false;

        public CheckBird() {
        }

        public CheckBird(HashMap<String, String> map) {
            this();
            pic = map.get("picList");
            name = map.get("chineseName");
            id = map.get("pid");
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public boolean isCheck() {
            return isCheck;
        }

        public void setCheck(boolean check) {
            isCheck = check;
        }
    }
}
