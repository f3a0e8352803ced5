/*
 * Lets a user fill in the parameter values of one prescription item and return them to the calling
 * screen. The PrescriptionItemInfo from the "service_param_info" extra becomes three RecyclerView
 * lists: therapy params, device params under one title row per device, and sport params. A row tap
 * picks an editor by the param type: a number dialog for INT and DOUBLE, a one-column picker for
 * ENUM, or a three-column category dialog for type 6. Each confirmed edit becomes a
 * PrescriptionItemParam that addItemParam keeps once per paramId and that is also written into the
 * saved and seeded lists. The title-bar confirm checks that the data is complete and returns one
 * list as "data". Cancel and back ask first when isChange is set.
 */
package com.health.rehabair.doctor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.health.client.common.BaseListActivity;
import com.health.client.common.adapter.LevelListViewAdapter;
import com.health.client.common.adapter.LevelSubListViewAdapter;
import com.health.client.common.adapter.LevelThreeListViewAdapter;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.engine.dao.RehabItemParamRangeChildDao;
import com.health.client.common.engine.dao.RehabItemParamRangeDao;
import com.health.client.common.engine.dao.RehabItemParamRangeMapRelationDao;
import com.health.client.common.engine.dao.RehabItemParamRangeParentDao;
import com.health.client.common.item.DeviceParamItem;
import com.health.client.common.item.ServiceParamItemBean;
import com.health.client.common.item.SportParamItem;
import com.health.client.common.item.TherapyParamItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.view.BaseDialog;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.adapter.DeviceParamItemAdapter;
import com.health.rehabair.doctor.adapter.SportParamItemAdapter;
import com.health.rehabair.doctor.adapter.TherapyParamItemAdapter;
import com.health.rehabair.doctor.bean.SelectBean;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemInfo;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemParam;
import com.jalvofen.health.core.domain.rehab.RehabDeviceInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemParam;
import com.jalvofen.health.core.domain.rehab.RehabItemParamRange;
import com.jalvofen.health.core.domain.rehab.RehabParamRangeCategory;
import com.jalvofen.health.core.domain.rehab.RehabParamRangeCategoryRel;
import com.jalvofen.health.core.domain.rehab.RehabSportInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The BaseListActivity hooks below return neutral values. The screen works through three
 * RecyclerViews, two pickers and a bottom dialog, which share the fields declared here.
 */
public class TaskParamEditActivity extends BaseListActivity {

    private DeviceParamItemAdapter deviceParamItemAdapter;
    private SportParamItemAdapter sportParamAdapter;
    /**
     * Kept in a field so that updateParamList can attach the same click behaviour to the sport
     * adapter it builds later, without declaring it a second time.
     */
    private SportParamItemAdapter.OnParamItemClickListener sportParamClickListener;
    private TherapyParamItemAdapter therapyParamAdapter;
    /**
     * Set only by the API_REHAB_ITEM_INFO_GET receiver. While it is null, the title-bar confirm
     * skips its itemCount check.
     */
    private RehabItemInfo rehabItemInfo;
    /**
     * Read from the intent in initData and must be non-null there, because its lists are read
     * before the null check that guards updateList. updateParamList writes fetched param and sport
     * lists back into it.
     */
    private PrescriptionItemInfo prescriptionItemInfo;

    /**
     * Row lists shared with the three adapters by reference, so notify calls redraw whatever has
     * been appended. updateList and updateParamList only add rows and never clear them.
     */
    private List<DeviceParamItem> deviceParamNameList=new ArrayList<>();
    private List<TherapyParamItem> therapyParamNameList=new ArrayList<>();
    private List<SportParamItem> sportParamNameList =new ArrayList<>();

    /**
     * 是否已修改
     */

    private boolean isChange = false;

    /**
     * 上次选中的位置
     */
    private int checkedPosition=-1;

    private int checkedIndex;

    /**
     * Holds the picker built most recently. The confirm and cancel buttons in its custom layout
     * call returnData and dismiss on this field, so they act on the picker currently shown.
     */
    private OptionsPickerView pvCustomOptions;

    /**
     * Collects one entry per edited param (addItemParam): a later confirm replaces the param's
     * earlier entry. This list is returned as the result when no saved params came in.
     */
    List<PrescriptionItemParam> prescriptionItemParamList = new ArrayList<>();

    /**
     * Running total used by the confirm check; only updateParamList adds to it. Each device and
     * sport adds its own param count. Starting from empty lists, two therapy params plus one
     * device with two params give 2 + 2 = 4.
     */
    int itemCount = 0;

    /**
     * Section headings for the sport, device and therapy lists. updateList hides the heading of a
     * section that has no data.
     */
    private TextView tv_title3;
    private TextView tv_title2;
    private TextView tv_title1;
    private LevelListViewAdapter cityAdapter;

     /**
      * Columns of the category dialog, looked up again from a newly inflated layout each time
      * showPartList runs.
      */
     ListView lv_country;
     ListView lv_continent;
     ListView lv_province;
    private LevelListViewAdapter continentAdapter;
    private LevelSubListViewAdapter countryAdapter;
    private LevelThreeListViewAdapter provinceAdapter;

    /**
     * Initial selection handed to the first and second column adapters. Nothing in this class
     * changes either value from 0.
     */
    private int continentPosition = 0;
    private int countryPosition = 0;
    private int provincePosition = 0;
    private int cityPosition = 0;

    private int countryNumber = -1;
    private int provinceNumber = -1;
    private long countryTime = 0;
    private long provinceTime = 0;

    /**
     * 参数范围分类集合
     */
    private List<RehabParamRangeCategory> rehabParamRangeCategories;

    /**
     * 二级分类集合
     */
    List<RehabParamRangeCategory> twoParamRangeList = new ArrayList<>();
    /**
     * Contents of the third column. Unlike the second column, it is swapped for a fresh list from
     * getSubList on each selection, and the new list reaches provinceAdapter through
     * setSelectedPositionNoNotify.
     */
    private List<RehabItemParamRange> threeParamRangeList=new ArrayList<>();

    /**
     * 带父id的子分类集合
     */
    private List<RehabParamRangeCategory> rehabParamRangePidList;
    /**
     * Categories with an empty pid. They fill the first column, and setCountry reads index 0, so
     * this list must not be empty when showPartList runs.
     */
    private List<RehabParamRangeCategory> rehabParamRangeParentList;
    /**
     * The category dialog currently shown. Its cancel and confirm buttons dismiss this field.
     */
    private Dialog dialog;
    /**
     * Compared with the "requestId" value of API_PRESCRIPTION_ITEM_PARAM_SHOW messages, which
     * reads as 0 when absent. Messages whose value differs are dropped.
     */
    private int requestId;
    /**
     * Seeded in initData only for an item with no prescriptionItemId, with one entry per therapy
     * param and per param of the first device. For any other item it stays null, and every block
     * that uses it is skipped.
     */
    private List<PrescriptionItemParam> prescriptionItemParams;
    private RecyclerView rvTherapyParamList;
    private RecyclerView rvDeviceParamList;
    private RecyclerView rvSportParamList;
    /**
     * Params already saved for this item, taken from the intent. Edits replace the entries with a
     * matching paramId, and when the list is non-empty it is what the title-bar confirm returns.
     */
    private List<PrescriptionItemParam> prescriptionItemParamList1;
    private List<RehabSportInfo> sportList;
    private List<RehabDeviceInfo> deviceList;
    private List<RehabItemParam> paramList;
    TextView tv_cancel;
    TextView tv_confirm;
    /**
     * The third-level range the user tapped. It is reset to null whenever the dialog is built or a
     * higher column changes, and the dialog's confirm refuses to proceed while it is null.
     */
    private RehabItemParamRange checkedItemParamRange;

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected void onImageLoaded(View imageView, int itemPosition, String imgUrl, int type, Bitmap bitmap) {

    }

