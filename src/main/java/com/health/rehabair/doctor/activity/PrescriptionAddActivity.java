/*
 * Lets a doctor build a new prescription or edit an existing one as a list of service items shown
 * in a RecyclerView, then submit it. initData picks the mode. With no "prescription_info" extra,
 * the screen works on addPrescriptionInfoList and isAddFlag is true; otherwise items come from the
 * server or from the passed object into prescriptionInfoList. Row callbacks from
 * PrescriptionEditAdapter open the service chooser, the parameter editor or a duration picker, or
 * request item details. Server replies arrive through the receivers in onRegisterMsgReceiver and
 * are written into the row recorded in viewExpendPosition or rehabItemPosition. Once isChange is
 * set, leaving the screen asks for confirmation.
 */
package com.health.rehabair.doctor.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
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
import com.health.client.common.BaseActivity;
import com.health.client.common.BaseListActivity;
import com.health.client.common.adapter.PrescriptionEditAdapter;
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
import com.jalvofen.health.core.domain.prescription.PrescriptionItemParam;
import com.jalvofen.health.core.domain.rehab.RehabDeviceInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemDosageRange;
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemParam;
import com.jalvofen.health.core.domain.rehab.RehabSportInfo;
import com.jalvofen.health.core.domain.task.TaskItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增或编辑处方
 */
public class PrescriptionAddActivity extends BaseListActivity {
    // 选择服务项目
    public static final int REQUEST_CODE_SELECT_TYPE = 2000;
    // 服务项参数
    private final int REQUEST_CODE_EDIT_PARAM = 2002;

    private LinearLayout addService;
    private RecyclerView mRecyclerView;
    /**
     * List of rows in edit mode. In add mode several handlers assign addPrescriptionInfoList to
     * it, so after that both fields name the same list object.
     */
    private List<PrescriptionItemInfo> prescriptionInfoList;
    /**
     * Created only when no prescription was passed in (see initData), so it is null in edit mode
     * and every add-mode branch relies on that split.
     */
    private List<PrescriptionItemInfo> addPrescriptionInfoList;
    private PrescriptionEditAdapter prescriptionAdapter;
    private TextView tvSave = null;
    // 参数设置
    private List<PrescriptionItemParam> prescriptionItemParamList;
    // 处方服务项具体数据
    private PrescriptionInfo prescriptionInfo;
    /**
     * Written by animateOpen's layout listener with the view height read after layout, then used
     * as the end value of the open animation.
     */
    int height;
    private PrescriptionItemInfo prescriptionItemInfo1;
    /**
     * One shared picker reference for both picker builders. Each new picker replaces it, and the
     * confirm and cancel buttons of the custom layout act on whatever picker it holds at click
     * time.
     */
    private OptionsPickerView pvOptions;
    /**
     * Last successful reply to a prescription item detail request, kept from the parameter-list
     * receiver.
     */
    private InfoRes<PrescriptionItemInfo> prescriptionItemInfo;
    /**
     * Last successful rehab item detail reply; setRehabItemInfo reads it, so it must be assigned
     * before that method runs.
     */
    private InfoRes<RehabItemInfo> rehabItemInfo;

    /**
     * Id of the most recent request issued through the prescription manager from this screen. Each
     * new list, prescription detail or rehab detail request overwrites it, and the parameter-list
     * receiver ignores replies carrying any other id.
     */
    private int requestId;
    /**
     * Kept apart from requestId because a later request can overwrite requestId before the rehab
     * detail reply arrives.
     */
    private int rehabItemRequestId;
    /**
     * Row that issued the pending rehab item detail request, or -1 for none. Deletions shift it so
     * the reply still lands on the same item.
     */
    private int rehabItemPosition = -1;
    /**
     * Index preselected by showServiceDurationMin. It only changes when a matching label is found,
     * so without a match the previous value is reused.
     */
    private int checkedIndex = -1;

    private boolean flag = false;
    /**
     * Row last expanded or opened for parameter editing, or -1. The setServiceInfo methods,
     * setRehabItemInfo and the parameter result all return early while it is negative.
     */
    private int viewExpendPosition = -1;
    /**
     * Dosage ranges loaded from the local DAO. rangeList holds their descriptions in the same
     * order, so a picker index addresses both lists.
     */
    private List<RehabItemDosageRange> itemDosageRangeList = new ArrayList<>();
    private List<String> rangeList = new ArrayList<>();
    boolean isAddFlag = false;// 是否是新增处方

