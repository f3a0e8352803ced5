/*
 * Screen for editing the values of a prescription item's parameters, shown in two lists: item
 * parameters, and device parameters with a header row per device followed by its parameter rows.
 * Rows are built either from the PrescriptionItemInfo in the intent (updateList, which attaches
 * existing values by parameter id) or from a RehabItemInfo delivered by a message reply
 * (updateParamList). Tapping a row opens an editor chosen by the parameter's type: a number input
 * dialog, a wheel picker of ranges read from the local DAO, or a three-column category dialog.
 * Each editor confirmed with a value builds a PrescriptionItemParam, records it through
 * addItemParam and swaps it into prescriptionItemParamList1 by parameter id. The title bar's
 * confirm returns one of the two lists under the "data" extra after a completeness check; cancel,
 * the back hook and the back key all ask before discarding once isChange is set.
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
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.engine.dao.RehabItemParamRangeChildDao;
import com.health.client.common.engine.dao.RehabItemParamRangeDao;
import com.health.client.common.engine.dao.RehabItemParamRangeMapRelationDao;
import com.health.client.common.engine.dao.RehabItemParamRangeParentDao;
import com.health.client.common.item.DeviceParamItem;
import com.health.client.common.item.ServiceParamItemBean;
import com.health.client.common.item.TherapyParamItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.view.BaseDialog;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.adapter.DeviceParamItemAdapter;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Relies on the base classes for the title bar, message receivers and wait dialog; the cache,
 * more-type and image hooks required by BaseListActivity are stubbed below.
 */
public class PrescriptionParamEditNewActivity extends BaseListActivity {

    private RecyclerView rvTherapyParamList;
    private RecyclerView rvDeviceParamList;
    private TherapyParamItemAdapter therapyParamAdapter;
    private DeviceParamItemAdapter deviceParamItemAdapter;
    /**
     * Comes from the "service_param_info" intent extra and may be null; updateParamList writes the
     * received param list into it.
     */
    private PrescriptionItemInfo prescriptionItemInfo;
    /**
     * Set only by the API_REHAB_ITEM_INFO_GET reply; while it is null, the confirm button skips
     * its completeness check on the collected edits.
     */
    private RehabItemInfo rehabItemInfo;
    /**
     * Range picked in the third column of the category dialog; setProvince resets it on each
     * opening, and while it is null the dialog's confirm does nothing.
     */
    private RehabItemParamRange checkedItemParamRange;
    private RehabItemInfo checkedRehabItemInfo;
    /**
     * Item and device parameter lists taken from the prescription info by updateList; the device
     * rows are built from deviceList.
     */
    private List<RehabItemParam> paramList;
    private List<RehabDeviceInfo> deviceList;
    /**
     * Rows behind the device adapter: a TYPE_TITLE header per device followed by a TYPE_VALUE row
     * for each of its params. Rows are only appended, never cleared, and the same list is handed
     * to each new adapter.
     */
    private List<DeviceParamItem> deviceParamNameList = new ArrayList<>();
    /**
     * Rows behind the therapy adapter, one per item parameter; click positions index straight into
     * this list.
     */
    private List<TherapyParamItem> therapyParamNameList = new ArrayList<>();
    /**
     * Set by every editor's confirm, even an input dialog confirmed with empty text. It decides
     * whether leaving asks first and whether confirm returns a result; while it is false, confirm
     * finishes without setResult.
     */
    private boolean isChange = false;
    /**
     * Values that came with the incoming prescription info. Every editor replaces its entries
     * whose paramId matches, and the therapy picker also appends edits it lacks. When non-empty it
     * is the list returned, and each entry must then have a record.
     */
    private List<PrescriptionItemParam> prescriptionItemParamList1;

    /**
     * Every confirmed edit is put here in place of the parameter's earlier entry (addItemParam).
     * It is returned only when prescriptionItemParamList1 is null or empty.
     */
    List<PrescriptionItemParam> prescriptionItemParamList = new ArrayList<>();
    /**
     * 设置项和设备项数量
     */
    int itemCount = 0;

    private int checkedPosition;
    /**
     * The wheel picker currently shown; both picker methods overwrite it, and their confirm and
     * cancel handlers act on whatever this field holds when clicked.
     */
    private OptionsPickerView pvCustomOptions;
    private List<RehabParamRangeCategory> rehabParamRangeCategories;
    /**
     * Categories with a parent id, gathered for the category dialog; the second column takes those
     * whose pid equals the chosen top-level category's id.
     */
    private List<RehabParamRangeCategory> rehabParamRangePidList;
    private int checkedIndex;
    /**
     * Categories with an empty pid, shown in the first column of the category dialog; setCountry
     * reads its first entry.
     */
    private List<RehabParamRangeCategory> rehabParamRangeParentList;
    private TextView tv_title1;
    private TextView tv_title2;
    /**
     * Rows marked as selected in the first two columns when the dialog opens; nothing in this
     * class changes them from 0.
     */
    private int continentPosition = 0;
    private int countryPosition = 0;
    /**
     * Views of the category dialog, looked up again on each showPartList call; setCountry,
     * setProvince and their click handlers read them from these fields.
     */
    ListView lv_continent;
    ListView lv_country;
    ListView lv_province;
    TextView tv_cancel;
    TextView tv_confirm;
    private LevelListViewAdapter continentAdapter;
    private LevelListViewAdapter cityAdapter;
    private LevelSubListViewAdapter countryAdapter;
    private LevelThreeListViewAdapter provinceAdapter;
    /**
     * Second column: children of the chosen top-level category. Cleared and refilled in place, and
     * removeDuplicate returns the same instance, so the country adapter built on it keeps seeing
     * it.
     */
    List<RehabParamRangeCategory> twoParamRangeList = new ArrayList<>();
    /**
     * Third column: the ranges of the chosen child. Replaced by a fresh list from getSubList on
     * each column change; the province click handler reads the field at click time.
     */
    private List<RehabItemParamRange> threeParamRangeList = new ArrayList<>();
    private Dialog dialog;
    /**
     * API_PRESCRIPTION_ITEM_PARAM_SHOW replies are handled only when their "requestId" equals this
     * field, and a reply without that key reads as 0.
     */
    private int requestId;
    /**
     * Base-class hooks this screen does not use: no cache directory, more-type 0, and image
     * callbacks that do nothing.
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
    protected void onAvatarLoaded(View view, int i, String s, Bitmap bitmap) {

    }

    @Override
    protected void onImageLoaded(View view, int i, String s, int i1, Bitmap bitmap) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_param_edit);
        // initData must run first: it fills the row lists through updateList, and initView then
        // builds fresh adapters and click listeners over those same lists, replacing the adapter
        // updateList set.
        initData();
        initView();
    }

    /**
     * Looks up the list views and titles before updateList needs them, then reads the incoming
     * prescription info.
     */
    private void initData() {
        rvTherapyParamList = findViewById(R.id.rv_therapy_param);
        rvDeviceParamList = findViewById(R.id.rv_device_param);
        tv_title2 = findViewById(R.id.tv_title2);
        tv_title1 = findViewById(R.id.tv_title1);

        // With no extra no rows are built here; rows can still arrive later through
        // updateParamList.
        prescriptionItemInfo = (PrescriptionItemInfo) getIntent().getSerializableExtra("service_param_info");
        if (prescriptionItemInfo != null) {
            prescriptionItemParamList1 = prescriptionItemInfo.getPrescriptionItemParamList();
            prescriptionItemInfo.getId();
            prescriptionItemInfo.getPrescriptionItemId();
            updateList(prescriptionItemInfo);
        }
    }

