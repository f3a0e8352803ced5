/*
 * Lets the user pick several rehab service items, either through three linked grids (category,
 * regimen, item) or through a search screen, and returns the picks as a list of TaskItemInfo under
 * the "selectDataList" extra. initView reads the incoming picks and the doctor id and wires the
 * search and save buttons, and initData shows the incoming picks and requests the category list.
 * An OK category message builds the category and regimen grids in updateDataList1; tapping a
 * regimen requests its items, and an OK item message rebuilds the item grid in updateSubRehabList.
 * Picks are tracked in selectDataList (shown in the checked strip), in bookItemInfoList (grid
 * picks stamped with the category and regimen current at tap time) and in the static position
 * flags of RehabMultiSelectAdapter. Save merges these with the incoming list, drops repeats by id
 * or name, sets RESULT_OK and finishes.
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

/**
 * Extends BaseListActivity, so it has to supply the list-cache and image callbacks at the end of
 * the class; this screen returns 0 or null from them and ignores image loads.
 */
public class MultiSelectServiceActivityNew extends BaseListActivity {

    private RecyclerView mRvSelectOne;
    private RecyclerView mRvSelectTwo;
    private RecyclerView mRvSelectThree;
    private RehabAdapter mRehabAdapter1;
    private RehabTwoAdapter mRehabTwoAdapter;
    private RehabMultiSelectAdapter rehabMultiSelectAdapter;
    /**
     * Index of the category shown as selected when the category grid is built. It is not
     * reassigned anywhere in this class, so the first category is always the one whose regimens
     * are shown first.
     */
    private int onePosition = 0;
    // 默认切换项目都没选
    private int twoPosition = -1;
    private RecyclerView mRvSelectServiceList;
    private CheckedServiceListAdapter checkedServiceListAdapter;
    /**
     * Items shown in the checked strip. initData replaces it with the converted incoming list,
     * grid taps and search results append to it, and the delete and untick handlers remove from
     * it.
     */
    List<RehabItemInfo> selectDataList = new ArrayList<>();   //获取已选中项目
    /**
     * Assigned only by the "/rehab/item/show" receiver, so it stays null until the first OK item
     * message arrives.
     */
    private List<RehabItemInfo> mRehabItemInfoList;
    private List<RehabRegimen> regimenList;
    private List<RehabRegimen> regimenList1;
    private List<RehabRegimen> categoryInfoSubList;
    private List<RehabCategory> categoryInfoList;
    /**
     * The current category and regimen ids and names. updateSubRehabList stamps them onto every
     * grid pick, so they must be set before an item is tapped.
     */
    private String oneCategoryId;
    private String twoRehabRegimenId;
    private String oneCategory1Name;
    private String twoRehabRegimenName;
    private RehabItemInfo mRehabItemInfo;
    /**
     * Non-null items of the current item grid. Positions in this list are the keys of the static
     * RehabMultiSelectAdapter.mSelectedPositions flags.
     */
    private ArrayList<RehabItemInfo> mRehabInfoList;
    private Button mBtnSave;
    private String selectDoctorId;
    List<RehabItemInfo> searchDataList = new ArrayList<>(); //搜索之后的数据
    /**
     * One TaskItemInfo for each grid pick, carrying the category and regimen that were current
     * when it was tapped. Deletions remove entries by id through removeBookedItem.
     */
    List<TaskItemInfo> bookItemInfoList = new ArrayList<>();   //保存选中项目的分类信息
    /**
     * Filled by the save handler only when an incoming list exists. It then goes through
     * removeDuplicate, which works in place, so updateRemoveDuplicateList ends up as this same
     * list object.
     */
    List<TaskItemInfo> updateCheckedList = new ArrayList<>();   //改版服务数据,在之前选中的项目中选择和返回的所有服务包括搜索的
    List<TaskItemInfo> updateRemoveDuplicateList = new ArrayList<>();   //改版服务数据--去除重复的
    List<TaskItemInfo> checkedRemoveDuplicateList = new ArrayList<>();  //初始化服务数据--去除重复---------------
    /**
     * Used by the save handler when no incoming list exists. It is collected first and then
     * deduplicated into checkedRemoveDuplicateList.
     */
    List<TaskItemInfo> checkedItemInfoList = new ArrayList<>(); //初始化所有服务数据
    /**
     * The picks passed in by the caller under "selectDataList". It is null when the extra is
     * missing, and whether it is empty decides which save branch runs.
     */
    private List<TaskItemInfo> updateSelectList;
    /**
     * Set to true after any OK return from the search screen, even when the returned item was
     * already picked. It switches the save handler to its search branches.
     */
    private boolean isSearch = false;
    /**
     * The last TaskItemInfo built by a grid tap. The delete handlers overwrite it.
     */
    TaskItemInfo bookingItemInfo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select_service);
        // initView must run first, because initData reads the views, updateSelectList and
        // selectDoctorId that initView sets.
        initView();
        initData();
    }

    private void initData() {
        AppointMgr appointMgr = MyEngine.singleton().getAppointMgr();
        // Only the list held by AppointMgr at this moment is stored here. The grids are built
        // later from the list AppointMgr holds when the OK category message arrives.
        categoryInfoList = appointMgr.getCategoryInfoList();
        // The doctor id from the intent goes with every category and item request.
        appointMgr.requestRehabCategoryShow(selectDoctorId);
        GridLayoutManager manager = new GridLayoutManager(MultiSelectServiceActivityNew.this, 2);
        mRvSelectServiceList.setLayoutManager(manager);
        //不同界面进入，显示已选中的项目，默认显示接收的集合---------------------
        List<RehabItemInfo> checkedList = new ArrayList<>();
        //获取集合中的选中项目---------------------------------------------
        if (updateSelectList != null && updateSelectList.size() > 0) {
            // Each incoming TaskItemInfo becomes a RehabItemInfo carrying only id and name.
            // Category and regimen data stay in updateSelectList, which is why the save handler
            // looks back into it.
            for (int i = 0; i < updateSelectList.size(); i++) {
                TaskItemInfo taskItemInfo = updateSelectList.get(i);
                RehabItemInfo rehabInfo = new RehabItemInfo();
                rehabInfo.setId(taskItemInfo.getId());
                rehabInfo.setName(taskItemInfo.getName());
                checkedList.add(rehabInfo);
            }
        }
        // The same list object is also handed to CheckedServiceListAdapter just below.
        selectDataList = checkedList;    //刷选中项目

        checkedServiceListAdapter = new CheckedServiceListAdapter(MultiSelectServiceActivityNew.this, checkedList);
        mRvSelectServiceList.setAdapter(checkedServiceListAdapter);
        //删除已选中的项目----------------------------------
        checkedServiceListAdapter.setOnItemDeleteClickListener(new CheckedServiceListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onDeleteItemClick(int position) {
                // position indexes selectDataList, the list behind the checked strip.
                RehabItemInfo rehabInfo = selectDataList.get(position);

                SparseBooleanArray selectArray = RehabMultiSelectAdapter.mSelectedPositions;
                String name = rehabInfo.getId();
                // Clears the grid flag of every position whose item has the deleted id. The null
                // guard is needed because mRehabInfoList does not exist until updateSubRehabList
                // has run.
                for (int y = 0; mRehabInfoList != null && y < mRehabInfoList.size(); y++) {
                    RehabItemInfo rehabInfo2 = mRehabInfoList.get(y);
                    if (name.equals(rehabInfo2.getId())) {
                        selectArray.put(y, false);
                    }
                }
                if (rehabMultiSelectAdapter != null) {
                    rehabMultiSelectAdapter.notifyDataSetChanged();
                }
                // List.remove(Object) drops the first element equal to rehabInfo, which is the
                // element just read at position.
                selectDataList.remove(rehabInfo);
                checkedServiceListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds the category and regimen grids from the category list AppointMgr holds now, and wires
     * their tap handlers. The category receiver calls it after each OK message, and it does
     * nothing when the list is empty.
     */
    private void updateDataList1() {
        List<RehabCategory> categoryInfo = MyEngine.singleton().getAppointMgr().getCategoryInfoList();
        if (!categoryInfo.isEmpty()) {
            mRehabAdapter1 = new RehabAdapter(MultiSelectServiceActivityNew.this, categoryInfo);
            // Marks onePosition (0) without a notify because the adapter has not been attached
            // yet; it is attached two lines below.
            mRehabAdapter1.setSelectedPositionNoNotify(onePosition, categoryInfo);
            GridLayoutManager manager = new GridLayoutManager(this, 2);
            mRvSelectOne.setLayoutManager(manager);
            mRvSelectOne.setAdapter(mRehabAdapter1);
            // onePosition is 0 and the list is non-empty here, so this get cannot go out of range.
            RehabCategory rehabInfo = categoryInfo.get(onePosition);
            oneCategoryId = rehabInfo.getId();
            oneCategory1Name = rehabInfo.getName();


            if (!categoryInfo.isEmpty()) {
                regimenList = categoryInfo.get(onePosition).getRegimenList();
                // The regimen grid shows the regimens of the category at onePosition and starts
                // with selection twoPosition (-1).
                mRehabTwoAdapter = new RehabTwoAdapter(MultiSelectServiceActivityNew.this, regimenList);
                mRehabTwoAdapter.setSelectedPositionNoNotify(twoPosition, regimenList);
                GridLayoutManager manager2 = new GridLayoutManager(MultiSelectServiceActivityNew.this, 2);
                mRvSelectTwo.setLayoutManager(manager2);
                mRvSelectTwo.setAdapter(mRehabTwoAdapter);
            }
            // Builds the item grid from whatever items AppointMgr already holds, before any
            // regimen has been tapped in this build.
            updateSubRehabList();


            // This listener belongs to this adapter object only. A category tap replaces
            // mRehabTwoAdapter with a new adapter that has its own listener over regimenList1.
            mRehabTwoAdapter.setOnItemClickListener(new RehabTwoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (regimenList != null && !regimenList.isEmpty()) {
                        RehabRegimen info = regimenList.get(position);
                        // The regimen id and name are set before the request, so grid picks made
                        // from now on are stamped with this regimen.
                        twoRehabRegimenId = info.getId();
                        twoRehabRegimenName = info.getName();
                        mRehabTwoAdapter.setSelectedPositionNoNotify(position, regimenList);
                        MyEngine.singleton().getAppointMgr().requestRehabSubItemShow(
                                oneCategoryId, twoRehabRegimenId, selectDoctorId);
                        // The grid built here uses mRehabItemInfoList as last stored, which is
                        // null before the first item message. The "/rehab/item/show" receiver
                        // rebuilds the grid through updateSubRehabList when an OK message arrives.
                        rehabMultiSelectAdapter = new RehabMultiSelectAdapter(MultiSelectServiceActivityNew.this, mRehabItemInfoList);
                        GridLayoutManager manager = new GridLayoutManager(MultiSelectServiceActivityNew.this, 2);
                        mRvSelectThree.setLayoutManager(manager);
                        mRvSelectThree.setAdapter(rehabMultiSelectAdapter);

                        mRehabTwoAdapter.notifyDataSetChanged();
                        rehabMultiSelectAdapter.notifyDataSetChanged();
                    }
                }
            });
            if (categoryInfoSubList != null && !categoryInfoSubList.isEmpty()) {
                RehabRegimen info = categoryInfoSubList.get(twoPosition);
                String _id = info.getId();
                AppointMgr appointMgr = MyEngine.singleton().getAppointMgr();
                appointMgr.requestRehabSubItemShow(_id, twoRehabRegimenId, selectDoctorId);
                appointMgr.getRehabItemInfoList();
                rehabMultiSelectAdapter = new RehabMultiSelectAdapter(MultiSelectServiceActivityNew.this, mRehabItemInfoList);
                //选中已选中项目---------------------------------------------
                updateSubRehabList();
            }
            // A category tap swaps in that category's regimens with a fresh regimen adapter and
            // listener, then loads the items of its first regimen.
            mRehabAdapter1.setOnItemClickListener(new RehabAdapter.OnItemClickListener() {
                private List<CategoryInfo> categoryInfoSubList;

                @Override
                public void onItemClick(View view, int position) {
                    if (!categoryInfo.isEmpty()) {
                        // position indexes the categoryInfo list that this grid was built from,
                        // not a list fetched again at tap time.
                        RehabCategory rehabInfo = categoryInfo.get(position);
                        oneCategoryId = rehabInfo.getId();
                        oneCategory1Name = rehabInfo.getName();
                        regimenList1 = rehabInfo.getRegimenList();
                        // regimenList1 holds the tapped category's regimens. The new adapter again
                        // starts from twoPosition (-1).
                        mRehabTwoAdapter = new RehabTwoAdapter(MultiSelectServiceActivityNew.this, regimenList1);
                        mRehabTwoAdapter.setSelectedPositionNoNotify(twoPosition, regimenList1);
                        GridLayoutManager manager2 = new GridLayoutManager(MultiSelectServiceActivityNew.this, 2);
                        mRvSelectTwo.setLayoutManager(manager2);
                        mRvSelectTwo.setAdapter(mRehabTwoAdapter);

                        // Works like the first regimen listener but reads regimenList1. Here the
                        // request is sent before the selection is set; neither step depends on the
                        // other.
                        mRehabTwoAdapter.setOnItemClickListener(new RehabTwoAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                if (regimenList1 != null && !regimenList1.isEmpty()) {
                                    RehabRegimen info = regimenList1.get(position);
                                    twoRehabRegimenId = info.getId();
                                    twoRehabRegimenName = info.getName();
                                    MyEngine.singleton().getAppointMgr().requestRehabSubItemShow(
                                            oneCategoryId, twoRehabRegimenId, selectDoctorId);
                                    mRehabTwoAdapter.setSelectedPositionNoNotify(position, regimenList1);
                                    rehabMultiSelectAdapter = new RehabMultiSelectAdapter(MultiSelectServiceActivityNew.this, mRehabItemInfoList);
                                    GridLayoutManager manager = new GridLayoutManager(MultiSelectServiceActivityNew.this, 2);
                                    mRvSelectThree.setLayoutManager(manager);
                                    mRvSelectThree.setAdapter(rehabMultiSelectAdapter);

                                    mRehabTwoAdapter.notifyDataSetChanged();
                                    rehabMultiSelectAdapter.notifyDataSetChanged();

                                }

                            }
                        });
                    }
                    // Requests the items of the tapped category's first regimen, so the item grid
                    // fills without a second tap. twoRehabRegimenId and twoRehabRegimenName are
                    // set to that regimen.
                    if (regimenList1 != null && !regimenList1.isEmpty()) {
                        RehabRegimen info = regimenList1.get(0);
                        String _id = info.getId();
                        twoRehabRegimenId = _id;
                        twoRehabRegimenName = info.getName();
                        MyEngine.singleton().getAppointMgr().requestRehabSubItemShow(
                                oneCategoryId, _id, selectDoctorId);
                        // No setSelectedPositionNoNotify(0, ...) call is made here, even though
                        // twoRehabRegimenId now names the first regimen.
                        rehabMultiSelectAdapter = new RehabMultiSelectAdapter(MultiSelectServiceActivityNew.this, mRehabItemInfoList);
                        GridLayoutManager manager2 = new GridLayoutManager(MultiSelectServiceActivityNew.this, 2);
                        mRvSelectThree.setLayoutManager(manager2);
                        mRvSelectThree.setAdapter(rehabMultiSelectAdapter);
                        rehabMultiSelectAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private void initView() {
        initTitle("选择服务");
        Intent intent = getIntent();
        // Unchecked cast of the serializable extra. The result is null when the caller sent no
        // "selectDataList".
        updateSelectList = (List<TaskItemInfo>) intent.getSerializableExtra("selectDataList");
        selectDoctorId = intent.getStringExtra("key_doctor_id");
        // Placeholder; a grid tap replaces it with the tapped item before the delete handlers read
        // it.
        mRehabItemInfo = new RehabItemInfo();
        // The search icon opens SearchServiceActivity. onActivityResult adds the single item it
        // returns.
        mTitleBar.setRightTool(TitleBar.TOOL_IMAGE, R.mipmap.ic_search_black).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MultiSelectServiceActivityNew.this, SearchServiceActivity.class);
                // The request code REQUEST_CODE_TO_SEARCH_SERVICE is handled in onActivityResult.
                startActivityForResult(intent, Constant.REQUEST_CODE_TO_SEARCH_SERVICE);
            }
        });
        // The views must be found here, before initData sets their layout managers and adapters.
        mRvSelectServiceList = (RecyclerView) findViewById(R.id.rv_checked_list);
        mRvSelectOne = (RecyclerView) findViewById(R.id.rv_select_one);
        mRvSelectTwo = (RecyclerView) findViewById(R.id.rv_select_two);
        mRvSelectThree = (RecyclerView) findViewById(R.id.rv_select_three);
        mBtnSave = (Button) findViewById(R.id.btn_save);

        // Save builds the result list from the incoming picks, the grid picks and the search
        // picks, depending on updateSelectList and isSearch. It finishes with RESULT_OK unless no
        // incoming list exists and nothing is picked.
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                //updateSelectList,从上一个界面获取的服务项目
                if (updateSelectList != null && updateSelectList.size() > 0) {
                    // On the search path every selected item is converted. An item picked in the
                    // grid or passed in by the caller keeps that entry.
                    if (isSearch) {  //如果是item搜索   返回searchDataList
                        for (int s = 0; s < selectDataList.size(); s++) {
                            RehabItemInfo rehabItemInfo = selectDataList.get(s);
                            TaskItemInfo taskItemInfo = new TaskItemInfo();
                            taskItemInfo.setId(rehabItemInfo.getId());
                            taskItemInfo.setName(rehabItemInfo.getName());
                            taskItemInfo.setCategoryId(rehabItemInfo.getCategoryId());
                            taskItemInfo.setRegimenId(rehabItemInfo.getRegimenId());
                            taskItemInfo.setName(rehabItemInfo.getName());
                            taskItemInfo.setCategoryName(rehabItemInfo.getCategoryName());
                            taskItemInfo.setRegimenName(rehabItemInfo.getRegimenName());
                            // Example: incoming [A id1], grid pick B id2, search pick C id3, so
                            // selectDataList is [A, B, C]. A is found in updateSelectList and B in
                            // bookItemInfoList, so both keep their full entries; C is not found,
                            // so the new TaskItemInfo built from C's fields is added.
                            TaskItemInfo knownItemInfo = findTaskItem(rehabItemInfo.getId());
                            updateCheckedList.add(knownItemInfo != null ? knownItemInfo : taskItemInfo);
                        }
                    } else {  //不是item搜索的选择项目，返回selectDataList
                        // If every pick was deleted, nothing is added here, and the incoming-list
                        // branch still returns an empty list with RESULT_OK.
                        if (selectDataList != null && selectDataList.size() > 0) {
                            // With grid picks, the entries of bookItemInfoList whose name is still
                            // in selectDataList are added first. Then all of bookItemInfoList is
                            // added, then the incoming items whose name is still in
                            // selectDataList. The repeats are collapsed by
                            // removeDuplicate before the result is put in the intent. Matching
                            // here is by name, not id.
                            if (bookItemInfoList != null && bookItemInfoList.size() > 0) {
                                //老集合
                                for (int i = 0; i < bookItemInfoList.size(); i++) {
                                    TaskItemInfo bookingItemInfo = bookItemInfoList.get(i);
                                    TaskItemInfo taskItemInfo = new TaskItemInfo();
                                    //之前选中的初始化的集合
                                    for (int j = 0; j < selectDataList.size(); j++) {
                                        RehabItemInfo rehabItemInfo = selectDataList.get(j);
                                        if (rehabItemInfo.getName().equals(bookingItemInfo.getName())) {
                                            taskItemInfo.setId(rehabItemInfo.getId());
                                            taskItemInfo.setName(rehabItemInfo.getName());
                                            taskItemInfo.setCategoryId(bookingItemInfo.getCategoryId());
                                            taskItemInfo.setRegimenId(bookingItemInfo.getRegimenId());
                                            taskItemInfo.setName(bookingItemInfo.getName());
                                            taskItemInfo.setCategoryName(bookingItemInfo.getCategoryName());
                                            taskItemInfo.setRegimenName(bookingItemInfo.getRegimenName());
                                            // The booked entry is added once for each
                                            // selectDataList entry with the same name.
                                            // removeDuplicate later keeps only the first copy.
                                            updateCheckedList.add(bookingItemInfo);
                                        }
                                    }
                                }
                                if (bookItemInfoList != null && bookItemInfoList.size() > 0) {
                                    for (int k = 0; k < bookItemInfoList.size(); k++) {
                                        updateCheckedList.add(bookItemInfoList.get(k));
                                    }
                                }
                                //遍历完成之后再遍历选中的updateSelectList集合，将对象添加进去
                                for (int l = 0; l < updateSelectList.size(); l++) {
                                    for (int r = 0; r < selectDataList.size(); r++) {
                                        if (selectDataList.get(r).getName().equals(updateSelectList.get(l).getName())) {
                                            updateCheckedList.add(updateSelectList.get(l));
                                        }
                                    }
                                }
                            } else if (isSearch) { //bookItemInfoList为空，且搜索item
                                for (int m = 0; m < selectDataList.size(); m++) {
                                    TaskItemInfo taskItemInfo = new TaskItemInfo();
                                    RehabItemInfo rehabItemInfo = selectDataList.get(m);
                                    taskItemInfo.setId(rehabItemInfo.getId());
                                    taskItemInfo.setName(rehabItemInfo.getName());
                                    taskItemInfo.setCategoryId(rehabItemInfo.getCategoryId());
                                    taskItemInfo.setRegimenId(rehabItemInfo.getRegimenId());
                                    taskItemInfo.setName(rehabItemInfo.getName());
                                    taskItemInfo.setCategoryName(rehabItemInfo.getCategoryName());
                                    taskItemInfo.setRegimenName(rehabItemInfo.getRegimenName());
                                    updateCheckedList.add(taskItemInfo);
                                }
                            } else {  //bookItemInfoList为空，且不是搜索item
                                // With no grid picks, an incoming item is kept only if its name is
                                // still in selectDataList. It is added once per matching entry, in
                                // incoming order, and repeats are removed below.
                                for (int n = 0; n < updateSelectList.size(); n++) {
                                    TaskItemInfo updateselItemInfo = updateSelectList.get(n);
                                    TaskItemInfo newItemInfo = new TaskItemInfo();
                                    for (int o = 0; o < selectDataList.size(); o++) {
                                        RehabItemInfo rehabItemInfo = selectDataList.get(o);
                                        if (rehabItemInfo.getName().equals(updateselItemInfo.getName())) {
                                            newItemInfo.setId(rehabItemInfo.getId());
                                            newItemInfo.setName(rehabItemInfo.getName());
                                            newItemInfo.setCategoryId(updateselItemInfo.getCategoryId());
                                            newItemInfo.setRegimenId(updateselItemInfo.getRegimenId());
                                            newItemInfo.setName(rehabItemInfo.getName());
                                            newItemInfo.setCategoryName(rehabItemInfo.getCategoryName());
                                            newItemInfo.setRegimenName(rehabItemInfo.getRegimenName());
                                            updateCheckedList.add(updateselItemInfo);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    //remove重复元素
                    updateRemoveDuplicateList = removeDuplicate(updateCheckedList);
                    // Because removeDuplicate keeps the first occurrence, the order of the adds
                    // above decides which copy is returned. In the search branch the selected
                    // items are added in the order of selectDataList.
                    intent.putExtra("selectDataList", (Serializable) updateRemoveDuplicateList);


                } else {   //updateSelectList为空   尚未选择项目编辑
                    // No incoming list. At least one pick is needed, otherwise the tip below is
                    // shown and the screen stays open.
                    if (selectDataList != null && selectDataList.size() > 0) {
                        if (isSearch) {  //若updateSelectList为空，且搜索item,selectDataList
                            for (int q = 0; q < selectDataList.size(); q++) {
                                TaskItemInfo taskItemInfo = new TaskItemInfo();
                                RehabItemInfo rehabItemInfo = selectDataList.get(q);
                                taskItemInfo.setId(rehabItemInfo.getId());
                                taskItemInfo.setName(rehabItemInfo.getName());
                                taskItemInfo.setCategoryId(rehabItemInfo.getCategoryId());
                                taskItemInfo.setRegimenId(rehabItemInfo.getRegimenId());
                                taskItemInfo.setName(rehabItemInfo.getName());
                                taskItemInfo.setCategoryName(rehabItemInfo.getCategoryName());
                                taskItemInfo.setRegimenName(rehabItemInfo.getRegimenName());
                                // Each pick is converted from the RehabItemInfo's own category and
                                // regimen fields. Running removeDuplicate after every add mutates
                                // checkedItemInfoList in place, so checkedRemoveDuplicateList ends
                                // up as that list object.
                                checkedItemInfoList.add(taskItemInfo);
                                //去除重复元素，用于初始化选择项目--------------------
                                checkedRemoveDuplicateList = removeDuplicate(checkedItemInfoList);
                            }
                        } else { //若updateSelectList为空，且不是搜索item,
                            //先遍历老集合，判断name与初始化的集合比较
                            for (int p = 0; p < bookItemInfoList.size(); p++) {
                                TaskItemInfo bookingItemInfo = bookItemInfoList.get(p);
                                for (int w = 0; w < selectDataList.size(); w++) {
                                    RehabItemInfo rehabItemInfo = selectDataList.get(w);
                                    if (rehabItemInfo.getName().equals(bookingItemInfo.getName())) {
                                        checkedItemInfoList.add(bookingItemInfo);
                                    }
                                }
                            }
                            // contains relies on TaskItemInfo.equals. The removeDuplicate call
                            // below also collapses entries that share an id or a name.
                            if (checkedItemInfoList != null && checkedItemInfoList.size() > 0) {
                                for (int x = 0; x < checkedItemInfoList.size(); x++) {
                                    TaskItemInfo checkItemInfo2 = checkedItemInfoList.get(x);
                                    if (!checkedRemoveDuplicateList.contains(checkItemInfo2)) {
                                        checkedRemoveDuplicateList.add(checkItemInfo2);
                                    }
                                }
                            }
                            //去除重复元素，返回初始化选项项目----------------------
                            checkedRemoveDuplicateList = removeDuplicate(checkedRemoveDuplicateList);

                        }
                        // An empty checkedRemoveDuplicateList cannot reach here from the
                        // non-search path only if some grid pick matched by name; otherwise the
                        // returned list is empty.
                        intent.putExtra("selectDataList", (Serializable) checkedRemoveDuplicateList);
                    } else {
                        // Returning before setResult leaves the activity open with no result set.
                        Constant.showTipInfo(MultiSelectServiceActivityNew.this, "请至少一种选择服务项");
                        return;
                    }
                }
                // The result is set before finish so the caller receives it. AppManager is also
                // told to drop this activity.
                MultiSelectServiceActivityNew.this.setResult(RESULT_OK, intent);
                MultiSelectServiceActivityNew.this.finish();
                AppManager.getInstance().finishActivity(MultiSelectServiceActivityNew.this);
            }
        });
    }

    /**
     * 去除list中id或name重复的元素
     */
    public static List removeDuplicate(List<TaskItemInfo> list)  {
        // For each i, scans j from the end down to i + 1 and removes any later entry whose id or
        // name equals entry i's, so the first occurrence wins. Going backwards keeps the indexes
        // below j valid after a removal. Example: [A id1 "x", B id2 "y", C id1 "z", D id3 "y"];
        // i=0 removes C (same id), i=1 removes D (same name), leaving [A, B]. The list passed in
        // is changed and returned. Entries need non-null ids, and non-null names where ids differ.
        for ( int i = 0 ; i  <  list.size()  -   1 ; i ++ )  {
            for ( int j  =  list.size()  -   1 ; j  >  i; j -- )  {
                if  (list.get(j).getId().equals(list.get(i).getId())  ||  list.get(j).getName().equals(list.get(i).getName())) {
                    list.remove(j);
                }
            }  
        }
        return list;
    }

    /**
     * Returns the first entry with this id, looking in the grid picks before the incoming list, or
     * null when there is none. id must be non-null, and updateSelectList must be non-null; the
     * only caller runs inside the non-empty check.
     */
    private TaskItemInfo findTaskItem(String id) {
        for (TaskItemInfo info : bookItemInfoList) {
            if (id.equals(info.getId())) {
                return info;
            }
        }
        for (TaskItemInfo info : updateSelectList) {
            if (id.equals(info.getId())) {
                return info;
            }
        }
        return null;
    }

    private void removeBookedItem(String id) {
        // Removes every entry with this id. Iterating from the end keeps the remaining indexes
        // valid after each removal.
        for (int i = bookItemInfoList.size() - 1; i >= 0; i--) {
            if (id.equals(bookItemInfoList.get(i).getId())) {
                bookItemInfoList.remove(i);
            }
        }
    }

    /**
     * Rebuilds the item grid from the items AppointMgr holds now and wires the tick, untick and
     * delete handlers. It then re-marks items that are already picked.
     */
    private void updateSubRehabList() {
        List<RehabItemInfo> rehabItemInfoList = MyEngine.singleton().getAppointMgr().getRehabItemInfoList();
        // A fresh list on each call, so grid positions restart at 0 while the static flags stay
        // keyed by position.
        mRehabInfoList = new ArrayList<>();
        if (rehabItemInfoList != null && rehabItemInfoList.size() > 0) {
            for (int i = 0; i < rehabItemInfoList.size(); i++) {
                RehabItemInfo rehabItemInfo = rehabItemInfoList.get(i);
                if (rehabItemInfo != null) {
                    mRehabInfoList.add(rehabItemInfo);
                }
            }
        }
        GridLayoutManager manager2 = new GridLayoutManager(MultiSelectServiceActivityNew.this, 2);
        mRvSelectThree.setLayoutManager(manager2);
        rehabMultiSelectAdapter = new RehabMultiSelectAdapter(MultiSelectServiceActivityNew.this, mRehabInfoList);
        mRvSelectThree.setAdapter(rehabMultiSelectAdapter);
        rehabMultiSelectAdapter.notifyDataSetChanged();

        rehabMultiSelectAdapter.setOnItemClickListener(new RehabMultiSelectAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onTitleItemClick(int position) {
                // mRehabItemInfo keeps the last tapped item; the untick branch below reads it.
                mRehabItemInfo = mRehabInfoList.get(position);
                // SparseBooleanArray.get returns false for a key that was never put, so an item
                // never flagged counts as unticked.
                boolean isSelected = RehabMultiSelectAdapter.mSelectedPositions.get(position);
                if (!isSelected) {
                    RehabMultiSelectAdapter.mSelectedPositions.put(position, true);
                    rehabMultiSelectAdapter.notifyItemChanged(position);

                    //获取选中项目
                    selectDataList.add(mRehabItemInfo);

                    // The booked copy takes the category and regimen ids and names current at this
                    // moment. If no regimen has been chosen yet, twoRehabRegimenId and
                    // twoRehabRegimenName are still null.
                    bookingItemInfo = new TaskItemInfo();
                    bookingItemInfo.setId(mRehabItemInfo.getId());
                    bookingItemInfo.setName(mRehabItemInfo.getName());
                    bookingItemInfo.setCategoryId(oneCategoryId);
                    bookingItemInfo.setCategoryName(oneCategory1Name);
                    bookingItemInfo.setRegimenId(twoRehabRegimenId);
                    bookingItemInfo.setRegimenName(twoRehabRegimenName);
                    bookItemInfoList.add(bookingItemInfo);

                    // 刷新已选中项目
                    checkedServiceListAdapter = new CheckedServiceListAdapter(MultiSelectServiceActivityNew.this, selectDataList);
                    mRvSelectServiceList.setAdapter(checkedServiceListAdapter);
                    //删除选中项目---------------------------------
                    checkedServiceListAdapter.setOnItemDeleteClickListener(new CheckedServiceListAdapter.OnRecyclerViewItemClickListener() {
                        @Override
                        public void onDeleteItemClick(int position) {
                            // position indexes selectDataList.
                            RehabItemInfo rehabInfo = selectDataList.get(position);
                            bookingItemInfo = new TaskItemInfo();
                            bookingItemInfo.setId(mRehabItemInfo.getId());
                            bookingItemInfo.setName(mRehabItemInfo.getName());
                            bookingItemInfo.setCategoryId(oneCategoryId);
                            bookingItemInfo.setRegimenId(twoRehabRegimenId);
                            SparseBooleanArray selectArray = RehabMultiSelectAdapter.mSelectedPositions;
                            String name = rehabInfo.getId();
                            // Clears the flag at every grid position holding the deleted id, then
                            // removes the item from both selectDataList and bookItemInfoList.
                            for (int y = 0; y < mRehabInfoList.size(); y++) {
                                RehabItemInfo rehabInfo2 = mRehabInfoList.get(y);
                                if (name.equals(rehabInfo2.getId())) {
                                    selectArray.put(y, false);
                                }
                            }
                            rehabMultiSelectAdapter.notifyDataSetChanged();
                            selectDataList.remove(rehabInfo);
                            removeBookedItem(rehabInfo.getId());
                            checkedServiceListAdapter.notifyDataSetChanged();

                        }
                    });
                } else {
                    RehabMultiSelectAdapter.mSelectedPositions.put(position,false);
                    rehabMultiSelectAdapter.notifyItemChanged(position);
                    // Removes every strip entry with the tapped item's name. remove(i--) steps the
                    // index back so the element shifted into slot i is not skipped.
                    for (int i = 0; i < selectDataList.size(); i++) {
                        RehabItemInfo rehabInfo1 = selectDataList.get(i);
                        if (mRehabItemInfo.getName().equals(rehabInfo1.getName())) {
                            selectDataList.remove(i--);
                        }
                    }
                    // Grid picks are removed by id, while the strip above is cleaned by name.
                    removeBookedItem(mRehabItemInfo.getId());
                    checkedServiceListAdapter = new CheckedServiceListAdapter(MultiSelectServiceActivityNew.this, selectDataList);
                    mRvSelectServiceList.setAdapter(checkedServiceListAdapter);
                    checkedServiceListAdapter.notifyDataSetChanged();
                    //删除选中项目--------------------------------------------
                    checkedServiceListAdapter.setOnItemDeleteClickListener(new CheckedServiceListAdapter.OnRecyclerViewItemClickListener() {
                        @Override
                        public void onDeleteItemClick(int position) {
                            RehabItemInfo rehabInfo = selectDataList.get(position);
                            bookingItemInfo = new TaskItemInfo();
                            bookingItemInfo.setId(mRehabItemInfo.getId());
                            bookingItemInfo.setName(mRehabItemInfo.getName());
                            bookingItemInfo.setRegimenName(mRehabItemInfo.getRegimenName());
                            bookingItemInfo.setCategoryName(oneCategory1Name);
                            bookingItemInfo.setRegimenId(twoRehabRegimenId);
                            bookingItemInfo.setRegimenName(twoRehabRegimenName);
                            SparseBooleanArray selectArray = RehabMultiSelectAdapter.mSelectedPositions;
                            String name = rehabInfo.getId();
                            for (int y = 0; y < mRehabInfoList.size(); y++) {
                                RehabItemInfo rehabInfo2 = mRehabInfoList.get(y);
                                if (name.equals(rehabInfo2.getId())) {
                                    selectArray.put(y, false);
                                }
                            }
                            rehabMultiSelectAdapter.notifyDataSetChanged();
                            selectDataList.remove(rehabInfo);
                            removeBookedItem(rehabInfo.getId());
                            checkedServiceListAdapter.notifyDataSetChanged();

                        }
                    });

                }
            }
        });
        // Runs after the listener is set, ticking the items of the new grid that are already in
        // selectDataList, including incoming and search picks.
        updateThreeSelected();

    }

    /**
     * For each picked item and each grid item with the same id, sets that grid position's flag and
     * refreshes the cell. Ids of picked items must be non-null.
     */
    private void updateThreeSelected() {
        if (selectDataList != null && selectDataList.size() > 0 && mRehabInfoList != null) {
            for (int i = 0; i < selectDataList.size(); i++) {
                for (int j = 0; j < mRehabInfoList.size(); j++) {
                    RehabItemInfo sameInfo = selectDataList.get(i);
                    RehabItemInfo mRehabInfo = mRehabInfoList.get(j);
                    if (null == sameInfo || null == mRehabInfo) {
                        // A null entry in either list stops all further marking, not just the
                        // current pair.
                        return;
                    }
                    if (sameInfo.getId().equals(mRehabInfo.getId())) {
                        RehabMultiSelectAdapter.mSelectedPositions.put(j, true);
                        rehabMultiSelectAdapter.notifyItemChanged(j);

                    }
                }
            }
        }
    }

    /**
     * Required by BaseListActivity. This screen uses no paging type or local cache directory, so
     * it returns 0 here and null below.
     */
    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    /**
     * The image and avatar callbacks are empty because this screen loads no images.
     */
    @Override
    protected void onImageLoaded(View view, int idx, String iconFile,
                                 int total, Bitmap newAvatar) {
    }

    @Override
    protected void onAvatarLoaded(View view, int idx, String iconFile,
                                  Bitmap newAvatar) {
    }

    /**
     * Handles the single item returned by the search screen; other request codes and non-OK
     * results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constant.REQUEST_CODE_TO_SEARCH_SERVICE:
                    // On RESULT_OK the search screen is expected to send an intent with the picked
                    // RehabItemInfo under "data".
                    RehabItemInfo itemInfo = (RehabItemInfo) data.getSerializableExtra("data");
                    boolean repeatFlag = false;
                    // The repeat check is by id. Example: picks [A id1, B id2] and a returned id2
                    // set repeatFlag, so nothing is added.
                    for (RehabItemInfo rehabInfo : selectDataList) {
                        if (rehabInfo.getId().equals(itemInfo.getId())) {
                            repeatFlag = true;
                        }
                    }
                    if (!repeatFlag) {
                        searchDataList.add(itemInfo);
                        selectDataList.add(itemInfo);
                        checkedServiceListAdapter.notifyDataSetChanged();
                        // If the found item is in the current grid, its cell is ticked too.
                        updateThreeSelected();
                    }
                    // Set even when the item was a repeat, so the save handler takes its search
                    // branches.
                    isSearch = true;
                    break;
            }
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        // Each receiver hides the wait dialog first, so the dialog closes on both OK and error
        // messages.
        registerMsgReceiver("/rehab/item/category/show", new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (BaseActivity.isMsgOK(msg)) {
                    // The grids are built only here, once AppointMgr holds the category data.
                    updateDataList1();
                } else if (BaseActivity.isMsgError(msg)) {
                    Constant.showError(MultiSelectServiceActivityNew.this, msg);
                }
            }
        });
        registerMsgReceiver("/rehab/item/show", new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (BaseActivity.isMsgOK(msg)) {
                    AppointMgr appointMgr = MyEngine.singleton().getAppointMgr();
                    // The stored list is what the regimen tap handlers use for their interim grid.
                    // updateSubRehabList reads AppointMgr again and rebuilds the grid and its
                    // flags.
                    mRehabItemInfoList = appointMgr.getRehabItemInfoList();
                    updateSubRehabList();
                } else if (BaseActivity.isMsgError(msg)) {
                    Constant.showError(MultiSelectServiceActivityNew.this, msg);
                }
            }
        });

    }

}
