/*
 * Hosts two swipeable tabs, an overview fragment and a prescription fragment, under a TabLayout,
 * with a background image that changes on each page switch. onCreate first binds views and makes
 * the status bar immersive. initFragments then builds the fragment list, attaches the pager
 * adapter and links the tabs, whose titles come from CHANNELS. onResume can jump straight to the
 * second tab when the launching intent carries an "id" extra of 1.
 */
package com.health.client.common.archive;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.health.client.common.BaseListActivity;
import com.health.client.common.R;
import com.health.client.common.fragment.OverviewFragment;
import com.health.client.common.fragment.PrescriptionFragment;
import com.health.client.common.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RiskEnterListActivity2 extends BaseListActivity implements View.OnClickListener {
    private static final String[] CHANNELS = new String[]{"概况", "处方"};
    private List<String> mDataList = Arrays.asList(CHANNELS);
    private String userId;
    private TabLayout tabLayout;
    private List<Fragment> fragments;
    private TabFragmentPagerAdapter adapter;
    private ViewPager mViewPager;
    private ImageView mImageView;
    private ImageView mIvBack;
    /**
     * Indexed by the selected page position. With two pages, only the first two images are ever
     * reached.
     */
    int[] mImageArray = new int[]{R.drawable.bg_risk_enter_1, R.drawable.bg_risk_enter_2, R.drawable.bg_risk_enter_3, R.drawable.bg_risk_enter_4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_enter_list2);
        initView();
        // Must follow initView, because it uses the mViewPager and tabLayout fields bound there.
        initFragments();
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        fragments.add(OverviewFragment.newInstance(CHANNELS[0]));
        fragments.add(PrescriptionFragment.newInstance(CHANNELS[1]));
        // The adapter serves fragments from this list but takes its count and titles from
        // CHANNELS. The two must keep the same length and order.
        adapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // setupWithViewPager creates one tab per page, using getPageTitle for the labels.
        tabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The image is captured before the animation starts, so the listener applies the
                // image for the page that triggered it.
                final int image = mImageArray[position];
                Animation dismiss = AnimationUtils.loadAnimation(RiskEnterListActivity2.this, R.anim.anim_dismiss);
                // Two-phase swap: the current image first plays the dismiss animation. Only when
                // that ends is the new resource set and the show animation played, so the change
                // happens while the image is hidden.
                dismiss.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mImageView.setImageResource(image);
                        mImageView.startAnimation(AnimationUtils.loadAnimation(
                                RiskEnterListActivity2.this, R.anim.anim_show));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mImageView.startAnimation(dismiss);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    private void initView() {
        mImageView = (ImageView) findViewById(R.id.iv_bg);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        StatusBarUtil.immersive(this);
        // Top padding goes on the pager rather than a title bar, so page content starts below the
        // status bar.
        StatusBarUtil.setPaddingSmart(this, mViewPager);
    }

    @Override
    protected void onResume() {
        // Checked on every resume, not just the first. An "id" of 1 moves to the prescription tab,
        // while a missing or other value leaves the current tab.
        int id = getIntent().getIntExtra("id", 0);
        if (id == 1) {
            mViewPager.setCurrentItem(1);
        }
        super.onResume();
    }

    public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Must match the size of fragments, or getItem is asked for a position the list does
            // not have.
            return CHANNELS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return CHANNELS[position];
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            // The back arrow delegates to back() instead of calling finish() directly.
            back();
        }
    }

    @Override
    protected void onAvatarLoaded(View view, int index, String userid, Bitmap bm) {

    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected void onImageLoaded(View view, int count, String url, int index, Bitmap bm) {

    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }
}