    private void initView() {
        initTitle("编辑参数");
        Button left = (Button) mTitleBar.setLeftTool(TitleBar.TOOL_NEXT);
        left.setTextColor(Color.parseColor("#333333"));
        left.setText(R.string.cancel);
        left.setPadding(-60, 0, 40, 0);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unsaved edits get a confirm dialog whose positive callback finishes with no
                // result and whose negative callback does nothing.
                if (isChange) {
                    BaseDialog.showCommonDialog(PrescriptionParamEditNewActivity.this, R.string.presentation, R.string.confirm_not_save, null, true, R.string.confirm, R.string.cancel, new BaseDialog.OnDlgClickListener() {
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
        Button right = (Button) mTitleBar.setRightTool(TitleBar.TOOL_NEXT);
        right.setTextColor(Color.parseColor("#FFB858"));
        right.setText(R.string.confirm);
        right.setPadding(40, 0, 60, 0);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing edited: finish without setting a result. Otherwise one of two lists goes
                // back under "data": the incoming list when it is non-empty, else the collected
                // edits.
                if (isChange) {
                    Intent intent = new Intent();
                    if (prescriptionItemParamList1 != null && prescriptionItemParamList1.size() > 0) {

                        // Every incoming entry needs a non-empty record; the first blank one shows
                        // a toast and keeps the screen open.
                        for (int j = 0; j < prescriptionItemParamList1.size(); j++) {
                            PrescriptionItemParam prescriptionItemParam = prescriptionItemParamList1.get(j);
                            if (TextUtils.isEmpty(prescriptionItemParam.getRecord())) {
                                Toast.makeText(PrescriptionParamEditNewActivity.this, "数据未填写完成,请填写完整数据", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        intent.putExtra("data", (Serializable) prescriptionItemParamList1);
                    } else {
                        // Applies only once a RehabItemInfo has arrived and rows were counted, and
                        // up to one row may stay unset. With itemCount 5, three collected edits
                        // fail (3 < 4) while four pass. Since addItemParam keeps one entry per
                        // parameter, the size counts distinct parameters edited.
                        if (rehabItemInfo != null && itemCount > 0 && prescriptionItemParamList != null
                                && prescriptionItemParamList.size() < (itemCount - 1)) {
                            Toast.makeText(PrescriptionParamEditNewActivity.this, "数据未填写完成,请填写完整数据", Toast.LENGTH_SHORT).show();
                            return;
                        }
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
        therapyParamAdapter = new TherapyParamItemAdapter(this, therapyParamNameList);
        rvTherapyParamList.setAdapter(therapyParamAdapter);
        // Routes a tap on an item parameter row to the editor for its type; a null type or a type
        // not listed below does nothing.
        therapyParamAdapter.setOnTitleItemClickListener(new TherapyParamItemAdapter.OnParamItemClickListener() {
            @Override
            public void onParamItemClick(int i) {
                final ServiceParamItemBean paramItemBean = therapyParamNameList.get(i).paramItemBean;
                RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
                Integer type = rehabItemParam.getType();
                if (type != null) {
                    if (BizConsts.RehabItemParamTypeEnum.INT.getValue() == type) {
                        showInputDialog(therapyParamAdapter, paramItemBean, i);
                    } else if (BizConsts.RehabItemParamTypeEnum.DOUBLE.getValue() == type) {
                        showInputDialog(therapyParamAdapter, paramItemBean, i);
                    } else if (BizConsts.RehabItemParamTypeEnum.ENUM.getValue() == type) {
                        // ENUM: the parameter's ranges are read from the local DAO by its id and
                        // turned into picker entries. Each range id must parse as a long or
                        // Long.parseLong throws; a null list opens nothing.
                        String[] paramIds = {rehabItemParam.getId()};
                        List<RehabItemParamRange> list = RehabItemParamRangeDao.getInstance().queryList(paramIds);
                        if (list != null) {
                            List<SelectBean> therapyParamSelects = new ArrayList<>();
                            therapyParamSelects.clear();
                            for (int j = 0; j < list.size(); j++) {
                                String name = list.get(j).getName();
                                Log.d("PrescriptionParamEditAc", name);
                                RehabItemParamRange rehabItemParamRange = list.get(j);
                                Log.d("PrescriptionParamEditAc" + j, rehabItemParamRange.getName());
                                SelectBean selectBean = new SelectBean(Long.parseLong(rehabItemParamRange.getId()), rehabItemParamRange.getName());
                                therapyParamSelects.add(selectBean);
                            }
                            showSelectTherapyParamList(therapyParamSelects, therapyParamAdapter, paramItemBean, i);
                        }

                    } else if (type == 6) {
                        rehabParamRangeCategories = RehabItemParamRangeParentDao.getInstance().queryListByPid(rehabItemParam.getId());
                        List<RehabParamRangeCategory> rehabParamRangeCategoryList = RehabItemParamRangeParentDao.getInstance().queryList();
                        rehabParamRangePidList = new ArrayList<>();
                        rehabParamRangeParentList = new ArrayList<>();
                        if (rehabParamRangeCategoryList != null && rehabParamRangeCategoryList.size() > 0) {
                            for (int j = 0; j < rehabParamRangeCategoryList.size(); j++) {
                                RehabParamRangeCategory rehabParamRangeCategory = rehabParamRangeCategoryList.get(j);

                                if (TextUtils.isEmpty(rehabParamRangeCategory.getPid())) {
                                    if (!rehabParamRangeParentList.contains(rehabParamRangeCategory)) {
                                        rehabParamRangeParentList.add(rehabParamRangeCategory);
                                    }
                                } else {
                                    if (!rehabParamRangePidList.contains(rehabParamRangeCategory)) {
                                        rehabParamRangePidList.add(rehabParamRangeCategory);
                                    }
                                }
                            }
                        }

                        // showPartList reads rehabParamRangeParentList and rehabParamRangePidList,
                        // so both must be filled first, as above.
                        showPartList(therapyParamAdapter, paramItemBean, i);
                    }
                }

            }
        });


        // The device adapter is first created here; showPartList refreshes device rows through
        // this field.
        rvDeviceParamList.setLayoutManager(new LinearLayoutManager(this));
        deviceParamItemAdapter = new DeviceParamItemAdapter(this, deviceParamNameList);
        rvDeviceParamList.setAdapter(deviceParamItemAdapter);
        // Device rows take the same input and ENUM editors; this listener has no type 6 branch,
        // and rows whose param is null are ignored.
        deviceParamItemAdapter.setOnTitleItemClickListener(new DeviceParamItemAdapter.OnParamItemClickListener() {
            @Override
            public void onParamItemClick(int i) {
                final ServiceParamItemBean paramItemBean = deviceParamNameList.get(i).paramItemBean;
                RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;

                if (rehabItemParam != null) {
                    Integer type = rehabItemParam.getType();
                    if (type != null) {
                        if (BizConsts.RehabItemParamTypeEnum.INT.getValue() == type) {
                            showInputDialog(deviceParamItemAdapter, paramItemBean, i);
                        } else if (BizConsts.RehabItemParamTypeEnum.DOUBLE.getValue() == type) {
                            showInputDialog(deviceParamItemAdapter, paramItemBean, i);
                        } else if (BizConsts.RehabItemParamTypeEnum.ENUM.getValue() == type) {
                            String[] paramIds = {rehabItemParam.getId()};
                            List<RehabItemParamRange> list = RehabItemParamRangeDao.getInstance().queryList(paramIds);
                            // Unlike the item rows, the device picker still opens when the range
                            // list is null, with no entries.
                            List<SelectBean> deviceSelectBeans = new ArrayList<>();
                            deviceSelectBeans.clear();
                            if (list != null) {
                                for (int j = 0; j < list.size(); j++) {
                                    RehabItemParamRange rehabItemParamRange = list.get(j);
                                    Log.d("PrescriptionParamEditAc" + j, rehabItemParamRange.getName());
                                    SelectBean selectBean = new SelectBean(Long.parseLong(rehabItemParamRange.getId()), rehabItemParamRange.getName());
                                    deviceSelectBeans.add(selectBean);
                                }
                            }
                            showDeviceParamSelectList(deviceSelectBeans, deviceParamItemAdapter, paramItemBean, i);
                        }

                    }
                }

            }
        });
    }

    /**
     * Picks one enum value for an item parameter row. The entries come in ready; the picker's
     * select callback fills a new PrescriptionItemParam and the confirm button stores it.
     */
    private void showSelectTherapyParamList(List<SelectBean> hospitalList,
                                            final TherapyParamItemAdapter therapyParamAdapter, final ServiceParamItemBean paramItemBean, final int position) {
        if (hospitalList == null) {
            return;
        }

        String record = paramItemBean.getRecord();
        for (int j = 0; j < hospitalList.size(); j++) {

            SelectBean selectBean = hospitalList.get(j);
            if (selectBean.getName().equals(record)) {
                checkedIndex = j;
                break;

            }

        }

        RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
        final Integer type = rehabItemParam.getType();
        final String paramId = rehabItemParam.getId();
        // One PrescriptionItemParam per picker opening.
        final PrescriptionItemParam prescriptionItemParam = new PrescriptionItemParam();
        // Runs when returnData is called: id and record both get the chosen range id, plus type
        // and paramId, and the row's bean gets the same record. paramId must parse as an int or
        // Integer.valueOf throws.
        pvCustomOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                SelectBean pickerViewText = hospitalList.get(options1);
                String name = pickerViewText.getPickerViewText();
                String record = String.valueOf(pickerViewText.getId());
                paramItemBean.setRecord(record);
                paramItemBean.setParamId(Integer.valueOf(paramId));
                prescriptionItemParam.setId(String.valueOf(pickerViewText.getId()));

                prescriptionItemParam.setRecord(String.valueOf(pickerViewText.getId()));
                prescriptionItemParam.setType(type);
                prescriptionItemParam.setParamId(Integer.valueOf(paramId));

                paramItemBean.prescriptionItemParam = prescriptionItemParam;
                checkedPosition = options1;
            }
        })


                .setLayoutRes(R.layout.popwindow_select_hospital, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvTitle = (TextView) v.findViewById(R.id.tv_select_title);
                        tvTitle.setText("请选择");
                        final TextView btnConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                        final TextView btnCancel = (TextView) v.findViewById(R.id.tv_cancel);
                        btnConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isChange = true;
                                // returnData passes the wheel position to onOptionsSelect, which
                                // fills prescriptionItemParam; it has to run before addItemParam,
                                // which reads that param's paramId.
                                pvCustomOptions.returnData();
                                pvCustomOptions.dismiss();


                                addItemParam(prescriptionItemParam);
                                // Appends to the incoming list each collected edit with a
                                // non-empty id whose paramId it lacks. Input-dialog edits get no
                                // id, so they are skipped. Example: incoming params 3 and 5 and
                                // picker edits for 5 and 8 lead to 8 being appended.
                                if (prescriptionItemParamList1 != null && prescriptionItemParamList1.size() > 0) {
                                    for (int i = 0; i < prescriptionItemParamList.size(); i++) {
                                        PrescriptionItemParam param = prescriptionItemParamList.get(i);
                                        boolean stored = TextUtils.isEmpty(param.getId());
                                        for (int j = 0; j < prescriptionItemParamList1.size() && !stored; j++) {
                                            PrescriptionItemParam itemParam = prescriptionItemParamList1.get(j);
                                            stored = param.getParamId().equals(itemParam.getParamId());
                                        }
                                        if (!stored) {
                                            prescriptionItemParamList1.add(param);
                                        }
                                    }
                                }

                                // Swaps the new param in for every incoming entry with the same
                                // paramId, comparing paramId as text against the Integer's decimal
                                // form, so "12" matches 12.
                                if (prescriptionItemParamList1 != null && prescriptionItemParamList1.size() > 0) {
                                    for (int i = 0; i < prescriptionItemParamList1.size(); i++) {
                                        PrescriptionItemParam param = prescriptionItemParamList1.get(i);
                                        if (paramId.equals(param.getParamId() + "")) {
                                            prescriptionItemParamList1.set(i, prescriptionItemParam);
                                        }
                                    }
                                }
                                // Redraws only the edited row.
                                therapyParamAdapter.notifyItemRangeChanged(position, 1);
                            }
                        });
                        btnCancel.setOnClickListener(new View.OnClickListener() {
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

        // The wheel starts on the first entry whatever the row's current record.
        pvCustomOptions.setSelectOptions(0);
        pvCustomOptions.setPicker(hospitalList);
        pvCustomOptions.show(mTitleBar);
    }

    /**
     * Opens a text dialog for an INT or DOUBLE parameter, prefilled with the row's record. item
     * must be a ServiceParamItemBean or the cast throws.
     */
    public void showInputDialog(final RecyclerView.Adapter adapter, final Object item, final int position) {
        final ServiceParamItemBean paramItemBean = (ServiceParamItemBean) item;
        final String record = paramItemBean.getRecord();
        RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
        final String name = rehabItemParam.getName();
        final Integer type = rehabItemParam.getType();

        final String paramId = rehabItemParam.getId();

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_input_content, null);
        builder.setTitle("请输入" + name).setView(view);
        final EditText editText = (EditText) view.findViewById(R.id.editText);
        // The selection set here is placed again, at the end of the text, in the posted runnable
        // after the input type changes.
        if (!TextUtils.isEmpty(record)) {
            editText.setText(record);
            editText.setSelection(record.length() - 1);
        } else {
            editText.setText("");
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Posted so it runs after the current UI work, once the dialog built below is showing; it
        // then asks for the keyboard on this field and sets the input type and cursor.
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
                // Only digits are accepted, plus a decimal point for DOUBLE params; the signed
                // flag is not added.
                editText.setInputType(BizConsts.RehabItemParamTypeEnum.DOUBLE.getValue() == type
                        ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        : InputType.TYPE_CLASS_NUMBER);
                if (!TextUtils.isEmpty(record)) {
                    editText.setSelection(record.length());
                }

            }
        });

        //点击事件
        builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only non-empty text is stored. It is kept exactly as typed, with no numeric
                // parsing, and the new param gets no id, which keeps it out of the append step in
                // the therapy picker.
                isChange = true;
                String record = editText.getText().toString();
                if (!TextUtils.isEmpty(record)) {
                    paramItemBean.setRecord(record);
                    PrescriptionItemParam prescriptionItemParam = new PrescriptionItemParam();
                    prescriptionItemParam.setRecord(record);
                    prescriptionItemParam.setType(type);
                    // paramId must be a decimal int string; Integer.valueOf throws otherwise.
                    prescriptionItemParam.setParamId(Integer.valueOf(paramId));
                    addItemParam(prescriptionItemParam);
                    paramItemBean.prescriptionItemParam = prescriptionItemParam;
                    // Matching incoming entries are replaced; unlike the therapy picker, nothing
                    // is appended to the incoming list here.
                    if (prescriptionItemParamList1 != null && prescriptionItemParamList1.size() > 0) {
                        for (int i = 0; i < prescriptionItemParamList1.size(); i++) {
                            PrescriptionItemParam param = prescriptionItemParamList1.get(i);
                            if (paramId.equals(param.getParamId() + "")) {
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
        // Walks backwards so removing index i leaves the lower, unvisited indices in place.
        // Example: [p3, p5] plus a new p3 becomes [p5, new p3]. paramId must not be null, as
        // equals is called on it.
        for (int i = prescriptionItemParamList.size() - 1; i >= 0; i--) {
            if (itemParam.getParamId().equals(prescriptionItemParamList.get(i).getParamId())) {
                prescriptionItemParamList.remove(i);
            }
        }
        prescriptionItemParamList.add(itemParam);
    }

    /**
     * Device counterpart of showSelectTherapyParamList. Its confirm replaces matching incoming
     * entries and never appends, and the row bean's paramId is not set.
     */
    private void showDeviceParamSelectList(List<SelectBean> deviceSelectLists,
                                           final DeviceParamItemAdapter deviceParamItemAdapter, final ServiceParamItemBean paramItemBean, final int position) {
        if (deviceSelectLists == null) {
            return;
        }

        String record = paramItemBean.getRecord();
        for (int j = 0; j < deviceSelectLists.size(); j++) {
            SelectBean selectBean = deviceSelectLists.get(j);
            if (selectBean.getName().equals(record)) {
                checkedIndex = j;
                break;
            }
        }

        RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
        final Integer type = rehabItemParam.getType();
        final String paramId = rehabItemParam.getId();
        final PrescriptionItemParam itemParam = new PrescriptionItemParam();
        // Fills itemParam from the chosen entry when returnData runs in the confirm handler, so
        // the handler must call returnData before storing it.
        pvCustomOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                SelectBean pickerViewText = deviceSelectLists.get(options1);
                String name = pickerViewText.getPickerViewText();
                String record = String.valueOf(pickerViewText.getId());
                paramItemBean.setRecord(record);
                itemParam.setId(String.valueOf(pickerViewText.getId()));
                itemParam.setRecord(String.valueOf(pickerViewText.getId()));
                itemParam.setType(type);
                itemParam.setParamId(Integer.valueOf(paramId));
                paramItemBean.prescriptionItemParam = itemParam;
                checkedPosition = options1;
            }
        }).setLayoutRes(R.layout.popwindow_select_hospital, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView tvTitle = (TextView) v.findViewById(R.id.tv_select_title);
                tvTitle.setText("请选择");
                final TextView btnConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                final TextView btnCancel = (TextView) v.findViewById(R.id.tv_cancel);
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isChange = true;
                        pvCustomOptions.returnData();
                        pvCustomOptions.dismiss();
                        // Put in the list on every confirm, like the other edit paths.
                        addItemParam(itemParam);
                        if (prescriptionItemParamList1 != null && prescriptionItemParamList1.size() > 0) {
                            for (int i = 0; i < prescriptionItemParamList1.size(); i++) {
                                PrescriptionItemParam param = prescriptionItemParamList1.get(i);
                                if (paramId.equals(param.getParamId() + "")) {
                                    prescriptionItemParamList1.set(i, itemParam);
                                }
                            }
                        }
                        deviceParamItemAdapter.notifyItemRangeChanged(position, 1);
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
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
        pvCustomOptions.setPicker(deviceSelectLists);
        pvCustomOptions.show(mTitleBar);
    }

    /**
     * Base-class back hook; same discard prompt as the title bar cancel button.
     */
    @Override
    protected void back() {
        if (isChange) {
            BaseDialog.showCommonDialog(PrescriptionParamEditNewActivity.this, R.string.presentation, R.string.confirm_not_save, null, true, R.string.confirm, R.string.cancel, new BaseDialog.OnDlgClickListener() {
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
        // Acts only on the first down event of a back press; held repeats and the up event do
        // nothing.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)
                && (event.getRepeatCount() == 0)) {
            if (isChange) {
                BaseDialog.showCommonDialog(PrescriptionParamEditNewActivity.this, R.string.presentation, R.string.confirm_not_save, null, true, R.string.confirm, R.string.cancel, new BaseDialog.OnDlgClickListener() {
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
        // Every back key event is reported as handled, so the base handling never also runs for
        // it; other keys go to super.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Builds rows from a PrescriptionItemInfo and attaches each existing value by matching
     * parameter id. The row lists are not cleared first, so a second call from the
     * API_PRESCRIPTION_ITEM_PARAM_SHOW reply adds its rows after the ones already listed.
     */
    private void updateList(PrescriptionItemInfo prescriptionItemInfo) {
        if (prescriptionItemInfo != null) {
            //处方
            if (prescriptionItemInfo == null) {
                return;
            }
            List<PrescriptionItemParam> prescriptionItemParamList = prescriptionItemInfo.getPrescriptionItemParamList();
            // The incoming value list also becomes prescriptionItemParamList1, so a reply replaces
            // whatever list was held before.
            prescriptionItemParamList1 = prescriptionItemParamList;
            paramList = prescriptionItemInfo.getParamList();
            deviceList = prescriptionItemInfo.getDeviceList();
            if (paramList != null && paramList.size() > 0) {
                for (int j = 0; j < paramList.size(); j++) {
                    RehabItemParam rehabItemParam = paramList.get(j);
                    if (rehabItemParam != null) {
                        ServiceParamItemBean paramItemBean = new ServiceParamItemBean();
                        paramItemBean.rehabItemParam = rehabItemParam;

                        if (prescriptionItemParamList != null) {
                            for (int i = 0; i < prescriptionItemParamList.size(); i++) {
                                PrescriptionItemParam prescriptionItemParam = prescriptionItemParamList.get(i);
                                String paramId = rehabItemParam.getId();
                                // When there are values to match, an item param with an empty id
                                // ends the whole method at once: that param, every later one and
                                // all device rows are left out.
                                if (TextUtils.isEmpty(paramId)) {
                                    return;
                                }
                                Integer id1 = prescriptionItemParam.getParamId();
                                // Ids are compared as ints, with the value's Integer paramId
                                // unboxed, so an id "12" matches a paramId of 12.
                                int id = Integer.parseInt(paramId);
                                if (id == id1) {
                                    paramItemBean.prescriptionItemParam = prescriptionItemParam;
                                    break;
                                }
                            }
                        }
                        therapyParamNameList.add(new TherapyParamItem(paramItemBean, 0));
                    } else {
                        // A null entry hides the whole item section title, even when other entries
                        // have rows.
                        tv_title1.setVisibility(View.GONE);
                    }

                    // Rebuilt on every loop pass, so the last one built covers all rows; when
                    // called from initData, initView later replaces it and its listener.
                    therapyParamAdapter = new TherapyParamItemAdapter(this, therapyParamNameList);
                    rvTherapyParamList.setAdapter(therapyParamAdapter);
                    therapyParamAdapter.setOnTitleItemClickListener(new TherapyParamItemAdapter.OnParamItemClickListener() {
                        @Override
                        public void onParamItemClick(int i) {
                            final ServiceParamItemBean paramItemBean = therapyParamNameList.get(i).paramItemBean;
                            RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
                            Integer type = rehabItemParam.getType();
                            if (type != null) {
                                if (BizConsts.RehabItemParamTypeEnum.INT.getValue() == type) {
                                    showInputDialog(therapyParamAdapter, paramItemBean, i);
                                } else if (BizConsts.RehabItemParamTypeEnum.DOUBLE.getValue() == type) {
                                    showInputDialog(therapyParamAdapter, paramItemBean, i);
                                } else if (BizConsts.RehabItemParamTypeEnum.ENUM.getValue() == type) {
                                    String[] paramIds = {rehabItemParam.getId()};
                                    List<RehabItemParamRange> list = RehabItemParamRangeDao.getInstance().queryList(paramIds);
                                    if (list != null) {
                                        List<SelectBean> therapyParamSelects = new ArrayList<>();
                                        therapyParamSelects.clear();
                                        for (int j = 0; j < list.size(); j++) {
                                            String name = list.get(j).getName();
                                            Log.d("PrescriptionParamEditAc", name);
                                            RehabItemParamRange rehabItemParamRange = list.get(j);
                                            Log.d("PrescriptionParamEditAc" + j, rehabItemParamRange.getName());
                                            SelectBean selectBean = new SelectBean(Long.parseLong(rehabItemParamRange.getId()), rehabItemParamRange.getName());
                                            therapyParamSelects.add(selectBean);
                                        }
                                        showSelectTherapyParamList(therapyParamSelects, therapyParamAdapter, paramItemBean, i);
                                    }

                                } else if (type == 6) {
                                    rehabParamRangeCategories = RehabItemParamRangeParentDao.getInstance().queryListByPid(rehabItemParam.getId());
                                    List<RehabParamRangeCategory> rehabParamRangeCategoryList = RehabItemParamRangeParentDao.getInstance().queryList();
                                    rehabParamRangePidList = new ArrayList<>();
                                    rehabParamRangeParentList = new ArrayList<>();
                                    if (rehabParamRangeCategoryList != null && rehabParamRangeCategoryList.size() > 0) {
                                        for (int j = 0; j < rehabParamRangeCategoryList.size(); j++) {
                                            RehabParamRangeCategory rehabParamRangeCategory = rehabParamRangeCategoryList.get(j);

                                            if (TextUtils.isEmpty(rehabParamRangeCategory.getPid())) {
                                                if (!rehabParamRangeParentList.contains(rehabParamRangeCategory)) {
                                                    rehabParamRangeParentList.add(rehabParamRangeCategory);
                                                }
                                            } else {
                                                if (!rehabParamRangePidList.contains(rehabParamRangeCategory)) {
                                                    rehabParamRangePidList.add(rehabParamRangeCategory);
                                                }
                                            }
                                        }
                                    }

                                    showPartList(therapyParamAdapter, paramItemBean, i);
                                }
                            }
                        }
                    });
                }
            } else {
                tv_title1.setVisibility(View.GONE);
            }

            if (deviceList != null && deviceList.size() > 0) {
                for (int i = 0; i < deviceList.size(); i++) {
                    RehabDeviceInfo rehabDeviceInfo = deviceList.get(i);
                    if (rehabDeviceInfo != null) {
                        String rehabDeviceInfoName = rehabDeviceInfo.getName();
                        // Header row naming the device; its param rows follow it in the same list.
                        final String deviceName = "设备名称: " + rehabDeviceInfoName;
                        DeviceParamItem deviceItem = new DeviceParamItem(deviceName, DeviceParamItemAdapter.TYPE_TITLE);
                        deviceParamNameList.add(deviceItem);
                        List<RehabItemParam> paramList = rehabDeviceInfo.getParamList();

                        // Same id matching as for item params but without the empty-id check; each
                        // device param id must parse as an int, and the device's param list must
                        // not be null.
                        for (int j = 0; j < paramList.size(); j++) {
                            RehabItemParam rehabItemParam = paramList.get(j);
                            ServiceParamItemBean paramItemBean = new ServiceParamItemBean();
                            paramItemBean.rehabItemParam = rehabItemParam;


                            if (prescriptionItemParamList != null) {
                                for (int k = 0; k < prescriptionItemParamList.size(); k++) {
                                    PrescriptionItemParam prescriptionItemParam = prescriptionItemParamList.get(k);
                                    String paramId = rehabItemParam.getId();
                                    Integer id1 = prescriptionItemParam.getParamId();
                                    int id = Integer.parseInt(paramId);
                                    if (id == id1) {
                                        paramItemBean.prescriptionItemParam = prescriptionItemParam;
                                        break;
                                    }

                                }
                            }

                            deviceParamNameList.add(new DeviceParamItem(paramItemBean, DeviceParamItemAdapter.TYPE_VALUE));
                        }

                    } else {
                        // A null device hides the device section title.
                        tv_title2.setVisibility(View.GONE);
                    }
                }
            } else {
                tv_title2.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Builds rows from a RehabItemInfo without attaching any existing values, and grows itemCount
     * for the confirm check. Like updateList, it appends to the row lists.
     */
    private void updateParamList(RehabItemInfo rehabItemInfo){
        if (rehabItemInfo != null) {
            this.checkedRehabItemInfo = rehabItemInfo;

            List<RehabItemParam> paramList = rehabItemInfo.getParamList();
            if (paramList != null && paramList.size() > 0) {
                // Writes the param list into the incoming prescription info, which must be
                // non-null at this point.
                prescriptionItemInfo.setParamList(paramList);
                for (int j = 0; j < paramList.size(); j++) {
                    RehabItemParam rehabItemParam = paramList.get(j);
                    if (rehabItemParam != null) {
                        ServiceParamItemBean paramItemBean = new ServiceParamItemBean();
                        paramItemBean.rehabItemParam = rehabItemParam;
                        therapyParamNameList.add(new TherapyParamItem(paramItemBean, 0));
                    }
                }
                // Adds the size of the whole therapy list, rows from an earlier updateList
                // included. Example: three rows already listed plus two new ones add 5 to
                // itemCount.
                itemCount  += therapyParamNameList.size();

                therapyParamAdapter = new TherapyParamItemAdapter(this, therapyParamNameList);
                rvTherapyParamList.setAdapter(therapyParamAdapter);
                therapyParamAdapter.setOnTitleItemClickListener(new TherapyParamItemAdapter.OnParamItemClickListener() {
                    @Override
                    public void onParamItemClick(int i) {
                        ServiceParamItemBean paramItemBean = therapyParamNameList.get(i).paramItemBean;
                        // Rows without a bean are ignored.
                        if (paramItemBean == null) {
                            return;
                        }

                        final RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
                        Integer type = rehabItemParam.getType();

                        if (type != null) {
                            if (BizConsts.RehabItemParamTypeEnum.INT.getValue() == type) {
                                showInputDialog(therapyParamAdapter, paramItemBean, i);
                            } else if (BizConsts.RehabItemParamTypeEnum.DOUBLE.getValue() == type) {
                                showInputDialog(therapyParamAdapter, paramItemBean, i);
                            } else if (BizConsts.RehabItemParamTypeEnum.ENUM.getValue() == type) {
                                String[] paramIds = {rehabItemParam.getId()};
                                List<RehabItemParamRange> list = RehabItemParamRangeDao.getInstance().queryList(paramIds);
                                if (list != null) {
                                    List<SelectBean> therapyParamSelects = new ArrayList<>();
                                    therapyParamSelects.clear();
                                    for (int j = 0; j < list.size(); j++) {
                                        String name = list.get(j).getName();
                                        Log.d("PrescriptionParamEditAc", name);
                                        RehabItemParamRange rehabItemParamRange = list.get(j);
                                        Log.d("PrescriptionParamEditAc" + j, rehabItemParamRange.getName());
                                        SelectBean selectBean = new SelectBean(Long.parseLong(rehabItemParamRange.getId()), rehabItemParamRange.getName());
                                        therapyParamSelects.add(selectBean);
                                    }
                                    showSelectTherapyParamList(therapyParamSelects, therapyParamAdapter, paramItemBean, i);
                                }

                            } else if (type == 6) {
                                rehabParamRangeCategories = RehabItemParamRangeParentDao.getInstance().queryListByPid(rehabItemParam.getId());
                                List<RehabParamRangeCategory> rehabParamRangeCategoryList = RehabItemParamRangeParentDao.getInstance().queryList();
                                rehabParamRangePidList = new ArrayList<>();
                                rehabParamRangeParentList = new ArrayList<>();
                                if (rehabParamRangeCategoryList != null && rehabParamRangeCategoryList.size() > 0) {
                                    for (int j = 0; j < rehabParamRangeCategoryList.size(); j++) {
                                        RehabParamRangeCategory rehabParamRangeCategory = rehabParamRangeCategoryList.get(j);

                                        if (TextUtils.isEmpty(rehabParamRangeCategory.getPid())) {
                                            if (!rehabParamRangeParentList.contains(rehabParamRangeCategory)) {
                                                rehabParamRangeParentList.add(rehabParamRangeCategory);
                                            }
                                        } else {
                                            if (!rehabParamRangePidList.contains(rehabParamRangeCategory)) {
                                                rehabParamRangePidList.add(rehabParamRangeCategory);
                                            }
                                        }
                                    }
                                }
                                showPartList(therapyParamAdapter, paramItemBean, i);
                            }

                        }
                    }
                });
            }

            List<RehabDeviceInfo> deviceList = rehabItemInfo.getDeviceList();
            if (deviceList != null && deviceList.size() > 0) {
                for (int i = 0; i < deviceList.size(); i++) {
                    RehabDeviceInfo rehabDeviceInfo = deviceList.get(i);
                    if (rehabDeviceInfo != null) {
                        String rehabDeviceInfoName = rehabDeviceInfo.getName();
                        final String deviceName = "设备名称: " + rehabDeviceInfoName;
                        DeviceParamItem deviceItem = new DeviceParamItem(deviceName, DeviceParamItemAdapter.TYPE_TITLE);
                        deviceParamNameList.add(deviceItem);
                        List<RehabItemParam> paramList1 = rehabDeviceInfo.getParamList();
                        for (int j = 0; j < paramList1.size(); j++) {
                            RehabItemParam rehabItemParam = paramList1.get(j);
                            ServiceParamItemBean paramItemBean = new ServiceParamItemBean();
                            paramItemBean.rehabItemParam = rehabItemParam;
                            deviceParamNameList.add(new DeviceParamItem(paramItemBean, DeviceParamItemAdapter.TYPE_VALUE));
                        }
                        // Adds this device's param row count, header excluded. With two devices of
                        // two params each, itemCount grows by 4.
                        itemCount += paramList1.size();
                    }
                }
            }

            // The device adapter and its listener are rebuilt here even when the info has no
            // devices.
            rvDeviceParamList.setLayoutManager(new LinearLayoutManager(this));
            deviceParamItemAdapter = new DeviceParamItemAdapter(this, deviceParamNameList);
            rvDeviceParamList.setAdapter(deviceParamItemAdapter);
            deviceParamItemAdapter.setOnTitleItemClickListener(new DeviceParamItemAdapter.OnParamItemClickListener() {
                @Override
                public void onParamItemClick(int i) {
                    ServiceParamItemBean paramItemBean = deviceParamNameList.get(i).paramItemBean;

                    RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;

                    if (rehabItemParam != null) {
                        Integer type = rehabItemParam.getType();
                        if (type != null) {
                            if (BizConsts.RehabItemParamTypeEnum.INT.getValue() == type) {
                                showInputDialog(deviceParamItemAdapter, paramItemBean, i);
                            } else if (BizConsts.RehabItemParamTypeEnum.DOUBLE.getValue() == type) {
                                showInputDialog(deviceParamItemAdapter, paramItemBean, i);
                            } else if (BizConsts.RehabItemParamTypeEnum.ENUM.getValue() == type) {
                                String[] paramIds = {rehabItemParam.getId()};
                                List<RehabItemParamRange> list = RehabItemParamRangeDao.getInstance().queryList(paramIds);
                                List<SelectBean> deviceSelectBeans = new ArrayList<>();
                                deviceSelectBeans.clear();
                                if (list != null) {
                                    for (int j = 0; j < list.size(); j++) {
                                        RehabItemParamRange rehabItemParamRange = list.get(j);
                                        Log.d("PrescriptionParamEditAc" + j, rehabItemParamRange.getName());
                                        SelectBean selectBean = new SelectBean(Long.parseLong(rehabItemParamRange.getId()), rehabItemParamRange.getName());
                                        deviceSelectBeans.add(selectBean);
                                    }
                                }
                                showDeviceParamSelectList(deviceSelectBeans, deviceParamItemAdapter, paramItemBean, i);
                            } else if (type == 6) {
                                rehabParamRangeCategories = RehabItemParamRangeParentDao.getInstance().queryListByPid(rehabItemParam.getId());
                                List<RehabParamRangeCategory> rehabParamRangeCategoryList = RehabItemParamRangeParentDao.getInstance().queryList();
                                rehabParamRangePidList = new ArrayList<>();
                                rehabParamRangeParentList = new ArrayList<>();
                                if (rehabParamRangeCategoryList != null && rehabParamRangeCategoryList.size() > 0) {
                                    for (int j = 0; j < rehabParamRangeCategoryList.size(); j++) {
                                        RehabParamRangeCategory rehabParamRangeCategory = rehabParamRangeCategoryList.get(j);

                                        if (TextUtils.isEmpty(rehabParamRangeCategory.getPid())) {
                                            if (!rehabParamRangeParentList.contains(rehabParamRangeCategory)) {
                                                rehabParamRangeParentList.add(rehabParamRangeCategory);
                                            }
                                        } else {
                                            if (!rehabParamRangePidList.contains(rehabParamRangeCategory)) {
                                                rehabParamRangePidList.add(rehabParamRangeCategory);
                                            }
                                        }
                                    }
                                }
                                // A device row's type 6 dialog is handed the therapy adapter;
                                // showPartList's confirm checks the device rows and refreshes the
                                // device adapter when that position holds this same bean.
                                showPartList(therapyParamAdapter, paramItemBean, i);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Two replies drive the screen: API_PRESCRIPTION_ITEM_PARAM_SHOW rebuilds rows from a
     * prescription info and API_REHAB_ITEM_INFO_GET from a rehab item. Both hide the wait dialog,
     * and on error show a tip for the error code.
     */
    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();


        registerMsgReceiver(CommonAPI.API_PRESCRIPTION_ITEM_PARAM_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String errorCode = (String) data.get("error_code");
                int requestId1 = data.getInt("requestId", 0);
                // Replies for another request are dropped.
                if (requestId != requestId1) {
                    return;
                }
                if (BaseActivity.isMsgOK(msg)) {
                    InfoRes response = (InfoRes) msg.obj;
                    PrescriptionItemInfo prescriptionItemInfo = (PrescriptionItemInfo) response.getInfo();
                    updateList(prescriptionItemInfo);
                    hideWaitDialog();
                } else if (BaseActivity.isMsgError(msg)) {
                    hideWaitDialog();
                    BaseConstant.showTipInfo(PrescriptionParamEditNewActivity.this, errorCode);
                }
            }
        });

        registerMsgReceiver(CommonAPI.API_REHAB_ITEM_INFO_GET, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                    Bundle data = msg.getData();
                    String errorCode = (String)data.get("error_code");
                    // No request id check here; each reply in the OK state sets rehabItemInfo,
                    // which turns on the completeness check in confirm, and a reply neither OK nor
                    // in error is ignored.
                    if (BaseActivity.isMsgOK(msg)) {
                        InfoRes response = (InfoRes) msg.obj;
                        rehabItemInfo = (RehabItemInfo) response.getInfo();
                        updateParamList(rehabItemInfo);
                        hideWaitDialog();
                    } else if (BaseActivity.isMsgError(msg)) {
                        hideWaitDialog();
                        BaseConstant.showTipInfo(PrescriptionParamEditNewActivity.this, errorCode);
                    }
            }
        });
    }


    /**
     * Three-column dialog for a type 6 parameter: top-level categories, the children of the chosen
     * one, and the ranges of the chosen child. The caller must fill both category lists, with at
     * least one top-level category for setCountry. A new PrescriptionItemParam is made per opening
     * and filled on confirm.
     */
    public void showPartList(final TherapyParamItemAdapter therapyParamAdapter, final ServiceParamItemBean paramItemBean, final int position) {

        RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
        final Integer type = rehabItemParam.getType();
        final String paramId = rehabItemParam.getId();
        final PrescriptionItemParam prescriptionItemParam = new PrescriptionItemParam();

        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
        lv_continent = view.findViewById(R.id.lv_continent);
        lv_country = view.findViewById(R.id.lv_country);
        lv_province = view.findViewById(R.id.lv_province);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_confirm = view.findViewById(R.id.tv_confirm);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkedItemParamRange == null) {
                    return;
                }
                isChange = true;
                // Does nothing until a range is chosen; setProvince picks one by default only
                // when the third column has at least one range. The bean's record gets the range
                // id, while the stored PrescriptionItemParam's record gets the range name.
                paramItemBean.setRecord(checkedItemParamRange.getId());
                paramItemBean.setParamId(Integer.valueOf(checkedItemParamRange.getParamId()));
                prescriptionItemParam.setId(checkedItemParamRange.getId());
                prescriptionItemParam.setRecord(checkedItemParamRange.getName());
                prescriptionItemParam.setType(type);
                prescriptionItemParam.setParamId(Integer.valueOf(paramId));

                paramItemBean.prescriptionItemParam = prescriptionItemParam;

                // Matching incoming entries are replaced; nothing is appended to the incoming list
                // from this dialog.
                addItemParam(prescriptionItemParam);
                if (prescriptionItemParamList1 != null && prescriptionItemParamList1.size() > 0) {
                    for (int i = 0; i < prescriptionItemParamList1.size(); i++) {
                        PrescriptionItemParam param = prescriptionItemParamList1.get(i);
                        if (paramId.equals(param.getParamId() + "")) {
                            prescriptionItemParamList1.set(i, prescriptionItemParam);
                        }
                    }
                }
                // Picks the adapter that owns the row. A device row at position 2 whose bean is
                // deviceParamNameList.get(2).paramItemBean refreshes the device adapter; an item
                // row at position 2 holds a different bean and falls through to the therapy
                // adapter.
                if (position < deviceParamNameList.size() && deviceParamNameList.get(position).paramItemBean == paramItemBean) {
                    deviceParamItemAdapter.notifyItemRangeChanged(position, 1);
                } else {
                    therapyParamAdapter.notifyItemRangeChanged(position, 1);
                }
                dialog.dismiss();
            }
        });
        // Order matters: setCountry fills twoParamRangeList, which setProvince reads, and
        // setProvince creates the province adapter that the first two columns' click handlers
        // notify.
        setContinent(lv_continent);
        setCountry();
        setProvince();
        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        // Without a window the dialog is left unshown.
        if (dialogWindow == null) {
            return;
        }
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With bottom gravity, a y offset of 0 puts the sheet on the bottom edge.
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        dialog.show();
    }

    /**
     * Fills the third column and chooses its default range; must follow setCountry.
     */
    private void setProvince() {
        // The third column starts from the ranges of the first child category, and is empty
        // when there is no child category.
        threeParamRangeList = twoParamRangeList.isEmpty() ? new ArrayList<RehabItemParamRange>() : getSubList(twoParamRangeList.get(0).getId());
        // Duplicates in the second column are removed only after its first entry was used for the
        // third column; the list is changed in place, so the country adapter sees the result.
        twoParamRangeList = removeDuplicate(twoParamRangeList);
        provinceAdapter = new LevelThreeListViewAdapter(this, threeParamRangeList);
        provinceAdapter.notifyDataSetChanged();
        lv_province.smoothScrollToPosition(0);
        lv_province.setAdapter(provinceAdapter);
        // The first range is chosen by default, so confirm works without a tap; with no ranges,
        // confirm is blocked.
        if (threeParamRangeList != null && threeParamRangeList.size() > 0) {
            checkedItemParamRange = threeParamRangeList.get(0);
        } else {
            checkedItemParamRange = null;
        }
        provinceAdapter.setOnItemClickListener(new LevelThreeListViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads the field at click time, so it picks from whichever list the column
                // handlers put there last.
                checkedItemParamRange = threeParamRangeList.get(position);
            }
        });
    }

    /**
     * Fills the second column with the children of the first top-level category.
     * rehabParamRangeParentList must not be empty, since get(0) throws on an empty list.
     */
    private void setCountry() {
        twoParamRangeList.clear();
        String pid = rehabParamRangeParentList.get(0).getId();
        for (int j = 0; j < rehabParamRangePidList.size(); j++) {
            RehabParamRangeCategory rehabParamRangeCategory1 = rehabParamRangePidList.get(j);
            if (pid.equals(rehabParamRangeCategory1.getPid())) {
                twoParamRangeList.add(rehabParamRangeCategory1);
            }
        }
        countryAdapter = new LevelSubListViewAdapter(this, twoParamRangeList);
        if (!twoParamRangeList.isEmpty()) {
            // countryPosition stays 0, so the first child is marked.
            countryAdapter.setSelectedPositionNoNotify(countryPosition, twoParamRangeList);
        }
        lv_country.setAdapter(countryAdapter);

        countryAdapter.setOnItemClickListener(new LevelSubListViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Choosing a child loads its ranges, drops duplicates and chooses the first one by
                // default, or none when the list is empty.
                threeParamRangeList.clear();
                if (!twoParamRangeList.isEmpty()) {
                    String pid1 = twoParamRangeList.get(position).getId();
                    threeParamRangeList = getSubList(pid1);
                    threeParamRangeList = removeDuplicateRehabItemParamRange(threeParamRangeList);
                    checkedItemParamRange = threeParamRangeList.isEmpty() ? null : threeParamRangeList.get(0);
                    provinceAdapter.notifyDataSetChanged();
                    provinceAdapter.setSelectedPositionNoNotify(0, threeParamRangeList);

                    lv_province.smoothScrollToPosition(0);
                }else {
                    provinceAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Shows the top-level categories; with none, the column gets no adapter and no click handler.
     */
    private void setContinent(final ListView lv_continent) {

        if (!rehabParamRangeParentList.isEmpty()) {
            continentAdapter = new LevelListViewAdapter(this, rehabParamRangeParentList);
            continentAdapter.setSelectedPositionNoNotify(continentPosition, rehabParamRangeParentList);

            lv_continent.setAdapter(continentAdapter);

            continentAdapter.setOnItemClickListener(new LevelListViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Choosing a top-level category redoes the other two columns: its children,
                    // then the ranges of the first child, each deduplicated, with both columns
                    // reset to their first row. A category with an empty id yields no children.
                    twoParamRangeList.clear();
                    String pid = rehabParamRangeParentList.get(position).getId();
                    if (!TextUtils.isEmpty(pid)) {
                        for (int j = 0; j < rehabParamRangePidList.size(); j++) {
                            RehabParamRangeCategory rehabParamRangeCategory1 = rehabParamRangePidList.get(j);
                            if (pid.equals(rehabParamRangeCategory1.getPid())) {
                                twoParamRangeList.add(rehabParamRangeCategory1);
                            }
                        }
                    }
                    twoParamRangeList = removeDuplicate(twoParamRangeList);
                    if (!twoParamRangeList.isEmpty()) {
                        countryAdapter.notifyDataSetChanged();
                        countryAdapter.setSelectedPositionNoNotify(0, twoParamRangeList);

                        lv_country.smoothScrollToPosition(0);
                    }else {
                        countryAdapter.notifyDataSetChanged();
                    }
                    threeParamRangeList.clear();

                    if (!twoParamRangeList.isEmpty()) {
                        String pid1 = twoParamRangeList.get(0).getId();
                        threeParamRangeList = getSubList(pid1);
                        provinceAdapter.notifyDataSetChanged();
                        threeParamRangeList = removeDuplicateRehabItemParamRange(threeParamRangeList);
                        provinceAdapter.setSelectedPositionNoNotify(0, threeParamRangeList);

                        lv_province.smoothScrollToPosition(0);
                    }else {
                        provinceAdapter.notifyDataSetChanged();
                    }
                    // An empty second column leaves no range chosen, so confirm does nothing until
                    // another top-level category is picked.
                    checkedItemParamRange = threeParamRangeList.isEmpty() ? null : threeParamRangeList.get(0);
                }
            });
        }
    }

    /**
     * Maps a category id to its ranges through the relation table, with one range lookup per
     * relation row, in relation order. No relations gives an empty list, never null.
     */
    private List<RehabItemParamRange> getSubList(String categoryId) {
        List<RehabItemParamRange> list = new ArrayList<>();
        String[] categoryIds = {categoryId};
        List<RehabParamRangeCategoryRel> rehabParamRangeCategoryRelList = RehabItemParamRangeMapRelationDao.getInstance().queryListByCategoryId(categoryIds);
        if (rehabParamRangeCategoryRelList != null && rehabParamRangeCategoryRelList.size() > 0) {
            for (int i = 0; i < rehabParamRangeCategoryRelList.size(); i++) {
                RehabParamRangeCategoryRel rehabParamRangeCategoryRel = rehabParamRangeCategoryRelList.get(i);
                String rangeId = rehabParamRangeCategoryRel.getRangeId();
                String[] rangeIds = {rangeId};
                RehabItemParamRange rehabItemParamRange = RehabItemParamRangeChildDao.getInstance().queryByChildId(rangeIds);
                list.add(rehabItemParamRange);
            }
        }
        return list;
    }

    /**
     * Removes, in place, every later entry that shares an id or a name with an earlier one,
     * keeping the first, and returns the same list. Example: [1 "a", 2 "b", 3 "a"] becomes [1 "a",
     * 2 "b"]. Ids and names must not be null.
     */
    public List removeDuplicate(List<RehabParamRangeCategory> list) {
        for (int i = 0; i < list.size() - 1; i++) {
            // Runs from the end so a removal does not shift entries still to be checked; the outer
            // bound reads size again on each pass as the list shrinks.
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).getId().equals(list.get(i).getId()) || list.get(j).getName().equals(list.get(i).getName())) {
                    list.remove(j);

                }
            }
        }
        return list;
    }

    /**
     * Same rule for ranges: an entry is dropped when its id or name matches an earlier one, and
     * the same list instance is returned.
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
