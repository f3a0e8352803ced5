/*
 * Lets the user build or edit the service items of a prescription, shown from prescriptionInfoList
 * in a RecyclerView. In edit mode, initData asks the prescription manager for the prescription's
 * item list and keeps the returned requestId. The API_PRESCRIPTION_ITEM_SHOW receiver accepts only
 * the reply with that id and passes it to updateServiceList. The add-service row opens
 * MultiSelectServiceActivity, and onActivityResult turns each selected TaskItemInfo into a
 * PrescriptionItemInfo appended to the same list. Each change installs a new adapter over that
 * shared list, so the list alone decides what is shown.
 */
package com.health.rehabair.doctor.prescription;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.BaseListActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.BaseConstant;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.activity.MultiSelectServiceActivity;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.prescription.PrescriptionInfo;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemInfo;
import com.jalvofen.health.core.domain.task.TaskItemInfo;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionEditNewActivity extends BaseListActivity {

    private PrescriptionInfo prescriptionInfo;
    private LinearLayout addService;
    private RecyclerView recyclerView;
    private PrescriptionServiceListEditAdapter serviceListAdapter;

    /**
     * Read from the IS_ADD_PRESCRIPTION extra, default false; when true, no item list is requested
     * from the server.
     */
    private boolean isCreatePrescription;
    public static final int REQUEST_CODE_SELECT_TYPE = 2000;
    private final int REQUEST_CODE_EDIT_PARAM = 2002;
    /**
     * Id of the last item-list request; the show and param-show receivers drop replies whose
     * requestId differs. It stays 0 in create mode or when no prescription was passed, so then
     * only replies carrying 0 or no requestId pass.
     */
    private int requestId ;
    /**
     * The one list that every adapter on this screen is built over: server items are put at its
     * front and picked services at its end.
     */
    private List<PrescriptionItemInfo> prescriptionInfoList = new ArrayList<>();
    private DividerItemDecoration divider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_edit_new);
        // initView must run first, because it reads the intent extras that initData checks.
        initView();
        initData();
    }

    private void initData() {
        // Nothing is requested when creating, or when no prescription_info extra was passed.
        if (!isCreatePrescription) {
            if (prescriptionInfo != null) {
                String id = prescriptionInfo.getId();
                requestId = BaseEngine.singleton().getPrescriptionMgr().requestPrescriptionServiceShowList(id);
            }
        }
    }

    private void initView() {
        initTitle("编辑处方");
        Intent intent = getIntent();
        //true：添加处方；false：编辑处方
        isCreatePrescription = intent.getBooleanExtra("IS_ADD_PRESCRIPTION", false);
        prescriptionInfo = (PrescriptionInfo) intent.getSerializableExtra("prescription_info");
        addService = (LinearLayout) findViewById(R.id.ll_add_service);
        recyclerView = (RecyclerView) findViewById(R.id.rv_prescription_service_edit_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        serviceListAdapter = new PrescriptionServiceListEditAdapter(this, prescriptionInfoList);
        divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.custom_divider));
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(serviceListAdapter);

        addService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到服务列表Activity页面
                Intent intent1 = new Intent(PrescriptionEditNewActivity.this, MultiSelectServiceActivity.class);
                // The selected services come back in onActivityResult under this request code.
                startActivityForResult(intent1, REQUEST_CODE_SELECT_TYPE);
            }
        });

        serviceListAdapter.setOnEditItemClickListener(new PrescriptionServiceListEditAdapter.OnEditItemClickListener() {
            @Override
            public void onItemExpendViewClick(View view, ImageView imageView, LinearLayout linearLayout, int position) {
                // Toggles the row's detail layout: GONE becomes VISIBLE, and VISIBLE or INVISIBLE
                // becomes GONE.
                if (linearLayout.getVisibility() == View.GONE) {
                    linearLayout.setVisibility(View.VISIBLE);
                } else {
                    linearLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onItemEditParamClick(View view, int position) {

            }

            @Override
            public void onItemDeleteServiceClick(View view, int position) {
                //删除服务项目

            }

            @Override
            public void onItemSelectServiceDurationClick(View view, int position) {
                //选择服务时长

            }

            @Override
            public void onItemClick(View view, int position) {

            }
        });

    }

    /**
     * Only the first prescription's item list is displayed. A null or empty list keeps the current
     * adapter. When one is found, the server items are put at the front of prescriptionInfoList
     * and the adapter is replaced with one backed by that list.
     */
    private void updateServiceList(List<PrescriptionInfo> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                List<PrescriptionItemInfo> serviceListInfos = list.get(0).getItemList();
                if (serviceListInfos != null && serviceListInfos.size() > 0) {
                    // Inserting at index 0 puts server items first: with two picked items already
                    // in the list and three items in the reply, the list holds five, with the
                    // reply's three on top.
                    prescriptionInfoList.addAll(0, serviceListInfos);
                    serviceListAdapter = new PrescriptionServiceListEditAdapter(this, prescriptionInfoList);
                    recyclerView.setAdapter(serviceListAdapter);
                    break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked; a null intent or a null or empty selection leaves the
        // list and adapter unchanged.
        if (requestCode == REQUEST_CODE_SELECT_TYPE) {
            if (data != null) {
                ArrayList<TaskItemInfo> list =
                        (ArrayList<TaskItemInfo>) data.getSerializableExtra("selectDataList");
                if (list != null && list.size() > 0 ) {
                    PrescriptionItemInfo itemInfo;
                    for (int i = 0; i < list.size(); i++) {
                        // A new PrescriptionItemInfo is made per selection, copying only category,
                        // regimen, id, service duration and name; other fields are not set here.
                        itemInfo = new PrescriptionItemInfo();
                        TaskItemInfo info = list.get(i);
                        itemInfo.setCategoryId(info.getCategoryId());
                        itemInfo.setCategoryName(info.getCategoryName());
                        itemInfo.setRegimenId(info.getRegimenId());
                        itemInfo.setId(info.getId());
                        itemInfo.setRegimenName(info.getRegimenName());
                        itemInfo.setServiceDuration(info.getServiceDuration());
                        itemInfo.setName(info.getName());
                        prescriptionInfoList.add(itemInfo);
                    }
                    serviceListAdapter = new PrescriptionServiceListEditAdapter(this, prescriptionInfoList);
                    // The divider was already added in initView, so removing the same instance
                    // before adding it keeps exactly one copy on the RecyclerView.
                    recyclerView.removeItemDecoration(divider);
                    recyclerView.addItemDecoration(divider);
                    // A fresh adapter makes every row bind again, including rows that were already
                    // shown.
                    recyclerView.setAdapter(serviceListAdapter);
                }
            }
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();

        registerMsgReceiver(CommonAPI.API_PRESCRIPTION_ITEM_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                // error_code is read before the result check and becomes the tip text when the
                // call fails.
                String error_code = (String) data.get("error_code");
                int requestId = data.getInt("requestId", 0);

                if (PrescriptionEditNewActivity.this.requestId != requestId) {
                    return;
                }

                if (isMsgOK(msg)) {
                    // msg.obj is cast to ListRes and its list is handed to updateServiceList
                    // before the wait dialog is hidden.
                    ListRes list = (ListRes) msg.obj;
                    List<PrescriptionInfo> orderList = list.getList();
                    updateServiceList(orderList);
                    hideWaitDialog();
                }
                else if (isMsgError(msg)) {
                    hideWaitDialog();
                    BaseConstant.showTipInfo(PrescriptionEditNewActivity.this, error_code);
                }
            }
        });

        // Reports an add with fixed tip texts and sends the error code only to the log; this
        // receiver has no requestId check, so every add reply reaches it.
        registerMsgReceiver(CommonAPI.API_PRESCRIPTION_ADD, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String error_code = (String) data.get("error_code");
                if (isMsgOK(msg)) {
                    BaseRes baseRes = (BaseRes) msg.obj;
                    String descr = baseRes.getDescr();
                    String status = baseRes.getStatus();
                    hideWaitDialog();
                    BaseConstant.showTipInfo(PrescriptionEditNewActivity.this, "保存成功");
                }
                else if (isMsgError(msg)) {
                    hideWaitDialog();
                    BaseConstant.showTipInfo(PrescriptionEditNewActivity.this, "新增失败");
                    Log.e("PrescriptionEditNew", "新增处方失败: "+error_code);
                }
            }
        });

        registerMsgReceiver(CommonAPI.API_PRESCRIPTION_ITEM_PARAM_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String error_code = (String) data.get("error_code");
                int requestId = data.getInt("requestId", 0);

                // Uses the same requestId field as the item-list reply, so only a reply carrying
                // that id gets past this check.
                if (PrescriptionEditNewActivity.this.requestId != requestId) {
                    return;
                }

                if (isMsgOK(msg)) {
                    hideWaitDialog();
                }
                else if (isMsgError(msg)) {
                    hideWaitDialog();
                    BaseConstant.showTipInfo(PrescriptionEditNewActivity.this, error_code);
                }
            }
        });

        registerMsgReceiver(CommonAPI.API_REHAB_ITEM_INFO_GET, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String error_code = (String) data.get("error_code");
                // No requestId check here: every rehab-item-info reply hides the wait dialog, and
                // a failure shows its error code.
                if (isMsgOK(msg)) {
                    hideWaitDialog();
                }
                else if (isMsgError(msg)) {
                    hideWaitDialog();
                    BaseConstant.showTipInfo(PrescriptionEditNewActivity.this, error_code);
                }
            }
        });

    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    /**
     * Avatar and image load callbacks from the base class are ignored on this screen.
     */
    @Override
    protected void onAvatarLoaded(View view, int requestId, String uid, Bitmap bitmap) {

    }

    @Override
    protected void onImageLoaded(View view, int position, String url, int requestId, Bitmap bitmap) {

    }
}
