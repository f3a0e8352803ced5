/*
 * Lets the user choose risk items in two levels, category first and then items within it, and
 * returns the chosen set as the "risk_list" result. Categories come from the risk manager's cache,
 * or from a request whose reply fills the category grid. Selecting a category requests its items,
 * and that reply fills the item grid. Per-cell selection lives in the static map
 * RiskInfoSubAdapter.isSelected, keyed by position in the currently loaded item list. Meanwhile
 * selectedRiskInfoList holds the chosen RiskInfo objects and feeds the checked-items grid. Items
 * passed in by the caller start out selected and are marked in the item grid whenever a loaded
 * category contains them.
 */
package com.health.rehabair.doctor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.BaseListActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.engine.RiskMgr;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.adapter.RiskCategoryAdapter;
import com.health.rehabair.doctor.adapter.RiskInfoCheckedAdapter;
import com.health.rehabair.doctor.adapter.RiskInfoSubAdapter;
import com.health.rehabair.doctor.utils.Constant;
import com.jalvofen.health.core.domain.common.CategoryInfo;
import com.jalvofen.health.core.domain.risk.RiskInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectRiskSymptomActivity extends BaseListActivity {

    private RecyclerView rvCheckedList;
    private RecyclerView rvCategoryList;
    private RecyclerView rvRiskInfoList;
    private Button btnConfirm;
    /**
     * Holds the shared isSelected map once a preselected item has been found in a loaded item
     * list. While non-null, each item click first copies it into isSelected before toggling.
     */
    private HashMap<Integer, Boolean> showSelected;
    private int onePosition = 0;
    private int twoPosition = -1;
    /**
     * The items passed in through the "risk_list" extra. It is kept as its own list, and the
     * delete handlers remove from it as well as from selectedRiskInfoList.
     */
    private List<RiskInfo> riskInfoCheckedList;
    private RiskInfoCheckedAdapter riskInfoCheckedAdapter;
    private RiskInfoSubAdapter riskInfoSubAdapter;
    /**
     * The working selection that Confirm returns. It starts as a copy of the passed-in items and
     * grows or shrinks as item cells and delete buttons are tapped.
     */
    List<RiskInfo> selectedRiskInfoList = new ArrayList<>();
    /**
     * The item list currently shown in the item grid; the keys of isSelected are positions in this
     * list.
     */
    private List<RiskInfo> subRiskInfoList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_risk_symptom);
        initView();
        initData();
    }

    /**
     * BaseListActivity hooks that this screen leaves inert: more-type 0, empty image and avatar
     * callbacks, and no local cache directory.
     */
    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected void onImageLoaded(View container, int position, String imagePath, int reqSeq, Bitmap bm) {

    }

    @Override
    protected void onAvatarLoaded(View container, int position, String imagePath, Bitmap bm) {

    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    private void initView() {
        initTitle(getString(R.string.select_risk));
        ImageView rightTool = (ImageView) mTitleBar.setRightTool(TitleBar.TOOL_IMAGE, R.mipmap.ic_search_black);
        rightTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        rvCheckedList = (RecyclerView) findViewById(R.id.rv_checked_list);
        rvCategoryList = (RecyclerView) findViewById(R.id.rv_select_one);
        rvRiskInfoList = (RecyclerView) findViewById(R.id.rv_select_two);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm finishes only with a non-empty selection; otherwise it shows a tip and
                // the screen stays open.
                if (selectedRiskInfoList != null && selectedRiskInfoList.size() > 0) {
                    Intent intent = new Intent();
                    // Cast because putExtra has no List overload; this works at runtime because
                    // the field is created as an ArrayList.
                    intent.putExtra("risk_list", (Serializable) selectedRiskInfoList);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Constant.showTipInfo(SelectRiskSymptomActivity.this, "请选择具体风险类型");
                }
            }
        });

    }

    /**
     * With cached categories present, the grid is filled at once and no request or wait dialog is
     * made. Otherwise the categories are requested, and the category reply calls updateList.
     * Preselected items are read and shown in the checked grid whichever branch ran.
     */
    private void initData() {
        RiskMgr pMgr = BaseEngine.singleton().getRiskMgr();
        List<CategoryInfo> riskCategoryInfoList = pMgr.getRiskCategoryInfoList();
        if (riskCategoryInfoList != null && riskCategoryInfoList.size() > 0) {
            updateList();
        } else {
            //请求接口显示数据
            pMgr.requestRiskCategoryList();
            showWaitDialog();
        }
        riskInfoCheckedList = (List<RiskInfo>) getIntent().getSerializableExtra("risk_list");

        if (riskInfoCheckedList != null && riskInfoCheckedList.size() > 0) {
            // Copies the references, so the working selection and the passed-in list are separate
            // lists holding the same RiskInfo objects. The delete handler below removes the object
            // from both.
            selectedRiskInfoList.addAll(riskInfoCheckedList);
            GridLayoutManager gridLayoutManager1 = new GridLayoutManager(SelectRiskSymptomActivity.this, 2);
            rvCheckedList.setLayoutManager(gridLayoutManager1);
            riskInfoCheckedAdapter = new RiskInfoCheckedAdapter(SelectRiskSymptomActivity.this, riskInfoCheckedList);
            rvCheckedList.setAdapter(riskInfoCheckedAdapter);
            riskInfoCheckedAdapter.setOnItemDeleteClickListener(new RiskInfoCheckedAdapter.OnRecyclerViewItemClickListener() {
                @Override
                public void onDeleteItemClick(int position) {
                    RiskInfo riskInfo = selectedRiskInfoList.get(position);
                    String id = riskInfo.getId();

                    // Clears the first cell whose id matches in the currently loaded item list, if
                    // one is loaded, so the item grid stops showing a deleted item as selected.
                    HashMap<Integer, Boolean> isSelected = RiskInfoSubAdapter.isSelected;
                    if (subRiskInfoList != null && riskInfoSubAdapter != null) {
                        for (int i = 0; i < subRiskInfoList.size(); i++) {
                            String id1 = subRiskInfoList.get(i).getId();
                            if (id.equals(id1)) {
                                isSelected.put(i, false);
                                break;
                            }
                        }
                        riskInfoSubAdapter.notifyDataSetChanged();
                    }
                    riskInfoCheckedList.remove(riskInfo);
                    selectedRiskInfoList.remove(riskInfo);
                    riskInfoCheckedAdapter.notifyDataSetChanged();
                }
            });

        }
    }

    /**
     * Fills the category grid from the cache, highlights the first category and immediately
     * requests its items, so the item grid fills without a tap. Each later tap moves the highlight
     * and requests that category's items; every reply calls updateSubList.
     */
    private void updateList() {
        final List<CategoryInfo> riskCategoryInfoList = BaseEngine.singleton().getRiskMgr().getRiskCategoryInfoList();
        if (riskCategoryInfoList != null && riskCategoryInfoList.size() > 0) {
            final RiskCategoryAdapter categoryAdapter = new RiskCategoryAdapter(SelectRiskSymptomActivity.this, riskCategoryInfoList);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(SelectRiskSymptomActivity.this, 2);
            rvCategoryList.setLayoutManager(gridLayoutManager);
            rvCategoryList.setAdapter(categoryAdapter);
            categoryAdapter.setSelection(0);

            String id = riskCategoryInfoList.get(0).getId();
            BaseEngine.singleton().getRiskMgr().requestRiskSubList(id);
            categoryAdapter.setOnItemClickLitener(new RiskCategoryAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    categoryAdapter.setSelection(position);
                    CategoryInfo categoryInfo = riskCategoryInfoList.get(position);
                    String id = categoryInfo.getId();
                    BaseEngine.singleton().getRiskMgr().requestRiskSubList(id);
                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            });

        }

    }

    /**
     * Rebuilds the item grid with a new adapter over the manager's current risk list. It wires a
     * toggle on each cell that updates both isSelected and selectedRiskInfoList, then marks any
     * passed-in items present in this list. A null or empty list leaves the previous item grid
     * untouched.
     */
    private void updateSubList() {
        subRiskInfoList = BaseEngine.singleton().getRiskMgr().getRiskInfoList();
        if (subRiskInfoList != null && subRiskInfoList.size() > 0) {
            riskInfoSubAdapter = new RiskInfoSubAdapter(SelectRiskSymptomActivity.this, subRiskInfoList);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(SelectRiskSymptomActivity.this, 2);
            rvRiskInfoList.setLayoutManager(gridLayoutManager);
            rvRiskInfoList.setAdapter(riskInfoSubAdapter);
            riskInfoSubAdapter.setOnItemClickLitener(new RiskInfoSubAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    RiskInfo riskInfo = subRiskInfoList.get(position);
                    HashMap<Integer, Boolean> isSelected = RiskInfoSubAdapter.isSelected;
                    if (showSelected != null) {
                        isSelected.putAll(showSelected);
                    }
                    // A true value for this position means the cell is currently selected, so the
                    // tap deselects it; otherwise the tap selects it.
                    if (isSelected.get(position)) {
                        //改变这个item的背景图片
                        isSelected.put(position, false);
                        riskInfoSubAdapter.notifyItemChanged(position);
                        // Deselection matches selected entries by name rather than id and removes
                        // only the first entry with the same name as the tapped item.
                        for (int i = 0; i < selectedRiskInfoList.size(); i++) {
                            String id = selectedRiskInfoList.get(i).getName();
                            String name = riskInfo.getName();
                            if (id.equals(name)) {
                                selectedRiskInfoList.remove(i);
                                break;
                            }
                        }
                    } else {
                        isSelected.put(position, true);
                        riskInfoSubAdapter.notifyItemChanged(position);
                        selectedRiskInfoList.add(riskInfo);
                    }

                    // The checked grid is rebuilt on every toggle with a fresh adapter over
                    // selectedRiskInfoList. That replaces the adapter from initData, so its delete
                    // listener has to be set again here.
                    GridLayoutManager gridLayoutManager1 = new GridLayoutManager(SelectRiskSymptomActivity.this, 2);
                    rvCheckedList.setLayoutManager(gridLayoutManager1);
                    riskInfoCheckedAdapter = new RiskInfoCheckedAdapter(SelectRiskSymptomActivity.this, selectedRiskInfoList);
                    rvCheckedList.setAdapter(riskInfoCheckedAdapter);
                    riskInfoCheckedAdapter.notifyDataSetChanged();
                    riskInfoCheckedAdapter.setOnItemDeleteClickListener(new RiskInfoCheckedAdapter.OnRecyclerViewItemClickListener() {
                        @Override
                        public void onDeleteItemClick(int position) {
                            RiskInfo riskInfo = selectedRiskInfoList.get(position);
                            String id = riskInfo.getId();
                            String name = riskInfo.getName();
                            HashMap<Integer, Boolean> isSelected = RiskInfoSubAdapter.isSelected;
                            // Unlike the handler in initData, this one clears every matching id in
                            // the loaded item list, not just the first. It then removes the object
                            // from both selection lists.
                            if (selectedRiskInfoList != null && selectedRiskInfoList.size() > 0) {
                                for (int i = 0; i < subRiskInfoList.size(); i++) {
                                    String id1 = subRiskInfoList.get(i).getId();
                                    if (id.equals(id1)) {
                                        isSelected.put(i, false);
                                    }
                                }
                                riskInfoSubAdapter.notifyDataSetChanged();
                                selectedRiskInfoList.remove(riskInfo);
                                // riskInfoCheckedList is null when the screen was opened without
                                // preselected items.
                                if (riskInfoCheckedList != null) {
                                    riskInfoCheckedList.remove(riskInfo);
                                }
                                riskInfoCheckedAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            });
            // Runs after the adapter is attached, so notifyItemChanged can redraw marked cells. It
            // compares ids pairwise; for example, 2 preselected items against 10 loaded items
            // makes 20 comparisons.
            if (riskInfoCheckedList == null || riskInfoCheckedList.size() == 0) {
                return;
            }
            for (int j = 0; j < riskInfoCheckedList.size(); j++) {
                if (subRiskInfoList == null || subRiskInfoList.size() == 0) {
                    return;
                }
                for (int i = 0; i < subRiskInfoList.size(); i++) {
                    RiskInfo riskInfo = riskInfoCheckedList.get(j);
                    RiskInfo riskInfo1 = subRiskInfoList.get(i);
                    String id = riskInfo.getId();
                    String id1 = riskInfo1.getId();
                    if (id.equals(id1)) {
                        // Records the shared map so that later clicks copy it back into isSelected
                        // before toggling.
                        showSelected = RiskInfoSubAdapter.isSelected;
                        showSelected.put(i, true);
                        riskInfoSubAdapter.notifyItemChanged(i);
                    }

                }

            }
        }


    }

    /**
     * Both handlers read error_code from the message bundle to use as the tip text. On OK the grid
     * is rebuilt before the wait dialog is hidden; on error the dialog is hidden and the tip
     * shown.
     */
    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        //风险分类
        registerMsgReceiver(CommonAPI.API_RISK_CATEGORY_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle b = msg.getData();
                String error_code = (String) b.get("error_code");
                if (isMsgOK(msg)) {
                    updateList();
                    hideWaitDialog();
                } else if (isMsgError(msg)) /* if the msg is error */ {
                    hideWaitDialog();
                    Constant.showTipInfo(SelectRiskSymptomActivity.this, error_code);

                }
            }
        });

        //风险子分类
        registerMsgReceiver(CommonAPI.API_RISK_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle b = msg.getData();
                String error_code = (String) b.get("error_code");
                if (isMsgOK(msg)) {
                    // Refreshes the item grid from whatever risk list the manager now holds, the
                    // list for the category most recently requested and answered.
                    updateSubList();
                    hideWaitDialog();
                } else if (isMsgError(msg)) /* if the msg is error */ {
                    hideWaitDialog();
                    Constant.showTipInfo(SelectRiskSymptomActivity.this, error_code);


                }
            }
        });

    }
}
