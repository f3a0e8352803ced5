/*
 * Lets the user fill in or change the values of one prescription item's parameters, shown in three
 * lists: item parameters, device parameters grouped under device title rows, and sport parameters.
 * The item arrives as a serialized PrescriptionItemInfo extra; updateList turns its parameters
 * into rows and attaches any saved PrescriptionItemParam whose paramId matches. Tapping a row
 * branches on the parameter's type: INT and DOUBLE open a text dialog, ENUM opens a one-column
 * picker fed from RehabItemParamRangeDao, and type 6 opens a three-level cascade dialog. Each
 * confirmed value becomes a new PrescriptionItemParam that goes into the session list through
 * addItemParam and replaces any saved entry with the same parameter id. The title-bar confirm
 * returns the saved list if it has entries, otherwise the session list, under the "data" extra.
 * The isChange flag decides whether leaving asks before discarding.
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
 * Activity built on BaseListActivity. Its fields are shared state: the three row click handlers,
 * the pickers and the cascade dialog all read and write them, so only one picker or dialog's data
 * is held at a time.
 */
public class TaskParamEditNewActivity extends BaseListActivity {

    /**
     * Recycler views for the item, device and sport sections. initData finds them before
     * updateList needs them.
     */
    private RecyclerView rvTherapyParamList;
    private RecyclerView rvDeviceParamList;
    private RecyclerView rvSportParamList;
    /**
     * Holds both device title rows (TYPE_TITLE, built from a display string) and parameter rows
     * (TYPE_VALUE, built from a ServiceParamItemBean), in that order for each device.
     */
    private List<DeviceParamItem> deviceParamNameList = new ArrayList<>();
    /**
     * Item parameter rows. Each one is built with the second constructor argument 0.
     */
    private List<TherapyParamItem> therapyParamNameList = new ArrayList<>();
    /**
     * Sport parameter rows, flattened across all sports, each built with the second constructor
     * argument 1.
     */
    private List<SportParamItem> sportParamNameList = new ArrayList<>();
    /**
     * Item being edited, taken from the launching intent. updateParamList also writes fetched
     * parameter and sport lists back into it.
     */
    private PrescriptionItemInfo prescriptionItemInfo;
    /**
     * Saved parameter values of the item. Every confirm on this screen replaces each entry whose
     * paramId matches the edited row's id. When it is non-empty, this list is the one returned.
     */
    private List<PrescriptionItemParam> prescriptionItemParamList1;
    /**
     * Raw lists copied out of the item by updateList and then turned into rows.
     */
    private List<RehabItemParam> paramList;
    private List<RehabDeviceInfo> deviceList;
    private List<RehabSportInfo> sportList;
    private DeviceParamItemAdapter deviceParamItemAdapter;
    private SportParamItemAdapter sportParamAdapter;
    /**
     * Sport row click handler, kept in a field so updateParamList can attach it to the new sport
     * adapter it creates.
     */
    private SportParamItemAdapter.OnParamItemClickListener sportParamClickListener;
    private TextView tv_title1;
    private TextView tv_title2;
    private TextView tv_title3;
    /**
     * The picker that is currently open. It is reassigned on every opening, and the confirm and
     * cancel buttons of the custom layout act on whatever this field holds when they are clicked.
     */
    private OptionsPickerView pvCustomOptions;
    private int checkedIndex;
    private TherapyParamItemAdapter therapyParamAdapter;
    /**
     * Set to true by any confirm in a dialog or picker. It decides whether cancel, back and the
     * back key ask before leaving, and whether the title-bar confirm sends a result at all.
     */
    private boolean isChange = false;
    private int checkedPosition = -1;
    /**
     * Values confirmed on this screen, one per param (addItemParam). It is returned when the item
     * had no saved params.
     */
    List<PrescriptionItemParam> prescriptionItemParamList = new ArrayList<>();
    /**
     * Set when an API_REHAB_ITEM_INFO_GET reply arrives. When it is non-null and itemCount is
     * positive, the title-bar confirm checks how many values the session list holds.
     */
    private RehabItemInfo rehabItemInfo;
    private List<RehabParamRangeCategory> rehabParamRangeCategories;
    /**
     * Categories whose pid is non-empty, so second-level entries. This list is rebuilt from the
     * DAO on every type-6 row tap.
     */
    private List<RehabParamRangeCategory> rehabParamRangePidList;
    /**
     * Categories with an empty pid, which are the top-level entries of the cascade dialog. The
     * dialog reads the first of them, so this list must hold at least one.
     */
    private List<RehabParamRangeCategory> rehabParamRangeParentList;
    /**
     * Cascade dialog opened by showPartList. Its cancel and confirm buttons dismiss it through
     * this field.
     */
    private Dialog dialog;
    /**
     * The three list views of the cascade dialog, looked up again on each showPartList call.
     */
    ListView lv_continent;
    ListView lv_country;
    ListView lv_province;
    /**
     * Count of editable parameters that updateParamList adds up from item, device and sport lists.
     * It only ever grows, and the title-bar confirm compares it with the size of the session list.
     */
    int itemCount = 0;
    /**
     * Cancel and confirm buttons of the cascade dialog, reassigned on each opening.
     */
    TextView tv_cancel;
    TextView tv_confirm;
    private LevelListViewAdapter cityAdapter;
    /**
     * Adapters for the first, second and third cascade levels. The first- and second-level click
     * handlers use countryAdapter and provinceAdapter, so setCountry and setProvince must have run
     * before any tap.
     */
    private LevelListViewAdapter continentAdapter;
    private LevelSubListViewAdapter countryAdapter;
    private LevelThreeListViewAdapter provinceAdapter;
    /**
     * Starting highlighted index for the first level (continentPosition) and second level
     * (countryPosition) when the dialog opens.
     */
    private int continentPosition = 0;
    private int countryPosition = 0;
    private int provincePosition = 0;
    private int cityPosition = 0;
    /**
     * Second-level categories under the chosen top-level entry. setCountry and the first-level
     * click clear and refill it. removeDuplicate returns the same list object, so reassigning the
     * field from it keeps the same instance.
     */
    List<RehabParamRangeCategory> twoParamRangeList = new ArrayList<>();
    /**
     * Ranges of the chosen second-level category. The second-level click replaces it with a fresh
     * list from getSubList and hands that list to provinceAdapter.
     */
    private List<RehabItemParamRange> threeParamRangeList = new ArrayList<>();
    /**
     * Compared with the requestId in API_PRESCRIPTION_ITEM_PARAM_SHOW replies. A reply carrying
     * any other id is dropped.
     */
    private int requestId;
    private int countryNumber = -1;
    private int provinceNumber = -1;
    private long countryTime = 0;
    private long provinceTime = 0;
    /**
     * Range chosen in the third level. It goes back to null whenever the first or second level is
     * tapped or setProvince runs, and the cascade confirm refuses to proceed while it is null.
     */
    private RehabItemParamRange checkedItemParamRange;

    /**
     * Runs initData before initView. initData finds the views and fills the row lists through
     * updateList; initView then wraps those filled lists in adapters and replaces the item adapter
     * that updateList set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_param_edit);
        initData();
        initView();
    }

    /**
     * Reads the PrescriptionItemInfo from the "service_param_info" extra, keeps its saved
     * parameter list, and builds the rows from it.
     */
    private void initData() {
        rvTherapyParamList = (RecyclerView) findViewById(R.id.rv_therapy_param);
        rvDeviceParamList = (RecyclerView) findViewById(R.id.rv_device_param);
        rvSportParamList = (RecyclerView) findViewById(R.id.rv_sport_param);
        tv_title3 = (TextView) findViewById(R.id.tv_title3);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        tv_title1 = (TextView) findViewById(R.id.tv_title1);
        Serializable service_param_info = getIntent().getSerializableExtra("service_param_info");
        prescriptionItemInfo = (PrescriptionItemInfo) service_param_info;
        // updateList assigns this same list again from the same item.
        prescriptionItemParamList1 = prescriptionItemInfo.getPrescriptionItemParamList();
        prescriptionItemInfo.getId();
        prescriptionItemInfo.getPrescriptionItemId();
        if (prescriptionItemInfo != null) {
            updateList(prescriptionItemInfo);
        }
    }

