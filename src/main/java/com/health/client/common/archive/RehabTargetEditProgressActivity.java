/*
 * Runs a screen for editing a rehab target's progress: two lists show the same editable text
 * items, and pickers fill in the target status and assessment date. onCreate calls initView, which
 * binds views and reads the RehabTarget extra, and then initData, which builds the shared
 * stringList and wires both adapters to it. Tapping a progress row stores its index in
 * editItemPosition, opens the input bar with that row's text, and schedules a scroll. btnSend
 * writes the edited text back to that index, and a confirmed delete removes the row, so both
 * adapters are refreshed each time. The Back key hides the input bar and asks for confirmation
 * before finishing.
 */
package com.health.client.common.archive;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.health.client.common.BaseActivity;
import com.health.client.common.R;
import com.health.client.common.adapter.RehabTargetDetailAdapter;
import com.health.client.common.adapter.RehabTargetProgressAdapter;
import com.health.client.common.appointment.bean.SelectBean;
import com.jalvofen.health.core.domain.rehab.RehabTarget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Also serves as the click listener for the status, assessor, date, add, confirm and cancel views
 * registered in initView.
 */
public class RehabTargetEditProgressActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView rehabTargetDetailList;
    private RehabTargetDetailAdapter targetDetailAdapter;
    private RehabTargetProgressAdapter progressAdapter;
    private OptionsPickerView pvCustomOptions;
    private TextView tvTargetStatus, tvAssessName, tvAssessDate;
    private RelativeLayout rlProgressStatus, rlAssess, rlAssessDate;
    private RecyclerView rehabTargetProgressList;
    private TextView tvAddTargetProgress;
    private LinearLayout root;
    private Button btnConfirm, btnCancel;
    /**
     * The status choices for the options picker, filled in initData; the picker shows each entry's
     * getPickerViewText and matches its getName against tvTargetStatus.
     */
    private List<SelectBean> hospitalList = new ArrayList<>();
    /**
     * Writes and reads the assessment date field, as a four-digit year and two-digit month and day
     * joined by dots, so text the picker writes parses back on the next open.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy.MM.dd");
    /**
     * Index last confirmed in the status picker; it starts at 0 and is read by the picker's own
     * confirm button after returnData has updated it.
     */
    private int checkedPosition;
    /**
     * Row the status picker opens on; -1 until the field's text matches an entry, and it keeps its
     * last match when a later text matches none.
     */
    private int checkedIndex = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rehab_target_edit_progress);
        // initView must run first, because initData uses the bound views and loadRehabProgressInfo
        // reads the extra that initView stores.
        initView();
        initData();
    }

    /**
     * Shared backing list for both adapters, so a set or remove here shows in both lists and each
     * change notifies both adapters.
     */
    private List<String> stringList;
    Button btnSend;
    LinearLayout layoutEdit,llInputLayout;
    EditText editTextMessage;
    private String copyContent;

    private void initData() {

        // Does nothing unless the intent carried a RehabTarget under "RehabProgressInfo".
        loadRehabProgressInfo();

        // Each of the three entries is created with id 0L, so entries can only be told apart by
        // their name.
        hospitalList.clear();
        hospitalList.add(new SelectBean(0L, "短期目标"));
        hospitalList.add(new SelectBean(0L, "中期目标"));
        hospitalList.add(new SelectBean(0L, "长期目标"));

        stringList = new ArrayList<>();
        stringList.clear();
        // Fills five rows numbered 0 to 4, which are the items both lists show and edit.
        for (int i = 0; i < 5; i++) {
            stringList.add("第 " + i + " 回 - 报父仇曹操战徐州");
        }
        rehabTargetDetailList.setLayoutManager(new LinearLayoutManager(this));
        // Adapter mode 0 is used for the detail list; the progress list below passes mode 1 with
        // the same list.
        targetDetailAdapter = new RehabTargetDetailAdapter(this, stringList, 0);
        rehabTargetDetailList.setAdapter(targetDetailAdapter);
        rehabTargetDetailList.setNestedScrollingEnabled(false);
        rehabTargetDetailList.setHasFixedSize(true);

        targetDetailAdapter.setOnItemClickListener(new RehabTargetDetailAdapter.OnItemClickListener() {
            @Override
            public void itemCopyClick(View view, int position) {
                // Copies the tapped row's text with a fixed prefix onto the system clipboard
                // through the text-only ClipboardManager call.
                String item = stringList.get(position);
                copyContent = "复制内容: " + item;
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);//用于复制内容到剪贴板
                cmb.setText(copyContent);
            }

            @Override
            public void itemClick(View view, int position) {

            }

            @Override
            public void itemDeleteClick(View view, int position) {

            }
        });


        rehabTargetProgressList.setLayoutManager(new LinearLayoutManager(this));
        progressAdapter = new RehabTargetProgressAdapter(this, stringList, 1);
        rehabTargetProgressList.setAdapter(progressAdapter);
        rehabTargetProgressList.setNestedScrollingEnabled(false);
        rehabTargetProgressList.setHasFixedSize(true);


        progressAdapter.setOnItemClickListener(new RehabTargetProgressAdapter.OnItemClickListener() {
            @Override
            public void itemClick(View view, int position) {

                // Saved in a field because the send button and the delayed scroll message both
                // read it later, after this callback has returned.
                editItemPosition = position;

                llInputLayout.setVisibility(View.VISIBLE);
                editTextMessage.requestFocus();
                editTextMessage.setFocusable(true);

                // The 250 ms delay lets the input bar become visible before the handler scrolls
                // the progress list to the edited row.
                handler.sendEmptyMessageDelayed(MSG_WHAT_SCROLL_TO_POSITION, 250);

                showSoftInput(RehabTargetEditProgressActivity.this, editTextMessage);

                // Pre-fills the input with the row's current text and puts the cursor at its end;
                // an empty row leaves whatever text the box already holds.
                String trim = stringList.get(editItemPosition);
                if (!TextUtils.isEmpty(trim)) {
                    editTextMessage.setText(trim);
                    editTextMessage.setSelection(trim.length());
                }

            }

            /**
             * 移除条目事件
             */
            @Override
            public void itemDeleteClick(final View view, int position) {
                // The input layout is closed here, so a later send only follows a fresh item
                // click.
                llInputLayout.setVisibility(View.GONE);
                hideSoftInput(RehabTargetEditProgressActivity.this, editTextMessage);

                // Removal waits for the positive button; the negative button only closes the
                // dialog.
                AlertDialog dialog = new AlertDialog.Builder(RehabTargetEditProgressActivity.this).create();
                dialog.setTitle("提示");
                dialog.setMessage("您确定要移除吗？");
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 移除数据并刷新
                        stringList.remove(position);
                        // A removal shifts every later index, so both adapters refresh fully
                        // instead of by one item.
                        progressAdapter.notifyDataSetChanged();
                        targetDetailAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
            }
        });

        /**
         * 输入文字发送列表数据
         */
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取输入框中的内容
                String item = editTextMessage.getText().toString().trim();
                // Empty or blank input shows a toast and leaves the list, the input bar and the
                // keyboard as they are.
                if (!TextUtils.isEmpty(item)) {
                    editTextMessage.setText("");

                    // 设置相同位置的数据
                    stringList.set(editItemPosition, item);
                    progressAdapter.notifyItemChanged(editItemPosition);
                    targetDetailAdapter.notifyItemChanged(editItemPosition);

                    //关闭软键盘
                    hideSoftInput(RehabTargetEditProgressActivity.this, editTextMessage);

                    llInputLayout.setVisibility(View.GONE);

                } else {
                    Toast.makeText(RehabTargetEditProgressActivity.this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Taken from the launching intent in initView; it stays null when the extra is absent.
     */
    private RehabTarget rehabProgressInfo;

    /**
     * When a target was passed, builds its own five-row list and attaches detail adapters to both
     * lists, mode 0 for details and mode 1 for progress.
     */
    private void loadRehabProgressInfo() {
        if (null != rehabProgressInfo) {
            rehabProgressInfo.getContent();
            rehabProgressInfo.getDoctorId();

            List<String> list = new ArrayList<>();
            list.clear();
            for (int i = 0; i < 5; i++) {
                list.add("第 " + i + " 回 - 报父仇曹操战徐州");
            }

            rehabTargetDetailList.setLayoutManager(new LinearLayoutManager(this));
            rehabTargetDetailList.setAdapter(new RehabTargetDetailAdapter(RehabTargetEditProgressActivity.this, list,
                    0));
            rehabTargetDetailList.setNestedScrollingEnabled(false);
            rehabTargetDetailList.setHasFixedSize(true);

            rehabTargetProgressList.setLayoutManager(new LinearLayoutManager(this));
            rehabTargetProgressList.setAdapter(new RehabTargetDetailAdapter(RehabTargetEditProgressActivity.this, list,
                    1));
            rehabTargetProgressList.setNestedScrollingEnabled(false);
            rehabTargetProgressList.setHasFixedSize(true);
        }
    }

    private void initView() {
        initTitle("编辑目标进展");

        // 被编辑的康复内容
        rehabProgressInfo = (RehabTarget)getIntent().getSerializableExtra("RehabProgressInfo");

        // 目标范围
        rehabTargetDetailList = findViewById(R.id.rehab_target_detail_list);

        // 目标状态
        tvTargetStatus = findViewById(R.id.tv_target_status);
        rlProgressStatus = findViewById(R.id.rl_progress_status);
        rlProgressStatus.setOnClickListener(this);

        // 评估人
        tvAssessName = findViewById(R.id.tv_assess_name);
        rlAssess = findViewById(R.id.rl_assess);
        rlAssess.setOnClickListener(this);

        // 评估日期
        tvAssessDate = findViewById(R.id.tv_assess_date);
        rlAssessDate = findViewById(R.id.rl_assess_date);
        rlAssessDate.setOnClickListener(this);

        // 目标进展
        rehabTargetProgressList = findViewById(R.id.rehab_target_progress_list);

        // 添加目标进展
        tvAddTargetProgress = findViewById(R.id.tv_add_target_progress);
        tvAddTargetProgress.setOnClickListener(this);

        root = findViewById(R.id.root);

        // 确认
        btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);

        // 取消
        btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);

        /**
         * 输入框
         */
        editTextMessage = findViewById(R.id.editText_message);
        layoutEdit = findViewById(R.id.layout_edit);
        btnSend = findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);

        llInputLayout = findViewById(R.id.ll_input_layout);

        tvInputRemark = findViewById(R.id.tv_input_remark);
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each branch is chosen by view id; the assessor and add-progress branches take no action.
        if (id == R.id.rl_progress_status) { // 目标状态
            showBottomListDialog();
        } else if (id == R.id.rl_assess) { // 评估人

        } else if (id == R.id.rl_assess_date) { // 评估日期
            showDateSelect(tvAssessDate);
        } else if (id == R.id.tv_add_target_progress) { // 添加目标进展

        } else if (id == R.id.btn_confirm) { // 确认
            Toast.makeText(RehabTargetEditProgressActivity.this, "确认", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.btn_cancel) { // 取消
            Toast.makeText(RehabTargetEditProgressActivity.this, "取消", Toast.LENGTH_SHORT).show();


            AlertDialog dialog = new AlertDialog.Builder(RehabTargetEditProgressActivity.this).create();
            dialog.setTitle("提示");
            dialog.setMessage("您确定要移除吗？");
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.show();
        }
    }

    /**
     * 选择日期
     */
    private void showDateSelect(final TextView mTvCustomTime) {
        // Three calendars start at now: selectedDate becomes the initial wheel position, and the
        // other two become the two ends of the allowed range.
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();

        try {
            String value = mTvCustomTime.getText().toString();
            if (!TextUtils.isEmpty(value)) {
                // Text that does not match dayFormat throws and is caught below, so the picker
                // falls back to today.
                Date date = dayFormat.parse(value);
                startDate.setTime(date);
            } else {
                startDate.setTime(new Date());
            }
        } catch (Exception e) {
            startDate.setTime(new Date());
        }

        // The picker opens on the date the field holds, or on today when it has none.
        selectedDate.setTime(startDate.getTime());
        // startDate is reused as the latest allowed day once its time has been copied into
        // selectedDate; Calendar months count from 0, so 11 is the last month and 0 the first.
        startDate.set(2049, 11, 31);
        endDate.set(1990, 0, 1);


        //时间选择器
        TimePickerView pvTime = new TimePickerView.Builder(RehabTargetEditProgressActivity.this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                String strDate = dayFormat.format(date);
                mTvCustomTime.setText(strDate);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})//只显示年月日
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
                .setRangDate(endDate, startDate)//起始终止年月日设定
                .setDate(selectedDate)//系统当前时间
                .setLabel("年", "月", "日", "时", "分", "秒")
                .build();

        pvTime.show();
    }


    private void showBottomListDialog() {
        // The list is created when the field is declared, so this return is only taken if it was
        // set to null.
        if (hospitalList == null) {
            return;
        }
        // Finds the entry whose name equals the current status text; for example "中期目标" sets
        // checkedIndex to 1 so the wheel opens on it.
        for (int i = 0; i < hospitalList.size(); i++) {
            String hostpitalName = tvTargetStatus.getText().toString();
            if (hospitalList.get(i).getName().equals(hostpitalName)) {
                checkedIndex = i;
                break;
            }
        }

        // The select listener stores the chosen text in the status field and remembers its index
        // in checkedPosition.
        pvCustomOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View view) {
                String tx = hospitalList.get(options1).getPickerViewText();
                tvTargetStatus.setText(tx);
                checkedPosition = options1;
            }

        })
                .setLayoutRes(R.layout.popwindow_select_layout, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_confirm);
                        final TextView ivCancel = (TextView) v.findViewById(R.id.tv_cancel);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // returnData fires the select listener first, so checkedPosition
                                // already holds the new choice when the toast reads it.
                                pvCustomOptions.returnData();
                                pvCustomOptions.dismiss();
                                String hostpitalName = hospitalList.get(checkedPosition).getName();
                                Toast.makeText(RehabTargetEditProgressActivity.this, hostpitalName, Toast.LENGTH_SHORT).show();
                            }
                        });

                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pvCustomOptions.dismiss();
                            }
                        });

                    }
                })
                .setLineSpacingMultiplier(3.0f)
                .isDialog(false)
                .build();


        // With no match yet, checkedIndex is still -1 when passed here.
        pvCustomOptions.setSelectOptions(checkedIndex);
        pvCustomOptions.setPicker(hospitalList);
        pvCustomOptions.show(rlProgressStatus);
    }

    /**
     * 输入框中含有的VIew
     */
    private View tvInputRemark;

    /**
     * 返回键抬起时关闭输入框
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        Log.d("RehabTargetEditProgress", "dispatchKeyEvent " + event.getAction());

        // Only the release of the Back key hides the input bar; the event still goes on to super,
        // so onKeyDown sees the press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (llInputLayout != null && llInputLayout.getVisibility() == View.VISIBLE) {
                llInputLayout.setVisibility(View.GONE);
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Log.d("RehabTargetEditProgress", "onKeyDown " + event.getAction());

        // A Back press shows an exit confirmation, and only its positive button finishes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setMessage("确定要退出测试吗?");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }
        // Returns false for every key, and super.onKeyDown is never called.
        return false;
    }

    /**
     * 输入框上面的listview位置移动
     */
    private int editItemPosition;

    /**
     * handler滚动事件
     */
    public static final int MSG_WHAT_SCROLL_TO_POSITION = 1000;
    /**
     * Created when the activity is built, so it uses that thread's looper and its messages run
     * there, where touching the RecyclerView is allowed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // Reads editItemPosition when the message arrives, not when it was sent, so the latest
            // tapped row wins.
            if (msg.what == MSG_WHAT_SCROLL_TO_POSITION) {
                rehabTargetProgressList.scrollToPosition(editItemPosition);
            }
        }
    };

    /**
     * 强制显示软键盘
     */
    public static void showSoftInput(Context context, View et) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(et, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 强制隐藏软键盘
     */
    public static void hideSoftInput(Context context, View et) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(et.getWindowToken(), 0);
    }


}
