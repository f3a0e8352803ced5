/*
 * Requests the nearest tasks for the user id passed in the arguments and shows them in a
 * two-column grid where each tap toggles an item's selection. The request goes out in initData,
 * and the reply message triggers updateList, which copies each TaskItemInfo into a RehabItemInfo
 * and builds the adapter. Checked state lives in the adapter's static mSelectedPositions array,
 * and checked items are collected in selectDataList. Every toggle is reported to the hosting
 * activity through OnPassValueToActivityListener. The activity can send back a list to pre-check
 * matching items (onPassDataListAction), or a single item to uncheck (onDataAction).
 */
package com.health.rehabair.doctor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.health.client.common.BaseFragment;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.adapter.RehabNearestSelectAdapter;
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;
import com.jalvofen.health.core.domain.task.TaskItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 第一个Fragment
 */
public class FirstFragment extends BaseFragment implements onActivity1FragmentListener {

    private RecyclerView mRvSelectServiceList;
    private RehabNearestSelectAdapter checkedServiceListAdapter;
    /**
     * Points at the adapter's static mSelectedPositions; it is re-read from the adapter before
     * each use rather than kept as a separate copy.
     */
    private SparseBooleanArray mSelectedPositions;
    /**
     * Set from the host activity in onAttach, replaceable through the setter, and cleared in
     * onDetach.
     */
    public OnPassValueToActivityListener passValueToActivityListener;
    /**
     * Items the user has checked, in tap order; the whole list is sent to the activity after every
     * toggle.
     */
    private List<RehabItemInfo> selectDataList = new ArrayList<>();
    /**
     * Last list read from the task manager; setCheckedList uses its indices directly as adapter
     * positions.
     */
    private List<TaskItemInfo> nearestTaskInfoList;
    /**
     * Items supplied by the activity whose ids decide which grid positions start out checked.
     */
    private List<RehabItemInfo> dataList = new ArrayList<>();

    @Override
    protected int setLayoutResourceId() {
        return R.layout.fragment_first;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment cannot attach to an activity that does not implement the listener; it fails
        // with IllegalArgumentException instead.
        if (!(context instanceof OnPassValueToActivityListener)) {
            throw new IllegalArgumentException("activity must implements FragmentInteraction");
        }
        passValueToActivityListener = (OnPassValueToActivityListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        getArguments().getString("DATA");
        return view;
    }

    @Override
    protected void initView() {
        super.initView();
        mRvSelectServiceList = (RecyclerView) findViewById(R.id.rv_checked_list);

        // Two columns, scrolling vertically.
        GridLayoutManager layout = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        mRvSelectServiceList.setLayoutManager(layout);
    }

    /**
     * Backing list handed to the adapter; click positions and refreshUI index into it, and
     * updateList appends to it without clearing.
     */
    List<RehabItemInfo> data = new ArrayList<>();

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        getArguments().getString("DATA");
        String userId = getArguments().getString("DATA_USER_ID");
        // The answer is not returned here; it arrives as the API_TASK_ITEM_NEAREST_SHOW message
        // handled in onRegisterMsgReceiver.
        BaseEngine.singleton().getTaskMgr().requestTaskInfoNearestList(userId);
    }

