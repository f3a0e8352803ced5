/*
 * Hosts two child activities, booking and occupy, as swipeable pages under a tab bar. onCreate
 * runs the inherited createPages before initViews, which reads the launch extras, starts each
 * child through the inherited mActivityManager under the tags in mListTag, and keeps each child's
 * decor view as a page. MyPagerAdapter serves those prebuilt views, and TabLayout is linked to the
 * pager so its two tabs come from the adapter. Selecting a page looks up the child activity by the
 * same tag and calls its init(). reflex then resizes each tab after layout so it is as wide as its
 * text.
 */
package com.health.rehabair.doctor.appointment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.health.client.common.appointment.bean.Cell;
import com.health.client.common.appointment.bean.MyAppointInfo;
import com.health.client.common.utils.DisplayUtil;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.activity.PageHostActivity;
import com.health.rehabair.doctor.utils.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AppointAndOccupyActivityNew extends PageHostActivity {

    private static final String TAG = "AppointAndOccupy";
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private TabLayout.Tab one;
    private TabLayout.Tab two;

    /**
     * Pages in tab order; position i here, mListTag[i] and the case numbers in loadCurActivity
     * must all refer to the same child.
     */
    private ArrayList<View> mListView = new ArrayList<View>();
    /**
     * Keys for starting the children and for finding them again later; index 0 is booking and
     * index 1 is occupy.
     */
    private String[] mListTag = new String[] { "one", "two" };
    private boolean isForceAppointFlag;
    private MyAppointInfo myAppointInfo;
    private Cell mCellData;
    private String mDoctorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_and_occupy);
        // Must run before the startActivity() calls in initPagerView().
        createPages(savedInstanceState);

        initViews();
    }

    private void initViews() {
        initTitle(getString(R.string.appoint_and_occupy));

        Intent mIntent = getIntent();
        // The extras must be read before initPagerView, because getView copies these three fields
        // into each child intent; reading them afterwards would start the children with null or
        // false.
        myAppointInfo = (MyAppointInfo) mIntent.getSerializableExtra("appoint_info_data");
        isForceAppointFlag = mIntent.getBooleanExtra("force_appoint", false);
        mDoctorId = mIntent.getStringExtra("key_doctor_id");
        initPagerView();

        mTabLayout = findViewById(R.id.tabLayout);
        mViewPager = findViewById(R.id.viewPager);

        // The adapter shares mListView, which already holds both pages, so getCount returns 2.
        mViewPager.setAdapter(new MyPagerAdapter(mListView));
        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());

        mTabLayout.setupWithViewPager(mViewPager);

        // getTabAt only returns tabs here because setupWithViewPager just created one tab per
        // adapter page; with fewer pages, two would be null and setText would throw.
        one = mTabLayout.getTabAt(0);
        two = mTabLayout.getTabAt(1);

        one.setText(getString(R.string.appointment));
        two.setText(getString(R.string.occupy));

        WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = mWindowManager.getDefaultDisplay().getWidth();
        int size = mTabLayout.getTabCount();
        reflex(mTabLayout);
    }

    /**
     * Each position maps to one view that is built once; the view itself serves as the page key,
     * so isViewFromObject is a plain identity check.
     */
    public class MyPagerAdapter extends PagerAdapter {
        List<View> listview = new ArrayList<View>();

        public MyPagerAdapter(List<View> listview) {
            this.listview = listview;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view so it can be added again when the page returns; the child
            // activity keeps running.
            container.removeView(listview.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(listview.get(position), 0);
            return listview.get(position);
        }

        @Override
        public int getCount() {
            return listview.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {
            Log.i("onPageSelected", "position=" + index);
            loadCurActivity(index);
        }

    }

    private void initPagerView() {
        // Uses the application context with a fresh intent per child; getView adds the shared
        // extras before starting it.
        Intent mIntent1 = new Intent(getApplicationContext(), AddBookingActivityNew.class);
        View one = getView(mListTag[0], mIntent1);
        mListView.add(one);

        Intent mIntent2 = new Intent(getApplicationContext(), AddOccupyActivityNew.class);
        View two = getView(mListTag[1], mIntent2);
        mListView.add(two);
    }

    private View getView(String tag, Intent mIntent) {
        mIntent.putExtra("appoint_info_data", myAppointInfo);
        mIntent.putExtra("key_doctor_id", mDoctorId);
        mIntent.putExtra("force_appoint", isForceAppointFlag);
        // The page is the started child's window decor view, so the child's own layout fills the
        // page.
        return mActivityManager.startActivity(tag, mIntent).getDecorView();
    }

    private void loadCurActivity(int index) {
        // mListTag[index] throws for an index of 2 or more before the switch runs; a null lookup
        // result fails the instanceof check and is skipped.
        Activity mActivity = mActivityManager.getActivity(mListTag[index]);
        switch (index) {
            case 0:
                if (mActivity != null && mActivity instanceof AddBookingActivityNew) {
                    ((AddBookingActivityNew) mActivity).init();
                }
                break;
            case 1:
                if (mActivity != null && mActivity instanceof AddOccupyActivityNew) {
                    ((AddOccupyActivityNew) mActivity).init();
                }
                break;
        }
    }

    @SuppressLint("NewApi")
    public void setTabLine(TabLayout tabLayout, final int leftDip, final int rightDip) {
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;//不提倡使用，因为可能更改源码
        try {
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
            tabStrip.setAccessible(true);
            LinearLayout ll_tab = (LinearLayout) tabStrip.get(mTabLayout);
            for (int i = 0; i < ll_tab.getChildCount(); i++) {
                View child = ll_tab.getChildAt(i);
                child.setPadding(0, 0, 0, 0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                params.setMarginStart(DisplayUtil.dip2px(this, leftDip));
                params.setMarginEnd(DisplayUtil.dip2px(this, rightDip));
                child.setLayoutParams(params);
                child.invalidate();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
    }

    public void reflex(final TabLayout tabLayout) {
        //了解源码得知 线的宽度是根据 tabView的宽度来设置的
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //拿到tabLayout的mTabStrip属性
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);

                    int dp50 = Utils.dp2px(50,tabLayout.getContext());

                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);

                        //拿到tabView的mTextView属性  tab的字数不固定一定用反射取mTextView
                        Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                        mTextViewField.setAccessible(true);

                        TextView mTextView = (TextView) mTextViewField.get(tabView);

                        tabView.setPadding(0, 0, 0, 0);
                        //因为我想要的效果是   字多宽线就多宽，所以测量mTextView的宽度
                        int width = 0;
                        width = mTextView.getWidth();
                        if (width == 0) {
                            // measure(0, 0) passes an unspecified spec in both directions, so the
                            // measured width is the text's natural width when the view has not
                            // been laid out yet.
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }

                        //设置tab左右间距为50dp  注意这里不能使用Padding 因为源码中线的宽度是根据 tabView的宽度来设置的
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // Example: if the text is 120px wide and dp2px returns 100, the tab is
                        // 120px wide with 100px margins, taking 320px of the strip.
                        params.width = width;
                        params.leftMargin = dp50;
                        params.rightMargin = dp50;
                        tabView.setLayoutParams(params);

                        tabView.invalidate();
                    }

                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Results are forwarded only to the first page. */
    @Override
    protected String resultPageTag() {
        // "one" is the tag of the booking child.
        return mListTag[0];
    }
}
