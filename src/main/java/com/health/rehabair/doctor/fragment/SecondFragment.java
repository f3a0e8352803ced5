/*
 * Shows a three-level picker of rehab services (categories, then the regimens of a category, then
 * the items of a regimen), each in a two-column grid. Data arrives in two steps through
 * AppointMgr. initData requests the categories, and the "/rehab/item/category/show" reply builds
 * the first two grids and requests the items of the first regimen. The "/rehab/item/show" reply
 * then builds or refreshes the item grid. The current category and regimen ids and names are kept
 * in fields so each tapped item is tagged with them before it joins selectDataList. Selections go
 * to the host through OnPassValueToActivityListener2, and the host sends back dropped items and
 * already-chosen items through onActivity2FragmentListener.
 */
package com.health.rehabair.doctor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.health.client.common.BaseFragment;
import com.health.client.common.engine.AppointMgr;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.adapter.RehabCategoryAdapter;
import com.health.rehabair.doctor.adapter.RehabThreeAdapter;
import com.health.rehabair.doctor.adapter.RehabThreeSelectAdapter;
import com.health.rehabair.doctor.adapter.RehabTwoAdapter;
import com.health.rehabair.doctor.engine.MyEngine;
import com.jalvofen.health.core.domain.rehab.RehabCategory;
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;
import com.jalvofen.health.core.domain.rehab.RehabRegimen;

import java.util.ArrayList;
import java.util.List;

public class SecondFragment extends BaseFragment implements onActivity2FragmentListener {

    /**
     * Host callback, taken from the context in onAttach and replaceable through
     * setPassValueToActivityListener.
     */
    public OnPassValueToActivityListener2 passValueToActivityListener;

    //controls
    private RecyclerView mRvSelectOne;
    private RecyclerView mRvSelectTwo;
    private RecyclerView mRvSelectThree;

    private RehabCategoryAdapter mCategoryAdapter;
    private RehabTwoAdapter mRehabTwoAdapter;
    private RehabThreeAdapter mRehabThreeAdapter;

    /**
     * Categories as last read from AppointMgr; null until the category reply has been handled.
     */
    private List<RehabCategory> categoryInfoList;
    /**
     * Regimens of the current category; replaced by that category's own list on each category tap.
     */
    private List<RehabRegimen> regimenList = new ArrayList<>();
    /**
     * Items of the current regimen as last read from AppointMgr; the item click handler indexes
     * into this list by adapter position.
     */
    private List<RehabItemInfo> mRehabItemInfos = new ArrayList<>();

    /**
     * Doctor id from the engine config, sent with every item request.
     */
    private String selectDoctorId;
    /**
     * Id and name of the current regimen and category; onTitleItemClick copies these onto an item
     * when it is selected, so they must match what the grids show.
     */
    private String twoRehabRegimenId;
    private String twoRehabRegimenName;
    private String oneCategoryId;
    private String oneCategory1Name;

    /**
     * Items the host already holds, passed in through onPassDataListAction and matched by id
     * against the current grid to restore checked state.
     */
    private List<RehabItemInfo> dataList = new ArrayList<>();
    private int categoryPosition = 0;
    /**
     * Used as the initial category selection in setCategoryList; it is never reassigned in this
     * class, so the first category is always preselected.
     */
    private int countryPosition = 0;
    private int provincePosition = 0;
    private int cityPosition = 0;

    private int countryNumber = -1;
    private int provinceNumber = -1;
    private long countryTime = 0;
    private long provinceTime = 0;

    /**
     * Alias of the adapter class's static selection map, fetched again before each use; the key is
     * the item position and true means checked.
     */
    private SparseBooleanArray mSelectedPositions;
    private RehabThreeSelectAdapter threeSelectAdapter;

