/*
 * Pages a caller-supplied list of views, adding each to the container when its page is created and
 * removing it when destroyed. Page titles come from a fixed four-entry array indexed by position,
 * so only positions 0 to 3 have a title.
 */
package cn.jallarix.android.fnds.views.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class FilterPagerAdapter extends PagerAdapter {

	private List<View> mViews;
    private String[] titles;

	public FilterPagerAdapter(List<View> views) {
		// The caller's list is kept as given, and the page count follows its size.
		mViews = views;
		titles = new String[]{"颜色","体型","习性","身体特征"};
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViews.get(position));
		return mViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mViews.get(position));
	}

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
