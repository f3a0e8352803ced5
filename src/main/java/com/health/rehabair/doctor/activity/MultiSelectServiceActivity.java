/*
 * Lets the user pick rehab service items from a three-level grid (category, then regimen, then
 * item) and from a search screen, and returns the picks to the caller as a list of TaskItemInfo.
 * onCreate runs initView, which reads the incoming picks and a doctor id from the intent, and then
 * initData, which requests the categories. The "/rehab/item/category/show" reply drives
 * updateDataList1, whose clicks request items; the "/rehab/item/show" reply drives
 * updateSubRehabList, which builds the item grid. Each pick goes into selectDataList, which the
 * checked list shows, and into bookItemInfoList together with its category and regimen. The save
 * button merges these with the incoming list, drops repeats with removeDuplicate and finishes with
 * RESULT_OK, while the checked look of grid cells lives in the static
 * RehabMultiSelectAdapter.mSelectedPositions, keyed by position in mRehabInfoList.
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

/**
 * Relies on its base classes for initTitle, mTitleBar, registerMsgReceiver, the wait dialog and
 * the isMsgOK and isMsgError checks used below.
 */
public class MultiSelectServiceActivity extends BaseListActivity {
    private RecyclerView mRvSelectServiceList;

    private RecyclerView mRvSelectOne;
    /**
     * Index of the category marked when the grids are built; nothing in this class changes it from
     * 0.
     */
    private int onePosition = 0;
    /**
     * Regimen index passed as the selection when a category is clicked; nothing in this class
     * changes it from -1.
     */
    private int twoPosition = -1;
    private RehabAdapter mRehabAdapter1;
    private RecyclerView mRvSelectTwo;
    private RehabTwoAdapter mRehabTwoAdapter;
    private Button mBtnSave;
    /**
     * Filled from AppointMgr in initData; updateDataList1 and its click listener read a fresh
     * local list instead.
     */
    private List<RehabCategory> categoryInfoList;
    private List<RehabRegimen> categoryInfoSubList;
    /**
     * Id and name of the current category; they are sent with each item request and stamped onto
     * each grid pick.
     */
    private String oneCategoryId;
    /**
     * Doctor id from the intent extra "key_doctor_id", passed to both kinds of request.
     */
    private String selectDoctorId;
    private String oneCategory1Name;
    private RecyclerView mRvSelectThree;
    private RehabMultiSelectAdapter rehabMultiSelectAdapter;
    /**
     * Item list from the latest "/rehab/item/show" reply. Adapters made right after a new request
     * still get this list from the previous reply, and updateSubRehabList later replaces them with
     * one over mRehabInfoList.
     */
    private List<RehabItemInfo> mRehabItemInfoList;
    /**
     * Items currently checked, as shown by checkedServiceListAdapter; initData swaps in a list
     * that the adapter shares, so adds and removes here appear after a notify.
     */
    List<RehabItemInfo> selectDataList = new ArrayList<>();
    /**
     * Items added from search. Each also gets an entry in bookItemInfoList.
     */
    List<RehabItemInfo> searchDataList = new ArrayList<>();
    /**
     * Last item clicked in the item grid; its category and regimen fields are overwritten on each
     * check.
     */
    private RehabItemInfo mRehabItemInfo;
    /**
     * Copy of the reply's items without null entries that backs the item grid, so index i here is
     * grid position i and key i in mSelectedPositions.
     */
    private ArrayList<RehabItemInfo> mRehabInfoList;
    /**
     * Picks passed in by the caller under "selectDataList"; may be null. Delete handlers trim it,
     * and it is cleared once nothing is checked.
     */
    private List<TaskItemInfo> updateSelectList;
    /**
     * One entry per grid check or search result, carrying category and regimen ids and names;
     * removed by id through removeBookItem.
     */
    List<TaskItemInfo> bookItemInfoList = new ArrayList<>();
    /**
     * Scratch lists that the save button fills before one of them goes into the result intent.
     */
    List<TaskItemInfo> updateCheckedList = new ArrayList<>();
    List<TaskItemInfo> updateRemoveDuplicateList = new ArrayList<>();
    List<TaskItemInfo> checkedRemoveDuplicateList = new ArrayList<>();
    List<TaskItemInfo> checkedItemInfoList = new ArrayList<>();
    private List<RehabRegimen> regimenList;
    private List<RehabRegimen> regimenList1;
    private String twoRehabRegimenId;
    private String twoRehabRegimenName;
    /**
     * Set once any search result comes back; from then on the save button takes its search
     * branches.
     */
    private boolean isSearch = false;
    /**
     * Rebuilt over selectDataList on each grid check or uncheck, so the delete handler is attached
     * again each time.
     */
    private CheckedServiceListAdapter checkedServiceListAdapter;