    /**
     * Set when the service chooser or parameter editor returns; back() and onKeyDown then ask
     * before closing.
     */
    private boolean isChange = false;
    /**
     * The eight duration options built by getServiceDuration, used as the second picker column.
     */
    private ArrayList<SelectBean> serviceDurationList = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView runs before initData because initData may call updateList2, which needs the
        // adapter and RecyclerView that initView creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_edit);
        initView();
        initData();
    }

    private void initData() {
        // Both range requests are sent with a null argument before the mode is decided, so they go
        // out for new and edited prescriptions alike.
        BaseEngine.singleton().getPrescriptionMgr().requestRehabItemDosageRangeShow(null);
        BaseEngine.singleton().getPrescriptionMgr().requestRehabItemParamRangeShow(null);
        Intent intent = getIntent();
        prescriptionInfo = (PrescriptionInfo) intent.getSerializableExtra("prescription_info");
        if (prescriptionInfo != null) {// 编辑处方，从网络获取数据
            String prescriptionId = prescriptionInfo.getId();
            // With an id, the items are fetched and arrive through API_PRESCRIPTION_ITEM_SHOW,
            // which calls updateList. Without an id, the passed object's own item list is shown,
            // with null replaced by an empty list so later add and remove calls have a list to
            // work on.
            if (!TextUtils.isEmpty(prescriptionId)) {
                requestId = BaseEngine.singleton().getPrescriptionMgr().requestPrescriptionServiceShowList(prescriptionId);
            } else {
                prescriptionInfoList = prescriptionInfo.getItemList();
                if (prescriptionInfoList == null) {
                    prescriptionInfoList = new ArrayList<>();
                }
                updateList2(prescriptionInfoList);
            }
        } else {// 新建处方
            // New prescription: rows are kept in a fresh empty list, and the adapter stays unset
            // until the first services are chosen.
            isAddFlag = true;
            addPrescriptionInfoList = new ArrayList<>();
        }
    }

    private void updateList2(List<PrescriptionItemInfo> itemList) {
        // A null or empty list leaves the adapter unattached. setAdapter follows setLists so the
        // RecyclerView rebinds from the new list.
        if (itemList != null && itemList.size() > 0) {
            prescriptionAdapter.setLists(itemList);
            mRecyclerView.setAdapter(prescriptionAdapter);
        }
    }

    private void initView() {
        // Builds the title bar save button, the add-service entry and the RecyclerView with its
        // adapter callbacks, then loads the dosage ranges and duration options that the pickers
        // use.
        initTitle(getString(R.string.edit_prescription));
        prescriptionItemInfo1 = new PrescriptionItemInfo();
        prescriptionItemInfo1.setPrescriptionItemParamList(prescriptionItemParamList);
        tvSave = (TextView) mTitleBar.setRightTool(TitleBar.TOOL_NEXT);
        tvSave.setText("保存");
        tvSave.setTextColor(Color.parseColor("#FFB858"));

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePrescriptionInfo();
            }
        });

        addService = (LinearLayout) findViewById(R.id.ll_add_service);
        addService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen services come back in onActivityResult under REQUEST_CODE_SELECT_TYPE
                // as a "selectDataList" extra.
                Intent intent = new Intent(PrescriptionAddActivity.this, MultiSelectServiceActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SELECT_TYPE);
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view_list);
        mRecyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        prescriptionAdapter = new PrescriptionEditAdapter(this);
        DividerItemDecoration divider = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.custom_divider));
        mRecyclerView.addItemDecoration(divider);

        ((DefaultItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // The adapter's scroll callback is accepted and has no effect here.
        prescriptionAdapter.setOnScrollListener(new PrescriptionEditAdapter.OnScrollListener() {
            @Override
            public void scrollTo(int onLongClickMargin) {
            }
        });

        prescriptionAdapter.setOnEditItemClickListener(new PrescriptionEditAdapter.OnEditItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
            }

            @Override
            public void onItemDeleteServiceClick(View view, int position) {
                // In add mode the shared field is pointed at the add list first, so the removal
                // hits the list the adapter shows.
                if (isAddFlag) {
                    prescriptionInfoList = addPrescriptionInfoList;
                }
                prescriptionInfoList.remove(position);
                // Keeps the remembered indexes on the same items after the removal. Example: with
                // row 3 expanded, deleting row 1 moves it to 2, deleting row 3 clears it to -1,
                // and deleting row 5 leaves it at 3.
                if (position < viewExpendPosition) {
                    viewExpendPosition--;
                } else if (position == viewExpendPosition) {
                    viewExpendPosition = -1;
                }
                if (position < rehabItemPosition) {
                    rehabItemPosition--;
                } else if (position == rehabItemPosition) {
                    rehabItemPosition = -1;
                }
                // Only the removed row is announced, so other rows keep their bound views. The 500
                // ms change and move durations are set after this call.
                prescriptionAdapter.notifyItemRemoved(position);
                mRecyclerView.getItemAnimator().setChangeDuration(500);
                mRecyclerView.getItemAnimator().setMoveDuration(500);
            }

            @Override
            public void onItemEditParamClick(View view, int position) {
                // Remembers the row so the REQUEST_CODE_EDIT_PARAM result is written back to it.
                viewExpendPosition = position;
                PrescriptionItemInfo prescriptionItemInfo;
                if (isAddFlag) {
                    prescriptionItemInfo = addPrescriptionInfoList.get(position);
                } else {
                    prescriptionItemInfo = prescriptionInfoList.get(position);
                }
                Intent intent = new Intent(PrescriptionAddActivity.this, PrescriptionParamEditActivity.class);
                intent.putExtra("service_param_info", prescriptionItemInfo);
                startActivityForResult(intent, REQUEST_CODE_EDIT_PARAM);
            }

            @Override
            public void onItemSelectServiceDurationClick(View view, int position) {
                // Opens the two-column dosage-range and duration picker for this row.
                showSelectList(view, position);
            }

            @Override
            public void onItemExpendViewClick(View expendView, ImageView ivExpend,
                                              final LinearLayout llContainerExpend, int position) {
                // Expanding records the row first, because the detail replies and setServiceInfo2
                // write to viewExpendPosition.
                viewExpendPosition = position;
                PrescriptionItemInfo prescriptionItemInfo;
                if (isAddFlag) {
                    prescriptionItemInfo = addPrescriptionInfoList.get(position);
                } else {
                    prescriptionItemInfo = prescriptionInfoList.get(position);
                }
                // The container's visibility decides the direction, and the arrow rotates 0→180 on
                // open and 180→0 on close.
                if (llContainerExpend.getVisibility() == View.GONE) {
                    rotationExpandIcon(0, 180, (ImageView) expendView);
                    llContainerExpend.setVisibility(View.VISIBLE);
                    ivExpend.setVisibility(View.VISIBLE);
                    if (prescriptionItemInfo != null) {
                        // Three cases on opening. A row with a prescriptionItemId and cached
                        // parameters is refreshed locally. One with a prescriptionItemId but no
                        // parameters requests the prescription item detail, which is answered
                        // through API_PRESCRIPTION_ITEM_PARAM_SHOW. A row without that id, such as
                        // a freshly chosen service, requests rehab item detail by its service id.
                        String itemId = prescriptionItemInfo.getPrescriptionItemId();
                        if (!TextUtils.isEmpty(itemId)) {
                            List<PrescriptionItemParam> prescriptionItemParamList = prescriptionItemInfo.getPrescriptionItemParamList();
                            if (prescriptionItemParamList != null) {
                                updateData(prescriptionItemInfo);
                            } else {
                                requestId = BaseEngine.singleton().getPrescriptionMgr().requestPrescriptionInfoDetail(itemId);
                            }
                        } else {
                            String rehabItemId = prescriptionItemInfo.getId();
                            requestId = BaseEngine.singleton().getPrescriptionMgr().requestRehabItemInfoDetail(rehabItemId);
                            // The request id and row are stored so the API_REHAB_ITEM_INFO_GET
                            // receiver accepts only this reply and fills this row even if another
                            // row is expanded meanwhile.
                            rehabItemRequestId = requestId;
                            rehabItemPosition = position;
                            Log.e("处方的服务id ------- >>> ", "" + rehabItemId);
                        }
                    }
                } else {
                    llContainerExpend.setVisibility(View.GONE);
                    ivExpend.setVisibility(View.GONE);
                    rotationExpandIcon(180, 0, (ImageView) expendView);
                }
            }
        });
        getHzListData();
        getServiceDuration();
    }

    private void updateData(PrescriptionItemInfo prescriptionItemInfo) {
        // Passes the item to setServiceInfo2, which copies its parameter list into the row at
        // viewExpendPosition and redraws that row.
        if (prescriptionItemInfo != null) {
            setServiceInfo2(prescriptionItemInfo);
        }
    }

    private void savePrescriptionInfo() {
        // Builds a fresh PrescriptionInfo rather than changing the one passed in. An empty list
        // stops with a "请添加服务" toast and nothing is sent.
        if (isAddFlag) {
            prescriptionInfoList = addPrescriptionInfoList;
        }
        PrescriptionInfo prescriptionInfo = new PrescriptionInfo();
        if (prescriptionInfoList != null && prescriptionInfoList.size() > 0) {
            DoctorInfo doctorInfo = BaseEngine.singleton().getConfig().getDoctorInfo();
            // Doctor, hospital, user and items are filled only when doctor info is present; the
            // request is still sent if it is absent.
            if (doctorInfo != null) {
                prescriptionInfo.setDoctorId(doctorInfo.getDoctorId());
                prescriptionInfo.setHospitalId(doctorInfo.getHospitalId());
                prescriptionInfo.setDoctorName(doctorInfo.getName());
                prescriptionInfo.setUserId(BaseEngine.singleton().getConfig().getUserInfo().getUserId());
                // Each item needs a service duration. The first item without one shows "请输入服务时长"
                // and stops before anything is sent.
                for (int i = 0; i < prescriptionInfoList.size(); i++) {
                    PrescriptionItemInfo prescriptionItemInfo = prescriptionInfoList.get(i);
                    Integer serviceDuration = prescriptionItemInfo.getServiceDuration();
                    if (serviceDuration == null) {
                        Toast.makeText(PrescriptionAddActivity.this, "请输入服务时长", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                prescriptionInfo.setItemList(prescriptionInfoList);
            }
        } else {
            Toast.makeText(PrescriptionAddActivity.this, "请添加服务", Toast.LENGTH_SHORT).show();
            return;
        }
        // The result comes back through the API_PRESCRIPTION_ADD receiver, which closes the screen
        // on success.
        BaseEngine.singleton().getPrescriptionMgr().requestAddPrescriptionInfo(prescriptionInfo);
    }

    private void updateList() {
        // Replaces the row list with the one cached by the prescription manager after the
        // item-show reply. A null or empty list leaves the adapter as it was.
        prescriptionInfoList = BaseEngine.singleton().getPrescriptionMgr().getPrescriptionInfoServiceList();
        if (prescriptionInfoList != null && prescriptionInfoList.size() > 0) {
            prescriptionAdapter.setLists(prescriptionInfoList);
            mRecyclerView.setAdapter(prescriptionAdapter);
        }
    }

    private void setServiceInfo2(PrescriptionItemInfo prescriptionItemInfoRes) {
        // Copies only the parameter list into the row at viewExpendPosition. set writes back the
        // object just read from the same index, so the visible effect is the row refresh.
        if (viewExpendPosition < 0) {
            return;
        }
        PrescriptionItemInfo prescriptionItemInfo;
        if (isAddFlag) {
            prescriptionItemInfo = addPrescriptionInfoList.get(viewExpendPosition);
        } else {
            prescriptionItemInfo = prescriptionInfoList.get(viewExpendPosition);
        }

        prescriptionItemInfo.setPrescriptionItemParamList(prescriptionItemInfoRes.getPrescriptionItemParamList());
        if (isAddFlag) {
            addPrescriptionInfoList.set(viewExpendPosition, prescriptionItemInfo);
        } else {
            prescriptionInfoList.set(viewExpendPosition, prescriptionItemInfo);
        }

        prescriptionAdapter.notifyItemChanged(viewExpendPosition);
    }

    /**
     * Like setServiceInfo2, but also copies the device, param and sport lists from the server
     * reply into the row at viewExpendPosition.
     */
    private void setServiceInfo(PrescriptionItemInfo prescriptionItemInfoRes) {
        if (viewExpendPosition < 0) {
            return;
        }
        PrescriptionItemInfo prescriptionItemInfo;
        if (isAddFlag) {
            prescriptionItemInfo = addPrescriptionInfoList.get(viewExpendPosition);
        } else {
            prescriptionItemInfo = prescriptionInfoList.get(viewExpendPosition);
        }

        prescriptionItemInfo.setPrescriptionItemParamList(prescriptionItemInfoRes.getPrescriptionItemParamList());
        prescriptionItemInfo.setDeviceList(prescriptionItemInfoRes.getDeviceList());
        prescriptionItemInfo.setParamList(prescriptionItemInfoRes.getParamList());
        prescriptionItemInfo.setSportList(prescriptionItemInfoRes.getSportList());
        if (isAddFlag) {
            addPrescriptionInfoList.set(viewExpendPosition, prescriptionItemInfo);
        } else {
            prescriptionInfoList.set(viewExpendPosition, prescriptionItemInfo);
        }

        prescriptionAdapter.notifyItemChanged(viewExpendPosition);
    }

    private void setRehabItemInfo() {
        // Fills the row at viewExpendPosition from the last rehab item reply. Each of the param,
        // device and sport lists is copied only when non-empty, so an empty list in the reply
        // keeps the row's current value.
        if (viewExpendPosition < 0) {
            return;
        }
        PrescriptionItemInfo prescriptionItemInfo;
        if (isAddFlag) {
            prescriptionItemInfo = addPrescriptionInfoList.get(viewExpendPosition);
        } else {
            prescriptionItemInfo = prescriptionInfoList.get(viewExpendPosition);
        }

        RehabItemInfo rehabItemInfo1 = rehabItemInfo.getInfo();
        List<RehabItemParam> paramList = rehabItemInfo1.getParamList();
        if (paramList != null && paramList.size() > 0) {
            prescriptionItemInfo.setParamList(paramList);
            for (int i = 0; i < paramList.size(); i++) {
                RehabItemParam rehabItemParam = paramList.get(i);
            }
        }
        List<RehabDeviceInfo> deviceInfoList = rehabItemInfo1.getDeviceList();
        if (deviceInfoList != null && deviceInfoList.size() > 0) {
            prescriptionItemInfo.setDeviceList(deviceInfoList);
            for (int i = 0; i < deviceInfoList.size(); i++) {
                RehabDeviceInfo rehabDeviceInfo = deviceInfoList.get(i);
                if (rehabDeviceInfo != null) {
                    rehabDeviceInfo.getParamList();
                }
            }
        }
        List<RehabSportInfo> sportList = rehabItemInfo1.getSportList();
        if (sportList != null && sportList.size() > 0) {
            prescriptionItemInfo.setSportList(sportList);
            for (int i = 0; i < sportList.size(); i++) {
                RehabSportInfo rehabSportInfo = sportList.get(i);
                if (rehabSportInfo != null) {
                    rehabSportInfo.getParamList();
                }
            }
        }
        // 减少刷新动画
        ((DefaultItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Change animations are turned off so the redraw swaps the row contents without a
        // crossfade.
        prescriptionAdapter.notifyItemChanged(viewExpendPosition);
        ((DefaultItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void getHzListData() {
        // The old list is cleared before the DAO result replaces it. rangeList is rebuilt only
        // when the query returns a list, keeping description order aligned with
        // itemDosageRangeList.
        itemDosageRangeList.clear();
        itemDosageRangeList = RehabItemDosageRangeDao.getInstance().queryList();
        if (itemDosageRangeList != null) {
            rangeList.clear();
            for (int i = 0; i < itemDosageRangeList.size(); i++) {
                rangeList.add(itemDosageRangeList.get(i).getDescr());
            }
        }
    }

    private void showSelectList(View expandView, final int position) {
        // Always opens with the first dosage range and first duration preselected.
        initOptionsPicker(0, 0, expandView, position);
    }

    private void initOptionsPicker(int option1, int option2, final View expandView, final int position) {
        OptionsPickerView.OnOptionsSelectListener onOptionsSelectListener = new OptionsPickerView.OnOptionsSelectListener() {
            private RehabItemDosageRange itemDosageRange;

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // On confirm, the description at options1 is matched against the loaded ranges by
                // text. The first match sets the row's period from the range id, which must parse
                // as an Integer.
                String dosageRangeText = null;
                if (rangeList != null && rangeList.size() > 0) {
                    dosageRangeText = rangeList.get(options1);
                }

                if (isAddFlag) {
                    prescriptionInfoList = addPrescriptionInfoList;
                }
                PrescriptionItemInfo prescriptionItemInfo = prescriptionInfoList.get(position);
                itemDosageRange = null;
                for (int i = 0; itemDosageRangeList != null && i < itemDosageRangeList.size(); i++) {
                    RehabItemDosageRange range = itemDosageRangeList.get(i);
                    if (range.getDescr().equals(dosageRangeText)) {
                        itemDosageRange = range;
                        String id = itemDosageRange.getId();
                        String abbr = itemDosageRange.getAbbr();
                        String descr = itemDosageRange.getDescr();
                        prescriptionItemInfo.setPeriod(Integer.valueOf(id));
                        break;
                    }
                }
                // The duration label becomes both the shown text and the stored value. Example:
                // option2 = 2 gives label "15", so the row text is "15min  " plus the matched
                // abbreviation and serviceDuration becomes 15.
                String duration = serviceDurationList.get(option2).getName();
                TextView textView = (TextView) expandView;
                textView.setText(duration + "min" + "  " + (itemDosageRange != null ? itemDosageRange.getAbbr() : ""));
                prescriptionItemInfo.setServiceDuration(Integer.valueOf(duration));
                pvOptions.dismiss();
            }

        };

        pvOptions = new OptionsPickerView.Builder(this, onOptionsSelectListener)
                .setLayoutRes(R.layout.popwindow_select_item_range, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                        tvConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // returnData delivers the current wheel positions to
                                // onOptionsSelect, and that listener dismisses the picker itself.
                                pvOptions.returnData();
                            }
                        });
                        final TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pvOptions.dismiss();
                            }
                        });
                    }
                })
                .isCenterLabel(false)
                .setLabels("", "min", "")
                .setTitleText(getString(R.string.select_appoint_time))
                .build();
        // Preselection is set before the data lists; the column order matches the listener, with
        // ranges first and durations second.
        pvOptions.setSelectOptions(option1, option2);
        pvOptions.setNPicker(rangeList, serviceDurationList, null);
        pvOptions.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_TYPE) {
            // isChange is set before data is checked, so coming back from the chooser without a
            // selection still marks the screen as changed.
            isChange = true;
            if (data != null) {
                ArrayList<TaskItemInfo> selectDataList = (ArrayList<TaskItemInfo>) data.getSerializableExtra("selectDataList");
                if (selectDataList != null && selectDataList.size() > 0) {
                    for (int i = 0; i < selectDataList.size(); i++) {
                        // Each chosen service is appended as a new row without a
                        // prescriptionItemId, so expanding it later requests rehab item detail by
                        // its id. Services already in the list are not checked for duplicates.
                        PrescriptionItemInfo prescriptionItemInfo = new PrescriptionItemInfo();
                        TaskItemInfo taskItemInfo = selectDataList.get(i);
                        prescriptionItemInfo.setCategoryId(taskItemInfo.getCategoryId());
                        prescriptionItemInfo.setCategoryName(taskItemInfo.getCategoryName());
                        prescriptionItemInfo.setRegimenId(taskItemInfo.getRegimenId());
                        prescriptionItemInfo.setId(taskItemInfo.getId());// 服务id
                        prescriptionItemInfo.setRegimenName(taskItemInfo.getRegimenName());
                        prescriptionItemInfo.setServiceDuration(taskItemInfo.getServiceDuration());// 服务时长
                        prescriptionItemInfo.setName(taskItemInfo.getName());// 服务名称
                        if (isAddFlag) {
                            addPrescriptionInfoList.add(prescriptionItemInfo);
                        } else {
                            prescriptionInfoList.add(prescriptionItemInfo);
                        }
                    }
                    if (isAddFlag) {
                        // The adapter gets the whole list again and is reattached, so every row
                        // rebinds.
                        prescriptionAdapter.setLists(addPrescriptionInfoList);
                    } else {
                        prescriptionAdapter.setLists(prescriptionInfoList);
                    }
                    mRecyclerView.setAdapter(prescriptionAdapter);
                }
            }
        } else if (requestCode == REQUEST_CODE_EDIT_PARAM) {
            isChange = true;
            if (data != null) {
                // The returned parameter list goes to the row saved in viewExpendPosition when the
                // editor was opened.
                prescriptionItemParamList = (List<PrescriptionItemParam>) data.getSerializableExtra("data");
                Log.d("PrescriptionListActivit", "itemParams.size():" + prescriptionItemParamList.size());
                if (isAddFlag) {
                    prescriptionInfoList = addPrescriptionInfoList;
                }
                if (viewExpendPosition < 0) {
                    return;
                }
                PrescriptionItemInfo prescriptionItemInfo = prescriptionInfoList.get(viewExpendPosition);
                prescriptionItemInfo.setPrescriptionItemParamList(prescriptionItemParamList);
                prescriptionAdapter.notifyItemChanged(viewExpendPosition);
            }
        }
    }

    /**
     * Rotates the arrow over 500 ms with deceleration; on versions below Honeycomb it does
     * nothing.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    // 执行下拉图标动画
    private void rotationExpandIcon(float from, float to, final ImageView ivExpend) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ValueAnimator animator = ValueAnimator.ofFloat(from, to);
            animator.setDuration(500);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float value = (float) valueAnimator.getAnimatedValue();
                    ivExpend.setRotation(value);
                }
            });
            animator.start();
        }
    }

    /**
     * 逐渐消失动画
     *
     * @param view
     */
    private void animateClose(final View view) {
        int origHeight = view.getHeight();
        // 获取动画
        ValueAnimator animator = createDropAnimator(view, origHeight, 0);
        // 给动画设置监听
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                //渐变移除后设置为 不可见
                view.setVisibility(View.GONE);
            }
        });
        //开始动画
        animator.start();
    }

    /**
     * The view is measured unconstrained, then the final height is read in the first global layout
     * pass. At that point the view is made visible and animated from 0 to that height. Both
     * observer listeners remove themselves, so each runs once per call.
     */
    private void animateOpen(final View view) {
        int defHeight = getLongHeight(view);
        getLongHeight(view);

        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int targetHeight = view.getMeasuredHeight();
        int targetWidth = view.getMeasuredWidth();
        final ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                vto.removeOnPreDrawListener(this);
                int height2 = view.getMeasuredHeight();
                Log.d("PrescriptionAddActivity", "height2:" + height2);
                int width2 = view.getMeasuredWidth();
                return true;
            }
        });

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //此时，视图的宽高都已经有了
                height = view.getHeight();
                int width = view.getWidth();
                ViewTreeObserver obs = view.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);///注意：自版本JELLY_BEAN开始，此方法过期，使用removeOnGlobalLayoutListener();
                Log.d("PrescriptionAddActivity", "height1:" + height);
                view.setVisibility(View.VISIBLE);
                ValueAnimator animator = createDropAnimator(view, 0, height);
                animator.start();
            }

        });
    }

    /**
     * Each animated int is written to the view's layout-params height, so the view must already
     * have layout params. Example: 0→300 grows the view from nothing to 300 px.
     */
    private ValueAnimator createDropAnimator(final View v, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = value;
                v.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Measures at the view's current measured width exactly, with height capped at 2000 px, and
     * returns the resulting height.
     */
    private int getLongHeight(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        return v.getMeasuredHeight();
    }

    @Override
    protected void onAvatarLoaded(View view, int position, String url, Bitmap avatar) {

    }

    @Override
    protected void onImageLoaded(View view, int position, String url, int res, Bitmap image) {

    }

    /**
     * Returns the height plus top and bottom margins of the last fully visible child, or 0 when no
     * such view is found. The layout manager must be a LinearLayoutManager for the cast to work.
     */
    public static int getItemHeight(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
        int firstItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        View lastItemView = layoutManager.findViewByPosition(layoutManager.findLastCompletelyVisibleItemPosition());
        int height = 0;
        if (lastItemView != null) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) lastItemView.getLayoutParams();
            height = lastItemView.getHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
        }
        return height;
    }

    /**
     * At bottom when visible extent plus scroll offset reaches the scroll range. Example: extent
     * 800 and offset 1200 against range 2000 gives true.
     */
    public static boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >=
                recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }

    /**
     * Preselects the entry whose name plus the minute unit string equals the view's current text,
     * then shows a single-column duration picker. The pick sets both the text and the row's
     * serviceDuration.
     */
    public void showServiceDurationMin(final List<SelectBean> dataBeanList, final View expendingView, final int position) {
        for (int i = 0; i < dataBeanList.size(); i++) {
            TextView panel_expend = (TextView) expendingView;
            String strText = panel_expend.getText().toString();
            if ((dataBeanList.get(i).getName() + getString(R.string.min_unit)).equals(strText)) {
                checkedIndex = i;
                break;
            }
        }
        OptionsPickerView.OnOptionsSelectListener listener = new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String s = dataBeanList.get(options1).getPickerViewText();
                // Picker labels are numbers such as "25", so parseInt yields the stored minutes.
                int textVal = Integer.parseInt(s);
                TextView textView = (TextView) expendingView;
                textView.setText(textVal + "min");
                PrescriptionItemInfo prescriptionItemInfo;
                if (isAddFlag) {
                    prescriptionInfoList = addPrescriptionInfoList;
                }
                prescriptionItemInfo = prescriptionInfoList.get(position);
                prescriptionItemInfo.setServiceDuration(textVal);
            }

        };
        pvOptions = new OptionsPickerView.Builder(this, listener)
                .setTitleText("")
                .setContentTextSize(20)//设置滚轮文字大小
                .setDividerColor(Color.DKGRAY)//设置分割线的颜色
                .setSelectOptions(0)//设置选择的值
                .setBgColor(Color.WHITE)
                .setTitleBgColor(Color.WHITE)
                .setTitleColor(Color.LTGRAY)
                .setCancelColor(Color.parseColor("#FF555555"))
                .setSubmitColor(Color.parseColor("#FF555555"))
                .setTextColorCenter(Color.parseColor("#FF555555"))
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setLabels("min", "", "")
                .setOutSideCancelable(true)
                .setLineSpacingMultiplier(5.0f)
                .setDividerColor(0xFF24AD9D)
                .build();
        // Applied after build, this replaces the builder's preselection of 0 with checkedIndex.
        pvOptions.setSelectOptions(checkedIndex);
        pvOptions.setPicker(dataBeanList);
        pvOptions.show();

    }

    public void getServiceDuration() {
        // Builds the labels 5, 10, … 40: index runs 1 to 8 and each label is 5 × index, while the
        // SelectBean ids run 0 to 7.
        serviceDurationList.clear();
        int index = 0;
        for (int i = 0; i < 8; i++) {
            index++;
            String name = (5 * index) + "";
            SelectBean selectBean = new SelectBean(i, name);
            serviceDurationList.add(selectBean);
        }
    }

    @Override
    protected int getMoreType() {
        // Returns 0 as this list screen's more-type.
        return 0;
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        // 新增处方
        registerMsgReceiver(CommonAPI.API_PRESCRIPTION_ADD, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                BaseRes baseBean = null;
                String error_code = (String) msg.getData().get("error_code");
                if (BaseActivity.isMsgOK(msg)) {
                    finish();
                    hideWaitDialog();
                    BaseConstant.showTipInfo(PrescriptionAddActivity.this, "保存成功");
                } else if (BaseActivity.isMsgError(msg)) {
                    baseBean = (BaseRes) msg.obj;
                    String descr = baseBean.getDescr();
                    String status = baseBean.getStatus();
                    if (!TextUtils.isEmpty(status)) {
                        // The status "E00003" gets the missing-service-parameter message. Any
                        // other status, or an empty one, gets the generic failure message and logs
                        // the error code.
                        if (status.equals("E00003")) {
                            BaseConstant.showTipInfo(PrescriptionAddActivity.this, "服务项参数缺失,保存失败");
                        } else {
                            BaseConstant.showTipInfo(PrescriptionAddActivity.this, "保存处方失败");
                            Log.e("PrescriptionAddActivity", "新增处方失败: " + error_code);
                        }
                    } else {
                        Log.e("PrescriptionAddActivity", "新增处方失败: " + error_code);
                        BaseConstant.showTipInfo(PrescriptionAddActivity.this, "保存处方失败");
                    }
                    hideWaitDialog();
                }
            }
        });
        // 处方服务列表
        registerMsgReceiver(CommonAPI.API_PRESCRIPTION_ITEM_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                ListRes listRes = null;
                String error_code = (String) msg.getData().get("error_code");
                if (BaseActivity.isMsgOK(msg)) {
                    listRes = (ListRes) msg.obj;
                    listRes.getList();
                    // updateList reads the cached list from the prescription manager rather than
                    // from msg.obj.
                    updateList();
                    hideWaitDialog();
                } else if (BaseActivity.isMsgError(msg)) {
                    hideWaitDialog();
                    if (!TextUtils.isEmpty(error_code)) {
                        BaseConstant.showTipInfo(PrescriptionAddActivity.this, error_code);
                    }
                }
            }
        });
        // 处方服务项参数列表
        registerMsgReceiver(CommonAPI.API_PRESCRIPTION_ITEM_PARAM_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String error_code = (String) data.get("error_code");
                int command_id = data.getInt("requestId", 0);
                // A reply without a requestId reads as 0. Any id other than the latest requestId
                // is ignored, which drops stale detail replies.
                if (requestId != command_id) {
                    return;
                }
                if (BaseActivity.isMsgOK(msg)) {
                    prescriptionItemInfo = (InfoRes<PrescriptionItemInfo>) msg.obj;
                    PrescriptionItemInfo itemInfo = prescriptionItemInfo.getInfo();
                    // Unlike setServiceInfo2, this copies the device, param and sport lists as
                    // well.
                    setServiceInfo(itemInfo);
                    hideWaitDialog();
                } else if (BaseActivity.isMsgError(msg)) {
                    hideWaitDialog();
                    BaseConstant.showTipInfo(PrescriptionAddActivity.this, error_code);
                }
            }
        });

        //  服务详细信息
        registerMsgReceiver(CommonAPI.API_REHAB_ITEM_INFO_GET, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                String error_code = (String) msg.getData().get("error_code");
                if (BaseActivity.isMsgOK(msg)) {
                    // Only the reply to the latest service detail request is used, and it fills
                    // the row that sent that request.
                    if (msg.getData().getInt("requestId", 0) != rehabItemRequestId) {
                        return;
                    }
                    rehabItemInfo = (InfoRes<RehabItemInfo>) msg.obj;
                    // viewExpendPosition is briefly swapped for the requesting row so
                    // setRehabItemInfo writes there, then restored. Example: row 2 was expanded
                    // and the parameter editor later opened row 4. The reply fills row 2 and row 4
                    // stays remembered. If the requesting row was deleted, the value is -1 and
                    // nothing is written.
                    int expandedPosition = viewExpendPosition;
                    viewExpendPosition = rehabItemPosition;
                    setRehabItemInfo();
                    viewExpendPosition = expandedPosition;
                    hideWaitDialog();
                } else if (BaseActivity.isMsgError(msg)) {
                    hideWaitDialog();
                    BaseConstant.showTipInfo(PrescriptionAddActivity.this, error_code);
                }
            }
        });
    }

    @Override
    protected void back() {
        // Title bar back: with unsaved changes a confirm dialog closes the screen only on the
        // positive button; otherwise it closes at once.
        if (isChange) {
            BaseDialog.showCommonDialog(PrescriptionAddActivity.this, R.string.presentation, R.string.confirm_not_save, null, true, R.string.confirm, R.string.cancel, new BaseDialog.OnDlgClickListener() {
                @Override
                public void onPositiveClick() {// 确定选项
                    finish();
                }

                @Override
                public void onNegativeClick() {// 取消选项
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 是否触发按键为back键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0){
            if (isChange){
                BaseDialog.showCommonDialog(PrescriptionAddActivity.this, R.string.presentation, R.string.confirm_not_save, null, true, R.string.confirm, R.string.cancel, new BaseDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {// 确定选项
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {// 取消选项
                    }
                });
            }else {
                finish();
            }
        }
        // Every back key event reports handled, so the default back handling never also closes the
        // screen; other keys go to the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected String getLocalCacheDir() {
        // Returns no local cache directory for this screen.
        return null;
    }
}
