/*
 * Shows a form for creating or editing one rehab package and sends it through the shared engine's
 * package manager. The intent supplies a create/edit flag, a package type and, when editing, a
 * serialized package. initView wires the views, fills them through loadRehabPackageInfo, then
 * attaches text watchers that copy each edit into the single addRehabPackage object that the save
 * button submits. The package type decides which rows are shown and which fields save requires.
 * Add and update results arrive through the receivers registered in onRegisterMsgReceiver, which
 * refresh the package list and close the screen on success.
 */
package com.health.client.common.archive;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bigkoo.pickerview.TimePickerView;
import com.health.client.common.BaseActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.TimeUtil;
import com.health.client.common.view.BaseDialog;
import com.health.client.common.view.TitleBar;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.rehab.RehabPackage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 康复管理 康复档案 康复套餐
 */

public class EditRehabPackageActivity extends BaseActivity implements View.OnClickListener {
    EditText tvPackageName; //套餐名(输入)
    RelativeLayout viewName;
    RelativeLayout viewStatus;
    TextView tvExecuteStatus;  //执行状态
    RelativeLayout viewDate;
    TextView tvPackageDate;  //套餐日期
    RelativeLayout viewTotalUCount;
    EditText tvTotalU;   //总治疗量
    RelativeLayout viewDayNumber;
    EditText tvTotalDay;   //总天数
    RelativeLayout viewCurativeCount;
    TextView tvCurativeCount;   //最大治疗量
    RelativeLayout viewRemainUNumber;
    TextView tvRemainUNumber; //剩余治疗
    RelativeLayout viewRemainDayNumber;
    EditText tvRemainDayNumber;   //剩余天数

