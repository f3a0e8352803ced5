/*
 * Screen where a doctor builds a new prescription or edits an existing one as a list of service
 * items. Intent extras pick the mode. initView wires the title-bar edit/done toggle, the
 * add-service row, the remark input bar and the list, and initData requests the stored item list
 * when the prescription has an id. Replies come back through the receivers registered in
 * onRegisterMsgReceiver, which rebind or patch the list. Row callbacks and activity results change
 * items in place and set isChange. Pressing done checks durations and sends the whole
 * prescription, and back asks for confirmation while isChange is set.
 */
package com.health.rehabair.doctor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.health.client.common.adapter.PrescriptionListNewAdapter;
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

/**
 * 设置此Activity 用于新增 或者 修改对方处方
 */

public class PrescriptionListAddAndEditActivity extends BaseListActivity {

    private final static String TAG = "PrescriptionListAdd";

    private RecyclerView mRecyclerView;
    private PrescriptionListNewAdapter prescriptionAdapter;
    /**
     * The list shown by the adapter and sent on save. In edit mode it stays null until the
     * item-list reply calls updateList; in add mode updateList sets it to a new empty list.
     */
    private List<PrescriptionItemInfo> prescriptionInfoList;

    /**
     * Request codes let onActivityResult tell which launched screen replied: 2000 for service
     * selection, 2002 for parameter editing, 2004 for a remark result.
     */
    private final int REQUEST_CODE_EDIT_PARAM = 2002;
    private final int REQUEST_CODE_EDIT_REMARK = 2004;
    public static final int REQUEST_CODE_SELECT_TYPE = 2000;
    private LinearLayout ll_input_layout;
    private EditText editText_message;
    private Button btn_send;
    private LinearLayout layout_edit;
    private TextView tvSave;
    /**
     * Message code the handler answers by scrolling the list to the row whose remark is being
     * edited.
     */
    public static final int MSG_WHAT_SCROLL_TO_POSITION = 1000;
    /**
     * True while the title button is in its editing state. Each tap flips it. A failed duration
     * check or a failed save sets it back to true, so the next tap flips it to false and tries the
     * save again.
     */
    private boolean flag = false;

    private LinearLayout addService;

    /**
     * In edit mode this comes from the "prescription_info" extra; in add mode initData replaces it
     * with a new object filled from the stored doctor and user.
     */
    private PrescriptionInfo prescriptionInfo;

    // 服务频次列表
    private List<RehabItemDosageRange> itemDosageRangeList = new ArrayList<>();
    /**
     * Parallel to itemDosageRangeList: entry i is the description of range i. The picker returns
     * an index into this list, and onOptionsSelect maps it back to a range by matching the
     * description text.
     */
    private List<String> rangeList = new ArrayList<>();

    /**
     * Rows being edited; -1 until a row callback stores a position. The send button and
     * onActivityResult write back to these rows.
     */
    private int editRemarkPosition = -1;
    private int editParamPosition = -1;

    /**
     * Set by any edit, removal, or activity result. It decides whether done saves or just leaves,
     * and whether back asks before discarding.
     */
    private boolean isChange;
    /**
     * Read from the "IS_ADD_PRESCRIPTION" extra and false when the extra is absent, so the screen
     * defaults to editing.
     */
    private boolean isAddPrescription;

    private String prescriptionInfoId;
    /**
     * The value returned by requestRehabItemInfoDetail. The param-show receiver compares it with
     * the int "requestId" in each message, which is widened to double for the check, and ignores
     * messages that differ.
     */
    private double requestId;