    /**
     * Sets up the title bar with a cancel button on the left and a confirm button on the right. It
     * then gives each of the three lists a layout manager, an adapter and a click handler that
     * branches on the parameter type.
     */
    private void initView() {
        initTitle("编辑参数");
        // The left tool slot is used as a text button for cancel, so its color, text and padding
        // are set here by hand.
        Button btnCancel = (Button) mTitleBar.setLeftTool(TitleBar.TOOL_NEXT);
        btnCancel.setTextColor(Color.parseColor("#333333"));
        btnCancel.setText(R.string.cancel);
        btnCancel.setPadding(-60, 0, 40, 0);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After an edit, leaving asks first. The positive choice finishes without setting
                // a result, and the negative choice keeps the screen open.
                if (isChange) {
                    BaseDialog.showCommonDialog(TaskParamEditNewActivity.this, R.string.presentation,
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
                    // With no edits the activity finishes without calling setResult, so the caller
                    // gets Android's default RESULT_CANCELED.
                    finish();
                }
            }
        });
        // Confirm button. It returns the edited values only when something was changed.
        Button btnRight = (Button) mTitleBar.setRightTool(TitleBar.TOOL_NEXT);
        btnRight.setTextColor(Color.parseColor("#FFB858"));
        btnRight.setText(R.string.confirm);
        btnRight.setPadding(40, 0, 60, 0);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without any edit the screen just closes, and no "data" extra is sent.
                if (isChange) {
                    Intent intent = new Intent();
                    // Saved-list path. Every saved entry must have a non-empty record, and the
                    // first empty one shows a toast and keeps the screen open. For example, with
                    // three entries where the second has record "", nothing is returned.
                    if (prescriptionItemParamList1 != null && prescriptionItemParamList1.size() > 0) {
                        for (int i = 0; i < prescriptionItemParamList1.size(); i++) {
                            PrescriptionItemParam rehabItemParam = prescriptionItemParamList1.get(i);
                            String record = rehabItemParam.getRecord();
                            boolean empty = TextUtils.isEmpty(record);
                            if (empty) {
                                Toast.makeText(TaskParamEditNewActivity.this, "数据未填写完成,请填写完整数据", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // This list already carries the edits, because each confirm replaced the
                        // saved entry that has the same paramId.
                        intent.putExtra("data", (Serializable) prescriptionItemParamList1);
                    } else {
                        // Session-list path. Completeness is checked only after an item-info reply
                        // has set rehabItemInfo and itemCount. The list must hold at least
                        // itemCount - 1 entries: with itemCount 5, three entries are rejected and
                        // four are accepted.
                        if (rehabItemInfo != null && itemCount > 0) {
                            if (prescriptionItemParamList != null) {
                                if (prescriptionItemParamList.size() < itemCount - 1) {
                                    Toast.makeText(TaskParamEditNewActivity.this, "数据未填写完成,请填写完整数据", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                        // Returns the session list, which addItemParam keeps at one entry per
                        // parameter. It may be empty when no count was set.
                        intent.putExtra("data", (Serializable) prescriptionItemParamList);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    finish();
                }
            }
        });

        // Item parameter list. These rows have no title rows, so the clicked position indexes
        // straight into therapyParamNameList.
        rvTherapyParamList.setLayoutManager(new LinearLayoutManager(this));
        therapyParamAdapter = new TherapyParamItemAdapter(this, therapyParamNameList);
        rvTherapyParamList.setAdapter(therapyParamAdapter);
        therapyParamAdapter.setOnTitleItemClickListener(new TherapyParamItemAdapter.OnParamItemClickListener() {
            @Override
            public void onParamItemClick(int position) {
                TherapyParamItem therapyParamItem = therapyParamNameList.get(position);
                ServiceParamItemBean paramItemBean = therapyParamItem.paramItemBean;
                RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
                // A parameter with no type opens nothing.
                Integer type = rehabItemParam.getType();
                if (type != null) {
                    //输入框int类型
                    int value = BizConsts.RehabItemParamTypeEnum.INT.getValue();
                    // Comparing the int with the Integer unboxes type. A null was already ruled
                    // out above.
                    if (value == type) {
                        showInputDialog(therapyParamAdapter, paramItemBean, position);
                    } else {
                        //输入框double类型
                        int value1 = BizConsts.RehabItemParamTypeEnum.DOUBLE.getValue();
                        if (value1 == type) {
                            showInputDialog(therapyParamAdapter, paramItemBean, position);
                        } else {
                            //选择器
                            int value2 = BizConsts.RehabItemParamTypeEnum.ENUM.getValue();
                            if (value2 == type) {
                                // The DAO takes its query arguments as an array, here just this
                                // parameter's id.
                                String[] split = {rehabItemParam.getId()};
                                List<RehabItemParamRange> rehabItemParamRanges = RehabItemParamRangeDao.getInstance().queryList(split);
                                // When the query returns null no picker opens. An empty list still
                                // opens an empty picker.
                                if (rehabItemParamRanges != null) {
                                    ArrayList<SelectBean> selectBeans = new ArrayList<>();
                                    selectBeans.clear();
                                    for (int i = 0; i < rehabItemParamRanges.size(); i++) {
                                        String name = rehabItemParamRanges.get(i).getName();
                                        Log.d("PrescriptionParamEditAc", name);
                                        RehabItemParamRange rehabItemParamRange = rehabItemParamRanges.get(i);
                                        Log.d("PrescriptionParamEditAc" + i, rehabItemParamRange.getName());
                                        // Each choice is keyed by its range id parsed as a long,
                                        // so a range id that is not numeric throws
                                        // NumberFormatException.
                                        selectBeans.add(new SelectBean(Long.parseLong(rehabItemParamRange.getId()), rehabItemParamRange.getName()));
                                    }
                                    showSelectTherapyParamList(selectBeans, therapyParamAdapter, paramItemBean, position);
                                }
                            } else {
                                //级联选择器
                                if (type == 6) {
                                    rehabParamRangeCategories = RehabItemParamRangeParentDao.getInstance().queryListByPid(rehabItemParam.getId());
                                    // Loads every category and splits it by pid: an empty pid
                                    // marks a top-level entry and any other pid marks a child. The
                                    // contains checks use the category's equals, so an equal
                                    // category is added once.
                                    List<RehabParamRangeCategory> rehabParamRangeCategories1 = RehabItemParamRangeParentDao.getInstance().queryList();
                                    rehabParamRangePidList = new ArrayList<>();
                                    rehabParamRangeParentList = new ArrayList<>();
                                    if (rehabParamRangeCategories1 != null && rehabParamRangeCategories1.size() > 0) {
                                        for (int i = 0; i < rehabParamRangeCategories1.size(); i++) {
                                            RehabParamRangeCategory rangeCategory = rehabParamRangeCategories1.get(i);
                                            String pid = rangeCategory.getPid();
                                            if (TextUtils.isEmpty(pid)) {
                                                if (!rehabParamRangeParentList.contains(rangeCategory)) {
                                                    rehabParamRangeParentList.add(rangeCategory);
                                                }
                                            } else {
                                                if (!rehabParamRangePidList.contains(rangeCategory)) {
                                                    rehabParamRangePidList.add(rangeCategory);
                                                }
                                            }
                                        }
                                    }
                                    showPartList(therapyParamAdapter, paramItemBean, position);
                                }
                            }
                        }
                    }
                }
            }
        });

        // Device parameter list. Its rows include device title rows, and the handler below reads
        // paramItemBean from whichever row was tapped.
        rvDeviceParamList.setLayoutManager(new LinearLayoutManager(this));
        deviceParamItemAdapter = new DeviceParamItemAdapter(this, deviceParamNameList);
        rvDeviceParamList.setAdapter(deviceParamItemAdapter);
        deviceParamItemAdapter.setOnTitleItemClickListener(new DeviceParamItemAdapter.OnParamItemClickListener() {
            @Override
            public void onParamItemClick(int position) {
                DeviceParamItem deviceParamItem = deviceParamNameList.get(position);
                ServiceParamItemBean paramItemBean = deviceParamItem.paramItemBean;
                RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
                // Unlike the item handler, this one checks for a missing parameter before reading
                // its type.
                if (rehabItemParam != null) {
                    Integer type = rehabItemParam.getType();
                    if (type != null) {
                        //输入框int类型
                        int value = BizConsts.RehabItemParamTypeEnum.INT.getValue();
                        if (value == type) {
                            showInputDialog(deviceParamItemAdapter, paramItemBean, position);
                        } else {
                            //输入框double类型
                            int value1 = BizConsts.RehabItemParamTypeEnum.DOUBLE.getValue();
                            if (value1 == type) {
                                showInputDialog(deviceParamItemAdapter, paramItemBean, position);
                            } else {
                                //选择器
                                int value2 = BizConsts.RehabItemParamTypeEnum.ENUM.getValue();
                                if (value2 == type) {
                                    String[] split = {rehabItemParam.getId()};
                                    List<RehabItemParamRange> rehabItemParamRanges = RehabItemParamRangeDao.getInstance().queryList(split);
                                    // The choice list is created before the null check, so when
                                    // the DAO returns null an empty picker still opens.
                                    ArrayList<SelectBean> selectBeans = new ArrayList<>();
                                    selectBeans.clear();
                                    if (rehabItemParamRanges != null) {
                                        for (int i = 0; i < rehabItemParamRanges.size(); i++) {
                                            RehabItemParamRange rehabItemParamRange = rehabItemParamRanges.get(i);
                                            Log.d("PrescriptionParamEditAc" + i, rehabItemParamRange.getName());
                                            selectBeans.add(new SelectBean(Long.parseLong(rehabItemParamRange.getId()), rehabItemParamRange.getName()));
                                        }
                                    }
                                    showDeviceParamSelectList(selectBeans, deviceParamItemAdapter, paramItemBean, position);
                                } else {
                                    //级联选择器
                                    if (type == 6) {
                                        rehabParamRangeCategories = RehabItemParamRangeParentDao.getInstance().queryListByPid(rehabItemParam.getId());
                                        List<RehabParamRangeCategory> rehabParamRangeCategories1 = RehabItemParamRangeParentDao.getInstance().queryList();
                                        rehabParamRangePidList = new ArrayList<>();
                                        rehabParamRangeParentList = new ArrayList<>();
                                        if (rehabParamRangeCategories1 != null && rehabParamRangeCategories1.size() > 0) {
                                            for (int i = 0; i < rehabParamRangeCategories1.size(); i++) {
                                                RehabParamRangeCategory rangeCategory = rehabParamRangeCategories1.get(i);
                                                String pid = rangeCategory.getPid();
                                                if (TextUtils.isEmpty(pid)) {
                                                    if (!rehabParamRangeParentList.contains(rangeCategory)) {
                                                        rehabParamRangeParentList.add(rangeCategory);
                                                    }
                                                } else {
                                                    if (!rehabParamRangePidList.contains(rangeCategory)) {
                                                        rehabParamRangePidList.add(rangeCategory);
                                                    }
                                                }
                                            }
                                        }
                                        showPartList(deviceParamItemAdapter, paramItemBean, position);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        // Sport parameter list. The click handler is also stored in sportParamClickListener by the
        // assignment inside the call.
        rvSportParamList.setLayoutManager(new LinearLayoutManager(this));
        sportParamAdapter = new SportParamItemAdapter(this, sportParamNameList);
        rvSportParamList.setAdapter(sportParamAdapter);
        sportParamAdapter.setOnTitleItemClickListener(sportParamClickListener = new SportParamItemAdapter.OnParamItemClickListener() {
            @Override
            public void onParamItemClick(int position) {
                SportParamItem sportParamItem = sportParamNameList.get(position);
                ServiceParamItemBean paramItemBean = sportParamItem.paramItemBean;
                RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
                if (rehabItemParam != null) {
                    Integer type = rehabItemParam.getType();
                    if (type != null) {
                        //输入框int类型
                        int value = BizConsts.RehabItemParamTypeEnum.INT.getValue();
                        if (value == type) {
                            showInputDialog(sportParamAdapter, paramItemBean, position);
                        } else {
                            //输入框double类型
                            int value1 = BizConsts.RehabItemParamTypeEnum.DOUBLE.getValue();
                            if (value1 == type) {
                                showInputDialog(sportParamAdapter, paramItemBean, position);
                            } else {
                                //选择器
                                int value2 = BizConsts.RehabItemParamTypeEnum.ENUM.getValue();
                                if (value2 == type) {
                                    String[] split = {rehabItemParam.getId()};
                                    List<RehabItemParamRange> rehabItemParamRanges = RehabItemParamRangeDao.getInstance().queryList(split);
                                    ArrayList<SelectBean> selectBeans = new ArrayList<>();
                                    selectBeans.clear();
                                    if (rehabItemParamRanges != null) {
                                        for (int i = 0; i < rehabItemParamRanges.size(); i++) {
                                            RehabItemParamRange rehabItemParamRange = rehabItemParamRanges.get(i);
                                            Log.d("PrescriptionParamEditAc" + i, rehabItemParamRange.getName());
                                            selectBeans.add(new SelectBean(Long.parseLong(rehabItemParamRange.getId()), rehabItemParamRange.getName()));
                                        }
                                    }
                                    showSportParamSelectList(selectBeans, sportParamAdapter, paramItemBean, position);
                                } else {
                                    //级联选择器
                                    if (type == 6) {
                                        rehabParamRangeCategories = RehabItemParamRangeParentDao.getInstance().queryListByPid(rehabItemParam.getId());
                                        List<RehabParamRangeCategory> rehabParamRangeCategories1 = RehabItemParamRangeParentDao.getInstance().queryList();
                                        rehabParamRangePidList = new ArrayList<>();
                                        rehabParamRangeParentList = new ArrayList<>();
                                        if (rehabParamRangeCategories1 != null && rehabParamRangeCategories1.size() > 0) {
                                            for (int i = 0; i < rehabParamRangeCategories1.size(); i++) {
                                                RehabParamRangeCategory rangeCategory = rehabParamRangeCategories1.get(i);
                                                String pid = rangeCategory.getPid();
                                                if (TextUtils.isEmpty(pid)) {
                                                    if (!rehabParamRangeParentList.contains(rangeCategory)) {
                                                        rehabParamRangeParentList.add(rangeCategory);
                                                    }
                                                } else {
                                                    if (!rehabParamRangePidList.contains(rangeCategory)) {
                                                        rehabParamRangePidList.add(rangeCategory);
                                                    }
                                                }
                                            }
                                        }
                                        showPartList(sportParamAdapter, paramItemBean, position);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * One-column picker for an ENUM sport parameter. Unlike the item and device pickers, the row's
     * record gets the option's display text, not its id, and the row's prescriptionItemParam is
     * not set.
     */
    private void showSportParamSelectList(List<SelectBean> hospitalList, SportParamItemAdapter sportParamAdapter,
                                          ServiceParamItemBean paramItemBean, int position) {
        // A null choice list opens nothing.
        if (hospitalList == null) {
            return;
        }
        String record = paramItemBean.getRecord();
        // Finds the option whose name equals the row's current record. The picker below still
        // opens at the first option.
        for (int i = 0; i < hospitalList.size(); i++) {
            String name = hospitalList.get(i).getName();
            if (name.equals(record)) {
                checkedIndex = i;
                break;
            }
        }
        RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
        Integer type = rehabItemParam.getType();
        String id = rehabItemParam.getId();
        // Filled in by the select callback and captured by the confirm button, so both refer to
        // the same object for this opening.
        PrescriptionItemParam prescriptionItemParam = new PrescriptionItemParam();
        // onOptionsSelect does not fire on scrolling. It fires when the custom confirm calls
        // returnData.
        pvCustomOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 is the index in hospitalList. The other two indexes belong to the
                // picker's second and third columns, which this one-column picker doesn't use.
                SelectBean content = hospitalList.get(options1);
                String pickerViewText = content.getPickerViewText();
                paramItemBean.setRecord(pickerViewText);
                prescriptionItemParam.setId(String.valueOf(content.getId()));
                // Both id and record hold the chosen range id as a string. paramId is the row
                // parameter's id, and Integer.valueOf throws on one that is not numeric.
                prescriptionItemParam.setRecord(String.valueOf(content.getId()));
                prescriptionItemParam.setType(type);
                prescriptionItemParam.setParamId(Integer.valueOf(id));
                checkedPosition = options1;
            }
        }).setLayoutRes(R.layout.popwindow_select_hospital, new CustomListener() {
            @Override
            public void customLayout(View v) {
                TextView tv_select_title = (TextView) v.findViewById(R.id.tv_select_title);
                tv_select_title.setText("请选择");
                final TextView tv_confirm = (TextView) v.findViewById(R.id.tv_confirm);
                final TextView tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
                tv_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData must come before addItemParam, because it triggers
                        // onOptionsSelect, which fills the id, record, type and paramId of
                        // prescriptionItemParam.
                        isChange = true;
                        pvCustomOptions.returnData();
                        pvCustomOptions.dismiss();
                        // Every opening of the picker creates a fresh param object.
                        addItemParam(prescriptionItemParam);
                        // The saved list is matched by comparing the parameter id string with "" +
                        // paramId: id "12" matches paramId 12. Every matching entry is replaced,
                        // not only the first.
                        if (prescriptionItemParamList1 != null && prescriptionItemParamList1.size() > 0) {
                            for (int i = 0; i < prescriptionItemParamList1.size(); i++) {
                                PrescriptionItemParam itemParam = prescriptionItemParamList1.get(i);
                                if (id.equals("" + itemParam.getParamId())) {
                                    prescriptionItemParamList1.set(i, prescriptionItemParam);
                                }
                            }
                        }
                        // Redraws only the edited row.
                        sportParamAdapter.notifyItemRangeChanged(position, 1);
                    }
                });
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel dismisses without calling returnData, so neither the row nor the
                        // lists change.
                        pvCustomOptions.dismiss();
                    }
                });
            }
        })
                .setLineSpacingMultiplier(3)
                .isDialog(false)
                .build();
        // The picker opens at the first option, and the given view is passed to show.
        pvCustomOptions.setSelectOptions(0);
        pvCustomOptions.setPicker(hospitalList);
        pvCustomOptions.show(mTitleBar);
    }

    /**
     * One-column picker for an ENUM item parameter. It writes the option id as the row's record,
     * sets the row's paramId and prescriptionItemParam, and on confirm also puts the value into
     * the saved list.
     */
    private void showSelectTherapyParamList(List<SelectBean> hospitalList, TherapyParamItemAdapter therapyParamAdapter,
                                            ServiceParamItemBean paramItemBean, int position) {
        if (hospitalList == null) {
            return;
        }
        String record = paramItemBean.getRecord();
        for (int i = 0; i < hospitalList.size(); i++) {
            String name = hospitalList.get(i).getName();
            if (name.equals(record)) {
                checkedIndex = i;
                break;
            }
        }
        RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
        Integer type = rehabItemParam.getType();
        String id1 = rehabItemParam.getId();
        PrescriptionItemParam prescriptionItemParam = new PrescriptionItemParam();
        pvCustomOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                SelectBean content = hospitalList.get(options1);
                content.getPickerViewText();
                // The row's record gets the option id, not its text, so the record is the range id
                // from now on.
                paramItemBean.setRecord(String.valueOf(content.getId()));
                paramItemBean.setParamId(Integer.valueOf(id1));
                prescriptionItemParam.setId(String.valueOf(content.getId()));
                prescriptionItemParam.setRecord(String.valueOf(content.getId()));
                prescriptionItemParam.setType(type);
                prescriptionItemParam.setParamId(Integer.valueOf(id1));
                // Linking the param to the row lets the adapter redraw from it.
                paramItemBean.prescriptionItemParam = prescriptionItemParam;
                checkedPosition = options1;
            }
        }).setLayoutRes(R.layout.popwindow_select_hospital, new CustomListener() {
            @Override
            public void customLayout(View v) {
                TextView tv_select_title = (TextView) v.findViewById(R.id.tv_select_title);
                tv_select_title.setText("请选择");
                final TextView tv_confirm = (TextView) v.findViewById(R.id.tv_confirm);
                final TextView tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
                tv_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // As in the other pickers, returnData fills prescriptionItemParam through
                        // onOptionsSelect before anything reads it.
                        isChange = true;
                        pvCustomOptions.returnData();
                        pvCustomOptions.dismiss();

                        addItemParam(prescriptionItemParam);
                        if (prescriptionItemParamList1 != null && prescriptionItemParamList1.size() > 0) {
                            for (int i = 0; i < prescriptionItemParamList1.size(); i++) {
                                PrescriptionItemParam itemParam = prescriptionItemParamList1.get(i);
                                if (id1.equals("" + itemParam.getParamId())) {
                                    prescriptionItemParamList1.set(i, prescriptionItemParam);
                                }
                            }
                        }

                        // This runs only when list1 is non-null, and contains uses
                        // PrescriptionItemParam.equals. The param picked now is appended to list1
                        // once, when list1 does not already contain it.
                        for (int i = 0; i < prescriptionItemParamList.size(); i++) {
                            if (prescriptionItemParamList1 != null) {
                                boolean contains = prescriptionItemParamList1.contains(prescriptionItemParam);
                                if (!contains) {
                                    prescriptionItemParamList1.add(prescriptionItemParam);
                                }
                            }
                        }
                        // Only the tapped row is redrawn.
                        therapyParamAdapter.notifyItemRangeChanged(position, 1);
                    }
                });
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pvCustomOptions.dismiss();
                    }
                });
            }
        })
                .setLineSpacingMultiplier(3)
                .isDialog(false)
                .build();
        pvCustomOptions.setSelectOptions(0);
        pvCustomOptions.setPicker(hospitalList);
        pvCustomOptions.show(mTitleBar);
    }

    /**
     * Text input dialog for INT and DOUBLE parameters, used by all three lists. paramItemBean is
     * taken as an Object and cast, so any other type throws ClassCastException. position is the
     * row index used for redrawing.
     */
    public void showInputDialog(final RecyclerView.Adapter paramItemAdapter, Object paramItemBean, final int position) {
        final ServiceParamItemBean paramItemBean1 = (ServiceParamItemBean) paramItemBean;
        String record = paramItemBean1.getRecord();
        RehabItemParam rehabItemParam = paramItemBean1.rehabItemParam;
        String name = rehabItemParam.getName();
        // type and id are captured for the soft-keyboard runnable and the positive button, which
        // run later.
        final Integer type = rehabItemParam.getType();
        final String id = rehabItemParam.getId();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.dialog_input_content, null);
        // The dialog title is the prompt prefix followed by the parameter's name.
        AlertDialog.Builder title = builder.setTitle("请输入" + name);
        AlertDialog.Builder view = title.setView(v);

        final EditText editText = v.findViewById(R.id.editText);
        // Prefills the field with the row's current record, if it has one.
        if (!TextUtils.isEmpty(record)) {
            editText.setText(record);
            editText.setSelection(record.length() - 1);
        } else {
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
        // Posting defers this work until the field is attached to the window. The keyboard is
        // shown and the input type chosen then, and the cursor is moved to the end again after the
        // input type changes.
        editText.post((new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
                // A DOUBLE parameter takes digits with a decimal point. Any other type, INT
                // included, takes digits only.
                editText.setInputType(BizConsts.RehabItemParamTypeEnum.DOUBLE.getValue() == type
                        ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER);
                if (!TextUtils.isEmpty(record)) {
                    editText.setSelection(record.length());
                }
            }
        }));

        view.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // isChange turns true even when the text is empty, so the title-bar confirm will
                // then send a result.
                isChange = true;
                String content = editText.getText().toString();
                // Empty text leaves the row, the session list and the saved list as they were.
                if (!TextUtils.isEmpty(content)) {
                    paramItemBean1.setRecord(content);
                    // The new value carries record, type and paramId but no id. For input
                    // parameters the record is the typed text itself, for example "12.5".
                    PrescriptionItemParam prescriptionItemParam = new PrescriptionItemParam();
                    prescriptionItemParam.setRecord(content);
                    prescriptionItemParam.setType(type);
                    // Integer.valueOf throws NumberFormatException if the parameter id is not
                    // numeric.
                    prescriptionItemParam.setParamId(Integer.valueOf(id));
                    addItemParam(prescriptionItemParam);
                    paramItemBean1.prescriptionItemParam = prescriptionItemParam;
                    if (prescriptionItemParamList1 != null && prescriptionItemParamList1.size() > 0) {
                        for (int i = 0; i < prescriptionItemParamList1.size(); i++) {
                            PrescriptionItemParam itemParam = prescriptionItemParamList1.get(i);
                            if (id.equals("" + itemParam.getParamId())) {
                                prescriptionItemParamList1.set(i, prescriptionItemParam);
                            }
                        }
                    }
                    // Redraws only the edited row, using the adapter of whichever list it came
                    // from.
                    paramItemAdapter.notifyItemRangeChanged(position, 1);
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
        // Walks backward so that removing index i doesn't shift entries not yet checked. For
        // paramIds [3, 7, 3] and a new 3: index 2 is removed, index 1 is kept, index 0 is removed,
        // and the add gives [7, 3]. A new item whose getParamId() returns null throws
        // NullPointerException.
        for (int i = prescriptionItemParamList.size() - 1; i >= 0; i--) {
            if (itemParam.getParamId().equals(prescriptionItemParamList.get(i).getParamId())) {
                prescriptionItemParamList.remove(i);
            }
        }
        prescriptionItemParamList.add(itemParam);
    }

    /**
     * One-column picker for an ENUM device parameter. It behaves like the item picker, writing the
     * option id as the row's record and linking the new param to the row, but it does not add the
     * value to the saved list.
     */
    private void showDeviceParamSelectList(List<SelectBean> hospitalList, DeviceParamItemAdapter deviceParamItemAdapter, ServiceParamItemBean paramItemBean, int position) {
        if (hospitalList == null) {
            return;
        }
        String record = paramItemBean.getRecord();
        for (int i = 0; i < hospitalList.size(); i++) {
            String name = hospitalList.get(i).getName();
            if (name.equals(record)) {
                checkedIndex = i;
                break;
            }
        }
        RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
        Integer type = rehabItemParam.getType();
        String id = rehabItemParam.getId();
        PrescriptionItemParam prescriptionItemParam = new PrescriptionItemParam();
        pvCustomOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                SelectBean content = hospitalList.get(options1);
                content.getPickerViewText();
                // The record holds the range id, not the display text.
                paramItemBean.setRecord(String.valueOf(content.getId()));
                prescriptionItemParam.setId(String.valueOf(content.getId()));
                prescriptionItemParam.setRecord(String.valueOf(content.getId()));
                prescriptionItemParam.setType(type);
                prescriptionItemParam.setParamId(Integer.valueOf(id));
                paramItemBean.prescriptionItemParam = prescriptionItemParam;
                checkedPosition = options1;
            }
        }).setLayoutRes(R.layout.popwindow_select_hospital, new CustomListener() {
            @Override
            public void customLayout(View v) {
                TextView tv_select_title = (TextView) v.findViewById(R.id.tv_select_title);
                tv_select_title.setText("请选择");
                final TextView tv_confirm = (TextView) v.findViewById(R.id.tv_confirm);
                final TextView tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
                tv_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isChange = true;
                        pvCustomOptions.returnData();
                        pvCustomOptions.dismiss();
                        // addItemParam runs only after returnData has filled the param through
                        // onOptionsSelect.
                        addItemParam(prescriptionItemParam);
                        if (prescriptionItemParamList1 != null && prescriptionItemParamList1.size() > 0) {
                            for (int i = 0; i < prescriptionItemParamList1.size(); i++) {
                                PrescriptionItemParam itemParam = prescriptionItemParamList1.get(i);
                                if (id.equals("" + itemParam.getParamId())) {
                                    prescriptionItemParamList1.set(i, prescriptionItemParam);
                                }
                            }
                        }
                        // Redraws only the tapped row. The position counts device title rows too.
                        deviceParamItemAdapter.notifyItemRangeChanged(position, 1);
                    }
                });
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pvCustomOptions.dismiss();
                    }
                });
            }
        })
                .setLineSpacingMultiplier(3)
                .isDialog(false)
                .build();
        pvCustomOptions.setSelectOptions(0);
        pvCustomOptions.setPicker(hospitalList);
        pvCustomOptions.show(mTitleBar);
    }

    /**
     * Base-class back hook. It gives the same discard prompt as the title-bar cancel button.
     */
    @Override
    protected void back() {
        if (isChange) {
            BaseDialog.showCommonDialog(TaskParamEditNewActivity.this, R.string.presentation,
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

    /**
     * Acts only on the first ACTION_DOWN of the back key. A held key repeats with a non-zero
     * repeat count, and that opens no further prompts.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
            if (isChange) {
                BaseDialog.showCommonDialog(TaskParamEditNewActivity.this, R.string.presentation,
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
        // Returns true for every back key event, so the default back handling never runs and
        // leaving goes only through the prompt or finish above. Other keys go to the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    /**
     * Appends rows to the three row lists without clearing them, so each call adds rows after the
     * existing ones. Each parameter row gets the first saved PrescriptionItemParam whose paramId
     * equals the parameter id read as an int.
     */
    private void updateList(PrescriptionItemInfo prescriptionItemInfo) {
        if (prescriptionItemInfo == null) {
            return;
        }
        if (prescriptionItemInfo == null) {
            return;
        }
        // The saved list is reread from the item passed in, so a later call replaces it with the
        // list from a fetched item.
        prescriptionItemParamList1 = prescriptionItemInfo.getPrescriptionItemParamList();
        paramList = prescriptionItemInfo.getParamList();
        deviceList = prescriptionItemInfo.getDeviceList();
        sportList = prescriptionItemInfo.getSportList();
        if (paramList != null && paramList.size() > 0) {
            for (int i = 0; i < paramList.size(); i++) {
                RehabItemParam iteminfo = paramList.get(i);
                if (iteminfo != null) {
                    ServiceParamItemBean serviceParamItemBean = new ServiceParamItemBean();
                    serviceParamItemBean.rehabItemParam = iteminfo;
                    // The saved list is matched by the numeric value of the id: parameter id "15"
                    // matches paramId 15. The break keeps the first match.
                    if (prescriptionItemParamList1 != null) {
                        for (int j = 0; j < prescriptionItemParamList1.size(); j++) {
                            PrescriptionItemParam itemParam = prescriptionItemParamList1.get(j);
                            String id = iteminfo.getId();
                            // An empty parameter id ends the whole method at this point, so the
                            // rows after it and all device and sport rows are not built.
                            if (TextUtils.isEmpty(id)) {
                                return;
                            }
                            Integer paramId = itemParam.getParamId();
                            int parseInt = Integer.parseInt(id);
                            if (parseInt == paramId) {
                                serviceParamItemBean.prescriptionItemParam = itemParam;
                                break;
                            }
                        }
                    }
                    // The row is added whether or not a saved value was found. A row without one
                    // shows no value yet.
                    therapyParamNameList.add(new TherapyParamItem(serviceParamItemBean, 0));
                } else {
                    // A null entry hides the item section title, even if other entries add rows.
                    tv_title1.setVisibility(View.GONE);
                }
                // Adapter and listener are set again on each pass over the parameters. When called
                // from onCreate, initView then replaces them with its own.
                therapyParamAdapter = new TherapyParamItemAdapter(this, therapyParamNameList);
                rvTherapyParamList.setAdapter(therapyParamAdapter);
                therapyParamAdapter.setOnTitleItemClickListener(new TherapyParamItemAdapter.OnParamItemClickListener() {
                    @Override
                    public void onParamItemClick(int position) {
                        TherapyParamItem therapyParamItem = therapyParamNameList.get(position);
                        ServiceParamItemBean paramItemBean = therapyParamItem.paramItemBean;
                        RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
                        Integer type = rehabItemParam.getType();
                        if (type != null) {
                            //输入框int类型
                            int value = BizConsts.RehabItemParamTypeEnum.INT.getValue();
                            if (value == type) {
                                showInputDialog(therapyParamAdapter, paramItemBean, position);
                            } else {
                                //输入框double类型
                                int value1 = BizConsts.RehabItemParamTypeEnum.DOUBLE.getValue();
                                if (value1 == type) {
                                    showInputDialog(therapyParamAdapter, paramItemBean, position);
                                } else {
                                    //选择器
                                    int value2 = BizConsts.RehabItemParamTypeEnum.ENUM.getValue();
                                    if (value2 == type) {
                                        String[] split = {rehabItemParam.getId()};
                                        List<RehabItemParamRange> rehabItemParamRanges = RehabItemParamRangeDao.getInstance().queryList(split);
                                        if (rehabItemParamRanges != null) {
                                            ArrayList<SelectBean> selectBeans = new ArrayList<>();
                                            selectBeans.clear();
                                            for (int i = 0; i < rehabItemParamRanges.size(); i++) {
                                                String name = rehabItemParamRanges.get(i).getName();
                                                Log.d("PrescriptionParamEditAc", name);
                                                RehabItemParamRange rehabItemParamRange = rehabItemParamRanges.get(i);
                                                Log.d("PrescriptionParamEditAc" + i, rehabItemParamRange.getName());
                                                selectBeans.add(new SelectBean(Long.parseLong(rehabItemParamRange.getId()), rehabItemParamRange.getName()));
                                            }
                                            showSelectTherapyParamList(selectBeans, therapyParamAdapter, paramItemBean, position);
                                        }
                                    } else {
                                        //级联选择器
                                        if (type == 6) {
                                            rehabParamRangeCategories = RehabItemParamRangeParentDao.getInstance().queryListByPid(rehabItemParam.getId());
                                            List<RehabParamRangeCategory> rehabParamRangeCategories1 = RehabItemParamRangeParentDao.getInstance().queryList();
                                            rehabParamRangePidList = new ArrayList<>();
                                            rehabParamRangeParentList = new ArrayList<>();
                                            if (rehabParamRangeCategories1 != null && rehabParamRangeCategories1.size() > 0) {
                                                for (int i = 0; i < rehabParamRangeCategories1.size(); i++) {
                                                    RehabParamRangeCategory rangeCategory = rehabParamRangeCategories1.get(i);
                                                    String pid = rangeCategory.getPid();
                                                    if (TextUtils.isEmpty(pid)) {
                                                        if (!rehabParamRangeParentList.contains(rangeCategory)) {
                                                            rehabParamRangeParentList.add(rangeCategory);
                                                        }
                                                    } else {
                                                        if (!rehabParamRangePidList.contains(rangeCategory)) {
                                                            rehabParamRangePidList.add(rangeCategory);
                                                        }
                                                    }
                                                }
                                            }
                                            showPartList(therapyParamAdapter, paramItemBean, position);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        } else {
            // No item parameters means the item section title is hidden.
            tv_title1.setVisibility(View.GONE);
        }

        // For each device, adds a title row with a fixed prefix before the device name, followed
        // by one row per device parameter, each matched against the saved list the same way as
        // item parameters.
        if (deviceList != null && deviceList.size() > 0) {
            for (int i = 0; i < deviceList.size(); i++) {
                RehabDeviceInfo deviceInfo = deviceList.get(i);
                if (deviceInfo != null) {
                    String name = deviceInfo.getName();
                    DeviceParamItem deviceParamItem = new DeviceParamItem("设备名称: " + name, DeviceParamItemAdapter.TYPE_TITLE);
                    deviceParamNameList.add(deviceParamItem);
                    List<RehabItemParam> deviceParamList = deviceInfo.getParamList();
                    for (int j = 0; j < deviceParamList.size(); j++) {
                        RehabItemParam deviceParam = deviceParamList.get(j);
                        ServiceParamItemBean serviceParamItemBean = new ServiceParamItemBean();
                        serviceParamItemBean.rehabItemParam = deviceParam;
                        if (prescriptionItemParamList1 != null) {
                            for (int k = 0; k < prescriptionItemParamList1.size(); k++) {
                                PrescriptionItemParam itemParam = prescriptionItemParamList1.get(k);
                                String id = deviceParam.getId();
                                Integer paramId = itemParam.getParamId();
                                int i1 = Integer.parseInt(id);
                                if (i1 == paramId) {
                                    serviceParamItemBean.prescriptionItemParam = itemParam;
                                    break;
                                }
                            }
                        }
                        deviceParamNameList.add(new DeviceParamItem(serviceParamItemBean, DeviceParamItemAdapter.TYPE_VALUE));
                    }
                } else {
                    // A null device entry hides the device section title, even if other devices
                    // add rows.
                    tv_title2.setVisibility(View.GONE);
                }
            }
        } else {
            tv_title2.setVisibility(View.GONE);
        }

        // Sport parameters are flattened into one list with no per-sport title rows.
        if (sportList != null && sportList.size() > 0) {
            for (int i = 0; i < sportList.size(); i++) {
                RehabSportInfo sportInfo = sportList.get(i);
                if (sportInfo != null) {
                    List<RehabItemParam> paramList1 = sportInfo.getParamList();
                    for (int j = 0; j < paramList1.size(); j++) {
                        RehabItemParam rehabItemParam = paramList1.get(j);
                        ServiceParamItemBean serviceParamItemBean = new ServiceParamItemBean();
                        serviceParamItemBean.rehabItemParam = rehabItemParam;
                        if (prescriptionItemParamList1 != null) {
                            for (int k = 0; k < prescriptionItemParamList1.size(); k++) {
                                PrescriptionItemParam itemParam = prescriptionItemParamList1.get(k);
                                String id = rehabItemParam.getId();
                                Integer paramId = itemParam.getParamId();
                                int i1 = Integer.parseInt(id);
                                if (i1 == paramId) {
                                    serviceParamItemBean.prescriptionItemParam = itemParam;
                                    break;
                                }
                            }
                        }
                        sportParamNameList.add(new SportParamItem(serviceParamItemBean, 1));
                    }
                }
            }
        } else {
            // The sport section title is hidden only when the sport list is missing or empty.
            tv_title3.setVisibility(View.GONE);
        }
    }

    /**
     * Builds rows from a fetched RehabItemInfo that carries no saved values, appending to the
     * existing row lists. It adds the number of editable parameters to itemCount and writes the
     * item parameter and sport lists back into prescriptionItemInfo. The device list is not
     * written back.
     */
    private void updateParamList(RehabItemInfo rehabItemInfo) {
        if (rehabItemInfo != null) {
            List<RehabItemParam> paramList = rehabItemInfo.getParamList();
            //康复项目参数列表
            if (paramList != null && paramList.size() > 0) {
                prescriptionItemInfo.setParamList(paramList);
                for (int i = 0; i < paramList.size(); i++) {
                    RehabItemParam itemParam = paramList.get(i);
                    if (itemParam != null) {
                        ServiceParamItemBean serviceParamItemBean = new ServiceParamItemBean();
                        serviceParamItemBean.rehabItemParam = itemParam;
                        therapyParamNameList.add(new TherapyParamItem(serviceParamItemBean, 0));
                    }
                }
                // Adds the whole item row list's size, including rows from earlier calls, not just
                // this reply's parameters. With two rows already present and three new parameters,
                // itemCount grows by 5.
                itemCount = therapyParamNameList.size() + itemCount;
                // The item adapter and its click handler are recreated here for the grown list.
                // This handler also returns early for a row without a bean.
                therapyParamAdapter = new TherapyParamItemAdapter(this, therapyParamNameList);
                rvTherapyParamList.setAdapter(therapyParamAdapter);
                therapyParamAdapter.setOnTitleItemClickListener(new TherapyParamItemAdapter.OnParamItemClickListener() {
                    @Override
                    public void onParamItemClick(int position) {
                        TherapyParamItem therapyParamItem = therapyParamNameList.get(position);
                        ServiceParamItemBean paramItemBean = therapyParamItem.paramItemBean;
                        // Rows without a bean are not opened.
                        if (paramItemBean == null) {
                            return;
                        }
                        RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
                        Integer type = rehabItemParam.getType();
                        String id1 = rehabItemParam.getId();
                        if (type != null) {
                            //输入框int类型
                            int value = BizConsts.RehabItemParamTypeEnum.INT.getValue();
                            if (value == type) {
                                showInputDialog(therapyParamAdapter, paramItemBean, position);
                            } else {
                                //输入框double类型
                                int value1 = BizConsts.RehabItemParamTypeEnum.DOUBLE.getValue();
                                if (value1 == type) {
                                    showInputDialog(therapyParamAdapter, paramItemBean, position);
                                } else {
                                    //选择器
                                    int value2 = BizConsts.RehabItemParamTypeEnum.ENUM.getValue();
                                    if (value2 == type) {
                                        // The parameter id read above serves as the single query
                                        // argument.
                                        String[] split = {id1};
                                        List<RehabItemParamRange> rehabItemParamRanges = RehabItemParamRangeDao.getInstance().queryList(split);
                                        if (rehabItemParamRanges != null) {
                                            ArrayList<SelectBean> selectBeans = new ArrayList<>();
                                            selectBeans.clear();
                                            for (int i = 0; i < rehabItemParamRanges.size(); i++) {
                                                String name = rehabItemParamRanges.get(i).getName();
                                                Log.d("PrescriptionParamEditAc", name);
                                                RehabItemParamRange rehabItemParamRange = rehabItemParamRanges.get(i);
                                                Log.d("PrescriptionParamEditAc" + i, rehabItemParamRange.getName());
                                                selectBeans.add(new SelectBean(Long.parseLong(rehabItemParamRange.getId()), rehabItemParamRange.getName()));
                                            }
                                            showSelectTherapyParamList(selectBeans, therapyParamAdapter, paramItemBean, position);
                                        }
                                    } else {
                                        //级联选择器
                                        if (type == 6) {
                                            rehabParamRangeCategories = RehabItemParamRangeParentDao.getInstance().queryListByPid(rehabItemParam.getId());
                                            List<RehabParamRangeCategory> rehabParamRangeCategories1 = RehabItemParamRangeParentDao.getInstance().queryList();
                                            rehabParamRangePidList = new ArrayList<>();
                                            rehabParamRangeParentList = new ArrayList<>();
                                            if (rehabParamRangeCategories1 != null && rehabParamRangeCategories1.size() > 0) {
                                                for (int i = 0; i < rehabParamRangeCategories1.size(); i++) {
                                                    RehabParamRangeCategory rangeCategory = rehabParamRangeCategories1.get(i);
                                                    String pid = rangeCategory.getPid();
                                                    if (TextUtils.isEmpty(pid)) {
                                                        if (!rehabParamRangeParentList.contains(rangeCategory)) {
                                                            rehabParamRangeParentList.add(rangeCategory);
                                                        }
                                                    } else {
                                                        if (!rehabParamRangePidList.contains(rangeCategory)) {
                                                            rehabParamRangePidList.add(rangeCategory);
                                                        }
                                                    }
                                                }
                                            }
                                            showPartList(therapyParamAdapter, paramItemBean, position);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
            //康复设备列表
            List<RehabDeviceInfo> deviceList = rehabItemInfo.getDeviceList();
            // For each device, adds one title row and one row per parameter. itemCount counts the
            // parameters and not the title row: one device with two parameters adds 2.
            if (deviceList != null && deviceList.size() > 0) {
                for (int i = 0; i < deviceList.size(); i++) {
                    RehabDeviceInfo deviceInfo = deviceList.get(i);
                    if (deviceInfo != null) {
                        String name = deviceInfo.getName();
                        DeviceParamItem deviceParamItem = new DeviceParamItem("设备名称: " + name, DeviceParamItemAdapter.TYPE_TITLE);
                        deviceParamNameList.add(deviceParamItem);
                        List<RehabItemParam> deviceParamList = deviceInfo.getParamList();

                        for (int j = 0; j < deviceParamList.size(); j++) {
                            RehabItemParam deviceParam = deviceParamList.get(j);
                            ServiceParamItemBean serviceParamItemBean = new ServiceParamItemBean();
                            serviceParamItemBean.rehabItemParam = deviceParam;
                            deviceParamNameList.add(new DeviceParamItem(serviceParamItemBean, DeviceParamItemAdapter.TYPE_VALUE));
                        }
                        itemCount = deviceParamList.size() + itemCount;
                    }
                }
            }
            // A new device adapter and handler are set even when this reply had no devices.
            rvDeviceParamList.setLayoutManager(new LinearLayoutManager(this));
            deviceParamItemAdapter = new DeviceParamItemAdapter(this, deviceParamNameList);
            rvDeviceParamList.setAdapter(deviceParamItemAdapter);
            deviceParamItemAdapter.setOnTitleItemClickListener(new DeviceParamItemAdapter.OnParamItemClickListener() {
                @Override
                public void onParamItemClick(int position) {
                    DeviceParamItem deviceParamItem = deviceParamNameList.get(position);
                    ServiceParamItemBean paramItemBean = deviceParamItem.paramItemBean;
                    RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
                    if (rehabItemParam != null) {
                        Integer type = rehabItemParam.getType();
                        if (type != null) {
                            //输入框int类型
                            int value = BizConsts.RehabItemParamTypeEnum.INT.getValue();
                            if (value == type) {
                                showInputDialog(deviceParamItemAdapter, paramItemBean, position);
                            } else {
                                //输入框double类型
                                int value1 = BizConsts.RehabItemParamTypeEnum.DOUBLE.getValue();
                                if (value1 == type) {
                                    showInputDialog(deviceParamItemAdapter, paramItemBean, position);
                                } else {
                                    //选择器
                                    int value2 = BizConsts.RehabItemParamTypeEnum.ENUM.getValue();
                                    if (value2 == type) {
                                        String[] split = {rehabItemParam.getId()};
                                        List<RehabItemParamRange> rehabItemParamRanges = RehabItemParamRangeDao.getInstance().queryList(split);
                                        ArrayList<SelectBean> selectBeans = new ArrayList<>();
                                        selectBeans.clear();
                                        if (rehabItemParamRanges != null) {
                                            for (int i = 0; i < rehabItemParamRanges.size(); i++) {
                                                RehabItemParamRange rehabItemParamRange = rehabItemParamRanges.get(i);
                                                Log.d("PrescriptionParamEditAc" + i, rehabItemParamRange.getName());
                                                selectBeans.add(new SelectBean(Long.parseLong(rehabItemParamRange.getId()), rehabItemParamRange.getName()));
                                            }
                                        }
                                        showDeviceParamSelectList(selectBeans, deviceParamItemAdapter, paramItemBean, position);
                                    } else {
                                        //级联选择器
                                        if (type == 6) {
                                            rehabParamRangeCategories = RehabItemParamRangeParentDao.getInstance().queryListByPid(rehabItemParam.getId());
                                            List<RehabParamRangeCategory> rehabParamRangeCategories1 = RehabItemParamRangeParentDao.getInstance().queryList();
                                            rehabParamRangePidList = new ArrayList<>();
                                            rehabParamRangeParentList = new ArrayList<>();
                                            if (rehabParamRangeCategories1 != null && rehabParamRangeCategories1.size() > 0) {
                                                for (int i = 0; i < rehabParamRangeCategories1.size(); i++) {
                                                    RehabParamRangeCategory rangeCategory = rehabParamRangeCategories1.get(i);
                                                    String pid = rangeCategory.getPid();
                                                    if (TextUtils.isEmpty(pid)) {
                                                        if (!rehabParamRangeParentList.contains(rangeCategory)) {
                                                            rehabParamRangeParentList.add(rangeCategory);
                                                        }
                                                    } else {
                                                        if (!rehabParamRangePidList.contains(rangeCategory)) {
                                                            rehabParamRangePidList.add(rangeCategory);
                                                        }
                                                    }
                                                }
                                            }
                                            showPartList(deviceParamItemAdapter, paramItemBean, position);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
            //康复项目运动参数列表
            List<RehabSportInfo> sportList = rehabItemInfo.getSportList();
            if (sportList != null && sportList.size() > 0) {
                if (sportList != null && sportList.size() > 0) {
                    // Stores the fetched sport list into the item being edited.
                    prescriptionItemInfo.setSportList(sportList);
                    for (int i = 0; i < sportList.size(); i++) {
                        RehabSportInfo sportInfo = sportList.get(i);
                        if (sportInfo != null) {
                            List<RehabItemParam> paramList1 = sportInfo.getParamList();
                            for (int k = 0; k < paramList1.size(); k++) {
                                RehabItemParam rehabItemParam = paramList1.get(k);
                                ServiceParamItemBean serviceParamItemBean = new ServiceParamItemBean();
                                serviceParamItemBean.rehabItemParam = rehabItemParam;
                                sportParamNameList.add(new SportParamItem(serviceParamItemBean, 1));
                            }
                            // Adds each sport's parameter count. For example, 3 item parameters,
                            // one device with 2 and one sport with 4, starting from empty lists,
                            // give itemCount 9, so the title-bar confirm needs at least 8 session
                            // entries.
                            itemCount = paramList1.size() + itemCount;
                        }
                    }
                }

                rvSportParamList.setLayoutManager(new LinearLayoutManager(this));
                sportParamAdapter = new SportParamItemAdapter(this, sportParamNameList);
                rvSportParamList.setAdapter(sportParamAdapter);
                // Reuses the handler stored by initView, so sport rows on the new adapter behave
                // as before.
                sportParamAdapter.setOnTitleItemClickListener(sportParamClickListener);
            }
        }
    }

    /**
     * Bottom dialog with three linked lists: top-level categories, their child categories and the
     * ranges of the chosen child. Confirm writes the chosen range to the row, to the session list
     * and to any saved entry with the same parameter id, then redraws the row through the given
     * adapter of its list.
     */
    public void showPartList(final RecyclerView.Adapter paramItemAdapter, final ServiceParamItemBean paramItemBean, final int position) {
        // type and id are captured for the confirm button, which runs later.
        RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
        final Integer type = rehabItemParam.getType();
        final String id = rehabItemParam.getId();
        // One param object per opening. Only a confirm with a chosen third-level range fills it
        // and records it.
        final PrescriptionItemParam prescriptionItemParam = new PrescriptionItemParam();

        // A plain Dialog with the ActionSheetDialogStyle style. Its window is placed at the bottom
        // further down.
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.dialog_layout, null);
        lv_continent = v.findViewById(R.id.lv_continent);
        lv_country = v.findViewById(R.id.lv_country);
        lv_province = v.findViewById(R.id.lv_province);
        tv_cancel = v.findViewById(R.id.tv_cancel);
        tv_confirm = v.findViewById(R.id.tv_confirm);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm needs a third-level range to be tapped. Choices made only in the first
                // or second level are not enough.
                if (checkedItemParamRange == null) {
                    Toast.makeText(TaskParamEditNewActivity.this, "请选择具体部位", Toast.LENGTH_SHORT).show();
                    return;
                }
                isChange = true;
                // The row records the range id and the range's paramId, while the param records
                // the range's id, its name as the record, and the row parameter's id as paramId.
                paramItemBean.setRecord(checkedItemParamRange.getId());
                paramItemBean.setParamId(Integer.valueOf(checkedItemParamRange.getParamId()));
                prescriptionItemParam.setId(checkedItemParamRange.getId());
                prescriptionItemParam.setRecord(checkedItemParamRange.getName());
                prescriptionItemParam.setType(type);
                prescriptionItemParam.setParamId(Integer.valueOf(id));
                paramItemBean.prescriptionItemParam = prescriptionItemParam;
                // Each confirm puts its entry in the session list in place of the row's earlier one.
                addItemParam(prescriptionItemParam);
                // Saved entries with the same parameter id are replaced, just as in the pickers.
                if (prescriptionItemParamList1 != null && prescriptionItemParamList1.size() > 0) {
                    for (int i = 0; i < prescriptionItemParamList1.size(); i++) {
                        PrescriptionItemParam itemParam = prescriptionItemParamList1.get(i);
                        if (id.equals("" + itemParam.getParamId())) {
                            prescriptionItemParamList1.set(i, prescriptionItemParam);
                        }
                    }
                }
                // The row is redrawn before the dialog closes.
                paramItemAdapter.notifyItemRangeChanged(position, 1);
                dialog.dismiss();
            }
        });
        // The order matters. setCountry reads the first top-level category and fills
        // twoParamRangeList. setProvince then reads twoParamRangeList.get(0) and creates
        // provinceAdapter, which the second-level click handler uses. The top-level list must
        // not be empty, or IndexOutOfBoundsException is thrown.
        setContinent(lv_continent);
        setCountry();
        setProvince();
        dialog.setContentView(v);

        Window window = dialog.getWindow();
        // Without a window the dialog is not shown, even though its content was set.
        if (window == null) {
            return;
        }
        // Pins the sheet to the bottom edge with no vertical offset.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.y = 0;
        window.setAttributes(params);
        dialog.show();
    }

    /**
     * Fills the third level with the ranges of the first second-level category, or an empty list
     * if there is none. It clears the chosen range and removes duplicate second-level entries in
     * place, keeping the same list object.
     */
    private void setProvince() {
        threeParamRangeList = twoParamRangeList.isEmpty() ? new ArrayList<RehabItemParamRange>() : getSubList(twoParamRangeList.get(0).getId());
        checkedItemParamRange = null;
        twoParamRangeList = removeDuplicate(twoParamRangeList);

        // A new adapter is created on every opening. Its click handler reads threeParamRangeList
        // when the row is tapped, so it indexes whatever list the first- or second-level handlers
        // stored last.
        provinceAdapter = new LevelThreeListViewAdapter(this, threeParamRangeList);
        lv_province.smoothScrollToPosition(0);
        lv_province.setAdapter(provinceAdapter);
        provinceAdapter.notifyDataSetChanged();
        provinceAdapter.setOnItemClickListener(new LevelThreeListViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only records the choice. Nothing is written to the row until the dialog's
                // confirm.
                checkedItemParamRange = threeParamRangeList.get(position);
            }
        });
    }

    /**
     * Fills the second level with the children of the first top-level category, starting from an
     * emptied twoParamRangeList. It then sets up the adapter and a click handler that loads the
     * third level for the tapped child.
     */
    private void setCountry() {
        twoParamRangeList.clear();
        String id = rehabParamRangeParentList.get(0).getId();
        // Keeps only the categories whose pid equals the first top-level id.
        for (int i = 0; i < rehabParamRangePidList.size(); i++) {
            RehabParamRangeCategory rangeCategory = rehabParamRangePidList.get(i);
            String id1 = rangeCategory.getPid();
            if (TextUtils.isEmpty(id1)) {
                if (id.equals(id1)) {
                    twoParamRangeList.add(rangeCategory);
                }
            } else {
                if (id.equals(id1)) {
                    twoParamRangeList.add(rangeCategory);
                }
            }
        }
        countryAdapter = new LevelSubListViewAdapter(this, twoParamRangeList);
        // The starting highlight is applied only when there are children to highlight.
        if (!twoParamRangeList.isEmpty()) {
            countryAdapter.setSelectedPositionNoNotify(countryPosition, twoParamRangeList);
        }
        lv_country.setAdapter(countryAdapter);

        // Tapping a child clears the chosen range, loads that child's ranges without duplicates,
        // and shows them with no row highlighted (-1).
        countryAdapter.setOnItemClickListener(new LevelSubListViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                checkedItemParamRange = null;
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

    /**
     * Shows the top-level categories, but only when there are any. Tapping one refills the second
     * level with its children in place, highlights the first child, and loads that child's ranges
     * with the first range highlighted.
     */
    private void setContinent(ListView lv_continent) {
        if (!rehabParamRangeParentList.isEmpty()) {
            continentAdapter = new LevelListViewAdapter(this, rehabParamRangeParentList);
            continentAdapter.setSelectedPositionNoNotify(continentPosition, rehabParamRangeParentList);
            lv_continent.setAdapter(continentAdapter);
            continentAdapter.setOnItemClickListener(new LevelListViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The chosen range stays null until a third-level row is tapped, whatever row
                    // is highlighted.
                    checkedItemParamRange = null;
                    twoParamRangeList.clear();
                    String id = rehabParamRangeParentList.get(position).getId();
                    if (!TextUtils.isEmpty(id)) {
                        for (int i = 0; i < rehabParamRangePidList.size(); i++) {
                            RehabParamRangeCategory rangeCategory = rehabParamRangePidList.get(i);
                            String id1 = rangeCategory.getPid();
                            if (TextUtils.isEmpty(id1)) {
                                if (id.equals(id1)) {
                                    twoParamRangeList.add(rangeCategory);
                                }
                            } else {
                                if (id.equals(id1)) {
                                    twoParamRangeList.add(rangeCategory);
                                }
                            }
                        }
                    }
                    // Duplicates by id or by name are dropped before the second level is redrawn.
                    twoParamRangeList = removeDuplicate(twoParamRangeList);
                    if (!twoParamRangeList.isEmpty()) {
                        countryAdapter.notifyDataSetChanged();
                        countryAdapter.setSelectedPositionNoNotify(0, twoParamRangeList);
                        lv_country.smoothScrollToPosition(0);
                    } else {
                        countryAdapter.notifyDataSetChanged();
                    }
                    threeParamRangeList.clear();
                    // The third level follows the first child of the new top-level entry. It is
                    // empty when that entry has no children.
                    if (!twoParamRangeList.isEmpty()) {
                        String s = twoParamRangeList.get(0).getId();
                        threeParamRangeList = getSubList(s);
                        threeParamRangeList = removeDuplicateRehabItemParamRange(threeParamRangeList);
                        provinceAdapter.setSelectedPositionNoNotify(0, threeParamRangeList);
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
     * Finds the ranges of one category in two steps: the relation rows for the category id, then
     * one child-range query per relation's rangeId. The results keep the order of the relations.
     */
    private List<RehabItemParamRange> getSubList(String id) {
        List<RehabItemParamRange> rehabItemParamRanges = new ArrayList<>();
        List<RehabParamRangeCategoryRel> paramRangeList = RehabItemParamRangeMapRelationDao.getInstance().queryListByCategoryId(new String[]{id});
        Log.d("TaskParamEditActivity", "paramRangeList.size():" + paramRangeList.size());
        if (paramRangeList != null && paramRangeList.size() > 0) {
            for (int i = 0; i < paramRangeList.size(); i++) {
                RehabParamRangeCategoryRel rehabParamRangeCategoryRel = paramRangeList.get(i);
                String rangeId = rehabParamRangeCategoryRel.getRangeId();
                RehabItemParamRange rehabItemParamRange = RehabItemParamRangeChildDao.getInstance().queryByChildId(new String[]{rangeId});
                rehabItemParamRanges.add(rehabItemParamRange);
            }
        }
        return rehabItemParamRanges;
    }

    /**
     * 去除集合中重复元素
     */
    public List removeDuplicate(List<RehabParamRangeCategory> sourceList) {
        for (int i = 0; i < sourceList.size() - 1; i++) {
            for (int j = sourceList.size() - 1; j > i; j--) {
                if (sourceList.get(j).getId().equals(sourceList.get(i).getId())) {
                    sourceList.remove(j);
                    // The continue is needed because after remove(j) the name check would read a
                    // different element, or go past the end when j was the last index.
                    continue;
                }
                if (sourceList.get(j).getName().equals(sourceList.get(i).getName())) {

                    sourceList.remove(j);
                }
            }
        }
        return sourceList;
    }

    /**
     * The same in-place, first-wins removal by id or name, here for range lists. It returns the
     * same list object.
     */
    public List removeDuplicateRehabItemParamRange(List<RehabItemParamRange> sourceList) {
        for (int i = 0; i < sourceList.size() - 1; i++) {
            for (int j = sourceList.size() - 1; j > i; j--) {
                if (sourceList.get(j).getId().equals(sourceList.get(i).getId())) {
                    sourceList.remove(j);
                    continue;
                }
                if (sourceList.get(j).getName().equals(sourceList.get(i).getName())) {
                    sourceList.remove(j);
                }
            }
        }
        return sourceList;
    }

    /**
     * Registers two replies: one that refills the rows from a PrescriptionItemInfo, and one that
     * builds rows from a RehabItemInfo and sets the count used by the title-bar confirm. Both
     * close the wait dialog and show the error code on failure.
     */
    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        registerMsgReceiver(CommonAPI.API_PRESCRIPTION_ITEM_PARAM_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String errorCode = (String) data.get("error_code");
                int requestId = data.getInt("requestId", 0);
                // Replies meant for another request are ignored before their status is even
                // checked.
                if (TaskParamEditNewActivity.this.requestId != requestId) {
                    return;
                }
                if (isMsgOK(msg)) {
                    InfoRes infoRes = (InfoRes) msg.obj;
                    PrescriptionItemInfo prescriptionItemInfo = (PrescriptionItemInfo) infoRes.getInfo();
                    // updateList appends to the current rows, so each successful reply adds more
                    // rows.
                    updateList(prescriptionItemInfo);
                    hideWaitDialog();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    BaseConstant.showTipInfo(TaskParamEditNewActivity.this, errorCode);
                }
            }
        });
        // No requestId filter here, so every reply to this API is handled.
        registerMsgReceiver(CommonAPI.API_REHAB_ITEM_INFO_GET, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                String errorCode = (String) msg.getData().get("error_code");
                if (isMsgOK(msg)) {
                    InfoRes infoRes = (InfoRes) msg.obj;
                    // Keeping the item info enables the completeness check in the title-bar
                    // confirm.
                    rehabItemInfo = (RehabItemInfo) infoRes.getInfo();
                    updateParamList(rehabItemInfo);
                    hideWaitDialog();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    BaseConstant.showTipInfo(TaskParamEditNewActivity.this, errorCode);
                }
            }
        });
    }

    /**
     * No local cache directory is given to the base class.
     */
    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    /**
     * Avatar and image load callbacks of the base class do nothing on this screen.
     */
    @Override
    protected void onAvatarLoaded(View view, int random, String avatarUrl, Bitmap avatar) {

    }

    @Override
    protected void onImageLoaded(View view, int random, String url, int percent, Bitmap bitmap) {

    }
}
