/*
 * Lets the user edit one text value, chosen by the "type" extra, and checks it against rules for
 * that type before either handing it back to the caller or sending it as a user-info update.
 * onCreate copies the intent extras into fields before initViews builds the title bar, wires the
 * save and back handlers and fills in the input. When mAddFlag is 100, saving returns the text as
 * an activity result. Otherwise saving calls updateUserInfo and waits for the "/user/info/update"
 * message registered in onRegisterMsgReceiver, which closes the screen on success. Back asks for
 * confirmation only when the text is non-empty and differs from the starting value.
 */
package com.health.rehabair.doctor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.utils.Constant;
import com.health.rehabair.doctor.utils.Utils;
import com.health.rehabair.doctor.utils.ValidateUtils;
import com.health.client.common.view.BaseDialog;

public class EditTextActivity extends BaseActivity {
    /**
     * Limits are compared with String.length, so they count UTF-16 chars; the name limit of 20 is
     * also applied to type 2.
     */
    private static final int MAX_NAME_COUNT = 20;
    private static final int MAX_SIGN_COUNT = 60;
    private static final int MAX_LOC_COUNT = 150;
    private EditText mInputEt;
    /**
     * Selects the title, the validation rule and which updateUserInfo argument receives the text;
     * the default -1 matches no branch, so no title is set and no length rule applies.
     */
    private int mType;
    /**
     * Starting value; back() compares against it, and for type 7 it is replaced by its trimmed
     * form in initViews.
     */
    private String mOriText;
    /**
     * 100 switches save to "return the text to the caller" mode; the default -100 means send a
     * server update.
     */
    private int mAddFlag;