    /**
     * Entry built by the most recent grid pick.
     */
    TaskItemInfo bookingItemInfo = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select_service);
        // initView must run first: initData uses the RecyclerView it finds and the incoming list
        // it reads.
        initView();
        initData();
    }

    /**
     * Left empty: nothing on this screen reacts when the base class reports a loaded image or
     * avatar.
     */
    @Override
    protected void onImageLoaded(View convertView, int position, String url, int width, Bitmap bitmap) {

    }

    @Override
    protected void onAvatarLoaded(View convertView, int position, String url, Bitmap bitmap) {

    }

    /**
     * Hands the base class no cache directory here and a more-type of 0 below.
     */
    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    /**
     * Registers the two replies this screen waits for; each hides the wait dialog first, then on
     * success rebuilds a grid or on error shows the message through Constant.showError.
     */
    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/rehab/item/category/show", new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    // updateDataList1 reads the categories from AppointMgr itself rather than from
                    // the message.
                    updateDataList1();
                } else if (isMsgError(msg)) {
                    Constant.showError(
                            MultiSelectServiceActivity.this, msg);
                }
            }
        });
        registerMsgReceiver("/rehab/item/show", new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    // Keeps the raw list, then updateSubRehabList copies it and rebuilds the item
                    // grid.
                    mRehabItemInfoList = MyEngine.singleton()
                            .getAppointMgr().getRehabItemInfoList();
                    updateSubRehabList();
                } else if (isMsgError(msg)) {
                    Constant.showError(
                            MultiSelectServiceActivity.this, msg);
                }
            }
        });
    }

    /**
     * Starts the category request and sets up the checked list from the caller's picks, before any
     * grid exists.
     */
    private void initData() {
            AppointMgr appointMgr = MyEngine.singleton().getAppointMgr();
                categoryInfoList = appointMgr.getCategoryInfoList();
                // Asynchronous; the reply arrives through the receiver registered for
                // "/rehab/item/category/show".
                appointMgr.requestRehabCategoryShow(selectDoctorId);
                GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
                mRvSelectServiceList.setLayoutManager(layoutManager);
                // Only id and name come across, so incoming picks carry no category or regimen
                // here; the save button takes those from bookItemInfoList or updateSelectList.
                List<RehabItemInfo> list = new ArrayList<>();
                if (updateSelectList !=null && updateSelectList.size() > 0){
                    for (int i = 0; i < updateSelectList.size(); i++) {
                        TaskItemInfo taskItemInfo = updateSelectList.get(i);
                        RehabItemInfo rehabItemInfo = new RehabItemInfo();
                        rehabItemInfo.setId(taskItemInfo.getId());
                        rehabItemInfo.setName(taskItemInfo.getName());
                        list.add(rehabItemInfo);
                    }
                }
            // selectDataList and the adapter now hold the same list object, so later adds and
            // removes on selectDataList reach this adapter.
            selectDataList = list;
            //初始化复健服务列表适配器
             checkedServiceListAdapter = new CheckedServiceListAdapter(MultiSelectServiceActivity.this,list);
                mRvSelectServiceList.setAdapter(checkedServiceListAdapter);

                // Deleting from the checked list before any grid rebuild: looks up the item by
                // adapter position, clears matching grid marks, then drops it from the checked and
                // incoming lists.
                checkedServiceListAdapter.setOnItemDeleteClickListener(new CheckedServiceListAdapter.OnRecyclerViewItemClickListener() {
                    @Override
                    public void onDeleteItemClick(int position) {
                        RehabItemInfo rehabItemInfo = selectDataList.get(position);
                        // The marks are a static array on RehabMultiSelectAdapter, so they outlive
                        // any single adapter instance.
                        SparseBooleanArray mSelectedPositions = RehabMultiSelectAdapter.mSelectedPositions;
                        String id = rehabItemInfo.getId();
                        // mRehabInfoList stays null until the first item reply, so before that no
                        // marks are touched. Matching is by id, so the same item at several
                        // positions is unmarked at each.
                        for (int i = 0; mRehabInfoList != null && i < mRehabInfoList.size(); i++) {
                            String id1 = mRehabInfoList.get(i).getId();
                            if (id.equals(id1)) {
                                mSelectedPositions.put(i,false);
                            }
                        }
                        if (rehabMultiSelectAdapter != null) rehabMultiSelectAdapter.notifyDataSetChanged();
                        selectDataList.remove(rehabItemInfo);
                        // Incoming entries are matched on both id and name, while the grid marks
                        // above match on id alone.
                        if (updateSelectList !=null && updateSelectList.size() > 0){
                            rehabItemInfo.getId();
                            for (int i = 0; i < updateSelectList.size(); i++) {
                                TaskItemInfo taskItemInfo1= updateSelectList.get(i);
                                if (taskItemInfo1.getId().equals(rehabItemInfo.getId())&&taskItemInfo1.getName().equals(rehabItemInfo.getName())) {
                                    updateSelectList.remove(taskItemInfo1);
                                }
                            }
                        }
                        // Clearing the incoming list once nothing is checked sends the save button
                        // into its branch that shows a tip and returns no result, instead of
                        // returning the old picks.
                        if (selectDataList != null && selectDataList.size() == 0 && updateSelectList != null){
                            updateSelectList.clear();
                        }
                        // The adapter shares selectDataList, so notifying it is enough to show the
                        // removal.
                        checkedServiceListAdapter.notifyDataSetChanged();
                    }
                });
    }
    /**
     * Builds the category and regimen grids from the category reply. It defaults to category
     * onePosition and that category's first regimen, if it has one. An empty category list leaves
     * the screen unchanged.
     */
    private void updateDataList1() {
        MyEngine singleton = MyEngine.singleton();
        AppointMgr appointMgr = singleton.getAppointMgr();
        //先获取服务项目1列表数据集合
        List categoryInfoList = appointMgr.getCategoryInfoList();
        if (!categoryInfoList.isEmpty()) {
            // Rebuilds the category grid on each reply, marking onePosition before the adapter is
            // attached.
            mRehabAdapter1 = new RehabAdapter(this, categoryInfoList);
            //记录选择的位置
             mRehabAdapter1.setSelectedPositionNoNotify(onePosition,categoryInfoList);
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            mRvSelectOne.setLayoutManager(layoutManager);
            mRvSelectOne.setAdapter(mRehabAdapter1);
            // These two fields feed later item requests and are stamped onto checked items.
            RehabCategory categoryInfo = (RehabCategory) categoryInfoList.get(onePosition);
            oneCategoryId = categoryInfo.getId();
            oneCategory1Name = categoryInfo.getName();
            if (!categoryInfoList.isEmpty()) {
                regimenList = ((RehabCategory)categoryInfoList.get(onePosition)).getRegimenList();
                // The regimen grid starts on the chosen category's regimens with index 0 marked;
                // the regimen id and name are taken only when that list is non-empty.
                mRehabTwoAdapter = new RehabTwoAdapter(this, regimenList);
                //默认选中第一项
                mRehabTwoAdapter.setSelectedPositionNoNotify(0, regimenList);
                GridLayoutManager layoutManager1 = new GridLayoutManager(this, 2);
                mRvSelectTwo.setLayoutManager(layoutManager1);
                mRvSelectTwo.setAdapter(mRehabTwoAdapter);
                if (!regimenList.isEmpty()) {
                    RehabRegimen categoryInfo1 = regimenList.get(0);
                    twoRehabRegimenId = categoryInfo1.getId();
                    twoRehabRegimenName = categoryInfo1.getName();
                }
            }
            // Regimen click within the first shown category: records the regimen, asks for its
            // items and marks the clicked cell. The item adapter made here holds
            // mRehabItemInfoList from the prior reply; the new reply then rebuilds the grid
            // through updateSubRehabList.
            mRehabTwoAdapter.setOnItemClickListener(new RehabTwoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (regimenList != null && !regimenList.isEmpty()) {
                        RehabRegimen categoryInfo1 = regimenList.get(position);
                        twoRehabRegimenId = categoryInfo1.getId();
                        twoRehabRegimenName = categoryInfo1.getName();
                        mRehabTwoAdapter.setSelectedPositionNoNotify(position, regimenList);
                        AppointMgr appointMgr = MyEngine.singleton().getAppointMgr();
                        appointMgr.requestRehabSubItemShow(oneCategoryId, twoRehabRegimenId,selectDoctorId);
                        rehabMultiSelectAdapter = new RehabMultiSelectAdapter(MultiSelectServiceActivity.this, mRehabItemInfoList);
                        GridLayoutManager layoutManager = new GridLayoutManager(MultiSelectServiceActivity.this, 2);
                        mRvSelectThree.setLayoutManager(layoutManager);
                        mRvSelectThree.setAdapter(rehabMultiSelectAdapter);
                        mRehabTwoAdapter.notifyDataSetChanged();
                        rehabMultiSelectAdapter.notifyDataSetChanged();
                    }
                }
            });
            if (categoryInfoSubList != null && !categoryInfoSubList.isEmpty()) {
                String id = categoryInfoSubList.get(twoPosition).getId();
                appointMgr.requestRehabSubItemShow(id,twoRehabRegimenId, selectDoctorId);
                appointMgr.getRehabItemInfoList();
                rehabMultiSelectAdapter = new RehabMultiSelectAdapter(this, mRehabItemInfoList);
                updateSubRehabList();
            }
            // Category click: switches to that category's regimens in regimenList1 and builds a
            // new regimen adapter with its own click listener. Example: clicking a category whose
            // regimens are [R1, R2] sets twoRehabRegimenId to R1's id and requests items for that
            // category id, R1's id and the doctor id.
            mRehabAdapter1.setOnItemClickListener(new RehabAdapter.OnItemClickListener() {
                private List<CategoryInfo> categoryInfoSubList;

                @Override
                public void onItemClick(View view, int position) {
                    if (!categoryInfoList.isEmpty()){
                        RehabCategory categoryInfo1 = (RehabCategory) categoryInfoList.get(position);
                        oneCategoryId = categoryInfo1.getId();
                        oneCategory1Name = categoryInfo1.getName();
                        regimenList1 = categoryInfo1.getRegimenList();
                        mRehabTwoAdapter = new RehabTwoAdapter(MultiSelectServiceActivity.this, regimenList1);
                        // Passes twoPosition, which is -1 in this class, as the selected regimen
                        // index.
                        mRehabTwoAdapter.setSelectedPositionNoNotify(twoPosition,regimenList1);
                        GridLayoutManager layoutManager = new GridLayoutManager(MultiSelectServiceActivity.this, 2);
                        mRvSelectTwo.setLayoutManager(layoutManager);
                        mRvSelectTwo.setAdapter(mRehabTwoAdapter);
                        mRehabTwoAdapter.setOnItemClickListener(new RehabTwoAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                if (regimenList1 != null && !regimenList1.isEmpty()) {
                                    RehabRegimen categoryInfo1 = regimenList1.get(position);
                                    twoRehabRegimenId = categoryInfo1.getId();
                                    twoRehabRegimenName = categoryInfo1.getName();
                                    AppointMgr appointMgr = MyEngine.singleton().getAppointMgr();
                                    appointMgr.requestRehabSubItemShow(oneCategoryId, twoRehabRegimenId,selectDoctorId);
                                    mRehabTwoAdapter.setSelectedPositionNoNotify(position, regimenList1);
                                    rehabMultiSelectAdapter = new RehabMultiSelectAdapter(MultiSelectServiceActivity.this, mRehabItemInfoList);
                                    GridLayoutManager layoutManager = new GridLayoutManager(MultiSelectServiceActivity.this, 2);
                                    mRvSelectThree.setLayoutManager(layoutManager);
                                    mRvSelectThree.setAdapter(rehabMultiSelectAdapter);
                                    mRehabTwoAdapter.notifyDataSetChanged();
                                    rehabMultiSelectAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                    // Runs after the new listener is set and reads regimenList1 as just assigned;
                    // an empty or null regimen list keeps the previous regimen id and sends no
                    // request.
                    if (regimenList1 != null && !regimenList1.isEmpty()) {
                        RehabRegimen regimen1 = regimenList1.get(0);
                        String id = regimen1.getId();
                        twoRehabRegimenId = id;
                        twoRehabRegimenName = regimen1.getName();
                        // Uses the appointMgr captured from updateDataList1; the items arrive
                        // through the "/rehab/item/show" receiver.
                        appointMgr.requestRehabSubItemShow(oneCategoryId, id,selectDoctorId);
                        rehabMultiSelectAdapter = new RehabMultiSelectAdapter(MultiSelectServiceActivity.this, mRehabItemInfoList);
                        GridLayoutManager layoutManager = new GridLayoutManager(MultiSelectServiceActivity.this, 2);
                        mRvSelectThree.setLayoutManager(layoutManager);
                        mRvSelectThree.setAdapter(rehabMultiSelectAdapter);
                        rehabMultiSelectAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
    /**
     * Reads the intent, wires the search and save buttons and finds the grids; must run before
     * initData.
     */
    private void initView() {
        initTitle("选择服务");
        //拿到intent从上一个页面拿到数据
        Intent intent = getIntent();
        // Cast from the Serializable extra; null when the caller sent none.
        updateSelectList = (List<TaskItemInfo>) intent.getSerializableExtra("selectDataList");
        selectDoctorId = intent.getStringExtra("key_doctor_id");
        mRehabItemInfo = new RehabItemInfo();

        // The picked search result comes back in onActivityResult.
        mTitleBar.setRightTool(TitleBar.TOOL_IMAGE, R.mipmap.ic_search_black).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MultiSelectServiceActivity.this, SearchServiceActivity.class);
                // Request code REQUEST_CODE_TO_SEARCH_SERVICE is the one matched in onActivityResult.
                startActivityForResult(intent, Constant.REQUEST_CODE_TO_SEARCH_SERVICE);
            }
        });

        mRvSelectServiceList = (RecyclerView)findViewById(R.id.rv_checked_list);

        mRvSelectOne = (RecyclerView)findViewById(R.id.rv_select_one);

        mRvSelectTwo = (RecyclerView)findViewById(R.id.rv_select_two);
        mRvSelectThree = (RecyclerView)findViewById(R.id.rv_select_three);

        mBtnSave = (Button)findViewById(R.id.btn_save);
        // Save builds the result list. With incoming picks, it gathers candidates in
        // updateCheckedList and keeps the first of each id or name through removeDuplicate.
        // Without them, it gathers into checkedItemInfoList and checkedRemoveDuplicateList. If
        // nothing is checked and no incoming picks remain, it shows a tip and returns without a
        // result.
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent();
                    if (updateSelectList != null && updateSelectList.size() > 0) {
                        // Search path: the book entries of the search results and grid picks
                        // still checked are put ahead of the incoming list.
                        if (isSearch) {
                            // A book entry is added once for each checked item of the same name,
                            // then the incoming picks follow, so on an id or name tie
                            // removeDuplicate keeps the book entry.
                            for (TaskItemInfo bookItemInfo : bookItemInfoList) {
                                for (RehabItemInfo checkedItemInfo : selectDataList) {
                                    if (checkedItemInfo.getName().equals(bookItemInfo.getName())) {
                                        updateCheckedList.add(bookItemInfo);
                                    }
                                }
                            }
                            updateCheckedList.addAll(updateSelectList);
                        } else {
                            if (selectDataList != null && selectDataList.size() > 0) {
                                if (bookItemInfoList != null && bookItemInfoList.size() > 0) {
                                    // Candidates go in this order: book entries whose name is
                                    // checked, then all book entries, then all incoming picks.
                                    // Example: checked [A, B], book [A, B], incoming [C] gives [A,
                                    // B, A, B, C], and removeDuplicate leaves [A, B, C].
                                    for (int i = 0; i < bookItemInfoList.size(); i++) {
                                        TaskItemInfo bookItemInfo = bookItemInfoList.get(i);
                                        TaskItemInfo updateSelectServiceItemInfos = new TaskItemInfo();

                                        for (int i1 = 0; i1 < selectDataList.size(); i1++) {
                                            RehabItemInfo rehabItemInfo = selectDataList.get(i1);
                                            if (rehabItemInfo.getName().equals(bookItemInfo.getName())) {
                                                updateSelectServiceItemInfos.setId(rehabItemInfo.getId());
                                                updateSelectServiceItemInfos.setName(rehabItemInfo.getName());
                                                updateSelectServiceItemInfos.setCategoryId(bookItemInfo.getCategoryId());
                                                updateSelectServiceItemInfos.setRegimenId(bookItemInfo.getRegimenId());
                                                updateSelectServiceItemInfos.setName(bookItemInfo.getName());
                                                updateSelectServiceItemInfos.setCategoryName(bookItemInfo.getCategoryName());
                                                updateSelectServiceItemInfos.setRegimenName(bookItemInfo.getRegimenName());
                                                updateCheckedList.add(bookItemInfo);
                                            }
                                        }
                                    }
                                    if (bookItemInfoList != null && bookItemInfoList.size() > 0) {
                                        for (int i1 = 0; i1 < bookItemInfoList.size(); i1++) {
                                            TaskItemInfo bookItemInfo = bookItemInfoList.get(i1);
                                            updateCheckedList.add(bookItemInfo);
                                        }
                                    }
                                    for (int i1 = 0; i1 < updateSelectList.size(); i1++) {
                                        TaskItemInfo bookItemInfo = updateSelectList.get(i1);
                                        updateCheckedList.add(bookItemInfo);
                                    }
                                } else {
                                    if (isSearch) {
                                        for (int i = 0; i < selectDataList.size(); i++) {
                                            TaskItemInfo taskItemInfo = new TaskItemInfo();
                                            RehabItemInfo rehabItemInfo = selectDataList.get(i);
                                            taskItemInfo.setId(rehabItemInfo.getId());
                                            taskItemInfo.setName(rehabItemInfo.getName());
                                            taskItemInfo.setCategoryId(rehabItemInfo.getCategoryId());
                                            taskItemInfo.setRegimenId(rehabItemInfo.getRegimenId());
                                            taskItemInfo.setName(rehabItemInfo.getName());
                                            taskItemInfo.setCategoryName(rehabItemInfo.getCategoryName());
                                            taskItemInfo.setRegimenName(rehabItemInfo.getRegimenName());
                                            updateCheckedList.add(taskItemInfo);
                                        }
                                    } else {
                                        // With no book entries, only incoming picks whose name is
                                        // still checked are kept; the object added is the incoming
                                        // pick itself.
                                        for (int i = 0; i < updateSelectList.size(); i++) {
                                            TaskItemInfo bookItemInfo = updateSelectList.get(i);
                                            TaskItemInfo updateSelectServiceItemInfos = new TaskItemInfo();

                                            for (int i1 = 0; i1 < selectDataList.size(); i1++) {
                                                RehabItemInfo rehabItemInfo = selectDataList.get(i1);
                                                if (rehabItemInfo.getName().equals(bookItemInfo.getName())) {
                                                    updateSelectServiceItemInfos.setId(rehabItemInfo.getId());
                                                    updateSelectServiceItemInfos.setName(rehabItemInfo.getName());
                                                    updateSelectServiceItemInfos.setCategoryId(bookItemInfo.getCategoryId());
                                                    updateSelectServiceItemInfos.setRegimenId(bookItemInfo.getRegimenId());
                                                    updateSelectServiceItemInfos.setName(rehabItemInfo.getName());
                                                    updateSelectServiceItemInfos.setCategoryName(rehabItemInfo.getCategoryName());
                                                    updateSelectServiceItemInfos.setRegimenName(rehabItemInfo.getRegimenName());
                                                    updateCheckedList.add(bookItemInfo);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // removeDuplicate edits updateCheckedList in place and returns the same
                        // list.
                        updateRemoveDuplicateList = removeDuplicate(updateCheckedList);
                        intent.putExtra("selectDataList", (Serializable) updateRemoveDuplicateList);
                    } else {
                     if (selectDataList != null && selectDataList.size() > 0) {
                        // Each checked item becomes a TaskItemInfo carrying its own category and
                        // regimen fields, as stamped at a grid check or copied from search.
                        if (isSearch) {
                            for (int j = 0; j < selectDataList.size(); j++) {
                                TaskItemInfo taskItemInfo = new TaskItemInfo();
                                RehabItemInfo rehabItemInfo = selectDataList.get(j);
                                taskItemInfo.setId(rehabItemInfo.getId());
                                taskItemInfo.setName(rehabItemInfo.getName());
                                taskItemInfo.setCategoryId(rehabItemInfo.getCategoryId());
                                taskItemInfo.setRegimenId(rehabItemInfo.getRegimenId());
                                taskItemInfo.setName(rehabItemInfo.getName());
                                taskItemInfo.setCategoryName(rehabItemInfo.getCategoryName());
                                taskItemInfo.setRegimenName(rehabItemInfo.getRegimenName());
                                checkedItemInfoList.add(taskItemInfo);
                                // Inside the loop, so the list is deduplicated after each
                                // addition.
                                checkedRemoveDuplicateList = removeDuplicate(checkedItemInfoList);
                            }
                        } else {
                            // Grid case: only book entries whose name is among the checked items
                            // are used, added once per matching checked item.
                            for (int i = 0; i < bookItemInfoList.size(); i++) {
                                TaskItemInfo taskItemInfo = bookItemInfoList.get(i);
                                for (int j = 0; j < selectDataList.size(); j++) {
                                    RehabItemInfo rehabItemInfo = selectDataList.get(j);
                                    if (rehabItemInfo.getName().equals(taskItemInfo.getName())) {
                                        checkedItemInfoList.add(taskItemInfo);
                                    }
                                }
                            }
                            // Copies into checkedRemoveDuplicateList, skipping entries that
                            // contains already finds, then deduplicates by id or name.
                            if (checkedItemInfoList != null && checkedItemInfoList.size() > 0) {
                                for (int k = 0; k < checkedItemInfoList.size(); k++) {
                                    TaskItemInfo taskItemInfo = checkedItemInfoList.get(k);
                                    if (checkedRemoveDuplicateList.contains(taskItemInfo)) {
                                        continue;
                                    } else {
                                        checkedRemoveDuplicateList.add(taskItemInfo);
                                    }
                                }
                            }
                            checkedRemoveDuplicateList = removeDuplicate(checkedRemoveDuplicateList);
                        }
                        intent.putExtra("selectDataList", (Serializable) checkedRemoveDuplicateList);
                        } else {
                       //弹框提示选服务项目
                        Constant.showTipInfo(MultiSelectServiceActivity.this, "请至少一种选择服务项");
                            return;
                        }
                    }
                // Both result branches reach here with the list under "selectDataList", the same
                // key initView reads.
                setResult(RESULT_OK, intent);
                finish();
                //将该activity移除出任务栈
                AppManager.getInstance().finishActivity(MultiSelectServiceActivity.this);
            }
        });
    }

        /**
         * Removes, in place, each later element that shares an id or a name with an earlier one,
         * and returns the same list. For each i, j walks from the end down to i+1, so a removal
         * never shifts an index still to be checked. Example: [A(id1,"x"), B(id2,"y"), C(id1,"z"),
         * D(id3,"y")]: at i=0, C goes for its id, leaving [A, B, D]; at i=1, D goes for its name,
         * leaving [A, B]. Ids and names must be non-null.
         */
        public static List removeDuplicate(List<TaskItemInfo> list){
            for (int i = 0; i < list.size() - 1; i++) {
                for (int j = list.size() - 1; j > i; j--) {
                    if (list.get(j).getId().equals(list.get(i).getId())||list.get(j).getName().equals(list.get(i).getName()) ) {
                        list.remove(j);
                    }
                }
            }
            return list;
    }

    /**
     * Rebuilds the item grid from AppointMgr's item list, dropping null entries so positions line
     * up with mRehabInfoList, then attaches the check toggle and re-marks items already checked.
     */
    private void updateSubRehabList() {
        List<RehabItemInfo> rehabItemInfoList = MyEngine.singleton()
                .getAppointMgr().getRehabItemInfoList();
        mRehabInfoList = new ArrayList<>();

        if (rehabItemInfoList != null &&rehabItemInfoList.size() > 0) {
            for (int i = 0; i < rehabItemInfoList.size(); i++) {
                RehabItemInfo rehabItemInfo = rehabItemInfoList.get(i);
                if (rehabItemInfo != null) {
                    mRehabInfoList.add(rehabItemInfo);
                }
            }
        }
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        mRvSelectThree.setLayoutManager(layoutManager);
        rehabMultiSelectAdapter = new RehabMultiSelectAdapter(this, mRehabInfoList);
        mRvSelectThree.setAdapter(rehabMultiSelectAdapter);
        rehabMultiSelectAdapter.notifyDataSetChanged();
        // Each click toggles the cell's mark in the shared static mSelectedPositions at that
        // position.
        rehabMultiSelectAdapter.setOnItemClickListener(new RehabMultiSelectAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onTitleItemClick(int position) {
                mRehabItemInfo = mRehabInfoList.get(position);
                //设置点击的效果可以选中，再次点击则为不选中
                if (!RehabMultiSelectAdapter.mSelectedPositions.get(position)) {
                    RehabMultiSelectAdapter.mSelectedPositions.put(position, true);
                    rehabMultiSelectAdapter.notifyItemChanged(position);
                    // Stamps the current category and regimen onto the item object from the reply
                    // before storing it, so a save in the search branch carries them.
                    mRehabItemInfo.setCategoryId(oneCategoryId);
                    mRehabItemInfo.setCategoryName(oneCategory1Name);
                    mRehabItemInfo.setRegimenId(twoRehabRegimenId);
                    mRehabItemInfo.setRegimenName(twoRehabRegimenName);
                    selectDataList.add(mRehabItemInfo);
                    // The matching book entry gets the same fields; bookingItemInfo is replaced on
                    // each check.
                    bookingItemInfo = new TaskItemInfo();
                    bookingItemInfo.setId(mRehabItemInfo.getId());
                    bookingItemInfo.setName(mRehabItemInfo.getName());
                    bookingItemInfo.setCategoryId(oneCategoryId);
                    bookingItemInfo.setCategoryName(oneCategory1Name);
                    bookingItemInfo.setRegimenId(twoRehabRegimenId);
                    bookingItemInfo.setRegimenName(twoRehabRegimenName);
                    bookItemInfoList.add(bookingItemInfo);
                    //初始化复健服务列表适配器
                     checkedServiceListAdapter = new CheckedServiceListAdapter(MultiSelectServiceActivity.this,selectDataList);
                    // A new checked-list adapter over selectDataList on each check, with the
                    // delete handler below.
                    mRvSelectServiceList.setAdapter(checkedServiceListAdapter);

                    // Delete from the checked list after a grid check: unmarks grid cells with the
                    // same id, trims incoming picks matching id and name, then drops the item from
                    // selectDataList and its book entries by id.
                    checkedServiceListAdapter.setOnItemDeleteClickListener(new CheckedServiceListAdapter.OnRecyclerViewItemClickListener() {
                        @Override
                        public void onDeleteItemClick(int position) {
                            RehabItemInfo rehabItemInfo = selectDataList.get(position);
                             bookingItemInfo = new TaskItemInfo();

                            bookingItemInfo.setId(mRehabItemInfo.getId());
                            bookingItemInfo.setName(mRehabItemInfo.getName());
                            bookingItemInfo.setCategoryId(oneCategoryId);
                            bookingItemInfo.setRegimenId(twoRehabRegimenId);
                            SparseBooleanArray mSelectedPositions = RehabMultiSelectAdapter.mSelectedPositions;
                            String id = rehabItemInfo.getId();
                            // mRehabInfoList is non-null here because this handler is only made
                            // inside updateSubRehabList, after that list is assigned.
                            for (int i = 0; i < mRehabInfoList.size(); i++) {
                                String id1 = mRehabInfoList.get(i).getId();
                                if (id.equals(id1)) {
                                    mSelectedPositions.put(i,false);
                                }
                            }
                            rehabMultiSelectAdapter.notifyDataSetChanged();
                            if (updateSelectList !=null && updateSelectList.size() > 0){
                                rehabItemInfo.getId();
                                for (int i = 0; i < updateSelectList.size(); i++) {
                                    TaskItemInfo taskItemInfo1= updateSelectList.get(i);
                                    if (taskItemInfo1.getId().equals(rehabItemInfo.getId())&&taskItemInfo1.getName().equals(rehabItemInfo.getName())) {
                                        updateSelectList.remove(taskItemInfo1);
                                    }
                                }
                            }
                            selectDataList.remove(rehabItemInfo);
                            removeBookItem(rehabItemInfo.getId());
                            // As in initData's handler, the incoming list is cleared once nothing
                            // is checked, so save shows its tip.
                            if (selectDataList != null && selectDataList.size() == 0){
                                if (updateSelectList != null) {
                                    updateSelectList.clear();
                                }
                            }
                            checkedServiceListAdapter.notifyDataSetChanged();
                        }
                    });
                } else {//为没有选中状态
                    // Uncheck: clear the mark, drop each checked item sharing the clicked item's
                    // name, and drop its book entries by id.
                    RehabMultiSelectAdapter.mSelectedPositions.put(position, false);
                    rehabMultiSelectAdapter.notifyItemChanged(position);
                    for (int i = 0; i < selectDataList.size(); i++) {
                        RehabItemInfo rehabItemInfo = selectDataList.get(i);
                        if (mRehabItemInfo.getName().equals(rehabItemInfo.getName())) {
                            // i-- undoes the loop's step after a removal so the element that slid
                            // into index i is tested too. Example: [X, X2, Y] with X and X2 named
                            // alike: X is removed, X2 is then tested at index 0 and removed, then
                            // Y is kept.
                            selectDataList.remove(i--);
                        }
                    }
                    removeBookItem(mRehabItemInfo.getId());
                    //初始化复健服务列表适配器
                     checkedServiceListAdapter = new CheckedServiceListAdapter(MultiSelectServiceActivity.this,selectDataList);
                    // The checked list is rebuilt over selectDataList, with a delete handler that
                    // does the same work as the one in the check branch.
                    mRvSelectServiceList.setAdapter(checkedServiceListAdapter);
                    checkedServiceListAdapter.notifyDataSetChanged();
                    checkedServiceListAdapter.setOnItemDeleteClickListener(new CheckedServiceListAdapter.OnRecyclerViewItemClickListener() {
                        @Override
                        public void onDeleteItemClick(int position) {
                            RehabItemInfo rehabItemInfo = selectDataList.get(position);
                            bookingItemInfo = new TaskItemInfo();

                            bookingItemInfo.setId(mRehabItemInfo.getId());
                            bookingItemInfo.setName(mRehabItemInfo.getName());
                            bookingItemInfo.setRegimenName(mRehabItemInfo.getRegimenName());
                            bookingItemInfo.setCategoryName(oneCategory1Name);
                            bookingItemInfo.setRegimenId(twoRehabRegimenId);
                            bookingItemInfo.setRegimenName(twoRehabRegimenName);
                            SparseBooleanArray mSelectedPositions = RehabMultiSelectAdapter.mSelectedPositions;
                            String id = rehabItemInfo.getId();
                            for (int i = 0; i < mRehabInfoList.size(); i++) {
                                String id1 = mRehabInfoList.get(i).getId();
                                if (id.equals(id1)) {
                                    mSelectedPositions.put(i,false);
                                }
                            }
                            rehabMultiSelectAdapter.notifyDataSetChanged();
                            selectDataList.remove(rehabItemInfo);
                            removeBookItem(rehabItemInfo.getId());
                            if (updateSelectList != null && updateSelectList.size() > 0){
                                rehabItemInfo.getId();
                                for (int i = 0; i < updateSelectList.size(); i++) {
                                    TaskItemInfo taskItemInfo= updateSelectList.get(i);
                                    if (taskItemInfo.getId().equals(rehabItemInfo.getId())&&taskItemInfo.getName().equals(rehabItemInfo.getName())) {
                                        updateSelectList.remove(taskItemInfo);
                                    }
                                }
                            }
                            if (selectDataList != null && selectDataList.size() == 0 && updateSelectList != null){
                                    updateSelectList.clear();
                            }

                            checkedServiceListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
        // Marks are keyed by position, so items already checked are marked again against this list
        // by id.
        updateThreeSelected();
    }

    /**
     * Removes every book entry with the given id.
     */
    private void removeBookItem(String id) {
        // Walks backward so removing index i leaves the indices still to visit unchanged; id must
        // be non-null.
        for (int i = bookItemInfoList.size() - 1; i >= 0; i--) {
            if (id.equals(bookItemInfoList.get(i).getId())) {
                bookItemInfoList.remove(i);
            }
        }
    }

    /**
        * 将已选的服务项在第三级列表中标记为选中
        */
        private void updateThreeSelected() {
            // Does nothing until something is checked and the item grid exists. mRehabInfoList is
            // only set in updateSubRehabList, which also sets rehabMultiSelectAdapter, so past
            // this check the adapter is present.
            if (selectDataList == null || selectDataList.size() <= 0 || mRehabInfoList == null) {
                return;
            }
                // Matching is by id. A null entry in either list ends the whole scan, not just
                // that pair. Nothing is marked before mRehabInfoList has been loaded.
                for (int i = 0; i < selectDataList.size(); i++) {
                    for (int j = 0; j < mRehabInfoList.size(); j++) {
                        RehabItemInfo rehabItemInfo = selectDataList.get(i);
                        RehabItemInfo rehabItemInfo1 = mRehabInfoList.get(j);
                        if (rehabItemInfo == null) {
                            return;
                        }
                        if (rehabItemInfo1 == null) {
                            return;
                        }
                        if (rehabItemInfo.getId().equals(rehabItemInfo1.getId())) {
                            // Only sets marks to true; marks of items no longer checked are left
                            // as they were.
                            RehabMultiSelectAdapter.mSelectedPositions.put(j, true);
                            rehabMultiSelectAdapter.notifyItemChanged(j);
                        }
                    }
                }
        }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
                // Result of the search screen started with REQUEST_CODE_TO_SEARCH_SERVICE; "data"
                // holds one RehabItemInfo. An item already checked with the same id is not added
                // again, but isSearch is still set.
                if (resultCode == RESULT_OK && requestCode == Constant.REQUEST_CODE_TO_SEARCH_SERVICE) {
            // The extra is cast to RehabItemInfo; its category and regimen come from the search
            // screen, not from the current grid selection.
            RehabItemInfo rehabItemInfo =(RehabItemInfo) data.getSerializableExtra("data");
            boolean isExist = false;
            // Scans the whole list by id; isExist only ever turns true.
            for (RehabItemInfo selectedRehabItemInfo : selectDataList){
                if (selectedRehabItemInfo.getId().equals(rehabItemInfo.getId())){
                    isExist = true;
                }
            }
            if(!isExist){
                // The book entry copies the id, name, category and regimen so save can return the
                // search result with them.
                TaskItemInfo bookItemInfo = new TaskItemInfo();
                bookItemInfo.setId(rehabItemInfo.getId());
                bookItemInfo.setName(rehabItemInfo.getName());
                bookItemInfo.setCategoryId(rehabItemInfo.getCategoryId());
                bookItemInfo.setCategoryName(rehabItemInfo.getCategoryName());
                bookItemInfo.setRegimenId(rehabItemInfo.getRegimenId());
                bookItemInfo.setRegimenName(rehabItemInfo.getRegimenName());
                bookItemInfoList.add(bookItemInfo);
                searchDataList.add(rehabItemInfo);
                // Added to selectDataList, which the current checked adapter shows, so the notify
                // below displays it without a new adapter.
                selectDataList.add(rehabItemInfo);
                checkedServiceListAdapter.notifyDataSetChanged();
                // Marks the item in the grid if it is in the list shown now.
                updateThreeSelected();
            }


            isSearch=true;
        }
    }
}
