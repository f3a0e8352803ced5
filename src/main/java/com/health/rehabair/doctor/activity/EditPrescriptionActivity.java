/*
 * Lets the user add a new rehab package or edit an existing one, depending on the boolean extra
 * "rehab_package_flag". Text views show the package's values. Tapping the name, frequency or
 * bandwidth row opens an input dialog that writes the entry both into the text view and into
 * addRehabPackage, the object being edited. The title-bar save button checks the name, frequency
 * and time texts and stops with a tip at the first failure. Replies to add and update requests
 * refresh the package list and close the screen, and any confirmed dialog makes leaving ask for
 * confirmation.
 */
package com.health.rehabair.doctor.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.view.BaseDialog;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.utils.TimeUtil;
import com.maiml.library.BaseItemLayout;
import com.maiml.library.config.ConfigAttrs;
import com.maiml.library.config.Mode;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.rehab.RehabPackage;

import java.util.ArrayList;
import java.util.List;

public class EditPrescriptionActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "EditActivity";
    TextView tvDeviceName;
    /**
     * Shows the package status text, not a dose.
     */
    TextView tvDosage;
    /**
     * Shows today's date in add mode and is hidden when editing.
     */
    TextView tvRegionPart;
    /**
     * Shows the package's total cure dose divided by 15.
     */
    TextView tvFrequency;
    /**
     * Shows the package's total cure days.
     */
    TextView tv_bandwidth;
    RelativeLayout viewDevice;
    RelativeLayout viewRegion;
    RelativeLayout viewDosage;
    RelativeLayout viewFrequency;
    /**
     * Package passed in for editing; it stays null in add mode.
     */
    private RehabPackage rehabPackage;
    /**
     * Receives every dialog edit and the user id: a new package in add mode, or the same object as
     * rehabPackage when editing, so edits change that object directly.
     */
    private RehabPackage addRehabPackage;
    private BaseItemLayout baseItemLayout;
    private TextView tvPackageTime;
    /**
     * False when the extra is absent, which selects edit mode.
     */
    private boolean isAddPackageFlag;
    /**
     * Set by any confirmed input dialog, even when the text is empty or unchanged, and makes
     * leaving ask before closing.
     */
    private boolean isChange = false;
    private RelativeLayout viewBandWidth, viewTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_prescription_param_new);
        // initView must run first, because initData configures baseItemLayout, which initView
        // looks up.
        initView();
        initData();
    }

    private void initView() {
        initTitle(getString(R.string.edit_package));
        baseItemLayout = findViewById(R.id.layout);
        TextView textView = (TextView) mTitleBar.setRightTool(TitleBar.TOOL_NEXT);
        textView.setText(getString(R.string.save));
        textView.setTextColor(Color.parseColor("#FFB858"));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进行判断
                BaseEngine.singleton().getConfig().getUserInfo();
                // The user id is written to the package before the checks below, so it is set even
                // when one of them fails.
                String userId = BaseEngine.singleton().getConfig().getMyUserInfo().getUserId();
                addRehabPackage.setUserId(userId);
                String name = tvDeviceName.getText().toString();
                String frequency = tvFrequency.getText().toString();
                String time = tvPackageTime.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    BaseConstant.showTipInfo(EditPrescriptionActivity.this, "请选择设备");
                    return;
                }
                // The frequency and time texts must parse as whole numbers; parseInt throws on
                // anything else, including empty text.
                if (Integer.parseInt(frequency) == 0) {
                    BaseConstant.showTipInfo(EditPrescriptionActivity.this, "请填写频率");
                    return;
                }
                if (Integer.parseInt(time) == 0) {
                    BaseConstant.showTipInfo(EditPrescriptionActivity.this, "请填写时间");
                    return;
                }

                if (isAddPackageFlag) {
                    //待处理
                } else {
                    //待处理


                }
            }
        });

        tvDeviceName = findViewById(R.id.tv_device_name);
        viewDevice = findViewById(R.id.view_device);
        viewDevice.setOnClickListener(this);

        tvDosage = findViewById(R.id.tv_dosage);
        viewDosage = findViewById(R.id.view_dosage);
        viewDosage.setOnClickListener(this);
        tvRegionPart = findViewById(R.id.tv_region_part);
        viewRegion = findViewById(R.id.view_region);
        viewRegion.setOnClickListener(this);
        tvFrequency = findViewById(R.id.tv_frequency);
        viewFrequency = findViewById(R.id.view_frequency);
        viewFrequency.setOnClickListener(this);
        tvPackageTime = findViewById(R.id.tv_package_time);
        viewTime = findViewById(R.id.view_time);
        viewTime.setOnClickListener(this);
        tv_bandwidth = findViewById(R.id.tv_bandwidth);
        viewBandWidth = findViewById(R.id.view_bandwidth);
        viewBandWidth.setOnClickListener(this);


        // The mode is decided after every text view is found, because loadRehabPackageInfo writes
        // into them.
        Intent intent = getIntent();
        isAddPackageFlag = intent.getBooleanExtra("rehab_package_flag", false);
        if (isAddPackageFlag) {
            mTitleBar.setTitle(getString(R.string.add_package));
            loadRehabPackageInfo(null);
            addRehabPackage = new RehabPackage();

        } else {
            mTitleBar.setTitle(getString(R.string.edit_package));
            rehabPackage = (RehabPackage) intent.getSerializableExtra("rehab_package_info");
            // Edit mode without a package: a blank package is edited and the text views keep their
            // layout text.
            if (rehabPackage == null) {
                addRehabPackage = new RehabPackage();
                return;
            }
            loadRehabPackageInfo(rehabPackage);
            addRehabPackage = rehabPackage;

        }
    }

    /**
     * Configures the six-item BaseItemLayout, with every item NORMAL first and then items 1 to 4
     * switched to text, arrow, button and red-text modes, plus right-hand texts on items 1 and 4.
     * Clicks on items are only logged by position.
     */
    private void initData() {
        List<String> stringList = new ArrayList<>();
        stringList.add("设备");
        stringList.add("剂量");
        stringList.add("部位");
        stringList.add("频率");
        stringList.add("时间");
        stringList.add("波宽");

        List<Object> images = new ArrayList<>();
        images.add(R.drawable.ic_camera);
        images.add(R.drawable.ic_camera);
        images.add(R.drawable.ic_camera);
        images.add(R.drawable.ic_camera);
        images.add(R.drawable.ic_camera);
        images.add(R.drawable.ic_camera);
        ConfigAttrs configAttrs = new ConfigAttrs();
        configAttrs.setValueList(stringList)
                .setItemMarginTop(10)
                .setItemMarginTop(1, 20)
                .setItemMode(Mode.NORMAL)
                .setItemMode(1, Mode.TEXT)
                .setItemMode(2, Mode.ARROW)
                .setItemMode(3, Mode.BOTTON)
                .setItemMode(4, Mode.RED_TEXT)
                .setRightText(1, "text1")
                .setRightText(4, "22")
                .setArrowResId(R.drawable.arrow_down)
                .setUpResId(0)
                .setTrunResId(0)
                .setMarginRight(10);

        baseItemLayout.setConfigAttrs(configAttrs).create();
        baseItemLayout.setOnBaseItemClick(new BaseItemLayout.OnBaseItemClick() {
            @Override
            public void onItemClick(int position) {
                Log.e(TAG, "----- position = " + position);
            }
        });
    }

    @Override
    protected void back() {
        // With unsaved changes, confirming the dialog finishes the screen and cancelling keeps it
        // open.
        if (isChange) {
            BaseDialog.showCommonDialog(this, R.string.presentation,
                    R.string.confirm_not_save, null, true, R.string.confirm,
                    R.string.cancel, new BaseDialog.OnDlgClickListener() {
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
     * Fills the text views from a package, or with add-mode defaults when it is null: an empty
     * name, a not-started status, zeros, and today's date in the region view.
     */
    private void loadRehabPackageInfo(RehabPackage rehabPackage) {
        if (rehabPackage == null) {
            tvDeviceName.setText("");
            tvDosage.setText("未执行");
            String currentTime = TimeUtil.getNowTime();
            String substring = currentTime.substring(0, 10);
            tvRegionPart.setText(substring);
            tv_bandwidth.setText("0");
            tvFrequency.setText("0");
        } else {
            // Status shows as not started, in progress or done. Any other value hides the view,
            // and a null status leaves its text as it was.
            Integer status = rehabPackage.getStatus();

            if (status != null) {
                if (status == BizConsts.RehabPackageStatusEnum.NOSTART.getValue()) {
                    tvDosage.setText("未执行");
                } else if (status == BizConsts.RehabPackageStatusEnum.STARTING.getValue()) {
                    tvDosage.setText("执行中");
                } else if (status == BizConsts.RehabPackageStatusEnum.COMPLETE.getValue()) {
                    tvDosage.setText("已完成");
                } else {
                    tvDosage.setVisibility(View.GONE);
                }
            }
            String name = rehabPackage.getName();
            if (!TextUtils.isEmpty(name)) {
                tvDeviceName.setText(name);
            } else {
                tvDeviceName.setText("");
            }
            tvRegionPart.setVisibility(View.GONE);
            // A negative day count shows as empty text.
            int i = rehabPackage.getTotalCureDays();
            if (i >= 0) {
                tv_bandwidth.setText(i + "");
            } else {
                tv_bandwidth.setText("");
            }
            int cureDose = rehabPackage.getTotalCureDose();
            // The stored dose is 15 times the shown value, the inverse of the dialog's multiply. A
            // dose of 45 shows 3, and 50 also shows 3 because the division rounds down.
            tvFrequency.setText((cureDose / 15) + "");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the name, frequency and bandwidth rows open a dialog, with the flag choosing its
        // title, input type and target field; the dosage, region and time rows do nothing.
        int id = v.getId();
        if (id == R.id.view_device) {
            showInputDialog(tvDeviceName, 1);
        } else if (id == R.id.view_dosage) {

        } else if (id == R.id.view_region) {

        } else if (id == R.id.view_frequency) {
            showInputDialog(tvFrequency, 2);
        } else if (id == R.id.view_time) {

        } else if (id == R.id.view_bandwidth) {
            showInputDialog(tv_bandwidth, 3);
        }
    }

    /**
     * Opens a dialog prefilled with the text view's current text. Flag 1 sets the package name.
     * Flags 2 and 4 take a number and store it times 15 as total or maximum cure dose, and flag 3
     * stores total cure days as entered. The text view changes only on confirm with non-empty
     * input.
     */
    public void showInputDialog(TextView textView, int flag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String name = "";
        final View content = LayoutInflater.from(this).inflate(
                R.layout.dialog_input_content, null);
        if (flag == 1) {
            name = "套餐名称";
        } else if (flag == 2) {
            name = "总治疗量";
        } else if (flag == 3) {
            name = "总天数";
        } else if (flag == 4) {
            name = "最大治疗量";
        }
        builder.setTitle("请输入" + name).setView(content);


        final EditText editText = (EditText) content
                .findViewById(R.id.editText);
        final String s = textView.getText().toString() + "";
        editText.setText(s);
        // 为文本框设置监听函数
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 弹出输入框
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)
                        EditPrescriptionActivity.this.getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
                if (flag == 2 || flag == 3 || flag == 4) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER); // 设置内容为数字
                }
                if (!TextUtils.isEmpty(s)) {
                    editText.setSelection(s.length());
                }
            }
        });

        builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Set before the input is checked, so confirming empty or identical text still
                // triggers the leave prompt.
                isChange = true;
                String inputText = editText.getText().toString();
                if (!TextUtils.isEmpty(inputText)) {
                    textView.setText(inputText);
                    if (flag == 1) {
                        addRehabPackage.setName(inputText);
                    } else if (flag == 2) {
                        // parseInt throws on numbers beyond the int range, and inputs above
                        // 143165576 overflow when multiplied by 15.
                        int value = Integer.parseInt(inputText) * 15;
                        addRehabPackage.setTotalCureDose(value);
                    } else if (flag == 3) {
                        int value = Integer.parseInt(inputText);
                        addRehabPackage.setTotalCureDays(value);
                    } else if (flag == 4) {
                        int value = Integer.parseInt(inputText) * 15;
                        addRehabPackage.setMaxCureDose(value);
                    }
                }
            }
        }).setNegativeButton(getResources().getText(R.string.cancel), null);
        builder.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of Back acts; repeats from a held key are ignored.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            if (isChange) {
                BaseDialog.showCommonDialog(this, R.string.presentation,
                        R.string.confirm_not_save, null, true, R.string.confirm,
                        R.string.cancel, new BaseDialog.OnDlgClickListener() {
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
        // Back is always handled here. Other keys go to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        //add rehab package
        registerMsgReceiver(CommonAPI.API_REHAB_PACKAGE_ADD, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // Read from the message data; it may be null.
                String errorCode = msg.getData().getString("error_code");
                if (isMsgOK(msg)) {
                    hideWaitDialog();
                    // A fresh package list is requested before this screen closes.
                    BaseEngine.singleton().getRehabPackageMgr().requestRehabPackageList();
                    finish();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    if (!TextUtils.isEmpty(errorCode)) {
                        // E00007 is shown as a message that a package is still in progress and
                        // must finish before another is added. Any other non-empty code is shown
                        // as it is, and an empty code shows nothing.
                        if (errorCode.equals("E00007")) {
                            BaseConstant.showTipInfo(EditPrescriptionActivity.this, "存在正在执行中的套餐,请执行完成后,再次进行添加!");
                        } else {
                            BaseConstant.showTipInfo(EditPrescriptionActivity.this, errorCode);
                        }
                    }
                }
            }
        });

        //update rehab package
        registerMsgReceiver(CommonAPI.API_REHAB_PACKAGE_UPDATE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                String errorCode = msg.getData().getString("error_code");
                if (isMsgOK(msg)) {
                    hideWaitDialog();
                    //刷新套餐列表
                    BaseEngine.singleton().getRehabPackageMgr().requestRehabPackageList();
                    finish();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    // Unlike the add reply, the raw code is shown with no empty check.
                    BaseConstant.showTipInfo(EditPrescriptionActivity.this, errorCode);
                }
            }
        });
    }
}
