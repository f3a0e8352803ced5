/*
 * Lets a user build and submit a new rehab target. The user picks a target type from a bottom
 * options picker and a date from a wheel, types a remark, and adds or edits detail lines through
 * an input bar at the bottom of the screen. The listeners fill one shared RehabTarget step by
 * step. contentList is shared with the list adapter, and the fields isEditFlag and
 * editItemPosition tell the send button which row to write into. Confirm joins the lines, checks
 * the required fields and sends an add request. The registered response listener then asks for a
 * fresh target list and closes the screen on success.
 */
package com.health.client.common.archive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.health.client.common.BaseActivity;
import com.health.client.common.R;
import com.health.client.common.adapter.RehabTargetAddAdapter;
import com.health.client.common.adapter.RehabTargetDetailAdapter;
import com.health.client.common.adapter.RehabTargetProgressAdapter;
import com.health.client.common.appointment.bean.SelectBean;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.DateUtils;
import com.health.client.common.utils.SoftKeyBoardListener;
import com.health.client.common.utils.TimeUtil;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.rehab.RehabTarget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RehabTargetAddActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Row last reported by the options picker's select callback. It is read by the custom confirm
     * button to choose the SelectBean that sets the type.
     */
    private int checkedPosition;//选中位置
    /**
     * Row the options picker opens on. It is found by matching the shown type label against
     * selectList, and it keeps its last value (0 at first) when no label matches, for example
     * while the text is still the placeholder.
     */
    private int checkedIndex;
    private RelativeLayout rlProgressStatus;
    /**
     * The three target types offered by the options picker. It is filled in initData, and each
     * bean's id becomes the target's type.
     */
    private List<SelectBean> selectList = new ArrayList<>();
    private OptionsPickerView pvCustomOptions;
    private TextView tvTargetStatus;
    private TextView tvCreatorName;
    private RelativeLayout rlCreator;
    private String doctorInfoName;
    private String doctorId;
    private TextView tvCreateDate;
    private RelativeLayout rlCreateDate;
    private ScrollView scrollView;
    private RecyclerView rehabTargetDetailList;

    /**
     * Detail lines in display order. The adapter holds this same list, so every change here is
     * followed by a notify call on the adapter.
     */
    private List<String> contentList;
    private RehabTargetAddAdapter targetDetailAdapter;
    private Button btnSend;
    private EditText editTextMessage;
    private LinearLayout llInputLayout;
    private LinearLayout root;
    private Button btnConfirm;
    private Button btnCancel;
    /**
     * Today's date as text, taken once in initData. It is the default target time and the
     * reference date for the date check.
     */
    private String nowDate;
    private String userId;
    private TextView tvAddTarget;
    private EditText tvInputRemark;
    /**
     * Day-only pattern used both to read the date field and to write the date picked on the wheel,
     * so the two always agree.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    private RehabTarget rehabProgressInfo;
    private String copyContent;
    private RehabTargetProgressAdapter progressAdapter;

    /**
     * Row being edited while isEditFlag is 1. Deleting an earlier row shifts it down by one.
     */
    private int editItemPosition; //编辑的item下标
    /**
     * Mode of the input bar. 1 makes send overwrite contentList[editItemPosition], 2 makes send
     * append, and 0 makes send only clear the text. The flag is not reset after a send, so later
     * sends keep editing the same row or keep appending.
     */
    private int isEditFlag = 0;  //0没有操作   1是正在编辑 2是正在添加
    private RehabTargetDetailAdapter targetDetailAdapter1;

    private RehabTarget rehabTarget;

    public static final int MSG_WHAT_SCROLL_TO_POSITION = 1000;
    public static final int MSG_WHAT_SCROLL_TO_POSITION_LAST_ONE = 1002;

    /**
     * Runs the scroll work after a 250 ms delay, giving the list or the keyboard time to settle.
     * LAST_ONE is only posted right after a line is appended, so contentList.size() - 1 is at
     * least 0 when it runs.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_SCROLL_TO_POSITION_LAST_ONE:
                    // Closing the keyboard also hides the input bar, so after an append the view
                    // returns to the list with the new last row visible.
                    hideSoftInput(RehabTargetAddActivity.this,editTextMessage);
                    rehabTargetDetailList.scrollToPosition(contentList.size() -1);
                    break;
                case MSG_WHAT_SCROLL_TO_POSITION:
                    rehabTargetDetailList.scrollToPosition(editItemPosition);
                    break;
            }
        }
    };
    TextView tvStageTarget;
    RelativeLayout rlStageTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rehab_target_add);
        intView();
        initData();

    }


    /**
     * Sets the defaults that confirm checks. Type 0 stands for "not chosen" and confirm rejects
     * it, and the target time is today unless the wheel changes it. It must run after intView,
     * because rehabTarget, userId, doctorId and the views are created there.
     */
    private void initData() {
        tvStageTarget.setText("请选择");

        rehabTarget.setType(0);
        rehabTarget.setUserId(userId);
        rehabTarget.setDoctorId(doctorId);
        nowDate = DateUtils.getNowDate();
        rehabTarget.setTargetTime(nowDate);
        tvCreateDate.setText(nowDate);
        //短期目标  长期目标  出院目标
        selectList.clear();
        selectList.add(new SelectBean(BizConsts.RehabTargetTypeEnum.SHORT.getValue(), "短期目标"));
        selectList.add(new SelectBean(BizConsts.RehabTargetTypeEnum.LONG.getValue(), "长期目标"));
        selectList.add(new SelectBean(BizConsts.RehabTargetTypeEnum.LEAVE.getValue(), "出院目标"));

    }

    /**
     * Builds the target object, reads the patient id from the "user_id" extra and the doctor from
     * the engine config, then binds views and listeners. When no doctor info is configured, the
     * creator name and doctorId stay null.
     */
    private void intView() {
        initTitle(getString(R.string.add_rehab_target));
        rehabTarget = new RehabTarget();
        userId = getIntent().getStringExtra("user_id");
        DoctorInfo doctorInfo = BaseEngine.singleton().getConfig().getDoctorInfo();
        if (doctorInfo != null) {
            doctorInfoName = doctorInfo.getName();
            doctorId = doctorInfo.getDoctorId();
        }
        contentList = new ArrayList<>();
        scrollView = findViewById(R.id.scrollView);
        // Any touch on the scroll area hides the keyboard and the input bar. Returning false still
        // lets the ScrollView handle the touch, so scrolling works.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput(RehabTargetAddActivity.this,editTextMessage);
                return false;
            }
        });
        tvAddTarget = findViewById(R.id.tv_add_target_detalis);
        tvAddTarget.setOnClickListener(this);
        tvStageTarget = findViewById(R.id.tv_stage_target);
        rlStageTarget = findViewById(R.id.rl_stage_target);
        rlStageTarget.setOnClickListener(this);
        rehabTargetDetailList = findViewById(R.id.rehab_target_detail_list);
        tvTargetStatus = findViewById(R.id.tv_target_status);
        tvCreatorName = findViewById(R.id.tv_creator_name);
        rlCreator = findViewById(R.id.rl_creator);
        rlCreator.setOnClickListener(this);
        tvCreateDate = findViewById(R.id.tv_target_create_date);
        rlCreateDate = findViewById(R.id.rl_target_create_date);
        rlCreateDate.setOnClickListener(this);
        root = findViewById(R.id.root);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
        btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        rehabTargetDetailList.setLayoutManager(new LinearLayoutManager(this));
        targetDetailAdapter = new RehabTargetAddAdapter(this, contentList,1);
        rehabTargetDetailList.setAdapter(targetDetailAdapter);
        // Nested scrolling is off because the list sits inside the ScrollView, and the outer view
        // does the scrolling.
        rehabTargetDetailList.setNestedScrollingEnabled(false);
        rehabTargetDetailList.setHasFixedSize(true);

        editTextMessage = (EditText) findViewById(R.id.editText_message);
        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        llInputLayout = findViewById(R.id.ll_input_layout);
        tvInputRemark = findViewById(R.id.et_input_remark);
        // Copies the remark into the target on every edit, so confirm needs no separate read of
        // the field.
        tvInputRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                rehabTarget.setDescr(s.toString());
            }
        });

        tvCreatorName.setText(doctorInfoName);
        // Tapping a row starts edit mode for that row and preloads its text into the input bar,
        // with the cursor at the end.
        targetDetailAdapter.setOnItemClickListener(new RehabTargetAddAdapter.OnItemClickListener() {
            @Override
            public void itemClick(View v, int pos) {

                editItemPosition = pos;
                isEditFlag = 1;
                String s = contentList.get(pos);
                showInputBoxAndKeyboard(RehabTargetAddActivity.this, editTextMessage);
                if (!TextUtils.isEmpty(s)) {
                    editTextMessage.setText(s);
                    editTextMessage.setSelection(s.length());
                }
            }

            @Override
            public void itemCopyClick(View v, int pos) {
            }

            @Override
            public void itemDeleteClick(View v, int pos) {
                // Asks before removing a row. Only the positive button changes the list.
                final AlertDialog dialog = new AlertDialog.Builder(RehabTargetAddActivity.this).create();
                dialog.setTitle("提示");
                dialog.setMessage("您确定要移除吗？");
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String s = contentList.get(pos);
                        // remove(Object) takes out the first row equal to the text at pos.
                        contentList.remove(s);
                        // Keeps the edit index on the same row. Example: while row 3 is being
                        // edited, deleting row 1 moves the edited row to index 2. Deleting the
                        // edited row itself ends edit mode, so a later send cannot write into
                        // another row.
                        if (isEditFlag == 1) {
                            if (pos < editItemPosition) {
                                editItemPosition--;
                            } else if (pos == editItemPosition) {
                                isEditFlag = 0;
                            }
                        }
                        targetDetailAdapter.notifyDataSetChanged();

                    }
                });
                dialog.show();

            }
        });
        // When the keyboard closes by any route, the input bar is hidden as well, so the bar is
        // only shown together with the keyboard.
        SoftKeyBoardListener.setKeyBoardListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {


            /**
             * 键盘隐藏
             *
             * @param keyboardHeight
             */
            @Override
            public void keyBoardHide(int keyboardHeight) {

                llInputLayout.setVisibility(View.GONE);


            }

            @Override
            public void keyBoardShow(int height) {
            }
        });
    }


    /**
     * One handler for all clickable views, chosen by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_stage_target) {
            showBottomListDialog();
        } else if (id == R.id.rl_creator) {
        } else if (id == R.id.rl_target_create_date) {
            showDateSelect(tvCreateDate);
        } else if (id == R.id.tv_add_target_detalis) {
            // Append mode. The next non-empty send adds a new line at the end of the list.
            isEditFlag = 2;
            showInputBoxAndKeyboard(RehabTargetAddActivity.this, editTextMessage);
        } else if (id == R.id.btn_send) {
            // Text is trimmed first, so input made only of spaces counts as empty and is refused.
            final String s = editTextMessage.getText().toString().trim();
            if (TextUtils.isEmpty(s)) {
                Toast.makeText(RehabTargetAddActivity.this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
                return;
            }

            editTextMessage.setText("");//清空文本内容
            if (isEditFlag == 1) {
                // Edit mode replaces the row in place and refreshes only that row.
                contentList.set(editItemPosition, s);
                targetDetailAdapter.notifyItemChanged(editItemPosition);
            } else if (isEditFlag == 2) {
                contentList.add(s);
                // After an append the whole list is redrawn. The delayed message then hides the
                // keyboard and scrolls to the new last row.
                targetDetailAdapter.setDataList(contentList);
                targetDetailAdapter.notifyDataSetChanged();
                handler.sendEmptyMessageDelayed(MSG_WHAT_SCROLL_TO_POSITION_LAST_ONE, 250);
            }


        } else if (id == R.id.btn_confirm) {
            // Joins the lines with the "<![RF]>" marker placed only between them. Example:
            // ["a","b","c"] gives "a<![RF]>b<![RF]>c", and a single line "a" stays "a". With no
            // lines, content stays empty and the target's content is not set.
            String content = "";
            if (!contentList.isEmpty()) {
                for (int i = 0; i < contentList.size(); i++) {
                    if (i == contentList.size() - 1) {
                        content += contentList.get(i);
                    } else {
                        content += contentList.get(i) + "<![RF]>";
                    }
                }
                Log.d("STRING_ <![RF]>", content);
                rehabTarget.setContent(content);
            }
            // The status value is written before validation, so it is already on the target even
            // when a check below stops the submit.
            rehabTarget.setStatus(BizConsts.RehabTargetStatusEnum.FAIL.getValue());
            // Checks run in this order: type chosen, target time present, at least one detail
            // line. The first failure shows a toast and returns without any request.
            if(rehabTarget.getType() == 0){
                Toast.makeText(this, "请选择目标类型", Toast.LENGTH_SHORT).show();
                return ;
            }
            if (TextUtils.isEmpty(rehabTarget.getTargetTime())) {
                Toast.makeText(this, "请选择目标时间", Toast.LENGTH_SHORT).show();
                return ;
            }
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, "请填写目标细节", Toast.LENGTH_SHORT).show();
                return ;
            }
            // The result comes back through the API_REHAB_TARGET_ADD listener registered in
            // onRegisterMsgReceiver.
            BaseEngine.singleton().getRehabTargetMgr().requestRehabTargetAdd(rehabTarget);
        } else if (id == R.id.btn_cancel) {
            Toast.makeText(this, "取消", Toast.LENGTH_SHORT).show();
            final AlertDialog dialog = new AlertDialog.Builder(RehabTargetAddActivity.this).create();
            dialog.setTitle("提示");
            dialog.setMessage("您确定要移除吗？");
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {


                }
            });
            dialog.show();
        }
    }

    /**
     * Shows the bar, focuses the field and opens the keyboard. It then posts a delayed scroll to
     * editItemPosition, which in append mode is whatever row was last edited (0 at first).
     */
    private void showInputBoxAndKeyboard(Context context, EditText editText) {

        llInputLayout.setVisibility(View.VISIBLE);
        editText.requestFocus();
        showSoftInput(context, editText);
        handler.sendEmptyMessageDelayed(MSG_WHAT_SCROLL_TO_POSITION, 250);


    }

    /**
     * 显示日期选择滚轮
     *
     * @param mTvCustomTime
     */
    private void showDateSelect(TextView mTvCustomTime) {
        // The wheel opens on the date now shown in the field. When the field is empty or its text
        // does not parse with dayFormat, it falls back to today.
        Calendar selectedDate = Calendar.getInstance();
        Calendar nowCalendar = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        try {
            String time = mTvCustomTime.getText().toString();
            if (!TextUtils.isEmpty(time)) {
                selectedDate.setTime(dayFormat.parse(time));
            } else {
                selectedDate.setTime(new Date());
            }

        } catch (Exception e) {
            selectedDate.setTime(new Date());
        }
        // 作为可选范围的结束日期
        Calendar endDate = Calendar.getInstance();
        // Calendar months start at zero, so this is 31 December 2099, the last day the wheel
        // allows.
        endDate.set(2099, 11, 31);

        //时间选择器
        startDate.set(1990, 0, 1);
        // The wheel opens on the date already shown in the field, or on today when it has none.
        nowCalendar.setTime(selectedDate.getTime());
        // A picked date updates both the field and the target time. The toast is only a warning
        // when TimeUtil.compareTwoTime returns true for the picked day against nowDate, and the
        // date is kept either way.
        TimePickerView timePickerView = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                String format = dayFormat.format(date);
                mTvCustomTime.setText(format);
                rehabTarget.setTargetTime(format);
                boolean b = TimeUtil.compareTwoTime(format, nowDate, "yyyy-MM-dd");
                if (b) {
                    Toast.makeText(RehabTargetAddActivity.this, "请合理安排时间", Toast.LENGTH_SHORT).show();
                }

            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentSize(16)//滚轮文字大小
                .setTitleSize(18)//标题文字大小
                .setTitleText("选取日期")//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(Color.BLACK)//确定按钮文字颜色
                .setCancelColor(Color.BLACK)//取消按钮文字颜色
                .setRangDate(startDate, endDate)
                .setDate(nowCalendar)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .build();
        timePickerView.show();
    }

    /**
     * Opens the type picker on the row that matches the current label and uses a custom layout
     * whose own buttons confirm or cancel.
     */
    private void showBottomListDialog() {
        if (selectList == null) {
            return;
        }
        // 根据当前状态 匹配到 名称
        for (int i = 0; i < selectList.size(); i++) {
            String s = tvStageTarget.getText().toString();
            if (selectList.get(i).getName().equals(s)) {
                checkedIndex = i;
                break;
            }
        }
        pvCustomOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                selectList.get(options1).getPickerViewText();

                checkedPosition = options1;

            }
        })
                .setLayoutRes(R.layout.popwindow_select_layout, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                        TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                        tvConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {


                                // returnData fires the select callback first, so checkedPosition
                                // holds the current wheel row before it is read on the next lines.
                                pvCustomOptions.returnData();
                                pvCustomOptions.dismiss();
                                SelectBean bean =selectList.get(checkedPosition);
                                String name = bean.getName();
                                tvStageTarget.setText(name);
                                // The SelectBean id is narrowed to int and becomes the target
                                // type, which ends the "not chosen" state (0) checked at confirm.
                                rehabTarget.setType((int)bean.getId());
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
                .setLineSpacingMultiplier(3)
                .isDialog(false)
                .build();

        // The selected row is set before the data is given to the picker.
        pvCustomOptions.setSelectOptions(checkedIndex);
        pvCustomOptions.setPicker(selectList);
        pvCustomOptions.show(rlProgressStatus);
    }

    /**
     * Back, when released, first closes an open input bar and consumes the key. Only when the bar
     * is hidden does Back reach the default handling and leave the screen.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("RehabTargetEditProgress", "dispatchKeyEvent " + event.getAction());
        //点击返回按钮时，可以做的操作
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (llInputLayout != null && llInputLayout.getVisibility() == View.VISIBLE) {
                llInputLayout.setVisibility(View.GONE);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 显示软键盘
     *
     * @param context
     * @param edit
     */
    public void showSoftInput(Context context, View edit) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks the input method to show the keyboard for the given view, and the call
        // comes right after the view takes focus.
        imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED);

    }

    /**
     * 隐藏键盘
     *
     * @param context
     * @param edit
     */
    public void hideSoftInput(Context context, View edit) {
        // Hides the input bar together with the keyboard, so the two never stay apart.
        llInputLayout.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);

    }


    /**
     * Listens for the reply to the add request sent from the confirm button.
     */
    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        registerMsgReceiver(CommonAPI.API_REHAB_TARGET_ADD, new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                msg.getData().getString("error_code", null);
                // The reply object is cast to BaseRes, and its descr is used as the error text.
                BaseRes obj = (BaseRes) msg.obj;
                String descr = obj.getDescr();
                obj.getStatus();
                if (isMsgOK(msg)) {
                    // On success the target list for the same patient is requested again before
                    // closing, so the list screen gets fresh data.
                    BaseEngine.singleton().getRehabTargetMgr().requestRehabTargetList(userId);
                    finish();

                } else {
                    // On failure the screen stays open with the user's input kept. A tip is shown
                    // only when the server sent a description.
                    if (!TextUtils.isEmpty(descr)) {
                        BaseConstant.showTipInfo(RehabTargetAddActivity.this, descr);
                    }
                }
            }
        });
    }


}
