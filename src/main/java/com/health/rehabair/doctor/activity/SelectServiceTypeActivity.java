/*
 * Marked deprecated, this is an earlier three-level service picker that uses the same layout as
 * SelectServiceNameActivity. On creation it sets the list state and requests categories. The
 * category reply only replaces two fields with empty lists, so no adapter is set on levels one and
 * two here. An item reply fills the third grid from the AppointMgr cache. Tapping an item keeps
 * it, and Save returns that item as the only result extra once its name is non-null.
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
import com.health.rehabair.doctor.item.CategoryInfoItem;
import com.health.rehabair.doctor.utils.Constant;
import com.jalvofen.health.core.domain.common.CategoryInfo;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class SelectServiceTypeActivity extends BaseListActivity {
    private RecyclerView mRvSelectOne;
    private RecyclerView mRvSelectTwo;
    private RecyclerView mRvSelectThree;

    private ArrayList<CategoryInfoItem> mCategoryInfoItems;
    private ArrayList<RehabItemInfo> mRehabInfoList;
    private RehabAdapter mRehabAdapter;
    private RehabTwoAdapter mRehabTwoAdapter;
    private RehabThreeAdapter mRehabThreeAdapter;
    private RehabItemInfo mRehabItemInfo;
    private CategoryInfo mCategoryInfo;
    private ArrayList<CategoryInfo> mSubInfoItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_doctor);
        initView();
        initData();
    }

    private void initData() {
        AppointMgr mgr = MyEngine.singleton().getAppointMgr();
        setState(Constant.GET_FOR_FIRST, false, true);
        mgr.requestRehabCategoryShow("");
    }

    private void initView() {
        initTitle("选择服务");
        // A placeholder, so Save can check getName before any item has been tapped.
        mRehabItemInfo = new RehabItemInfo();
        Button rightButton = (Button) mTitleBar.setRightTool(TitleBar.TOOL_NEXT);
        rightButton.setText(R.string.save);
        rightButton.setTextColor(Color.BLACK);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Unlike the newer screen, only the item is returned, without category or regimen
                // ids.
                if (mRehabItemInfo.getName() != null) {
                    intent.putExtra("mRehabItemInfo", mRehabItemInfo);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Constant.showTipInfo(SelectServiceTypeActivity.this, "请选择具体的服务项名称");
                }
            }
        });
        mRvSelectOne = (RecyclerView) findViewById(R.id.rv_select_one);
        mRvSelectTwo = (RecyclerView) findViewById(R.id.rv_select_two);
        mRvSelectThree = (RecyclerView) findViewById(R.id.rv_select_three);
    }

    /**
     * Only replaces the two fields with new empty lists; neither grid is filled from them.
     */
    private void updateRehabList() {
        mCategoryInfoItems = new ArrayList<>();
        mSubInfoItems = new ArrayList<>();
    }

    /**
     * Copies the AppointMgr item list into mRehabInfoList, skipping null entries, and binds it to
     * level three. Taps index the filtered list: for [a, null, b], position 1 selects b.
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
        GridLayoutManager mLayoutManager = new GridLayoutManager(SelectServiceTypeActivity.this, 2);
        mRvSelectThree.setLayoutManager(mLayoutManager);
        mRehabThreeAdapter = new RehabThreeAdapter(this, mRehabInfoList);
        mRvSelectThree.setAdapter(mRehabThreeAdapter);
        mRehabThreeAdapter.notifyDataSetChanged();
        mRehabThreeAdapter.setOnItemClickListener(new RehabThreeAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onTitleItemClick(int position) {
                // Held for Save, which returns it as "mRehabItemInfo".
                mRehabItemInfo = mRehabInfoList.get(position);
                mRehabThreeAdapter.setPosition(position);
                mRehabThreeAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/rehab/item/category/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (BaseActivity.isMsgOK(msg)) {
                    updateRehabList();
                } else if (BaseActivity.isMsgError(msg)) {
                    Constant.showError(SelectServiceTypeActivity.this, msg);
                }
            }
        });
        registerMsgReceiver("/rehab/item/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (BaseActivity.isMsgOK(msg)) {
                    // msg.obj is cast to ListRes, but the list shown in the grid is read again
                    // from AppointMgr inside updateSubRehabList.
                    ListRes res = (ListRes) msg.obj;
                    res.getList();
                    updateSubRehabList();
                } else if (BaseActivity.isMsgError(msg)) {
                    Constant.showError(SelectServiceTypeActivity.this, msg);
                }
            }
        });
    }

    /**
     * Hook overrides for BaseListActivity: no cache directory, type 0, and no action when images
     * or avatars load.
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