    /**
     * Built with the looper of the thread creating the activity, the main thread, so handleMessage
     * may touch views. editRemarkPosition is read when the message is handled, not when it is
     * sent.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_WHAT_SCROLL_TO_POSITION){
                mRecyclerView.scrollToPosition(editRemarkPosition);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_list_add_and_edit);
        // initView must run first: it reads isAddPrescription from the intent and creates
        // addService and prescriptionAdapter, all of which initData uses.
        initView();

        //获取数据
        initData();
    }

    /**
     * Starts both range downloads with null arguments, then sets up the prescription for the
     * chosen mode. In edit mode the list only appears once the item-list reply arrives.
     */
    private void initData() {
        //下载频次
        BaseEngine.singleton().getPrescriptionMgr().requestRehabItemDosageRangeShow(null);
        //下载参数范围
        BaseEngine.singleton().getPrescriptionMgr().requestRehabItemParamRangeShow(null);

        // A new prescription takes its doctor id, hospital id, doctor name and user id from the
        // stored config; items are added later through the add-service row.
        if (isAddPrescription){
            //添加处方
            prescriptionInfo = new PrescriptionInfo();
            DoctorInfo doctorInfo = BaseEngine.singleton().getConfig().getDoctorInfo();
            prescriptionInfo.setDoctorId(doctorInfo.getDoctorId());
            prescriptionInfo.setHospitalId(doctorInfo.getHospitalId());
            prescriptionInfo.setDoctorName(doctorInfo.getName());
            UserInfo userInfo = BaseEngine.singleton().getConfig().getUserInfo();
            prescriptionInfo.setUserId(userInfo.getUserId());

            addService.setVisibility(View.VISIBLE);
            // An empty list with the row listener, as no item list is requested in add mode.
            updateList();
        }else {
            //编辑处方
            addService.setVisibility(View.GONE);

        }

        // In edit mode the extra may be missing. The item list is requested only when the id is
        // non-empty. The wait dialog shown here is hidden by the API_PRESCRIPTION_ITEM_SHOW
        // receiver.
        if (prescriptionInfo != null){
            prescriptionInfoId = prescriptionInfo.getId();

            if (!TextUtils.isEmpty(prescriptionInfoId)){
                BaseEngine.singleton().getPrescriptionMgr().requestPrescriptionServiceShowList(prescriptionInfoId);

                showWaitDialog();
            }
        }

    }

