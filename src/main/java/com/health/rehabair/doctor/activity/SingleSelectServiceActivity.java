/*
 * Lets the user pick rehab service items through three two-column grids (categories, regimens of a
 * category, items of a regimen) and a chip list of picks, and returns the picks to the caller as
 * the "selectDataList" result extra. initData asks AppointMgr for categories. The
 * "/rehab/item/category/show" reply runs updateDataList1, which fills the first two grids and
 * requests the items of the current regimen. A "/rehab/item/show" reply that matches itemRequestId
 * runs updateSubRehabList, which fills the third grid and re-marks picked items through
 * updateThreeSelected. selectDataList backs the chips and is changed by the grid, chip and search
 * handlers, and tapping an unpicked item, returning from search or a successful save each set an
 * OK result and finish the screen.
 */
package com.health.rehabair.doctor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.BaseActivity;
import com.health.client.common.BaseListActivity;
import com.health.client.common.engine.AppManager;
import com.health.client.common.engine.AppointMgr;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.adapter.CheckedServiceListAdapter;
import com.health.rehabair.doctor.adapter.RehabAdapter;
import com.health.rehabair.doctor.adapter.RehabMultiSelectAdapter;
import com.health.rehabair.doctor.adapter.RehabTwoAdapter;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.search.SearchServiceActivity;
import com.health.rehabair.doctor.utils.Constant;
import com.jalvofen.health.core.domain.common.CategoryInfo;
import com.jalvofen.health.core.domain.rehab.RehabCategory;
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;
import com.jalvofen.health.core.domain.rehab.RehabRegimen;
import com.jalvofen.health.core.domain.task.TaskItemInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SingleSelectServiceActivity extends BaseListActivity {

    /**
     * The four grids: picked-item chips, categories, regimens of the chosen category, and items of
     * the chosen regimen; each gets a two-column GridLayoutManager.
     */
    private RecyclerView mRvSelectServiceList, mRvSelectOne, mRvSelectTwo, mRvSelectThree;
    private RehabAdapter mRehabAdapter1;
    /**
     * onePosition is the category marked when the category grid is built and is never reassigned,
     * so the first category is always the starting one; twoPosition keeps its initial -1 and is
     * handed to the regimen adapter on each category tap.
     */
    private int onePosition = 0, twoPosition = -1;
    /**
     * Ids and names of the current category and regimen; every item picked in the third grid is
     * stamped with them, so they must be set before a pick is handled.
     */
    private String oneCategoryId, twoRehabRegimenId, twoRehabRegimenName, oneCategory1Name;
    /**
     * regimenList holds the first category's regimens and regimenList1 those of the last tapped
     * category; each regimen tap handler reads its own list.
     */
    private List<RehabRegimen> regimenList, regimenList1;
    private RehabTwoAdapter mRehabTwoAdapter;
    private List<RehabRegimen> categoryInfoSubList;
    /**
     * The item last tapped in the third grid; the chip delete handlers built after a pick read it
     * to rebuild bookingItemInfo.
     */
    private RehabItemInfo mRehabItemInfo;
    /**
     * Non-null items of the current third grid in display order; its indices are the keys of the
     * adapter's mSelectedPositions.
     */
    private ArrayList<RehabItemInfo> mRehabInfoList;
    private RehabMultiSelectAdapter rehabMultiSelectAdapter;
    private List<RehabItemInfo> mRehabItemInfoList;
    /**
     * Id of the latest item request; only its reply fills the third grid.
     */
    private int itemRequestId;
    private CheckedServiceListAdapter checkedServiceListAdapter;
    /**
     * Items shown as chips; after initData the chip adapter holds this very list object, so adds
     * and removes show after a notify.
     */
    List<RehabItemInfo> selectDataList = new ArrayList();
    /**
     * Items returned by the search screen in arrival order; the save path with a preselection
     * reads only its first entry.
     */
    List<RehabItemInfo> searchDataList = new ArrayList();
    /**
     * One TaskItemInfo per item picked in this session from the grid or from search, carrying
     * category and regimen ids and names; save matches these to the chips by name.
     */
    List<TaskItemInfo> bookItemInfoList = new ArrayList<>();
    /**
     * Collects the save result when the caller passed a preselection; removeDuplicate then trims
     * it in place.
     */
    List<TaskItemInfo> updateCheckedList = new ArrayList<>();
    List<TaskItemInfo> updateRemoveDuplicateList = new ArrayList<>();
    /**
     * Save result when no preselection was passed; starts empty and is filled and deduplicated on
     * save.
     */
    List<TaskItemInfo> checkedRemoveDuplicateList = new ArrayList<>();
    List<TaskItemInfo> checkedItemInfoList = new ArrayList<>();
    private List<RehabCategory> categoryInfoList;
    private Button mBtnSave;
    /**
     * Picks passed in by the caller under "selectDataList", null when the extra is absent. Chip
     * deletes remove matching entries, and it is cleared once no chips remain.
     */
    private List<TaskItemInfo> updateSelectList;
    /**
     * Read from the "key_doctor_id" extra and sent with every category and item request.
     */
    private String selectDoctorId;
    /**
     * Set once a search result comes back; the save button then builds its result from the search
     * data.
     */
    private boolean isSearch = false;
    /**
     * Most recent TaskItemInfo built for a pick or a chip delete; the handlers pass it to
     * bookItemInfoList.remove.
     */
    TaskItemInfo bookingItemInfo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_select_service);

        // initView has to come first: it binds the RecyclerViews and reads the caller's extras
        // that initData uses.
        initView();
        initData();

    }

    /**
     * The image, avatar, cache-dir and load-more hooks of BaseListActivity do nothing here: no
     * cache dir and more-type 0.
     */
    @Override
    protected void onAvatarLoaded(View view, int position, String url, Bitmap avatar) {

    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override

    protected void onImageLoaded(View view, int position, String url, int type, Bitmap bitmap) {

    }


    /**
     * Sends the category request and builds the chip list from the caller's preselection; the
     * three selection grids are built later, when the category reply arrives.
     */
    private void initData() {

        AppointMgr appointMgr = MyEngine.singleton().getAppointMgr();
        categoryInfoList = appointMgr.getCategoryInfoList();

        // The reply comes on "/rehab/item/category/show" and triggers updateDataList1.
        appointMgr.requestRehabCategoryShow(selectDoctorId);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        mRvSelectServiceList.setLayoutManager(layoutManager);

        List<RehabItemInfo> data = new ArrayList<>();

        // Only id and name are copied, so chips from the preselection carry no category or
        // regimen; two passed-in tasks give two chips in the same order.
        if (updateSelectList != null && updateSelectList.size() > 0) {
            for (int i = 0; i < updateSelectList.size(); i++) {
                TaskItemInfo taskItemInfo = updateSelectList.get(i);
                RehabItemInfo rehabItemInfo = new RehabItemInfo();
                rehabItemInfo.setId(taskItemInfo.getId());
                rehabItemInfo.setName(taskItemInfo.getName());
                data.add(rehabItemInfo);
            }
        }
        // selectDataList and the adapter share one list object, so later chip changes need only a
        // notify.
        selectDataList = data;
        checkedServiceListAdapter = new CheckedServiceListAdapter(this, data);
        mRvSelectServiceList.setAdapter(checkedServiceListAdapter);

        // Removing a chip clears the matching selection flags in the third grid by id, removes the
        // chip, and drops any preselected entry whose id and name both match. The flags are
        // cleared only once rehabMultiSelectAdapter and mRehabInfoList exist, after the first
        // category reply.
        checkedServiceListAdapter.setOnItemDeleteClickListener(new CheckedServiceListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onDeleteItemClick(int position) {
                // position indexes selectDataList, the list the adapter shows; every grid position
                // holding the deleted id is unmarked, even if that id appears more than once.
                RehabItemInfo deleteRehabItemInfo = selectDataList.get(position);
                String deleteItemId = deleteRehabItemInfo.getId();
                if (rehabMultiSelectAdapter != null && mRehabInfoList != null) {
                    SparseBooleanArray mSelectedPositions = rehabMultiSelectAdapter.mSelectedPositions;
                    for (int i = 0; i < mRehabInfoList.size(); i++) {
                        RehabItemInfo rehabItemInfo = mRehabInfoList.get(i);
                        if (deleteItemId.equals(rehabItemInfo.getId())) {
                            mSelectedPositions.put(i, false);
                        }
                    }
                    rehabMultiSelectAdapter.notifyDataSetChanged();
                }

                selectDataList.remove(deleteRehabItemInfo);

                if (updateSelectList != null && updateSelectList.size() > 0) {
                    String deleteId = deleteRehabItemInfo.getId();
                    for (int i = 0; i < updateSelectList.size(); i++) {
                        TaskItemInfo talkItem = updateSelectList.get(i);

                        if (talkItem.getId().equals(deleteRehabItemInfo.getId()) && talkItem.getName().equals(deleteRehabItemInfo.getName())) {
                            updateSelectList.remove(talkItem);
                        }
                    }
                }

                // When the last chip goes, the whole preselection is cleared, so a later save
                // takes the branch that asks for at least one pick.
                if (selectDataList != null && selectDataList.size() == 0) {
                    updateSelectList.clear();
                }
                checkedServiceListAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Runs on each successful category reply: rebuilds the category and regimen grids, takes the
     * first regimen of the current category and requests its items. Category taps later rebuild
     * the regimen grid and request items again.
     */
    private void updateDataList1() {
        List<RehabCategory> rehabCategoryList = MyEngine.singleton().getAppointMgr().getCategoryInfoList();
        // An empty category list leaves the grids unset.
        if (rehabCategoryList.isEmpty()) {
            return;
        }

        mRehabAdapter1 = new RehabAdapter(this, rehabCategoryList);
        // Marks category onePosition without a notify; the adapter is attached right after, so it
        // first draws with that mark.
        mRehabAdapter1.setSelectedPositionNoNotify(onePosition, rehabCategoryList);
        GridLayoutManager layoutManager1 = new GridLayoutManager(this, 2);
        mRvSelectOne.setLayoutManager(layoutManager1);
        mRvSelectOne.setAdapter(mRehabAdapter1);

        // The category id and name must be set before any item request or pick, since both use
        // them.
        RehabCategory rehabCategory = rehabCategoryList.get(onePosition);
        oneCategoryId = rehabCategory.getId();
        oneCategory1Name = rehabCategory.getName();
        if (!rehabCategoryList.isEmpty()) {
            regimenList = rehabCategoryList.get(onePosition).getRegimenList();
            // A new regimen adapter on every reply, so its tap handler below is attached again
            // each time.
            mRehabTwoAdapter = new RehabTwoAdapter(this, regimenList);
            // Preselects the first regimen when the category has at least one regimen.
            if (regimenList != null && !regimenList.isEmpty()) {
                mRehabTwoAdapter.setSelectedPositionNoNotify(0, regimenList);
            }
            GridLayoutManager layoutManager2 = new GridLayoutManager(this, 2);
            mRvSelectTwo.setLayoutManager(layoutManager2);
            mRvSelectTwo.setAdapter(mRehabTwoAdapter);

            if (regimenList != null && !regimenList.isEmpty()) {
                RehabRegimen rehabRegimen = regimenList.get(0);
                twoRehabRegimenId = rehabRegimen.getId();
                twoRehabRegimenName = rehabRegimen.getName();
                // Keeping the id lets the item reply handler drop answers to earlier requests.
                itemRequestId = MyEngine.singleton().getAppointMgr().requestRehabSubItemShow(oneCategoryId,
                        twoRehabRegimenId, selectDoctorId);
            }
        }
        // Items of the preselected regimen are requested above; until the reply arrives the third
        // grid shows whatever AppointMgr already holds.
        updateSubRehabList();

        // Taps in the first category's regimen grid record the regimen, request its items and
        // empty the item grid until the reply arrives.
        mRehabTwoAdapter.setOnItemClickListener(new RehabTwoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (regimenList == null || regimenList.isEmpty()) {
                    return;
                }
                RehabRegimen rehabRegimen = regimenList.get(position);
                twoRehabRegimenId = rehabRegimen.getId();
                twoRehabRegimenName = rehabRegimen.getName();
                // The moved highlight is drawn by the notifyDataSetChanged below.
                mRehabTwoAdapter.setSelectedPositionNoNotify(position, regimenList);

                itemRequestId = MyEngine.singleton().getAppointMgr().requestRehabSubItemShow(oneCategoryId,
                        twoRehabRegimenId, selectDoctorId);

                // The grid stays empty, without a click listener, until the reply to the request
                // just sent fills it through updateSubRehabList.
                rehabMultiSelectAdapter = new RehabMultiSelectAdapter(SingleSelectServiceActivity.this, null);
                GridLayoutManager layoutManager3 = new GridLayoutManager(SingleSelectServiceActivity.this, 2);
                mRvSelectThree.setLayoutManager(layoutManager3);
                mRvSelectThree.setAdapter(rehabMultiSelectAdapter);


                // Redraws the regimen highlight and the now-empty item grid.
                mRehabTwoAdapter.notifyDataSetChanged();
                rehabMultiSelectAdapter.notifyDataSetChanged();
            }
        });

        if (categoryInfoSubList != null && !categoryInfoSubList.isEmpty()) {
            RehabRegimen sub = categoryInfoSubList.get(twoPosition);
            String subId = sub.getId();
            itemRequestId = MyEngine.singleton().getAppointMgr().requestRehabSubItemShow(subId,
                    twoRehabRegimenId, selectDoctorId);
            List<RehabItemInfo> mRehabInfoList = MyEngine.singleton().getAppointMgr().getRehabItemInfoList();

            rehabMultiSelectAdapter = new RehabMultiSelectAdapter(SingleSelectServiceActivity.this, mRehabItemInfoList);
            updateSubRehabList();
        }

        // A category tap builds a new regimen grid for that category with its own tap handler,
        // then takes its first regimen as current, requests its items and empties the item grid.
        mRehabAdapter1.setOnItemClickListener(new RehabAdapter.OnItemClickListener() {
            private List<CategoryInfo> categoryInfoSubList;

            @Override
            public void onItemClick(View view, int position) {
                if (!rehabCategoryList.isEmpty()) {
                    RehabCategory rehabCategory = rehabCategoryList.get(position);
                    oneCategoryId = rehabCategory.getId();
                    oneCategory1Name = rehabCategory.getName();
                    regimenList1 = rehabCategory.getRegimenList();

                    mRehabTwoAdapter = new RehabTwoAdapter(SingleSelectServiceActivity.this, regimenList1);
                    // twoPosition is still -1, and RehabTwoAdapter decides what that marks.
                    mRehabTwoAdapter.setSelectedPositionNoNotify(twoPosition, regimenList1);
                    GridLayoutManager layoutManager2 = new GridLayoutManager(SingleSelectServiceActivity.this, 2);
                    mRvSelectTwo.setLayoutManager(layoutManager2);
                    mRvSelectTwo.setAdapter(mRehabTwoAdapter);

                    // Same steps as the first category's regimen handler, but reading regimenList1
                    // so it follows the tapped category.
                    mRehabTwoAdapter.setOnItemClickListener(new RehabTwoAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            if (regimenList1 == null || regimenList1.isEmpty()) {
                                return;
                            }
                            RehabRegimen rehabRegimen = regimenList1.get(position);
                            twoRehabRegimenId = rehabRegimen.getId();
                            twoRehabRegimenName = rehabRegimen.getName();

                            itemRequestId = MyEngine.singleton().getAppointMgr().requestRehabSubItemShow(oneCategoryId,
                                    twoRehabRegimenId, selectDoctorId);

                            mRehabTwoAdapter.setSelectedPositionNoNotify(position, regimenList1);

                            rehabMultiSelectAdapter = new RehabMultiSelectAdapter(SingleSelectServiceActivity.this, null);
                            GridLayoutManager layoutManager3 = new GridLayoutManager(SingleSelectServiceActivity.this, 2);
                            mRvSelectThree.setLayoutManager(layoutManager3);
                            mRvSelectThree.setAdapter(rehabMultiSelectAdapter);


                            mRehabTwoAdapter.notifyDataSetChanged();
                            rehabMultiSelectAdapter.notifyDataSetChanged();
                        }
                    });
                }

                // A category without regimens stops here: the regimen grid is empty while the item
                // grid and twoRehabRegimenId keep their previous values.
                if (regimenList1 == null || regimenList1.isEmpty()) {
                    return;
                }
                RehabRegimen sub = regimenList1.get(0);
                // The category's first regimen becomes the one later picks are stamped with.
                twoRehabRegimenId = sub.getId();
                twoRehabRegimenName = sub.getName();
                itemRequestId = MyEngine.singleton().getAppointMgr().requestRehabSubItemShow(oneCategoryId,
                        twoRehabRegimenId, selectDoctorId);

                // An empty adapter stands in the item grid until updateSubRehabList runs on the
                // reply.
                rehabMultiSelectAdapter = new RehabMultiSelectAdapter(SingleSelectServiceActivity.this, null);
                GridLayoutManager layoutManager4 = new GridLayoutManager(SingleSelectServiceActivity.this, 2);
                mRvSelectThree.setLayoutManager(layoutManager4);
                mRvSelectThree.setAdapter(rehabMultiSelectAdapter);
                rehabMultiSelectAdapter.notifyDataSetChanged();

            }
        });

    }

    /**
     * Reads the caller's extras, binds the views and wires the search icon and the save button;
     * the save handler turns the chips into the TaskItemInfo list returned to the caller.
     */
    private void initView() {
        initTitle("选择服务");

        Intent intent = getIntent();
        // The cast is unchecked: the extra must be absent or a serializable List of TaskItemInfo.
        updateSelectList = (List<TaskItemInfo>) intent.getSerializableExtra("selectDataList");
        selectDoctorId = intent.getStringExtra("key_doctor_id");

        // A blank item so mRehabItemInfo is non-null before the first tap.
        mRehabItemInfo = new RehabItemInfo();

        mTitleBar.setRightTool(TitleBar.TOOL_IMAGE, R.mipmap.ic_search_black)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(SingleSelectServiceActivity.this, SearchServiceActivity.class);
                        // REQUEST_CODE_TO_SEARCH_SERVICE is the request code handled in onActivityResult.
                        startActivityForResult(intent, Constant.REQUEST_CODE_TO_SEARCH_SERVICE);
                    }
                });
        mRvSelectServiceList = (RecyclerView) findViewById(R.id.rv_checked_list);
        mRvSelectOne = (RecyclerView) findViewById(R.id.rv_select_one);
        mRvSelectTwo = (RecyclerView) findViewById(R.id.rv_select_two);
        mRvSelectThree = (RecyclerView) findViewById(R.id.rv_select_three);
        mBtnSave = (Button) findViewById(R.id.btn_save);

        // Save builds the result in one of two ways: with a preselection the picks are merged with
        // it, without one at least one chip is required. Both paths end in removeDuplicate, which
        // keeps the first entry for each id or name.
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                if (updateSelectList != null && updateSelectList.size() > 0) {

                    // Only the first search result is converted, followed by the whole
                    // preselection.
                    if (isSearch) {
                        if (searchDataList != null && searchDataList.size() > 0) {
                            RehabItemInfo rehabItemInfo = searchDataList.get(0);
                            TaskItemInfo taskItemInfo = new TaskItemInfo();
                            taskItemInfo.setId(rehabItemInfo.getId());
                            taskItemInfo.setName(rehabItemInfo.getName());
                            taskItemInfo.setCategoryId(rehabItemInfo.getCategoryId());
                            taskItemInfo.setRegimenId(rehabItemInfo.getRegimenId());
                            taskItemInfo.setName(rehabItemInfo.getName());
                            taskItemInfo.setCategoryName(rehabItemInfo.getCategoryName());
                            taskItemInfo.setRegimenName(rehabItemInfo.getRegimenName());

                            updateCheckedList.add(taskItemInfo);
                            updateCheckedList.addAll(updateSelectList);
                        }

                    } else {
                        // With no chips nothing is added here, and only the dedupe below runs on
                        // updateCheckedList.
                        if (selectDataList != null && selectDataList.size() > 0) {

                            // Each booked pick sharing a name with a chip is added, then every
                            // booked pick again, then the whole preselection; removeDuplicate
                            // drops the repeats. Booked [A], chips [A], preselection [B] gives [A,
                            // A, B], trimmed to [A, B].
                            if (bookItemInfoList != null && bookItemInfoList.size() > 0) {
                                for (int i = 0; i < bookItemInfoList.size(); i++) {
                                    TaskItemInfo taskItemInfo = bookItemInfoList.get(i);
                                    TaskItemInfo taskItem = new TaskItemInfo();
                                    for (int j = 0; j < selectDataList.size(); j++) {
                                        RehabItemInfo rehabItemInfo = selectDataList.get(j);
                                        if (rehabItemInfo.getName().equals(taskItemInfo.getName())) {
                                            taskItem.setId(rehabItemInfo.getId());
                                            taskItem.setName(rehabItemInfo.getName());
                                            taskItem.setCategoryId(taskItemInfo.getCategoryId());
                                            taskItem.setRegimenId(taskItemInfo.getRegimenId());
                                            taskItem.setName(taskItemInfo.getName());
                                            taskItem.setCategoryName(taskItemInfo.getCategoryName());
                                            taskItem.setRegimenName(taskItemInfo.getRegimenName());
                                            updateCheckedList.add(taskItemInfo);
                                        }
                                    }
                                }
                                if (bookItemInfoList != null && bookItemInfoList.size() > 0) {
                                    for (int i = 0; i < bookItemInfoList.size(); i++) {
                                        TaskItemInfo taskItemInfo = bookItemInfoList.get(i);
                                        updateCheckedList.add(taskItemInfo);
                                    }
                                }
                                for (int i = 0; i < updateSelectList.size(); i++) {
                                    TaskItemInfo taskItem = updateSelectList.get(i);
                                    updateCheckedList.add(taskItem);
                                }
                            } else {
                                if (isSearch) {
                                    for (int i = 0; i < selectDataList.size(); i++) {
                                        TaskItemInfo taskItemInfo1 = new TaskItemInfo();
                                        RehabItemInfo rehabItemInfo = selectDataList.get(i);
                                        taskItemInfo1.setId(rehabItemInfo.getId());
                                        taskItemInfo1.setName(rehabItemInfo.getName());
                                        taskItemInfo1.setCategoryId(rehabItemInfo.getCategoryId());
                                        taskItemInfo1.setRegimenId(rehabItemInfo.getRegimenId());
                                        taskItemInfo1.setName(rehabItemInfo.getName());
                                        taskItemInfo1.setCategoryName(rehabItemInfo.getCategoryName());
                                        taskItemInfo1.setRegimenName(rehabItemInfo.getRegimenName());
                                        updateCheckedList.add(taskItemInfo1);
                                    }
                                } else {
                                    // With no session picks, each preselected entry is kept once
                                    // for every chip with the same name.
                                    for (int i = 0; i < updateSelectList.size(); i++) {
                                        TaskItemInfo taskItemInfo = updateSelectList.get(i);
                                        TaskItemInfo taskItem = new TaskItemInfo();
                                        for (int j = 0; j < selectDataList.size(); j++) {
                                            RehabItemInfo rehabItemInfo = selectDataList.get(j);
                                            if (rehabItemInfo.getName().equals(taskItemInfo.getName())) {
                                                taskItem.setId(rehabItemInfo.getId());
                                                taskItem.setName(rehabItemInfo.getName());
                                                taskItem.setCategoryId(taskItemInfo.getCategoryId());
                                                taskItem.setRegimenId(taskItemInfo.getRegimenId());
                                                taskItem.setName(rehabItemInfo.getName());
                                                taskItem.setCategoryName(rehabItemInfo.getCategoryName());
                                                taskItem.setRegimenName(rehabItemInfo.getRegimenName());
                                                updateCheckedList.add(taskItemInfo);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // removeDuplicate trims updateCheckedList in place and returns that same list.
                    updateRemoveDuplicateList = removeDuplicate(updateCheckedList);
                    intent.putExtra("selectDataList", (Serializable) updateRemoveDuplicateList);

                } else {
                    // With no preselection and no chips a tip is shown and the screen stays open
                    // with no result set.
                    if (selectDataList == null || selectDataList.size() <= 0) {
                        Constant.showTipInfo(SingleSelectServiceActivity.this, "请至少一种选择服务项");
                        return;
                    }

                    if (isSearch) {

                        // Every chip becomes a TaskItemInfo with its category and regimen, and the
                        // list is deduplicated after each add.
                        for (int i = 0; i < selectDataList.size(); i++) {
                            TaskItemInfo taskItemInfo1 = new TaskItemInfo();
                            RehabItemInfo rehabItemInfo = selectDataList.get(i);
                            taskItemInfo1.setId(rehabItemInfo.getId());
                            taskItemInfo1.setName(rehabItemInfo.getName());
                            taskItemInfo1.setCategoryId(rehabItemInfo.getCategoryId());
                            taskItemInfo1.setRegimenId(rehabItemInfo.getRegimenId());
                            taskItemInfo1.setName(rehabItemInfo.getName());
                            taskItemInfo1.setCategoryName(rehabItemInfo.getCategoryName());
                            taskItemInfo1.setRegimenName(rehabItemInfo.getRegimenName());
                            checkedItemInfoList.add(taskItemInfo1);
                            checkedRemoveDuplicateList = removeDuplicate(checkedItemInfoList);
                        }
                    } else {
                        // Only booked picks whose name matches a remaining chip are collected, so
                        // a pick whose chip was deleted drops out.
                        for (int i = 0; i < bookItemInfoList.size(); i++) {
                            TaskItemInfo taskItemInfo = bookItemInfoList.get(i);

                            for (int j = 0; j < selectDataList.size(); j++) {
                                RehabItemInfo rehabItemInfo = selectDataList.get(j);
                                if (rehabItemInfo.getName().equals(taskItemInfo.getName())) {
                                    checkedItemInfoList.add(taskItemInfo);
                                }
                            }
                        }

                        if (checkedItemInfoList != null && checkedItemInfoList.size() > 0) {
                            for (int i = 0; i < checkedItemInfoList.size(); i++) {
                                TaskItemInfo taskItemInfo = checkedItemInfoList.get(i);
                                // contains relies on TaskItemInfo equality; the removeDuplicate
                                // call below then drops entries sharing an id or a name.
                                if (!checkedRemoveDuplicateList.contains(taskItemInfo)) {
                                    checkedRemoveDuplicateList.add(taskItemInfo);
                                }
                            }
                        }
                        checkedRemoveDuplicateList =   removeDuplicate(checkedRemoveDuplicateList);
                    }
                    intent.putExtra("selectDataList", (Serializable) checkedRemoveDuplicateList);
                }

                // The same finish pair also ends the screen after an item pick or a search return.
                setResult(RESULT_OK, intent);
                SingleSelectServiceActivity.this.finish();
                AppManager.getInstance().finishActivity(SingleSelectServiceActivity.this);
            }
        });

    }

    /**
     * Removes, in place, every later entry whose id or name equals an earlier kept entry, and
     * returns the same list; ids and names must be non-null. For [A(1,x), B(2,y), C(1,z), D(3,y)]:
     * with i=0, C goes for sharing id 1; with i=1, D goes for sharing name y; the result is [A,
     * B].
     */
    public static List removeDuplicate(List<TaskItemInfo> list) {
        for (int i = 0; i < list.size() - 1; i++) {
            // j runs downward so removing index j does not shift the entries still to be checked.
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).getId().equals(list.get(i).getId()) || list.get(j).getName().equals(list.get(i).getName())) {
                    list.remove(j);
                }
            }
        }
        return list;
    }

    /**
     * Rebuilds the item grid from AppointMgr's current item list, attaches the pick handler, then
     * re-marks items already among the chips. Each call makes a new adapter, so earlier flags are
     * dropped and restored only from the chips.
     */
    private void updateSubRehabList() {
        List<RehabItemInfo> rehabItemInfoList = MyEngine.singleton().getAppointMgr().getRehabItemInfoList();

        mRehabInfoList = new ArrayList<>();
        // Null entries are skipped, so grid positions can differ from AppointMgr's indices; the
        // handlers index mRehabInfoList instead.
        if (rehabItemInfoList != null && rehabItemInfoList.size() > 0) {
            for (int i = 0; i < rehabItemInfoList.size(); i++) {
                RehabItemInfo rehabInfo = rehabItemInfoList.get(i);
                if (rehabInfo != null) {
                    mRehabInfoList.add(rehabInfo);
                }
            }
        }

        GridLayoutManager layoutManager3 = new GridLayoutManager(SingleSelectServiceActivity.this, 2);
        mRvSelectThree.setLayoutManager(layoutManager3);
        //创建并设置Adapter
        rehabMultiSelectAdapter = new RehabMultiSelectAdapter(SingleSelectServiceActivity.this, mRehabInfoList);
        mRvSelectThree.setAdapter(rehabMultiSelectAdapter);


        rehabMultiSelectAdapter.notifyDataSetChanged();

        // A tap toggles the item: an unmarked item is picked and returned at once, a marked one is
        // unpicked and its chips removed.
        rehabMultiSelectAdapter.setOnItemClickListener(new RehabMultiSelectAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onTitleItemClick(int position) {
                // mRehabItemInfo is the grid's own entry object, so the category and regimen set
                // below change that entry too.
                mRehabItemInfo = mRehabInfoList.get(position);
                if (!rehabMultiSelectAdapter.mSelectedPositions.get(position)) {
                    rehabMultiSelectAdapter.mSelectedPositions.put(position, true);
                    rehabMultiSelectAdapter.notifyItemChanged(position);

                    mRehabItemInfo.setCategoryId(oneCategoryId);
                    mRehabItemInfo.setCategoryName(oneCategory1Name);
                    mRehabItemInfo.setRegimenId(twoRehabRegimenId);
                    mRehabItemInfo.setRegimenName(twoRehabRegimenName);
                    // The entry itself is added, so the chip and the grid hold one object.
                    selectDataList.add(mRehabItemInfo);
                    bookingItemInfo = new TaskItemInfo();
                    bookingItemInfo.setId(mRehabItemInfo.getId());
                    bookingItemInfo.setName(mRehabItemInfo.getName());
                    bookingItemInfo.setCategoryId(oneCategoryId);
                    bookingItemInfo.setCategoryName(oneCategory1Name);
                    bookingItemInfo.setRegimenId(twoRehabRegimenId);
                    bookingItemInfo.setRegimenName(twoRehabRegimenName);
                    bookItemInfoList.add(bookingItemInfo);
                    // The result holds RehabItemInfo objects, unlike the TaskItemInfo list from
                    // the save button, and the screen finishes on the first pick.
                    Intent intent = new Intent();
                    intent.putExtra("selectDataList", (Serializable) selectDataList);
                    setResult(RESULT_OK, intent);
                    SingleSelectServiceActivity.this.finish();
                    AppManager.getInstance().finishActivity(SingleSelectServiceActivity.this);

                    // finish() does not stop this method, so the chip list and its delete handler
                    // are still rebuilt.
                    checkedServiceListAdapter = new CheckedServiceListAdapter(SingleSelectServiceActivity.this, selectDataList);
                    mRvSelectServiceList.setAdapter(checkedServiceListAdapter);
                    checkedServiceListAdapter.setOnItemDeleteClickListener(new CheckedServiceListAdapter.OnRecyclerViewItemClickListener() {
                        @Override
                        public void onDeleteItemClick(int position) {

                            RehabItemInfo deleteRehabItemInfo = selectDataList.get(position);

                            // bookingItemInfo is rebuilt from the last tapped item, not from the
                            // deleted chip, before being passed to bookItemInfoList.remove.
                            bookingItemInfo = new TaskItemInfo();
                            bookingItemInfo.setId(mRehabItemInfo.getId());
                            bookingItemInfo.setName(mRehabItemInfo.getName());
                            bookingItemInfo.setCategoryId(oneCategoryId);
                            bookingItemInfo.setRegimenId(twoRehabRegimenId);


                            String deleteItemId = deleteRehabItemInfo.getId();
                            SparseBooleanArray mSelectedPositions = rehabMultiSelectAdapter.mSelectedPositions;
                            // Every grid position whose id matches the deleted chip is unmarked.
                            for (int i = 0; i < mRehabInfoList.size(); i++) {
                                RehabItemInfo rehabItemInfo = mRehabInfoList.get(i);
                                if (deleteItemId.equals(rehabItemInfo.getId())) {
                                    mSelectedPositions.put(i, false);
                                }
                            }
                            rehabMultiSelectAdapter.notifyDataSetChanged();

                            if (updateSelectList != null && updateSelectList.size() > 0) {
                                String deleteId = deleteRehabItemInfo.getId();
                                for (int i = 0; i < updateSelectList.size(); i++) {
                                    TaskItemInfo talkItem = updateSelectList.get(i);

                                    if (talkItem.getId().equals(deleteRehabItemInfo.getId()) && talkItem.getName().equals(deleteRehabItemInfo.getName())) {
                                        updateSelectList.remove(talkItem);
                                    }
                                }
                            }

                            selectDataList.remove(deleteRehabItemInfo);
                            bookItemInfoList.remove(bookingItemInfo);

                            if (selectDataList != null && selectDataList.size() == 0) {
                                updateSelectList.clear();
                            }
                            checkedServiceListAdapter.notifyDataSetChanged();
                        }
                    });


                } else {
                    // Tapping a marked item unmarks it and removes every chip with the same name.
                    rehabMultiSelectAdapter.mSelectedPositions.put(position, false);
                    rehabMultiSelectAdapter.notifyItemChanged(position);

                    for (int i = 0; i < selectDataList.size(); i++) {
                        RehabItemInfo rehabItemInfo = selectDataList.get(i);
                        if (mRehabItemInfo.getName().equals(rehabItemInfo.getName())) {
                            // i-- keeps the index on the entry that shifted into the freed slot;
                            // with chips [x, x, y] and x tapped, index 0 is removed twice, leaving
                            // [y].
                            selectDataList.remove(i--);
                        }
                    }
                    bookItemInfoList.remove(bookingItemInfo);
                    // A new chip adapter over the same selectDataList, with a fresh delete
                    // handler.
                    checkedServiceListAdapter = new CheckedServiceListAdapter(SingleSelectServiceActivity.this, selectDataList);
                    mRvSelectServiceList.setAdapter(checkedServiceListAdapter);
                    checkedServiceListAdapter.notifyDataSetChanged();

                    checkedServiceListAdapter.setOnItemDeleteClickListener(new CheckedServiceListAdapter.OnRecyclerViewItemClickListener() {
                        @Override
                        public void onDeleteItemClick(int position) {

                            RehabItemInfo deleteRehabItemInfo = selectDataList.get(position);

                            // Like the handler above, this builds bookingItemInfo from the last
                            // tapped item and removes it from bookItemInfoList along with the
                            // chip.
                            bookingItemInfo = new TaskItemInfo();
                            bookingItemInfo.setId(mRehabItemInfo.getId());
                            bookingItemInfo.setName(mRehabItemInfo.getName());
                            bookingItemInfo.setRegimenName(mRehabItemInfo.getRegimenName());
                            bookingItemInfo.setCategoryName(oneCategory1Name);
                            bookingItemInfo.setRegimenId(twoRehabRegimenId);
                            bookingItemInfo.setRegimenName(twoRehabRegimenName);

                            String deleteItemId = deleteRehabItemInfo.getId();
                            SparseBooleanArray mSelectedPositions = rehabMultiSelectAdapter.mSelectedPositions;
                            for (int i = 0; i < mRehabInfoList.size(); i++) {
                                RehabItemInfo rehabItemInfo = mRehabInfoList.get(i);
                                if (deleteItemId.equals(rehabItemInfo.getId())) {
                                    mSelectedPositions.put(i, false);
                                }
                            }
                            rehabMultiSelectAdapter.notifyDataSetChanged();
                            selectDataList.remove(deleteRehabItemInfo);
                            bookItemInfoList.remove(bookingItemInfo);

                            if (updateSelectList != null && updateSelectList.size() > 0) {
                                String deleteId = deleteRehabItemInfo.getId();
                                for (int i = 0; i < updateSelectList.size(); i++) {
                                    TaskItemInfo talkItem = updateSelectList.get(i);

                                    if (talkItem.getId().equals(deleteRehabItemInfo.getId()) && talkItem.getName().equals(deleteRehabItemInfo.getName())) {
                                        updateSelectList.remove(talkItem);
                                    }
                                }
                            }

                            if (selectDataList != null && selectDataList.size() == 0) {
                                updateSelectList.clear();
                            }
                            checkedServiceListAdapter.notifyDataSetChanged();
                        }
                    });
                }


            }
        });

        // Runs after the new adapter is attached so the marks land on its items.
        updateThreeSelected();

    }

    /**
     * Marks each item-grid position whose id equals a chip's id; a null chip or grid entry ends
     * the marking at once. Chips [id 7] against grid [id 3, id 7] mark position 1 and redraw it.
     */
    private void updateThreeSelected() {
        if (selectDataList != null && selectDataList.size() > 0) {

            for (int i = 0; i < selectDataList.size(); i++) {
                for (int j = 0; j < mRehabInfoList.size(); j++) {
                    RehabItemInfo info1 = selectDataList.get(i);
                    RehabItemInfo info2 = mRehabInfoList.get(j);
                    if (info1 == null) {
                        return;
                    } else if (info2 == null) {
                        return;
                    }
                    if (info1.getId().equals(info2.getId())) {
                        rehabMultiSelectAdapter.mSelectedPositions.put(j, true);
                        rehabMultiSelectAdapter.notifyItemChanged(j);
                    }
                }
            }

        }
    }

    /**
     * Both handlers hide the wait dialog and show errors through Constant.showError; only OK
     * replies rebuild grids.
     */
    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/rehab/item/category/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (BaseActivity.isMsgOK(msg)) {
                    updateDataList1();
                } else if (BaseActivity.isMsgError(msg)) {
                    Constant.showError(SingleSelectServiceActivity.this, msg);
                }
            }
        });

        registerMsgReceiver("/rehab/item/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (BaseActivity.isMsgOK(msg)) {
                    // An earlier request answered late would show another regimen's items.
                    if (msg.getData().getInt("requestId", 0) != itemRequestId) {
                        return;
                    }
                    // A reply without requestId reads as 0 in the check above and passes only
                    // while itemRequestId is 0.
                    MyEngine engine = MyEngine.singleton();
                    mRehabItemInfoList = engine.getAppointMgr().getRehabItemInfoList();
                    // updateSubRehabList reads AppointMgr's list again rather than
                    // mRehabItemInfoList.
                    updateSubRehabList();
                } else if (BaseActivity.isMsgError(msg)) {
                    Constant.showError(SingleSelectServiceActivity.this, msg);
                }
            }
        });
    }

    /**
     * Acts only on an OK return from the search screen; other codes and results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constant.REQUEST_CODE_TO_SEARCH_SERVICE:

                    // The search screen returns one RehabItemInfo under "data".
                    RehabItemInfo searchItemInfo = (RehabItemInfo) data.getSerializableExtra("data");

                    // Duplicate check by id against the chips; an item already picked is not added
                    // again.
                    Boolean searchId = false;
                    for (RehabItemInfo areItem : selectDataList) {
                        if (areItem.getId().equals(searchItemInfo.getId())) {
                            searchId = true;
                        }
                    }
                    if (!searchId) {
                        TaskItemInfo taskItemInfo = null;
                        taskItemInfo = new TaskItemInfo();
                        taskItemInfo.setId(searchItemInfo.getId());
                        taskItemInfo.setName(searchItemInfo.getName());
                        taskItemInfo.setCategoryId(searchItemInfo.getCategoryId());
                        taskItemInfo.setCategoryName(searchItemInfo.getCategoryName());
                        taskItemInfo.setRegimenId(searchItemInfo.getRegimenId());
                        taskItemInfo.setRegimenName(searchItemInfo.getRegimenName());
                        // A new search pick is recorded as a booked pick, a search result and a
                        // chip, then marked in the item grid by id.
                        bookItemInfoList.add(taskItemInfo);
                        searchDataList.add(searchItemInfo);
                        selectDataList.add(searchItemInfo);
                        checkedServiceListAdapter.notifyDataSetChanged();
                        updateThreeSelected();
                    }

                    // Set even when the searched item was already picked.
                    isSearch = true;

                    // The chips are returned as RehabItemInfo right away, also when the searched
                    // item was a repeat.
                    Intent intent = new Intent();
                    intent.putExtra("selectDataList", (Serializable) selectDataList);
                    setResult(RESULT_OK, intent);
                    SingleSelectServiceActivity.this.finish();
                    AppManager.getInstance().finishActivity(SingleSelectServiceActivity.this);
                    break;
            }
        }
    }
}
