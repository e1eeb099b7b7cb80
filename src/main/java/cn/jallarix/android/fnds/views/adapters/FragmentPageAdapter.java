package cn.jallarix.android.fnds.views.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a fixed list of fragments, one page each, in list order. The fragments are
 * created by the caller, so getItem returns the same instance every time, and MainActivity can
 * call methods on the page that is showing.
 */
public class FragmentPageAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;

    /**
     * @param fm        the activity's support fragment manager
     * @param fragments the pages; copied, so later changes to the list are not seen
     */
    public FragmentPageAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        mFragments = fragments == null ? new ArrayList<Fragment>() : new ArrayList<Fragment>(fragments);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
