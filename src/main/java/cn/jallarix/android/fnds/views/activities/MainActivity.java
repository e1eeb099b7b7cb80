/*
 * Hosts four pages in a view pager and keeps them in step with a bottom navigation bar. The pages
 * are home, discern, study and mine, at indices 0 to 3. Tab taps move the pager, but while no user
 * is logged in every tab except mine lands on page 3. Each page change, whether from a tap or from
 * the pager, checks the matching menu item and notifies the home or mine fragment. Location
 * permissions are requested while the views are set up, and activity results go on to the fragment
 * of the page on screen.
 */
package cn.jallarix.android.fnds.views.activities;

import android.Manifest;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.views.adapters.FragmentPageAdapter;
import cn.jallarix.android.fnds.views.fragments.Main_DiscernFragment;
import cn.jallarix.android.fnds.views.fragments.Main_HomeFragment;
import cn.jallarix.android.fnds.views.fragments.Main_MineFragment;
import cn.jallarix.android.fnds.views.fragments.Main_StudyFragment;
import cn.jallarix.android.support.base.BaseActivity;
import cn.jallarix.android.support.widgets.BottomNavigationViewHelper;
import cn.jallarix.android.support.widgets.ViewPagerCompat;

import java.util.Arrays;

public class MainActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener, ViewPager.OnPageChangeListener {

    private ViewPagerCompat mTopViewPager;
    private BottomNavigationView mBottomNavigationView;

    private FragmentPageAdapter mFragmentPageAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void findViews() {
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION }, 1);

        mTopViewPager = (ViewPagerCompat) findViewById(R.id.topViewPager);
        // The list order fixes the page indices used in onNavigationItemSelected and
        // onPageSelected. It must match the order of the bottom menu items, because onPageSelected
        // picks the menu item by position.
        mFragmentPageAdapter = new FragmentPageAdapter(getSupportFragmentManager(), Arrays.asList(Main_HomeFragment.newInstance(), Main_DiscernFragment.newInstance(), Main_StudyFragment.newInstance(),  Main_MineFragment.newInstance()));
        mTopViewPager.setAdapter(mFragmentPageAdapter);

        mBottomNavigationView = (BottomNavigationView) findViewById(R.id.bottomNavigationView);
        BottomNavigationViewHelper.disableShiftMode(mBottomNavigationView);
        mBottomNavigationView.setOnNavigationItemSelectedListener(this);

        mTopViewPager.addOnPageChangeListener(this);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning true lets the bar mark the tapped item as selected. Returning false, as for a
        // tab chosen while logged out, leaves the checked item to onPageSelected.
        switch (item.getItemId()) {
            case R.id.navigation_mine:
                mTopViewPager.setCurrentItem(3);
                return true;

            case R.id.navigation_home:
                // Without a login, every tab except mine sends the user to page 3, where
                // Main_MineFragment shows its login view, and mine stays the checked item.
                if(!APP.isLogin()){
                      mTopViewPager.setCurrentItem(3);
                }else{
                    mTopViewPager.setCurrentItem(0);
                }
                return APP.isLogin();

            case R.id.navigation_discern:
                if(!APP.isLogin()){
                      mTopViewPager.setCurrentItem(3);
                }else{
                    mTopViewPager.setCurrentItem(1);
                }
                return APP.isLogin();


            case R.id.navigation_study:
                if(!APP.isLogin()){
                      mTopViewPager.setCurrentItem(3);
                }else{
                    mTopViewPager.setCurrentItem(2);
                }
                return APP.isLogin();
        }

        // Ids not handled above are reported as not selected.
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Checks the menu item at the same index as the page, so a swipe or a redirect to page 3
        // also updates the bar.
        mBottomNavigationView.getMenu().getItem(position).setChecked(true);

        if (position == 0) {
            if (mFragmentPageAdapter.getItem(position) instanceof Main_HomeFragment) {
                ((Main_HomeFragment)mFragmentPageAdapter.getItem(position)).onFragmentVisible();
            }
        }else if(position == 3){
            // Each selection of page 3 asks the mine fragment to show its login view and then
            // query its statistics.
            if ( mFragmentPageAdapter.getItem(position) instanceof Main_MineFragment) {
                ((Main_MineFragment)mFragmentPageAdapter.getItem(position)).showLoginView();
                ((Main_MineFragment)mFragmentPageAdapter.getItem(position)).queryStatistics();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the fragment of the page showing now receives the result. If the user switched
        // pages in the meantime, a fragment on another page does not get it.
        mFragmentPageAdapter.getItem(mTopViewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
    }
}