    private void updateList() {
        nearestTaskInfoList = BaseEngine.singleton().getTaskMgr().getNearestTaskInfoList();
        // On a null or empty result the loop is skipped, but the adapter is still built over
        // whatever data already holds.
        if (nearestTaskInfoList != null && nearestTaskInfoList.size() > 0) {
            for (int i = 0; i < nearestTaskInfoList.size(); i++) {
                TaskItemInfo taskItemInfo = nearestTaskInfoList.get(i);
                RehabItemInfo info = new RehabItemInfo();
                info.setId(taskItemInfo.getId());
                info.setName(taskItemInfo.getName());
                info.setRegimenId(taskItemInfo.getRegimenId());
                info.setRegimenName(taskItemInfo.getRegimenName());
                info.setCategoryId(taskItemInfo.getCategoryId());
                info.setCategoryName(taskItemInfo.getCategoryName());
                data.add(info);
            }
        }

        checkedServiceListAdapter = new RehabNearestSelectAdapter(mActivity, data);
        mRvSelectServiceList.setAdapter(checkedServiceListAdapter);

        ((SimpleItemAnimator) mRvSelectServiceList.getItemAnimator()).setSupportsChangeAnimations(false);
        checkedServiceListAdapter.setOnItemClickListener(new RehabNearestSelectAdapter.OnRecyclerViewItemClickListener() {

            @Override
            public void onTitleItemClick(final int position) {

                RehabItemInfo item = data.get(position);

                mSelectedPositions = RehabNearestSelectAdapter.mSelectedPositions;
                // An unchecked position becomes checked and is appended to selectDataList; the
                // activity gets the full list and the new item, both with flag false.
                if (!mSelectedPositions.get(position)) {
                    checkedServiceListAdapter.setItemChecked(position, true);
                    selectDataList.add(item);

                    if (passValueToActivityListener != null) {
                        passValueToActivityListener.passValueToActivity(selectDataList, false);
                        passValueToActivityListener.passObjectToActivity(item, false);
                    }
                } else {
                    checkedServiceListAdapter.setItemChecked(position, false);
                    mSelectedPositions.put(position, false);
                    checkedServiceListAdapter.notifyItemChanged(position);
                    // Removes every selected entry whose name matches the tapped one. The i--
                    // keeps the index on the element that shifted down, so for [A, B, A] both A
                    // entries go. Each removed entry is reported with flag true, then the
                    // remaining list.
                    for (int i = 0; i < selectDataList.size(); i++) {

                        RehabItemInfo rehabItemInfo = selectDataList.get(i);
                        if (rehabItemInfo.getName().equals(item.getName())) {
                            selectDataList.remove(i--);
                            passValueToActivityListener.passObjectToActivity(rehabItemInfo, true);
                        }
                    }
                    passValueToActivityListener.passValueToActivity(selectDataList, true);
                }
                ((SimpleItemAnimator) mRvSelectServiceList.getItemAnimator()).setSupportsChangeAnimations(false);
                checkedServiceListAdapter.setPosition(position);

            }
        });
        // Runs after the adapter exists so that items the activity supplied earlier get checked
        // now.
        setCheckedList();
    }

    /**
     * For each id in dataList, checks every position whose task has the same id. For example,
     * dataList ids [x] against task ids [a, x] checks position 1. Nothing happens while the
     * adapter is still null, which is why updateList calls this again.
     */
    private void setCheckedList() {
        if (dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                String id = dataList.get(i).getId();
                if (nearestTaskInfoList != null && nearestTaskInfoList.size() > 0) {
                    for (int j = 0; j < nearestTaskInfoList.size(); j++) {
                        if (id.equals(nearestTaskInfoList.get(j).getId())) {
                            if (checkedServiceListAdapter != null) {
                                checkedServiceListAdapter.setItemChecked(j, true);
                                checkedServiceListAdapter.setPosition(j);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver(CommonAPI.API_TASK_ITEM_NEAREST_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // Read before the status check, so the toast can show the code on error.
                String error_code = (String) msg.getData().get("error_code");
                if (isMsgOK(msg)) {
                    updateList();

                } else if (isMsgError(msg)) {
                    Toast.makeText(mActivity, error_code, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * In the calls shown, flag is false after an item is added and true after one is removed.
     */
    public interface OnPassValueToActivityListener {

        void passValueToActivity(List<RehabItemInfo> value, boolean flag);

        void passObjectToActivity(RehabItemInfo value, boolean flag);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        passValueToActivityListener = null;
    }

    public void setPassValueToActivityListener(OnPassValueToActivityListener passValueToActivityListener) {
        this.passValueToActivityListener = passValueToActivityListener;
    }

    @Override
    public void onDataAction(Object o) {
        refreshUI(o);
    }

    @Override
    public void onPassDataListAction(List<RehabItemInfo> data) {
        // A null list is ignored; otherwise it replaces dataList and the checks are applied again.
        if (data != null) {
            this.dataList = data;
            setCheckedList();
        }
    }

    /**
     * Finds every backing item whose id equals the given item's id and clears its flag in the
     * shared array. It then removes the given object from selectDataList according to its equals.
     */
    private void refreshUI(Object o) {
        RehabItemInfo data = (RehabItemInfo) o;
        if (this.data != null && this.data.size() > 0) {
            String titles = data.getId();
            for (int i = 0; i < this.data.size(); i++) {

                RehabItemInfo rehabItemInfo = this.data.get(i);
                if (titles.equals(rehabItemInfo.getId())) {
                    mSelectedPositions = RehabNearestSelectAdapter.mSelectedPositions;
                    mSelectedPositions.put(i, false);
                    checkedServiceListAdapter.setPosition(i);
                }

            }
            selectDataList.remove(data);
        }
    }
}
