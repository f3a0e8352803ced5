/*
 * Shows the rehab packages in a RecyclerView and opens the edit screen to add or change one.
 * onCreate asks the engine's package manager for the list; when an API_REHAB_PACKAGE_SHOW message
 * reports success, updateList reads the manager's list and builds a new adapter for it. The title
 * bar's add button opens a bottom sheet to choose in-hospital or outpatient, and both choices pass
 * rehab_package_flag and the matching package_type to EditRehabPackageActivity. The VIP user
 * client type gets no add button.
 */
package com.health.client.common.archive;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.BaseListActivity;
import com.health.client.common.R;
import com.health.client.common.adapter.ReHabPackageAdapter;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.view.TitleBar;
import com.health.client.common.view.tdialog.TDialog;
import com.health.client.common.view.tdialog.base.BindViewHolder;
import com.health.client.common.view.tdialog.listener.OnViewClickListener;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.rehab.RehabPackage;

import java.util.List;

/**
 * 康复套餐列表：可新增套餐，可编辑修改套餐
 */
public class PackageManagementListActivity extends BaseListActivity {

    private RecyclerView mRvPackageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_management);
        initView();
        initData();
    }

    private void initView() {
        initTitle(getString(R.string.package_management));
        // The add button takes the title bar's right tool slot, and the extra right padding moves
        // the icon in from the edge.
        ImageView ivRight = (ImageView) mTitleBar.setRightTool(TitleBar.TOOL_IMAGE, R.mipmap.ic_add_member);
        ivRight.setPadding(10, 10, 40, 10);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    selectPackageType();
            }
        });
        // The VIP client type cannot add packages, so the button is hidden.
        if (BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER) {
            ivRight.setVisibility(View.GONE);
        }
        mRvPackageList = (RecyclerView) findViewById(R.id.recycle_view_package_list);
        mRvPackageList.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initData() {
        // Only sends the request; the list is drawn when the API_REHAB_PACKAGE_SHOW receiver sees
        // a success message.
        BaseEngine.singleton().getRehabPackageMgr().requestRehabPackageList();
    }

    /**
     * Each successful list message builds a new adapter from the manager's current list and sets
     * it on the RecyclerView.
     */
    private void updateList() {
        // 获取套餐数据
        List<RehabPackage> rehabPackageInfoList = BaseEngine.singleton().getRehabPackageMgr().getRehabPackageInfoList();
        if (rehabPackageInfoList != null && rehabPackageInfoList.size() >= 0) {
            ReHabPackageAdapter adapter = new ReHabPackageAdapter(this, rehabPackageInfoList);
            mRvPackageList.setAdapter(adapter);
            if (BaseConfig.APP_CLIENT_TYPE != BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER) {
                adapter.setOnItemClickListener(new ReHabPackageAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(RehabPackage rehabPackage, int position) {
                        Intent intent = new Intent(PackageManagementListActivity.this, EditRehabPackageActivity.class);
                        intent.putExtra("rehab_package_info", rehabPackage);
                        startActivity(intent);
                    }
                });
            }
            // This listener is set for every client type; it passes the tapped package and, for an
            // INTERNAL or EXTERNAL type, the matching package_type; other types send no
            // package_type.
            adapter.setOnItemClickListener(new ReHabPackageAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RehabPackage rehabPackage, int position) {
                    if(rehabPackage !=null){
                        Integer type = rehabPackage.getType();
                            Intent intent = new Intent(PackageManagementListActivity.this, EditRehabPackageActivity.class);
                            if (type == BizConsts.BookingTypeEnum.INTERNAL.getValue()) {
                                intent.putExtra("package_type", BizConsts.BookingTypeEnum.INTERNAL.getValue());
                            } else if (type == BizConsts.BookingTypeEnum.EXTERNAL.getValue()) {
                                intent.putExtra("package_type", BizConsts.BookingTypeEnum.EXTERNAL.getValue());
                            }
                            intent.putExtra("rehab_package_info", rehabPackage);
                            startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * BaseListActivity hooks this screen does not use: no local cache dir, a more-type of 0, and
     * empty image and avatar callbacks.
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
    protected void onImageLoaded(View v, int id, String file, int position, Bitmap bitmap) {

    }

    @Override
    protected void onAvatarLoaded(View v, int id, String file, Bitmap bitmap) {

    }

    /**
     * Bottom sheet spanning the full screen width, listening only to its three registered views.
     * Both package choices dismiss the sheet and start the edit screen in add mode, with INTERNAL
     * for in-hospital and EXTERNAL for outpatient; cancel only dismisses.
     */
    public void selectPackageType() {
        new TDialog.Builder(getSupportFragmentManager())
                .setLayoutRes(R.layout.dialog_select_package_layout)
                .setScreenWidthAspect(this, 1.0f)
                .setGravity(Gravity.BOTTOM)
                .addOnClickListener(R.id.tv_package_out_patient, R.id.tv_package_in_hospital, R.id.tv_cancel)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
                        Intent intent = new Intent(PackageManagementListActivity.this, EditRehabPackageActivity.class);
                        intent.putExtra("rehab_package_flag", true);
                        if (view.getId() == R.id.tv_package_in_hospital) {
                            intent.putExtra("package_type", BizConsts.BookingTypeEnum.INTERNAL.getValue());
                            tDialog.dismiss();
                            startActivity(intent);
                        } else if (view.getId() == R.id.tv_package_out_patient) {
                            intent.putExtra("package_type", BizConsts.BookingTypeEnum.EXTERNAL.getValue());
                            tDialog.dismiss();
                            startActivity(intent);
                        } else if (view.getId() == R.id.tv_cancel) {
                            tDialog.dismiss();
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * On a successful list message the list is redrawn; on an error the error_code is shown as a
     * tip as it is.
     */
    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        //获取康复套餐列表的信息
        registerMsgReceiver(CommonAPI.API_REHAB_PACKAGE_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                String errorCode = (String) msg.getData().get("error_code");
                if (isMsgOK(msg)) {
                    updateList();
                }else if (isMsgError(msg)){
                    BaseConstant.showTipInfo(PackageManagementListActivity.this,errorCode);
                }
            }
        });
    }
}
