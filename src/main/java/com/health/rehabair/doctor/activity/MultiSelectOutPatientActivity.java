/*
 * Lets a doctor pick several service items from two tabbed fragments and a search screen, then
 * hands the picks back to the caller. Items passed in as TaskItemInfo are copied into
 * RehabItemInfo and kept in dataList, the shared selection shown in a horizontal grid. Both
 * fragments and the search result add or remove entries there, and deletions made in the grid are
 * sent back to the fragments through their listener interfaces. Save copies dataList back into
 * TaskItemInfo and returns it with RESULT_OK, but only after something has changed; otherwise it
 * just closes.
 */
package com.health.rehabair.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.health.client.common.BaseActivity;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.adapter.CheckedServiceListAdapter;
import com.health.rehabair.doctor.adapter.MyPagerAdapter;
import com.health.rehabair.doctor.fragment.FirstFragment;
import com.health.rehabair.doctor.fragment.SecondFragment;
import com.health.rehabair.doctor.fragment.onActivity1FragmentListener;
import com.health.rehabair.doctor.fragment.onActivity2FragmentListener;
import com.health.rehabair.doctor.search.SearchServiceActivity;
import com.health.rehabair.doctor.utils.Constant;
import com.health.rehabair.doctor.utils.Utils;
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;
import com.jalvofen.health.core.domain.task.TaskItemInfo;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 多选
 *
 */
public class MultiSelectOutPatientActivity extends BaseActivity implements FirstFragment.OnPassValueToActivityListener, SecondFragment.OnPassValueToActivityListener2 {


