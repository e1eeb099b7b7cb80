package cn.jallarix.android.fnds.views.activities;

import android.view.View;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.support.base.BaseActivity;

/**
 * Shows the assessment screen: getLayoutResId supplies the layout, findViews sets a back icon and
 * the assessment title on the title bar with this activity as the listener, and onClick goes back
 * when the left title-bar button is tapped.
 */
public class AssessmentActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void findViews() {
        super.setActionLeftBtn(R.mipmap.ic_back, this);
        super.setActionTitleText(R.string.map_assess);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_btn:
                super.onBackPressed();
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_assessment;
    }

}
