/*
 * Screen whose title-bar back button closes it; its layout comes from activity_userinfo and no
 * other click is handled.
 */
package cn.jallarix.android.fnds.views.activities;

import android.view.View;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.support.base.BaseActivity;

public class UserinfoActivity extends BaseActivity implements View.OnClickListener {


	@Override
	protected void findViews() {
		super.setActionLeftBtn(R.mipmap.ic_back, this);
		super.setActionTitleText(R.string.app_userinfo);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_userinfo;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_bar_left_btn:
				onBackPressed();
				break;
		}
	}
}