    private String selectDoctorId;
    private List<RehabItemInfo> selectDataList = new ArrayList<>();
    private List<RehabItemInfo> selectDataList2 = new ArrayList<>();
    /**
     * The current selection, shared with both fragments through onPassDataListAction and shown by
     * checkedServiceListAdapter; removeDuplicate edits it in place and returns the same object, so
     * reassigning it keeps that sharing.
     */
    List<RehabItemInfo> dataList = new ArrayList<>();
    List<RehabItemInfo> searchDataList = new ArrayList<>();
    private CheckedServiceListAdapter checkedServiceListAdapter;
    private TabLayout mTb;
    private ViewPager mVp;
    private List<String> mTitleList;
    private List<Fragment> mFragmentList;
    private String userId;
    private Button mBtnSave;
    private RecyclerView mRvSelectServiceList;
    public onActivity1FragmentListener mOnActivity1FragmentListener;
    public onActivity2FragmentListener mOnActivity2FragmentListener;
    /**
     * Set by every add, remove or search result; while false, Save closes the screen without
     * setting a result.
     */
    private boolean isSelectFlag = false;
    private boolean isSearch = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because it reads userId, which initFragment passes on, and finds
        // mTb and mVp, which the tab and pager setup use.
        setContentView(R.layout.activity_multi_select_out_patient);
        initView();
        initTabLayout();
        initFragment();
        // Fragments and titles are paired by index, so tab 0 shows FirstFragment and tab 1 shows
        // SecondFragment.
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), mFragmentList, mTitleList);
        mVp.setAdapter(myPagerAdapter);
        //tabLayout关联ViewPager
        mTb.setupWithViewPager(mVp);
    }

    /**
     * Titles are kept in mTitleList because setupWithViewPager rebuilds the tabs from the pager
     * adapter's titles, replacing the two tabs added by hand here.
     */
    private void initTabLayout() {
        mTitleList = new ArrayList<>();
        mTitleList.add("最近使用");
        mTitleList.add("更多服务");
        mTb.setTabMode(TabLayout.MODE_FIXED);
        mTb.addTab(mTb.newTab().setText(mTitleList.get(0)));
        mTb.addTab(mTb.newTab().setText(mTitleList.get(1)));
        setTabWidth(mTb, Utils.dp2px(72, this));
    }


    /**
     * Only FirstFragment gets the user id, under DATA_USER_ID; SecondFragment is created without
     * arguments.
     */
    private void initFragment() {
        mFragmentList = new ArrayList<>();
        Fragment fragment1 = new FirstFragment();
        Bundle bundle = new Bundle();
        bundle.putString("DATA_USER_ID", userId);
        fragment1.setArguments(bundle);
        mFragmentList.add(fragment1);
        Fragment fragment2 = new SecondFragment();
        mFragmentList.add(fragment2);
    }

    /**
     * The selection the caller passed in, or null when the extra is absent.
     */
    private List<TaskItemInfo> updateSelectList;

    private void initView() {
        initTitle("选择服务");
        Intent intent = getIntent();
        updateSelectList = (List<TaskItemInfo>) intent.getSerializableExtra("selectDataList");
        selectDoctorId = intent.getStringExtra("key_doctor_id");
        userId = intent.getStringExtra("key_user_id");
        mBtnSave = (Button) findViewById(R.id.btn_save);
        // Each incoming task item is copied field by field into a RehabItemInfo so the grid and
        // the fragments work with one type; with a null or empty extra, dataList starts empty.
        if (updateSelectList != null && updateSelectList.size() > 0) {
            for (int i = 0; i < updateSelectList.size(); i++) {
                TaskItemInfo taskItemInfo = updateSelectList.get(i);
                RehabItemInfo rehabItemInfo = new RehabItemInfo();
                rehabItemInfo.setId(taskItemInfo.getId());
                rehabItemInfo.setCategoryId(taskItemInfo.getCategoryId());
                rehabItemInfo.setRegimenId(taskItemInfo.getRegimenId());
                rehabItemInfo.setName(taskItemInfo.getName());
                rehabItemInfo.setCategoryName(taskItemInfo.getCategoryName());
                rehabItemInfo.setRegimenName(taskItemInfo.getRegimenName());
                dataList.add(rehabItemInfo);
            }
        }


        // Request code REQUEST_CODE_TO_SEARCH_SERVICE is matched in onActivityResult.
        mTitleBar.setRightTool(TitleBar.TOOL_IMAGE, R.mipmap.ic_search_black)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The search screen returns a single RehabItemInfo under the key data,
                        // which onActivityResult reads.
                        Intent intent = new Intent(MultiSelectOutPatientActivity.this, SearchServiceActivity.class);
                        startActivityForResult(intent, Constant.REQUEST_CODE_TO_SEARCH_SERVICE);
                    }
                });
        mTb = (TabLayout) findViewById(R.id.mTb);
        mVp = (ViewPager) findViewById(R.id.mVp);
        mRvSelectServiceList = (RecyclerView) findViewById(R.id.rv_checked_list);
        // Horizontal grid with three rows: items fill a column of three before scrolling sideways,
        // so seven items take three columns.
        mRvSelectServiceList.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.HORIZONTAL, false));

        if (dataList != null) {
            checkedServiceListAdapter = new CheckedServiceListAdapter(this, dataList);
            mRvSelectServiceList.setAdapter(checkedServiceListAdapter);
        } else {
            mRvSelectServiceList.setVisibility(View.GONE);
        }
        // Deleting from the grid first tells SecondFragment about the item while it is still in
        // the list, then drops it, and hides the grid once the list is empty; passObjectToActivity
        // and passObjectToActivity2 later replace this handler with their own.
        checkedServiceListAdapter.setOnItemDeleteClickListener(new CheckedServiceListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onDeleteItemClick(int position) {
                if (dataList != null && dataList.size() > 0) {
                    RehabItemInfo rehabItemInfo = dataList.get(position);
                    if (mOnActivity2FragmentListener != null) {
                        mOnActivity2FragmentListener.onDataAction(rehabItemInfo);
                    }
                    isSelectFlag = true;
                    dataList.remove(rehabItemInfo);
                    checkedServiceListAdapter.setList(dataList);
                    if (dataList.size() == 0) {
                        mRvSelectServiceList.setVisibility(View.GONE);
                    }
                }

            }
        });
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelectFlag) {
                    Intent intent = new Intent();
                    // A selection emptied by deletions blocks saving with a toast instead of
                    // returning an empty list.
                    if (!(dataList != null && dataList.size() > 0)) {
                        Toast.makeText(MultiSelectOutPatientActivity.this, "请至少选择一个服务项", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Each selected item is copied back into a TaskItemInfo, the type the caller
                    // passed in.
                    for (int i = 0; i < dataList.size(); i++) {
                        RehabItemInfo rehabItemInfo = dataList.get(i);
                        TaskItemInfo taskItemInfo = new TaskItemInfo();
                        taskItemInfo.setId(rehabItemInfo.getId());
                        taskItemInfo.setName(rehabItemInfo.getName());
                        taskItemInfo.setCategoryId(rehabItemInfo.getCategoryId());
                        taskItemInfo.setRegimenId(rehabItemInfo.getRegimenId());
                        taskItemInfo.setName(rehabItemInfo.getName());
                        taskItemInfo.setCategoryName(rehabItemInfo.getCategoryName());
                        taskItemInfo.setRegimenName(rehabItemInfo.getRegimenName());
                        updateRemoveDuplicateList.add(taskItemInfo);
                    }
                    // The cast is needed for putExtra; updateRemoveDuplicateList is an ArrayList,
                    // which is Serializable.
                    intent.putExtra("selectDataList", (Serializable) updateRemoveDuplicateList);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Holds the converted result; it is filled only by the Save click, just before finish.
     */
    List<TaskItemInfo> updateRemoveDuplicateList = new ArrayList<>();

    /**
     * Posts a pass that runs after the TabLayout has laid out, setting each tab view to its text's
     * width with matching side margins; the text view is reached through the tab's private
     * mTextView field by reflection.
     */
    public void setTabWidth(final TabLayout tabLayout, int s) {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The TabLayout's first child is the strip LinearLayout that holds one view
                    // per tab.
                    LinearLayout mTabsLinearLayout = (LinearLayout) tabLayout.getChildAt(0);
                    for (int i = 0; i < mTabsLinearLayout.getChildCount(); i++) {
                        View tabView = mTabsLinearLayout.getChildAt(i);
                        // If a tab view has no mTextView field, NoSuchFieldException is caught,
                        // the loop stops and the remaining tabs keep their default size.
                        Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                        mTextViewField.setAccessible(true);
                        TextView mTextView = (TextView) mTextViewField.get(tabView);
                        tabView.setPadding(0, 0, 0, 0);
                        int width = mTextView.getWidth();
                        // A width of 0 means the text view is not laid out yet; measure(0, 0) uses
                        // unspecified specs to get the text's natural width.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }
                        // A quarter of the text width becomes each side margin after going through
                        // Utils.dp2px; for example, 120 px of text gives 30, which is passed to
                        // dp2px.
                        int textImageWidth = width / 4;
                        int dpPadding = Utils.dp2px(textImageWidth > 0 ? textImageWidth : 0, MultiSelectOutPatientActivity.this);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        params.width = width;
                        params.leftMargin = dpPadding;
                        params.rightMargin = dpPadding;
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

    /**
     * Called by FirstFragment. A removal drops the item by equals; an add is refused with a toast
     * when an item with the same id is already selected, otherwise it is appended and the list is
     * run through removeDuplicate.
     */
    @Override
    public void passObjectToActivity(RehabItemInfo data, boolean isRemoved) {
        isSelectFlag = true;
        if (isRemoved) {
            dataList.remove(data);
        } else {
            if (dataList != null) {
                if (dataList.size() > 0) {
                    for (int i = 0; i < dataList.size(); i++) {
                        RehabItemInfo rehabItemInfo = dataList.get(i);
                        if (rehabItemInfo.getId().equals(data.getId())) {
                            Toast.makeText(MultiSelectOutPatientActivity.this, "已选中该服务项", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } else {
                    // With an empty list the item is added here and again below, giving [A, A];
                    // removeDuplicate then drops the second copy, leaving [A].
                    dataList.add(data);
                }
            }
            dataList.add(data);
            List list = removeDuplicate(dataList);
            dataList = list;
        }

        if (selectDataList.size() > 0) {
            mRvSelectServiceList.setVisibility(View.VISIBLE);
        }

        if (dataList.size() > 0) {
            mRvSelectServiceList.setVisibility(View.VISIBLE);
        }
        // Refreshes the grid and scrolls to the last item so the newest pick is visible.
        if (checkedServiceListAdapter == null) {
            checkedServiceListAdapter = new CheckedServiceListAdapter(MultiSelectOutPatientActivity.this, selectDataList2);
            mRvSelectServiceList.setAdapter(checkedServiceListAdapter);
            checkedServiceListAdapter.notifyDataSetChanged();
        } else {
            checkedServiceListAdapter.setList(dataList);
            checkedServiceListAdapter.notifyDataSetChanged();
        }

        mRvSelectServiceList.scrollToPosition(checkedServiceListAdapter.getItemCount() - 1);
        // Replaces the delete handler; this one updates the list and the grid first and then
        // notifies both fragments, SecondFragment before FirstFragment.
        checkedServiceListAdapter.setOnItemDeleteClickListener(new CheckedServiceListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onDeleteItemClick(int position) {
                RehabItemInfo rehabItemInfo = dataList.get(position);
                dataList.remove(rehabItemInfo);
                checkedServiceListAdapter.setList(dataList);
                if (dataList.size() == 0) {
                    mRvSelectServiceList.setVisibility(View.GONE);
                }
                if (mOnActivity2FragmentListener != null) {
                    mOnActivity2FragmentListener.onDataAction(rehabItemInfo);
                }
                if (mOnActivity1FragmentListener != null) {
                    mOnActivity1FragmentListener.onDataAction(rehabItemInfo);
                }
            }
        });
    }


    /**
     * Intentionally empty; only the per-item callback is used.
     */
    @Override
    public void passValueToActivity(List<RehabItemInfo> list, boolean falg) {

    }

    /**
     * Each fragment is given its listener reference and the current dataList when it attaches; a
     * fragment that doesn't implement the interface makes the cast throw, the exception is caught
     * and that listener stays null.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        try {
            if (fragment instanceof FirstFragment) {
                mOnActivity1FragmentListener = (onActivity1FragmentListener) fragment;
                mOnActivity1FragmentListener.onPassDataListAction(dataList);
            } else if (fragment instanceof SecondFragment) {
                mOnActivity2FragmentListener = (onActivity2FragmentListener) fragment;
                mOnActivity2FragmentListener.onPassDataListAction(dataList);
            }
        } catch (Exception e) {
        }

    }


    /**
     * Called by SecondFragment; it follows the same add, refuse and remove rules as
     * passObjectToActivity, but skips null entries when comparing ids.
     */
    @Override
    public void passObjectToActivity2(RehabItemInfo data, boolean isRemoved) {
        isSelectFlag = true;
        if (isRemoved) {//判断是移除该item项
            dataList.remove(data);
        } else {//添加

            if (dataList != null && dataList.size() > 0) {//如果集合大于0 这进行比较 ，防重逻辑
                for (int i = 0; i < dataList.size(); i++) {
                    RehabItemInfo rehabItemInfo = dataList.get(i);
                    if (rehabItemInfo!=null&&rehabItemInfo.getId().equals(data.getId())) {
                        Toast.makeText(MultiSelectOutPatientActivity.this, "已选中该服务项", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            } else {//集合为空时直接添加
                dataList.add(data);
            }
            dataList.add(data);
            List list = removeDuplicate(dataList);
            dataList = list;
        }
        if (selectDataList2.size() > 0) {
        }
        if (dataList.size() > 0) {
            mRvSelectServiceList.setVisibility(View.VISIBLE);
        }
        // Unlike passObjectToActivity, this branch builds the adapter around dataList itself.
        if (checkedServiceListAdapter == null) {
            checkedServiceListAdapter = new CheckedServiceListAdapter(MultiSelectOutPatientActivity.this, dataList);
            mRvSelectServiceList.setAdapter(checkedServiceListAdapter);
            checkedServiceListAdapter.notifyDataSetChanged();
        } else {
            checkedServiceListAdapter.setList(dataList);
            checkedServiceListAdapter.notifyDataSetChanged();
        }

        mRvSelectServiceList.scrollToPosition(checkedServiceListAdapter.getItemCount() - 1);
        // This handler also sends SecondFragment the shortened list through onPassDataListAction,
        // so its view of the selection stays in step.
        checkedServiceListAdapter.setOnItemDeleteClickListener(new CheckedServiceListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onDeleteItemClick(int position) {
                RehabItemInfo rehabItemInfo = dataList.get(position);
                mOnActivity2FragmentListener.onDataAction(rehabItemInfo);
                dataList.remove(rehabItemInfo);
                checkedServiceListAdapter.setList(dataList);
                if (dataList.size() == 0) {
                    mRvSelectServiceList.setVisibility(View.GONE);
                }
                if (mOnActivity2FragmentListener != null) {
                    mOnActivity2FragmentListener.onPassDataListAction(dataList);
                }
                if (mOnActivity1FragmentListener != null) {
                    mOnActivity1FragmentListener.onDataAction(rehabItemInfo);
                }
            }
        });
    }

    /**
     * Intentionally empty; selection changes arrive through passObjectToActivity2.
     */
    @Override
    public void passValueToActivity2(List<RehabItemInfo> list) {

    }

    /**
     * Adds the item picked in the search screen unless an item with the same id is already
     * selected; either way the selection is marked as changed, so Save will return a result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == Constant.REQUEST_CODE_TO_SEARCH_SERVICE) {
                RehabItemInfo rehabItemInfo = (RehabItemInfo) data.getSerializableExtra("data");
                //判断重复
                isSelectFlag = true;
                boolean isHaveSelect = false;
                for (RehabItemInfo item : dataList) {
                    if (item.getId().equals(rehabItemInfo.getId())) {
                        isHaveSelect = true;
                    }
                }
                if (!isHaveSelect) {
                    dataList.add(rehabItemInfo);
                    mRvSelectServiceList.setVisibility(View.VISIBLE);
                    checkedServiceListAdapter.setList(dataList);
                    checkedServiceListAdapter.notifyDataSetChanged();
                    // Only SecondFragment is given the updated list here; FirstFragment is not
                    // notified of search picks.
                    if(mOnActivity2FragmentListener!=null)mOnActivity2FragmentListener.onPassDataListAction(dataList);
                }
                isSearch = true;

            }
        }
    }

    /**
     * Removes duplicates in place, keeping the first occurrence; an item counts as a duplicate
     * when either its id or its name matches an earlier one. Example: [A(id 1, "x"), B(id 2, "y"),
     * C(id 3, "x")] becomes [A, B], because C's name matches A's. The inner loop runs from the end
     * down to i + 1, so each removal only shifts entries that have already been checked.
     */
    public static List removeDuplicate(List<RehabItemInfo> list) {
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).getId().equals(list.get(i).getId()) || list.get(j).getName().equals(list.get(i).getName()))
                    list.remove(j);
            }
        }
        return list;
    }
}