    private String patientId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read before initViews, because every branch there reads mType and
        // mOriText.
        mType = getIntent().getIntExtra("type", -1);
        mOriText = getIntent().getStringExtra("data");
        mAddFlag = getIntent().getIntExtra("EXTRA_ADD", -100);
        patientId = getIntent().getStringExtra("patient_id");
        setContentView(R.layout.edit_info);
        initViews();
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        // Title depends on the type; a type with no branch keeps the layout's default title.
        if (mType == Constant.EditType.TYPE_NAME) {
            titleBar.setTitle(R.string.str_screenname);
        } else if (mType == 8) {
            titleBar.setTitle(R.string.phone);
        } else if (mType == 1) {
            titleBar.setTitle(R.string.patient_number);
        } else if (mType == 2) {
            titleBar.setTitle(R.string.bed_id);
        } else if (mType == 3) {
            titleBar.setTitle(R.string.walla_doctor);
        } else if (mType == 4) {
            titleBar.setTitle(R.string.address);
        } else if (mType == 7) {
            titleBar.setTitle(getString(R.string.max_curat_count));
        } else if (mType == 5) {
            titleBar.setTitle(R.string.complain_of);
        } else if (mType == 6) {
            titleBar.setTitle(R.string.remark);
        }
        titleBar.setLeftTool(TitleBar.TOOL_BACK);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                back();
            }
        });
        // setRightTool returns the created view, which is cast to Button so its label and colour
        // can be changed.
        Button rightView = (Button) titleBar.setRightTool(TitleBar.TOOL_NEXT);
        rightView.setText(R.string.save);
        rightView.setTextColor(Color.BLACK);
        titleBar.setOnNextListener(new TitleBar.OnNextListener() {
            @Override
            public void onNext(View view) {
                // Save runs in three stages: reject empty input, apply the rule for this type,
                // then either return a result or send the update.
                String text = (mInputEt != null) ? mInputEt.getText().toString().toString() : null;
                if (TextUtils.isEmpty(text)) {
                    Constant.showTipInfo(EditTextActivity.this, R.string.str_input_empty);
                    return;
                }
                int textLen = text.length();
                if (mType == Constant.EditType.TYPE_NAME) {
                    if (textLen > MAX_NAME_COUNT) {
                        Constant.showTipInfo(EditTextActivity.this, getResources().getString(R.string.str_person_info_too_long, MAX_NAME_COUNT));
                        return;
                    }
                } else if (mType == 8) {
                    mInputEt.setInputType(InputType.TYPE_CLASS_PHONE);
                    if (!Utils.isVaildPhonum(text)) {
                        Constant.showTipInfo(EditTextActivity.this, R.string.str_invalid_phone);
                        return;
                    }
                } else if (mType == 2) {
                    mInputEt.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // Type 2 reuses the 20-char name limit, so a 21-char entry is rejected.
                    if (textLen > MAX_NAME_COUNT) {
                        Constant.showTipInfo(EditTextActivity.this, getResources().getString(R.string.str_person_info_too_long, MAX_NAME_COUNT));
                        return;
                    }
                } else if (mType == 4) {
                    if (textLen > MAX_LOC_COUNT) {
                        Constant.showTipInfo(EditTextActivity.this, getResources().getString(R.string.str_person_info_too_long, MAX_LOC_COUNT));
                        return;
                    }
                } else if (mType == 7) {
                    // Type 7 must pass the numeric check and then be at most 80, e.g. "80" passes
                    // and "81" shows the range tip.
                    if (!ValidateUtils.isNumeric(text)) {
                        Constant.showTipInfo(EditTextActivity.this, "请输入范围: 1~~~80 的数字");
                        return;
                    } else {
                        int count = Integer.parseInt(text);
                        if (count > 80) {
                            Constant.showTipInfo(EditTextActivity.this, "请输入范围: 1~~~80 ");
                            return;
                        }
                    }
                } else if (mType == 1) {
                    mInputEt.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // Type 1 requires exactly 8 chars, so "1234567" and "123456789" are both
                    // rejected.
                    if (textLen != 8) {
                        Constant.showTipInfo(EditTextActivity.this, getResources().getString(R.string.str_input_patient_id, 8));
                        return;
                    }
                }
                // In add mode nothing is sent to the server; the caller reads the text from the
                // "input_content" extra with RESULT_OK.
                if (mAddFlag == 100) {
                    Intent intent = new Intent();
                    intent.putExtra("input_content", text);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    if (mType == 7) {
                        // The entered count is multiplied by 15 and passed as the last argument,
                        // e.g. "4" sends 60; every other argument is left null or 0.
                        int count = Integer.parseInt(text) * 15;
                        MyEngine.singleton().getUserMgr().updateUserInfo(null, 0, null, null, null, null, null
                                , null, null, 0, count);
                    } else {
                        // Each type fills a different positional argument and leaves the rest null
                        // or 0: name goes first, types 1 to 6 go into the 4th to 9th slots in
                        // order.
                        if (mType == Constant.EditType.TYPE_NAME) {
                            MyEngine.singleton().getUserMgr().updateUserInfo(text, 0, null, null, null, null
                                    , null, null, null, 0, 0);
                        } else if (mType == 1) {

                            MyEngine.singleton().getUserMgr().updateUserInfo(null, 0, null, text, null, null
                                    , null, null, null, 0, 0);
                        } else if (mType == 2) {
                            MyEngine.singleton().getUserMgr().updateUserInfo(null, 0, null, null, text, null
                                    , null, null, null, 0, 0);
                        } else if (mType == 3) {
                            MyEngine.singleton().getUserMgr().updateUserInfo(null, 0, null, null, null, text
                                    , null, null, null, 0, 0);
                        } else if (mType == 4) {
                            MyEngine.singleton().getUserMgr().updateUserInfo(null, 0, null, null, null, null
                                    , text, null, null, 0, 0);
                        } else if (mType == 5) {
                            MyEngine.singleton().getUserMgr().updateUserInfo(null, 0, null, null, null, null
                                    , null, text, null, 0, 0);
                        } else if (mType == 6) {
                            MyEngine.singleton().getUserMgr().updateUserInfo(null, 0, null, null, null, null
                                    , null, null, text, 0, 0);
                        }
                    }
                    // The wait dialog stays up until the update message arrives and the listener
                    // hides it.
                    showWaitDialog();
                }
            }
        });
        mInputEt = (EditText) findViewById(R.id.et_input);
        if (!TextUtils.isEmpty(mOriText)) {
            // Because mOriText itself is reassigned, back() compares against the trimmed number,
            // so leaving it unchanged exits without a prompt.
            if (mType == 7) {
                // drop the trailing unit character
                mOriText = mOriText.substring(0, mOriText.length() - 1);
            }
            // Address, complaint and remark types get at least three lines for longer text.
            if (mType == 4 || mType == 5 || mType == 6) {
                mInputEt.setMinLines(3);
            }
            if (mType == 8 || mType == 1 || mType == 2) {
                mInputEt.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            mInputEt.setText(mOriText);
            // Puts the cursor after the pre-filled text so typing appends to it.
            mInputEt.setSelection(mOriText.length());
        }
    }

    @Override
    protected void back() {
        String text = (mInputEt != null) ? mInputEt.getText().toString().toString() : null;
        if (!TextUtils.isEmpty(text) && !text.equals(mOriText)) {
            showBackPrompt();
        } else {
            hideSoftKeyBoard(mInputEt);
            finish();
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        // The dialog is hidden on every reply, but the screen only closes on success; on failure
        // the typed text stays so the user can retry.
        registerMsgReceiver("/user/info/update", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (BaseActivity.isMsgOK(msg)) {
                    Constant.showTipInfo(EditTextActivity.this, R.string.edit_success);
                    hideSoftKeyBoard(mInputEt);
                    finish();
                }
            }
        });
    }

    private void showBackPrompt() {
        // Confirm discards the edit and closes; cancel does nothing, so the user stays on the
        // screen.
        BaseDialog.showCommonDialog(EditTextActivity.this, R.string.presentation, R.string.str_abandon_modify
                , null, true, R.string.confirm, R.string.cancel, new BaseDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        hideSoftKeyBoard(mInputEt);
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private void hideSoftKeyBoard(EditText ed) {
        // The guard covers calls made before the input view is bound.
        if (ed == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ed.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
