/*
 * Edits one rehab target passed in as the "RehabTargetInfo" serializable extra: its stage, target
 * date, status, remark, and two lists of text entries (details and progress). The entries are
 * stored joined by "<![RF]>" in RehabTarget content and TargetProgress content, and are split into
 * contentList and progressList when the screen opens. One input row (llInputLayout with
 * editTextMessage and btnSend) serves all entry edits, and isEditFlag decides whether Send
 * replaces or appends a detail or a progress entry. Confirm joins the lists back, checks the
 * required fields and sends an update request. The receiver for the update API closes the screen
 * on success and asks for a fresh target list.
 */
package com.health.client.common.archive;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageView;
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
import com.luck.picture.lib.tools.ScreenUtils;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.rehab.RehabTarget;
import com.jalvofen.health.core.domain.rehab.TargetProgress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RehabTargetEditDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RehabTargetEditDetailActivity";
    private TextView tvEditTargetDetail;
    private TextView tvEditTargetProgress;
    private TextView tvStageTarget;
    private ImageView ivStageTarget;
    private RelativeLayout rlStageTarget;
    private TextView tvCreatorName;
    private ImageView ivCreatorName;
    private RelativeLayout rlCreator;
    private TextView tvTargetDate;
    private ImageView ivTargetDate;
    private RelativeLayout rlTargetDate;
    private TextView tvTargetStatus;
    private ImageView ivTargetStatus;
    private RelativeLayout rlTargetStatus;
    private RecyclerView rehabTargetDetailList;
    private TextView tvAddTargetDetails;
    private RecyclerView rehabTargetProgressList;
    private Button btnConfirm;
    private TextView tvAddTargetProgress;

    private String[] data = {"java","android","NDK","c++","python","ios","Go","Unity3D","Kotlin","Swift","js"};
    private Button btnSend;
    private EditText editTextMessage;
    private LinearLayout layoutEdit, root;

    /**
     * Holds the three target stage options built in initData, in picker order, as shown by
     * showBottomListDialog; each SelectBean pairs an enum value with its label.
     */
    private List<SelectBean> hospitalList = new ArrayList<>();
    /**
     * Holds the three status options built in initData, in picker order, as shown by
     * showStatusListDialog.
     */
    private List<SelectBean> statusList = new ArrayList<>();
    /**
     * Holds whichever options picker was built last; the stage and status dialogs both assign it,
     * and their Confirm and Cancel handlers act on it.
     */
    private OptionsPickerView pvCustomOptions;
    /**
     * Start index for the options picker, found by matching the shown label; the stage and status
     * dialogs share it, so when the shown text matches no option it keeps the value left by the
     * previous dialog.
     */
    private int checkedIndex = -1;
    /**
     * Set by onOptionsSelect when returnData() runs, then read by the Confirm handlers to pick the
     * SelectBean to store.
     */
    private int checkedPosition = 0;//选中的位置
    private RehabTarget rehabTargetInfo;
    /**
     * Parses and formats dates in the yyyy-MM-dd form used by the date field and by targetTime.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");

    private RehabTargetDetailAdapter detailAdapter;
    private RehabTargetProgressAdapter progressAdapter;

    private LinearLayout llInputLayout;
    /**
     * Set by the remark TextWatcher on any change and read by the keyboard listener to hide the
     * confirm button while the remark is being typed.
     */
    private boolean isEditRemark;
    private EditText tvInputRemark;
    private String nowDate;
    /**
     * btnSend reads this value and does not reset it, so it stays until another item tap or add
     * button sets it, or until the entry being edited is deleted.
     */
    private int isEditFlag = 0;//0:编辑完成；1:编辑内容；2：编辑状态；3:添加内容；4:添加状态
    /**
     * Index into contentList that Send replaces in mode 1; kept in step when earlier entries are
     * deleted.
     */
    private int editTargetItemPosition; //编辑目标条目位置
    /**
     * Index into progressList that Send replaces in mode 2, and the position the delayed scroll
     * message moves to.
     */
    private int editStatusItemPosition; //编辑目标状态条目位置
    private List<String> contentList;//详情集合
    private List<String> progressList;//进度集合
    /**
     * New TargetProgress created in initData; its content is set from progressList and it is set
     * onto rehabTargetInfo when a progress entry is added and again on confirm.
     */
    private TargetProgress targetProgress;  //目标进度信息
    private int scrollDistance;

    /**
     * Last keyboard height reported by SoftKeyBoardListener.
     */
    private int keyboardHeight;
    private int screenHeight;  //屏幕高度
    private ScrollView mScrollView;
    public static final int MSG_WHAT_SCROLL_TO_POSITION = 1000;
    /**
     * Created on the thread that builds the activity, so messages run on the main thread, where
     * the RecyclerView may be scrolled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only progress editing scrolls; a message sent while isEditFlag is 1, 3 or 4 does
            // nothing.
            if (msg.what == MSG_WHAT_SCROLL_TO_POSITION && isEditFlag == 2) {
                rehabTargetProgressList.scrollToPosition(editStatusItemPosition);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rehab_target_edit_detail);
        // initView must run first: it reads rehabTargetInfo from the intent and creates
        // contentList and progressList, which loadRehabTargetInfo then fills.
        initView();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //目标阶段
        hospitalList.clear();
        // The order added here fixes the picker positions, so index 0 is the short-term option, 1
        // the long-term one and 2 the discharge one.
        hospitalList.add(new SelectBean(BizConsts.RehabTargetTypeEnum.SHORT.getValue(), "短期目标"));
        hospitalList.add(new SelectBean(BizConsts.RehabTargetTypeEnum.LONG.getValue(), "长期目标"));
        hospitalList.add(new SelectBean(BizConsts.RehabTargetTypeEnum.LEAVE.getValue(), "出院目标"));

        //目标状态
        statusList.clear();
        statusList.add(new SelectBean(BizConsts.RehabTargetStatusEnum.FAIL.getValue(), "未完成"));
        statusList.add(new SelectBean(BizConsts.RehabTargetStatusEnum.GOOD.getValue(), "已完成"));
        statusList.add(new SelectBean(BizConsts.RehabTargetStatusEnum.PERFECT.getValue(), "超额完成"));

        targetProgress = new TargetProgress();
        // Today's date string from DateUtils, compared with each picked target date in
        // showDateSelect.
        nowDate = DateUtils.getNowDate();

        loadRehabTargetInfo();
    }

    /**
     * 加载康复目标详情
     */
    private void loadRehabTargetInfo() {
        //康复目标信息不为空
        if (rehabTargetInfo != null) {
            String content = rehabTargetInfo.getContent();
            String descr = rehabTargetInfo.getDescr();
            String targetTime = rehabTargetInfo.getTargetTime();
            Integer type = rehabTargetInfo.getType();
            Integer status = rehabTargetInfo.getStatus();

            if (type != null) {
                // Maps the stored type to its label; an unknown value clears the text, and a null
                // type leaves the layout's text as it was.
                if (type == BizConsts.RehabTargetTypeEnum.SHORT.getValue()) {
                    tvStageTarget.setText("短期目标");
                } else if (type == BizConsts.RehabTargetTypeEnum.LONG.getValue()) {
                    tvStageTarget.setText("长期目标");
                } else if (type == BizConsts.RehabTargetTypeEnum.LEAVE.getValue()) {
                    tvStageTarget.setText("出院目标");
                } else {
                    tvStageTarget.setText("");
                }
            }

            if (!TextUtils.isEmpty(targetTime)) {
                // Keeps the first ten characters, the yyyy-MM-dd part, so targetTime must be at
                // least ten characters long; a value that already has this form is shown
                // unchanged.
                String date = targetTime.substring(0, 10);
                tvTargetDate.setText(date);
            } else {
                tvTargetDate.setText("");
            }

            //医生信息
            DoctorInfo doctorInfo = BaseEngine.singleton().getConfig().getDoctorInfo();
            if (doctorInfo != null) {
                String doctorId = doctorInfo.getDoctorId();
                String name = doctorInfo.getName();

                tvCreatorName.setText(name);
            } else {
                tvCreatorName.setText("");
            }


            if (status != null) {
                // Same mapping for status: a known value shows its label, an unknown value clears
                // the text, and null keeps the layout's text.
                if (status == BizConsts.RehabTargetStatusEnum.FAIL.getValue()) {
                    tvTargetStatus.setText("未完成");
                } else if (status == BizConsts.RehabTargetStatusEnum.GOOD.getValue()) {
                    tvTargetStatus.setText("已完成");
                } else if (status == BizConsts.RehabTargetStatusEnum.PERFECT.getValue()) {
                    tvTargetStatus.setText("超额完成");
                } else {
                    tvTargetStatus.setText("");
                }
            }

            if (!TextUtils.isEmpty(content)) {
                // The marker is first swapped for "#####" and then split on it, so "a<![RF]>b"
                // gives ["a", "b"]; String.split also drops trailing empty pieces, so a trailing
                // marker adds no blank entry.
                content = content.replace("<![RF]>", "#####");
                String[] contentArray = content.split("#####");
                if (contentArray != null) {
                    for (int i = 0; i < contentArray.length; i++) {
                        contentList.add(contentArray[i]);
                    }

                    // The detail list gets its layout manager here or in the fallback below, while
                    // the progress list gets its layout manager in initView.
                    rehabTargetDetailList.setLayoutManager(new LinearLayoutManager(this));
                    detailAdapter = new RehabTargetDetailAdapter(this, contentList, 1);
                    rehabTargetDetailList.setAdapter(detailAdapter);
                    rehabTargetDetailList.setNestedScrollingEnabled(false);
                    rehabTargetDetailList.setHasFixedSize(true);
                }
            }

            if (!TextUtils.isEmpty(descr)) {
                // setText fires the remark TextWatcher, so loading sets isEditRemark to true and
                // writes the same descr back into rehabTargetInfo.
                tvInputRemark.setText(descr);
            } else {
                tvInputRemark.setText("");
            }

            //目标进度
            TargetProgress rehabProgress = rehabTargetInfo.getTargetProgress();
            if (rehabProgress != null) {
                String progressContent = rehabProgress.getContent();

                if (!TextUtils.isEmpty(progressContent)) {
                    // Progress text uses the same marker and split as content above.
                    progressContent = progressContent.replace("<![RF]>", "#####");
                    String progress[] = progressContent.split("#####");

                    if (progress != null) {
                        for (int i = 0; i < progress.length; i++) {
                            progressList.add(progress[i]);
                        }
                        progressAdapter = new RehabTargetProgressAdapter(this, progressList, 1);
                        rehabTargetProgressList.setAdapter(progressAdapter);
                        rehabTargetProgressList.setNestedScrollingEnabled(false);
                        rehabTargetProgressList.setHasFixedSize(true);
                    }
                }
            } else {
                // With no progress object, the adapter is still created over the empty list so
                // added entries have somewhere to appear.
                progressAdapter = new RehabTargetProgressAdapter(this, progressList, 1);
                rehabTargetProgressList.setAdapter(progressAdapter);
                rehabTargetProgressList.setNestedScrollingEnabled(false);
                rehabTargetProgressList.setHasFixedSize(true);
            }
        }

        // Adapters not created in the rehabTargetInfo branch above are created here over the
        // (possibly empty) lists.
        if (progressAdapter == null) {
            progressAdapter = new RehabTargetProgressAdapter(this, progressList, 1);
            rehabTargetProgressList.setAdapter(progressAdapter);
            rehabTargetProgressList.setNestedScrollingEnabled(false);
            rehabTargetProgressList.setHasFixedSize(true);
        }
        if (detailAdapter == null) {
            rehabTargetDetailList.setLayoutManager(new LinearLayoutManager(this));
            detailAdapter = new RehabTargetDetailAdapter(this, contentList, 1);
            rehabTargetDetailList.setAdapter(detailAdapter);
            rehabTargetDetailList.setNestedScrollingEnabled(false);
            rehabTargetDetailList.setHasFixedSize(true);
        }
        // Tapping a progress entry opens the input row in edit mode 2, prefilled with that entry.
        progressAdapter.setOnItemClickListener(new RehabTargetProgressAdapter.OnItemClickListener() {
            @Override
            public void itemClick(View view, int position) {   //修改目标状态
                isEditFlag = 2;
                editStatusItemPosition = position;
                llInputLayout.setVisibility(View.VISIBLE);
                editTextMessage.requestFocus();
                showSoftInput(RehabTargetEditDetailActivity.this, editTextMessage);

                // The scroll runs 250 ms later, after the input bar has been made visible and the
                // keyboard requested. It scrolls the progress list to editStatusItemPosition.
                handler.sendEmptyMessageDelayed(MSG_WHAT_SCROLL_TO_POSITION, 250);
                // The text is read from the list right after the scroll is queued; the scroll
                // itself happens 250 ms later.
                String targetProgress = progressList.get(editStatusItemPosition);
                if (!TextUtils.isEmpty(targetProgress)) {
                    editTextMessage.setText(targetProgress);  //设置当前的状态
                    // Places the cursor at the end of the prefilled text.
                    editTextMessage.setSelection(targetProgress.length());
                }
            }

            @Override
            public void itemDeleteClick(View view, final int position) {   //移除目标状态
                AlertDialog build = new AlertDialog.Builder(RehabTargetEditDetailActivity.this).create();
                build.setTitle("提示");
                build.setMessage("您确定要移除吗？");
                // The negative button has no action; AlertDialog closes itself when either button
                // is pressed.
                build.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                build.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the entry at position.
                        progressList.remove(position);
                        // Keeps the saved edit index on the same entry: while editing index 3,
                        // deleting index 1 moves it to 2. Deleting the edited entry itself sets
                        // the mode to 0, so a later Send changes no list.
                        if (isEditFlag == 2) {
                            if (position < editStatusItemPosition) {
                                editStatusItemPosition--;
                            } else if (position == editStatusItemPosition) {
                                isEditFlag = 0;
                            }
                        }
                        // The whole list is refreshed because every position after the removed one
                        // shifts.
                        progressAdapter.notifyDataSetChanged();
                    }
                });
                build.show();
            }
        });

        // Tapping a detail entry opens the input row in edit mode 1, prefilled with that entry's
        // text.
        detailAdapter.setOnItemClickListener(new RehabTargetDetailAdapter.OnItemClickListener() {
            @Override
            public void itemClick(View view, int position) {
                isEditFlag = 1;
                editTargetItemPosition = position;

                String targetDetail = contentList.get(position);
                showInputBoxAndKeyboard(RehabTargetEditDetailActivity.this, editTextMessage);
                if (!TextUtils.isEmpty(targetDetail)) {
                    editTextMessage.setText(targetDetail);
                    editTextMessage.setSelection(targetDetail.length());
                }
            }

            @Override
            public void itemDeleteClick(View view, final int position) {  //删除条目
                AlertDialog build = new AlertDialog.Builder(RehabTargetEditDetailActivity.this).create();
                build.setTitle("提示");
                build.setMessage("您确定要移除吗？");
                build.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                build.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the entry at position.
                        contentList.remove(position);
                        // Same index adjustment as for progress entries, applied to the detail
                        // edit position.
                        if (isEditFlag == 1) {
                            if (position < editTargetItemPosition) {
                                editTargetItemPosition--;
                            } else if (position == editTargetItemPosition) {
                                isEditFlag = 0;
                            }
                        }
                        detailAdapter.notifyDataSetChanged();
                    }
                });
                build.show();
            }

            @Override
            public void itemCopyClick(View view, int position) { //复制已有项到剪贴板
                String targetDetail = contentList.get(position);

                // Puts the entry's text on the system clipboard and confirms with a toast; no list
                // changes.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(targetDetail);
                Toast.makeText(RehabTargetEditDetailActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 弹出输入框和键盘
     *
     * @param context
     * @param editText
     */
    private void showInputBoxAndKeyboard(Context context, EditText editText) {
        llInputLayout.setVisibility(View.VISIBLE);
        editText.requestFocus();
        showSoftInput(context, editText);

        handler.sendEmptyMessageDelayed(MSG_WHAT_SCROLL_TO_POSITION, 250);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        initTitle("编辑康复目标");

        // rehabTargetInfo may be null if the extra is missing; loadRehabTargetInfo then skips
        // filling the fields, while the remark watcher, the pickers and confirm write into it
        // directly.
        Intent intent = getIntent();
        screenHeight = ScreenUtils.getScreenHeight(this);
        rehabTargetInfo = (RehabTarget) intent.getSerializableExtra("RehabTargetInfo");

        mScrollView = (ScrollView) findViewById(R.id.scrollView);

        tvEditTargetDetail = (TextView) findViewById(R.id.tv_edit_target_detail);
        tvEditTargetDetail.setOnClickListener(this);
        tvEditTargetProgress = (TextView) findViewById(R.id.tv_edit_target_progress);
        tvEditTargetProgress.setOnClickListener(this);
        tvStageTarget = (TextView) findViewById(R.id.tv_stage_target);
        ivStageTarget = (ImageView) findViewById(R.id.iv_stage_target);
        rlStageTarget = (RelativeLayout) findViewById(R.id.rl_stage_target);
        rlStageTarget.setOnClickListener(this);
        tvCreatorName = (TextView) findViewById(R.id.tv_creator_name);
        ivCreatorName = (ImageView) findViewById(R.id.iv_creator_name);
        rlCreator = (RelativeLayout) findViewById(R.id.rl_creator);
        rlCreator.setOnClickListener(this);
        tvTargetDate = (TextView) findViewById(R.id.tv_target_date);
        ivTargetDate = (ImageView) findViewById(R.id.iv_target_date);
        rlTargetDate = (RelativeLayout) findViewById(R.id.rl_target_date);
        rlTargetDate.setOnClickListener(this);
        tvTargetStatus = (TextView) findViewById(R.id.tv_target_status);
        ivTargetStatus = (ImageView) findViewById(R.id.iv_target_status);
        rlTargetStatus = (RelativeLayout) findViewById(R.id.rl_target_status);
        rlTargetStatus.setOnClickListener(this);
        rehabTargetDetailList = (RecyclerView) findViewById(R.id.rehab_target_detail_list);
        tvAddTargetDetails = (TextView) findViewById(R.id.tv_add_target_detalis);
        tvAddTargetDetails.setOnClickListener(this);
        rehabTargetProgressList = (RecyclerView) findViewById(R.id.rehab_target_progress_list);
        tvAddTargetProgress = (TextView) findViewById(R.id.tv_add_target_progress);
        tvAddTargetProgress.setOnClickListener(this);
        // The progress list's layout manager is set once here, before any adapter is attached in
        // loadRehabTargetInfo.
        rehabTargetProgressList.setLayoutManager(new LinearLayoutManager(this));
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);

        editTextMessage = (EditText) findViewById(R.id.editText_message);
        layoutEdit = (LinearLayout) findViewById(R.id.layout_edit);
        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        llInputLayout = (LinearLayout) findViewById(R.id.ll_input_layout);
        tvInputRemark = (EditText) findViewById(R.id.tv_input_remark);
        root = (LinearLayout) findViewById(R.id.root);

        String remark = tvInputRemark.getText().toString();
        if (!TextUtils.isEmpty(remark)) {
            tvInputRemark.setText(remark);
            tvInputRemark.setSelection(remark.length());
        }
        // Each change mirrors the remark into rehabTargetInfo.descr right away, so confirm needs
        // no separate read of the field.
        tvInputRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                isEditRemark = true;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                rehabTargetInfo.setDescr(s.toString());
            }
        });

        // Any touch on the progress list closes the keyboard and the input row; returning false
        // lets the list still scroll and handle item taps.
        rehabTargetProgressList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideSoftInput(RehabTargetEditDetailActivity.this, editTextMessage);
                llInputLayout.setVisibility(View.GONE);
                return false;
            }
        });

        // Both lists are created here, before loadRehabTargetInfo appends the split entries, and
        // the adapters keep references to these same instances.
        contentList = new ArrayList<>();
        contentList.clear();
        progressList = new ArrayList<>();
        progressList.clear();

        // When the keyboard opens after a remark change, the confirm button is hidden and the flag
        // is cleared, so the next keyboard hide shows the button again. Every keyboard hide also
        // closes the input row.
        SoftKeyBoardListener.setKeyBoardListener(RehabTargetEditDetailActivity.this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                keyboardHeight = height;
                if (isEditRemark) {
                    btnConfirm.setVisibility(View.GONE);
                    isEditRemark = false;
                }
            }

            @Override
            public void keyBoardHide(int height) {
                if (isEditRemark != true) {
                    btnConfirm.setVisibility(View.VISIBLE);
                }
                llInputLayout.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Row taps open the stage picker, the status picker or the date picker. The add buttons
        // set mode 3 or 4 and open the empty input row.
        if (id == R.id.rl_stage_target) {//目标阶段
            showBottomListDialog();
        } else if (id == R.id.rl_target_status) {//目标状态
            showStatusListDialog();
        } else if (id == R.id.rl_target_date) {//目标日期
            showDateSelect(tvTargetDate);
        } else if (id == R.id.tv_add_target_detalis) {    //添加康复目标细节
            isEditFlag = 3;
            showInputBoxAndKeyboard(this, editTextMessage);
        } else if (id == R.id.tv_add_target_progress) {   //添加目标进度
            isEditFlag = 4;
            showInputBoxAndKeyboard(this, editTextMessage);
        } else if (id == R.id.btn_send) {
            // Input is trimmed, so text made only of spaces counts as empty and leaves the row
            // open with a toast.
            String inputContent = editTextMessage.getText().toString().trim();
            if (!TextUtils.isEmpty(inputContent)) {
                // The field is cleared before the text is applied, so the row opens empty next
                // time unless an item tap prefills it.
                editTextMessage.setText("");

                if (isEditFlag == 1) {      //修改目标细节
                    // Replaces the entry at the saved index and redraws only that row.
                    contentList.set(editTargetItemPosition, inputContent);
                    detailAdapter.notifyItemChanged(editTargetItemPosition);
                } else if (isEditFlag == 2) {   //修改目标状态
                    progressList.set(editStatusItemPosition, inputContent);
                    progressAdapter.notifyItemChanged(editStatusItemPosition);
                } else if (isEditFlag == 3) {   //添加目标细节
                    contentList.add(inputContent);
                    detailAdapter.notifyDataSetChanged();
                } else if (isEditFlag == 4) { //添加目标状态
                    // Unlike details, the joined progress text is written into targetProgress and
                    // onto the target at once; ["a", "b"] becomes "a<![RF]>b", with no marker
                    // after the last entry.
                    progressList.add(inputContent);
                    // progressAdapter is normally created in loadRehabTargetInfo. If it is still
                    // null, the first added entry creates it here.
                    if (progressAdapter != null) {
                        progressAdapter.notifyDataSetChanged();
                    } else {
                        progressAdapter = new RehabTargetProgressAdapter(RehabTargetEditDetailActivity.this, progressList, 1);
                        rehabTargetProgressList.setAdapter(progressAdapter);
                        rehabTargetProgressList.setNestedScrollingEnabled(false);
                        rehabTargetProgressList.setHasFixedSize(true);
                    }

                    if (!progressList.isEmpty()) {
                        String contentString = "";
                        for (int i = 0; i < progressList.size(); i++) {
                            if (i == progressList.size() - 1) {
                                contentString = contentString + progressList.get(i);
                            } else {
                                contentString = contentString + progressList.get(i) + "<![RF]>";
                            }
                        }
                        targetProgress.setContent(contentString);
                        rehabTargetInfo.setTargetProgress(targetProgress);
                    }
                }

                // The keyboard and the row are closed after any non-empty Send, including one in
                // mode 0 that changed no list.
                hideSoftInput(RehabTargetEditDetailActivity.this, editTextMessage);
                llInputLayout.setVisibility(View.GONE);
            } else {
                Toast.makeText(this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.btn_confirm) {  //编辑完成，完成按钮
            // Checks run in this order: details, progress, type, target time, status. The joined
            // content and progress are written into rehabTargetInfo before the later checks, so
            // they stay set even when a later check stops the request.
            if (contentList.isEmpty()) {
                Toast.makeText(this, "请添加目标细节", Toast.LENGTH_SHORT).show();
                return;
            }

            // Joins the details with the marker between entries and none after the last, the
            // inverse of the split in loadRehabTargetInfo.
            String contentString = "";
            for (int i = 0; i < contentList.size(); i++) {
                if (i == contentList.size() - 1) {
                    contentString = contentString + contentList.get(i);
                } else {
                    contentString = contentString + contentList.get(i) + "<![RF]>";
                }
            }
            Log.d("STRING_ <![RF]>", contentString);
            rehabTargetInfo.setContent(contentString);

            if (progressList.isEmpty()) {
                Toast.makeText(this, "请添加状态细节", Toast.LENGTH_SHORT).show();
                return;
            }

            String progressString = "";
            for (int i = 0; i < progressList.size(); i++) {
                if (i == progressList.size() - 1) {
                    progressString = progressString + progressList.get(i);
                } else {
                    progressString = progressString + progressList.get(i) + "<![RF]>";
                }
            }
            Log.d("STRING_ <![RF]>", progressString);
            targetProgress.setContent(progressString);
            rehabTargetInfo.setTargetProgress(targetProgress);

            // getType() and getStatus() return Integer. A null value or 0 counts as not chosen.
            if (rehabTargetInfo.getType() == null || rehabTargetInfo.getType() == 0) {
                Toast.makeText(this, "请选择目标类型", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(rehabTargetInfo.getTargetTime())) {
                Toast.makeText(this, "请选择目标时间", Toast.LENGTH_SHORT).show();
                return;
            }
            if (rehabTargetInfo.getStatus() == null || rehabTargetInfo.getStatus() == 0) {
                Toast.makeText(this, "请选择目标状态", Toast.LENGTH_SHORT).show();
                return;
            }
            // contentString is empty here only when the list holds nothing but empty strings,
            // since the list was checked to be non-empty above.
            if (TextUtils.isEmpty(contentString)) {
                Toast.makeText(this, "请添加目标细节", Toast.LENGTH_SHORT).show();
                return;
            }

            // The result comes back as an API_REHAB_TARGET_UPDATE message, handled in
            // onRegisterMsgReceiver.
            BaseEngine.singleton().getRehabTargetMgr().requestRehabTargetInfoUpdate(rehabTargetInfo);
        }
    }

    /**
     * Opens a year-month-day picker for the given field, starting on the field's date, and stores
     * the chosen day both in the field and in rehabTargetInfo.targetTime.
     */
    private void showDateSelect(final TextView mTvCustomTime) {
        // The picker opens on the field's date, or on today when it has none, and is bounded by
        // startDate and selectedDate as set below.
        Calendar selectedDate = Calendar.getInstance();
        Calendar nowDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        try {
            String strTime = mTvCustomTime.getText().toString();
            if (!TextUtils.isEmpty(strTime)) {
                //前端选中的指定日期时间
                Date time = dayFormat.parse(strTime);
                selectedDate.setTime(time);
            } else {
                selectedDate.setTime(new Date());
            }
        } catch (Exception e) {
            selectedDate.setTime(new Date());
        }
        // The start date is copied into the local nowDate, which hides the field of the same name,
        // before selectedDate is reused below as the upper bound.
        nowDate.setTime(selectedDate.getTime());
        //结束日期
        selectedDate.set(2099, 11, 31);
        //前端设置的开始日期
        startDate.set(1900, 0, 1);


        //时间选择器
        TimePickerView bundle = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                String dateStartTime = dayFormat.format(date);
                mTvCustomTime.setText(dateStartTime);
                // The value is stored before the comparison, so the toast below does not undo it;
                // the field and targetTime keep the picked day.
                rehabTargetInfo.setTargetTime(dateStartTime);

                // Uses the nowDate field, today's string, not the local Calendar above; the toast
                // shows when TimeUtil.compareTwoTime returns true for the picked day and today.
                if (TimeUtil.compareTwoTime(dateStartTime, RehabTargetEditDetailActivity.this.nowDate, "yyyy-MM-dd")) {
                    Toast.makeText(RehabTargetEditDetailActivity.this, "请合理安排时间", Toast.LENGTH_SHORT).show();
                    return;
                }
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
                .setRangDate(startDate, selectedDate)//设置控件可选时间范围（时间跨度）
                .setDate(nowDate)
                .setLabel("年", "月", "日", "时", "分", "秒")//默认设置为年月日时分秒
                .build();

        bundle.show();

    }

    private void showBottomListDialog() {
        if (hospitalList == null) {
            return;
        }

        // Starts the picker on the option whose label matches the shown stage text.
        for (int i = 0; i < hospitalList.size(); i++) {
            String stage = tvStageTarget.getText().toString();
            if (hospitalList.get(i).getName().equals(stage)) {
                checkedIndex = i;
                break;
            }
        }
        pvCustomOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Runs when returnData() is called from the custom Confirm button, and records the
                // chosen index for that handler to read.
                String str = hospitalList.get(options1).getPickerViewText();
                tvStageTarget.setText(str);
                checkedPosition = options1;
            }
        })
                .setLayoutRes(R.layout.popwindow_select_layout, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                        TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                        final int finalI = 0;
                        tvConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData() must run before checkedPosition is read, since it
                                // triggers onOptionsSelect, which sets the index.
                                pvCustomOptions.returnData();
                                pvCustomOptions.dismiss();

                                SelectBean selectBean = hospitalList.get(checkedPosition);
                                String stageTarget = selectBean.getName();
                                tvStageTarget.setText(stageTarget);
                                // The SelectBean id is cast to int before being stored as the
                                // target type.
                                rehabTargetInfo.setType((int) selectBean.getId());

                                // After a stage is confirmed, both shared indexes go back to 0;
                                // the status dialog does not reset them.
                                checkedIndex = finalI;
                                checkedPosition = finalI;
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
        // checkedIndex is set as the start position before the data source is attached.
        pvCustomOptions.setSelectOptions(checkedIndex);
        pvCustomOptions.setPicker(hospitalList);//添加数据源
        pvCustomOptions.show(rlStageTarget);// 如果是直接从Activity显示，则需要传入根View
    }

    private void showStatusListDialog() {
        if (statusList == null) {
            return;
        }

        // Same label match as for the stage, against the status text.
        for (int i = 0; i < statusList.size(); i++) {
            String status = tvTargetStatus.getText().toString();
            if (statusList.get(i).getName().equals(status)) {
                checkedIndex = i;
                break;
            }
        }
        pvCustomOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String str = statusList.get(options1).getPickerViewText();
                // Only the index is recorded; the Confirm handler reads the label and id from
                // statusList.
                checkedPosition = options1;
            }
        })
                .setLayoutRes(R.layout.popwindow_select_layout, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                        TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                        tvConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvCustomOptions.returnData();
                                pvCustomOptions.dismiss();

                                SelectBean selectBean = statusList.get(checkedPosition);
                                String targetStatusString = selectBean.getName();

                                tvTargetStatus.setText(targetStatusString);
                                // The shown label and the stored status are both taken from the
                                // same SelectBean.
                                rehabTargetInfo.setStatus((int) selectBean.getId());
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
        pvCustomOptions.setSelectOptions(checkedIndex);
        pvCustomOptions.setPicker(statusList);//添加数据源
        pvCustomOptions.show(rlTargetStatus);// 如果是直接从Activity显示，则需要传入根View
    }

    //按下返回键时隐藏输入栏
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts only on key-up. A key-up that closes the input row is consumed, so the screen stays
        // open; any other is passed on to the usual back handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (llInputLayout != null && llInputLayout.getVisibility() == View.VISIBLE) {
                llInputLayout.setVisibility(View.GONE);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 显示键盘
     *
     * @param context
     * @param view
     */
    public static void showSoftInput(Context context, View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks the input method to show the keyboard for the given view.
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏键盘
     *
     * @param context
     * @param view
     */
    public static void hideSoftInput(Context context, View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the window token of the given view; flag 0 requests no special
        // behaviour.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        // The message carries a BaseRes in msg.obj, whose descr is shown to the user when the
        // update fails.
        registerMsgReceiver(CommonAPI.API_REHAB_TARGET_UPDATE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                final String errorCode = msg.getData().getString("error_code", null);
                BaseRes baseRes = (BaseRes) msg.obj;
                String descr = baseRes.getDescr();
                String status = baseRes.getStatus();

                // On success the screen closes first, then the target list for the current user,
                // taken from the engine config, is requested again.
                if (isMsgOK(msg)) {
                    finish();
                    String userId = BaseEngine.singleton().getConfig().getUserInfo().getUserId();
                    BaseEngine.singleton().getRehabTargetMgr().requestRehabTargetList(userId);//更新康复目标列表的数据
                } else if (status.equals("E00002")) {
                    BaseConstant.showTipInfo(RehabTargetEditDetailActivity.this, descr);
                } else {
                    BaseConstant.showTipInfo(RehabTargetEditDetailActivity.this, descr);
                }

            }
        });
    }
}