    /**
     * Items selected in this fragment, in tap order; sent whole to the host after each change.
     */
    private List<RehabItemInfo> selectDataList = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the callback, otherwise attaching fails with
        // IllegalArgumentException.
        if (context instanceof OnPassValueToActivityListener2) {
            this.passValueToActivityListener = (OnPassValueToActivityListener2)context;

        }else{
            throw  new IllegalArgumentException("activity must implements FragmentInteraction");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initData(Bundle data) {
        super.initData(data);
        // Only the category request is sent here; the grids are built when its reply message
        // arrives.
        AppointMgr appointMgr = MyEngine.singleton().getAppointMgr();
        String doctorID = MyEngine.singleton().getConfig().getDoctorID();
        appointMgr.requestRehabCategoryShow(doctorID);
        selectDoctorId = doctorID;
    }


        private void setCategoryList() {
        // Relies on initView having bound the RecyclerViews and on AppointMgr already holding the
        // loaded categories.
        categoryInfoList = MyEngine.singleton().getAppointMgr().getCategoryInfoList();
        if (!categoryInfoList.isEmpty()) {
            RehabCategory firstCategory = categoryInfoList.get(0); //默认第一个
            // The first category becomes current so that setTwoRegimenList, called below, requests
            // items for it.
            oneCategoryId = firstCategory.getId();
            oneCategory1Name = firstCategory.getName();
            mCategoryAdapter = new RehabCategoryAdapter(mActivity, categoryInfoList);
            mCategoryAdapter.setSelectedPositionNoNotify(countryPosition, categoryInfoList);
            GridLayoutManager gridLayoutManagerAll = new GridLayoutManager(mActivity, 2);
            mRvSelectOne.setLayoutManager(gridLayoutManagerAll);
            mRvSelectOne.setAdapter(mCategoryAdapter);

            // Must follow the oneCategoryId assignment, since setTwoRegimenList sends it in its
            // item request.
            setTwoRegimenList();

            mCategoryAdapter.setOnItemClickListener(new RehabCategoryAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (!categoryInfoList.isEmpty()) {
                        RehabCategory oneCategory = categoryInfoList.get(position);
                        oneCategoryId = oneCategory.getId();
                        oneCategory1Name = oneCategory.getName();
                        // If the new category has no regimens, the previous regimen id and name
                        // stay in the fields.
                        regimenList = oneCategory.getRegimenList();
                        if (!regimenList.isEmpty()) {
                            RehabRegimen firstRegimen = regimenList.get(0);
                            twoRehabRegimenId = firstRegimen.getId();
                            twoRehabRegimenName = firstRegimen.getName();
                        }

                        // Resets the regimen grid to the new list with its first entry selected.
                        mRehabTwoAdapter.setSelectedPositionNoNotify(0, regimenList);
                        mRehabTwoAdapter.notifyDataSetChanged();
                        mRvSelectTwo.smoothScrollToPosition(0);

                    } else {
                        mRehabTwoAdapter.notifyDataSetChanged();
                    }
                    // Drops the old items before reloading. With regimens present, a new request
                    // is sent and the grid fills when "/rehab/item/show" arrives; otherwise the
                    // item grid is rebuilt at once from what AppointMgr currently holds.
                    mRehabItemInfos.clear();
                    if (!regimenList.isEmpty()) {
                        AppointMgr appointMgr = MyEngine.singleton().getAppointMgr();
                        appointMgr.requestRehabSubItemShow(oneCategoryId, twoRehabRegimenId, selectDoctorId);
                    } else {
                        setThreeServiceList();
                    }
                }
            });
        }
    }

    /**
     * Builds the regimen grid from the first category, selects its first regimen and requests that
     * regimen's items at once, so the third grid fills without a tap.
     */
    private void setTwoRegimenList() {
        if (!categoryInfoList.isEmpty()) {
            regimenList = categoryInfoList.get(0).getRegimenList();
            if (!regimenList.isEmpty()) {
                RehabRegimen firstTwoRegimen = regimenList.get(0); //默认第一个
                twoRehabRegimenId = firstTwoRegimen.getId();
                twoRehabRegimenName = firstTwoRegimen.getName();
            }
            mRehabTwoAdapter = new RehabTwoAdapter(mActivity, regimenList);
            GridLayoutManager gridLayoutManagerAll = new GridLayoutManager(mActivity, 2);
            mRvSelectTwo.setLayoutManager(gridLayoutManagerAll);
            mRvSelectTwo.setAdapter(mRehabTwoAdapter);
            mRehabTwoAdapter.setSelectedPositionNoNotify(0, regimenList);
            mRvSelectTwo.smoothScrollToPosition(0);
            AppointMgr appointMgr = MyEngine.singleton().getAppointMgr();
            appointMgr.requestRehabSubItemShow(oneCategoryId, twoRehabRegimenId, selectDoctorId);
            mRehabTwoAdapter.setOnItemClickListener(new RehabTwoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // A tap only changes the current regimen and requests its items; this handler
                    // does not touch the adapter's selection.
                    if (!regimenList.isEmpty()) {
                        //第二级选项
                        RehabRegimen twoCategory = regimenList.get(position);
                        twoRehabRegimenId = twoCategory.getId();
                        twoRehabRegimenName = twoCategory.getName();
                        AppointMgr appointMgr = MyEngine.singleton().getAppointMgr();
                        appointMgr.requestRehabSubItemShow(oneCategoryId, twoRehabRegimenId, selectDoctorId);
                    }
                }
            });

        }
    }

    /**
     * Rebuilds the item grid from AppointMgr's item list; a null list is ignored and an empty one
     * leaves the grid as it was. The adapter is created on the first load and reused later, with
     * the new list passed in and the first item marked.
     */
    private void setThreeServiceList() {
        mRehabItemInfos = MyEngine.singleton().getAppointMgr().getRehabItemInfoList();
        if (mRehabItemInfos  == null){
            return;
        }
        if (!mRehabItemInfos.isEmpty()){

            if (threeSelectAdapter != null){
                threeSelectAdapter.setSelectedPositionNoNotify(0, mRehabItemInfos);
                threeSelectAdapter.notifyDataSetChanged();
                mRvSelectThree.smoothScrollToPosition(0);
                ( (SimpleItemAnimator) mRvSelectThree.getItemAnimator()).setSupportsChangeAnimations(false);

            }else{
                threeSelectAdapter = new RehabThreeSelectAdapter(mActivity, mRehabItemInfos);
                GridLayoutManager gridLayoutManagerAll = new GridLayoutManager(mActivity, 2);
                mRvSelectThree.setLayoutManager(gridLayoutManagerAll);
                mRvSelectThree.setAdapter(threeSelectAdapter);
                threeSelectAdapter.notifyDataSetChanged();
            }

            mRvSelectThree.smoothScrollToPosition(0);
            // The listener is set again on every load and reads mRehabItemInfos at tap time, so
            // positions refer to the list loaded last.
            threeSelectAdapter.setOnItemClickListener(new RehabThreeSelectAdapter.OnRecyclerViewItemClickListener() {
                @Override
                public void onTitleItemClick(int position) {
                    RehabItemInfo info = mRehabItemInfos.get(position);
                    // Selection state lives in a static field of the adapter class, so every
                    // adapter instance shares it.
                    mSelectedPositions = RehabThreeSelectAdapter.mSelectedPositions;
                    //如果没被选中过,则设置选中
                    if (!mSelectedPositions.get(position)) {
                        info.setCategoryId(oneCategoryId);
                        info.setCategoryName(oneCategory1Name);
                        info.setRegimenId(twoRehabRegimenId);
                        info.setRegimenName(twoRehabRegimenName);

                        threeSelectAdapter.setItemChecked(position, true);
                        selectDataList.add(info);
                        threeSelectAdapter.notifyItemChanged(position);
                        if (passValueToActivityListener != null) {
                            passValueToActivityListener.passValueToActivity2(selectDataList);
                            passValueToActivityListener.passObjectToActivity2(info, false);
                        }
                        mSelectedPositions.put(position, true);
                        threeSelectAdapter.setPosition(position);
                    } else {

                        //否则取消选中
                        threeSelectAdapter.setItemChecked(position, false);
                        mSelectedPositions.put(position, false);
                        threeSelectAdapter.notifyItemChanged(position);

                        // Matches by name, not id, so every selected entry with that name is
                        // removed and reported with true; the i-- keeps the index on the element
                        // that slid into the removed slot. Example: with [A, B, A2], where A2 has
                        // A's name, untapping A removes both and leaves [B].
                        for (int i = 0; i < selectDataList.size(); i++) {
                            RehabItemInfo entity = selectDataList.get(i);
                            if (entity.getName().equals(info.getName())) {
                                passValueToActivityListener.passObjectToActivity2(entity, true);
                                selectDataList.remove(i);
                                i--;
                            }
                        }
                        passValueToActivityListener.passValueToActivity2(selectDataList);
                    }
                    threeSelectAdapter.setPosition(position);
                    ( (SimpleItemAnimator) mRvSelectThree.getItemAnimator()).setSupportsChangeAnimations(false);
                }
            });
            // Checks again the items the host already holds, since a reload may show them again.
            updateThreeSelected();
        }
    }

    /**
     * Checks and positions every grid item whose id equals an id in dataList, comparing each pair
     * of entries. A null entry in either list ends the whole scan at that point, and nothing is
     * marked while threeSelectAdapter is null.
     */
    private void updateThreeSelected() {
        if (dataList != null && dataList.size() > 0) {
            //遍历已选择的实体
            for (int i = 0; i < dataList.size(); i++) {
                if (mRehabItemInfos != null) {
                    for (int j = 0; j < mRehabItemInfos.size(); j++) {
                        RehabItemInfo itemInfo = dataList.get(i);
                        RehabItemInfo items = mRehabItemInfos.get(j);
                        if (itemInfo == null) {
                            return;
                        }
                        if (items == null) {
                            return;
                        }
                        //遍历全部字典选择的实体id
                        if (itemInfo.getId().equals(items.getId())) {
                            if (threeSelectAdapter != null) {
                                //根据每一个相同id的实体索引
                                threeSelectAdapter.setItemChecked(j, true);
                                threeSelectAdapter.setPosition(j);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Overrides the listener taken from the context in onAttach.
     */
    public void setPassValueToActivityListener(OnPassValueToActivityListener2 passValueToActivityListener) {
        this.passValueToActivityListener = passValueToActivityListener;
    }

    @Override
    public void onDataAction(Object model) {
        refreshUI(model);
    }

    /**
     * Marks every grid position whose id matches the given item as unchecked and removes the item
     * from selectDataList using RehabItemInfo.equals. A model of another type fails the cast with
     * ClassCastException, and with an empty grid selectDataList is left unchanged.
     */
    private void refreshUI(Object model) {
        RehabItemInfo entity = (RehabItemInfo) model;
        if (mRehabItemInfos != null && mRehabItemInfos.size() > 0) {
            String selectId = entity.getId();
            for (int i = 0; i < mRehabItemInfos.size(); i++) {
                if (selectId.equals(mRehabItemInfos.get(i).getId())) {
                    if (threeSelectAdapter != null) {
                        mSelectedPositions = RehabThreeSelectAdapter.mSelectedPositions;
                        mSelectedPositions.put(i, false);
                        threeSelectAdapter.setPosition(i);
                    }
                }
            }
            selectDataList.remove(entity);
        }
    }

    @Override
    public void onPassDataListAction(List<RehabItemInfo> dataList) {
        if (dataList != null) {
            this.dataList = dataList;
            updateThreeSelected();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mRvSelectOne = (RecyclerView) findViewById(R.id.rv_select_one);
        mRvSelectTwo = (RecyclerView) findViewById(R.id.rv_select_two);
        mRvSelectThree = (RecyclerView) findViewById(R.id.rv_select_three);
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/rehab/item/category/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    setCategoryList();
                }else{
                    isMsgError(msg);
                }
            }
        });

        registerMsgReceiver("/rehab/item/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    setThreeServiceList();
                }else{
                    isMsgError(msg);
                }
            }
        });
    }

    @Override
    protected int setLayoutResourceId() {
        return R.layout.fragment_second;
    }

    /**
     * Host-side callback: the full current selection list, and a single item with true when it was
     * deselected or false when it was selected.
     */
    public interface OnPassValueToActivityListener2{
         void passValueToActivity2(List<RehabItemInfo> selectedList);
        void passObjectToActivity2(RehabItemInfo entity, boolean b);
    }
}
