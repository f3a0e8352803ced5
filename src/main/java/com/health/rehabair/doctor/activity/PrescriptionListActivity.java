/*
 * Shows the service items of one prescription in an expandable RecyclerView and lets the doctor
 * pick a duration and edit parameters per item. initData takes a PrescriptionInfo from the
 * launching Intent, shows its item list at once and asks the prescription manager for the server's
 * list. The receivers registered in onRegisterMsgReceiver then replace the list or fill single
 * rows when replies arrive. Expanding a row sends a detail request, and the reply is matched by
 * requestId and written into the row at viewExpendPosition. Every handler indexes
 * prescriptionInfoList by adapter position, so deletions and inserts must keep that list and the
 * adapter in step.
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
import android.view.View;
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
import com.health.client.common.BaseActivity;
import com.health.client.common.BaseListActivity;
import com.health.client.common.adapter.PrescriptionListAdapter;
import com.health.client.common.appointment.bean.SelectBean;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.R;
import com.jalvofen.health.core.domain.booking.BookingItemInfo;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.prescription.PrescriptionInfo;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemInfo;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemParam;
import com.jalvofen.health.core.domain.rehab.RehabDeviceInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemParam;
import com.jalvofen.health.core.domain.rehab.RehabSportInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 处方新建列表
 */
public class PrescriptionListActivity extends BaseListActivity {
    //服务项的新数据
    private List<PrescriptionItemInfo> prescriptionInfoList;
    //处方单详情
    private PrescriptionInfo prescriptionInfo;
    /**
     * Created in initView with the value prescriptionItemParamList has at that moment, and later
     * given the most recently picked duration from the picker.
     */
    private PrescriptionItemInfo prescriptionItemInfo1;
    /**
     * Latest reply to a prescription-item detail request; written by its receiver and read only by
     * setServiceInfo.
     */
    private InfoRes<PrescriptionItemInfo> prescriptionItemInfo; //服务项
    /**
     * Latest reply to a rehab-item detail request; written by its receiver and read only by
     * setRehabItemInfo.
     */
    private InfoRes<RehabItemInfo> rehabItemInfo; //复康方案（服务项详情）
    /**
     * Set from the parameter-edit result in onActivityResult and then attached to the row at
     * editParamPosition.
     */
    private List<PrescriptionItemParam> prescriptionItemParamList;
    private RecyclerView mRecyclerView;
    private PrescriptionListAdapter prescriptionAdapter;
    private TextView tvSave;
    private LinearLayout addService;//添加服务的控件

