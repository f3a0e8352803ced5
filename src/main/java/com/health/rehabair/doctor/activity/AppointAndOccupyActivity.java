/*
 * Both pages are started as embedded activities when the screen opens, before any tab is chosen,
 * and their decor views are kept in a fixed list. The ViewPager only attaches and detaches those
 * two views. createPages has to run before getView, because getView uses the activity manager. The
 * tab titles are set after setupWithViewPager, because the adapter gives no page titles.
 */
package com.health.rehabair.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.health.client.common.appointment.bean.Cell;
import com.health.rehabair.doctor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约/占用: the two-tab host that a grid opens for a free cell. Tab one is
 * AddAppointInfoLatestActivity, tab two AddOccupyActivity; both get the cell ("key_cell_data"), the
 * doctor ("key_doctor_id", "key_doctor_flag") and "force_appoint". Results of the pickers that the
 * appointment page starts through getParent() come back here and go on to that page.
 */
public class AppointAndOccupyActivity extends PageHostActivity {
    /**
     * Page ids in the activity manager; index 0, the appointment page, also receives results.
     */
    private final String[] mListTag = new String[]{"one", "two"};
    /**
     * The views live as long as this screen; the adapter only moves them in and out of the pager.
     */
    private final List<View> mListView = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_and_occupy);
        // Creates mActivityManager, which getView uses below.
        createPages(savedInstanceState);
        initTitle(getString(R.string.appoint_and_occupy));

        Intent intent = getIntent();
        mListView.add(getView(mListTag[0], new Intent(getApplicationContext(), AddAppointInfoLatestActivity.class), intent));
        mListView.add(getView(mListTag[1], new Intent(getApplicationContext(), AddOccupyActivity.class), intent));

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mListView.get(position), 0);
                // The view itself is the page key, so isViewFromObject compares by identity.
                return mListView.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Detaching the view leaves its page activity running in the manager.
                container.removeView(mListView.get(position));
            }

            @Override
            public int getCount() {
                return mListView.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager builds one tab per page from the adapter. This adapter has no titles,
        // so the text is set here; index 1 exists because there are two pages.
        tabLayout.getTabAt(0).setText(getString(R.string.appointment));
        tabLayout.getTabAt(1).setText(getString(R.string.occupy));
    }

    private View getView(String tag, Intent page, Intent from) {
        // Missing extras are passed on as null, -1 for the doctor flag, and false for
        // force_appoint.
        page.putExtra("key_cell_data", (Cell) from.getSerializableExtra("key_cell_data"));
        page.putExtra("key_doctor_id", from.getStringExtra("key_doctor_id"));
        page.putExtra("key_doctor_flag", from.getIntExtra("key_doctor_flag", -1));
        page.putExtra("force_appoint", from.getBooleanExtra("force_appoint", false));
        // The page is started under its tag, and its window's decor view becomes the pager page.
        return mActivityManager.startActivity(tag, page).getDecorView();
    }

    @Override
    protected String resultPageTag() {
        // Only the appointment page receives results; the occupy page never receives any.
        return mListTag[0];
    }
}
