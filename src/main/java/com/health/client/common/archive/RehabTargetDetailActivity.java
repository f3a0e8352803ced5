/*
 * Shows one rehabilitation target received through the launching intent: its type, date, status
 * and remark go into labels, and its target content and progress content are split into rows for
 * two lists. onCreate calls initView, which binds the views and wires the delete dialog, and then
 * initData, which fills them and builds the expand animator for the status panel just before the
 * first draw. Confirming the delete sends a request through the engine's target manager. The reply
 * arrives in the listener registered for the delete API, which closes the screen on success or
 * shows the server's description on error. Tapping the status label slides the status panel open
 * or shut and rotates its arrow; expanding needs the animator that initData creates.
 */
package com.health.client.common.archive;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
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
import com.health.client.common.appointment.bean.SelectBean;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.view.TitleBar;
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

/**
 * One onClick method handles the views registered in initView and picks its branch by view id.
 */
public class RehabTargetDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "RehabTarget" extra. It is null when the extra is missing, and then initData
     * leaves every label and list unfilled. The same object is passed to the delete request and to
     * the edit screen.
     */
    private RehabTarget rehabTarget;
    private RelativeLayout rlStageTarget;
    private RelativeLayout rlCreator;
    private RelativeLayout rlTargetDate;
    private TextView tvCreatorName;
    private TextView tvTargetDate;
    private TextView tvTargetStatus;
    private TextView tvStageTarget;
    private TextView tvEditTargetDetail;
    private TextView tvEditTargetProgress;
    private ImageView ivStageTarget;
    private ImageView ivCreatorName;
    private ImageView ivTargetDate;
    private ImageView ivTargetStatus;
    /**
     * Both parses and formats the picker's day strings, so label text and picker results always
     * use one yyyy-MM-dd pattern.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    private RelativeLayout rlTargetStatus;
    private RecyclerView rehabTargetDetailList;
    /**
     * Holds the target content segments, one adapter row per segment.
     */
    private List<String> stringList;
    /**
     * Holds the progress content segments. An adapter over this list is attached even when it
     * stays empty.
     */
    private List<String> statusList;
    private TextView tvAddTask;
    private TextView tvInputRemark;
    private TextView tvAddTargetProgress;
    private RecyclerView rehabTargetProgressList;
    private LinearLayout root;
    /**
     * Replaced on every toggle, so each expand or collapse starts a new arrow rotation.
     */
    private RotateAnimation rotateAnimator;
    private RelativeLayout rlTargetStatusLayout;
    /**
     * Expand animator from 0 to the panel's measured height. It is null until the pre-draw
     * listener in initData has run.
     */
    private ValueAnimator animator;
    private String[] data = {"java", "android", "NDK", "c++", "python", "ios", "Go", "Unity3D", "Kotlin", "Swift", "js"};
    private List<SelectBean> hospitalList = new ArrayList<>();
    /**
     * Stays -1 when no option name matches the stage label.
     */
    private int checkedIndex = -1;
    /**
     * Set by onOptionsSelect. The confirm button reads it after returnData has updated it.
     */
    private int checkedPosition;
    private OptionsPickerView pvCustomOptions;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById only finds views in the
        // current content view.
        setContentView(R.layout.activity_rehab_target_detail);
        // initView runs first because initData writes into the views and lists that initView
        // creates.
        initView();
        initData();
    }



    private void initView() {
        initTitle("目标详情");
        Intent intent = getIntent();
        // getSerializableExtra returns null when the extra is absent, so every later use of
        // rehabTarget must tolerate null.
        rehabTarget = (RehabTarget) intent.getSerializableExtra("RehabTarget");
        Button btnRight = (Button) mTitleBar.setRightTool(TitleBar.TOOL_NEXT);
        // For VIP user clients the delete button is hidden, but it is still configured below, so
        // the listener exists even though it cannot be tapped.
        if(BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER){
            btnRight.setVisibility(View.GONE);
        }
        btnRight.setText("删除");
        btnRight.setTextColor(Color.parseColor("#555555"));
        btnRight.setPadding(60, 20, 40, 20);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dlg = new AlertDialog.Builder(RehabTargetDetailActivity.this).create();
                dlg.setTitle("提示");
                dlg.setMessage("您确定要删除吗？");
                // The negative button does nothing itself; the dialog closes on its own when
                // either button is pressed.
                dlg.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dlg.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Deletion is asynchronous. The screen stays open until the result reaches
                        // the delete-API listener registered in onRegisterMsgReceiver.
                        BaseEngine.singleton().getRehabTargetMgr().requestRehabTargetInfoDelete(rehabTarget);
                    }
                }
                );
                dlg.show();
            }
        });
        rlTargetStatusLayout = findViewById(R.id.rl_target_status_layout);
        tvEditTargetDetail = findViewById(R.id.tv_edit_target_detail);
        tvEditTargetDetail.setOnClickListener(this);
        // For client type 3 the edit icon is removed from the label, and the click listener set
        // above is cleared.
        if(BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER){
            tvEditTargetDetail.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            tvEditTargetDetail.setOnClickListener(null);

        }
        tvEditTargetProgress = findViewById(R.id.tv_edit_target_progress);
        tvEditTargetProgress.setOnClickListener(this);
        tvStageTarget = findViewById(R.id.tv_stage_target);
        ivStageTarget = findViewById(R.id.iv_stage_target);
        rlStageTarget = findViewById(R.id.rl_stage_target);
        rlStageTarget.setOnClickListener(this);
        tvCreatorName = findViewById(R.id.tv_creator_name);
        ivCreatorName = findViewById(R.id.iv_creator_name);
        rlCreator = findViewById(R.id.rl_creator);
        rlCreator.setOnClickListener(this);
        tvTargetDate = findViewById(R.id.tv_target_date);
        ivTargetDate = findViewById(R.id.iv_target_date);
        rlTargetDate = findViewById(R.id.rl_target_date);
        rlTargetDate.setOnClickListener(this);
        tvTargetStatus = findViewById(R.id.tv_target_status);
        ivTargetStatus = findViewById(R.id.iv_target_status);
        rlTargetStatus = findViewById(R.id.rl_target_status);
        rlTargetStatus.setOnClickListener(this);
        // The row and the label both report here, but onClick only has a branch for the label's
        // id, so only a tap on the label toggles the panel.
        tvTargetStatus.setOnClickListener(this);

        rehabTargetDetailList = findViewById(R.id.rehab_target_detail_list);
        tvAddTask = findViewById(R.id.tv_add_target_detalis);
        rehabTargetProgressList = findViewById(R.id.rehab_target_progress_list);

        tvAddTargetProgress = findViewById(R.id.tv_add_target_progress);
        stringList= new ArrayList<>();
        stringList.clear();
        statusList = new ArrayList<>();
        statusList.clear();
        tvInputRemark = findViewById(R.id.tv_input_remark);
        root = findViewById(R.id.root);

        Drawable drawable = getResources().getDrawable(R.mipmap.ic_edit);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // The creator label shows the configured doctor, not a value read from the target. It is
        // set to empty when the config holds no doctor info.
        DoctorInfo doctorInfo = BaseEngine.singleton().getConfig().getDoctorInfo();
        if(doctorInfo != null){
            doctorInfo.getDoctorId();
            String doctorName = doctorInfo.getName();
            tvCreatorName.setText(doctorName);
        }else{
            tvCreatorName.setText("");
        }

    }

    private void initData() {

        if(rehabTarget != null){
            rehabTarget.getId();
            String targetContent = rehabTarget.getContent();
            String targetDescription = rehabTarget.getDescr();
            String targetTime = rehabTarget.getTargetTime();
            Integer targetType = rehabTarget.getType();
            Integer targetStatus = rehabTarget.getStatus();
            // A null type leaves the label's layout text untouched. A non-null value that matches
            // no enum clears it.
            if (targetType != null) {
                if (targetType == BizConsts.RehabTargetTypeEnum.SHORT.getValue()) {
                    tvStageTarget.setText("短期目标");
                } else if (targetType == BizConsts.RehabTargetTypeEnum.LONG.getValue()) {
                    tvStageTarget.setText("长期目标");
                }else if (targetType == BizConsts.RehabTargetTypeEnum.LEAVE.getValue()) {
                    tvStageTarget.setText("出院目标");
                }else{
                    tvStageTarget.setText("");
                }
            }
            if(!TextUtils.isEmpty(targetTime)){
                // Keeps the first ten characters, the length of yyyy-MM-dd, so any time part is
                // dropped. A non-empty string shorter than ten characters would throw
                // StringIndexOutOfBoundsException here.
                String greatTargetTime = targetTime.substring(0,10);
                tvTargetDate.setText(greatTargetTime);
            }else{
                tvTargetDate.setText("");
            }
            // As with the type, a null status leaves the label as laid out, and an unknown value
            // clears it.
            if (targetStatus != null) {
                if (targetStatus == BizConsts.RehabTargetStatusEnum.FAIL.getValue()) {
                    tvTargetStatus.setText("未完成");
                } else if (targetStatus == BizConsts.RehabTargetStatusEnum.GOOD.getValue()) {
                    tvTargetStatus.setText("已完成");
                }else if(targetStatus == BizConsts.RehabTargetStatusEnum.PERFECT.getValue()){
                    tvTargetStatus.setText("超额完成");
                }else{
                    tvTargetStatus.setText("");
                }

            }
            if(!TextUtils.isEmpty(targetContent)){

                // The "<![RF]>" marker separates entries. It is swapped for "#####" and then split
                // on that, so "a<![RF]>b" gives rows "a" and "b". String.split drops trailing
                // empty strings, so "a<![RF]>" gives only "a", while a leading marker gives an
                // empty first row.
                String replaceText = targetContent.replace("<![RF]>", "#####");
                String[] split = replaceText.split("#####");
                if(split != null){
                    for (int i = 0; i < split.length; i++) {
                        stringList.add(split[i]);
                    }
                    rehabTargetDetailList.setLayoutManager(new LinearLayoutManager(this));
                    rehabTargetDetailList.setAdapter(new RehabTargetDetailAdapter(this,stringList,0));
                    // The list takes no part in nested scrolling. setHasFixedSize tells
                    // RecyclerView that adapter changes do not alter the list's own size.
                    rehabTargetDetailList.setNestedScrollingEnabled(false);
                    rehabTargetDetailList.setHasFixedSize(true);
                }

            }
            if(!TextUtils.isEmpty(targetDescription)){
                tvInputRemark.setText(targetDescription);
            }else{
                tvInputRemark.setText("");
            }
            // When progress is null, an adapter over the still-empty statusList is attached. When
            // progress exists but its content is empty, no adapter is attached at all.
            TargetProgress targetProgress = rehabTarget.getTargetProgress();
            if(targetProgress != null){
                String content = targetProgress.getContent();
                if(!TextUtils.isEmpty(content)){

                    // Uses the same marker replacement and split as the target content above, so
                    // progress rows follow the same rules for empty segments.
                    String replaceContent = content.replace("<![RF]>", "#####");
                    String[] split = replaceContent.split("#####");
                    if(split != null){
                        for (int i = 0; i < split.length; i++) {
                            statusList.add(split[i]);
                        }
                        rehabTargetProgressList.setLayoutManager(new LinearLayoutManager(this));
                        rehabTargetProgressList.setAdapter(new RehabTargetDetailAdapter(this,statusList,0));
                        rehabTargetProgressList.setNestedScrollingEnabled(false);
                        rehabTargetProgressList.setHasFixedSize(true);
                    }

                }
            }else{
                rehabTargetProgressList.setLayoutManager(new LinearLayoutManager(this));
                rehabTargetProgressList.setAdapter(new RehabTargetDetailAdapter(this,statusList,0));
                rehabTargetProgressList.setNestedScrollingEnabled(false);
                rehabTargetProgressList.setHasFixedSize(true);
            }
        }
        // This runs even when rehabTarget is null, so the status panel can always be animated.
        ViewTreeObserver vto = rlTargetStatusLayout.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so the measurement and animator creation
                // happen only once.
                rlTargetStatusLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                // UNSPECIFIED specs let the panel measure its full natural height no matter how
                // its layout params constrain it. For example, a panel that measures 300 px gets
                // an expand animator that runs from 0 to 300.
                int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                rlTargetStatusLayout.measure(widthSpec, heightSpec);
                animator = slideAnimator(rlTargetStatusLayout, 0, rlTargetStatusLayout.getMeasuredHeight());
                // Returning true lets the current frame draw.
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The stage and date rows have empty branches, so tapping them does nothing.
        if (viewId == R.id.rl_stage_target) {
            // no action
        } else if (viewId == R.id.tv_edit_target_detail) {
            Intent intentEdit = new Intent(RehabTargetDetailActivity.this,RehabTargetEditDetailActivity.class);
            // The target is sent under "RehabTargetInfo", a different key from the "RehabTarget"
            // key this screen reads.
            intentEdit.putExtra("RehabTargetInfo",rehabTarget);
            startActivity(intentEdit);
        } else if (viewId == R.id.rl_target_date) {
            // no action
        } else if (viewId == R.id.tv_edit_target_progress) {
            Toast.makeText(this, "编辑目标进展", Toast.LENGTH_SHORT).show();
        } else if (viewId == R.id.tv_target_status) {
            // isShown is true only when the panel and all its ancestors are visible. After
            // collapse sets the panel to GONE, the next tap expands it.
            if(rlTargetStatusLayout.isShown()){
                collapse(rlTargetStatusLayout,ivTargetStatus);
            }else{
                expand(rlTargetStatusLayout,ivTargetStatus);
            }
        }
    }

    //选择时间
    /*
     * 显示自定义时间选择控件
     */
    private void showDateSelect(final TextView mTvCustomTime) {
        // endDate and startDate have only their year, month and day replaced by the set calls
        // below, so the range bounds do not depend on which branch runs.
        Calendar endDate = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        try {
            String timeNow = mTvCustomTime.getText().toString();
            // The picker opens on the label's date, parsed with dayFormat. Text that cannot be
            // parsed falls back to now.
            if (!TextUtils.isEmpty(timeNow)) {
                // A parsed label date becomes the picker's initial selection. Empty or unparseable
                // text leaves date at the current time.
                Date nowDate = dayFormat.parse(timeNow);
                date.setTime(nowDate);
            }else{
                endDate.setTime(new Date());
            }

        } catch (Exception exc) {
            endDate.setTime(new Date());
        }
        // Calendar months are zero-based, so 11 is the last month of the year and 0 the first.
        endDate.set(2049, 11, 31);
        startDate.set(1990, 0, 1);
        TimePickerView timePickerView = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                String time = dayFormat.format(date);
                mTvCustomTime.setText(time);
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
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .setDate(date)//时间默认为当前时间
                .setLabel("年", "月", "日", "时", "分", "秒")//默认设置为年月日时分秒
                .build();
        timePickerView.show();

    }

    private void showBottomListDialog() {
        if (hospitalList == null) {
            return;
        }
        // Looks for the option whose name equals the current stage text. On a miss, checkedIndex
        // keeps its previous value, which is -1 at first. An empty list skips the loop.
        for (int i = 0; i < hospitalList.size(); i++) {
            String currentName = tvStageTarget.getText().toString();
            if (hospitalList.get(i).getName().equals(currentName)) {
                checkedIndex = i;
                break;
            }
        }
        pvCustomOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = hospitalList.get(options1).getPickerViewText();
                tvStageTarget.setText(tx);
                checkedPosition = options1;
            }
        })

                .setLayoutRes(R.layout.popwindow_select_layout, new CustomListener() {
                    @Override
                    public void customLayout(View v) {

                        final TextView tvConfirm = v.findViewById(R.id.tv_confirm);

                        TextView tvCancel = v.findViewById(R.id.tv_cancel);

                        tvConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData fires onOptionsSelect, which updates checkedPosition.
                                // That must happen before the toast below reads it, or it would
                                // show the previous choice.
                                pvCustomOptions.returnData();
                                pvCustomOptions.dismiss();
                                String name = hospitalList.get(checkedPosition).getName();
                                Toast.makeText(RehabTargetDetailActivity.this, name, Toast.LENGTH_SHORT).show();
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
        // The preselected index is set before the data source, using the index found by the loop
        // above.
        pvCustomOptions.setSelectOptions(checkedIndex);//设置选中项
        pvCustomOptions.setPicker(hospitalList);//添加数据源
        // The picker is shown against the stage target row.
        pvCustomOptions.show(rlStageTarget);
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        registerMsgReceiver(CommonAPI.API_REHAB_TARGET_DELETE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // The error_code string is read but not kept. The outcome is decided by isMsgOK
                // and isMsgError below.
                msg.getData().getString("error_code", null);
                // msg.obj must be a non-null BaseRes, because getDescr is called before the
                // success or error check.
                BaseRes res = (BaseRes) msg.obj;
                String reasonCode = res.getDescr();
                res.getStatus();

                if (isMsgOK(msg)) {
                    // After finishing, the target list is requested again for the current user, so
                    // the list reflects the deletion.
                    RehabTargetDetailActivity.this.finish();
                    String userId = BaseEngine.singleton().getConfig().getUserInfo().getUserId();
                    BaseEngine.singleton().getRehabTargetMgr().requestRehabTargetList(userId);
                } else if (isMsgError(msg)) {
                    // An error with an empty description shows nothing.
                    if(!TextUtils.isEmpty(reasonCode)){
                        BaseConstant.showTipInfo(RehabTargetDetailActivity.this,reasonCode);
                    }
                }
            }
        });
    }
    private void updateRehabProgressList() {

    }
    /**
     * Reverses expand. The arrow turns back from 180 to 0 degrees, the height animates from its
     * current value to 0, and the panel is set to GONE at the end.
     */
    private void collapse(final RelativeLayout llParamContent, ImageView view) {
        int finalHeight = llParamContent.getHeight();
        // These pivot values are absolute pixels inside the arrow view, so the arrow rotates about
        // its own center.
        int mCenterX=view.getMeasuredWidth()/2;
        int mCenterY=view.getMeasuredHeight()/2;
        rotateAnimator = new RotateAnimation(180,0,mCenterX,mCenterY);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(0);
        // fillAfter keeps the arrow at its final angle after the 400 ms rotation instead of
        // snapping back.
        rotateAnimator.setFillAfter(true);
        rotateAnimator.setDuration(400);
        // A new animator is built on each collapse, starting from the current height, so
        // collapsing also works partway through an expansion.
        ValueAnimator mAnimator =slideAnimator(llParamContent, finalHeight, 0);

        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // GONE is set only when the animation ends. A cancelled animation would leave the
                // panel visible at whatever height it had reached.
                llParamContent.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        view.startAnimation(rotateAnimator);
        mAnimator.start();
    }
    /**
     * Makes the panel visible first so the height animation has a laid-out view to resize. It then
     * reuses the animator from initData, so the target height is the one measured before the first
     * draw.
     */
    private void expand(RelativeLayout llParamContent, ImageView view) {
        //set Visible
        llParamContent.setVisibility(View.VISIBLE);
        int mCenterX = view.getMeasuredWidth() / 2;
        int mCenterY = view.getMeasuredHeight() / 2;
        rotateAnimator = new RotateAnimation(0, 180, mCenterX, mCenterY);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(0);
        // The arrow stays turned 180 degrees after expanding, which is where collapse starts its
        // reverse rotation.
        rotateAnimator.setFillAfter(true);
        rotateAnimator.setDuration(400);

        view.startAnimation(rotateAnimator);
        // This throws if the pre-draw listener has not yet created animator, so expand must not
        // run before the first draw.
        animator.start();
    }

    /**
     * Builds an int animator over 500 ms whose updates set the layout height. For a range of 0 to
     * 300 with the default accelerate-decelerate interpolator, the height is 150 at the halfway
     * point.
     */
    private ValueAnimator slideAnimator(final RelativeLayout contentLayout, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
                // The view's layout params must be non-null. Calling setLayoutParams again makes
                // the new height take effect in the next layout pass.
                layoutParams.height = value;
                contentLayout.setLayoutParams(layoutParams);
                contentLayout.invalidate();
            }
        });
        return animator;
    }
}
