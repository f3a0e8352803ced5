/*
 * Lets a user add a new rehab package or edit an existing one through a form of tappable rows,
 * each opening a text-input dialog, and submits the result through the engine's package manager.
 * initView reads the intent extras: with rehab_package_flag true it starts an empty package with
 * the given package_type; otherwise it edits the serialized package passed in, changing that same
 * object. A confirmed input dialog writes both the row text and addRehabPackage, and sets isChange
 * so that leaving the screen asks for confirmation. The Save tool checks the row texts, sends an
 * add or update request and shows a wait dialog; on success the registered message receivers hide
 * it, request a fresh package list and finish. The VIP user client type gets a read-only form.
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
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.rehab.RehabPackage;

/**
 * Implements OnClickListener so that one onClick method handles taps from all the row layouts; the
 * Save tool and the dialog buttons use their own anonymous listeners.
 */
public class EditRehabPackageNewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each TextView and RelativeLayout pair below is one form row: the TextView holds the
     * displayed value, which the Save handler reads back, and the layout is the tap target routed
     * to onClick.
     */
    TextView tvPackageName; //套餐名称
    RelativeLayout viewName; //套餐名称
    TextView tvExecuteStatus; //执行状态
    RelativeLayout viewStatus; //执行状态
    TextView tvPackageDate; //购买日期
    RelativeLayout viewDate; //购买日期

    /**
     * Dose rows (total, remaining and daily maximum) show the stored dose divided by 15, so a
     * stored 300 appears as 20; edits are multiplied back by 15 before they are stored.
     */
    TextView tvTotalU; //总U数
    RelativeLayout viewTotalUCount; //总U数
    TextView tvRemainUNumber; //剩余U数
    RelativeLayout viewRemainUNumber; //剩余U数
    TextView tvTotalDay; //总天数
    RelativeLayout viewDayNumber; //总天数
    TextView tvRemainDayNumber; //剩余天数
    RelativeLayout viewRemainDayNumber; //剩余天数
    TextView tvCurativeCount; //每日最大治疗量
    RelativeLayout viewCurativeCount; //每日最大治疗量
    /**
     * rehabPackage is the package received for editing and addRehabPackage is what Save submits;
     * in edit mode both refer to the same object, so dialog edits change the received package
     * directly.
     */
    private RehabPackage rehabPackage;
    private RehabPackage addRehabPackage;
    /**
     * Read from the rehab_package_flag extra; true selects an empty form and the add request,
     * false selects the update request.
     */
    private boolean isAddPackageFlag;

    /**
     * Set by every confirmed input dialog, even when the entry is empty or rejected; back() and
     * onKeyDown use it to decide whether to ask before finishing.
     */
    private boolean isChange = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_package);
        // initView must run after setContentView because it looks up every row by id.
        initView();
    }

    private void initView() {
        initTitle(getString(R.string.edit_package));
        // The title bar's next tool is used as the Save button.
        TextView tvRight = (TextView) mTitleBar.setRightTool(TitleBar.TOOL_NEXT);
        // 此客户端类型仅查看
        if (BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER) {
            tvRight.setVisibility(View.GONE);
        } else {
            tvRight.setVisibility(View.VISIBLE);
        }
        tvRight.setText(getString(R.string.save));
        tvRight.setTextColor(Color.parseColor("#FFB858"));
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseEngine.singleton().getConfig().getUserInfo();
                // The current user's id is set on the package at every save, so both the add and
                // the update request carry it.
                String userId = BaseEngine.singleton().getConfig().getMyUserInfo().getUserId();
                addRehabPackage.setUserId(userId);
                // Checking uses the displayed texts, not addRehabPackage; a new form shows 0 in
                // every numeric row, so a zero total dose, day count or daily maximum blocks
                // saving until that row is edited.
                String name = tvPackageName.getText().toString();
                String totalU = tvTotalU.getText().toString();
                String totalDay = tvTotalDay.getText().toString();
                String curativeCount = tvCurativeCount.getText().toString();
                // The checks run in order and stop at the first failing field, so only one tip
                // shows per tap.
                if (TextUtils.isEmpty(name)) {
                    BaseConstant.showTipInfo(EditRehabPackageNewActivity.this, "请填写套餐名称");
                    return;
                } else if (Integer.parseInt(totalU) == 0) {
                    BaseConstant.showTipInfo(EditRehabPackageNewActivity.this, "请填写总治疗量");
                    return;
                } else if (TextUtils.isEmpty(totalDay) || Integer.parseInt(totalDay) == 0) {
                    BaseConstant.showTipInfo(EditRehabPackageNewActivity.this, "请填写总天数");
                    return;
                } else if (Integer.parseInt(curativeCount) == 0) {
                    BaseConstant.showTipInfo(EditRehabPackageNewActivity.this, "请填写每日最大治疗量");
                    return;
                }
                // The request is asynchronous; the wait dialog stays up until the
                // API_REHAB_PACKAGE_ADD or API_REHAB_PACKAGE_UPDATE receiver hides it.
                if (isAddPackageFlag) {
                    BaseEngine.singleton().getRehabPackageMgr().requestRehabPackageAdd(addRehabPackage);
                    showWaitDialog();
                } else {
                    BaseEngine.singleton().getRehabPackageMgr().requestRehabPackageUpdate(addRehabPackage);
                    showWaitDialog();
                }
            }
        });
        // The status, date, remaining-dose and remaining-days rows also get the listener, but
        // onClick has no action for them, so taps there do nothing.
        tvPackageName = (TextView) findViewById(R.id.tv_name);
        viewName = (RelativeLayout) findViewById(R.id.view_name);
        viewName.setOnClickListener(this);

        tvExecuteStatus = (TextView) findViewById(R.id.tv_execute_status);
        viewStatus = (RelativeLayout) findViewById(R.id.view_status);
        viewStatus.setOnClickListener(this);

        tvPackageDate = (TextView) findViewById(R.id.tv_package_date);
        viewDate = (RelativeLayout) findViewById(R.id.view_date);
        viewDate.setOnClickListener(this);

        tvTotalU = (TextView) findViewById(R.id.tv_total_U);
        viewTotalUCount = (RelativeLayout) findViewById(R.id.view_total_U_count);
        viewTotalUCount.setOnClickListener(this);
        tvRemainUNumber = (TextView) findViewById(R.id.tv_remain_U_number);
        viewRemainUNumber = (RelativeLayout) findViewById(R.id.view_remain_U_number);
        viewRemainUNumber.setOnClickListener(this);

        tvTotalDay = (TextView) findViewById(R.id.tv_day_number);
        viewDayNumber = (RelativeLayout) findViewById(R.id.view_day_number);
        viewDayNumber.setOnClickListener(this);
        tvRemainDayNumber = (TextView) findViewById(R.id.tv_remain_day_number);
        viewRemainDayNumber = (RelativeLayout) findViewById(R.id.view_remain_day_number);
        viewRemainDayNumber.setOnClickListener(this);

        tvCurativeCount = (TextView) findViewById(R.id.tv_curative_count);
        viewCurativeCount = (RelativeLayout) findViewById(R.id.view_curative_count);
        viewCurativeCount.setOnClickListener(this);
        // 剩余天数
        tvRemainDayNumber = (TextView) findViewById(R.id.tv_remain_day_number);
        viewRemainDayNumber = (RelativeLayout) findViewById(R.id.view_remain_day_number);
        viewRemainDayNumber.setOnClickListener(this);
        // 每日最大治疗量
        tvCurativeCount = (TextView) findViewById(R.id.tv_curative_count);
        viewCurativeCount = (RelativeLayout) findViewById(R.id.view_curative_count);
        viewCurativeCount.setOnClickListener(this);
        // 此客户端类型仅查看
        if (BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER) {
            tvRight.setVisibility(View.GONE);
            ImageView view1 = (ImageView) findViewById(R.id.iv_screen_name_arrow);
            ImageView view2 = (ImageView) findViewById(R.id.iv_total_U_arrow);
            ImageView view3 = (ImageView) findViewById(R.id.iv_curative_count_title_arrow);
            ImageView view4 = (ImageView) findViewById(R.id.iv_day_number_arrow);
            ImageView view5 = (ImageView) findViewById(R.id.iv_remain_U_number_arrow);
            ImageView view6 = (ImageView) findViewById(R.id.iv_remain_day_number_arrow);
            view1.setVisibility(View.INVISIBLE);
            view2.setVisibility(View.INVISIBLE);
            view3.setVisibility(View.INVISIBLE);
            view4.setVisibility(View.INVISIBLE);
            view5.setVisibility(View.INVISIBLE);
            view6.setVisibility(View.INVISIBLE);
        } else {
            tvRight.setVisibility(View.VISIBLE);
        }

        // The intent extras choose the mode; package_type defaults to 0 when absent and is set on
        // the package in both modes.
        Intent intent = getIntent();
        isAddPackageFlag = intent.getBooleanExtra("rehab_package_flag", false);
        Integer type = intent.getIntExtra("package_type",0);
        if (isAddPackageFlag) {
            mTitleBar.setTitle(getString(R.string.add_package));
            // loadRehabPackageInfo(null) only sets view texts, so it can run before
            // addRehabPackage is created.
            loadRehabPackageInfo(null);
            addRehabPackage = new RehabPackage();
            addRehabPackage.setType(type);
        } else {
            mTitleBar.setTitle(getString(R.string.edit_package));
            rehabPackage = (RehabPackage) intent.getSerializableExtra("rehab_package_info");
            // Without a package extra, the method returns early and addRehabPackage stays
            // unassigned.
            if (rehabPackage == null) {
                return;
            }
            loadRehabPackageInfo(rehabPackage);
            // Edits go into the received object itself, and its type is overwritten with the
            // extra's value.
            addRehabPackage = rehabPackage;
            addRehabPackage.setType(type);
        }
    }

    @Override
    protected void back() {
        // Unsaved edits bring up a confirm dialog whose positive button finishes through
        // DialogClick; with no edits the screen closes at once.
        if (isChange) {
            BaseDialog.showCommonDialog(this,
                    R.string.presentation, R.string.confirm_not_save, null,
                    true, R.string.confirm, R.string.cancel, new DialogClick());
        } else {
            finish();
        }
    }

    /**
     * Dialog callback shared by back() and onKeyDown: confirming discards the edits by finishing,
     * and cancelling leaves the screen open.
     */
    private class DialogClick implements BaseDialog.OnDlgClickListener {
        @Override
        public void onPositiveClick() {
            finish();
        }

        @Override
        public void onNegativeClick() {

        }
    }

    /**
     * Fills the rows from a package, or with defaults when given null; it only writes to views and
     * never touches addRehabPackage.
     */
    private void loadRehabPackageInfo(RehabPackage rehabPackage) {
        if (rehabPackage == null) {
            tvPackageName.setText("");
            tvExecuteStatus.setText("未执行");
            // The first 10 characters of TimeUtil.getNowTime() are shown as the purchase date.
            String time = TimeUtil.getNowTime();
            time = time.substring(0, 10);
            tvPackageDate.setText(time);
            tvTotalDay.setText("0");
            // Remaining days is a float field, so the default is written in the form a float takes
            // as text.
            tvRemainDayNumber.setText("0.0");
            tvTotalU.setText("0");
            tvRemainUNumber.setText("0");
            tvCurativeCount.setText("0");
        } else {
            //处理套餐执行状态
            Integer status = rehabPackage.getStatus();
            // A null status leaves the status text as the layout set it; a value matching none of
            // the three enum values hides the status text.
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
            // The purchase date text is hidden when editing and shown only for a new package.
            tvPackageDate.setVisibility(View.GONE);
            int totalCureDays = rehabPackage.getTotalCureDays();
            // A negative day count shows as empty text.
            if (totalCureDays >= 0) {
                tvTotalDay.setText(totalCureDays + "");
            } else {
                tvTotalDay.setText("");
            }
            float surplusCureDays = rehabPackage.getSurplusCureDays();
            // Float concatenation gives text such as 3.0 or 2.5.
            tvRemainDayNumber.setText(surplusCureDays + "");
            // 总U数
            int totalCureDose = rehabPackage.getTotalCureDose();
            // Integer division drops any remainder: a stored 310 shows as 20, while the package
            // keeps 310 unless the total-dose dialog writes a new value.
            tvTotalU.setText(totalCureDose / 15 + "");
            // 剩余U数
            int surplusCureDose = rehabPackage.getSurplusCureDose();
            tvRemainUNumber.setText(surplusCureDose / 15 + "");
            // 每日最大治疗量
            int maxCureDose = rehabPackage.getMaxCureDose();
            tvCurativeCount.setText(maxCureDose / 15 + "");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
// 仅显示不可点击
        if (BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER) {
            return;
        }
        // Type codes passed to showInputDialog are 1 for name, 2 for total dose, 3 for total days
        // and 4 for daily maximum dose; the code picks the prompt, the input type, the overflow
        // factor and the setter used.
        if (id == R.id.view_name) {
            showInputDialog(tvPackageName, 1);
        } else if (id == R.id.view_status) {

        } else if (id == R.id.view_date) {
        } else if (id == R.id.view_total_U_count) {
            showInputDialog(tvTotalU, 2);
        } else if (id == R.id.view_remain_U_number) {

        } else if (id == R.id.view_day_number) {
            showInputDialog(tvTotalDay, 3);
        } else if (id == R.id.view_remain_day_number) {

        } else if (id == R.id.view_curative_count) {
            // 每日最大治疗量
            showInputDialog(tvCurativeCount, 4);
        }
    }

    /**
     * Builds a one-field input dialog filled with the row's current text; confirming writes the
     * entered text to the row and to the matching field of addRehabPackage.
     */
    public void showInputDialog(TextView textView, int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View viewLayout = inflater.inflate(R.layout.dialog_input_content, null);
        String editable = "";
        if (type == 1) {
            editable = "套餐名称";
        } else if (type == 2) {
            editable = "总治疗量";
        } else if (type == 3) {
            editable = "总天数";
        } else if (type == 4) {
            editable = "最大治疗量";
        }
        // A type code outside 1 to 4 leaves the label empty, so the title is only the prefix.
        String message = "请输入" + editable;
        builder.setTitle(message).setView(viewLayout);
        final EditText editText = (EditText) viewLayout.findViewById(R.id.editText);
        String text = textView.getText().toString();
        String string = text + "";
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
        // Posting to the view's queue runs this after showInputDialog returns, which is after
        // builder.show(); it opens the keyboard and puts the caret at the end of the filled-in
        // text.
        editText.post(new Runnable() {
            @Override
            public void run() {
                // 弹出软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
                // Dose and day types switch to number input; the name keeps the layout's input
                // type.
                if (type == 2 || type == 3 || type == 4) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                if (!TextUtils.isEmpty(string)) {
                    int length = string.length();
                    editText.setSelection(length);
                }
            }
        });
        builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // isChange is set before any check, so an empty or rejected entry also counts as a
                // change.
                isChange = true;
                String editableStr = editText.getText().toString();
                // Empty input leaves both the row and the package untouched.
                if (!TextUtils.isEmpty(editableStr)) {
                    // fitsInt rejects values that would overflow an int once multiplied by the
                    // stored factor: with factor 15 the limit is Integer.MAX_VALUE / 15 =
                    // 143165576, so 143165577 is dropped, and text that does not parse as an int
                    // fails for every type. A rejected value closes the dialog with nothing
                    // written.
                    if ((type == 2 || type == 4) && !fitsInt(editableStr, 15)
                            || type == 3 && !fitsInt(editableStr, 1)) {
                        return;
                    }
                    // The row shows the value as typed, while doses are stored times 15: entering
                    // 20 for total dose stores 300.
                    textView.setText(editableStr);
                    if (type == 1) {
                        addRehabPackage.setName(editableStr);
                    } else if (type == 2) {
                        int totalCureDose = Integer.parseInt(editableStr);
                        addRehabPackage.setTotalCureDose(totalCureDose * 15);
                    } else if (type == 3) {
                        int totalCureDays = Integer.parseInt(editableStr);
                        addRehabPackage.setTotalCureDays(totalCureDays);
                    } else if (type == 4) {
                        int maxCureDose = Integer.parseInt(editableStr);
                        addRehabPackage.setMaxCureDose(maxCureDose * 15);
                    }
                }
            }
        }).setNegativeButton(getResources().getText(R.string.cancel), null);
        builder.show();
    }

    /**
     * Returns whether str parses to an int no larger than Integer.MAX_VALUE / factor, so that for
     * a non-negative value, value * factor stays within int range; a parse failure returns false.
     */
    private boolean fitsInt(String str, int factor) {
        try {
            return Integer.parseInt(str) <= Integer.MAX_VALUE / factor;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press without repeat takes the same unsaved-changes path as back(). Every
        // back key event is reported as handled; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            if (isChange) {
                BaseDialog.showCommonDialog(this,
                        R.string.presentation, R.string.confirm_not_save, null,
                        true, R.string.confirm, R.string.cancel, new DialogClick());
            } else {
                finish();
            }
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Registers handlers for the add and update responses; on success both request a fresh package
     * list and finish the screen.
     */
    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        registerMsgReceiver(CommonAPI.API_REHAB_PACKAGE_ADD, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // error_code is read before the status check and may be null, in which case the
                // add error path shows no tip.
                String errorCode = msg.getData().getString("error_code");
                if (isMsgOK(msg)) {
                    hideWaitDialog();
                    BaseEngine.singleton().getRehabPackageMgr().requestRehabPackageList();
                    finish();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    if (!TextUtils.isEmpty(errorCode)) {
                        // One specific code gets a fixed tip saying that a package is already
                        // being executed; any other non-empty code is shown as it is.
                        if (errorCode.equals("E00007")) {
                            BaseConstant.showTipInfo(EditRehabPackageNewActivity.this, "存在正在执行中的套餐,请执行完成后,再次进行添加!");
                        } else {
                            BaseConstant.showTipInfo(EditRehabPackageNewActivity.this, errorCode);
                        }
                    }
                }
            }
        });
        registerMsgReceiver(CommonAPI.API_REHAB_PACKAGE_UPDATE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                String errorCode = msg.getData().getString("error_code");
                if (isMsgOK(msg)) {
                    hideWaitDialog();
                    BaseEngine.singleton().getRehabPackageMgr().requestRehabPackageList();
                    finish();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    // Unlike the add handler, the update error path passes the code straight to
                    // the tip without an emptiness check.
                    BaseConstant.showTipInfo(EditRehabPackageNewActivity.this, errorCode);
                }
            }
        });
    }
}