    /**
     * onActivityResult matches this code and stores the returned parameters on the row at
     * editParamPosition.
     */
    private final int REQUEST_CODE_EDIT_PARAM = 2002;
    private int requestCode;
    /**
     * Holds the id returned by the last detail request. Both detail receivers drop any reply whose
     * "requestId" differs, so only the most recently expanded row is filled. Example: expand row 0
     * (request 7), then row 2 (request 8); the reply for 7 arrives, 7 != 8, and it is ignored.
     */
    private int requestId;//服务项
    /**
     * Copied from the incoming prescription; the value 0 hides the edit button and the add-service
     * row in initData.
     */
    private Integer prescriptionStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData uses prescriptionAdapter,
        // mRecyclerView, tvSave and addService, which only initView assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_edit);
        initView();
        initData();
    }

    private void initData() {
        // Fires the dosage-range and parameter-range requests before any row is shown; no receiver
        // in this class handles their replies.
        BaseEngine.singleton().getPrescriptionMgr().requestRehabItemDosageRangeShow(null);//剂量
        BaseEngine.singleton().getPrescriptionMgr().requestRehabItemParamRangeShow(null);//参数

        String userId = BaseEngine.singleton().getConfig().getUserInfo().getUserId();

        Intent intent = getIntent();
        boolean isAdd = intent.getBooleanExtra("IS_ADD_PRESCRIPTION", false);//表示是否是 添加 处方单
        // Without this extra nothing below runs, and prescriptionInfoList stays null.
        prescriptionInfo = (PrescriptionInfo) intent.getSerializableExtra("prescription_info");

        if (prescriptionInfo != null) {
            prescriptionStatus = prescriptionInfo.getStatus();
            String prescriptionId = prescriptionInfo.getId();
            // The server's list is fetched only for a prescription that has an id. Its reply
            // reaches the API_PRESCRIPTION_ITEM_SHOW receiver, which calls updateList to replace
            // the rows shown from the Intent.
            if (!TextUtils.isEmpty(prescriptionId)) {
                //发送获取服务项列表的网络请求
                BaseEngine.singleton().getPrescriptionMgr().requestPrescriptionServiceShowList(prescriptionId);
            }

            if (prescriptionInfo != null) {
                List<PrescriptionItemInfo> itemList = prescriptionInfo.getItemList();
                // The working list and the adapter both receive the same itemList reference from
                // the Intent, so rows appear before the server reply.
                if (prescriptionInfoList == null) {
                    prescriptionInfoList = itemList;
                }
                // The adapter is attached here, once data exists, rather than in initView.
                prescriptionAdapter.setLists(itemList);
                mRecyclerView.setAdapter(prescriptionAdapter);
                prescriptionAdapter.notifyDataSetChanged();
            }
            //如果查看处方
            if (prescriptionStatus != null && prescriptionStatus == 0) {
                // A null status leaves the controls as initView set them: the edit button visible
                // and the add-service row hidden.
                tvSave.setVisibility(View.GONE);
                addService.setVisibility(View.GONE);
            }
        }
    }



    private void initView() {
        initTitle(getString(R.string.prescription_list));

        prescriptionItemInfo1 = new PrescriptionItemInfo();
        prescriptionItemInfo1.setPrescriptionItemParamList(prescriptionItemParamList);

        // The title bar's right tool is relabelled as an edit button. It hands the current
        // prescription to PrescriptionAddActivity and closes this screen with no transition
        // animation.
        tvSave = (TextView) mTitleBar.setRightTool(TitleBar.TOOL_NEXT);
        tvSave.setText("编辑");
        tvSave.setTextColor(Color.parseColor("#333333"));
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PrescriptionListActivity.this, PrescriptionAddActivity.class);
                intent.putExtra("prescription_info",prescriptionInfo);
                // Request code 2008 is the branch matched at the end of onActivityResult.
                startActivityForResult(intent, 2008);
                overridePendingTransition(0,0);
                // Finishing right away removes this screen from the back stack, so backing out of
                // the edit screen does not return here.
                finish();
            }
        });

        addService = (LinearLayout) findViewById(R.id.ll_add_service);
        // The add-service row starts hidden, whatever the prescription's status.
        addService.setVisibility(View.GONE);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view_list);
        // Lets the RecyclerView skip re-measuring itself when the adapter's contents change.
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter is created here but attached to the RecyclerView only when a list arrives
        // (initData, updateList, onActivityResult).
        prescriptionAdapter = new PrescriptionListAdapter(this);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this,R.drawable.custom_divider));
        mRecyclerView.addItemDecoration(itemDecoration);

        //用于消除点击期间的闪烁问题
        DefaultItemAnimator animator = (DefaultItemAnimator) mRecyclerView.getItemAnimator();
        // With change animations off, notifyItemChanged rebinds the row in place instead of
        // cross-fading between an old and a new view holder.
        animator.setSupportsChangeAnimations(false);

        // Scroll requests from the adapter are accepted and ignored.
        prescriptionAdapter.setOnScrollListener(new PrescriptionListAdapter.OnScrollListener() {
            @Override
            public void scrollTo(int position) {
            }
        });

        prescriptionAdapter.setOnItemClickListener(new PrescriptionListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
            // Toggles the row's detail area by its current visibility. Opening rotates the arrow
            // from 0 to 180 degrees and requests details for that row; closing rotates it back and
            // sends nothing.
            @Override
            public void onItemExpendViewClick(final View view, final LinearLayout expendView, final int position) {
                // This position is the row that later detail replies (setServiceInfo,
                // setRehabItemInfo) are written into. It must be set
                // before the request goes out.
                viewExpendPosition = position;
                // The row is read before the visibility check, so the position must be valid even
                // when the click only collapses the row.
                final PrescriptionItemInfo info = prescriptionInfoList.get(position);
                // Measured each time so animateOpen has a target height; the value is capped by
                // getLongHeight at 1000 px.
                longHeight = getLongHeight(expendView);
                boolean show = false;
                if (expendView.getVisibility() == View.GONE) {
                    show = true;
                } else {
                    show = false;
                }
                if (show) {
                    rotationExpandIcon(0, 180, (ImageView) view);
                    expendView.setVisibility(View.VISIBLE);

                    if (info != null) {
                        // Rows with a prescriptionItemId use the prescription-item detail request.
                        // Rows without one, such as those built from the type-selection result
                        // (only id set), use the rehab-item request keyed by id. The reply goes to
                        // a different receiver in each case.
                        String prescriptionItemId = info.getPrescriptionItemId();
                        if (!TextUtils.isEmpty(prescriptionItemId)) {
                            requestId = BaseEngine.singleton().getPrescriptionMgr().requestPrescriptionInfoDetail(prescriptionItemId);//处方服务项详情
                        } else {
                            String id = info.getId();
                            requestId = BaseEngine.singleton().getPrescriptionMgr().requestRehabItemInfoDetail(id);//复康方案（服务项）详情
                            Log.e("处方的服务id ------- >>> ",""+id);
                        }
                    }
                } else {
                    // Collapsing keeps whatever detail was already merged into the row.
                    expendView.setVisibility(View.GONE);
                    rotationExpandIcon(180, 0, (ImageView) view);
                }
            }

            @Override
            //点击了编辑处方
            public void onItemEditParamClick(View view, int position) {//编辑
                PrescriptionItemInfo item = prescriptionInfoList.get(position);
                // Remembered so the parameter-edit result is written back to this row in
                // onActivityResult.
                editParamPosition = position;
                Intent intent = new Intent(PrescriptionListActivity.this, PrescriptionParamEditActivity.class);
                intent.putExtra("service_param_info", item);
                startActivityForResult(intent, REQUEST_CODE_EDIT_PARAM);
            }

            @Override
            //点击服务时长
            public void onItemSelectServiceDurationClick(View view, int position) {
                // options2Items holds the eight choices built by getServiceDuration; the picked
                // value is written to this row and shown in the clicked TextView.
                showServiceDurationMin(options2Items, view, position);
            }

            @Override
            //点击
            public void onItemDeleteServiceClick(View view, int position) {
                // After removal the expanded-row index is shifted so a late detail reply still
                // lands on the right row. Example: expanded row 3, delete row 1, it becomes 2;
                // delete row 3 itself and it becomes -1, so setServiceInfo and setRehabItemInfo
                // return early.
                prescriptionInfoList.remove(position);
                if (position < viewExpendPosition) {
                    viewExpendPosition--;
                } else if (position == viewExpendPosition) {
                    viewExpendPosition = -1;
                }
                prescriptionAdapter.notifyItemRemoved(position);
                // These durations apply to later animations; the removal animation was already
                // queued by the line above.
                mRecyclerView.getItemAnimator().setChangeDuration(500);
                mRecyclerView.getItemAnimator().setMoveDuration(500);
            }
        });

        getServiceDuration();//获取服务时长范围
    }

    /**
     * 保存处方单
     */
    private void savePrescriptionInfo() {

        // Builds a new prescription from the current rows and sends it only if there is at least
        // one row. Each row must have a duration and a parameter list; the first row missing
        // either shows a toast and stops without sending.
        if (prescriptionInfoList != null && prescriptionInfoList.size() > 0) {
            final PrescriptionInfo info = new PrescriptionInfo();
            DoctorInfo doctorInfo = BaseEngine.singleton().getConfig().getDoctorInfo();

            // The doctor, user and per-row checks are applied only when doctor info is present in
            // the config.
            if (doctorInfo != null) {
                info.setDoctorId(doctorInfo.getDoctorId());
                info.setHospitalId(doctorInfo.getHospitalId());
                info.setDoctorName(doctorInfo.getName());

                String userId = BaseEngine.singleton().getConfig().getUserInfo().getUserId();
                info.setUserId(userId);

                // Example: with three rows where row 1 has no duration, the loop stops at i = 1,
                // shows "请输入服务时长" and returns.
                for (int i = 0; i < prescriptionInfoList.size(); i++) {
                    PrescriptionItemInfo itemInfo = prescriptionInfoList.get(i);
                    if (itemInfo.getServiceDuration() == null) {
                        Toast.makeText(PrescriptionListActivity.this, "请输入服务时长", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    List<PrescriptionItemParam> paramList = itemInfo.getPrescriptionItemParamList();
                    if (paramList == null) {
                       Toast.makeText(PrescriptionListActivity.this, "请编辑服务项参数", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                info.setItemList(prescriptionInfoList);
            }

            // The screen closes right after the request is queued; the API_PRESCRIPTION_ADD
            // receiver handles the reply.
            BaseEngine.singleton().getPrescriptionMgr().requestAddPrescriptionInfo(info);//新增处方发送网络请求
            overridePendingTransition(0,0);
            finish();
        } else {
            Toast.makeText(this, "请添加服务", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Replaces the working list with the manager's cached service list, but only when it is
     * non-empty. A null or empty result leaves the previous rows and adapter untouched.
     */
    private void updateList() {
        prescriptionInfoList = BaseEngine.singleton().getPrescriptionMgr().getPrescriptionInfoServiceList();
        if (prescriptionInfoList != null && prescriptionInfoList.size() > 0) {

            prescriptionAdapter.setLists(prescriptionInfoList);
            mRecyclerView.setAdapter(prescriptionAdapter);
        }
    }

    /**
     * 设置服务项详情信息
     */
    private void setServiceInfo() {
        // -1 means no row is waiting for a detail reply, for example after the expanded row was
        // deleted.
        if (viewExpendPosition < 0) {
            return;
        }

        // The reply object becomes the new row. Identity and locally chosen fields (ids, names,
        // regimen, category, duration, period) are first copied onto it from the current row, so a
        // duration picked before expanding is kept.
        PrescriptionItemInfo item = prescriptionInfoList.get(viewExpendPosition);
        PrescriptionItemInfo infoDetail = prescriptionItemInfo.getInfo();

        infoDetail.setPrescriptionId(item.getPrescriptionId());
        infoDetail.setPrescriptionItemId(item.getPrescriptionItemId());
        infoDetail.setName(item.getName());
        infoDetail.setRegimenId(item.getRegimenId());
        infoDetail.setRegimenName(item.getRegimenName());
        infoDetail.setCategoryName(item.getCategoryName());
        infoDetail.setServiceDuration(item.getServiceDuration());
        infoDetail.setPeriod(item.getPeriod());
        infoDetail.setId(item.getId());

        List<RehabItemParam> paramList = infoDetail.getParamList();
        if (paramList != null && paramList.size() > 0) {
            infoDetail.setParamList(paramList);
        }
        List<RehabDeviceInfo> deviceList = infoDetail.getDeviceList();
        if (deviceList != null && deviceList.size() > 0) {
            infoDetail.setDeviceList(deviceList);
        }
        List<RehabSportInfo> sportList = infoDetail.getSportList();
        if (sportList != null && sportList.size() > 0) {
            infoDetail.setSportList(sportList);
        }
        if (prescriptionInfoList != null) {
            // The row object itself is swapped, so later edits at this position go to the detail
            // object.
            prescriptionInfoList.set(viewExpendPosition, infoDetail);
        }
        prescriptionAdapter.notifyItemChanged(viewExpendPosition);
    }

    /**
     * 设置复康方案详情信息
     */
    private void setRehabItemInfo() {
        // Unlike setServiceInfo, this keeps the existing row object and copies onto it only the
        // parameter, device and sport lists that are non-empty in the reply. Empty lists leave the
        // row's current lists as they were.
        if (viewExpendPosition < 0) {
            return;
        }
        PrescriptionItemInfo item = prescriptionInfoList.get(viewExpendPosition);
        RehabItemInfo infoDetail = rehabItemInfo.getInfo();
        List<RehabItemParam> paramList = infoDetail.getParamList();
        if (paramList != null && paramList.size() > 0) {
            item.setParamList(paramList);
            for (int i = 0; i < paramList.size(); i++) {
                RehabItemParam param = paramList.get(i);
            }
        }
        List<RehabDeviceInfo> deviceList = infoDetail.getDeviceList();
        if (deviceList != null && deviceList.size() > 0) {
            item.setDeviceList(deviceList);
            for (int i = 0; i < deviceList.size(); i++) {
                RehabDeviceInfo info = deviceList.get(i);
                if (info != null) {
                    List<RehabItemParam> paramList1 = info.getParamList();
                }
            }
        }
        List<RehabSportInfo> sportList = infoDetail.getSportList();
        if (sportList != null && sportList.size() > 0) {
            item.setSportList(sportList);
            for (int i = 0; i < sportList.size(); i++) {
                RehabSportInfo info = sportList.get(i);
                if (info != null) {
                    List<RehabItemParam> paramList1 = info.getParamList();
                }
            }
        }

        ((DefaultItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Rebinds only the expanded row, so the merged lists show without redrawing the others.
        prescriptionAdapter.notifyItemChanged(viewExpendPosition);
        ((DefaultItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }



    @Override
    public void onRegisterMsgReceiver() {
        // Each receiver below ends the wait dialog on success or error.
        super.onRegisterMsgReceiver();
        //处方添加保存成功
        registerMsgReceiver(CommonAPI.API_PRESCRIPTION_ADD, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String errorCode = data.getString("error_code");
                // A successful add hides the edit button.
                if (isMsgOK(msg)) {
                    BaseRes baseRes = (BaseRes) msg.obj;
                    baseRes.getDescr();
                    baseRes.getStatus();
                    // Once saved, the edit button is hidden so the same screen cannot trigger
                    // another edit.
                    tvSave.setVisibility(View.GONE);
                    hideWaitDialog();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                }
            }
        });
        // 获取处方项列表
        registerMsgReceiver(CommonAPI.API_PRESCRIPTION_ITEM_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String errorCode = data.getString("error_code");
                // The reply's list is read but not used; updateList takes the rows from the
                // manager's cache instead.
                if (isMsgOK(msg)) {
                    ListRes<PrescriptionItemInfo> listRes = (ListRes<PrescriptionItemInfo>) msg.obj;
                    List<PrescriptionItemInfo> list = listRes.getList();
                    updateList();

                    hideWaitDialog();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    BaseConstant.showTipInfo(PrescriptionListActivity.this, errorCode);
                }
            }
        });
        //获取处方服务项详情
        registerMsgReceiver(CommonAPI.API_PRESCRIPTION_ITEM_PARAM_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String errorCode = data.getString("error_code");
                // A missing "requestId" reads as 0 and is compared with the field like any other
                // id.
                int requestId = data.getInt("requestId", 0);
                // A reply for an older request or another screen's request is dropped without
                // touching the dialog or showing an error.
                if (PrescriptionListActivity.this.requestId != requestId) {
                    return;
                }

                if (isMsgOK(msg)) {
                    // Stored first because setServiceInfo reads the field rather than taking a
                    // parameter.
                    prescriptionItemInfo = (InfoRes<PrescriptionItemInfo>) msg.obj;

                    setServiceInfo();

                    hideWaitDialog();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    BaseConstant.showTipInfo(PrescriptionListActivity.this, errorCode);
                }
            }
        });
        // 获取复康方案详情
        registerMsgReceiver(CommonAPI.API_REHAB_ITEM_INFO_GET, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String errorCode = data.getString("error_code");
                int requestId = data.getInt("requestId", 0);
                if (PrescriptionListActivity.this.requestId != requestId) {
                    return;
                }
                if (isMsgOK(msg)) {
                    // Stored first because setRehabItemInfo reads the field rather than taking a
                    // parameter.
                    rehabItemInfo = (InfoRes<RehabItemInfo>) msg.obj;
                    setRehabItemInfo();

                    hideWaitDialog();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    BaseConstant.showTipInfo(PrescriptionListActivity.this, errorCode);
                }
            }
        });
    }



    /**
     * Overrides of BaseListActivity hooks: this screen returns 0 and null here and ignores both
     * image-load callbacks.
     */
    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected void onImageLoaded(View view, int page, String url, int state, Bitmap bitmap) {

    }

    @Override
    protected void onAvatarLoaded(View view, int page, String url, Bitmap bitmap) {

    }

    /**
     * Filled by getServiceDuration with eight entries and passed to the picker as its only column.
     */
    private ArrayList<SelectBean> options2Items = new ArrayList<>();
    private OptionsPickerView pvOptions;
    /**
     * Keeps the last matched index between picker openings; it stays -1 until some row's text
     * matches an option.
     */
    private int checkedIndex = -1;
    private boolean flag = false;
    /**
     * Row whose detail reply is pending or shown; -1 means none. onItemDeleteServiceClick keeps it
     * in step with removals.
     */
    private int viewExpendPosition = -1;
    private int editParamPosition = -1;
    /**
     * Target height for animateOpen, updated on every expand click.
     */
    private int longHeight;
    //当前打开了那个item
    private int opened = -1;

    /**
     * 设置服务时长范围（分钟）
     * 服务项选择
     */
    public void showServiceDurationMin(final List<SelectBean> dataBeanList, final View view, final int position) {

        // Preselects the option whose name plus the minute unit equals the TextView's current
        // text. Example: text "15" + unit matches index 2. With no match, checkedIndex keeps its
        // previous value.
        for (int i = 0; i < dataBeanList.size(); i++) {
            TextView textView = (TextView) view;
            String s = textView.getText().toString();
            if ((dataBeanList.get(i).getName() + getString(R.string.min_unit)).equals(s)) {
                checkedIndex = i;
                break;
            }
        }

        OptionsPickerView.OnOptionsSelectListener listener = new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // The picker text must parse as an integer, otherwise parseInt throws
                // NumberFormatException. Example: option 2 gives "15", stored as 15 minutes.
                String id = dataBeanList.get(options1).getPickerViewText();
                int itemId = Integer.parseInt(id);
                TextView textView = (TextView) view;
                textView.setText(itemId + "min");
                // The chosen duration is stored on the row at position and on
                // prescriptionItemInfo1, a single object shared by every row.
                prescriptionInfoList.get(position).setServiceDuration(itemId);
                prescriptionItemInfo1.setServiceDuration(itemId);
            }
        };
        // The builder's initial selection of 0 is overridden by setSelectOptions(checkedIndex)
        // after build. Tapping outside the picker cancels it without calling the listener.
        pvOptions = new OptionsPickerView.Builder(this, listener).setTitleText("")
                .setContentTextSize(20)
                .setDividerColor(Color.DKGRAY)
                .setSelectOptions(0)
                .setBgColor(Color.WHITE).setTitleBgColor(Color.WHITE)
                .setTitleColor(Color.LTGRAY)
                .setCancelColor(Color.parseColor("#FF555555"))
                .setSubmitColor(Color.parseColor("#FF555555"))
                .setTextColorCenter(Color.parseColor("#FF555555")).isCenterLabel(false)
                .setLabels("min", "", "").setOutSideCancelable(true).setLineSpacingMultiplier(5)//设置item间距
                .setDividerColor(0xff24ad9d)
                .build();

        // Applied after build so the reopened picker starts on the row's current duration.
        pvOptions.setSelectOptions(checkedIndex);
        pvOptions.setPicker(dataBeanList);
        pvOptions.show();
    }

    //服务时长：5 到 40 分钟，每 5 分钟一档
    public void getServiceDuration() {
        // Clearing first means repeated calls rebuild the same eight options instead of appending
        // duplicates. Each SelectBean's id is its index: i = 0 gives 5, i = 7 gives 40.
        options2Items.clear();
        for (int i = 0; i < 8; i++) {
            options2Items.add(new SelectBean(i, "" + (i + 1) * 5));
        }
    }

    //选择收起动画
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void rotationExpandIcon(float from, float to, final ImageView ivExpend) {
        // The rotation runs only on API 11 or later; older devices get no arrow animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
            // The rotation runs 500 ms from one absolute angle to the other, decelerating; 0 to
            // 180 flips the arrow on open and 180 to 0 flips it back.
            valueAnimator.setDuration(500);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float value = (Float) valueAnimator.getAnimatedValue();
                    ivExpend.setRotation(value);
                }
            });
            valueAnimator.start();
        }
    }

    //制作动画
    private void animateClose(final LinearLayout view) {
        // Shrinks the view from its current height to 0 and sets it GONE only when the animation
        // ends, so it stays in the layout while collapsing.
        int origHeight = view.getHeight();

        ValueAnimator animator = createDropAnimator(view, origHeight, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    private void animateOpen(LinearLayout view) {
        // The view is made visible first so the per-frame height changes are laid out; it grows
        // from 0 to the longHeight measured earlier.
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = createDropAnimator(view, 0, longHeight);
        animator.start();
    }

    public int getLongHeight(View view) {
        // Measures with the view's last measured width as an exact width and lets height wrap up
        // to 1000 px. Example: content needing 1400 px reports 1000; a view never measured has
        // width 0.
        int width = view.getMeasuredWidth();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
        view.measure(widthSpec, heightSpec);
        return view.getMeasuredHeight();
    }

    /**
     * Same measurement as getLongHeight but with a 2000 px height cap.
     */
    private int getLongHeight2(View view) {
        int width = view.getMeasuredWidth();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST);
        view.measure(widthSpec, heightSpec);
        return view.getMeasuredHeight();
    }

    private ValueAnimator createDropAnimator(final LinearLayout view, int start, int end) {

        // Each frame writes the animated integer into the view's height. The cast to
        // LinearLayout.LayoutParams requires the view's parent to be a LinearLayout.
        final ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int value = (Integer) animator.getAnimatedValue();

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    public static int getItemHeight(RecyclerView mRecyclerView) {
        LinearLayoutManager mLayoutManager =
                (LinearLayoutManager) mRecyclerView.getLayoutManager();
        View mView;
        // Only the last fully visible row is measured. When none is fully visible the position is
        // RecyclerView.NO_POSITION, findViewByPosition returns null, and the method returns 0.
        int firstCompletelyVisibleItemPositon = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        int lastCompletelyVisibleItemPosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
        mView = mLayoutManager.findViewByPosition(lastCompletelyVisibleItemPosition);
        if (mView != null) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) mView.getLayoutParams();
            // Example: a 120 px row with 8 px top and bottom margins returns 136.
            return mView.getHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
        }
        return 0;
    }

    /**
     * 判断是否滑动到最底下
     *
     * @param recyclerView
     * @return boolean
     */
    public static boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        // At the bottom when the visible extent plus the scroll offset reaches the content range.
        // Example: extent 800, offset 1200, range 2000 gives 2000 >= 2000, so true.
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }


    /**
     * Request code for the type-selection screen; its result appends new rows in onActivityResult.
     */
    public static final int REQUEST_CODE_SELECT_TYPE = 2000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each selected booking item becomes a new row with only category, regimen, id and name
        // set. Duration and parameters must still be filled in before savePrescriptionInfo accepts
        // the list.
        if (requestCode == REQUEST_CODE_SELECT_TYPE) {
            if (data != null) {
                List<BookingItemInfo> selectDataList = (List<BookingItemInfo>) data.getSerializableExtra("selectDataList");
                if (selectDataList != null && selectDataList.size() > 0) {
                    for (int i = 0; i < selectDataList.size(); i++) {
                        PrescriptionItemInfo prescriptionItem = new PrescriptionItemInfo();
                        BookingItemInfo bookingItemInfo = selectDataList.get(i);
                        prescriptionItem.setCategoryId(bookingItemInfo.getCategoryId());//设置分类id
                        prescriptionItem.setCategoryName(bookingItemInfo.getCategoryName());//设置分类名称
                        prescriptionItem.setRegimenId(bookingItemInfo.getRegimenId());
                        prescriptionItem.setId(bookingItemInfo.getId());
                        prescriptionItem.setRegimenName(bookingItemInfo.getRegimenName());
                        prescriptionItem.setName(bookingItemInfo.getName());//服务项名称
                        // Rows are appended to the existing working list, so it must already be
                        // non-null from initData or updateList.
                        prescriptionInfoList.add(prescriptionItem);
                    }
                    prescriptionAdapter.setLists(prescriptionInfoList);
                    mRecyclerView.setAdapter(prescriptionAdapter);
                    prescriptionAdapter.isShow(false);
                }
            }

        } else if (requestCode == REQUEST_CODE_EDIT_PARAM) {
            if (data != null) {
                // The edited parameters go to the row whose edit button opened the screen.
                prescriptionItemParamList = (List<PrescriptionItemParam>) data.getSerializableExtra("data");
                Log.d("PrescriptionListActivit", "itemParams.size():" + prescriptionItemParamList.size());
                // The write goes to editParamPosition, the row recorded when its edit button was
                // clicked, and only that row is rebound.
                prescriptionInfoList.get(editParamPosition).setPrescriptionItemParamList(prescriptionItemParamList);
                prescriptionAdapter.notifyItemChanged(editParamPosition);
            }
        }else if (requestCode == 2008) {
            // The returned prescription is read, but the adapter is refreshed from the current
            // working list.
            if (data != null) {
                PrescriptionInfo prescription = (PrescriptionInfo) data.getSerializableExtra("prescription_info");
                if (prescription != null) {
                    prescription.getItemList();
                }
                prescriptionAdapter.setLists(prescriptionInfoList);
                prescriptionAdapter.notifyDataSetChanged();
            }
        }
    }
}
