/*
 * Lets a doctor build a new prescription or edit the service items of an existing one, shown in a
 * RecyclerView list backed by prescriptionInfoList. initView reads the intent extras and wires the
 * toolbar button, the add-service row and the list. initData then either starts an empty
 * prescription filled from the doctor and user in the engine config, or asks the prescription
 * manager for the existing items. Replies arrive asynchronously through the receivers registered
 * in onRegisterMsgReceiver, which reload the list from the manager's cache or merge fetched item
 * details into matching entries. Child screens for picking a service, editing parameters and
 * editing remarks report back through onActivityResult, and the isChange flag they set decides
 * whether the toolbar button saves and whether leaving asks for confirmation.
 */
package com.health.rehabair.doctor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.health.client.common.BaseListActivity;
import com.health.client.common.adapter.PrescriptionListNewAdapter2;
import com.health.client.common.appointment.bean.SelectBean;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.engine.dao.RehabItemDosageRangeDao;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.view.BaseDialog;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.R;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.prescription.PrescriptionInfo;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemInfo;
import com.jalvofen.health.core.domain.rehab.RehabDeviceInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemDosageRange;
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemParam;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionListAddAndEditActivity2 extends BaseListActivity {

    /**
     * Request code for the service picker; its result adds one item at the head of the list.
     */
    public static final int REQUEST_CODE_SELECT_TYPE = 2000;
    private TextView tvSave;
    private RecyclerView mRecyclerView;
    private PrescriptionListNewAdapter2 prescriptionAdapter;
    private LinearLayout addService;
    /**
     * Prescription being edited; it comes from the "prescription_info" extra or is created in
     * initData when adding, and it receives the item list just before saving.
     */
    private PrescriptionInfo prescriptionInfo;
    private String prescriptionInfoId;
    /**
     * Set from the "IS_ADD_PRESCRIPTION" extra; it selects the empty-prescription branch in
     * initData and makes updateList discard the manager's cached items.
     */
    private boolean isAddPrescription;
    private final int REQUEST_CODE_EDIT_PARAM = 2002;
    private final int REQUEST_CODE_EDIT_REMARK = 2004;
    /**
     * Index preselected by showServiceDurationMin; it stays -1 until a label matches and keeps the
     * last match across calls.
     */
    private int checkedIndex = -1;
    /**
     * Rows whose remark or parameters a child screen is editing; each is recorded before the child
     * starts, so onActivityResult knows which entry to update.
     */
    private int editRemarkPosition = -1;
    private int editParamPosition = -1;
    /**
     * Edit-mode state of the toolbar button: false until its first press, then never reset.
     */
    private boolean flag = false;
    /**
     * Working copy of the service items the adapter shows; dialogs, pickers and onActivityResult
     * change it by position, so positions must stay in step with the adapter's list.
     */
    private List<PrescriptionItemInfo> prescriptionInfoList;
    /**
     * Id returned by the item-detail request; the parameter receiver drops any reply whose
     * requestId differs.
     */
    private double requestId;
    /**
     * Set by any list change or any returned child result; it decides whether the toolbar button
     * saves and whether leaving asks for confirmation.
     */
    private boolean isChange;
    private OptionsPickerView pvOptions;
    /**
     * Dosage ranges from the local DAO; rangeList holds their descriptions at the same indexes,
     * which is how a picker index is mapped back to a range.
     */
    private List<RehabItemDosageRange> itemDosageRangeList = new ArrayList<>();
    private List<String> rangeList = new ArrayList<>();
    /**
     * Duration choices for the picker columns, filled by getServiceDuration.
     */
    private ArrayList<SelectBean> serviceDurationList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_list_add_and_edit);
        // initView must run first: it reads the intent extras and creates the views and adapter
        // that initData uses.
        initView();
        initData();
    }

    private void initData() {
        // Both range requests pass null and their replies are not handled by the receivers in this
        // class.
        BaseEngine.singleton().getPrescriptionMgr().requestRehabItemDosageRangeShow(null);
        BaseEngine.singleton().getPrescriptionMgr().requestRehabItemParamRangeShow(null);
        if (isAddPrescription) {
            prescriptionInfo = new PrescriptionInfo();
            // A new prescription is tied to the doctor and user held in the engine config; both
            // must be present or these getters fail.
            DoctorInfo doctorInfo = BaseEngine.singleton().getConfig().getDoctorInfo();
            prescriptionInfo.setDoctorId(doctorInfo.getDoctorId());
            prescriptionInfo.setHospitalId(doctorInfo.getHospitalId());
            prescriptionInfo.setDoctorName(doctorInfo.getName());
            UserInfo userInfo = BaseEngine.singleton().getConfig().getUserInfo();
            prescriptionInfo.setUserId(userInfo.getUserId());
            addService.setVisibility(View.VISIBLE);
            prescriptionInfoList = new ArrayList<>();
            updateList();
        } else {
            addService.setVisibility(View.GONE);
        }
        // When editing, a non-empty id starts a server fetch of its items, answered by the
        // API_PRESCRIPTION_ITEM_SHOW receiver; an empty id requests nothing.
        if (prescriptionInfo != null) {
            prescriptionInfoId = prescriptionInfo.getId();
            if (!TextUtils.isEmpty(prescriptionInfoId)) {
                BaseEngine.singleton().getPrescriptionMgr().requestPrescriptionServiceShowList(prescriptionInfoId);
                showWaitDialog();
            }
        }
    }


    private void initView() {
        initTitle(getString(R.string.edit_prescription));
        Intent intent = getIntent();
        // The extra may be absent when adding, in which case initData creates the prescription.
        prescriptionInfo = (PrescriptionInfo) intent.getSerializableExtra("prescription_info");
        isAddPrescription = intent.getBooleanExtra("IS_ADD_PRESCRIPTION", false);

        // The right toolbar tool serves as the edit and save button; its label starts as the edit
        // text and changes on the first press.
        tvSave = (TextView) mTitleBar.setRightTool(TitleBar.TOOL_NEXT);
        tvSave.setText("编辑");
        tvSave.setTextColor(Color.parseColor("#FFB858"));
        tvSave.setPadding(60, 10, 40, 10);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is a two-state toggle: the first press enters edit mode, every later
                // press saves or leaves.
                if (!flag) {
                    flag = true;
                    tvSave.setText("完成");
                    tvSave.setTextColor(Color.parseColor("#FFB858"));
                    // The adapter is switched with isShow(false) and the add-service row is
                    // revealed, so items can be added once edit mode starts.
                    prescriptionAdapter.isShow(false);
                    addService.setVisibility(View.VISIBLE);
                } else {
                    // Saving happens only after a change; every item must carry a service
                    // duration, so the first item without one shows a toast and stops the save. An
                    // empty list passes the check and is sent as is.
                    if (isChange) {
                        if (prescriptionInfoList != null && prescriptionInfoList.size() > 0) {
                            for (int i = 0; i < prescriptionInfoList.size(); i++) {
                                PrescriptionItemInfo itemInfo = prescriptionInfoList.get(i);
                                if (itemInfo.getServiceDuration() == null) {
                                    Toast.makeText(PrescriptionListAddAndEditActivity2.this, "请输入服务时长", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                        prescriptionInfo.setItemList(prescriptionInfoList);
                        // The outcome arrives in the API_PRESCRIPTION_ADD receiver, which finishes
                        // the screen on success.
                        BaseEngine.singleton().getPrescriptionMgr().requestAddPrescriptionInfo(prescriptionInfo);
                    } else {
                        // With no changes, the press just leaves through back(), where no dialog
                        // is needed.
                        back();
                    }
                }
            }
        });


        addService = findViewById(R.id.ll_add_service);
        addService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PrescriptionListAddAndEditActivity2.this, SingleSelectServiceActivity.class);
                // The picker returns its choice in the "selectDataList" extra, handled in
                // onActivityResult.
                startActivityForResult(intent, REQUEST_CODE_SELECT_TYPE);
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        prescriptionAdapter = new PrescriptionListNewAdapter2(this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.custom_divider));
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // Both pickers' data are loaded here, so they are ready before any row can open a picker.
        getHzListData();
        getServiceDuration();
    }

    /**
     * Reloads the items from the prescription manager's cache rather than from a message payload,
     * and reinstalls the row listeners. When adding, the cache is replaced by a fresh empty list.
     * The adapter is attached only for a non-empty list, so an empty screen has no adapter until
     * updatePrescriptionInfo attaches one.
     */
    private void updateList() {
        prescriptionInfoList = BaseEngine.singleton().getPrescriptionMgr().getPrescriptionInfoServiceList();
        if (isAddPrescription) {
            prescriptionInfoList = new ArrayList<>();
        }
        if (prescriptionInfoList != null && prescriptionInfoList.size() > 0) {
            prescriptionAdapter.setLists(prescriptionInfoList);
            mRecyclerView.setAdapter(prescriptionAdapter);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        }
        // Listeners are set on every call, replacing the previous set; each callback indexes
        // prescriptionInfoList by the row position it receives.
        prescriptionAdapter.setOnItemClickListener(new PrescriptionListNewAdapter2.OnItemClickListener() {
            @Override
            public void onItemDeleteServiceClick(View view, int position) {
                AlertDialog normalAlertDialog = new AlertDialog.Builder(PrescriptionListAddAndEditActivity2.this).create();
                normalAlertDialog.setTitle("提示");
                normalAlertDialog.setMessage("您确定要移除吗？");
                normalAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                normalAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The item is removed by object, then the adapter gets the list again and
                        // redraws every row, so later positions shift consistently.
                        isChange = true;
                        // 删除
                        PrescriptionItemInfo infoTobeDeleted = prescriptionInfoList.get(position);
                        prescriptionInfoList.remove(infoTobeDeleted);
                        prescriptionAdapter.setLists(prescriptionInfoList);
                        prescriptionAdapter.notifyDataSetChanged();
                    }
                });
                normalAlertDialog.show();
            }

            @Override
            public void onItemSelectServiceDurationClick(View v, int position) {
                showSelectList(v, position);
            }

            @Override
            public void onItemEditParamClick(View v, int position) {
                // Remembered so the parameter screen's result is written back to this row.
                editParamPosition = position;
                PrescriptionItemInfo prescriptionItemInfo = prescriptionInfoList.get(position);
                Log.d("PrescriptionListAddAndE", "prescriptionItemInfo:" + prescriptionItemInfo);
                Intent intent = new Intent(PrescriptionListAddAndEditActivity2.this, PrescriptionParamEditNewActivity.class);
                // The whole item goes to the editor, but only the parameter list it returns is
                // applied.
                intent.putExtra("service_param_info", prescriptionItemInfo);
                startActivityForResult(intent, REQUEST_CODE_EDIT_PARAM);
            }


            @Override
            public void onItemClick(View v, int position) {

            }

            @Override
            public void onItemExpendViewClick(View v, LinearLayout expandViewLayout, int position) {
            }

            @Override
            public void onItemEditRemarkClick(View v, int position) {
                editRemarkPosition = position;
                PrescriptionItemInfo info = prescriptionInfoList.get(position);
                String desc = info.getDescr();
                Intent intent = new Intent(PrescriptionListAddAndEditActivity2.this, RemarkEditActivity.class);
                // Only the current text is passed; the edited text comes back under the same key.
                intent.putExtra("remark_content", desc);
                startActivityForResult(intent, REQUEST_CODE_EDIT_REMARK);
            }


        });
    }

    /**
     * Reads dosage ranges from the local database; if the query returns null the field becomes
     * null and rangeList keeps its previous contents.
     */
    private void getHzListData() {
        itemDosageRangeList.clear();
        itemDosageRangeList = RehabItemDosageRangeDao.getInstance().queryList();
        if (itemDosageRangeList != null) {
            rangeList.clear();
            for (int i = 0; i < itemDosageRangeList.size(); i++) {
                rangeList.add(itemDosageRangeList.get(i).getDescr());
            }
        }
    }

    /**
     * Always opens the two-column picker at the first range and the first duration, whatever the
     * row currently shows.
     */
    private void showSelectList(View v, int position) {
        int selectPosition1 = 0;
        int selsectPositoin2 = 0;
        initOptionsPicker(selectPosition1, selsectPositoin2, v, position);
    }

    /**
     * Builds a fresh picker on each call, with a custom layout whose confirm button calls
     * returnData to fire onOptionsSelect. Column one lists range descriptions, column two
     * durations, and the choice is written both to the tapped view and to the item at position.
     */
    private void initOptionsPicker(int optionOption1, int option2, View v, int position) {
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            RehabItemDosageRange itemDosageRange;

            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View pickerView) {
                String rangeText = null;
                // Column one's index picks a description from rangeList; with no ranges rangeText
                // stays null and no range can match it.
                if (rangeList != null && rangeList.size() > 0) {
                    rangeText = rangeList.get(options1);
                }
                PrescriptionItemInfo prescriptionItemInfo = prescriptionInfoList.get(position);
                // The description is matched back to its range so the range id can be stored as
                // the item's period; that id must parse as an integer, otherwise Integer.valueOf
                // throws.
                for (int i = 0; i < itemDosageRangeList.size(); i++) {
                    itemDosageRange = itemDosageRangeList.get(i);
                    if (itemDosageRange.getDescr().equals(rangeText)) {
                        String id = itemDosageRange.getId();
                        String name = itemDosageRange.getAbbr();
                        String descr = itemDosageRange.getDescr();
                        prescriptionItemInfo.setPeriod(Integer.valueOf(id));
                        break;
                    }
                }
                // Example: options2 = 2 picks the entry named "15", so the row reads "15min"
                // followed by two spaces and the range abbreviation, and the item's service
                // duration becomes 15.
                SelectBean selectBean = serviceDurationList.get(options2);
                String serviceDurationValue = selectBean.getName();
                // 显示在被点击的条目上
                TextView tvDurationDescr = (TextView) v;
                tvDurationDescr.setText(serviceDurationValue + "min" + (itemDosageRange != null ? "  " + itemDosageRange.getAbbr() : ""));
                // Setting the duration here is what lets this item pass the duration check before
                // saving.
                prescriptionItemInfo.setServiceDuration(Integer.valueOf(serviceDurationValue));
                pvOptions.dismiss();
            }
        }).setLayoutRes(R.layout.popwindow_select_item_range, new CustomListener() {

            @Override
            public void customLayout(View v) {
                final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_confirm);
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData reports the current wheel positions to onOptionsSelect above.
                        pvOptions.returnData();
                    }
                });
                TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pvOptions.dismiss();
                    }
                });

            }
        })
                .isCenterLabel(false)
                .setLabels("", "min", "")
                .setTitleText(getString(R.string.select_appoint_time))
                .build();

        pvOptions.setSelectOptions(optionOption1, option2);
        // The third column is null, so the picker shows two wheels; the labels set above add "min"
        // only to the second.
        pvOptions.setNPicker(rangeList, serviceDurationList, null);
        pvOptions.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isChange = true;
        if (requestCode == REQUEST_CODE_SELECT_TYPE) {
            if (data != null) {
                // Only the first selected service is used.
                List<RehabItemInfo> selectDataList = (List<RehabItemInfo>) data.getSerializableExtra("selectDataList");
                if (selectDataList != null && !selectDataList.isEmpty()) {
                    RehabItemInfo itemInfo = selectDataList.get(0);
                    if (itemInfo != null) {
                        String rehabItemId = itemInfo.getId();
                        PrescriptionItemInfo tmpInfo = new PrescriptionItemInfo();
                        tmpInfo.setCategoryId(itemInfo.getCategoryId());
                        tmpInfo.setCategoryName(itemInfo.getCategoryName());
                        tmpInfo.setRegimenId(itemInfo.getRegimenId());
                        // The entry reuses the rehab item's id; updatePrescriptionInfo later finds
                        // this entry by that id to merge the fetched detail.
                        tmpInfo.setId(itemInfo.getId());
                        tmpInfo.setRegimenName(itemInfo.getRegimenName());
                        tmpInfo.setName(itemInfo.getName());
                        tmpInfo.setDescr(itemInfo.getDescr());
                        tmpInfo.setDeviceList(itemInfo.getDeviceList());
                        tmpInfo.setParamList(itemInfo.getParamList());
                        // Inserted at the head without notifying the adapter; the row appears when
                        // the detail reply reaches updatePrescriptionInfo.
                        prescriptionInfoList.add(0, tmpInfo);
                        // The returned id is kept so the parameter receiver can skip replies to
                        // other requests.
                        requestId = BaseEngine.singleton().getPrescriptionMgr().requestRehabItemInfoDetail(rehabItemId); //获取项目详情
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_EDIT_PARAM) {
            if (data != null) {
                // The returned list is stored without a type on the row recorded in
                // editParamPosition, and only that row is redrawn.
                List prescriptionItemParamList = (List) data.getSerializableExtra("data");
                prescriptionInfoList.get(editParamPosition).setPrescriptionItemParamList(prescriptionItemParamList);
                prescriptionAdapter.notifyItemChanged(editParamPosition);
            }

        } else if (requestCode == REQUEST_CODE_EDIT_REMARK) {
            if (data != null) {
                String content = data.getStringExtra("remark_content");
                // An empty remark is ignored, leaving the previous text in place.
                if (!TextUtils.isEmpty(content)) {
                    prescriptionInfoList.get(editRemarkPosition).setDescr(content);
                    prescriptionAdapter.notifyItemChanged(editRemarkPosition);
                }
            }
        }
    }


    @Override
    protected void onImageLoaded(View view, int position, String uri, int resultCode, Bitmap bitmap) {

    }

    @Override
    protected void onAvatarLoaded(View view, int position, String uri, Bitmap bitmap) {

    }

    /**
     * No local cache directory is given, and getMoreType returns 0; the image and avatar callbacks
     * above do nothing.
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
     * Opens a single-column duration picker, preselected at the entry whose name plus the minute
     * unit equals the tapped view's text; with no match checkedIndex keeps its previous value, -1
     * on first use.
     */
    public void showServiceDurationMin(List<SelectBean> datas, View view, int position) {
        for (int i = 0; i < datas.size(); i++) {
            String name = ((TextView) view).getText().toString();
            if ((datas.get(i).getName() + getString(R.string.min_unit)).equals(name)) {
                checkedIndex = i;
                break;
            }
        }
        OptionsPickerView.OnOptionsSelectListener listener = new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Example: choosing the entry named "20" sets the label to "20min" and the
                // duration of the item at position to 20; the name must parse as an integer, or
                // parseInt throws.
                String numberStr = datas.get(options1).getPickerViewText();
                int serviceDuration = Integer.parseInt(numberStr);
                SelectBean selectBean = datas.get(position);
                ((TextView) view).setText(serviceDuration + "min");
                PrescriptionItemInfo prescriptionItemInfo = prescriptionInfoList.get(position);
                prescriptionItemInfo.setServiceDuration(serviceDuration);
            }
        };
        pvOptions = new OptionsPickerView.Builder(this, listener)
                .setTitleText("")
                .setContentTextSize(20)
                .setDividerColor(Color.DKGRAY)
                .setSelectOptions(0)
                .setBgColor(Color.WHITE)
                .setTitleBgColor(Color.WHITE)
                .setTitleColor(Color.LTGRAY)
                .setCancelColor(Color.parseColor("#FF555555"))
                .setSubmitColor(Color.parseColor("#FF555555"))
                .setTextColorCenter(Color.parseColor("#FF555555"))
                .isCenterLabel(false)
                .setLabels("min", "", "")
                .setOutSideCancelable(true)
                .setLineSpacingMultiplier(5)
                .setDividerColor(0xFF24AD9D)
                .build();
        pvOptions.setSelectOptions(checkedIndex);
        pvOptions.setPicker(datas);
        pvOptions.show();
    }


    /**
     * Builds eight choices with ids 0 to 7 and names five minutes apart: i = 0 gives "5" and i = 7
     * gives "40". Clearing first keeps repeated calls from duplicating them.
     */
    public void getServiceDuration() {
        serviceDurationList.clear();
        for (int i = 0; i < 8; i++) {
            SelectBean selectBean = new SelectBean(i, "" + (i + 1) * 5);
            serviceDurationList.add(selectBean);
        }
    }

    /**
     * Each receiver below handles one API's asynchronous reply on the message looper; msg.obj
     * holds the typed response and the data bundle may carry an "error_code".
     */
    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();

        //新建处方
        registerMsgReceiver(CommonAPI.API_PRESCRIPTION_ADD, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                String errorCode = (String) msg.getData().get("error_code");
                // Success closes the screen and shows a saved tip.
                if (isMsgOK(msg)) {
                    finish();
                    hideWaitDialog();
                    BaseConstant.showTipInfo(PrescriptionListAddAndEditActivity2.this, "保存成功");
                } else if (isMsgError(msg)) {
                    // On error the response status picks the tip: the E00003 status gets its own
                    // message about missing service parameters, while any other or empty status
                    // gets a generic save-failed tip plus a log line with the bundle's error code.
                    BaseRes baseRes = (BaseRes) msg.obj;
                    String descr = baseRes.getDescr();
                    String errorCodeStatus = baseRes.getStatus();
                    if (!TextUtils.isEmpty(errorCodeStatus)) {
                        if (errorCodeStatus.equals("E00003")) {
                            BaseConstant.showTipInfo(PrescriptionListAddAndEditActivity2.this, "服务项参数缺失,保存失败");
                        } else {
                            BaseConstant.showTipInfo(PrescriptionListAddAndEditActivity2.this, "保存处方失败");
                            Log.e("PrescriptionAddActivity", "新增处方失败: " + errorCode);
                        }
                    } else {
                        Log.e("PrescriptionAddActivity", "新增处方失败: " + errorCode);
                        BaseConstant.showTipInfo(PrescriptionListAddAndEditActivity2.this, "保存处方失败");
                    }
                    hideWaitDialog();
                }
            }
        });
        //查询处方服务项列表
        registerMsgReceiver(CommonAPI.API_PRESCRIPTION_ITEM_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                // 刷新
                setState(BaseConstant.GET_FINISH, false, false);
                String errorCode = (String) msg.getData().get("error_code");
                if (isMsgOK(msg)) {
                    ListRes<PrescriptionItemInfo> listRes = (ListRes<PrescriptionItemInfo>) msg.obj;
                    List<PrescriptionItemInfo> prescriptionInfoListRes = listRes.getList();
                    // The list is reloaded from the manager's cache by updateList; the list in
                    // this reply is read but not used.
                    updateList();
                    hideWaitDialog();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    if (!TextUtils.isEmpty(errorCode)) {
                        BaseConstant.showTipInfo(PrescriptionListAddAndEditActivity2.this, errorCode);
                    }
                }
            }
        });

        //获取项目下需要的参数
        registerMsgReceiver(CommonAPI.API_PRESCRIPTION_ITEM_PARAM_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle bundle = msg.getData();
                String errorCode = (String) bundle.get("error_code");
                // Replies are matched by request id, and a bundle without one reads as 0, so only
                // the reply to the last detail request is acted on.
                int tempId = bundle.getInt("requestId", 0);
                if (requestId != tempId) {
                    return;
                }
                if (isMsgOK(msg)) {
                    hideWaitDialog();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    BaseConstant.showTipInfo(PrescriptionListAddAndEditActivity2.this, errorCode);
                }
            }
        });

        //获取项目详情
        registerMsgReceiver(CommonAPI.API_REHAB_ITEM_INFO_GET, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                String errorCode = (String) msg.getData().get("error_code");
                if (isMsgOK(msg)) {
                    // The fetched detail is merged into the list entry with the same id.
                    InfoRes<RehabItemInfo> infoRes = (InfoRes<RehabItemInfo>) msg.obj;
                    if (infoRes != null) {
                        RehabItemInfo rehabItemInfo = infoRes.getInfo();
                        updatePrescriptionInfo(rehabItemInfo);
                    }
                    hideWaitDialog();

                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    BaseConstant.showTipInfo(PrescriptionListAddAndEditActivity2.this, errorCode);
                }
            }
        });

    }

    /**
     * Replaces the device and parameter lists of the first entry whose id equals the detail's id,
     * but only with non-empty lists, so otherwise the copies taken from the selection stay. Every
     * entry checked must have a non-null id, or equals throws. It then attaches the adapter if
     * needed and redraws all rows.
     */
    private void updatePrescriptionInfo(RehabItemInfo info) {
        if (info == null) {
            return;
        }
        List<RehabDeviceInfo> deviceList = info.getDeviceList();
        List<RehabItemParam> paramList = info.getParamList();
        // With no entries there is nothing to merge, and the adapter is left untouched.
        if (prescriptionInfoList == null || prescriptionInfoList.isEmpty()) {
            return;
        }
        for (int i = 0; i < prescriptionInfoList.size(); i++) {
            PrescriptionItemInfo prescriptionItemInfo = prescriptionInfoList.get(i);
            if (prescriptionItemInfo.getId().equals(info.getId())) {
                if (deviceList != null && deviceList.size() > 0) {
                    prescriptionItemInfo.setDeviceList(deviceList);
                }
                if (paramList != null && paramList.size() > 0) {
                    prescriptionItemInfo.setParamList(paramList);
                }
                break;
            }
        }
        // The adapter may not be attached yet, since updateList attaches it only for a
        // non-empty list.
        if (mRecyclerView.getAdapter() == null) {
            prescriptionAdapter.setLists(prescriptionInfoList);
            mRecyclerView.setAdapter(prescriptionAdapter);
        }
        prescriptionAdapter.setLists(prescriptionInfoList);
        prescriptionAdapter.notifyDataSetChanged();
    }

    @Override
    protected void back() {
        // With unsaved changes the user must confirm before leaving; the negative button only
        // closes the dialog and keeps the screen open.
        if (isChange) {
            BaseDialog.showCommonDialog(PrescriptionListAddAndEditActivity2.this, R.string.presentation
                    , R.string.confirm_not_save, null, true, R.string.confirm, R.string.cancel,
                    new BaseDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of the back key is handled, so a held key does not open the
        // dialog again; it applies the same confirm-or-finish rule as back().
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (isChange) {
                BaseDialog.showCommonDialog(PrescriptionListAddAndEditActivity2.this, R.string.presentation
                        , R.string.confirm_not_save, null, true, R.string.confirm, R.string.cancel,
                        new BaseDialog.OnDlgClickListener() {
                            @Override
                            public void onPositiveClick() {
                                finish();
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });

            } else {
                finish();
            }
        }

        // Back key events are consumed here; every other key goes to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
