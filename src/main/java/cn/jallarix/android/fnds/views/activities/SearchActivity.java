/*
 * Searches faults, dangers and birds for one typed keyword and shows up to three, three and six
 * matches in three sections, each with a link to its full list. Pressing search on the keyboard
 * stores the keyword and starts the refresh layout. Its onRefresh asks the three models for page
 * 1, all sharing one SearchAnswers listener. That listener fills one list per section and, after
 * the third answer, runs a runnable that shows or hides each panel and its "more" link. The close
 * button clears the keyword, adapters and panels, the "more" links open the full list screens with
 * the stored keyword, and tapping a row opens the matching details screen with that row's id.
 */
package cn.jallarix.android.fnds.views.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.app.http.OnHttpCompleteListener;
import cn.jallarix.android.fnds.models.BirdsModel;
import cn.jallarix.android.fnds.models.DangersModel;
import cn.jallarix.android.fnds.models.FaultsModel;
import cn.jallarix.android.support.base.BaseActivity;
import cn.jallarix.android.support.base.BaseAdapter;
import cn.jallarix.android.support.utils.JSONUtils;
import cn.jallarix.android.support.utils.SoftInputUtils;
import cn.jallarix.android.support.utils.Utils;
import cn.jallarix.android.support.widgets.StaticLinearLayoutManager;
import cn.jallarix.android.support.widgets.refresh.api.RefreshLayout;
import cn.jallarix.android.support.widgets.refresh.listener.OnRefreshListener;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Listens to its own buttons, to the keyboard's search action and to pull-to-refresh; all three
 * paths meet in mKeyword.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,
    TextView.OnEditorActionListener, OnRefreshListener {
  private EditText mSearchView;
  private ImageButton mSearchClose;
  private TextView mMarkPrompt;
  private RefreshLayout mRefreshLayout;

  private View mFaultPanel, mFaultMorePanel, mFaultMore;
  private RecyclerView mFaultRv;
  private SearchItemAdapter mFaultSearchItemAdapter;

  private View mDangerPanel, mDangerMorePanel, mDangerMore;
  private RecyclerView mDangerRv;
  private SearchItemAdapter mDangerSearchItemAdapter;

  private View mBirdPanel, mBirdMorePanel, mBirdMore;
  private RecyclerView mBirdRv;
  private SearchItemAdapter mBirdSearchItemAdapter;

  /**
   * Keyword of the search on screen: null before the first search and after close. The runnable in
   * onRefresh checks it to drop late answers, and the more links pass it as "string_key".
   */
  private String mKeyword;

  @Override protected int getLayoutResId() {
    return R.layout.activity_search;
  }

  @Override protected void findViews() {
    findViewById(R.id.title_bar_left_btn).setOnClickListener(this);
    mSearchView = (EditText) findViewById(R.id.action_search);
    mSearchClose = (ImageButton) findViewById(R.id.action_search_close);
    mSearchView.setOnEditorActionListener(this);
    mSearchClose.setOnClickListener(this);
    mMarkPrompt = (TextView) findViewById(R.id.mark_prompt);
    mRefreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
    mRefreshLayout.setOnRefreshListener(this);
    // Only one page per search is shown here, so load-more is off; further results come from the
    // more links.
    mRefreshLayout.setEnableLoadmore(false);

    mFaultPanel = findViewById(R.id.panel_fault);
    mFaultMorePanel = findViewById(R.id.fault_more_panel);
    mFaultMore = findViewById(R.id.tv_search_more_fault);
    mFaultRv = (RecyclerView) findViewById(R.id.rv_fault);
    mFaultRv.setHasFixedSize(true);
    mFaultRv.setLayoutManager(new StaticLinearLayoutManager(this));
    // Assigning inside setAdapter makes the field and the list's adapter the same object, which
    // onClick later clears and fill later fills.
    mFaultRv.setAdapter(mFaultSearchItemAdapter = new SearchItemAdapter(this));
    mFaultSearchItemAdapter.setOnSearchItemClickListener(new OnSearchItemClickListener() {
      @Override public void onSearchItemClick(String id) {
        Intent it = new Intent(SearchActivity.this, FaultDetailsActivity.class);
        it.putExtra("id_key", id);
        startActivity(it);
      }
    });
    mFaultMore.setOnClickListener(this);

    mDangerPanel = findViewById(R.id.panel_danger);
    mDangerMorePanel = findViewById(R.id.danger_more_panel);
    mDangerMore = findViewById(R.id.tv_search_more_danger);
    mDangerRv = (RecyclerView) findViewById(R.id.rv_danger);
    mDangerRv.setHasFixedSize(true);
    mDangerRv.setLayoutManager(new StaticLinearLayoutManager(this));
    mDangerRv.setAdapter(mDangerSearchItemAdapter = new SearchItemAdapter(this));
    mDangerSearchItemAdapter.setOnSearchItemClickListener(new OnSearchItemClickListener() {
      @Override public void onSearchItemClick(String id) {
        Intent it = new Intent(SearchActivity.this, DangerDetailsActivity.class);
        it.putExtra("id_key", id);
        startActivity(it);
      }
    });
    mDangerMore.setOnClickListener(this);

    // 鸟类
    mBirdPanel = findViewById(R.id.panel_bird);
    mBirdMorePanel = findViewById(R.id.bird_more_panel);
    mBirdMore = findViewById(R.id.tv_search_more_bird);
    mBirdRv = (RecyclerView) findViewById(R.id.rv_bird);
    mBirdRv.setHasFixedSize(true);
    // Birds show in two columns, so the cap of six rows in SearchAnswers fills three grid rows.
    mBirdRv.setLayoutManager(new GridLayoutManager(this, 2));
    mBirdRv.setAdapter(mBirdSearchItemAdapter = new SearchItemAdapter(this));
    mBirdSearchItemAdapter.setOnSearchItemClickListener(new OnSearchItemClickListener() {
      @Override public void onSearchItemClick(String id) {
        Intent it = new Intent(SearchActivity.this, BirdDetailsActivity.class);
        it.putExtra("id_key", id);
        startActivity(it);
      }
    });
    mBirdMore.setOnClickListener(this);
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    switch (id) {
      case R.id.title_bar_left_btn:
        onBackPressed();
        break;
      case R.id.action_search_close:
        mSearchView.setText(null);
        mSearchClose.setVisibility(View.GONE);
        // A null keyword is the signal the pending runnable in onRefresh checks, so answers that
        // arrive after close leave this cleared state alone.
        mKeyword = null;
        mMarkPrompt.setVisibility(View.VISIBLE);
        // The prompt goes back to the hint text, replacing a no-result message left by an earlier
        // search.
        mMarkPrompt.setText(R.string.search_hint);
        mFaultSearchItemAdapter.clear();
        mFaultPanel.setVisibility(View.GONE);
        mFaultMorePanel.setVisibility(View.GONE);
        mDangerSearchItemAdapter.clear();
        mDangerPanel.setVisibility(View.GONE);
        mDangerMorePanel.setVisibility(View.GONE);
        mBirdSearchItemAdapter.clear();
        mBirdPanel.setVisibility(View.GONE);
        mBirdMorePanel.setVisibility(View.GONE);
        break;
      case R.id.tv_search_more_fault:
        Intent it = new Intent(this, FaultsActivity.class);
        // mKeyword is the last submitted keyword, not the text now in the field, so edits that
        // were never searched don't reach the list screen.
        it.putExtra("string_key", mKeyword);
        startActivity(it);
        break;
      case R.id.tv_search_more_danger:
        Intent dit = new Intent(this, DangersActivity.class);
        dit.putExtra("string_key", mKeyword);
        startActivity(dit);
        break;
      case R.id.tv_search_more_bird:
        Intent bit = new Intent(this, BirdsActivity.class);
        bit.putExtra("string_key", mKeyword);
        startActivity(bit);
        break;
    }
  }

  @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Both the soft keyboard's search action and a hardware Enter key start a search; event may be
    // null for keyboard actions, hence the null check.
    if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null
        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
      String keyword = mSearchView.getText().toString();
      // An empty field does nothing, keeping the previous keyword and results on screen.
      if (TextUtils.isEmpty(keyword)) return false;
      mMarkPrompt.setVisibility(View.GONE);
      mKeyword = keyword;
      // The refresh listener is this activity's onRefresh, which reads mKeyword, so the keyword is
      // stored before the refresh starts.
      mRefreshLayout.autoRefresh();
      mSearchClose.setVisibility(View.VISIBLE);
      // 隐藏键盘
      SoftInputUtils.hideSoftInputFromWindow(this, mSearchView);
    }
    // Returning false lets the editor's default handling of the action go on as well.
    return false;
  }

  @Override public void onRefresh(RefreshLayout refreshLayout) {
    // The faults, dangers and birds of the keyword (page 1) are asked for at once; the runnable
    // fills the sections on the UI thread once all three have answered.
    final List<SearchItem> faultDataSet = new ArrayList<>();
    final List<SearchItem> dangerDataSet = new ArrayList<>();
    final List<SearchItem> birdDataSet = new ArrayList<>();
    // Capturing the keyword lets the runnable tell a closed search apart: a non-null capture
    // alongside a now-null mKeyword means close was pressed meanwhile.
    final String keyword = mKeyword;
    Runnable fill = new Runnable() {
      @Override public void run() {
        // A search closed before its answers came leaves the reset screen as it is.
        if (keyword != null && mKeyword == null) {
          mRefreshLayout.finishRefresh();
          return;
        }
        // 故障点
        if (Utils.notEmpty(faultDataSet)) {
          mFaultPanel.setVisibility(View.VISIBLE);
          // The more link shows only when the section reached its cap of three rows. For example,
          // 10 faults found leaves 3 in the list and shows the link, while 2 found hides it.
          mFaultMorePanel.setVisibility(faultDataSet.size() >= 3 ? View.VISIBLE : View.GONE);
          mFaultSearchItemAdapter.setDataSet(faultDataSet);
        } else {
          mFaultPanel.setVisibility(View.GONE);
        }

        if (Utils.notEmpty(dangerDataSet)) {
          mDangerPanel.setVisibility(View.VISIBLE);
          mDangerMorePanel.setVisibility(dangerDataSet.size() >= 3 ? View.VISIBLE : View.GONE);
          mDangerSearchItemAdapter.setDataSet(dangerDataSet);
        } else {
          mDangerPanel.setVisibility(View.GONE);
        }

        // 鸟类
        if (Utils.notEmpty(birdDataSet)) {
          mBirdPanel.setVisibility(View.VISIBLE);
          // Birds are capped at six, so for example 9 found gives 6 rows and shows the link, while
          // 4 found hides it.
          mBirdMorePanel.setVisibility(birdDataSet.size() >= 6 ? View.VISIBLE : View.GONE);
          mBirdSearchItemAdapter.setDataSet(birdDataSet);
        } else {
          mBirdPanel.setVisibility(View.GONE);
        }

        // 都为空时显示无结果
        if (Utils.isEmpty(faultDataSet) && Utils.isEmpty(dangerDataSet)
            && Utils.isEmpty(birdDataSet)) {
          mMarkPrompt.setVisibility(View.VISIBLE);
          mMarkPrompt.setText(R.string.search_no_result);
        }

        // Only a refresh that is still running is finished and has its no-more-data state reset.
        if (mRefreshLayout.isRefreshing()) {
          mRefreshLayout.finishRefresh();
          mRefreshLayout.resetNoMoreData();
        }
      }
    };
    // The lists go in option order (faults, dangers, birds) to match the option numbers 0, 1 and 2
    // passed as the last argument to the models below.
    SearchAnswers answers = new SearchAnswers(fill, faultDataSet, dangerDataSet, birdDataSet);
    // Each answer comes back tagged with that last argument, which SearchAnswers uses as the index
    // into its lists.
    new FaultsModel().doGetFaults(1, mKeyword, answers, 0);
    new DangersModel().doGetDangers(1, mKeyword, answers, 1);
    // Birds take a filter map instead of a keyword string, with the keyword under "keyword".
    HashMap<String, String> birdFilter = new HashMap<>();
    birdFilter.put("keyword", mKeyword);
    new BirdsModel().doGetBirds(1, birdFilter, answers, 2);
  }

  /**
   * Takes the three answers of one search (option 0 faults, 1 dangers, 2 birds) into the sections'
   * lists, at most the rows a section shows (three, or six birds), and runs fill after the third
   * answer. A failed answer leaves its section empty.
   */
  private static class SearchAnswers implements OnHttpCompleteListener {
    private final Runnable mFill;
    private final List<SearchItem>[] mDataSets;
    /**
     * Counts answers, successes and failures alike; fill runs when it equals the number of lists,
     * three here.
     */
    private int mAnswers;

    @SafeVarargs SearchAnswers(Runnable fill, List<SearchItem>... dataSets) {
      mFill = fill;
      mDataSets = dataSets;
    }

    @Override public void onSuccess(JSONObject response, int option) {
      String server = APP.optString(R.string.server_path);
      // The option number doubles as the index into the lists given to the constructor.
      List<SearchItem> dataSet = mDataSets[option];
      for (HashMap<String, String> row : JSONUtils.convertJSONArrayToListMap(
          response.optJSONObject("page").optJSONArray("list"))) {
        // Rows past the section's cap are not kept: six for birds, three for the others. For
        // example, 10 faults on page 1 leave 3 in the list.
        if (dataSet.size() == (option == 2 ? 6 : 3)) break;
        // Faults and birds take the picture from "picList", dangers from "hiddenpicList", each
        // prefixed with the server path; faults and dangers take the id from "id", birds from
        // "pid".
        if (option == 0) {
          dataSet.add(new SearchItem(row.get("id"), row.get("describe"), server + row.get("picList")));
        } else if (option == 1) {
          dataSet.add(new SearchItem(row.get("id"), row.get("describes"),
              server + row.get("hiddenpicList")));
        } else {
          dataSet.add(new SearchItem(row.get("pid"), row.get("chineseName"), server + row.get("picList")));
        }
      }
      // A success also counts as one answer: onFailure with a null message only bumps the counter
      // and may run fill.
      onFailure(null, option);
    }

    @Override public void onFailure(String msg, int option) {
      // The pre-increment counts this answer before the comparison, so whichever of the three
      // answers arrives last runs fill.
      if (++mAnswers == mDataSets.length) mFill.run();
    }
  }

  public interface OnSearchItemClickListener {
    void onSearchItemClick(String id);
  }

  /**
   * One class serves all three sections; what a tap does is set per instance through the click
   * listener.
   */
  class SearchItemAdapter extends BaseAdapter<SearchItemAdapter.SearchItemViewHolder> {
    private List<SearchItem> mDataSet = new ArrayList<>();
    private OnSearchItemClickListener mOnSearchItemClickListener;

    public SearchItemAdapter(Activity context) {
      super(context);
    }

    /**
     * Copies the rows into the adapter's own list, so the adapter does not hold the lists built in
     * onRefresh.
     */
    public void setDataSet(List<SearchItem> dataSet) {
      mDataSet.clear();
      mDataSet.addAll(dataSet);
      notifyDataSetChanged();
    }

    public void clear() {
      mDataSet.clear();
      notifyDataSetChanged();
    }

    public void setOnSearchItemClickListener(
        OnSearchItemClickListener onSearchItemClickListener) {
      mOnSearchItemClickListener = onSearchItemClickListener;
    }

    @Override public SearchItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new SearchItemViewHolder(inflateView(R.layout.item_search, parent));
    }

    @Override public void onBindViewHolder(SearchItemViewHolder holder, int position) {
      final SearchItem item = mDataSet.get(position);
      // Every row but the first shows its divider line.
      holder.setLineVisibility(position);
      ImageLoader.getInstance().displayImage(item.getPic(), holder.ivPic);
      holder.tvText.setText(item.getText());
      // Each bind attaches a new listener that captures this row's item, so a recycled view
      // reports the id of the item it now shows.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Taps on rows do nothing until a listener has been set.
          if (mOnSearchItemClickListener != null) {
            mOnSearchItemClickListener.onSearchItemClick(item.getId());
          }
        }
      });
    }

    @Override public int getItemCount() {
      return mDataSet.size();
    }

    class SearchItemViewHolder extends RecyclerView.ViewHolder {
      private View vLine;
      private ImageView ivPic;
      private TextView tvText;

      public SearchItemViewHolder(View itemView) {
        super(itemView);
        vLine = itemView.findViewById(R.id.line);
        ivPic = (ImageView) itemView.findViewById(R.id.search_pic);
        tvText = (TextView) itemView.findViewById(R.id.search_name);
      }

      public void setLineVisibility(int position) {
        vLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
      }
    }
  }

  /**
   * One row of a section: the id handed to the details screen, the display text and the full
   * picture URL.
   */
  public static class SearchItem {
    private String id;
    private String pic;
    private Spanned text;

    public SearchItem() {

    }

    public SearchItem(String id, String text, String pic) {
      this.id = id;
      // Plain text is wrapped in a SpannableString, so with either constructor the text is held as
      // a Spanned.
      this.text = new SpannableString(text);
      this.pic = pic;
    }

    public SearchItem(String id, Spanned text, String pic) {
      this.id = id;
      this.text = text;
      this.pic = pic;
    }

    public String getId() {
      return id;
    }

    public void setId(String id) {
      this.id = id;
    }

    public Spanned getText() {
      return text;
    }

    public void setText(Spanned text) {
      this.text = text;
    }

    public String getPic() {
      return pic;
    }

    public void setPic(String pic) {
      this.pic = pic;
    }
  }
}