    private InputMethodManager imm;
    private RehabPackage rehabPackage;
    /**
     * The object that every watcher, picker callback and input dialog writes into and that save
     * submits. In create mode it is a new package; in edit mode it is the same object as
     * rehabPackage, so edits change that instance directly.
     */
    private RehabPackage addRehabPackage;
    /**
     * Compared against the BookingTypeEnum INTERNAL and EXTERNAL values to choose rows and
     * validation. It is 0 when the intent carries no "package_type" extra.
     */
    private int package_type;
    private boolean isAddPackageFlag; //表示新增套餐     还是编辑套餐
    /**
     * Set to true only by the confirm button of showInputDialog. While it is true, back() and the
     * back key ask before finishing instead of closing at once.
     */
    private boolean isChange = false;
    /**
     * Used both to parse the current date text before the picker opens and to format the picked
     * date. The shown date and the stored start date therefore share one pattern.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy.MM.dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_package);
        // Kept for hiding the keyboard before the date picker opens and for showing it in
        // inputData.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
    }

    private void initView() {
        initTitle(getString(R.string.edit_package));
        // The title bar's right tool is reused as the save button. It is hidden for the VIP user
        // client type, which the later block in initView also turns into a read-only view.
        TextView saveBar = (TextView) mTitleBar.setRightTool(TitleBar.TOOL_NEXT);
        if (BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER) {//智能手环的不显示保存
            saveBar.setVisibility(View.GONE);
        } else {
            saveBar.setVisibility(View.VISIBLE);
        }
        saveBar.setText(getString(R.string.save));
        saveBar.setTextColor(Color.parseColor("#FFB858"));
        saveBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BaseEngine.singleton().getConfig().getUserInfo();
                // The current user's id is stamped on the package at every save, for both add and
                // edit.
                String userId = BaseEngine.singleton().getConfig().getMyUserInfo().getUserId();
                addRehabPackage.setUserId(userId);
                String name = tvPackageName.getText().toString();
                String dateStr = tvPackageDate.getText().toString();

                String totalU = tvTotalU.getText().toString();
                String dayStr = tvTotalDay.getText().toString();
                String currentCountStr = tvCurativeCount.getText().toString();
                String remainDayNumberStr = tvRemainDayNumber.getText().toString();
                String remainUNumber = tvRemainUNumber.getText().toString();

                // Validation depends on type and mode. INTERNAL add needs name, date and total
                // days; INTERNAL edit needs name, date and remaining days. EXTERNAL add needs a
                // name and a non-zero total dose; EXTERNAL edit needs a name and a non-zero
                // remaining dose. Any other type value skips validation and goes straight to the
                // request.
                if (package_type == BizConsts.BookingTypeEnum.INTERNAL.getValue()) {
                    viewTotalUCount.setVisibility(View.GONE);
                    if (isAddPackageFlag) {  //表示新增无额外费用套餐
                        if (TextUtils.isEmpty(name)) {
                            BaseConstant.showTipInfo(EditRehabPackageActivity.this, "请填写套餐名称");
                            return;
                        } else if (TextUtils.isEmpty(dateStr)) {
                            BaseConstant.showTipInfo(EditRehabPackageActivity.this, "请填写日期");
                            return;
                        } else if (TextUtils.isEmpty(dayStr)) {
                            BaseConstant.showTipInfo(EditRehabPackageActivity.this, "请填写总晚数");
                            return;
                        }

                    } else {//编辑套餐
                        if (TextUtils.isEmpty(name)) {
                            BaseConstant.showTipInfo(EditRehabPackageActivity.this, "请填写套餐名称");
                            return;
                        } else if (TextUtils.isEmpty(dateStr)) {
                            BaseConstant.showTipInfo(EditRehabPackageActivity.this, "请填写日期");
                            return;
                        } else if (TextUtils.isEmpty(remainDayNumberStr)) {
                            BaseConstant.showTipInfo(EditRehabPackageActivity.this, "请填写剩余晚数");
                            return;
                        }
                    }
                } else if (package_type == BizConsts.BookingTypeEnum.EXTERNAL.getValue()) {  //额外费用
                    if (isAddPackageFlag) {    //表示新增额外费用套餐
                        if (TextUtils.isEmpty(name)) {
                            BaseConstant.showTipInfo(EditRehabPackageActivity.this, "请填写套餐名称");
                            return;
                        } else if (TextUtils.isEmpty(totalU) || Integer.parseInt(totalU) == 0) {
                            BaseConstant.showTipInfo(EditRehabPackageActivity.this, "请填写总治疗量");
                            return;
                        }
                    } else {//编辑套餐
                        if (TextUtils.isEmpty(name)) {
                            BaseConstant.showTipInfo(EditRehabPackageActivity.this, "请填写套餐名称");
                            return;
                        } else if (TextUtils.isEmpty(remainUNumber) || Integer.parseInt(remainUNumber) == 0) {
                            BaseConstant.showTipInfo(EditRehabPackageActivity.this, "请输入剩余治疗量");
                            return;
                        }
                    }

                }

                // Both branches send the same addRehabPackage and show a wait dialog. The matching
                // receiver in onRegisterMsgReceiver hides it when the result arrives.
                if (isAddPackageFlag) {//新增套餐
                    BaseEngine.singleton().getRehabPackageMgr().requestRehabPackageAdd(addRehabPackage);
                    showWaitDialog();
                } else {//编辑套餐
                    BaseEngine.singleton().getRehabPackageMgr().requestRehabPackageUpdate(addRehabPackage);
                    showWaitDialog();
                }
            }
        });
        Intent intent = getIntent();
        // A missing extra reads as false, so the screen opens in edit mode unless the caller asks
        // for create mode.
        isAddPackageFlag = intent.getBooleanExtra("rehab_package_flag", false); //true表示新建套餐    false表示编辑套餐
        package_type = intent.getIntExtra("package_type", 0); // 套餐类型

        // Each row container, and most of the value fields, route their clicks to this activity's
        // onClick.
        tvPackageName = findViewById(R.id.tv_name);
        viewName = findViewById(R.id.view_name);
        viewName.setOnClickListener(this);

        tvExecuteStatus = findViewById(R.id.tv_execute_status);
        viewStatus = findViewById(R.id.view_status);
        viewStatus.setOnClickListener(this);

        tvPackageDate = findViewById(R.id.tv_package_date);
        viewDate = findViewById(R.id.view_date);
        viewDate.setOnClickListener(this);
        tvPackageDate.setOnClickListener(this);

        tvTotalU = findViewById(R.id.tv_total_U);
        viewTotalUCount = findViewById(R.id.view_total_U_count); //总治疗
        viewTotalUCount.setOnClickListener(this);
        tvTotalU.setOnClickListener(this);

        tvRemainUNumber = findViewById(R.id.tv_remain_U_number);  //剩余治疗量
        viewRemainUNumber = findViewById(R.id.view_remain_U_number);
        viewRemainUNumber.setOnClickListener(this);
        tvRemainUNumber.setOnClickListener(this);

        tvTotalDay = findViewById(R.id.tv_day_number);
        viewDayNumber = findViewById(R.id.view_day_number);  //总天数
        viewDayNumber.setOnClickListener(this);
        tvTotalDay.setOnClickListener(this);

        viewRemainDayNumber = findViewById(R.id.view_remain_day_number);
        viewRemainDayNumber.setOnClickListener(this);

        tvCurativeCount = findViewById(R.id.tv_curative_count); //最大治疗量
        viewCurativeCount = findViewById(R.id.view_curative_count);
        viewCurativeCount.setOnClickListener(this);


        tvRemainDayNumber = findViewById(R.id.tv_remain_day_number);
        viewRemainDayNumber = findViewById(R.id.view_remain_day_number);  //剩余天数
        viewRemainDayNumber.setOnClickListener(this);
        tvRemainDayNumber.setOnClickListener(this);


        tvCurativeCount = findViewById(R.id.tv_curative_count);
        viewCurativeCount = findViewById(R.id.view_curative_count);
        viewCurativeCount.setOnClickListener(this);
        tvCurativeCount.setOnClickListener(this);

        // Create mode builds a fresh package stamped with the intent's type before
        // loadRehabPackageInfo fills the defaults, because those defaults write the start date
        // into it.
        if (isAddPackageFlag) {     //表示添加套餐
            mTitleBar.setTitle(getString(R.string.add_package));
            addRehabPackage = new RehabPackage();
            addRehabPackage.setType(package_type);
            loadRehabPackageInfo(null);
        } else {    //编辑套餐
            mTitleBar.setTitle(getString(R.string.edit_package));
            rehabPackage = (RehabPackage) intent.getSerializableExtra("rehab_package_info");
            // In edit mode, INTERNAL packages show the remaining-days row and other types hide it.
            // The total-days field is hidden in both cases.
            if (package_type == BizConsts.BookingTypeEnum.INTERNAL.getValue()) {
                viewRemainDayNumber.setVisibility(View.VISIBLE);
                tvTotalDay.setVisibility(View.GONE);
            } else {
                viewRemainDayNumber.setVisibility(View.GONE);
                tvTotalDay.setVisibility(View.GONE);
            }
            // Without a serialized package, initView returns here. None of the text watchers or
            // the later visibility and VIP setup are applied.
            if (rehabPackage == null) {
                return;
            }
            // The type from the intent overwrites the package's own type, so validation and saving
            // follow the caller's type.
            addRehabPackage = rehabPackage;  // 将编辑添加的字段放到此对象里面,或者是将数据传递给编辑
            addRehabPackage.setType(package_type);
            loadRehabPackageInfo(rehabPackage);
        }


        // The watchers are attached only after loadRehabPackageInfo has set the field texts.
        // Loading therefore never fires them, and loaded values such as the dose shown divided by
        // 15 are not written back.
        tvPackageName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                String nameStr = s.toString();
                // An emptied name field leaves the previous name in the package. Save still
                // rejects it, because validation reads the field text.
                if (!TextUtils.isEmpty(nameStr)) {
                    addRehabPackage.setName(nameStr);
                }
            }
        });

        tvTotalU.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (!TextUtils.isEmpty(str)) {
                    // The UI works in 15-minute units. Entering 4 in create mode stores 60 as both
                    // total and remaining dose. In edit mode only the remaining dose becomes 60.
                    if (isAddPackageFlag) {
                        addRehabPackage.setTotalCureDose(Integer.parseInt(str) * 15);   //此处添加单位都是15分钟
                        addRehabPackage.setSurplusCureDose(Integer.parseInt(str) * 15);   //此处添加单位都是15分钟
                    } else {
                        addRehabPackage.setSurplusCureDose(Integer.parseInt(str) * 15);
                    }

                }

            }
        });

        tvTotalDay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Entering a total day count also resets the remaining days to the same number.
                // For example, 10 sets both values to 10.
                if (!TextUtils.isEmpty(str)) {
                    int number = Integer.parseInt(str);
                    addRehabPackage.setTotalCureDays(number);
                    addRehabPackage.setSurplusCureDays(number);
                }

            }
        });

        tvRemainDayNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                String str = s.toString();
                if (!TextUtils.isEmpty(str)) {
                    int number = Integer.parseInt(str);
                    // Only the remaining days change here; the total days keep their loaded value.
                    addRehabPackage.setSurplusCureDays(number);
                }
            }
        });

        tvRemainUNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (!TextUtils.isEmpty(str)) {
                    int number = Integer.parseInt(str);
                    // As with the total dose, the number is scaled by 15: entering 2 stores a
                    // remaining dose of 30.
                    addRehabPackage.setSurplusCureDose(number * 15);
                }

            }
        });

        // For the VIP user client type the form becomes read-only. Save is hidden, every row arrow
        // is made invisible, and onClick ignores all taps.
        if (BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER) {//智能手环的不显示保存
            saveBar.setVisibility(View.GONE);
            ImageView ivNameArrow = findViewById(R.id.iv_screen_name_arrow);
            ivNameArrow.setVisibility(View.INVISIBLE);
            ImageView ivTotalUArrow = findViewById(R.id.iv_total_U_arrow);
            ivTotalUArrow.setVisibility(View.INVISIBLE);
            ImageView ivCurativeCountArrow = findViewById(R.id.iv_curative_count_title_arrow);
            ivCurativeCountArrow.setVisibility(View.INVISIBLE);
            ImageView ivDayNumberArrow = findViewById(R.id.iv_day_number_arrow);
            ivDayNumberArrow.setVisibility(View.INVISIBLE);
            ImageView ivRemainUNumberArrow = findViewById(R.id.iv_remain_U_number_arrow);
            ivRemainUNumberArrow.setVisibility(View.INVISIBLE);
            ImageView ivRemainDayNumberArrow = findViewById(R.id.iv_remain_day_number_arrow);
            ivRemainDayNumberArrow.setVisibility(View.INVISIBLE);

        } else {
            saveBar.setVisibility(View.VISIBLE);
        }
        /** 两种不同的界面 */
        if (package_type == BizConsts.BookingTypeEnum.INTERNAL.getValue()) {
            // INTERNAL packages never show the total-dose row, in either mode.
            viewTotalUCount.setVisibility(View.GONE);

        } else if (package_type == BizConsts.BookingTypeEnum.EXTERNAL.getValue()) {    //额外费用
            // EXTERNAL packages show the total-dose row only when creating. The date and
            // total-days rows are hidden in both modes.
            if (!isAddPackageFlag) {    //编辑套餐
                viewTotalUCount.setVisibility(View.GONE);

            }
            viewDate.setVisibility(View.GONE);
            viewDayNumber.setVisibility(View.GONE);

        }
    }

    @Override
    protected void back() {
        // isChange set means a value was confirmed in an input dialog, so the user must confirm
        // before leaving. Cancel keeps the screen open.
        if (isChange) {
            BaseDialog.showCommonDialog(this, R.string.presentation, R.string.confirm_not_save, null, true, R.string.confirm, R.string.cancel, new BaseDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    }
            );

        } else {
            finish();
        }
    }

    private void loadRehabPackageInfo(RehabPackage rehabPackage) {
        /** 表示添加套餐信息为空得情况下 */
        if (rehabPackage == null) {
            // Create-mode defaults: an empty name, a not-started status text, and today's date as
            // start date.
            tvPackageName.setText("");  //名称
            tvExecuteStatus.setText("未执行"); //执行状态
            // The first ten characters of the current time string are used as the date. They are
            // stored in the package too, so save passes the date check without the picker being
            // opened.
            String timeStr1 = TimeUtil.getNowTime();
            String startTime = timeStr1.substring(0, 10);
            if (!TextUtils.isEmpty(startTime)) {
                tvPackageDate.setText(startTime);
                addRehabPackage.setStartDate(startTime);
            } else {
                tvPackageDate.setText("");
            }

        } else {        //表示编辑套餐信息
            // A null status leaves the status text as the layout set it. An unknown value hides
            // the status text entirely.
            Integer status = rehabPackage.getStatus();
            if (status != null) {
                if (status == BizConsts.RehabPackageStatusEnum.NOSTART.getValue()) {
                    tvExecuteStatus.setText("未执行");
                } else if (status == BizConsts.RehabPackageStatusEnum.STARTING.getValue()) {
                    tvExecuteStatus.setText("执行中");
                } else if (status == BizConsts.RehabPackageStatusEnum.COMPLETE.getValue()) {
                    tvExecuteStatus.setText("已完成");
                } else {
                    tvExecuteStatus.setVisibility(View.GONE);
                }
            }

            String name = rehabPackage.getName();
            if (!TextUtils.isEmpty(name)) {
                tvPackageName.setText(name);
            } else {
                tvPackageName.setText("");
            }

            String dateTime = rehabPackage.getStartDate();
            if (!TextUtils.isEmpty(dateTime)) {
                tvPackageDate.setText(dateTime);
                addRehabPackage.setStartDate(dateTime);
            } else {
                tvPackageDate.setText("");
            }

            // In edit mode the total-days row is always hidden; only the remaining days are shown
            // for editing.
            viewDayNumber.setVisibility(View.GONE);
            int totalDay = rehabPackage.getSurplusCureDays();//剩余天数
            tvRemainDayNumber.setText("" + totalDay);

            int totalU = rehabPackage.getTotalCureDose();//总治疗量
            // Stored doses are in 15-minute units, so the shown value is the stored value divided
            // by 15. Integer division drops the remainder: 60 shows as 4, and 70 also shows as 4.
            tvTotalU.setText("" + totalU / 15);

            int remainNumber = rehabPackage.getSurplusCureDose();
            tvRemainUNumber.setText("" + remainNumber / 15);
            // Edit mode shows the remaining-dose row and hides the total-dose row, whatever the
            // type.
            viewRemainUNumber.setVisibility(View.VISIBLE);
            viewTotalUCount.setVisibility(View.GONE);
            int currentCount = rehabPackage.getMaxCureDose();
            // The maximum dose is shown as stored, without the division by 15 applied to the other
            // doses.
            tvCurativeCount.setText("" + currentCount);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The VIP user client type is read-only, so no click does anything.
        if (BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER) {
            return;
        }
        // The name, status and numeric-row branches do nothing. Editing those values happens by
        // typing directly into the EditTexts, which the watchers from initView pick up.
        if (id == R.id.view_name || id == R.id.view_status) {//套餐名称
        } else if (id == R.id.tv_package_date) { //选择日期
            // The keyboard is hidden first so it does not cover the picker. This uses the token of
            // whatever view currently has focus.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            showDateSelect(tvPackageDate);
        } else if (id == R.id.view_total_U_count || id == R.id.view_remain_U_number
                || id == R.id.tv_day_number || id == R.id.view_remain_day_number
                || id == R.id.view_curative_count) { //总治疗量

        }
    }


    /**
     * Copies every later edit of editText into the package field picked by type: 1 for name, 2 for
     * total dose, 3 for total days, 4 for maximum dose. Type 2 stores the number as typed, without
     * the ×15 scaling the initView watchers apply, and sets both total and remaining dose.
     */
    private void inputData(final EditText editText, final int type) {
        editText.setFocusable(true);
        // The text is captured before the watcher is added, so the posted runnable can move the
        // cursor to the end of the original text.
        final String text = editText.getText().toString();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String editStr = s.toString();
                if (type == 1) {//套餐名称
                    addRehabPackage.setName(editStr);
                } else if (type == 2) {//总治疗量
                    int totalU = Integer.parseInt(editStr);
                    addRehabPackage.setTotalCureDose(totalU);
                    addRehabPackage.setSurplusCureDose(totalU);
                } else if (type == 3) {//总天数
                    addRehabPackage.setTotalCureDays(Integer.parseInt(editStr));
                } else if (type == 4) {//最大的治疗量
                    int totalU = Integer.parseInt(editStr);
                    addRehabPackage.setMaxCureDose(totalU);
                }
            }
        });
        // Setting the input type and showing the keyboard are posted to the view's queue, so they
        // run after the current event has been handled.
        editText.post(new Runnable() {
            @Override
            public void run() {
                if (type == 2 || type == 3 || type == 4) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (type == 1) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                }

                imm.showSoftInput(editText, 0);
                if (!TextUtils.isEmpty(text)) {
                    editText.setSelection(text.length());
                }
            }
        });

    }


    /**
     * Opens a year-month-day picker for the given text view. It starts at the date already shown,
     * or today if the text is empty or doesn't parse. The picked date is written to both the view
     * and the package's start date.
     */
    private void showDateSelect(final TextView mTvCustomTime) {
        Calendar selectedDate = Calendar.getInstance();
        //默认选中日期
        Calendar currentDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        try {
            String currentTime = mTvCustomTime.getText().toString();
            if (!TextUtils.isEmpty(currentTime)) {
                // Text that doesn't match the yyyy.MM.dd pattern throws here. The catch then falls
                // back to today.
                Date tempDate = dayFormat.parse(currentTime);
                selectedDate.setTime(tempDate);
            }else {
                selectedDate.setTime(new Date());
            }
        } catch (Exception e) {
            selectedDate.setTime(new Date());
        }

        // The parsed date is copied into currentDate first. That is needed because selectedDate is
        // then reused as the upper end of the allowed range.
        currentDate.setTime(selectedDate.getTime());
        //设置终点日期
        selectedDate.set(2049, 11, 31);
        //设置起始日期
        startDate.set(1990, 0, 1);
        //时间选择器
        TimePickerView pvTime = new TimePickerView.Builder(EditRehabPackageActivity.this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                String time = dayFormat.format(date);
                mTvCustomTime.setText(time);
                // Picking a date changes the model directly but does not set isChange. Leaving
                // afterwards therefore shows no discard prompt.
                addRehabPackage.setStartDate(time);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentSize(15)//滚轮文字大小
                .setTitleSize(18)//标题文字大小
                .setTitleText("选取日期")//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(Color.BLACK)//确定按钮文字颜色
                .setCancelColor(Color.BLACK)//取消按钮文字颜色
                .setRangDate(startDate, selectedDate)//起始终止年月日设定
                .setDate(currentDate)//默认选中当前时间
                .setLabel("年", "月", "日", "时", "分", "秒")//默认设置为年月日时分秒
                .build();
        // The picker is built and shown on every call; nothing keeps it between calls.
        pvTime.show();
    }

    /**
     * @param textView  点击弹框的输入控件
     * @param type      1：套餐名称   2：总治疗量   3：总天数  4：最大治疗量
     */
    public void showInputDialog(final TextView textView, final int type) {
        // Asks for one value in a dialog and copies it into textView and the package when
        // confirmed. Type selects both the title and the target field: 1 for name, 2 for total
        // dose, 3 for total days, 4 for maximum dose.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //设置dialog的布局
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_input_content, null);
        String typeName = "";
        if (type == 1) {
            typeName = "套餐名称";
        } else if (type == 2) {
            typeName = "总治疗量";
        } else if (type == 3) {
            typeName = "总天数";
        } else if (type == 4) {
            typeName = "最大治疗量";
        }
        builder.setTitle("请输入" + typeName).setView(view);
        final EditText editText = (EditText) view.findViewById(R.id.editText);
        // The dialog opens pre-filled with the view's current text, and the cursor is later placed
        // at its end.
        final String text = "" + textView.getText().toString();
        editText.setText(text);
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
        // The keyboard and the numeric input type are applied after the view is laid out. Type 1
        // keeps the layout's own input type.
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
                if (type == 2 || type == 3 || type == 4) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                if (!TextUtils.isEmpty(text)) {
                    editText.setSelection(text.length());
                }
            }
        });
        //设置dialog的按钮
        builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // isChange is set on any confirm, even when the input is empty and nothing is
                // written.
                isChange = true;
                String input_content = editText.getText().toString();
                // Empty input leaves both the view and the package untouched.
                if (!TextUtils.isEmpty(input_content)) {
                    textView.setText(input_content);
                    if (type == 1) {
                        addRehabPackage.setName(input_content);
                    } else if (type == 2) {
                        // The total dose is stored as typed, without ×15 scaling. Unlike the
                        // tvTotalU watcher, this leaves the remaining dose unchanged.
                        int totalU = Integer.parseInt(input_content);
                        addRehabPackage.setTotalCureDose(totalU);
                    } else if (type == 3) {//总天数
                        addRehabPackage.setTotalCureDays(Integer.parseInt(input_content));
                    } else if (type == 4) {//最大的治疗量
                        int totalU = Integer.parseInt(input_content);
                        addRehabPackage.setMaxCureDose(totalU);
                    }
                }
            }
        }).setNegativeButton(getResources().getText(R.string.cancel), null);
        builder.show();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first back key-down, so holding the key does not stack confirmation
        // dialogs. Every back key event is reported as handled; other keys get default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            // The same prompt logic as back(): finish at once unless a dialog value was confirmed,
            // otherwise ask first.
            if (isChange) {
                BaseDialog.showCommonDialog(this, R.string.presentation, R.string.confirm_not_save, null, true, R.string.confirm, R.string.cancel, new BaseDialog.OnDlgClickListener() {
                            @Override
                            public void onPositiveClick() {
                                finish();
                            }

                            @Override
                            public void onNegativeClick() {
                            }
                        }
                );

            } else {
                finish();
            }
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Both receivers follow the same pattern. On success they hide the wait dialog, request a
     * fresh package list and finish. On error they hide the wait dialog and show a tip built from
     * the response description.
     */
    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        registerMsgReceiver(CommonAPI.API_REHAB_PACKAGE_ADD, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle bundle = msg.getData();
                String errorCode = bundle.getString("error_code");
                BaseRes mBaseRes = (BaseRes) msg.obj;
                String errorMessage = null;
                String status = null;
                if (null != mBaseRes) {
                    errorMessage = mBaseRes.getDescr();
                    status = mBaseRes.getStatus();
                }
                // The package list is requested before finish, so the screen that opened this one
                // can show the new package.
                if (isMsgOK(msg)) {//添加套餐成功
                    hideWaitDialog();
                    BaseEngine.singleton().getRehabPackageMgr().requestRehabPackageList();
                    finish();

                } else if (isMsgError(msg)) {//创建套餐失败
                    hideWaitDialog();
                    // When the error code is empty, no tip is shown after the wait dialog closes.
                    // One specific code gets a fixed message about a package still being executed,
                    // while other codes show the server description.
                    if (!TextUtils.isEmpty(errorCode)) {
                        if (errorCode.equals("E00007")) { //存在执行中的套餐
                            BaseConstant.showTipInfo(EditRehabPackageActivity.this, "存在正在执行中的套餐,请执行完成后,再次进行添加!");
                        } else {
                            BaseConstant.showTipInfo(EditRehabPackageActivity.this, errorMessage);
                        }
                    }

                }
            }
        });
        registerMsgReceiver(CommonAPI.API_REHAB_PACKAGE_UPDATE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle bundle = msg.getData();
                String errorCode = bundle.getString("error_code");
                BaseRes mBaseRes = (BaseRes) msg.obj;
                String errorMessage = null;
                String status = null;
                if (null != mBaseRes) {
                    errorMessage = mBaseRes.getDescr();
                    status = mBaseRes.getStatus();
                }

                if (isMsgOK(msg)) {//更新套餐成功
                    hideWaitDialog();
                    BaseEngine.singleton().getRehabPackageMgr().requestRehabPackageList();
                    finish();
                } else if (isMsgError(msg)) {//更新套餐失败
                    hideWaitDialog();
                    // Unlike the add receiver, this shows the description whatever the error code.
                    // If the response object was null, the tip gets a null message.
                    BaseConstant.showTipInfo(EditRehabPackageActivity.this, errorMessage);
                }
            }
        });
    }

}
