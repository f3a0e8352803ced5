/*
 * Lets the user pick a rehab service through three linked two-column grids: categories, then the
 * regimens of the chosen category, then the service items of the chosen regimen. Categories come
 * from the AppointMgr cache, or when it is empty from a request whose reply on
 * "/rehab/item/category/show" builds the grids. Each regimen choice sends an item request, and its
 * reply on "/rehab/item/show" fills the third grid. Click listeners keep the chosen category id,
 * regimen id and item in fields, and Save returns these three as result extras when the held item
 * has a non-null name. initView must run before initData, because updateDataList1 uses the grids
 * initView looks up.
 */
package com.health.rehabair.doctor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.BaseActivity;
import com.health.client.common.BaseListActivity;
import com.health.client.common.engine.AppointMgr;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.adapter.RehabAdapter;
import com.health.rehabair.doctor.adapter.RehabThreeAdapter;
import com.health.rehabair.doctor.adapter.RehabTwoAdapter;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.utils.Constant;
import com.jalvofen.health.core.domain.common.CategoryInfo;
import com.jalvofen.health.core.domain.rehab.RehabCategory;
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;
import com.jalvofen.health.core.domain.rehab.RehabRegimen;

import java.util.ArrayList;
import java.util.List;

public class SelectServiceNameActivity extends BaseListActivity {
    private RecyclerView mRvSelectOne;
    private RecyclerView mRvSelectTwo;
    private RecyclerView mRvSelectThree;

