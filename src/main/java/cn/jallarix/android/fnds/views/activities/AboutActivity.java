/*
 * Shows the about screen: getLayoutResId supplies the layout, findViews puts a back icon and the
 * about title on the title bar with this activity as the click listener, and onClick goes back on
 * the left title-bar button.
 */
package cn.jallarix.android.fnds.views.activities;

import android.view.View;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.support.base.BaseActivity;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void findViews() {
        super.setActionLeftBtn(R.mipmap.ic_back, this);
        super.setActionTitleText(R.string.app_about);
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
        return R.layout.activity_about;
    }

}