    @Override
    protected void onAvatarLoaded(View avatar, int itemPosition, String imgUrl, Bitmap bitmap) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_param_edit);
        // initData runs first because it finds the RecyclerViews and headings and fills the row
        // lists. initView then builds the device and sport adapters over lists that are already
        // filled.
        initData();
        initView();
    }

    private void initData() {

        rvTherapyParamList = findViewById(R.id.rv_therapy_param);
        rvDeviceParamList = findViewById(R.id.rv_device_param);
        rvSportParamList = findViewById(R.id.rv_sport_param);
        tv_title3 = findViewById(R.id.tv_title3);
        tv_title2 = findViewById(R.id.tv_title2);
        tv_title1 = findViewById(R.id.tv_title1);
        Intent intent = getIntent();
        // The extra is required: a missing extra leaves null here, and the next line then throws.
        prescriptionItemInfo= (PrescriptionItemInfo) intent.getSerializableExtra("service_param_info");
        //prescriptionItemParamList1等于当前编辑界面所有的parm_id集合
        prescriptionItemParamList1 = prescriptionItemInfo.getPrescriptionItemParamList();
        prescriptionItemInfo.getId();
        //获取任务id
        String prescriptionItemId = prescriptionItemInfo.getPrescriptionItemId();
        //设置初始值数据
        //存储当前处方code所对应的list值
        if (TextUtils.isEmpty(prescriptionItemId)||prescriptionItemId.equals("null")){

            prescriptionItemParams = new ArrayList<>();
            List<RehabItemParam> paramList = prescriptionItemInfo.getParamList();
            // In this branch getParamList must return a list and not null, because isEmpty is
            // called on it without a check.
            if (!paramList.isEmpty()){
                for (int i = 0; i < paramList.size(); i++) {
                    RehabItemParam param = paramList.get(i);
                    param.getId();
                    PrescriptionItemParam prescriptionParam = new PrescriptionItemParam();
                    prescriptionParam.setId(param.getId());
                    // Param ids must be decimal strings. Integer.valueOf throws
                    // NumberFormatException on anything else, and the same holds at every later
                    // Integer.valueOf(id).
                    prescriptionParam.setParamId(Integer.valueOf(param.getId()));
                    prescriptionItemParams.add(prescriptionParam);
                }
            }
            // Only index 0 of the device list is seeded here, while updateList shows rows for all
            // devices. Devices holding 2 and 3 params seed 2 entries.
            List<RehabDeviceInfo> deviceList = prescriptionItemInfo.getDeviceList();
            if (deviceList != null&&deviceList.size()>0) {
                RehabDeviceInfo deviceInfo = deviceList.get(0);
                if (deviceInfo != null) {
                    List<RehabItemParam> paramList2 = deviceInfo.getParamList();
                    if (!paramList2.isEmpty()){
                        for (int i = 0; i < paramList2.size(); i++) {
                            RehabItemParam param = paramList2.get(i);
                            param.getId();
                            PrescriptionItemParam prescriptionParam = new PrescriptionItemParam();
                            prescriptionParam.setId(param.getId());
                            prescriptionParam.setParamId(Integer.valueOf(param.getId()));
                            prescriptionItemParams.add(prescriptionParam);
                        }
                    }
                }
            }
        }

        //接口已存数据和本地任务列表数据做比较已存数据
        if (prescriptionItemParamList1!=null&&!prescriptionItemParamList1.isEmpty()&&prescriptionItemParams!=null&&!prescriptionItemParams.isEmpty()){

            for (int i = 0; i < prescriptionItemParamList1.size(); i++) {
                PrescriptionItemParam prescriptionItemParamLI = prescriptionItemParamList1.get(i);
                for (int j = 0; j < prescriptionItemParams.size(); j++) {
                    PrescriptionItemParam prescriptionParamLJ = prescriptionItemParams.get(j);
                    // A seeded paramId is never null because it is set from the id just above. The
                    // comparison is Integer.equals against the saved entry's paramId.
                    if (prescriptionParamLJ.getParamId().equals(prescriptionItemParamLI.getParamId())){
                        prescriptionParamLJ.setRecord(prescriptionItemParamLI.getRecord());
                        prescriptionParamLJ.setType(prescriptionItemParamLI.getType());
                        prescriptionParamLJ.setPrescriptionItemId(prescriptionItemParamLI.getPrescriptionItemId());
                    }
                }
            }
        }

        // Builds the rows and attaches each saved param to its row. The null test here comes after
        // prescriptionItemInfo has already been dereferenced above.
        if (prescriptionItemInfo!=null) {
            updateList(prescriptionItemInfo);
        }
    }

    private void initView() {
        initTitle("编辑参数");
        // The left title-bar tool is restyled as a cancel button. Its click repeats the
        // unsaved-changes prompt used by back() and onKeyDown.
        Button cancelTool = (Button) mTitleBar.setLeftTool(TitleBar.TOOL_NEXT);
        cancelTool.setTextColor(Color.parseColor("#333333"));
        cancelTool.setText(R.string.cancel);
        cancelTool.setPadding(-60, 0, 40, 0);
        cancelTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 按返回
                if (isChange) {
                    // Confirming the prompt finishes without setResult, so the caller receives the
                    // default RESULT_CANCELED and no data.
                    BaseDialog.showCommonDialog(TaskParamEditActivity.this, R.string.presentation,
                            R.string.confirm_not_save, null, true, R.string.confirm, R.string.cancel,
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
        });

        Button confirmTool = (Button) mTitleBar.setRightTool(TitleBar.TOOL_NEXT);
        confirmTool.setTextColor(Color.parseColor("#FFB858"));
        confirmTool.setText(R.string.confirm);
        confirmTool.setPadding(40, 0, 60, 0);
        confirmTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no edits the screen finishes without a result. A result is set only after
                // one of the two completeness checks below passes.
                if (isChange){
                    Intent intent = new Intent();
                    if (prescriptionItemParams!=null&&prescriptionItemParams.size()>0){
                        int size = prescriptionItemParams.size();
                        Log.d("TaskParamEditActivity", "prescriptionItemParams.size():" +size);
                    }
                    // Saved-list branch: every saved entry needs a non-empty record, with edits
                    // already merged into it. The whole list is then returned, so params that were
                    // not touched still go back with their stored records.
                    if (prescriptionItemParamList1!=null&&prescriptionItemParamList1.size()>0){

                        for (int i = 0; i < prescriptionItemParamList1.size(); i++) {
                            PrescriptionItemParam prescriptionItemParam=prescriptionItemParamList1.get(i);
                            String record = prescriptionItemParam.getRecord();
                            if (TextUtils.isEmpty(record)) {
                                Toast.makeText(TaskParamEditActivity.this,"数据未填写完成,请填写完整数据",Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        intent.putExtra("data", (Serializable) prescriptionItemParamList1);
                    }else {
                        // Used for a new item, where no saved params came in. The collected edits
                        // are checked against itemCount, and then against the seeded list.
                        if (rehabItemInfo!=null&&itemCount>0){
                            // With itemCount 4, two collected entries raise the toast and three
                            // pass. The check runs only after an API_REHAB_ITEM_INFO_GET result
                            // has set rehabItemInfo.
                            if (prescriptionItemParamList!=null&&prescriptionItemParamList.size()<itemCount-1) {
                                Toast.makeText(TaskParamEditActivity.this, "数据未填写完成,请填写完整数据", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        if (prescriptionItemParams != null && prescriptionItemParams.size() > 0) {
                            // Each seeded param must have exactly one collected edit, because
                            // addItemParam keeps one per paramId. Three seeded entries against two
                            // edits raise the toast.
                            if (prescriptionItemParams.size() != prescriptionItemParamList.size()) {
                                Toast.makeText(TaskParamEditActivity.this, "数据未填写完成,请填写完整数据", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            for (int i = 0; i < prescriptionItemParamList.size(); i++) {
                                PrescriptionItemParam prescriptionItemParam = prescriptionItemParamList.get(i);
                                String record = prescriptionItemParam.getRecord();
                                if (TextUtils.isEmpty(record)) {
                                    Toast.makeText(TaskParamEditActivity.this, "数据未填写完成,请填写完整数据", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                        // prescriptionItemParamList is an ArrayList, so the cast to Serializable
                        // holds for this extra.
                        intent.putExtra("data", (Serializable) prescriptionItemParamList);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    finish();
                }
            }
        });

        // updateList may already have set a therapy adapter. This one replaces it over the same
        // list, so the listener registered here is the one active after onCreate.
        rvTherapyParamList.setLayoutManager(new LinearLayoutManager(this));
        therapyParamAdapter = new TherapyParamItemAdapter(TaskParamEditActivity.this, therapyParamNameList);
        rvTherapyParamList.setAdapter(therapyParamAdapter);
        therapyParamAdapter.setOnTitleItemClickListener(new TherapyParamItemAdapter.OnParamItemClickListener() {

            @Override
            public void onParamItemClick(final int position) {
                // The position indexes therapyParamNameList directly; each therapy row is built
                // from a bean, so paramItemBean is set.
                final ServiceParamItemBean paramItemBean = therapyParamNameList.get(position).paramItemBean;
                RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
                Integer type = rehabItemParam.getType();

                // A null type, or a type outside INT, DOUBLE, ENUM and 6, makes the tap do
                // nothing. The device and sport listeners below use the same dispatch.
                if (type != null) {
                    if (BizConsts.RehabItemParamTypeEnum.INT.getValue() == type) {
                        //整形
                        showInputDialog(therapyParamAdapter, paramItemBean, position);
                    } else if (BizConsts.RehabItemParamTypeEnum.DOUBLE.getValue() == type) {
                        //浮点型
                        showInputDialog(therapyParamAdapter, paramItemBean, position);
                    } else if (BizConsts.RehabItemParamTypeEnum.ENUM.getValue() == type) {
                        //枚举型
                        String paramId = rehabItemParam.getId();
                        String[] split = {paramId};
                        // Looks up the allowed values for this param id. Each range becomes a
                        // SelectBean holding its id parsed as a long and its name, so range ids
                        // must be numeric or Long.parseLong throws.
                        List<RehabItemParamRange> rehabItemParamRanges = RehabItemParamRangeDao.getInstance().queryList(split);
                        if (rehabItemParamRanges != null) {
                            ArrayList<SelectBean> selectBeans = new ArrayList<>();
                            selectBeans.clear();
                            for (int j = 0; j < rehabItemParamRanges.size(); j++) {
                                Log.d("PrescriptionParamEditAc", rehabItemParamRanges.get(j).getName());
                                RehabItemParamRange rehabItemParamRange = rehabItemParamRanges.get(j);
                                //子id
                                String id = rehabItemParamRange.getId();
                                String name = rehabItemParamRange.getName();
                                Log.d("PrescriptionParamEditAc" + j, name);
                                SelectBean selectBean = new SelectBean(Long.parseLong(id), name);
                                selectBeans.add(selectBean);
                            }
                            // For therapy rows the picker opens only when the query returned a
                            // list. The device and sport listeners open it even with an empty
                            // list.
                            showSelectTherapyParamList(selectBeans, therapyParamAdapter, paramItemBean, position);

                        }

                    } else if (type == 6) {
                        String id = rehabItemParam.getId();
                        rehabParamRangeCategories = RehabItemParamRangeParentDao.getInstance().queryListByPid(id);
                        List<RehabParamRangeCategory> paramRangeList = RehabItemParamRangeParentDao.getInstance().queryList();
                        rehabParamRangePidList = new ArrayList<>();
                        rehabParamRangeParentList = new ArrayList<>();
                        if (paramRangeList!=null&&paramRangeList.size()>0){
                            for (int i = 0; i < paramRangeList.size(); i++) {
                                RehabParamRangeCategory rehabParamRangeCategory = paramRangeList.get(i);
                                String pid = rehabParamRangeCategory.getPid();
                                if (TextUtils.isEmpty(pid)){
                                    if (!rehabParamRangeParentList.contains(rehabParamRangeCategory)) {
                                        //RehabParamRangeCategory父类集合
                                        rehabParamRangeParentList.add(rehabParamRangeCategory);
                                    }
                                }else {
                                    if (!rehabParamRangePidList.contains(rehabParamRangeCategory)){
                                        rehabParamRangePidList.add(rehabParamRangeCategory);
                                    }
                                }
                            }
                        }
                        showPartList(therapyParamAdapter, paramItemBean, position);
                    }
                }
            }
        });

        rvDeviceParamList.setLayoutManager(new LinearLayoutManager(this));
        deviceParamItemAdapter = new DeviceParamItemAdapter(TaskParamEditActivity.this, deviceParamNameList);
        rvDeviceParamList.setAdapter(deviceParamItemAdapter);
        deviceParamItemAdapter.setOnTitleItemClickListener(new DeviceParamItemAdapter.OnParamItemClickListener() {

            @Override
            public void onParamItemClick(final int position) {
                final ServiceParamItemBean paramItemBean = deviceParamNameList.get(position).paramItemBean;
                RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
                // Rows whose bean has no rehabItemParam are not editable, so the tap returns
                // before any dialog opens.
                if (rehabItemParam==null){
                    return;
                }
                Integer type = rehabItemParam.getType();
                if (type != null) {
                    if (BizConsts.RehabItemParamTypeEnum.INT.getValue() == type) {
                        //整形
                        showInputDialog(deviceParamItemAdapter, paramItemBean, position);
                    } else if (BizConsts.RehabItemParamTypeEnum.DOUBLE.getValue() == type) {
                        //浮点型
                        showInputDialog(deviceParamItemAdapter, paramItemBean, position);
                    } else if (BizConsts.RehabItemParamTypeEnum.ENUM.getValue() == type) {

                        //枚举型
                        String paramId = rehabItemParam.getId();
                        String[] split = {paramId};
                        List<RehabItemParamRange> rehabItemParamRanges = RehabItemParamRangeDao.getInstance().queryList(split);

                        ArrayList<SelectBean> selectBeans = new ArrayList<>();
                        selectBeans.clear();
                        if (rehabItemParamRanges!=null) {

                            for (int j = 0; j < rehabItemParamRanges.size(); j++) {
                                RehabItemParamRange rehabItemParamRange = rehabItemParamRanges.get(j);
                                //子id
                                String id = rehabItemParamRange.getId();
                                String name = rehabItemParamRange.getName();
                                Log.d("PrescriptionParamEditAc" + j, name);
                                SelectBean selectBean = new SelectBean(Long.parseLong(id), name);
                                selectBeans.add(selectBean);
                            }
                        }
                        // Called even when the DAO returned null. In that case the picker opens
                        // with an empty list.
                        showDeviceParamSelectList(selectBeans, deviceParamItemAdapter, paramItemBean, position);

                    } else if (type == 6) {
                        String id = rehabItemParam.getId();
                        rehabParamRangeCategories = RehabItemParamRangeParentDao.getInstance().queryListByPid(id);
                        List<RehabParamRangeCategory> paramRangeList = RehabItemParamRangeParentDao.getInstance().queryList();
                        rehabParamRangePidList = new ArrayList<>();
                        rehabParamRangeParentList = new ArrayList<>();
                        if (paramRangeList!=null&&paramRangeList.size()>0){
                            for (int i = 0; i < paramRangeList.size(); i++) {
                                RehabParamRangeCategory rehabParamRangeCategory = paramRangeList.get(i);
                                String pid = rehabParamRangeCategory.getPid();
                                if (TextUtils.isEmpty(pid)){
                                    if (!rehabParamRangeParentList.contains(rehabParamRangeCategory)) {
                                        //RehabParamRangeCategory父类集合
                                        rehabParamRangeParentList.add(rehabParamRangeCategory);
                                    }
                                }else {
                                    if (!rehabParamRangePidList.contains(rehabParamRangeCategory)){
                                        rehabParamRangePidList.add(rehabParamRangeCategory);
                                    }
                                }
                            }
                        }
                        showPartList(deviceParamItemAdapter, paramItemBean, position);
                    }
                }
            }


        });

        rvSportParamList.setLayoutManager(new LinearLayoutManager(this));
        sportParamAdapter = new SportParamItemAdapter(TaskParamEditActivity.this, sportParamNameList);
        rvSportParamList.setAdapter(sportParamAdapter);
        // The assignment keeps this listener in sportParamClickListener. It reads
        // sportParamAdapter when clicked, so it also works for an adapter that updateParamList
        // creates later.
        sportParamAdapter.setOnTitleItemClickListener(sportParamClickListener = new SportParamItemAdapter.OnParamItemClickListener() {

            @Override
            public void onParamItemClick(final int position) {
                final ServiceParamItemBean paramItemBean = sportParamNameList.get(position).paramItemBean;
                RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
                if (rehabItemParam==null){
                    return;
                }
                Integer type = rehabItemParam.getType();
                if (type != null) {
                    if (BizConsts.RehabItemParamTypeEnum.INT.getValue() == type) {
                        //整形
                        showInputDialog(sportParamAdapter, paramItemBean, position);
                    } else if (BizConsts.RehabItemParamTypeEnum.DOUBLE.getValue() == type) {
                        //浮点型
                        showInputDialog(sportParamAdapter, paramItemBean, position);
                    } else if (BizConsts.RehabItemParamTypeEnum.ENUM.getValue() == type) {
                        //枚举型
                        String paramId = rehabItemParam.getId();
                        String[] split = {paramId};
                        List<RehabItemParamRange> rehabItemParamRanges = RehabItemParamRangeDao.getInstance().queryList(split);

                        ArrayList<SelectBean> selectBeans = new ArrayList<>();
                        selectBeans.clear();
                        if (rehabItemParamRanges!=null) {

                            for (int j = 0; j < rehabItemParamRanges.size(); j++) {
                                RehabItemParamRange rehabItemParamRange = rehabItemParamRanges.get(j);
                                //子id
                                String id = rehabItemParamRange.getId();
                                String name = rehabItemParamRange.getName();
                                Log.d("PrescriptionParamEditAc" + j, name);
                                SelectBean selectBean = new SelectBean(Long.parseLong(id), name);
                                selectBeans.add(selectBean);
                            }
                        }
                        showSportParamSelectList(selectBeans, sportParamAdapter, paramItemBean, position);

                    } else if (type == 6) {
                        String id = rehabItemParam.getId();
                        rehabParamRangeCategories = RehabItemParamRangeParentDao.getInstance().queryListByPid(id);
                        List<RehabParamRangeCategory> paramRangeList = RehabItemParamRangeParentDao.getInstance().queryList();
                        rehabParamRangePidList = new ArrayList<>();
                        rehabParamRangeParentList = new ArrayList<>();
                        if (paramRangeList!=null&&paramRangeList.size()>0){
                            for (int i = 0; i < paramRangeList.size(); i++) {
                                RehabParamRangeCategory rehabParamRangeCategory = paramRangeList.get(i);
                                String pid = rehabParamRangeCategory.getPid();
                                if (TextUtils.isEmpty(pid)){
                                    if (!rehabParamRangeParentList.contains(rehabParamRangeCategory)) {
                                        //RehabParamRangeCategory父类集合
                                        rehabParamRangeParentList.add(rehabParamRangeCategory);
                                    }
                                }else {
                                    if (!rehabParamRangePidList.contains(rehabParamRangeCategory)){
                                        rehabParamRangePidList.add(rehabParamRangeCategory);
                                    }
                                }
                            }
                        }
                        showPartList(sportParamAdapter, paramItemBean, position);
                    }
                }
            }


        });
    }

    /**
     * 运动参数选择列表
     *
     * @param hospitalList
     */
    private void showSportParamSelectList(final List<SelectBean> hospitalList, final SportParamItemAdapter sportParamAdapter, final ServiceParamItemBean paramItemBean, final int position) {
        if (hospitalList == null) {
            return;
        }
        // checkedIndex is set to the first entry whose name equals the row's record. When no name
        // matches it keeps its earlier value, and the picker still opens at index 0.
        final String record = paramItemBean.getRecord();
        for (int i = 0; i < hospitalList.size(); i++) {
            if (hospitalList.get(i).getName().equals(record)) {
                checkedIndex = i;
                break;
            }
        }
        final RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
        final Integer type = rehabItemParam.getType();
        final String id = rehabItemParam.getId();
        // One param object per picker opening, captured by both callbacks. onOptionsSelect fills
        // it, and the confirm button stores that same instance.
        final PrescriptionItemParam prescriptionItemParam = new PrescriptionItemParam();
        pvCustomOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                SelectBean selectBean = hospitalList.get(options1);

                String name = selectBean.getPickerViewText();

                // A sport row shows the chosen name, while the stored param holds the range id as
                // its record. Choosing range 41 named "A" shows "A" and returns record "41".
                paramItemBean.setRecord(name);
                //id
                prescriptionItemParam.setId(String.valueOf(selectBean.getId()));
                //value
                prescriptionItemParam.setRecord(String.valueOf(selectBean.getId()));
                //类型
                prescriptionItemParam.setType(type);
                prescriptionItemParam.setParamId(Integer.valueOf(id));
                checkedPosition = options1;

            }
        }).setLayoutRes(R.layout.popwindow_select_hospital, new CustomListener() {
            @Override
            public void customLayout(View v) {
                TextView tvTitle = (TextView) v.findViewById(R.id.tv_select_title);
                tvTitle.setText("请选择");
                TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isChange = true;
                        // returnData has to come before addItemParam: it calls onOptionsSelect,
                        // which fills prescriptionItemParam with the current wheel item. Without
                        // it an empty param would be stored.
                        pvCustomOptions.returnData();
                        pvCustomOptions.dismiss();

                        /**
                         * 添加参数是否存在与任务库
                         */
                        addItemParam(prescriptionItemParam);
                        // Saved entries are matched by turning their paramId into a string, so
                        // Integer 12 matches id "12". A null paramId becomes "null" and matches no
                        // numeric id.
                        if (prescriptionItemParamList1!=null&&prescriptionItemParamList1.size()>0){

                            for (int j = 0; j < prescriptionItemParamList1.size(); j++) {
                                PrescriptionItemParam param = prescriptionItemParamList1.get(j);
                                if (id.equals(param.getParamId()+"")){
                                    prescriptionItemParamList1.set(j,prescriptionItemParam);
                                }
                            }
                        }
                        // Redraws only the edited row.
                        sportParamAdapter.notifyItemRangeChanged(position,1);
                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pvCustomOptions.dismiss();
                    }
                });
            }
        }).setLineSpacingMultiplier(3.0f).isDialog(false).build();
        // The picker always opens on the first option, whatever the row's current value is.
        pvCustomOptions.setSelectOptions(0);//设置默认选中项
        pvCustomOptions.setPicker(hospitalList);
        pvCustomOptions.show(mTitleBar);
    }

    /**
     * 治疗参数选择列表
     *
     * @param hospitalList
     */
    private void showSelectTherapyParamList(final List<SelectBean> hospitalList, final TherapyParamItemAdapter therapyParamAdapter, final ServiceParamItemBean paramItemBean, final int position) {
        if (hospitalList == null) {
            return;
        }
        final String record = paramItemBean.getRecord();
        for (int i = 0; i < hospitalList.size(); i++) {
            if (hospitalList.get(i).getName().equals(record)) {
                checkedIndex = i;
                break;
            }
        }
        final RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
        final Integer type = rehabItemParam.getType();
        final String id = rehabItemParam.getId();
        final PrescriptionItemParam prescriptionItemParam = new PrescriptionItemParam();
        pvCustomOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            private String record1;

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                SelectBean selectBean = hospitalList.get(options1);

                String name = selectBean.getPickerViewText();
                //子id  record字段id
                paramItemBean.setRecord(String.valueOf(selectBean.getId()));
                paramItemBean.setParamId(Integer.valueOf(id));
                //id
                prescriptionItemParam.setId(String.valueOf(selectBean.getId()));
                //value
                record1 = String.valueOf(selectBean.getId());
                prescriptionItemParam.setRecord(record1);
                //类型
                prescriptionItemParam.setType(type);
                prescriptionItemParam.setParamId(Integer.valueOf(id));
                paramItemBean.prescriptionItemParam = prescriptionItemParam;
                checkedPosition = options1;
            }
        }).setLayoutRes(R.layout.popwindow_select_hospital, new CustomListener() {
            @Override
            public void customLayout(View v) {
                TextView tvTitle = (TextView) v.findViewById(R.id.tv_select_title);
                tvTitle.setText("请选择");
                TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isChange = true;
                        // As in the sport picker, returnData fills prescriptionItemParam through
                        // onOptionsSelect before it is stored.
                        pvCustomOptions.returnData();
                        pvCustomOptions.dismiss();
                        /**
                         * 添加参数是否存在与任务库
                         */
                        addItemParam(prescriptionItemParam);
                        //设置初始值
                        if (prescriptionItemParams!=null&&prescriptionItemParams.size()>0) {
                            for (int i = 0; i < prescriptionItemParams.size(); i++) {
                                PrescriptionItemParam prescriptionItemParam = prescriptionItemParams.get(i);
                                if (id.equals(prescriptionItemParam.getParamId())) {
                                    prescriptionItemParam.setRecord(String.valueOf(prescriptionItemParam.getParamId()));
                                    prescriptionItemParam.setType(type);
                                }
                            }
                        }
                        /**
                         * 添加参数是否存在与任务库
                         */
                        if (prescriptionItemParamList1!=null&&prescriptionItemParamList1.size()>0){
                            for (int j = 0; j < prescriptionItemParamList1.size(); j++) {
                                PrescriptionItemParam param = prescriptionItemParamList1.get(j);
                                if (id.equals(param.getParamId()+"")){
                                    prescriptionItemParamList1.set(j,param);
                                }
                            }
                        }
                        // A saved entry is replaced by the collected entry with the same paramId
                        // only when both have a non-empty id. Entries from showInputDialog never
                        // get an id, so they are not merged by this loop.
                        if (prescriptionItemParamList1!=null&&prescriptionItemParamList1.size()>0){

                            for (int i = 0; i < prescriptionItemParamList.size(); i++) {
                                PrescriptionItemParam param = prescriptionItemParamList.get(i);
                                for (int j = 0; j < prescriptionItemParamList1.size(); j++) {
                                    PrescriptionItemParam param1 = prescriptionItemParamList1.get(j);
                                    String id1 = param1.getId();
                                    String id2 = param.getId();
                                    if (!TextUtils.isEmpty(id1)&&!TextUtils.isEmpty(id2)){
                                        if (param1.getParamId().equals(param.getParamId())){
                                            prescriptionItemParamList1.set(j,param);
                                        }
                                    }
                                }
                            }
                        }

                        // Collected params not yet in the saved list are appended, as judged by
                        // contains. If the saved list came in non-null but empty, this makes it
                        // non-empty, and the title-bar confirm then takes the saved-list branch.
                        for (int i = 0; i < prescriptionItemParamList.size(); i++) {
                            if (prescriptionItemParamList1 != null&&!prescriptionItemParamList1.contains(prescriptionItemParamList.get(i))){
                                prescriptionItemParamList1.add(prescriptionItemParamList.get(i));
                            }
                        }

                        if (prescriptionItemParams!=null&&prescriptionItemParams.size()>0){

                            for (int j = 0; j < prescriptionItemParams.size(); j++) {
                                PrescriptionItemParam param = prescriptionItemParams.get(j);
                                if (id.equals(param.getParamId())){
                                    prescriptionItemParams.set(j,prescriptionItemParam);
                                }
                            }
                        }
                        therapyParamAdapter.notifyItemRangeChanged(position,1);
                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pvCustomOptions.dismiss();
                    }
                });
            }
        }).setLineSpacingMultiplier(3.0f).isDialog(false).build();
        pvCustomOptions.setSelectOptions(0);//设置默认选中项
        pvCustomOptions.setPicker(hospitalList);
        pvCustomOptions.show(mTitleBar);
    }

    public void showInputDialog(final RecyclerView.Adapter adapter,Object obj,final int position) {

        // The caller must pass a ServiceParamItemBean; any other object fails this cast.
        final ServiceParamItemBean paramItemBean= (ServiceParamItemBean) obj;
        final String record = paramItemBean.getRecord();
        final RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
        final String itemTitle=rehabItemParam.getName();
        final Integer type=rehabItemParam.getType();
        final String id = rehabItemParam.getId();

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        View dialogView= mLayoutInflater.inflate(R.layout.dialog_input_content, null);
        builder.setTitle("请输入"+itemTitle).setView(dialogView);
        final EditText editText= (EditText) dialogView.findViewById(R.id.editText);
        // An existing record is shown so the user can edit it rather than type it again.
        if(!TextUtils.isEmpty(record)){

            editText.setText(record);
            editText.setSelection(record.length()-1);
        }else {
            editText.setText("");
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // post delays this until builder.show() below has attached the dialog. The keyboard
        // request and the input type are then applied to a field that is on screen.
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager m = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                m.showSoftInput(editText, 0);
                // Digits only, plus a decimal point for DOUBLE params; no sign flag is set.
                editText.setInputType(BizConsts.RehabItemParamTypeEnum.DOUBLE.getValue() == type
                        ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER);
                // Puts the caret after the prefilled text once the input type has been applied.
                if (!TextUtils.isEmpty(record)){
                    editText.setSelection(record.length());
                }
            }
        });
        builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // isChange is set before the empty check. Confirming an empty field stores nothing
                // but still makes cancel and back ask first.
                isChange=true;
                String newRecord=editText.getText().toString();
                if (TextUtils.isEmpty(newRecord)){
                    return;
                }
                paramItemBean.setRecord(newRecord);
                // A new param with record, type and paramId but no id. addItemParam drops any
                // earlier entry for the same paramId, so the latest value wins.
                PrescriptionItemParam prescriptionItemParam = new PrescriptionItemParam();

                prescriptionItemParam.setRecord(newRecord);
                //类型
                prescriptionItemParam.setType(type);
                prescriptionItemParam.setParamId(Integer.valueOf(id));
                addItemParam(prescriptionItemParam);
                paramItemBean.prescriptionItemParam=prescriptionItemParam;
                if (prescriptionItemParamList1!=null&&prescriptionItemParamList1.size()>0){

                    for (int j = 0; j < prescriptionItemParamList1.size(); j++) {
                        PrescriptionItemParam param = prescriptionItemParamList1.get(j);
                        // Replaces the saved entry whose paramId, written as a string, equals this
                        // param's id.
                        if (id.equals(param.getParamId()+"")){
                            prescriptionItemParamList1.set(j,prescriptionItemParam);
                        }
                    }
                }

                /**
                 * 设置初始值参数
                 */

                if (prescriptionItemParams!=null&&prescriptionItemParams.size()>0) {
                    for (int i = 0; i < prescriptionItemParams.size(); i++) {
                        PrescriptionItemParam prescriptionItemParam1 = prescriptionItemParams.get(i);
                        if (id.equals(prescriptionItemParam1.getParamId()+"")){
                            prescriptionItemParam1.setRecord(newRecord);
                            prescriptionItemParam1.setType(type);
                            prescriptionItemParams.set(i, prescriptionItemParam);
                        }
                    }
                }

                // Only this row is redrawn. The adapter reads the record just set on
                // paramItemBean.
                adapter.notifyItemRangeChanged(position,1);
            }
        }).setNegativeButton(getResources().getText(R.string.cancel), null);

        builder.show();
    }

    /**
     * Puts an edit into prescriptionItemParamList in place of any earlier entry for the same
     * param, so a param confirmed twice is returned once.
     */
    private void addItemParam(PrescriptionItemParam itemParam) {
        // Walks backwards so that remove(i) cannot shift an entry that has not been checked yet.
        // Adding p12' to [p12, p15, p12] removes index 2, then index 0, and leaves [p15, p12'].
        // itemParam's paramId must be non-null.
        for (int i = prescriptionItemParamList.size() - 1; i >= 0; i--) {
            if (itemParam.getParamId().equals(prescriptionItemParamList.get(i).getParamId())) {
                prescriptionItemParamList.remove(i);
            }
        }
        prescriptionItemParamList.add(itemParam);
    }

    private void showDeviceParamSelectList(final List<SelectBean> hospitalList, final DeviceParamItemAdapter deviceParamItemAdapter, final ServiceParamItemBean paramItemBean, final int position) {
        if (hospitalList == null) {
            return;
        }
        final String record = paramItemBean.getRecord();
        for (int i = 0; i < hospitalList.size(); i++) {
            if (hospitalList.get(i).getName().equals(record)) {
                checkedIndex = i;
                break;
            }
        }
        final RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
        final Integer type = rehabItemParam.getType();
        final String id = rehabItemParam.getId();
        final PrescriptionItemParam prescriptionItemParam = new PrescriptionItemParam();
        pvCustomOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                SelectBean selectBean = hospitalList.get(options1);

                String pickerViewText = selectBean.getPickerViewText();
                // A device row shows the range id as its record, and the stored param also carries
                // the id as record, with the range id set as its id.
                paramItemBean.setRecord(String.valueOf(selectBean.getId()));
                prescriptionItemParam.setId(String.valueOf(selectBean.getId()));
                prescriptionItemParam.setRecord(String.valueOf(selectBean.getId()));
                //类型
                prescriptionItemParam.setType(type);
                prescriptionItemParam.setParamId(Integer.valueOf(id));
                paramItemBean.prescriptionItemParam=prescriptionItemParam;
                checkedPosition = options1;
            }
        }).setLayoutRes(R.layout.popwindow_select_hospital, new CustomListener() {
            @Override
            public void customLayout(View v) {
                TextView tvTitle = (TextView) v.findViewById(R.id.tv_select_title);
                tvTitle.setText("请选择");
                TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isChange = true;
                        // returnData fills prescriptionItemParam through onOptionsSelect before
                        // addItemParam stores it.
                        pvCustomOptions.returnData();
                        pvCustomOptions.dismiss();

                        //设置服务参数
                        /**
                         * 添加参数是否存在与任务库
                         */
                        addItemParam(prescriptionItemParam);
                        if (prescriptionItemParamList1!=null&&prescriptionItemParamList1.size()>0){

                            for (int j = 0; j < prescriptionItemParamList1.size(); j++) {
                                PrescriptionItemParam param = prescriptionItemParamList1.get(j);
                                // Saved entries with this param id are replaced by the new param,
                                // compared through the same Integer-to-string conversion used
                                // elsewhere.
                                if (id.equals(param.getParamId()+"")){
                                    prescriptionItemParamList1.set(j,prescriptionItemParam);
                                }
                            }
                        }
                        deviceParamItemAdapter.notifyItemRangeChanged(position,1);
                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pvCustomOptions.dismiss();
                    }
                });
            }
        }).setLineSpacingMultiplier(3.0f).isDialog(false).build();
        pvCustomOptions.setSelectOptions(0);//设置默认选中项
        pvCustomOptions.setPicker(hospitalList);
        pvCustomOptions.show(mTitleBar);
    }


    /**
     * Back through the base class gets the same rule: ask when something changed, otherwise
     * finish.
     */
    @Override
    protected void back() {
        // 按返回
        if (isChange) {
            BaseDialog.showCommonDialog(TaskParamEditActivity.this, R.string.presentation,
                    R.string.confirm_not_save, null, true, R.string.confirm, R.string.cancel,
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
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first press of a back key acts, so holding the key does not open the prompt
        // more than once.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
        {
            if (isChange) {
                BaseDialog.showCommonDialog(TaskParamEditActivity.this, R.string.presentation,
                        R.string.confirm_not_save, null, true, R.string.confirm, R.string.cancel,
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

        // Every BACK event returns true, including key-up and repeats, so the system's own back
        // handling never runs here. Other keys go to the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * 刷新参数列表
     */
    private void updateList(final PrescriptionItemInfo prescriptionItemInfo) {
        if (prescriptionItemInfo == null) {
            return;
        }
        // Replaces the saved list with the one from the given info. Called from the message
        // receiver, this discards edits already merged into the list taken from the intent.
        prescriptionItemParamList1 = prescriptionItemInfo.getPrescriptionItemParamList();
        paramList = prescriptionItemInfo.getParamList();
        deviceList = prescriptionItemInfo.getDeviceList();
        sportList = prescriptionItemInfo.getSportList();
        // Each non-null param becomes one therapy row. It gets the first saved param whose numeric
        // paramId equals the param id, for example param "12" with saved paramId 12.
        if (paramList!=null&&paramList.size()>0){
            for (int i = 0; i < paramList.size(); i++) {
                RehabItemParam param = paramList.get(i);
                if (param!=null){
                    ServiceParamItemBean paramItemBean=new ServiceParamItemBean();
                    paramItemBean.rehabItemParam=param;
                    if (prescriptionItemParamList1!=null){
                        for (int j = 0; j < prescriptionItemParamList1.size(); j++) {
                            PrescriptionItemParam itemParam = prescriptionItemParamList1.get(j);
                            String id = param.getId();
                            if (TextUtils.isEmpty(id)){
                                return;
                            }
                            Integer paramId = itemParam.getParamId();
                            // paramId is unboxed for ==, so every saved entry needs a non-null
                            // paramId, and the param id must parse as an int.
                            if (Integer.parseInt(id)==paramId){

                                paramItemBean.prescriptionItemParam=itemParam;
                                break;
                            }
                        }
                    }
                    therapyParamNameList.add(new TherapyParamItem(paramItemBean,0));
                }else {
                    tv_title1.setVisibility(View.GONE);
                }
                // This runs inside the loop, so the adapter and its listener are rebuilt once per
                // param and only the last pair stays attached, over the same shared row list.
                therapyParamAdapter = new TherapyParamItemAdapter(TaskParamEditActivity.this, therapyParamNameList);
                rvTherapyParamList.setAdapter(therapyParamAdapter);
                therapyParamAdapter.setOnTitleItemClickListener(new TherapyParamItemAdapter.OnParamItemClickListener() {

                    @Override
                    public void onParamItemClick(final int position) {
                        final ServiceParamItemBean paramItemBean = therapyParamNameList.get(position).paramItemBean;
                        RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
                        Integer type = rehabItemParam.getType();
                        if (type != null) {
                            if (BizConsts.RehabItemParamTypeEnum.INT.getValue() == type) {
                                //整形
                                showInputDialog(therapyParamAdapter, paramItemBean, position);
                            } else if (BizConsts.RehabItemParamTypeEnum.DOUBLE.getValue() == type) {
                                //浮点型
                                showInputDialog(therapyParamAdapter, paramItemBean, position);
                            } else if (BizConsts.RehabItemParamTypeEnum.ENUM.getValue() == type) {
                                //枚举型
                                String paramId = rehabItemParam.getId();
                                String[] split = {paramId};
                                List<RehabItemParamRange> rehabItemParamRanges = RehabItemParamRangeDao.getInstance().queryList(split);
                                if (rehabItemParamRanges!=null){
                                    ArrayList<SelectBean> selectBeans = new ArrayList<>();
                                    selectBeans.clear();
                                    for (int j = 0; j < rehabItemParamRanges.size(); j++) {
                                        Log.d("PrescriptionParamEditAc", rehabItemParamRanges.get(j).getName());
                                        RehabItemParamRange rehabItemParamRange = rehabItemParamRanges.get(j);
                                        //子id
                                        String id = rehabItemParamRange.getId();
                                        String name = rehabItemParamRange.getName();
                                        Log.d("PrescriptionParamEditAc" + j, name);
                                        SelectBean selectBean = new SelectBean(Long.parseLong(id), name);
                                        selectBeans.add(selectBean);
                                    }
                                    showSelectTherapyParamList(selectBeans, therapyParamAdapter, paramItemBean, position);
                                }

                            } else if (type == 6){
                                String id = rehabItemParam.getId();
                                rehabParamRangeCategories = RehabItemParamRangeParentDao.getInstance().queryListByPid(id);
                                List<RehabParamRangeCategory> paramRangeList = RehabItemParamRangeParentDao.getInstance().queryList();
                                rehabParamRangePidList = new ArrayList<>();
                                rehabParamRangeParentList = new ArrayList<>();
                                if (paramRangeList!=null&&paramRangeList.size()>0){
                                    for (int i = 0; i < paramRangeList.size(); i++) {
                                        RehabParamRangeCategory rehabParamRangeCategory = paramRangeList.get(i);
                                        String pid = rehabParamRangeCategory.getPid();
                                        if (TextUtils.isEmpty(pid)){
                                            if (!rehabParamRangeParentList.contains(rehabParamRangeCategory)) {
                                                //RehabParamRangeCategory父类集合
                                                rehabParamRangeParentList.add(rehabParamRangeCategory);
                                            }
                                        }else {
                                            if (!rehabParamRangePidList.contains(rehabParamRangeCategory)){
                                                rehabParamRangePidList.add(rehabParamRangeCategory);
                                            }
                                        }
                                    }
                                }
                                showPartList(therapyParamAdapter, paramItemBean, position);
                            }
                        }
                    }


                });
            }
        }else {
            tv_title1.setVisibility(View.GONE);
        }
        // Each device adds a title row labelled with its name, then one value row per param. A
        // device with two params adds three rows, and saved values are matched the same way as
        // therapy params.
        if (deviceList!=null&&deviceList.size()>0){
            for (int i = 0; i < deviceList.size(); i++) {
                RehabDeviceInfo deviceInfo = deviceList.get(i);
                if (deviceInfo!=null){
                    String deviceName = deviceInfo.getName();
                    DeviceParamItem sectionEntity = new DeviceParamItem("设备名称: " + deviceName, DeviceParamItemAdapter.TYPE_TITLE);
                    deviceParamNameList.add(sectionEntity);
                    List<RehabItemParam> paramList1 = deviceInfo.getParamList();
                    // getParamList must not return null for a device, because its size is read
                    // without a check. The same holds for sports below.
                    for (int j = 0; j < paramList1.size(); j++) {
                        RehabItemParam itemParam = paramList1.get(j);
                        ServiceParamItemBean bean=new ServiceParamItemBean();
                        bean.rehabItemParam=itemParam;
                        if (prescriptionItemParamList1!=null){
                            for (int k = 0; k < prescriptionItemParamList1.size(); k++) {
                                PrescriptionItemParam itemParam1 = prescriptionItemParamList1.get(k);
                                String id = itemParam.getId();
                                Integer paramId = itemParam1.getParamId();
                                if (Integer.parseInt(id)==paramId){

                                    bean.prescriptionItemParam=itemParam1;
                                    break;
                                }
                            }
                        }
                        deviceParamNameList.add(new DeviceParamItem(bean, DeviceParamItemAdapter.TYPE_VALUE));
                    }
                }else {
                    tv_title2.setVisibility(View.GONE);
                }
            }
        }else {
            tv_title2.setVisibility(View.GONE);
        }
        if (sportList!=null&&sportList.size()>0){
            for (int i = 0; i < sportList.size(); i++) {
                RehabSportInfo sportInfo = sportList.get(i);
                if (sportInfo!=null){
                    List<RehabItemParam> paramList1 = sportInfo.getParamList();
                    for (int j = 0; j < paramList1.size(); j++) {
                        RehabItemParam itemParam = paramList1.get(j);
                        ServiceParamItemBean bean=new ServiceParamItemBean();
                        bean.rehabItemParam=itemParam;
                        if (prescriptionItemParamList1!=null){
                            for (int k = 0; k < prescriptionItemParamList1.size(); k++) {
                                PrescriptionItemParam itemParam1 = prescriptionItemParamList1.get(k);
                                String id = itemParam.getId();
                                Integer paramId = itemParam1.getParamId();
                                if (Integer.parseInt(id)==paramId){

                                    bean.prescriptionItemParam=itemParam1;
                                    break;
                                }
                            }
                        }
                        sportParamNameList.add(new SportParamItem(bean, 1));
                    }
                }
            }
        }else {
            // The sport heading is hidden only when the whole sport list is null or empty. Unlike
            // the other sections, a null sport entry does not hide it.
            tv_title3.setVisibility(View.GONE);
        }
    }

    /**
     * Builds rows from a fetched RehabItemInfo without attaching saved values. itemCount grows by
     * the number of rows, which the title-bar confirm uses for its completeness check.
     */
    private void updateParamList(RehabItemInfo rehabItemInfo) {
        if (rehabItemInfo==null){
            return;
        }
        List<RehabItemParam> paramList = rehabItemInfo.getParamList();
        if (paramList!=null&&paramList.size()>0){
            // Writes the fetched params back into prescriptionItemInfo, so both hold the same
            // list.
            prescriptionItemInfo.setParamList(paramList);

            for (int i = 0; i < paramList.size(); i++) {
                RehabItemParam param = paramList.get(i);
                if (param!=null){
                    ServiceParamItemBean paramItemBean=new ServiceParamItemBean();
                    paramItemBean.rehabItemParam=param;
                    therapyParamNameList.add(new TherapyParamItem(paramItemBean,0));
                }
            }
            // Adds the whole therapy row count, including rows that were there before. With 2
            // existing rows and 3 new params, itemCount grows by 5.
            itemCount=therapyParamNameList.size()+itemCount;

            therapyParamAdapter = new TherapyParamItemAdapter(TaskParamEditActivity.this, therapyParamNameList);
            rvTherapyParamList.setAdapter(therapyParamAdapter);

            therapyParamAdapter.setOnTitleItemClickListener(new TherapyParamItemAdapter.OnParamItemClickListener() {
                @Override
                public void onParamItemClick(int position) {
                    ServiceParamItemBean paramItemBean = therapyParamNameList.get(position).paramItemBean;

                    // Skips rows that have no bean, so a tap on such a row opens nothing.
                    if (paramItemBean==null){
                        return;
                    }
                    RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
                    Integer type = rehabItemParam.getType();
                    String id = rehabItemParam.getId();
                    if (type != null) {
                        if (BizConsts.RehabItemParamTypeEnum.INT.getValue() == type) {
                            //整形
                            showInputDialog(therapyParamAdapter, paramItemBean, position);
                        } else if (BizConsts.RehabItemParamTypeEnum.DOUBLE.getValue() == type) {
                            //浮点型
                            showInputDialog(therapyParamAdapter, paramItemBean, position);
                        } else if (BizConsts.RehabItemParamTypeEnum.ENUM.getValue() == type) {
                            //枚举型
                            String[] split = {id};
                            List<RehabItemParamRange> rehabItemParamRanges = RehabItemParamRangeDao.getInstance().queryList(split);
                            if (rehabItemParamRanges!=null){
                                ArrayList<SelectBean> selectBeans = new ArrayList<>();
                                selectBeans.clear();
                                for (int j = 0; j < rehabItemParamRanges.size(); j++) {
                                    Log.d("PrescriptionParamEditAc", rehabItemParamRanges.get(j).getName());
                                    RehabItemParamRange rehabItemParamRange = rehabItemParamRanges.get(j);
                                    //子id
                                    String id1 = rehabItemParamRange.getId();
                                    String name = rehabItemParamRange.getName();
                                    Log.d("PrescriptionParamEditAc" + j, name);
                                    SelectBean selectBean = new SelectBean(Long.parseLong(id1), name);
                                    selectBeans.add(selectBean);
                                }
                                showSelectTherapyParamList(selectBeans, therapyParamAdapter, paramItemBean, position);
                            }

                        } else if (type == 6) {
                            rehabParamRangeCategories = RehabItemParamRangeParentDao.getInstance().queryListByPid(rehabItemParam.getId());
                            List<RehabParamRangeCategory> paramRangeList = RehabItemParamRangeParentDao.getInstance().queryList();
                            rehabParamRangePidList = new ArrayList<>();
                            rehabParamRangeParentList = new ArrayList<>();
                            if (paramRangeList!=null&&paramRangeList.size()>0){
                                for (int i = 0; i < paramRangeList.size(); i++) {
                                    RehabParamRangeCategory rehabParamRangeCategory = paramRangeList.get(i);
                                    String pid = rehabParamRangeCategory.getPid();
                                    if (TextUtils.isEmpty(pid)){
                                        if (!rehabParamRangeParentList.contains(rehabParamRangeCategory)) {
                                            //RehabParamRangeCategory父类集合
                                            rehabParamRangeParentList.add(rehabParamRangeCategory);
                                        }
                                    }else {
                                        if (!rehabParamRangePidList.contains(rehabParamRangeCategory)){
                                            rehabParamRangePidList.add(rehabParamRangeCategory);
                                        }
                                    }
                                }
                            }
                            showPartList(therapyParamAdapter, paramItemBean, position);
                        }
                    }
                }
            });

        }

        List<RehabDeviceInfo> deviceList = rehabItemInfo.getDeviceList();
        if (deviceList!=null&&deviceList.size()>0){

            for (int i = 0; i < deviceList.size(); i++) {
                RehabDeviceInfo deviceInfo = deviceList.get(i);
                if (deviceInfo!=null){
                    String deviceName = deviceInfo.getName();
                    DeviceParamItem sectionEntity = new DeviceParamItem("设备名称: " + deviceName, DeviceParamItemAdapter.TYPE_TITLE);
                    deviceParamNameList.add(sectionEntity);
                    List<RehabItemParam> paramList1 = deviceInfo.getParamList();
                    for (int j = 0; j < paramList1.size(); j++) {
                        RehabItemParam rehabItemParam = paramList1.get(j);
                        ServiceParamItemBean paramItemBean=new ServiceParamItemBean();
                        paramItemBean.rehabItemParam=rehabItemParam;
                        deviceParamNameList.add(new DeviceParamItem(paramItemBean,DeviceParamItemAdapter.TYPE_VALUE));
                    }
                    // Counts only the value rows; the device's title row is not included.
                    itemCount=paramList1.size()+itemCount;
                }
            }
        }
        // The device adapter is rebuilt even when no devices arrived, and listeners are attached
        // again over the same shared row list.
        rvDeviceParamList.setLayoutManager(new LinearLayoutManager(this));
        deviceParamItemAdapter = new DeviceParamItemAdapter(TaskParamEditActivity.this, deviceParamNameList);
        rvDeviceParamList.setAdapter(deviceParamItemAdapter);

        deviceParamItemAdapter.setOnTitleItemClickListener(new DeviceParamItemAdapter.OnParamItemClickListener() {
            @Override
            public void onParamItemClick(int position) {
                ServiceParamItemBean paramItemBean = deviceParamNameList.get(position).paramItemBean;
                RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;

                if (rehabItemParam!=null){

                    Integer type = rehabItemParam.getType();
                    if (type != null) {
                        if (BizConsts.RehabItemParamTypeEnum.INT.getValue() == type) {
                            //整形
                            showInputDialog(deviceParamItemAdapter, paramItemBean, position);
                        } else if (BizConsts.RehabItemParamTypeEnum.DOUBLE.getValue() == type) {
                            //浮点型
                            showInputDialog(deviceParamItemAdapter, paramItemBean, position);
                        } else if (BizConsts.RehabItemParamTypeEnum.ENUM.getValue() == type) {
                            //枚举型
                            String id = rehabItemParam.getId();
                            String[] split = {id};
                            List<RehabItemParamRange> rehabItemParamRanges = RehabItemParamRangeDao.getInstance().queryList(split);

                            ArrayList<SelectBean> selectBeans = new ArrayList<>();
                            selectBeans.clear();
                            if (rehabItemParamRanges!=null) {

                                for (int j = 0; j < rehabItemParamRanges.size(); j++) {
                                    RehabItemParamRange rehabItemParamRange = rehabItemParamRanges.get(j);
                                    //子id
                                    String id1 = rehabItemParamRange.getId();
                                    String name = rehabItemParamRange.getName();
                                    Log.d("PrescriptionParamEditAc" + j, name);
                                    SelectBean selectBean = new SelectBean(Long.parseLong(id1), name);
                                    selectBeans.add(selectBean);
                                }
                            }
                            showDeviceParamSelectList(selectBeans, deviceParamItemAdapter, paramItemBean, position);
                        } else if (type == 6) {
                            rehabParamRangeCategories = RehabItemParamRangeParentDao.getInstance().queryListByPid(rehabItemParam.getId());
                            List<RehabParamRangeCategory> paramRangeList = RehabItemParamRangeParentDao.getInstance().queryList();
                            rehabParamRangePidList = new ArrayList<>();
                            rehabParamRangeParentList = new ArrayList<>();
                            if (paramRangeList!=null&&paramRangeList.size()>0){
                                for (int i = 0; i < paramRangeList.size(); i++) {
                                    RehabParamRangeCategory rehabParamRangeCategory = paramRangeList.get(i);
                                    String pid = rehabParamRangeCategory.getPid();
                                    if (TextUtils.isEmpty(pid)){
                                        if (!rehabParamRangeParentList.contains(rehabParamRangeCategory)) {
                                            //RehabParamRangeCategory父类集合
                                            rehabParamRangeParentList.add(rehabParamRangeCategory);
                                        }
                                    }else {
                                        if (!rehabParamRangePidList.contains(rehabParamRangeCategory)){
                                            rehabParamRangePidList.add(rehabParamRangeCategory);
                                        }
                                    }
                                }
                            }
                            showPartList(deviceParamItemAdapter, paramItemBean, position);
                        }
                    }
                }
            }
        });

        List<RehabSportInfo> sportList = rehabItemInfo.getSportList();
        if (sportList !=null&&sportList.size()>0){
        if (sportList !=null&&sportList.size()>0){
            // Writes the fetched sport list into prescriptionItemInfo before its rows are
            // appended.
            prescriptionItemInfo.setSportList(sportList);

            for (int i = 0; i < sportList.size(); i++) {
                RehabSportInfo sportInfo = sportList.get(i);
                if (sportInfo!=null){
                    List<RehabItemParam> paramList1 = sportInfo.getParamList();
                    for (int k = 0; k < paramList1.size(); k++) {
                        RehabItemParam itemParam = paramList1.get(k);
                        ServiceParamItemBean bean=new ServiceParamItemBean();
                        bean.rehabItemParam=itemParam;
                        sportParamNameList.add(new SportParamItem(bean, 1));
                    }
                    itemCount=paramList1.size()+itemCount;
                }
            }
            rvSportParamList.setLayoutManager(new LinearLayoutManager(this));
            sportParamAdapter = new SportParamItemAdapter(TaskParamEditActivity.this, sportParamNameList);
            rvSportParamList.setAdapter(sportParamAdapter);
            // Reuses the sport listener set up in initView. It reads sportParamAdapter at click
            // time, which now refers to the adapter created just above.
            sportParamAdapter.setOnTitleItemClickListener(sportParamClickListener);
        }
        }
    }
    /**
     * Three-column picker: roots, then children of the chosen root, then ranges linked to the
     * chosen child. Confirm requires a third-level range. rehabParamRangeParentList needs at least
     * one entry, or the setup below throws.
     */
    public void showPartList(final RecyclerView.Adapter paramItemAdapter, final ServiceParamItemBean paramItemBean, final int position) {
        final RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
        final Integer type = rehabItemParam.getType();
        final String id = rehabItemParam.getId();
        // One param per dialog opening. Confirm fills and stores it, and it also replaces the
        // matching saved and seeded entries.
        final PrescriptionItemParam prescriptionItemParam = new PrescriptionItemParam();
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
        lv_continent = (ListView) inflate.findViewById(R.id.lv_continent);
        lv_country = (ListView) inflate.findViewById(R.id.lv_country);
        lv_province = (ListView) inflate.findViewById(R.id.lv_province);

        tv_cancel = (TextView) inflate.findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) inflate.findViewById(R.id.tv_confirm);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirm works only after a tap in the third column. Choosing in the first two
                // columns resets the choice to null.
                if (checkedItemParamRange == null){
                    Toast.makeText(TaskParamEditActivity.this, "请选择具体部位", Toast.LENGTH_SHORT).show();
                    return;
                }
                isChange = true;

                // The row keeps the range id as its record, while the stored param keeps the range
                // name as record and the range id as id. The row's paramId comes from the range
                // and the param's paramId from the tapped param.
                paramItemBean.setRecord(checkedItemParamRange.getId());
                //id
                paramItemBean.setParamId(Integer.valueOf(checkedItemParamRange.getParamId()));
                prescriptionItemParam.setId(checkedItemParamRange.getId());
                //value
                prescriptionItemParam.setRecord(checkedItemParamRange.getName());
                //类型
                prescriptionItemParam.setType(type);
                prescriptionItemParam.setParamId(Integer.valueOf(id));
                //设置服务参数
                paramItemBean.prescriptionItemParam=prescriptionItemParam;
                /**
                 * 添加参数是否存在与任务库
                 */
                addItemParam(prescriptionItemParam);
                /**
                 * 设置多条参数初始值
                 */
                if (prescriptionItemParams!=null&&prescriptionItemParams.size()>0) {
                    for (int i = 0; i < prescriptionItemParams.size(); i++) {
                        PrescriptionItemParam prescriptionItemParam1 = prescriptionItemParams.get(i);
                        if (id.equals(prescriptionItemParam1.getParamId())){
                            prescriptionItemParam1.setRecord(String.valueOf(prescriptionItemParam1.getParamId()));
                            prescriptionItemParam1.setType(type);
                        }
                    }
                }
                // Saved entries for this param id are replaced by the new param, compared through
                // the Integer-to-string conversion used by the other editors.
                if (prescriptionItemParamList1!=null&&prescriptionItemParamList1.size()>0){
                    for (int j = 0; j < prescriptionItemParamList1.size(); j++) {
                        PrescriptionItemParam param = prescriptionItemParamList1.get(j);
                        if (id.equals(param.getParamId()+"")){
                            prescriptionItemParamList1.set(j,prescriptionItemParam);
                        }
                    }
                }
                if (prescriptionItemParams!=null&&prescriptionItemParams.size()>0) {
                    for (int i = 0; i < prescriptionItemParams.size(); i++) {
                        PrescriptionItemParam prescriptionItemParam1 = prescriptionItemParams.get(i);
                        if (id.equals(prescriptionItemParam1.getParamId())){
                            prescriptionItemParams.set(i, prescriptionItemParam);
                        }
                    }
                }
               // Redraws the edited row, then closes the dialog.
               paramItemAdapter.notifyItemRangeChanged(position,1);
               dialog.dismiss();
            }
        });

        // The order matters. setContinent fills the first column, setCountry fills
        // twoParamRangeList from root 0, and setProvince builds provinceAdapter, which the click
        // handlers of the first two columns later update.
        setContinent(lv_continent);//分类中的大类
        setCountry();
        setProvince();

        dialog.setContentView(inflate);

        Window dialogWindow = dialog.getWindow();
        // Without a window the dialog is not shown; the built views are simply dropped.
        if (dialogWindow == null) {
            return;
        }
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Together with BOTTOM gravity, a y offset of 0 places the sheet flush with the bottom of
        // the screen.
        lp.y = 0;

        dialogWindow.setAttributes(lp);

        dialog.show();
    }

    private void setProvince() {
        // The third column starts from the first second-level entry of the first root. The lookup
        // runs before deduplication, so it uses index 0 exactly as setCountry filled it. It is
        // empty when the first root has no children, and nothing is chosen until a row is tapped.
        threeParamRangeList = twoParamRangeList.isEmpty() ? new ArrayList<RehabItemParamRange>() : getSubList(twoParamRangeList.get(0).getId());
        checkedItemParamRange = null;
        twoParamRangeList = removeDuplicate(twoParamRangeList);
        // The third column gets a new adapter each time the dialog opens. Later clicks in the
        // other columns reach it through provinceAdapter.
        provinceAdapter = new LevelThreeListViewAdapter(this, threeParamRangeList);
        lv_province.smoothScrollToPosition(0);
        lv_province.setAdapter(provinceAdapter);
        provinceAdapter.notifyDataSetChanged();
        provinceAdapter.setOnItemClickListener(new LevelThreeListViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the current threeParamRangeList, which the first two
                // columns replace on each selection. The tap therefore picks from the list on
                // screen.
                checkedItemParamRange = threeParamRangeList.get(position);
            }
        });
    }

    private void setCountry() {
        // twoParamRangeList is a field reused by every dialog, so it is emptied before being
        // refilled for this opening.
        twoParamRangeList.clear();
        //默认取一级分类第一条数据的id
        String id = rehabParamRangeParentList.get(0).getId();
        for (int i = 0; i < rehabParamRangePidList.size(); i++) {
            RehabParamRangeCategory category = rehabParamRangePidList.get(i);

            if (id.equals(category.getPid())) {
                //二级联动中间的列表
                twoParamRangeList.add(category);
            }
        }
        countryAdapter = new LevelSubListViewAdapter(this, twoParamRangeList);
        if (!twoParamRangeList.isEmpty()) {
            countryAdapter.setSelectedPositionNoNotify(countryPosition, twoParamRangeList);
        }
        lv_country.setAdapter(countryAdapter);
        countryAdapter.setOnItemClickListener(new LevelSubListViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Choosing a second-level entry clears the third-level choice and loads that
                // entry's ranges with duplicates removed. It passes -1, so no third-column row
                // starts selected.
                checkedItemParamRange=null;
                // Empties the old list before the field points to a new one, so a view still bound
                // to it does not show stale rows.
                threeParamRangeList.clear();
                if (!twoParamRangeList.isEmpty()) {
                    String id = twoParamRangeList.get(position).getId();
                    threeParamRangeList = getSubList(id);
                    threeParamRangeList = removeDuplicateRehabItemParamRange(threeParamRangeList);
                    provinceAdapter.setSelectedPositionNoNotify(-1, threeParamRangeList);
                    provinceAdapter.notifyDataSetChanged();
                    lv_province.smoothScrollToPosition(0);
                } else {
                    provinceAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    private void setContinent(ListView lv_continent) {

        if (!rehabParamRangeParentList.isEmpty()) {
            continentAdapter = new LevelListViewAdapter(this, rehabParamRangeParentList);
            continentAdapter.setSelectedPositionNoNotify(continentPosition, rehabParamRangeParentList);
            lv_continent.setAdapter(continentAdapter);
            continentAdapter.setOnItemClickListener(new LevelListViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Choosing a root rebuilds the second column from its children and loads the
                    // ranges of the first child. checkedItemParamRange stays null until a
                    // third-column row is tapped.
                    checkedItemParamRange=null;
                    twoParamRangeList.clear();
                    //二级分类选中一级分类的id查询list
                    String id = rehabParamRangeParentList.get(position).getId();
                    if (!TextUtils.isEmpty(id)) {
                        for (int i = 0; i < rehabParamRangePidList.size(); i++) {
                            RehabParamRangeCategory rehabParamRangeCategory = rehabParamRangePidList.get(i);
                            if (id.equals(rehabParamRangeCategory.getPid())){
                                twoParamRangeList.add(rehabParamRangeCategory);
                            }
                        }
                    }
                    // removeDuplicate edits the list in place and returns it, so countryAdapter
                    // still reads the same instance.
                    twoParamRangeList = removeDuplicate(twoParamRangeList);
                    if (!twoParamRangeList.isEmpty()) {
                        countryAdapter.notifyDataSetChanged();
                        //默认一级分类中的二级分类的第一条数据
                        countryAdapter.setSelectedPositionNoNotify(0, twoParamRangeList);
                        lv_country.smoothScrollToPosition(0);
                    } else {
                        countryAdapter.notifyDataSetChanged();
                    }
                    threeParamRangeList.clear();
                    if (!twoParamRangeList.isEmpty()) {
                        String id1 = twoParamRangeList.get(0).getId();
                        threeParamRangeList = getSubList(id1);
                        threeParamRangeList = removeDuplicateRehabItemParamRange(threeParamRangeList);
                        // Passes 0 as the selected third-column position. No choice is recorded
                        // until onItemClick sets checkedItemParamRange.
                        provinceAdapter.setSelectedPositionNoNotify( 0, threeParamRangeList);
                        provinceAdapter.notifyDataSetChanged();
                        lv_province.smoothScrollToPosition(0);
                    } else {
                        provinceAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * 通过分类id获取子分类
     *
     * @param pid
     * @return
     */
    private List<RehabItemParamRange> getSubList(String pid) {
        // Finds the relation rows for the category id, then loads one range for each rangeId. A
        // category with three relation rows gives three ranges, repeats included, and callers
        // remove duplicates.
        List<RehabItemParamRange> partCategoryList = new ArrayList<>();
        List<RehabParamRangeCategoryRel> paramRangeList = RehabItemParamRangeMapRelationDao.getInstance().queryListByCategoryId(new String[]{pid});
        Log.d("TaskParamEditActivity", "paramRangeList.size():" + paramRangeList.size());
        if (paramRangeList!=null&&paramRangeList.size()>0){
            for (int i = 0; i < paramRangeList.size(); i++) {
                String rangeId = paramRangeList.get(i).getRangeId();
                RehabItemParamRange rangeChild = RehabItemParamRangeChildDao.getInstance().queryByChildId(new String[]{rangeId});
                // Each lookup result is added as returned, with no null check.
                partCategoryList.add(rangeChild);
            }
        }
        return partCategoryList;
    }

    public List removeDuplicate(List<RehabParamRangeCategory> list) {
        // Keeps the first of any entries that share an id or a name. The inner loop runs from the
        // end so removals do not shift unchecked entries. [1 "x", 2 "y", 3 "x"] becomes [1 "x", 2
        // "y"]. Ids and names must be non-null.
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).getId().equals(list.get(i).getId())||(list.get(j).getName().equals(list.get(i).getName()))) {
                    list.remove(j);
                }
            }
        }
        return list;
    }

    public List removeDuplicateRehabItemParamRange(List<RehabItemParamRange> list) {
        // Same rule for ranges: a later range is removed when its id or its name equals an earlier
        // one. The list is edited in place and returned, with the raw List type.
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).getId().equals(list.get(i).getId())||(list.get(j).getName().equals(list.get(i).getName()))) {
                    list.remove(j);
                }
            }
        }
        return list;
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();

        // Item-param results are accepted only for the matching requestId. updateList appends rows
        // and replaces the saved list. The device and sport adapters are notified here, while
        // updateList recreates the therapy adapter itself.
        registerMsgReceiver(CommonAPI.API_PRESCRIPTION_ITEM_PARAM_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle bundle = msg.getData();
                String errorCode = (String) bundle.get("error_code");
                int reqId = bundle.getInt("requestId", 0);
                if (requestId != reqId) {
                    return;
                }
                if (isMsgOK(msg)) {
                    InfoRes info = (InfoRes) msg.obj;
                    PrescriptionItemInfo mprescriptionItemInfo = (PrescriptionItemInfo) info.getInfo();
                    updateList(mprescriptionItemInfo);
                    deviceParamItemAdapter.notifyDataSetChanged();
                    sportParamAdapter.notifyDataSetChanged();
                    hideWaitDialog();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    // Hides the wait dialog and shows the tip for the returned error code.
                    BaseConstant.showTipInfo(TaskParamEditActivity.this, errorCode);
                }
            }
        });
        // Rehab-item results have no requestId filter. Storing rehabItemInfo turns on the
        // itemCount check in the title-bar confirm, and updateParamList appends rows for the
        // fetched params.
        registerMsgReceiver(CommonAPI.API_REHAB_ITEM_INFO_GET, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle bundle = msg.getData();
                String errorCode = (String) bundle.get("error_code");
                if (isMsgOK(msg)){

                    InfoRes info = (InfoRes) msg.obj;
                    rehabItemInfo = (RehabItemInfo) info.getInfo();
                    updateParamList(rehabItemInfo);
                    hideWaitDialog();
                }else if (isMsgError(msg)){

                    hideWaitDialog();
                    BaseConstant.showTipInfo(TaskParamEditActivity.this, errorCode);
                }
            }
        });
    }
}
