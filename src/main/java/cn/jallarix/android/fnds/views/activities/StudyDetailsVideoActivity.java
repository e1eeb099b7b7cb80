/*
 * Plays one fixed study video, whose URL comes from a string resource, in an embedded player with
 * a local thumbnail; the player gets the back key first, and all players are released when the
 * screen pauses.
 */
package cn.jallarix.android.fnds.views.activities;

import android.view.View;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.support.base.BaseActivity;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class StudyDetailsVideoActivity extends BaseActivity
    implements View.OnClickListener {
  @Override protected int getLayoutResId() {
    return R.layout.activity_study_details_video;
  }

  @Override protected void findViews() {
    super.setActionLeftBtn(R.mipmap.ic_back, this);
    super.setActionTitleText(R.string.navigation_study);
    JCVideoPlayerStandard jcVideoPlayerStandard =
        (JCVideoPlayerStandard) findViewById(R.id.videoplayer);
    jcVideoPlayerStandard.setUp(
        getString(R.string.url_study_video)
        , JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "鸟粪故障视频");
    jcVideoPlayerStandard.thumbImageView.setImageResource(R.mipmap.pic4);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.title_bar_left_btn:
        onBackPressed();
        break;
      default:
        break;
    }
  }

  @Override public void onBackPressed() {
    // When the player handles the back press itself, the activity stays open.
    if (JCVideoPlayer.backPress()) {
      return;
    }
    super.onBackPressed();
  }

  @Override protected void onPause() {
    super.onPause();
    // Releasing in onPause stops playback as soon as the screen is no longer in front.
    JCVideoPlayer.releaseAllVideos();
  }
}