    private void initView() {
        initTitle(getString(R.string.edit_prescription));

        Intent intent = getIntent();
        // Extras are read here, before initData runs, because initData branches on
        // isAddPrescription.
        prescriptionInfo = (PrescriptionInfo) intent.getSerializableExtra("prescription_info");
        isAddPrescription = intent.getBooleanExtra("IS_ADD_PRESCRIPTION", false);

        editText_message = findViewById(R.id.editText_message);
        btn_send = findViewById(R.id.btn_send);
        layout_edit = findViewById(R.id.layout_edit);
        ll_input_layout = findViewById(R.id.ll_input_layout);

        // The title bar's right tool becomes the edit/done toggle; setPadding takes pixel values.
        tvSave = (TextView)mTitleBar.setRightTool(TitleBar.TOOL_NEXT);
        tvSave.setText("编辑");
        tvSave.setTextColor(Color.parseColor("#FFB858"));
        tvSave.setPadding(60, 10, 40, 10);
        tvSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //编辑/完成切换
                flag = !flag;
                if (flag) {
                    tvSave.setText("完成");
                    tvSave.setTextColor(Color.parseColor("#FFB858"));

                    prescriptionAdapter.isShow(false);
                    addService.setVisibility(View.VISIBLE);
                } else {
                    //点击完成时校验服务时长并保存，未修改则返回
                    if (isChange){
                        // Every item must have a service duration. The first item with a null
                        // duration stops the save with a toast. For example, with three items
                        // where the second has no duration, nothing is sent, and flag is reset so
                        // the button stays in its done state.
                        if (prescriptionInfoList != null && prescriptionInfoList.size() > 0){
                            for (int i = 0; i < prescriptionInfoList.size(); i++) {
                                PrescriptionItemInfo prescriptionItemInfo = prescriptionInfoList.get(i);
                                Integer serviceDuration = prescriptionItemInfo.getServiceDuration();
                                if (serviceDuration == null) {
                                    Toast.makeText(PrescriptionListAddAndEditActivity.this, "请输入服务时长", Toast.LENGTH_SHORT).show();
                                    flag = true;
                                    return;
                                }
                            }
                        }

                        // Both modes send the full item list through requestAddPrescriptionInfo.
                        // The API_PRESCRIPTION_ADD receiver handles the reply.
                        prescriptionInfo.setItemList(prescriptionInfoList);
                        BaseEngine.singleton().getPrescriptionMgr().requestAddPrescriptionInfo(prescriptionInfo);
                    }else {
                        // With nothing changed, back() finishes at once, because isChange is
                        // false.
                        back();
                    }
                }
            }
        });

        addService = findViewById(R.id.ll_add_service);
        // The selection screen's result arrives in onActivityResult under REQUEST_CODE_SELECT_TYPE
        // and adds one item at the top of the list.
        addService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PrescriptionListAddAndEditActivity.this, SingleSelectServiceActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SELECT_TYPE);
            }
        });

        mRecyclerView = findViewById(R.id.recycle_view_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is created here but attached only in updateList, once a non-null list
        // exists.
        prescriptionAdapter = new PrescriptionListNewAdapter(this);

        //下拉条目画线
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.custom_divider));
        mRecyclerView.addItemDecoration(divider);

        // Reads whatever frequency ranges are stored locally at this point. initData issues the
        // download request afterwards, and this class does not re-read the ranges later.
        getHzListData();
        // Fills the duration column with eight options, from 5 to 40 minutes.
        getServiceDuration();

        // Writes the trimmed text as the remark of row editRemarkPosition, which
        // onItemEditRemarkClick set before showing the bar. Empty input is refused with a toast
        // and leaves the bar open.
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = editText_message.getText().toString().trim();
                if (!TextUtils.isEmpty(content)){
                    isChange = true;
                    editText_message.setText("");

                    prescriptionInfoList.get(editRemarkPosition).setDescr(content);
                    prescriptionAdapter.notifyItemChanged(editRemarkPosition);

                    hideSoftInput(PrescriptionListAddAndEditActivity.this, editText_message);
                    ll_input_layout.setVisibility(View.GONE);

                }else {
                    Toast.makeText(PrescriptionListAddAndEditActivity.this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Any touch on the list closes the keyboard and the input bar. Returning false lets the
        // list still scroll and handle the touch.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput(PrescriptionListAddAndEditActivity.this, editText_message);
                ll_input_layout.setVisibility(View.GONE);

                return false;
            }
        });
    }

    /**
     * In edit mode this takes the server list from the manager. The adapter is attached to the
     * RecyclerView whenever that list is non-null. The click listener is set every time, and it
     * reads prescriptionInfoList when it fires, not when it is set.
     */
    private void updateList() {
        // The manager's list is taken as-is in edit mode; add mode replaces it so no earlier list
        // leaks into a new prescription.
        prescriptionInfoList = BaseEngine.singleton().getPrescriptionMgr().getPrescriptionInfoServiceList();
        if (isAddPrescription){
            prescriptionInfoList = new ArrayList<>();
        }

        if(prescriptionInfoList != null){
            prescriptionAdapter.setLists(prescriptionInfoList);
            mRecyclerView.setAdapter(prescriptionAdapter);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        }

        prescriptionAdapter.setOnItemClickListener(new PrescriptionListNewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int pos) {
                PrescriptionItemInfo prescriptionItemInfo = prescriptionInfoList.get(position);
            }

            @Override
            public void onItemDeleteServiceClick(View view, int position) {
                // Only the positive button removes the row; cancel just closes the dialog.
                final AlertDialog alertDialog = new AlertDialog.Builder(PrescriptionListAddAndEditActivity.this).create();
                alertDialog.setTitle("提示");
                alertDialog.setMessage("您确定要移除吗？");

                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        isChange = true;

                        // remove(Object) drops the first element equal to the item at position.
                        // The adapter then gets the list again and redraws every row.
                        prescriptionInfoList.remove(prescriptionInfoList.get(position));
                        prescriptionAdapter.setLists(prescriptionInfoList);
                        prescriptionAdapter.notifyDataSetChanged();

                    }
                });

                alertDialog.show();
            }

            @Override
            public void onItemEditParamClick(View view, int position) {
                // The position is kept so the parameter result can be written back to this row.
                // The item travels to the editor as the "service_param_info" extra.
                editParamPosition = position;
                PrescriptionItemInfo prescriptionItemInfo = prescriptionInfoList.get(position);

                Log.d("PrescriptionListAddAndE", "prescriptionItemInfo:" + prescriptionItemInfo);
                Intent intent = new Intent(PrescriptionListAddAndEditActivity.this, PrescriptionParamEditNewActivity.class);
                intent.putExtra("service_param_info", prescriptionItemInfo);
                startActivityForResult(intent, REQUEST_CODE_EDIT_PARAM);
            }

            @Override
            public void onItemEditRemarkClick(View view, int position) {
                // The row position is stored first, because the send button and the delayed scroll
                // both read it. The 250 ms delay lets the keyboard come up before the list scrolls
                // to the row.
                editRemarkPosition = position;
                ll_input_layout.setVisibility(View.VISIBLE);

                editText_message.requestFocus();
                showSoftInput(PrescriptionListAddAndEditActivity.this, editText_message);
                handler.sendEmptyMessageDelayed(MSG_WHAT_SCROLL_TO_POSITION, 250);
                String descr = prescriptionInfoList.get(editRemarkPosition).getDescr();
                // An existing remark is prefilled with the cursor at its end. Otherwise the field
                // keeps whatever it held, which is empty after a successful send.
                if (!TextUtils.isEmpty(descr)){
                    editText_message.setText(descr);
                    editText_message.setSelection(descr.length());
                }

            }

            @Override
            public void onItemExpendViewClick(View view, LinearLayout viewExpand, int position) {

            }

            @Override
            public void onItemSelectServiceDurationClick(View view, int position) {
                showSelectList(view, position);
            }
        });
    }

    /**
     * 软键盘显示获取焦点
     * @param context
     * @param edit
     */
    public static void showSoftInput(Context context, View edit) {
        // SHOW_FORCED asks the input method to show even though the focus change was made from
        // code rather than by the user.
        InputMethodManager m = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        m.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
    }

    public static void hideSoftInput(Context context, View edit) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding uses the token of the window holding the given view, with no extra flags.
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    /**
     * Replaces the range list with the DAO result. rangeList is rebuilt only when that result is
     * non-null, and it keeps the DAO's order so the indexes stay parallel.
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

    private OptionsPickerView pvOptions;
    private ArrayList<SelectBean> serviceDurationList = new ArrayList<>();

    /**
     * The picker always opens on the first frequency and the first duration, not on the row's
     * current values.
     */
    private void showSelectList(View view, int position) {

        int option1 = 0, option2 = 0;
        initOptionsPicker(option1, option2, view, position);

    }

    /**
     * Two-column picker: column one lists frequency descriptions from rangeList, column two lists
     * durations from serviceDurationList. The chosen values go to row position and its TextView.
     */
    private void initOptionsPicker(final int option1, final int option2, View view, int position) {//条件选择器初始化

        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            private RehabItemDosageRange rehabItemDosageRange;

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // The picked index is turned back into text, and the range with the same
                // description is found. Its id must be a decimal integer string, since it is
                // parsed into the row's period.
                String range = null;
                if (rangeList != null && rangeList.size() > 0) {
                    range = rangeList.get(options1);
                }

                PrescriptionItemInfo prescriptionItemInfo = prescriptionInfoList.get(position);
                for (int i = 0; i < itemDosageRangeList.size(); i++) {
                    rehabItemDosageRange = itemDosageRangeList.get(i);
                    String descr = rehabItemDosageRange.getDescr();
                    if (descr.equals(range)) {
                        String id = rehabItemDosageRange.getId();
                        String abbr = rehabItemDosageRange.getAbbr();
                        String descr1 = rehabItemDosageRange.getDescr();
                        prescriptionItemInfo.setPeriod(Integer.valueOf(id));
                        break;
                    }
                }

                // Here option2 is the listener's own parameter, the picked column-two index, which
                // hides the outer option2. For example, index 3 gives "20", so the row's duration
                // becomes 20 and the view shows "20min" followed by the range abbreviation.
                String bean = serviceDurationList.get(option2).getName();

                ((TextView)view).setText(bean + "min" + "  " + (rehabItemDosageRange != null ? rehabItemDosageRange.getAbbr() : ""));
                prescriptionItemInfo.setServiceDuration(Integer.valueOf(bean));
                pvOptions.dismiss();
            }
        })
        .setLayoutRes(R.layout.popwindow_select_item_range, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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

        // setNPicker is the picker's non-linked mode, so any frequency can pair with any duration.
        pvOptions.setSelectOptions(option1, option2);
        pvOptions.setNPicker(rangeList, serviceDurationList, null);
        pvOptions.show();
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected void onImageLoaded(View view, int pos, String url, int percent, Bitmap bitmap) {

    }

    @Override
    protected void onAvatarLoaded(View view, int userId, String url, Bitmap bitmap) {

    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    /**
     * isChange is set for every result, including cancelled ones with no data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isChange = true;
        if (requestCode == REQUEST_CODE_SELECT_TYPE) {
            if (data != null) {
                List<RehabItemInfo> infoList = (List<RehabItemInfo>) data.getSerializableExtra("selectDataList");
                if (infoList == null || infoList.isEmpty()) {
                    return;
                }

                // Only the first selected item is used. Its fields are copied into a new row
                // inserted at index 0, and its detail request is sent. The adapter is not notified
                // here; the detail reply's notifyDataSetChanged redraws the list with the new row.
                RehabItemInfo rehabItemInfo = infoList.get(0);
                if (rehabItemInfo != null) {
                    String id = rehabItemInfo.getId();

                    PrescriptionItemInfo prescriptionItemInfo = new PrescriptionItemInfo();
                    prescriptionItemInfo.setCategoryId(rehabItemInfo.getCategoryId());
                    prescriptionItemInfo.setCategoryName(rehabItemInfo.getCategoryName());
                    prescriptionItemInfo.setRegimenId(rehabItemInfo.getRegimenId());
                    prescriptionItemInfo.setId(rehabItemInfo.getId());
                    prescriptionItemInfo.setRegimenName(rehabItemInfo.getRegimenName());
                    prescriptionItemInfo.setName(rehabItemInfo.getName());
                    prescriptionItemInfo.setDescr(rehabItemInfo.getDescr());
                    prescriptionItemInfo.setDeviceList(rehabItemInfo.getDeviceList());
                    prescriptionItemInfo.setParamList(rehabItemInfo.getParamList());
                    prescriptionInfoList.add(0, prescriptionItemInfo);

                    requestId = BaseEngine.singleton().getPrescriptionMgr().requestRehabItemInfoDetail(id);
                }
            }
        }else if (requestCode == REQUEST_CODE_EDIT_PARAM){
            if (data != null){
                // The edited parameters come back as a raw List under "data" and replace the
                // parameter list of the row stored in editParamPosition.
                List prescriptionItemParamList = (List) data.getSerializableExtra("data");
                prescriptionInfoList.get(editParamPosition).setPrescriptionItemParamList((prescriptionItemParamList));
                prescriptionAdapter.notifyItemChanged(editParamPosition);
            }
        }else if (requestCode == REQUEST_CODE_EDIT_REMARK){
            if (data != null){
                // An empty "remark_content" leaves the row's remark unchanged.
                String content = data.getStringExtra("remark_content");
                if (!TextUtils.isEmpty(content)){
                    prescriptionInfoList.get(editRemarkPosition).setDescr(content);
                    prescriptionAdapter.notifyItemChanged(editRemarkPosition);
                }

            }
        }
    }

    /**
     * Keeps its value between calls; when no option matches the view's text, the picker opens on
     * the previous match, or -1 if none ever matched.
     */
    private int checkedIndex = -1;

    /**
     * Single-column duration picker. The initial selection is the option whose name, followed by
     * the min_unit string, equals the view's current text. A pick writes "<n>min" to the view and
     * n as the duration of row position.
     */
    public void showServiceDurationMin(final List<SelectBean> dataBeanList, final View view, final int position) {
        for (int i = 0; i < dataBeanList.size(); i++) {
            String trim = ((TextView) view).getText().toString();
            if ((dataBeanList.get(i).getName() + getString(R.string.min_unit)).equals(trim)) {
                checkedIndex = i;
                break;
            }
        }
        //条件选择器
        OptionsPickerView.OnOptionsSelectListener listener = new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // The option's picker text must parse as an int; the parsed value is both shown
                // and stored.
                int menu = Integer.parseInt(dataBeanList.get(options1).getPickerViewText());

                ((TextView)view).setText(menu + "min");
                PrescriptionItemInfo prescriptionItemInfo = prescriptionInfoList.get(position);
                prescriptionItemInfo.setServiceDuration(menu);

            }
        };

        pvOptions = new OptionsPickerView.Builder(this, listener)
                .setTitleText("")
                .setContentTextSize(20)//设置滚轮文字大小
                .setDividerColor(Color.DKGRAY)//设置分割线的颜色
                .setSelectOptions(0)//默认选中项
                .setBgColor(Color.WHITE)
                .setTitleBgColor(Color.WHITE)
                .setTitleColor(Color.LTGRAY)
                .setCancelColor(Color.parseColor("#FF555555"))
                .setSubmitColor(Color.parseColor("#FF555555"))
                .setTextColorCenter(Color.parseColor("#FF555555"))
                .isCenterLabel(false)
                .setLabels("min", "", "")
                .setOutSideCancelable(true)//点击外部dismiss
                .setLineSpacingMultiplier(5)
                .setDividerColor(0xFF24AD9D)
                .build();

        // This overrides the builder's setSelectOptions(0) with the index matched above.
        pvOptions.setSelectOptions(checkedIndex);
        pvOptions.setPicker(dataBeanList);//一级选择器
        pvOptions.show();
    }

    public void getServiceDuration(){
        serviceDurationList.clear();
        for (int i = 0; i < 8; i++) {
            // Option i is named (i + 1) * 5 with id i: i = 0 gives "5" and i = 7 gives "40".
            SelectBean selectBean = new SelectBean(i, "" + (i + 1) * 5);
            serviceDurationList.add(selectBean);
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();

        //保存新增处方信息
        registerMsgReceiver(CommonAPI.API_PRESCRIPTION_ADD, new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                // On success the screen finishes with a "saved" tip. On error, status E00003 gets
                // a missing-parameter message and any other status a generic failure. flag goes
                // back to true so the next title tap retries the save.
                String errorCode = (String) msg.getData().get("error_code");
                //保存成功，关闭界面
                if (isMsgOK(msg)) {
                    finish();
                    hideWaitDialog();
                    BaseConstant.showTipInfo(PrescriptionListAddAndEditActivity.this, "保存成功");

                } else if (isMsgError(msg)) {
                    BaseRes baseRes = (BaseRes) msg.obj;
                    String descr = baseRes.getDescr();
                    String status = baseRes.getStatus();
                    if (!TextUtils.isEmpty(status)) {
                        if (status.equals("E00003")) {
                            BaseConstant.showTipInfo(PrescriptionListAddAndEditActivity.this, "服务项参数缺失,保存失败");
                        }else {
                            BaseConstant.showTipInfo(PrescriptionListAddAndEditActivity.this, "保存处方失败");
                            Log.e("PrescriptionAddActivity", "新增处方失败: " + errorCode);
                        }
                    } else {
                        Log.e("PrescriptionAddActivity", "新增处方失败: " + errorCode);
                        BaseConstant.showTipInfo(PrescriptionListAddAndEditActivity.this, "保存处方失败");
                    }
                    flag = true;
                    hideWaitDialog();
                }

            }

        });

        //返回服务项信息
        registerMsgReceiver(CommonAPI.API_PRESCRIPTION_ITEM_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // Ends the wait dialog shown by initData. On success updateList reads the list
                // from the manager, not the res.getList() value taken here.
                hideWaitDialog();
                setState(BaseConstant.GET_FINISH, false, false);
                String errorCode = (String) msg.getData().get("error_code");
                //获取成功，刷新列表
                if (isMsgOK(msg)) {
                    ListRes res = (ListRes) msg.obj;
                    List<PrescriptionItemInfo> list = res.getList();

                    updateList();

                    hideWaitDialog();

                } else if (isMsgError(msg)) {

                    hideWaitDialog();
                    if (!TextUtils.isEmpty(errorCode)) {
                        BaseConstant.showTipInfo(PrescriptionListAddAndEditActivity.this, errorCode);
                    }
                }
            }
        });

        //获取参数数据
        registerMsgReceiver(CommonAPI.API_PRESCRIPTION_ITEM_PARAM_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String errorCode = (String) data.get("error_code");
                // The message's int "requestId" defaults to 0 when absent. Before any detail
                // request the field is 0.0, so such messages still pass the filter. After a detail
                // request, only the matching id passes.
                int request_id = data.getInt("requestId", 0);
                if (requestId != request_id){
                    return;
                }

                if (isMsgOK(msg)) {
                    hideWaitDialog();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    BaseConstant.showTipInfo(PrescriptionListAddAndEditActivity.this, errorCode);
                }

            }
        });

        registerMsgReceiver(CommonAPI.API_REHAB_ITEM_INFO_GET, new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                String errorCode = (String) msg.getData().get("error_code");
                // A successful detail reply merges the item's devices and params into the matching
                // row.
                if (isMsgOK(msg)) {
                    InfoRes rehabItemInfoRes = (InfoRes) msg.obj;
                    if (rehabItemInfoRes != null) {
                        RehabItemInfo res = (RehabItemInfo) rehabItemInfoRes.getInfo();
                        updatePrescriptionInfo(res);
                    }
                    hideWaitDialog();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    BaseConstant.showTipInfo(PrescriptionListAddAndEditActivity.this, errorCode);
                }
            }

        });
    }

    /**
     * Patches the first row whose id equals the response id. Device and param lists replace the
     * row's lists only when non-empty, so an empty or null list in the reply keeps what was copied
     * from the selection.
     */
    private void updatePrescriptionInfo(RehabItemInfo res) {
        if (res != null){
            List<RehabDeviceInfo> deviceList = res.getDeviceList();
            List<RehabItemParam> paramList = res.getParamList();

            if (prescriptionInfoList == null || prescriptionInfoList.isEmpty()){
                return;
            }
            for (int i = 0; i < prescriptionInfoList.size(); i++) {
                PrescriptionItemInfo prescriptionItemInfo = prescriptionInfoList.get(i);
                String id = prescriptionItemInfo.getId();
                if(id.equals(res.getId())) {
                    if (deviceList != null && deviceList.size() > 0) {
                        prescriptionItemInfo.setDeviceList(deviceList);
                    }
                    if (paramList != null && paramList.size() > 0) {
                        prescriptionItemInfo.setParamList(paramList);
                    }

                    break;
                }
            }

            // In add mode the adapter is attached again here once an added item has its details.
            if (isAddPrescription){
                prescriptionAdapter.setLists(prescriptionInfoList);
                mRecyclerView.setAdapter(prescriptionAdapter);
            }

            // Redrawing here also shows the row that onActivityResult inserted without notifying
            // the adapter.
            prescriptionAdapter.setLists(prescriptionInfoList);
            prescriptionAdapter.notifyDataSetChanged();

        }
    }

    @Override
    protected void back() {
        // With unsaved changes, a confirmation dialog asks first: confirm finishes, cancel keeps
        // the screen open. Otherwise the screen finishes at once.
        if (isChange){
            BaseDialog.showCommonDialog(this, R.string.presentation, R.string.confirm_not_save, null, true,R.string.confirm, R.string.cancel,
                    new BaseDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });
        }else {
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On back key release the remark bar closes. The event still goes on to the normal
        // dispatch.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            if (ll_input_layout != null){
                if (ll_input_layout.getVisibility() == View.VISIBLE){
                    ll_input_layout.setVisibility(View.GONE);
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first, non-repeated back press acts: it closes the remark bar and applies the
        // same unsaved-changes check as back(). Every back key event returns true, so the default
        // back handling never runs; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            ll_input_layout.setVisibility(View.GONE);
            if (isChange){
                BaseDialog.showCommonDialog(PrescriptionListAddAndEditActivity.this, R.string.presentation, R.string.confirm_not_save, null, true,R.string.confirm, R.string.cancel,
                        new BaseDialog.OnDlgClickListener() {
                            @Override
                            public void onPositiveClick() {
                                finish();
                            }

                            @Override
                            public void onNegativeClick() {
                            }
                        });
            }else {
                finish();
            }
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

}
