/*
 * Shows one bird's details for the id passed in the intent extra "id_key". findViews wires the
 * views and calls autoRefresh, which leads to onRefresh and the presenter's doGetDetails; the
 * presenter answers through onGetDetailsCallback or noRefreshResult, and
 * setProgressVisibility(false) ends the refresh. Loaded data is kept in view tags (picture URLs on
 * the pager, the sound URL on the sound button, geographical pictures on their button) and read
 * back by the click handlers to open the gallery or play audio. Sound uses one MediaPlayer created
 * on first tap, prepared asynchronously and released in onDestroy.
 */
package cn.jallarix.android.fnds.views.activities;

import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.contracts.BirdDetailsContracts;
import cn.jallarix.android.fnds.presenters.BirdDetailsPresenter;
import cn.jallarix.android.fnds.views.adapters.DetailsFieldAdapter;
import cn.jallarix.android.fnds.views.adapters.PicPagerAdapter;
import cn.jallarix.android.fnds.views.popups.GalleryPopupWindow;
import cn.jallarix.android.support.base.BaseActivity;
import cn.jallarix.android.support.utils.LogUtils;
import cn.jallarix.android.support.widgets.StaticLinearLayoutManager;
import cn.jallarix.android.support.widgets.refresh.api.RefreshLayout;
import cn.jallarix.android.support.widgets.refresh.listener.OnRefreshListener;

