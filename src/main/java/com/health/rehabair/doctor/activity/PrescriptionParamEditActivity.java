/*
 * Lets a doctor edit the parameter values of one prescription item, grouped into therapy, device
 * and sport lists, and hands the edited values back to the calling screen as the "data" extra. The
 * item arrives in the "service_param_info" extra. Its parameters are shown at once when it carries
 * a value list; otherwise they are requested by prescription-item id or rehab-item id and built
 * when the reply message arrives, through updateList or updateParamList. A row tap picks an editor
 * by parameter type: a numeric input dialog, a single-column picker of stored ranges, or a
 * three-column category dialog. Each confirmed edit goes through addItemParam, replaces the same
 * parameter in prescriptionItemParamList1, sets isChange and redraws that row.
 */
package com.health.rehabair.doctor.activity;

import android.app.Dialog;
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
import com.health.client.common.BaseActivity;
import com.health.client.common.BaseListActivity;
import com.health.client.common.adapter.LevelListViewAdapter;
import com.health.client.common.adapter.LevelSubListViewAdapter;
import com.health.client.common.adapter.LevelThreeListViewAdapter;
import com.health.client.common.engine.BaseEngine;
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
 * 编辑处方里面治疗参数界面
 */

public class PrescriptionParamEditActivity extends BaseListActivity {
    private RecyclerView rvTherapyParamList;
    private RecyclerView rvDeviceParamList;
    private RecyclerView rvSportParamList;
    private TherapyParamItemAdapter therapyParamAdapter;
    /**
     * Rows of the device list: for each device, a TYPE_TITLE row with its name, then one
     * TYPE_VALUE row per device parameter. The device adapters are constructed over this list
     * object, and rows are appended to it before the adapters are told to redraw.
     */
    private List<DeviceParamItem> deviceParamNameList = new ArrayList<>();
    /**
     * One TherapyParamItem per non-null therapy parameter, built by updateList or updateParamList.
     * Every therapy click handler reads the row's paramItemBean from this list by adapter
     * position, so list order and adapter positions must match.
     */
    private List<TherapyParamItem> therapyParamNameList = new ArrayList<>();
    /**
     * One SportParamItem per parameter of every sport, in sport order and then parameter order.
     * The sport click handler reads the tapped row from this list by adapter position.
     */
    private List<SportParamItem> sportParamNameList = new ArrayList<>();
    private DeviceParamItemAdapter deviceParamItemAdapter;
    private SportParamItemAdapter sportParamAdapter;
    /**
     * Set in initView as the sport adapter's listener and read again in updateParamList, which
     * attaches it to the sport adapter it rebuilds. That reuse depends on initView having run
     * first, which holds because updateParamList runs only from a reply message.
     */
    private SportParamItemAdapter.OnParamItemClickListener sportParamClickListener;
    /**
     * The therapy, device and sport definitions taken from the item by updateList; paramList's
     * entries drive the therapy rows.
     */
    private List<RehabSportInfo> sportList;
    private List<RehabDeviceInfo> deviceList;
    private List<RehabItemParam> paramList;
    private TextView tv_title3;
    /**
     * Set true by the confirm action of every editor, including an input dialog confirmed with
     * empty text. While it is false, the confirm button closes without setting a result, and the
     * cancel button, back() and the back key close without asking.
     */
    private boolean isChange = false;
    /**
     * The picker built by the most recent select-list call. Its confirm and cancel handlers read
     * this field when clicked, so they call returnData and dismiss on the latest picker built.
     */
    private OptionsPickerView pvCustomOptions;
    private int checkedIndex;
    private int checkedPosition = -1;
    /**
     * The item passed in by the caller. updateParamList also writes the fetched therapy and sport
     * parameter lists back into it.
     */
    private PrescriptionItemInfo prescriptionItemInfo;
    /**
     * Every confirmed edit is put here in place of the parameter's earlier entry (addItemParam).
     * This list is returned when the caller passed no parameter list.
     */
    List<PrescriptionItemParam> prescriptionItemParamList = new ArrayList<>();
    /**
     * Set by the rehab item reply. While it is null, the confirm button skips the item-count check
     * and returns prescriptionItemParamList as it is.
     */
    private RehabItemInfo rehabItemInfo;
    private RehabItemInfo checkedRehabItemInfo;
    /**
     * The item's existing parameter values, taken from the intent extra or from the prescription
     * detail reply. Each editor replaces the entry whose paramId matches in place, and the confirm
     * button returns this list whenever it is non-empty.
     */
    private List<PrescriptionItemParam> prescriptionItemParamList1;
    /**
     * Number of editable parameters summed by updateParamList: the therapy rows plus the
     * parameters of each device and sport. It stays 0 when updateParamList never runs, and at 0
     * the confirm button skips its count check.
     */
    int itemCount = 0;
    private TextView tv_title2;
    private TextView tv_title1;
    /**
     * The three-column dialog most recently made by showPartList. The device click handler in
     * updateParamList attaches a dismiss listener to it right after calling showPartList.
     */
    private Dialog dialog;
    /**
     * The three columns of that dialog, looked up again each time showPartList inflates a new
     * layout: top-level categories, the second-level categories of the chosen one, and the ranges
     * of the chosen second-level category.
     */
    ListView lv_continent;
    ListView lv_country;
    ListView lv_province;
    TextView tv_cancel, tv_confirm;
    /**
     * Adapters of the three columns, recreated for each dialog. The first-column tap handler
     * refreshes countryAdapter and provinceAdapter, and the second-column handler refreshes
     * provinceAdapter, so all three are created in showPartList before any tap can happen.
     */
    private LevelListViewAdapter continentAdapter;
    private LevelSubListViewAdapter countryAdapter;
    private LevelThreeListViewAdapter provinceAdapter;
    /**
     * Rows first marked as selected in the first and second columns when a dialog opens. This
     * class never assigns them after their declaration, so both stay 0.
     */
    private int continentPosition = 0;
    private int countryPosition = 0;
    private List<RehabParamRangeCategory> rehabParamRangeParentList;//参数范围父类
    private List<RehabParamRangeCategory> rehabParamRangePidList;//参数范围子类
    List<RehabParamRangeCategory> twoParamRangeList = new ArrayList<>();//二级参数范围
    private List<RehabItemParamRange> threeParamRangeList = new ArrayList<>();//三级参数范围
    private List<RehabParamRangeCategory> rehabParamRangeCategories;
    /**
     * The current third-column choice. It is reset each time the dialog opens.
     */
    private RehabItemParamRange checkedItemParamRange;
    /**
     * Id returned by the detail request that initData sent. The prescription detail handler drops
     * replies whose requestId differs, and a reply without one reads as 0.
     */
    private int requestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_param_edit);
        // initData runs first. It looks up the views that updateList needs and, when the item
        // already carries values, fills the row lists. initView then builds its adapters over
        // those same list objects, so the rows are there when the lists first show.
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
        // The caller must put a PrescriptionItemInfo under this key; the next line calls a method
        // on it, so a missing extra ends onCreate with a NullPointerException.
        prescriptionItemInfo = (PrescriptionItemInfo) getIntent().getSerializableExtra("service_param_info");
        prescriptionItemParamList1 = prescriptionItemInfo.getPrescriptionItemParamList();
        String id = prescriptionItemInfo.getId();
        String prescriptionItemId = prescriptionItemInfo.getPrescriptionItemId();
        // A prescription-item id takes priority over the rehab-item id. In either branch, existing
        // values are shown directly, and only a null value list, not an empty one, triggers a
        // request whose reply arrives through onRegisterMsgReceiver. With both ids empty nothing
        // is loaded and all three lists stay empty.
        if(!TextUtils.isEmpty(prescriptionItemId)) {//存在prescriptionItem
            if (prescriptionItemParamList1 != null) {//已有处方参数数据
                updateList(prescriptionItemInfo);
            }else {//去网络请求
                requestId = BaseEngine.singleton().getPrescriptionMgr().requestPrescriptionInfoDetail(prescriptionItemId);
            }
        }else if(!TextUtils.isEmpty(id)){
            if (prescriptionItemParamList1 != null) {//已有处方参数数据
                updateList(prescriptionItemInfo);
            } else {
                //去网络请求
                requestId =BaseEngine.singleton().getPrescriptionMgr().requestRehabItemInfoDetail(id);
            }
        }
    }

    private void initView() {
        initTitle("编辑参数");
        Button leftBtn = (Button) mTitleBar.setLeftTool(TitleBar.TOOL_NEXT);
        leftBtn.setTextColor(Color.parseColor("#333333"));
        leftBtn.setText(R.string.cancel);
        leftBtn.setPadding(-60, 0, 40, 0);
        // With unsaved edits a dialog asks before leaving; only its positive button finishes, and
        // the negative button leaves the screen open with the edits kept. back() and onKeyDown
        // apply the same rule.
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChange) {
                    BaseDialog.showCommonDialog(PrescriptionParamEditActivity.this, R.string.presentation, R.string.confirm_not_save,
                            null, true, R.string.confirm, R.string.cancel,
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

        Button rightBtn = (Button) mTitleBar.setRightTool(TitleBar.TOOL_NEXT);
        rightBtn.setTextColor(Color.parseColor("#FFB858"));
        rightBtn.setText(R.string.confirm);
        rightBtn.setPadding(40, 0, 60, 0);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without edits the screen closes without setResult, so the caller gets
                // RESULT_CANCELED. With edits, a non-empty prescriptionItemParamList1, which every
                // editor has already kept in step, is returned whole; otherwise the edits gathered
                // in prescriptionItemParamList are returned.
                if (isChange) {
                    Intent intent = new Intent();
                    if (prescriptionItemParamList1 != null && prescriptionItemParamList1.size() > 0) {
                        // Every entry must carry a non-empty record. One blank entry keeps the
                        // screen open with a toast, and nothing is returned.
                        for (int i = 0; i < prescriptionItemParamList1.size(); i++) {
                            PrescriptionItemParam item = prescriptionItemParamList1.get(i);
                            String record = item.getRecord();
                            if (TextUtils.isEmpty(record)) {
                                Toast.makeText(PrescriptionParamEditActivity.this, "数据未填写完成,请填写完整数据", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        intent.putExtra("data", (Serializable) prescriptionItemParamList1);
                    } else {
                        // The count check applies only on the rehab-item path, where the reply set
                        // rehabItemInfo and updateParamList summed itemCount.
                        if (rehabItemInfo != null) {
                            if (itemCount > 0) {
                                if (prescriptionItemParamList != null) {
                                    // Worked check: with itemCount at 9, at least 8 entries must
                                    // be in prescriptionItemParamList to pass.
                                    if (prescriptionItemParamList.size() < itemCount - 1) {
                                        Toast.makeText(PrescriptionParamEditActivity.this, "数据未填写完成,请填写完整数据", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                            }
                        }
                        // Also reached when no rehab item was loaded, and then the list is
                        // returned with no size check, even when it is empty.
                        intent.putExtra("data", (Serializable) prescriptionItemParamList);
                    }

                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    finish();
                }

            }
        });

        rvTherapyParamList.setLayoutManager(new LinearLayoutManager(this));
        // This adapter replaces any that updateList set on the same RecyclerView during initData,
        // and it is built over the same therapyParamNameList, so rows added there remain.
        therapyParamAdapter = new TherapyParamItemAdapter(this, therapyParamNameList);
        rvTherapyParamList.setAdapter(therapyParamAdapter);
        // Dispatches by parameter type. INT and DOUBLE open the numeric input dialog, ENUM opens a
        // single-column picker of the parameter's stored ranges, and type 6 opens the three-column
        // category dialog. A null type does nothing.
        therapyParamAdapter.setOnTitleItemClickListener(new TherapyParamItemAdapter.OnParamItemClickListener() {
            @Override
            public void onParamItemClick(int position) {
                ServiceParamItemBean paramItemBean = therapyParamNameList.get(position).paramItemBean;
                RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
                Integer type = rehabItemParam.getType();
                if (type != null) {
                    if (BizConsts.RehabItemParamTypeEnum.INT.getValue() == type) {
                        showInputDialog(therapyParamAdapter, paramItemBean, position);
                    } else if (BizConsts.RehabItemParamTypeEnum.DOUBLE.getValue() == type) {
                        showInputDialog(therapyParamAdapter, paramItemBean, position);
                    } else if (BizConsts.RehabItemParamTypeEnum.ENUM.getValue() == type) {
                        String id = rehabItemParam.getId();
                        // Ranges come from the local range table, keyed by the parameter id. A
                        // null result opens nothing, while an empty list still reaches the picker,
                        // with no options in it.
                        List<RehabItemParamRange> rehabItemParamRanges = RehabItemParamRangeDao.getInstance().queryList(new String[]{id});
                        if (rehabItemParamRanges == null) {
                            return;
                        }
                        List<SelectBean> selectBeanList = new ArrayList<>();
                        selectBeanList.clear();
                        for (int j = 0; j < rehabItemParamRanges.size(); j++) {
                            String name1 = rehabItemParamRanges.get(j).getName();
                            Log.d("PrescriptionParamEditAc", name1);
                            RehabItemParamRange rehabItemParamRange = rehabItemParamRanges.get(j);
                            String name = rehabItemParamRange.getName();
                            Log.d("PrescriptionParamEditAc" + j, name);
                            // Range ids must parse as long integers, or Long.parseLong throws.
                            // Each option keeps the range id and shows the range name.
                            selectBeanList.add(new SelectBean(Long.parseLong(rehabItemParamRange.getId()), rehabItemParamRange.getName()));
                        }
                        showSelectTherapyParamList(selectBeanList, therapyParamAdapter, paramItemBean, position);
                    }else if(type == 6){//参数二级分类三级列表范围
                         // On each tap both category lists are rebuilt from the whole category
                         // table. Entries with an empty pid become first-column categories and all
                         // others become second-level candidates; contains stops an entry that is
                         // equal to one already added from being added again.
                         rehabParamRangeCategories = RehabItemParamRangeParentDao.getInstance().queryListByPid(rehabItemParam.getId());
                        List<RehabParamRangeCategory> rehabParamRangeCategoryList = RehabItemParamRangeParentDao.getInstance().queryList();
                        rehabParamRangePidList = new ArrayList<>();
                        rehabParamRangeParentList = new ArrayList<>();
                        if(rehabParamRangeCategoryList != null && rehabParamRangeCategoryList.size() > 0){
                            for (int i = 0; i < rehabParamRangeCategoryList.size(); i++) {
                                RehabParamRangeCategory rehabParamRangeCategory = rehabParamRangeCategoryList.get(i);
                                String pid = rehabParamRangeCategory.getPid();
                                if(TextUtils.isEmpty(pid)){//父类
                                    if(!rehabParamRangeParentList.contains(rehabParamRangeCategory)){
                                        rehabParamRangeParentList.add(rehabParamRangeCategory);
                                    }
                                }else{//子类
                                    if(!rehabParamRangePidList.contains(rehabParamRangeCategory)) {
                                        rehabParamRangePidList.add(rehabParamRangeCategory);
                                    }
                                }
                            }
                        }
                        // Both category lists have to be filled before this call, because
                        // showPartList builds its columns from them.
                        showPartList(therapyParamAdapter,paramItemBean,position);
                    }
                }
            }
        });

        rvDeviceParamList.setLayoutManager(new LinearLayoutManager(this));
        deviceParamItemAdapter = new DeviceParamItemAdapter(this, deviceParamNameList);
        rvDeviceParamList.setAdapter(deviceParamItemAdapter);
        deviceParamItemAdapter.setOnTitleItemClickListener(new DeviceParamItemAdapter.OnParamItemClickListener() {
            @Override
            public void onParamItemClick(int postion) {
                ServiceParamItemBean paramItemBean = deviceParamNameList.get(postion).paramItemBean;
                RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
                if (rehabItemParam != null) {
                    Integer type = rehabItemParam.getType();
                    if (type != null) {
                        if (BizConsts.RehabItemParamTypeEnum.INT.getValue() == type) {
                            showInputDialog(deviceParamItemAdapter, paramItemBean, postion);
                        } else if (BizConsts.RehabItemParamTypeEnum.DOUBLE.getValue() == type) {
                            showInputDialog(deviceParamItemAdapter, paramItemBean, postion);
                        } else if (BizConsts.RehabItemParamTypeEnum.ENUM.getValue() == type) {
                            String id = rehabItemParam.getId();
                            List<RehabItemParamRange> rehabItemParamRanges = RehabItemParamRangeDao.getInstance().queryList(new String[]{id});
                            final List<SelectBean> selectBeanList = new ArrayList<>();
                            selectBeanList.clear();
                            if (rehabItemParamRanges != null) {
                                for (int j = 0; j < rehabItemParamRanges.size(); j++) {
                                    RehabItemParamRange rehabItemParamRange = rehabItemParamRanges.get(j);
                                    String name = rehabItemParamRange.getName();
                                    Log.d("PrescriptionParamEditAc" + j, name);
                                    selectBeanList.add(new SelectBean(Long.parseLong(rehabItemParamRange.getId()), rehabItemParamRange.getName()));
                                }
                            }
                            showDeviceParamSelectList(selectBeanList, deviceParamItemAdapter, paramItemBean, postion);
                        }
                    }
                }
            }
        });

        rvSportParamList.setLayoutManager(new LinearLayoutManager(this));
        sportParamAdapter = new SportParamItemAdapter(this, sportParamNameList);
        rvSportParamList.setAdapter(sportParamAdapter);
        // The listener is stored in sportParamClickListener as it is assigned, so updateParamList
        // can attach the same handler to a rebuilt sport adapter.
        sportParamAdapter.setOnTitleItemClickListener(sportParamClickListener = new SportParamItemAdapter.OnParamItemClickListener() {
            @Override
            public void onParamItemClick(int postion) {
                ServiceParamItemBean paramItemBean = sportParamNameList.get(postion).paramItemBean;
                RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
                if (rehabItemParam != null) {
                    Integer type = rehabItemParam.getType();
                    if (type != null) {
                        if (BizConsts.RehabItemParamTypeEnum.INT.getValue() == type) {
                            showInputDialog(sportParamAdapter, paramItemBean, postion);
                        } else if (BizConsts.RehabItemParamTypeEnum.DOUBLE.getValue() == type) {
                            showInputDialog(sportParamAdapter, paramItemBean, postion);
                        } else if (BizConsts.RehabItemParamTypeEnum.ENUM.getValue() == type) {
                            String id = rehabItemParam.getId();
                            List<RehabItemParamRange> rehabItemParamRanges = RehabItemParamRangeDao.getInstance().queryList(new String[]{id});
                            final List<SelectBean> selectBeanList = new ArrayList<>();
                            selectBeanList.clear();
                            if (rehabItemParamRanges != null) {
                                for (int j = 0; j < rehabItemParamRanges.size(); j++) {
                                    RehabItemParamRange rehabItemParamRange = rehabItemParamRanges.get(j);
                                    String name = rehabItemParamRange.getName();
                                    Log.d("PrescriptionParamEditAc" + j, name);
                                    selectBeanList.add(new SelectBean(Long.parseLong(rehabItemParamRange.getId()), rehabItemParamRange.getName()));
                                }
                            }
                            showSportParamSelectList(selectBeanList, sportParamAdapter, paramItemBean, postion);
                        }
                    }
                }

            }
        });
    }

    /**
     * Shows the bottom picker for a sport parameter. On confirm, a new PrescriptionItemParam gets
     * the chosen option's id as both its id and its record, while the row bean's record becomes
     * the option's display name. The row bean's prescriptionItemParam is not changed here.
     */
    private void showSportParamSelectList(final List<SelectBean> HospitalList, final SportParamItemAdapter sportParamAdapter, final ServiceParamItemBean paramItemBean, final int position) {
        if (HospitalList == null) {
            return;
        }
        //条件选择器
        String title = paramItemBean.getRecord();
        for (int i = 0; i < HospitalList.size(); i++) {
            String name = HospitalList.get(i).getName();
            if (name.equals(title)) {
                checkedIndex = i;
                break;
            }
        }
        RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
        final Integer type = rehabItemParam.getType();
        final String paramId = rehabItemParam.getId();
        // There is one pending item per picker.
        final PrescriptionItemParam itemParam = new PrescriptionItemParam();

        // The library calls this when returnData runs. options1 is the index in HospitalList of
        // the wheel's current option, and the other two indexes are not used by this single-column
        // picker.
        pvCustomOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                final SelectBean selectBean = HospitalList.get(options1);
                final String hospitalName = selectBean.getPickerViewText();
                paramItemBean.setRecord(hospitalName);
                itemParam.setId(String.valueOf(selectBean.getId()));
                itemParam.setRecord(String.valueOf(selectBean.getId()));
                itemParam.setType(type);
                // Integer.valueOf needs a numeric parameter id and throws NumberFormatException
                // otherwise.
                itemParam.setParamId(Integer.valueOf(paramId));
                checkedPosition = options1;
            }
        })
                .setLayoutRes(R.layout.popwindow_select_hospital, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        TextView tvTitle = (TextView) v.findViewById(R.id.tv_select_title);
                        tvTitle.setText("请选择");
                        TextView tvSubmit = (TextView) v.findViewById(R.id.tv_confirm);
                        TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Order matters: returnData is what fills itemParam through
                                // onOptionsSelect, so it runs before addItemParam. Called earlier,
                                // addItemParam would get an item whose paramId is still unset.
                                isChange = true;
                                pvCustomOptions.returnData();
                                pvCustomOptions.dismiss();
                                addItemParam(itemParam);
                                // Keeps the caller's list in step by replacing every entry whose
                                // paramId, turned into text, equals this parameter's id. A
                                // parameter with no entry in that list is not added to it.
                                if (prescriptionItemParamList1 != null && prescriptionItemParamList1.size() > 0) {
                                    for (int i = 0; i < prescriptionItemParamList1.size(); i++) {
                                        PrescriptionItemParam prescriptionItemParam = prescriptionItemParamList1.get(i);
                                        if (paramId.equals(prescriptionItemParam.getParamId() + "")) {
                                            prescriptionItemParamList1.set(i, itemParam);
                                        }
                                    }
                                }
                                // Redraws only the tapped row, so the new record shows without
                                // rebinding the whole list.
                                sportParamAdapter.notifyItemRangeChanged(position, 1);
                            }
                        });
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvCustomOptions.dismiss();

                            }
                        });
                    }
                })
                .setLineSpacingMultiplier(3.0f)
                .isDialog(false)
                .build();

        pvCustomOptions.setSelectOptions(0);
        pvCustomOptions.setPicker(HospitalList);
        pvCustomOptions.show(mTitleBar);
    }

    /**
     * Same picker flow as the sport version. Here both the row bean's record and the new item's
     * record become the chosen range id, and onOptionsSelect also sets the row bean's paramId and
     * prescriptionItemParam.
     */
    private void showSelectTherapyParamList(final List<SelectBean> HospitalList, final TherapyParamItemAdapter sportParamAdapter, final ServiceParamItemBean paramItemBean, final int position) {
        if (HospitalList == null) {
            return;
        }
        final String title = paramItemBean.getRecord();
        for (int i = 0; i < HospitalList.size(); i++) {
            String name = HospitalList.get(i).getName();
            if (name.equals(title)) {
                checkedIndex = i;
                break;
            }
        }
        RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
        final Integer type = rehabItemParam.getType();
        final String paramId = rehabItemParam.getId();
        final PrescriptionItemParam prescriptionItemParam = new PrescriptionItemParam();
        //条件选择器
        pvCustomOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                final SelectBean selectBean = HospitalList.get(options1);
                final String hospitalName = selectBean.getPickerViewText();
                // paramItemBeanNew is the same object as paramItemBean, so these calls change the
                // tapped row directly.
                ServiceParamItemBean paramItemBeanNew = paramItemBean;
                paramItemBeanNew.setRecord(String.valueOf(selectBean.getId()));
                paramItemBeanNew.setParamId(Integer.valueOf(paramId));
                prescriptionItemParam.setId(String.valueOf(selectBean.getId()));
                prescriptionItemParam.setRecord(String.valueOf(selectBean.getId()));
                prescriptionItemParam.setType(type);
                prescriptionItemParam.setParamId(Integer.valueOf(paramId));
                paramItemBeanNew.prescriptionItemParam = prescriptionItemParam;
                checkedPosition = options1;
            }
        })
                .setLayoutRes(R.layout.popwindow_select_hospital, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        TextView tvTitle = (TextView) v.findViewById(R.id.tv_select_title);
                        tvTitle.setText("请选择");
                        TextView tvSubmit = (TextView) v.findViewById(R.id.tv_confirm);
                        TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isChange = true;
                                pvCustomOptions.returnData();
                                pvCustomOptions.dismiss();
                                addItemParam(prescriptionItemParam);
                                if (prescriptionItemParamList1 != null && prescriptionItemParamList1.size() > 0) {
                                    for (int i = 0; i < prescriptionItemParamList1.size(); i++) {
                                        PrescriptionItemParam itemParam = prescriptionItemParamList1.get(i);
                                        if (paramId.equals(itemParam.getParamId() + "")) {
                                            prescriptionItemParamList1.set(i, prescriptionItemParam);
                                        }
                                    }
                                }
                                sportParamAdapter.notifyItemRangeChanged(position, 1);
                            }
                        });
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvCustomOptions.dismiss();

                            }
                        });
                    }
                })
                .setLineSpacingMultiplier(3.0f)
                .isDialog(false)
                .build();

        pvCustomOptions.setSelectOptions(0);
        pvCustomOptions.setPicker(HospitalList);
        pvCustomOptions.show(mTitleBar);
    }

    /**
     * Opens a text dialog for an INT or DOUBLE parameter, filled with the row's current record. On
     * confirm, non-empty text becomes a new PrescriptionItemParam holding record, type and paramId
     * but no id; it is stored through addItemParam, linked to the row bean, and placed into
     * prescriptionItemParamList1. Empty text stores nothing.
     */
    public void showInputDialog(final RecyclerView.Adapter adapter, Object obj, final int position) {
        final ServiceParamItemBean paramItemBean = (ServiceParamItemBean) obj;
        final String record = paramItemBean.getRecord();
        RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
        final String title = rehabItemParam.getName();
        final Integer type = rehabItemParam.getType();
        final String paramId = rehabItemParam.getId();
        //弹出输入框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.dialog_input_content, null);
        builder.setTitle("请输入" + title).setView(view);
        final EditText editText = (EditText) view.findViewById(R.id.editText);
        if (!TextUtils.isEmpty(record)) {
            editText.setText(record);
            // The runnable posted below moves the cursor to the end of the text once the view is
            // attached.
            editText.setSelection(record.length() - 1);
        } else {
            editText.setText("");
        }

        //实时监听输入框内容变化
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
                // TYPE_CLASS_NUMBER limits input to digits; DOUBLE parameters also get the decimal
                // flag. It is set inside post together with showSoftInput so
                // that both run once the view is attached.
                editText.setInputType(BizConsts.RehabItemParamTypeEnum.DOUBLE.getValue() == type
                        ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER);//限制输入框只能输入数字
                if (!TextUtils.isEmpty(record)) {
                    editText.setSelection(record.length());
                }
            }
        });
        builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // isChange is set before the emptiness check, so confirming an empty field still
                // counts as a change for the discard prompts, although nothing is stored.
                isChange = true;
                final String content = editText.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    paramItemBean.setRecord(content);
                    PrescriptionItemParam prescriptionItemParam = new PrescriptionItemParam();
                    prescriptionItemParam.setRecord(content);
                    prescriptionItemParam.setType(type);
                    prescriptionItemParam.setParamId(Integer.valueOf(paramId));
                    // A new PrescriptionItemParam is put in the list, and the row's own reference
                    // is switched to it.
                    addItemParam(prescriptionItemParam);
                    paramItemBean.prescriptionItemParam = prescriptionItemParam;
                    // The stored paramId is an Integer and is turned into text for the comparison.
                    // For example, a parameter id "12" matches an entry whose paramId is 12.
                    if (prescriptionItemParamList1 != null && prescriptionItemParamList1.size() > 0) {
                        for (int i = 0; i < prescriptionItemParamList1.size(); i++) {
                            PrescriptionItemParam itemParam = prescriptionItemParamList1.get(i);
                            if (paramId.equals(itemParam.getParamId() + "")) {
                                prescriptionItemParamList1.set(i, prescriptionItemParam);
                            }
                        }
                    }
                    adapter.notifyItemRangeChanged(position, 1);
                }
            }
        }).setNegativeButton(getResources().getText(R.string.cancel), null);
        builder.show();

    }

    /**
     * Puts an edit into prescriptionItemParamList in place of any earlier entry for the same
     * parameter, so a parameter confirmed twice is returned once.
     */
    private void addItemParam(PrescriptionItemParam itemParam) {
        // Walks backwards so that removing index i never shifts an entry that is still to be
        // checked. Example: [p5, p7] plus a new p5 gives [p7, new p5], because the new entry
        // always goes last. itemParam's paramId must be set, since equals is called on it.
        for (int i = prescriptionItemParamList.size() - 1; i >= 0; i--) {
            if (itemParam.getParamId().equals(prescriptionItemParamList.get(i).getParamId())) {
                prescriptionItemParamList.remove(i);
            }
        }
        prescriptionItemParamList.add(itemParam);
    }

    /**
     * Same picker flow as the therapy version, for a device parameter. The row bean's record and
     * the new item's id and record become the chosen range id, and onOptionsSelect links the row
     * bean to the new item.
     */
    private void showDeviceParamSelectList(final List<SelectBean> HospitalList, final DeviceParamItemAdapter deviceParamItemAdapter, final ServiceParamItemBean paramItemBean, final int position) {
        if (HospitalList == null) {
            return;
        }
        //条件选择器
        String title = paramItemBean.getRecord();
        for (int i = 0; i < HospitalList.size(); i++) {
            String name = HospitalList.get(i).getName();
            if (name.equals(title)) {
                checkedIndex = i;
                break;
            }
        }
        RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
        final Integer type = rehabItemParam.getType();
        final String paramId = rehabItemParam.getId();
        final PrescriptionItemParam itemParam = new PrescriptionItemParam();

        pvCustomOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                SelectBean selectBean = HospitalList.get(options1);
                final String hospitalName = selectBean.getPickerViewText();
                paramItemBean.setRecord(String.valueOf(selectBean.getId()));
                itemParam.setId(String.valueOf(selectBean.getId()));
                itemParam.setRecord(String.valueOf(selectBean.getId()));
                itemParam.setType(type);
                itemParam.setParamId(Integer.valueOf(paramId));
                paramItemBean.prescriptionItemParam = itemParam;
                checkedPosition = options1;
            }
        })
                .setLayoutRes(R.layout.popwindow_select_hospital, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        TextView tvTitle = (TextView) v.findViewById(R.id.tv_select_title);
                        tvTitle.setText("请选择");
                        TextView tvSubmit = (TextView) v.findViewById(R.id.tv_confirm);
                        TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isChange = true;
                                pvCustomOptions.returnData();
                                pvCustomOptions.dismiss();
                                addItemParam(itemParam);
                                if (prescriptionItemParamList1 != null && prescriptionItemParamList1.size() > 0) {
                                    for (int i = 0; i < prescriptionItemParamList1.size(); i++) {
                                        PrescriptionItemParam prescriptionItemParam = prescriptionItemParamList1.get(i);
                                        if (paramId.equals(prescriptionItemParam.getParamId() + "")) {
                                            prescriptionItemParamList1.set(i, itemParam);
                                        }
                                    }
                                }
                                deviceParamItemAdapter.notifyItemRangeChanged(position, 1);
                            }
                        });
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvCustomOptions.dismiss();

                            }
                        });
                    }
                })
                .setLineSpacingMultiplier(3.0f)
                .isDialog(false)
                .build();

        pvCustomOptions.setSelectOptions(0);
        pvCustomOptions.setPicker(HospitalList);
        pvCustomOptions.show(mTitleBar);
    }

    @Override
    protected void onAvatarLoaded(View v, int requestId, String uid, Bitmap avatar) {
    }

    @Override
    protected void onImageLoaded(View v, int requestId, String url, int requestType, Bitmap image) {

    }

    /**
     * Title-bar back action, with the same discard prompt as the cancel button.
     */
    @Override
    protected void back() {
        if (isChange) {
            BaseDialog.showCommonDialog(PrescriptionParamEditActivity.this, R.string.presentation, R.string.confirm_not_save,
                    null, true, R.string.confirm, R.string.cancel,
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
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first ACTION_DOWN of the back key (no repeat), so holding the
        // key does not stack dialogs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {//没有执行事件时
            if (isChange == true) {
                BaseDialog.showCommonDialog(PrescriptionParamEditActivity.this, R.string.presentation, R.string.confirm_not_save,
                        null, true, R.string.confirm, R.string.cancel,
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
        // Returns true for the back key, so it never reaches the default handling; other keys do.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the row lists from a PrescriptionItemInfo that carries values. Each therapy, device
     * and sport parameter gets a ServiceParamItemBean, linked to the first value whose paramId
     * equals the parameter id parsed as an integer. Rows are appended without clearing the lists,
     * and prescriptionItemParamList1 is replaced by the item's value list.
     */
    private void updateList(PrescriptionItemInfo prescriptionItemInfo) {
        if (prescriptionItemInfo != null) {
            if (prescriptionItemInfo != null) {
                List<PrescriptionItemParam> prescriptionItemParamList = prescriptionItemInfo.getPrescriptionItemParamList();
                prescriptionItemParamList1 = prescriptionItemParamList;
                paramList = prescriptionItemInfo.getParamList();
                deviceList = prescriptionItemInfo.getDeviceList();
                sportList = prescriptionItemInfo.getSportList();
                if (paramList != null && paramList.size() > 0) {
                    for (int i = 0; i < paramList.size(); i++) {
                        RehabItemParam rehabItemParam = paramList.get(i);
                        if (rehabItemParam != null) {
                            ServiceParamItemBean paramItemBean = new ServiceParamItemBean();
                            paramItemBean.rehabItemParam = rehabItemParam;
                            if (prescriptionItemParamList != null) {
                                //从所有的处方项里根据paramId查找到对应的处方项
                                for (int j = 0; j < prescriptionItemParamList.size(); j++) {
                                    //与现在处理的rehabItemParam相匹配的prescriptionItemParam
                                    PrescriptionItemParam prescriptionItemParam = prescriptionItemParamList.get(j);
                                    String rehabItemId = rehabItemParam.getId();
                                    // An empty parameter id makes updateList return at once, so no
                                    // further therapy, device or sport rows are built in that
                                    // call.
                                    if(TextUtils.isEmpty(rehabItemId)){
                                        return;
                                    }
                                    Integer type = prescriptionItemParam.getParamId();
                                    int rehabParamId = Integer.parseInt(rehabItemId);
                                    // Parameter id "12" links to the first value with paramId 12;
                                    // the break keeps later values with the same paramId from
                                    // overriding it.
                                    if (rehabParamId == type) {
                                        paramItemBean.prescriptionItemParam = prescriptionItemParam;
                                        break;
                                    }
                                }
                            }
                            therapyParamNameList.add(new TherapyParamItem(paramItemBean, 0));
                        } else {
                            // A null parameter hides the therapy heading, even if other entries of
                            // the list still produce rows.
                            tv_title1.setVisibility(View.GONE);
                        }
                        // The adapter and its listener are rebuilt on each pass of the loop. The
                        // one from the last pass stays attached unless initView replaces it, as it
                        // does when updateList runs from initData.
                        therapyParamAdapter = new TherapyParamItemAdapter(this, therapyParamNameList);
                        rvTherapyParamList.setAdapter(therapyParamAdapter);
                        therapyParamAdapter.setOnTitleItemClickListener(new TherapyParamItemAdapter.OnParamItemClickListener() {
                            @Override
                            public void onParamItemClick(int position) {
                                ServiceParamItemBean paramItemBean = therapyParamNameList.get(position).paramItemBean;
                                RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
                                Integer type = rehabItemParam.getType();
                                if (type != null) {
                                    if (BizConsts.RehabItemParamTypeEnum.INT.getValue() == type) {
                                        showInputDialog(therapyParamAdapter, paramItemBean, position);
                                    } else if (BizConsts.RehabItemParamTypeEnum.DOUBLE.getValue() == type) {
                                        showInputDialog(therapyParamAdapter, paramItemBean, position);
                                    } else if (BizConsts.RehabItemParamTypeEnum.ENUM.getValue() == type) {
                                        String id = rehabItemParam.getId();
                                        List<RehabItemParamRange> rehabItemParamRanges = RehabItemParamRangeDao.getInstance().queryList(new String[]{id});
                                        if (rehabItemParamRanges == null) {
                                            return;
                                        }
                                        List<SelectBean> selectBeanList = new ArrayList<>();
                                        selectBeanList.clear();
                                        for (int j = 0; j < rehabItemParamRanges.size(); j++) {
                                            String name1 = rehabItemParamRanges.get(j).getName();
                                            Log.d("PrescriptionParamEditAc", name1);
                                            RehabItemParamRange rehabItemParamRange = rehabItemParamRanges.get(j);
                                            String name = rehabItemParamRange.getName();
                                            Log.d("PrescriptionParamEditAc" + j, name);
                                            selectBeanList.add(new SelectBean(Long.parseLong(rehabItemParamRange.getId()), rehabItemParamRange.getName()));
                                        }
                                        showSelectTherapyParamList(selectBeanList, therapyParamAdapter, paramItemBean, position);
                                    }else if(type == 6){//参数二级分类三级列表范围
                                        rehabParamRangeCategories = RehabItemParamRangeParentDao.getInstance().queryListByPid(rehabItemParam.getId());
                                        List<RehabParamRangeCategory> rehabParamRangeCategoryList = RehabItemParamRangeParentDao.getInstance().queryList();
                                        rehabParamRangePidList = new ArrayList<>();
                                        rehabParamRangeParentList = new ArrayList<>();
                                        if(rehabParamRangeCategoryList != null && rehabParamRangeCategoryList.size() > 0){
                                            for (int i = 0; i < rehabParamRangeCategoryList.size(); i++) {
                                                RehabParamRangeCategory rehabParamRangeCategory = rehabParamRangeCategoryList.get(i);
                                                String pid = rehabParamRangeCategory.getPid();
                                                if(TextUtils.isEmpty(pid)){//父类
                                                    if(!rehabParamRangeParentList.contains(rehabParamRangeCategory)){
                                                        rehabParamRangeParentList.add(rehabParamRangeCategory);
                                                    }
                                                }else{//子类
                                                    if(!rehabParamRangePidList.contains(rehabParamRangeCategory)) {
                                                        rehabParamRangePidList.add(rehabParamRangeCategory);
                                                    }
                                                }
                                            }
                                        }
                                        showPartList(therapyParamAdapter,paramItemBean,position);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    tv_title1.setVisibility(View.GONE);
                }

                if (deviceList != null && deviceList.size() > 0) {
                    for (int j = 0; j < deviceList.size(); j++) {
                        RehabDeviceInfo rehabDeviceInfo = deviceList.get(j);
                        if (rehabDeviceInfo != null) {
                            String name = rehabDeviceInfo.getName();
                            // Each device adds a title row, then its parameter rows. The device's
                            // parameter list is iterated without a null check, so it must not be
                            // null.
                            DeviceParamItem deviceParamTitle = new DeviceParamItem("设备名称: " + name, DeviceParamItemAdapter.TYPE_TITLE);
                            deviceParamNameList.add(deviceParamTitle);
                            List<RehabItemParam> paramList = rehabDeviceInfo.getParamList();
                            for (int i = 0; i < paramList.size(); i++) {
                                RehabItemParam rehabItemParam = paramList.get(i);
                                ServiceParamItemBean paramItemBean = new ServiceParamItemBean();
                                paramItemBean.rehabItemParam = rehabItemParam;
                                if (prescriptionItemParamList != null) {
                                    //从所有的处方项里根据paramId查找到对应的处方项
                                    for (int m = 0; m < prescriptionItemParamList.size(); m++) {
                                        //与现在处理的rehabItemParam相匹配的prescriptionItemParam
                                        PrescriptionItemParam prescriptionItemParam = prescriptionItemParamList.get(m);
                                        String rehabItemId = rehabItemParam.getId();
                                        Integer type = prescriptionItemParam.getParamId();
                                        int rehabParamId = Integer.parseInt(rehabItemId);
                                        if (rehabParamId == type) {
                                            paramItemBean.prescriptionItemParam = prescriptionItemParam;
                                            break;
                                        }
                                    }
                                }
                                DeviceParamItem deviceParamTitleItem = new DeviceParamItem(paramItemBean, DeviceParamItemAdapter.TYPE_VALUE);
                                deviceParamNameList.add(deviceParamTitleItem);
                            }
                        } else {
                            // A null device hides the device heading, just as an empty device list
                            // does.
                            tv_title2.setVisibility(View.GONE);
                        }
                    }
                } else {
                    tv_title2.setVisibility(View.GONE);
                }

                if (sportList != null && sportList.size() > 0) {
                    for (int j = 0; j < sportList.size(); j++) {
                        RehabSportInfo rehabSportInfo = sportList.get(j);
                        if (rehabSportInfo != null) {
                            List<RehabItemParam> paramList = rehabSportInfo.getParamList();
                            for (int i = 0; i < paramList.size(); i++) {
                                RehabItemParam rehabItemParam = paramList.get(i);
                                ServiceParamItemBean paramItemBean = new ServiceParamItemBean();
                                paramItemBean.rehabItemParam = rehabItemParam;
                                if (prescriptionItemParamList != null) {
                                    //从所有的处方项里根据paramId查找到对应的处方项
                                    for (int m = 0; m < prescriptionItemParamList.size(); m++) {
                                        //与现在处理的rehabItemParam相匹配的prescriptionItemParam
                                        PrescriptionItemParam prescriptionItemParam = prescriptionItemParamList.get(m);
                                        String rehabItemId = rehabItemParam.getId();
                                        Integer type = prescriptionItemParam.getParamId();
                                        int rehabParamId = Integer.parseInt(rehabItemId);
                                        if (rehabParamId == type) {
                                            paramItemBean.prescriptionItemParam = prescriptionItemParam;
                                            break;
                                        }
                                    }
                                }
                                sportParamNameList.add(new SportParamItem(paramItemBean, 1));
                            }
                        }
                    }
                } else {
                    tv_title3.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Builds the rows from a RehabItemInfo, whose rows start with no linked value. It adds the
     * therapy rows, every device and sport parameter to itemCount for the confirm check, and
     * copies the therapy and sport parameter lists into prescriptionItemInfo.
     */
    private void updateParamList(RehabItemInfo rehabItemInfo) {
        if (rehabItemInfo != null) {
            this.checkedRehabItemInfo = rehabItemInfo;
            List<RehabItemParam> rehabItemParamList = rehabItemInfo.getParamList();
            if (rehabItemParamList != null && rehabItemParamList.size() > 0) {
                prescriptionItemInfo.setParamList(rehabItemParamList);
                for (int i = 0; i < rehabItemParamList.size(); i++) {
                    RehabItemParam rehabItemParam = rehabItemParamList.get(i);
                    if (rehabItemParam != null) {
                        ServiceParamItemBean paramItemBean = new ServiceParamItemBean();
                        paramItemBean.rehabItemParam = rehabItemParam;
                        therapyParamNameList.add(new TherapyParamItem(paramItemBean, 0));
                    }
                }
                // Counts every row in therapyParamNameList, including any that were added before.
                // With 3 non-null therapy parameters and an empty list, itemCount rises by 3.
                itemCount += therapyParamNameList.size();
                therapyParamAdapter = new TherapyParamItemAdapter(this, therapyParamNameList);
                rvTherapyParamList.setAdapter(therapyParamAdapter);
                therapyParamAdapter.setOnTitleItemClickListener(new TherapyParamItemAdapter.OnParamItemClickListener() {
                    @Override
                    public void onParamItemClick(int position) {
                        ServiceParamItemBean paramItemBean = therapyParamNameList.get(position).paramItemBean;
                        if (paramItemBean == null) {
                            return;
                        }
                        RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
                        Integer type = rehabItemParam.getType();
                        if (type != null) {
                            if (BizConsts.RehabItemParamTypeEnum.INT.getValue() == type) {
                                showInputDialog(therapyParamAdapter, paramItemBean, position);
                            } else if (BizConsts.RehabItemParamTypeEnum.DOUBLE.getValue() == type) {
                                showInputDialog(therapyParamAdapter, paramItemBean, position);
                            } else if (BizConsts.RehabItemParamTypeEnum.ENUM.getValue() == type) {
                                String id = rehabItemParam.getId();
                                List<RehabItemParamRange> rehabItemParamRanges = RehabItemParamRangeDao.getInstance().queryList(new String[]{id});
                                if (rehabItemParamRanges == null) {
                                    return;
                                }
                                List<SelectBean> selectBeanList = new ArrayList<>();
                                selectBeanList.clear();
                                for (int j = 0; j < rehabItemParamRanges.size(); j++) {
                                    String name1 = rehabItemParamRanges.get(j).getName();
                                    Log.d("PrescriptionParamEditAc", name1);
                                    RehabItemParamRange rehabItemParamRange = rehabItemParamRanges.get(j);
                                    String name = rehabItemParamRange.getName();
                                    Log.d("PrescriptionParamEditAc" + j, name);
                                    selectBeanList.add(new SelectBean(Long.parseLong(rehabItemParamRange.getId()), rehabItemParamRange.getName()));
                                }
                                showSelectTherapyParamList(selectBeanList, therapyParamAdapter, paramItemBean, position);
                            }else if(type == 6){//参数二级分类三级列表范围
                                rehabParamRangeCategories = RehabItemParamRangeParentDao.getInstance().queryListByPid(rehabItemParam.getId());
                                List<RehabParamRangeCategory> rehabParamRangeCategoryList = RehabItemParamRangeParentDao.getInstance().queryList();
                                rehabParamRangePidList = new ArrayList<>();
                                rehabParamRangeParentList = new ArrayList<>();
                                if(rehabParamRangeCategoryList != null && rehabParamRangeCategoryList.size() > 0){
                                    for (int i = 0; i < rehabParamRangeCategoryList.size(); i++) {
                                        RehabParamRangeCategory rehabParamRangeCategory = rehabParamRangeCategoryList.get(i);
                                        String pid = rehabParamRangeCategory.getPid();
                                        if(TextUtils.isEmpty(pid)){//父类
                                            if(!rehabParamRangeParentList.contains(rehabParamRangeCategory)){
                                                rehabParamRangeParentList.add(rehabParamRangeCategory);
                                            }
                                        }else{//子类
                                            if(!rehabParamRangePidList.contains(rehabParamRangeCategory)) {
                                                rehabParamRangePidList.add(rehabParamRangeCategory);
                                            }
                                        }
                                    }
                                }
                                showPartList(therapyParamAdapter,paramItemBean,position);
                            }
                        }
                    }
                });
            }
            List<RehabDeviceInfo> rehabDeviceList = rehabItemInfo.getDeviceList();
            if (rehabDeviceList != null && rehabDeviceList.size() > 0) {
                for (int j = 0; j < rehabDeviceList.size(); j++) {
                    RehabDeviceInfo rehabDeviceInfo = rehabDeviceList.get(j);
                    if (rehabDeviceInfo != null) {
                        String name = rehabDeviceInfo.getName();
                        DeviceParamItem deviceParamTitle = new DeviceParamItem("设备名称: " + name, DeviceParamItemAdapter.TYPE_TITLE);
                        deviceParamNameList.add(deviceParamTitle);
                        List<RehabItemParam> paramList = rehabDeviceInfo.getParamList();
                        for (int i = 0; i < paramList.size(); i++) {
                            RehabItemParam rehabItemParam = paramList.get(i);
                            ServiceParamItemBean paramItemBean = new ServiceParamItemBean();
                            paramItemBean.rehabItemParam = rehabItemParam;
                            DeviceParamItem deviceParamTitleItem = new DeviceParamItem(paramItemBean, DeviceParamItemAdapter.TYPE_VALUE);
                            deviceParamNameList.add(deviceParamTitleItem);
                        }
                        // This adds the device's parameter count, title rows excluded. Two devices
                        // with 2 parameters each make itemCount grow by 4.
                        itemCount += paramList.size();
                    }
                }
            }
            rvDeviceParamList.setLayoutManager(new LinearLayoutManager(this));
            deviceParamItemAdapter = new DeviceParamItemAdapter(this, deviceParamNameList);
            rvDeviceParamList.setAdapter(deviceParamItemAdapter);
            deviceParamItemAdapter.setOnTitleItemClickListener(new DeviceParamItemAdapter.OnParamItemClickListener() {
                @Override
                public void onParamItemClick(int postion) {
                    ServiceParamItemBean paramItemBean = deviceParamNameList.get(postion).paramItemBean;
                    RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
                    if (rehabItemParam != null) {
                        Integer type = rehabItemParam.getType();
                        if (type != null) {
                            if (BizConsts.RehabItemParamTypeEnum.INT.getValue() == type) {
                                showInputDialog(deviceParamItemAdapter, paramItemBean, postion);
                            } else if (BizConsts.RehabItemParamTypeEnum.DOUBLE.getValue() == type) {
                                showInputDialog(deviceParamItemAdapter, paramItemBean, postion);
                            } else if (BizConsts.RehabItemParamTypeEnum.ENUM.getValue() == type) {
                                String id = rehabItemParam.getId();
                                List<RehabItemParamRange> rehabItemParamRanges = RehabItemParamRangeDao.getInstance().queryList(new String[]{id});
                                final List<SelectBean> selectBeanList = new ArrayList<>();
                                selectBeanList.clear();
                                if (rehabItemParamRanges != null) {
                                    for (int j = 0; j < rehabItemParamRanges.size(); j++) {
                                        RehabItemParamRange rehabItemParamRange = rehabItemParamRanges.get(j);
                                        String name = rehabItemParamRange.getName();
                                        Log.d("PrescriptionParamEditAc" + j, name);
                                        selectBeanList.add(new SelectBean(Long.parseLong(rehabItemParamRange.getId()), rehabItemParamRange.getName()));
                                    }
                                }
                                showDeviceParamSelectList(selectBeanList, deviceParamItemAdapter, paramItemBean, postion);
                            }else if(type == 6){//参数二级分类三级列表范围
                                rehabParamRangeCategories = RehabItemParamRangeParentDao.getInstance().queryListByPid(rehabItemParam.getId());
                                List<RehabParamRangeCategory> rehabParamRangeCategoryList = RehabItemParamRangeParentDao.getInstance().queryList();
                                rehabParamRangePidList = new ArrayList<>();
                                rehabParamRangeParentList = new ArrayList<>();
                                if(rehabParamRangeCategoryList != null && rehabParamRangeCategoryList.size() > 0){
                                    for (int i = 0; i < rehabParamRangeCategoryList.size(); i++) {
                                        RehabParamRangeCategory rehabParamRangeCategory = rehabParamRangeCategoryList.get(i);
                                        String pid = rehabParamRangeCategory.getPid();
                                        if(TextUtils.isEmpty(pid)){//父类
                                            if(!rehabParamRangeParentList.contains(rehabParamRangeCategory)){
                                                rehabParamRangeParentList.add(rehabParamRangeCategory);
                                            }
                                        }else{//子类
                                            if(!rehabParamRangePidList.contains(rehabParamRangeCategory)) {
                                                rehabParamRangePidList.add(rehabParamRangeCategory);
                                            }
                                        }
                                    }
                                }
                                // The dialog's confirm redraws therapyParamAdapter at this
                                // position, and the dismiss listener set next redraws the device
                                // row. It can be attached after showPartList because showPartList
                                // assigns the dialog field before it shows it.
                                showPartList(therapyParamAdapter,paramItemBean,postion);
                                final int devicePosition = postion;
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        deviceParamItemAdapter.notifyItemRangeChanged(devicePosition, 1);
                                    }
                                });
                            }
                        }
                    }
                }
            });
            List<RehabSportInfo> rehabSportList = rehabItemInfo.getSportList();
            // The sport adapter is rebuilt only when there are sports. It gets
            // sportParamClickListener, which initView has already set because this method runs
            // only from a reply after onCreate.
            if (rehabSportList != null && rehabSportList.size() > 0) {
                if (rehabSportList != null && rehabSportList.size() > 0) {
                    prescriptionItemInfo.setSportList(rehabSportList);
                    for (int j = 0; j < rehabSportList.size(); j++) {
                        RehabSportInfo rehabSportInfo = rehabSportList.get(j);
                        if (rehabSportInfo != null) {
                            List<RehabItemParam> paramList = rehabSportInfo.getParamList();
                            for (int i = 0; i < paramList.size(); i++) {
                                RehabItemParam rehabItemParam = paramList.get(i);
                                ServiceParamItemBean paramItemBean = new ServiceParamItemBean();
                                paramItemBean.rehabItemParam = rehabItemParam;
                                sportParamNameList.add(new SportParamItem(paramItemBean, 1));
                            }
                            // Each sport adds its parameter count. Two sports with 2
                            // parameters each make itemCount grow by 4.
                            itemCount += paramList.size();
                        }
                    }
                    rvSportParamList.setLayoutManager(new LinearLayoutManager(this));
                    sportParamAdapter = new SportParamItemAdapter(this, sportParamNameList);
                    rvSportParamList.setAdapter(sportParamAdapter);
                    sportParamAdapter.setOnTitleItemClickListener(sportParamClickListener);
                }
            }
        }
    }

    /**
     * Registers the reply handlers for the two detail requests that initData can send. Only the
     * prescription detail reply is filtered by requestId; the rehab item reply is applied whenever
     * it succeeds.
     */
    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        registerMsgReceiver(CommonAPI.API_PRESCRIPTION_ITEM_PARAM_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                final Bundle data = msg.getData();
                final String error_code = (String) data.get("error_code");
                final int requestId = data.getInt("requestId", 0);
                if (PrescriptionParamEditActivity.this.requestId != requestId) {//非本页面发起的请求不处理
                    return;
                }
                if (isMsgOK(msg)) {//信息没有错误
                    InfoRes rs = (InfoRes) msg.obj;
                    final PrescriptionItemInfo prescriptionItemInfo = (PrescriptionItemInfo) rs.getInfo();
                    // updateList rebuilds the therapy adapter itself. The device and sport
                    // adapters were built in initView over the lists that updateList has just
                    // appended to, so they are only told to redraw.
                    updateList(prescriptionItemInfo);
                    deviceParamItemAdapter.notifyDataSetChanged();
                    sportParamAdapter.notifyDataSetChanged();
                    hideWaitDialog();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    // On error the code from the message is shown as a tip, and no rows are added.
                    BaseConstant.showTipInfo(PrescriptionParamEditActivity.this, error_code);

                }
            }
        });
        registerMsgReceiver(CommonAPI.API_REHAB_ITEM_INFO_GET, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                final Bundle data = msg.getData();
                final String error_code = (String) data.get("error_code");
                if (isMsgOK(msg)) {//信息没有错误
                    InfoRes rs = (InfoRes) msg.obj;
                    // Setting rehabItemInfo turns on the item-count check in the confirm button.
                    rehabItemInfo = (RehabItemInfo) rs.getInfo();
                    updateParamList(rehabItemInfo);
                    hideWaitDialog();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    BaseConstant.showTipInfo(PrescriptionParamEditActivity.this, error_code);
                }
            }
        });
    }

    /**
     * Shows the bottom-sheet three-column picker for type-6 parameters. The click handler must
     * first fill rehabParamRangeParentList and rehabParamRangePidList. At least one top-level
     * category must exist, because setCountry reads index 0 without a check.
     */
    public void showPartList(final TherapyParamItemAdapter therapyParamAdapter, final ServiceParamItemBean paramItemBean, final int position) {
        RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
        final Integer type = rehabItemParam.getType();
        final String paramId = rehabItemParam.getId();
        // One pending item per dialog; the confirm handler fills it from checkedItemParamRange.
        final PrescriptionItemParam prescriptionItemParam = new PrescriptionItemParam();
        // A new Dialog and layout are made on every call and stored in the fields, so the column
        // helpers below always work on this dialog's views.
        dialog = new Dialog(this,R.style.ActionSheetDialogStyle);
        View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
        lv_continent = rootView.findViewById(R.id.lv_continent);
        lv_country = rootView.findViewById(R.id.lv_country);
        lv_province = rootView.findViewById(R.id.lv_province);
        tv_cancel = rootView.findViewById(R.id.tv_cancel);
        tv_confirm = rootView.findViewById(R.id.tv_confirm);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a third-column choice the tap is ignored and the dialog stays open.
                if (checkedItemParamRange == null) {
                    return;
                }
                isChange = true;
                // The row bean gets the range id as its record. The PrescriptionItemParam sent
                // back gets the range name as its record and the range id as its id.
                // checkedItemParamRange is the first range of the current third column unless a
                // row was tapped. When that column was empty at open, it is null and nothing is
                // stored.
                paramItemBean.setRecord(checkedItemParamRange.getId());
                // The row bean takes the range's own paramId, while the outgoing item takes the
                // tapped parameter's id; both must parse as integers.
                paramItemBean.setParamId(Integer.valueOf(checkedItemParamRange.getParamId()));
                prescriptionItemParam.setId(checkedItemParamRange.getId());
                prescriptionItemParam.setRecord(checkedItemParamRange.getName());
                prescriptionItemParam.setType(type);
                prescriptionItemParam.setParamId(Integer.valueOf(paramId));
                paramItemBean.prescriptionItemParam = prescriptionItemParam;
                addItemParam(prescriptionItemParam);
                if (prescriptionItemParamList1 != null && prescriptionItemParamList1.size() > 0) {
                    for (int i = 0; i < prescriptionItemParamList1.size(); i++) {
                        PrescriptionItemParam itemParam = prescriptionItemParamList1.get(i);
                        if (paramId.equals(itemParam.getParamId() + "")) {
                            prescriptionItemParamList1.set(i, prescriptionItemParam);
                        }
                    }
                }
                therapyParamAdapter.notifyItemRangeChanged(position, 1);
                dialog.dismiss();
            }
        });

        // Order matters: setCountry reads the first category of the first column, and setProvince
        // reads the second column that setCountry has just filled.
        setContinent(lv_continent);
        setCountry();
        setProvince();
        dialog.setContentView(rootView);

        Window dialogWindow = dialog.getWindow();
        if (dialogWindow == null) {
            // Without a window the dialog is built but never shown.
            return;
        }
        // Anchors the sheet to the bottom edge with no vertical offset.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * Fills the third column with the ranges of the first second-level category, and makes the
     * first of them the current choice, or null when there is none.
     */
    private void setProvince() {
        // The third column is read before the second column is de-duplicated. removeDuplicate
        // works in place and returns the same list object.
        threeParamRangeList = twoParamRangeList.isEmpty() ? new ArrayList<RehabItemParamRange>() : getSubList(twoParamRangeList.get(0).getId());
        twoParamRangeList = removeDuplicate(twoParamRangeList);
        provinceAdapter = new LevelThreeListViewAdapter(PrescriptionParamEditActivity.this, threeParamRangeList);
        provinceAdapter.notifyDataSetChanged();
        lv_province.smoothScrollToPosition(0);
        lv_province.setAdapter(provinceAdapter);
        if (threeParamRangeList != null && threeParamRangeList.size() > 0) {
            checkedItemParamRange = threeParamRangeList.get(0);
        } else {
            checkedItemParamRange = null;
        }
        provinceAdapter.setOnItemClickListener(new LevelThreeListViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Reads the field at tap time, so it follows the list that the latest first- or
                // second-column tap stored there.
                checkedItemParamRange = threeParamRangeList.get(position);
            }
        });
    }

    /**
     * Fills the second column with the children of the first top-level category. A category counts
     * as a child when its pid equals that parent's id.
     */
    private void setCountry() {
        twoParamRangeList.clear();
        String pid = rehabParamRangeParentList.get(0).getId();
        for (int i = 0; i < rehabParamRangePidList.size(); i++) {
            RehabParamRangeCategory rehabParamRangeCategory = rehabParamRangePidList.get(i);
            String positionId = rehabParamRangeCategory.getPid();
            if (pid.equals(positionId)) {
                twoParamRangeList.add(rehabParamRangeCategory);
            }
        }
        countryAdapter = new LevelSubListViewAdapter(PrescriptionParamEditActivity.this, twoParamRangeList);
        if (!twoParamRangeList.isEmpty()) {
            // A row is marked as selected only when there is at least one category to mark.
            countryAdapter.setSelectedPositionNoNotify(countryPosition, twoParamRangeList);
        }
        lv_country.setAdapter(countryAdapter);

        countryAdapter.setOnItemClickListener(new LevelSubListViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // A tap recomputes the third column from the tapped category, de-duplicates it,
                // and resets the current choice to its first range, or to null when it has none.
                threeParamRangeList.clear();
                if (!twoParamRangeList.isEmpty()) {
                    String positionId = twoParamRangeList.get(position).getId();
                    threeParamRangeList = getSubList(positionId);
                    threeParamRangeList = removeDuplicateRehabItemParamRange(threeParamRangeList);
                    checkedItemParamRange = threeParamRangeList.isEmpty() ? null : threeParamRangeList.get(0);
                    provinceAdapter.notifyDataSetChanged();
                    provinceAdapter.setSelectedPositionNoNotify(0, threeParamRangeList);
                    lv_province.smoothScrollToPosition(0);
                } else {
                    provinceAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Shows the top-level categories. A tap rebuilds the second column for the tapped category and
     * the third column for that category's first child, then resets the current choice. With no
     * top-level categories, the column gets no adapter.
     */
    private void setContinent(ListView lv_continent) {
        if (!rehabParamRangeParentList.isEmpty()) {
            continentAdapter = new LevelListViewAdapter(PrescriptionParamEditActivity.this, rehabParamRangeParentList);
            continentAdapter.setSelectedPositionNoNotify(continentPosition, rehabParamRangeParentList);
            lv_continent.setAdapter(continentAdapter);
            continentAdapter.setOnItemClickListener(new LevelListViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    twoParamRangeList.clear();
                    RehabParamRangeCategory category = rehabParamRangeParentList.get(position);
                    String positionId= category.getId();
                    // A category with an empty id gets an empty second column.
                    if(!TextUtils.isEmpty(positionId)){
                        for (int i = 0; i < rehabParamRangePidList.size(); i++) {
                            RehabParamRangeCategory rehabParamRangeCategory = rehabParamRangePidList.get(i);
                            String positionId1 = rehabParamRangeCategory.getPid();
                            if(positionId.equals(positionId1)){
                                twoParamRangeList.add(rehabParamRangeCategory);
                            }
                        }
                    }

                    twoParamRangeList = removeDuplicate(twoParamRangeList);
                    if (!twoParamRangeList.isEmpty()) {
                        countryAdapter.notifyDataSetChanged();
                        countryAdapter.setSelectedPositionNoNotify(0, twoParamRangeList);
                        lv_country.smoothScrollToPosition(0);
                    } else {
                        countryAdapter.notifyDataSetChanged();
                    }
                    threeParamRangeList.clear();

                    if (!twoParamRangeList.isEmpty()) {
                        String position2 = twoParamRangeList.get(0).getId();
                        threeParamRangeList = getSubList(position2);
                        provinceAdapter.notifyDataSetChanged();
                        threeParamRangeList = removeDuplicateRehabItemParamRange(threeParamRangeList);
                        provinceAdapter.setSelectedPositionNoNotify(0, threeParamRangeList);
                        lv_province.smoothScrollToPosition(0);
                    } else {
                        provinceAdapter.notifyDataSetChanged();
                    }
                    // With an empty third column the choice becomes null, so the confirm button
                    // ignores taps until a category with ranges is chosen.
                    checkedItemParamRange = threeParamRangeList.isEmpty() ? null : threeParamRangeList.get(0);
                }
            });
        }
    }

    /**
     * Looks up the ranges of one second-level category in two steps: the relation table gives the
     * category's range ids, and each id is looked up in the child range table. Ranges come back in
     * relation-row order, and a category with no relation rows gives an empty list.
     */
    private List<RehabItemParamRange> getSubList(String id) {
        List<RehabItemParamRange> rehabParamRanges = new ArrayList<>();
        List<RehabParamRangeCategoryRel> rehabParamRangeCategoryRels = RehabItemParamRangeMapRelationDao.getInstance().queryListByCategoryId(new String[]{id});
        if(rehabParamRangeCategoryRels != null && rehabParamRangeCategoryRels.size() > 0){
            for (int i = 0; i < rehabParamRangeCategoryRels.size(); i++) {
                RehabParamRangeCategoryRel rehabParamRangeCategoryRel = rehabParamRangeCategoryRels.get(i);
                String rangId = rehabParamRangeCategoryRel.getRangeId();
                RehabItemParamRange rehabParamRange = RehabItemParamRangeChildDao.getInstance().queryByChildId(new String[]{rangId});
                rehabParamRanges.add(rehabParamRange);
            }
        }
        return rehabParamRanges;

    }

    /**
     * Removes in place every later category that has the same id or the same name as an earlier
     * one, keeps the first occurrence, and returns the same list. Example: [A(id 1, "x"), B(id 2,
     * "x"), C(id 1, "y")] ends as [A]; C goes for its id and B for its name. Ids and names must be
     * non-null.
     */
    public List removeDuplicate(List<RehabParamRangeCategory> list) {
        for (int i = 0; i < list.size() - 1; i++) {
            // j runs from the end down toward i, so a removal never skips an entry that has not
            // been checked yet.
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).getId().equals(list.get(i).getId()) || list.get(j).getName().equals(list.get(i).getName())) {
                    list.remove(j);
                }
            }
        }
        return list;
    }
    /**
     * Same in-place rule for ranges: a later range with an equal id or name is dropped and the
     * first one is kept, in the list passed in.
     */
    public List removeDuplicateRehabItemParamRange(List<RehabItemParamRange> list) {
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).getId().equals(list.get(i).getId()) || list.get(j).getName().equals(list.get(i).getName())) {
                    list.remove(j);
                }
            }
        }
        return list;
    }
}