    private ArrayList<RehabItemInfo> mRehabInfoList;
    private RehabAdapter mRehabAdapter1;
    private RehabTwoAdapter mRehabTwoAdapter;
    private RehabThreeAdapter mRehabThreeAdapter;
    private RehabItemInfo mRehabItemInfo;
    private List<RehabCategory> categoryInfoList;
    private List<RehabRegimen> categoryInfoSubList;
    /**
     * Index of the highlighted category; starting at 0 makes the first category's regimens fill
     * level two when the grids are first built.
     */
    private int onePosition = 0;
    /**
     * Regimen index handed to each new level two adapter; no code in this class changes it from
     * -1.
     */
    private int twoPosition = -1;
    private List<RehabRegimen> regimenList;
    /**
     * Item list read from AppointMgr when an item reply arrives. Regimen taps build a level three
     * adapter from it before their own reply lands, so that adapter shows the previous regimen's
     * items until updateSubRehabList replaces it.
     */
    private List<RehabItemInfo> mRehabItemInfoList;
    /**
     * Returned by Save as "oneCategoryId"; set from the category at onePosition on build and from
     * each tapped category.
     */
    private String oneCategoryId;
    /**
     * Returned by Save as "twoRehabRegimenId"; it is passed twice to every item request.
     */
    private String twoRehabRegimenId;
    /**
     * Passed as the last argument of every requestRehabSubItemShow call.
     */
    private String selectDoctorId;
    /**
     * Regimens of the most recently tapped category; kept apart from regimenList, which holds
     * those of the category at onePosition.
     */
    private List<RehabRegimen> regimenList1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_doctor);
        initView();
        initData();
    }

    /**
     * Uses the cached categories when there are any; otherwise it only sends the request, and the
     * category reply handler calls updateDataList1 instead.
     */
    private void initData() {
        AppointMgr mgr = MyEngine.singleton().getAppointMgr();
        categoryInfoList = mgr.getCategoryInfoList();
        if(categoryInfoList!=null && categoryInfoList.size()>0){
            updateDataList1();
        }else{
            mgr.requestRehabCategoryShow("");
        }
    }

    /**
     * Rebuilds levels one and two from the AppointMgr category cache and wires their click
     * listeners. It reads the cache again rather than the field, so a call from the category reply
     * sees the freshly loaded list. Level three is filled only later, by a tap or an item reply.
     */
    private void updateDataList1() {
        List<RehabCategory> categoryInfoList1=MyEngine.singleton().getAppointMgr().getCategoryInfoList();
        // With an empty cache nothing is built and no listener is attached, so taps do nothing
        // until a later call.
        if(!categoryInfoList1.isEmpty()){
            mRehabAdapter1 = new RehabAdapter(this,categoryInfoList1);
            //记住一级列表被选中的项
            mRehabAdapter1.setSelectedPositionNoNotify(onePosition, categoryInfoList1);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this,2);
            mRvSelectOne.setLayoutManager(gridLayoutManager);
            mRvSelectOne.setAdapter(mRehabAdapter1);
            //得到一级的项目ID
            oneCategoryId = categoryInfoList1.get(onePosition).getId();
            if(!categoryInfoList1.isEmpty()){
                RehabCategory categoryInfoSub = categoryInfoList1.get(onePosition);
                regimenList = categoryInfoSub.getRegimenList();
                //得到方案的中间ID
                twoRehabRegimenId = categoryInfoSub.getId();
                mRehabTwoAdapter = new RehabTwoAdapter(this,regimenList);
                //记住二级列表被选中的项
                mRehabTwoAdapter.setSelectedPositionNoNotify(twoPosition, regimenList);
                GridLayoutManager mLayoutManager = new GridLayoutManager(this,2);
                mRvSelectTwo.setLayoutManager(mLayoutManager);
                mRvSelectTwo.setAdapter(mRehabTwoAdapter);
            }
            // Regimen taps in the initial level two grid: the selection is kept, items for that
            // regimen are requested, and level three is rebuilt.
            mRehabTwoAdapter.setOnItemClickListener(new RehabTwoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if(regimenList!=null && !regimenList.isEmpty()){
                        RehabRegimen rehabRegimen = regimenList.get(position);
                        //获取被选中的方案ID
                        twoRehabRegimenId = rehabRegimen.getId();
                        mRehabItemInfo = new RehabItemInfo();
                        mRehabTwoAdapter.setSelectedPositionNoNotify(position, regimenList);
                        // The reply arrives on "/rehab/item/show", where updateSubRehabList
                        // replaces the adapter set just below.
                        MyEngine.singleton().getAppointMgr().requestRehabSubItemShow(twoRehabRegimenId,twoRehabRegimenId,selectDoctorId);
                        mRehabThreeAdapter = new RehabThreeAdapter(SelectServiceNameActivity.this, mRehabItemInfoList);
                        GridLayoutManager mLayoutManager = new GridLayoutManager(SelectServiceNameActivity.this,2);
                        mRvSelectThree.setLayoutManager(mLayoutManager);
                        mRvSelectThree.setAdapter(mRehabThreeAdapter);
                        //刷新二级列表
                        mRehabTwoAdapter.notifyDataSetChanged();
                        mRehabThreeAdapter.notifyDataSetChanged();
                    }
                }
            });
            if(categoryInfoSubList!=null && !categoryInfoSubList.isEmpty()){
                //拿到方案的ID
                String rehabRegimenId = categoryInfoSubList.get(twoPosition).getId();
                MyEngine.singleton().getAppointMgr().requestRehabSubItemShow(rehabRegimenId,twoRehabRegimenId,selectDoctorId);
                MyEngine.singleton().getAppointMgr().getRehabItemInfoList();
                mRehabThreeAdapter = new RehabThreeAdapter(SelectServiceNameActivity.this, mRehabItemInfoList);
                updateSubRehabList();
            }
            // A category tap swaps in a fresh level two adapter for that category's regimens. It
            // clears the held item and preselects the category's first regimen for level three.
            mRehabAdapter1.setOnItemClickListener(new RehabAdapter.OnItemClickListener() {
                private List<CategoryInfo> categoryInfoSubList;
                @Override
                public void onItemClick(View view, int position) {
                    if (!categoryInfoList1.isEmpty()) {
                        RehabCategory rehabCategory = categoryInfoList1.get(position);
                        oneCategoryId = rehabCategory.getId();
                        mRehabItemInfo = new RehabItemInfo();
                        regimenList1 = rehabCategory.getRegimenList();
                        mRehabTwoAdapter = new RehabTwoAdapter(SelectServiceNameActivity.this,regimenList1);
                        //记住二级列表被选中的项
                        mRehabTwoAdapter.setSelectedPositionNoNotify(twoPosition, regimenList1);
                        GridLayoutManager mLayoutManager = new GridLayoutManager(SelectServiceNameActivity.this, 2);
                        mRvSelectTwo.setLayoutManager(mLayoutManager);
                        mRvSelectTwo.setAdapter(mRehabTwoAdapter);
                        // Bound to regimenList1, so positions refer to the regimens of the
                        // category tapped last.
                        mRehabTwoAdapter.setOnItemClickListener(new RehabTwoAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                if(regimenList1!=null && !regimenList1.isEmpty()) {
                                    RehabRegimen rehabRegimen = regimenList1.get(position);
                                    String rehabRegimenId = rehabRegimen.getId();
                                    // twoRehabRegimenId follows the tapped regimen, so Save returns it.
                                    twoRehabRegimenId = rehabRegimenId;
                                    mRehabItemInfo = new RehabItemInfo();
                                    MyEngine.singleton().getAppointMgr().requestRehabSubItemShow(rehabRegimenId,twoRehabRegimenId,selectDoctorId);
                                    mRehabTwoAdapter.setSelectedPositionNoNotify(position,regimenList1);
                                    mRehabThreeAdapter = new RehabThreeAdapter(SelectServiceNameActivity.this, mRehabItemInfoList);
                                    GridLayoutManager mLayoutManager = new GridLayoutManager(SelectServiceNameActivity.this, 2);
                                    mRvSelectThree.setLayoutManager(mLayoutManager);
                                    mRvSelectThree.setAdapter(mRehabThreeAdapter);
                                    //刷新二级列表
                                    mRehabTwoAdapter.notifyDataSetChanged();
                                    mRehabThreeAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                    // Only when the category has regimens; with none, level three is cleared.
                    if(regimenList1!=null && !regimenList1.isEmpty()){
                        //拿到第一个方案的ID
                        String rehabRegimenId = regimenList1.get(0).getId();
                        // Example: for a category with regimens [A, B], A's id is sent and Save
                        // returns A unless B is tapped afterwards.
                        twoRehabRegimenId = rehabRegimenId;
                        MyEngine.singleton().getAppointMgr().requestRehabSubItemShow(rehabRegimenId,twoRehabRegimenId,selectDoctorId);
                        mRehabThreeAdapter = new RehabThreeAdapter(SelectServiceNameActivity.this, mRehabItemInfoList);
                        GridLayoutManager mLayoutManager = new GridLayoutManager(SelectServiceNameActivity.this, 2);
                        mRvSelectThree.setLayoutManager(mLayoutManager);
                        mRvSelectThree.setAdapter(mRehabThreeAdapter);
                        mRehabThreeAdapter.notifyDataSetChanged();
                    } else {
                        // Removing the adapter empties level three, so no item from the previous
                        // category can be tapped.
                        mRvSelectThree.setAdapter(null);
                    }
                }
            });
        }

    }

    /**
     * Sets up the title, the Save button and the three grids. The button's listener reads fields
     * that later taps change.
     */
    private void initView() {
        initTitle("选择服务");
        // Replaced by a tap in level three and reset when the category or regimen changes, so Save
        // can check it before anything is picked.
        mRehabItemInfo = new RehabItemInfo();
        Button rightButton = (Button) mTitleBar.setRightTool(TitleBar.TOOL_NEXT);
        rightButton.setText(R.string.save);
        rightButton.setTextColor(Color.BLACK);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // A name is the test for a real pick, because the placeholder and every reset use
                // a new RehabItemInfo.
                if (mRehabItemInfo.getName() != null) {
                    // putExtra accepts this object only through its Serializable or Parcelable
                    // overload, so RehabItemInfo must implement one of them.
                    intent.putExtra("mRehabItemInfo", mRehabItemInfo);
                    intent.putExtra("oneCategoryId",oneCategoryId);
                    intent.putExtra("twoRehabRegimenId",twoRehabRegimenId);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Constant.showTipInfo(SelectServiceNameActivity.this, "请选择具体的服务项名称");
                }
            }
        });
        mRvSelectOne = (RecyclerView) findViewById(R.id.rv_select_one);
        mRvSelectTwo = (RecyclerView) findViewById(R.id.rv_select_two);
        mRvSelectThree = (RecyclerView) findViewById(R.id.rv_select_three);
    }

    /**
     * Copies the AppointMgr item list into mRehabInfoList, skipping null entries, and shows it in
     * level three. The click listener indexes the same filtered list. Example: [a, null, b]
     * becomes [a, b], so tapping position 1 selects b.
     */
    private void updateSubRehabList() {
        List<RehabItemInfo> infoList = MyEngine.singleton().getAppointMgr().getRehabItemInfoList();
        mRehabInfoList = new ArrayList<>();
        if (infoList != null && infoList.size() > 0) {
            for (int i = 0; i < infoList.size(); i++) {
                RehabItemInfo mRehabItemInfo = infoList.get(i);
                if (mRehabItemInfo != null) {
                    mRehabInfoList.add(mRehabItemInfo);
                }
            }
        }
        GridLayoutManager mLayoutManager = new GridLayoutManager(SelectServiceNameActivity.this, 2);
        mRvSelectThree.setLayoutManager(mLayoutManager);
        // A new adapter drops the level three highlight; a category or regimen tap already reset
        // mRehabItemInfo for Save.
        mRehabThreeAdapter = new RehabThreeAdapter(this, mRehabInfoList);
        mRvSelectThree.setAdapter(mRehabThreeAdapter);
        mRehabThreeAdapter.notifyDataSetChanged();
        mRehabThreeAdapter.setOnItemClickListener(new RehabThreeAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onTitleItemClick(int position) {
                // This becomes the item Save returns.
                mRehabItemInfo = mRehabInfoList.get(position);
                // Moves the highlight; the notify below redraws the grid so the old highlight
                // clears.
                mRehabThreeAdapter.setPosition(position);
                mRehabThreeAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onRegisterMsgReceiver() {
        // The wait dialog is hidden on every reply, whether ok, error or neither. Only an ok reply
        // rebuilds the grids.
        registerMsgReceiver("/rehab/item/category/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (BaseActivity.isMsgOK(msg)) {
                    updateDataList1();
                } else if (BaseActivity.isMsgError(msg)) {
                    Constant.showError(SelectServiceNameActivity.this, msg);
                }
            }
        });
        registerMsgReceiver("/rehab/item/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (BaseActivity.isMsgOK(msg)) {
                    // Stored so the next regimen tap can build its adapter from this list at once.
                    mRehabItemInfoList = MyEngine.singleton().getAppointMgr().getRehabItemInfoList();
                    updateSubRehabList();
                } else if (BaseActivity.isMsgError(msg)) {
                    Constant.showError(SelectServiceNameActivity.this, msg);
                }
            }
        });
    }

    /**
     * Hook overrides for BaseListActivity: this screen returns no cache directory, type 0, and
     * does nothing when images or avatars load.
     */
    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected void onImageLoaded(View view, int imageResId, String imagePath, int fadeIn, Bitmap bitmap) {

    }

    @Override
    protected void onAvatarLoaded(View view, int imageResId, String imagePath, Bitmap bitmap) {

    }
}