import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class BirdDetailsActivity extends BaseActivity<BirdDetailsPresenter> implements
        BirdDetailsContracts.IBirdDetailsView, View.OnClickListener,
        ViewPager.OnPageChangeListener, PicPagerAdapter.OnPicClickListener, OnRefreshListener, MediaPlayer.OnPreparedListener {

    private RefreshLayout mRefreshLayout;

    private ViewPager mPicViewPager;

    private TextView mPicNumTv, mObservationCount, mSoundBuffer;

    private Button mSoundBtn, mChineseName, mEnglishName, mGeographicalPics;

    private DetailsFieldAdapter mDetailsFieldAdapter;

    private PicPagerAdapter mPicPagerAdapter;

    private GalleryPopupWindow mPicGallery;

    private RecyclerView mRecyclerView;

    private View mNoResultTv;

    private MediaPlayer mMediaPlayer;

    private String mBirdID, mUrl;

    @Override
    protected void findViews() {
        // Id sent to the presenter on every refresh.
        mBirdID = getIntent().getStringExtra("id_key");
        super.setActionLeftBtn(R.mipmap.ic_back, this);
        super.setActionTitleText(R.string.bird_details);

        mRefreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(this);
        // Only pull-to-refresh is used; there is no paging.
        mRefreshLayout.setEnableLoadmore(false);

        mPicViewPager = (ViewPager) findViewById(R.id.vp_pics);
        mPicViewPager.addOnPageChangeListener(this);
        mPicNumTv = (TextView) findViewById(R.id.tv_pic_number);
        mPicGallery = new GalleryPopupWindow(this);

        // The view with id btn_chinese_name is the sound button; the Chinese name text goes to
        // btn_chinese_name1.
        mSoundBtn = (Button) findViewById(R.id.btn_chinese_name);
        mChineseName = (Button) findViewById(R.id.btn_chinese_name1);
        mEnglishName = (Button) findViewById(R.id.btn_english_name);
        mSoundBtn.setOnClickListener(this);

        mGeographicalPics = (Button) findViewById(R.id.btn_geographical_pics);
        mGeographicalPics.setOnClickListener(this);
        findViewById(R.id.tv_observation_count).setOnClickListener(this);
        mObservationCount = (TextView) findViewById(R.id.tv_observation_count);

        mSoundBuffer = (TextView) findViewById(R.id.tv_sound_buffer);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new StaticLinearLayoutManager(this));
        mRecyclerView.setAdapter(mDetailsFieldAdapter = new DetailsFieldAdapter(this));
        mNoResultTv = findViewById(R.id.recycler_no_data);

        // Starts the first load, which arrives through onRefresh.
        mRefreshLayout.autoRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_btn:
                super.onBackPressed();
                break;
            case R.id.btn_chinese_name://有声音
                // The tag holds the sound URL and stays null until details load, so taps before
                // that are ignored.
                if (mSoundBtn.getTag() == null)
                    break;
                // First tap: shows the buffering text and disables the button until onPrepared,
                // while prepareAsync loads the URL without blocking the UI thread.
                if (mMediaPlayer == null) {
                    mSoundBuffer.setVisibility(View.VISIBLE);
                    mSoundBtn.setBackgroundResource(R.color.white);
                    mSoundBtn.setClickable(false);
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setOnPreparedListener(this);
                    try {
                        mMediaPlayer.setDataSource(mSoundBtn.getTag().toString());
                        mMediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        // If the source cannot be set, the button is restored and the player
                        // discarded, so the next tap tries again from scratch.
                        LogUtils.i(e.getMessage());
                        mSoundBuffer.setVisibility(View.GONE);
                        mSoundBtn.setBackgroundResource(R.drawable.btn_basic_selector);
                        mSoundBtn.setClickable(true);
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }
                } else {
                    // Later taps start the player when it is stopped or finished, and rewind to 0
                    // when it is already playing.
                    if (!mMediaPlayer.isPlaying())
                        mMediaPlayer.start();
                    else
                        mMediaPlayer.seekTo(0);
                }
                break;
            case R.id.btn_geographical_pics:
                // The tag is checked to be a List before the unchecked cast; the gallery opens at
                // the first picture.
                if (mGeographicalPics.getTag() != null && (mGeographicalPics.getTag() instanceof List)) {
                    mPicGallery.showAtPictures(getWindow().getDecorView(), (List<String>) mGeographicalPics.getTag(), 0);
                }
                break;
        }
    }


    @Override
    public void onPicClick(ImageView view, int position) {
        if (mPicViewPager.getTag() != null && (mPicViewPager.getTag() instanceof List)) {
            // Opens the gallery at the tapped picture, using the URL list kept in the pager's tag.
            mPicGallery.showAtPictures(getWindow().getDecorView(), (List<String>) mPicViewPager.getTag(), position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (mPicPagerAdapter != null) {
            // position is zero-based, e.g. the third of five pages shows "3/5".
            mPicNumTv.setText((position + 1) + "/" + mPicPagerAdapter.getCount());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        mPresenter.doGetDetails(mBirdID);
    }

    @Override
    public void setProgressVisibility(boolean visibility) {
        // Only the hide request acts: it closes a running refresh and resets the no-more-data
        // flag; a show request does nothing here.
        if (!visibility && mRefreshLayout.isRefreshing()) {
            mRefreshLayout.finishRefresh();
            mRefreshLayout.resetNoMoreData();
        }
    }

    @Override
    public void notifyMessage(String message, Prompt type) {
        TSnackbar.make(getRootView(), message, TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(type).show();
    }

    @Override
    public void noRefreshResult() {
        // Hidden again by the next successful onGetDetailsCallback.
        mNoResultTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onGetDetailsCallback(List<String> pics, HashMap<String, String> details,
                                     List<String> geographicalPics, List<HashMap<String, String>> detailsField) {
        if (mNoResultTv.getVisibility() == View.VISIBLE)
            mNoResultTv.setVisibility(View.GONE);

        // Each load replaces the adapter, and the tag keeps the same list for onPicClick.
        mPicViewPager.setAdapter(mPicPagerAdapter = new PicPagerAdapter(this, pics));
        mPicViewPager.setTag(pics);
        mPicPagerAdapter.setOnPicClickListener(this);
        // A new adapter starts at the first page, so the counter resets to 1.
        mPicNumTv.setText("1/" + mPicPagerAdapter.getCount());
        mUrl = details.get("url");

        mChineseName.setText(details.get("chineseName"));

        // Sound URL is server_path plus the "sound" value with every backslash turned into a slash
        // (the regex "\\\\" matches one backslash), e.g. "a\b.mp3" becomes "a/b.mp3".
        mSoundBtn.setTag(APP.optString(R.string.server_path) + details.get("sound").replaceAll("\\\\", "/"));
        mSoundBtn.setText(details.get("remarks"));
        mEnglishName.setText(details.get("englishName"));

        // Read back when btn_geographical_pics is tapped.
        mGeographicalPics.setTag(geographicalPics);
        mObservationCount.setText(details.get("observationCount"));

        mDetailsFieldAdapter.set(detailsField);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Preparation is done: hides the buffering text, re-enables the button and starts
        // playback.
        mSoundBuffer.setVisibility(View.GONE);
        mSoundBtn.setBackgroundResource(R.drawable.btn_basic_selector);
        mSoundBtn.setClickable(true);
        mp.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player when the screen is destroyed.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_bird_details;
    }

}
