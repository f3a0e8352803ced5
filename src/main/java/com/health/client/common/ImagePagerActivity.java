/*
 * Shows images full screen in a swipeable pager with a position-of-total indicator. A list of URLs
 * from the launching intent takes precedence; failing that, a single image string held in the
 * engine's config is shown as one page, and with neither the activity finishes at once. Each page
 * is an ImageDetailFragment whose flag tells it which of the two sources its string came from. The
 * current page is saved with the instance state and restored when the activity is re-created.
 */
package com.health.client.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.health.client.common.engine.BaseEngine;
import com.health.client.common.fragment.ImageDetailFragment;
import com.health.client.common.view.HackyViewPager;

import java.util.ArrayList;

public class ImagePagerActivity extends FragmentActivity {

    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_DATA = "image_data";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_BITMAPS = "image_bitmaps";
    private TextView indicator;
    private int pagerPosition;

    private HackyViewPager mPager;

    private static final String STATE_POSITION = "STATE_POSITION";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_detail_pager);

        // Start page from the intent, or 0 when absent; a saved position replaces it further down.
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        ArrayList<String> imageUrls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        String imageData = BaseEngine.singleton().getConfig().getImageData();

        mPager = (HackyViewPager) findViewById(R.id.pager);
        ImagePagerAdapter mAdapter = null;

        if (imageUrls != null) {
            mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls, null);
        } else if (!TextUtils.isEmpty(imageData)) {
            ArrayList<String> imageDatas = new ArrayList<String>();
            imageDatas.add(imageData);
            mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), null, imageDatas);
        }

        // With neither a URL list nor a config image there is nothing to show.
        if (mAdapter == null) {
            finish();
            return;
        }
        mPager.setAdapter(mAdapter);

        indicator = (TextView) findViewById(R.id.indicator);

        // Positions are zero-based and the indicator is one-based: starting at index 2 of 5 images
        // passes 3 and 5 to the format string.
        CharSequence text = getString(R.string.viewpager_indicator, pagerPosition + 1, mPager.getAdapter()
                .getCount());
        indicator.setText(text);
        // 更新下标
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                CharSequence text = getString(R.string.viewpager_indicator, arg0 + 1, mPager.getAdapter()
                        .getCount());
                indicator.setText(text);
            }

        });
        // A saved position takes priority over the intent's index, so a re-created activity
        // returns to the page that was being viewed.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        mPager.setCurrentItem(pagerPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    /**
     * Holds exactly one of the two lists, with the other null. FragmentStatePagerAdapter keeps
     * only nearby fragments and their saved state, so getItem creates pages again as the user
     * swipes back.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<String> fileList;
        public ArrayList<String> datasList;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList,
                                 ArrayList<String> datasList) {
            super(fm);
            this.fileList = fileList;
            this.datasList = datasList;
        }

        @Override
        public int getCount() {
            // Counts whichever list is set; onCreate never builds the adapter with both lists
            // null.
            return (fileList == null ? datasList : fileList).size();
        }

        @Override
        public Fragment getItem(int position) {
            String url = null;
            if (fileList != null) {
                url = fileList.get(position);
                // The second argument is false for entries from the URL list and true for the
                // config image string, so the fragment can tell the two sources apart.
                return ImageDetailFragment.newInstance(url, false);
            } else if (datasList != null) {
                url = datasList.get(position);
                return ImageDetailFragment.newInstance(url, true);
            } else {
                return null;
            }
        }

    }
}
