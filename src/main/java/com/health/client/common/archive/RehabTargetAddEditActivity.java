/*
 * Screen for adding or editing a rehabilitation target. onCreate inflates the layout, binds the
 * views in initView, then fills the stage list with three fixed entries in initData. Tapping the
 * stage row opens an options picker, preselected to the entry whose name matches the current text,
 * and the choice is written back to that row. Tapping the date row opens a year-month-day picker
 * whose result is written into the date field. Both pickers work through the activity's shared
 * view fields, and the stage picker also uses the shared list and index fields.
 */
package com.health.client.common.archive;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.health.client.common.BaseActivity;
import com.health.client.common.R;
import com.health.client.common.appointment.bean.SelectBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

//添加编辑 康复目标页面
public class RehabTargetAddEditActivity extends BaseActivity implements View.OnClickListener {

    TextView tvStageTarget;
    ImageView ivStageTarget;
    RelativeLayout rlStageTarget;
    TextView tvCreatorName;
    ImageView ivCreatorName;
    RelativeLayout rlCreator;
    TextView tvTargetDate;
    ImageView ivTargetDate;
    RelativeLayout rlTargetDate;
    TextView tvTargetStatus;
    ImageView ivTargetStatus;
    RelativeLayout rlTargetStatus;
    RecyclerView rehabTargetDetailList;
    TextView tvAddTask;
    RecyclerView rehabTargetProgressList;
    TextView tvAddTargetProgress;
    TextView tvInputRemark;
    LinearLayout root;
    private String[] data = {"java", "android", "NDK", "c++", "python", "ios", "Go", "Unity3D", "Kotlin", "Swift", "js"};


    private OptionsPickerView pvCustomOptions;
    /**
     * Index of the stage last picked. The select callback sets it, and the confirm handler reads
     * it to find the name it shows in the toast. It starts at 0.
     */
    private int checkedPosition;
    private List<SelectBean> hospitalList = new ArrayList<>();
    /**
     * Row to preselect when the stage picker opens. It stays -1 until some entry's name matches
     * the field text. When nothing matches, it keeps whatever value it had before.
     */
    private int checkedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rehab_target_add_edit);
        initView();
        // Runs after initView and before any click can reach the picker, so the stage list is
        // already filled when showBottomListDialog reads it.
        initData();
    }

    private void initData() {
        // Clearing first keeps the list at exactly three entries even if this method runs again.
        hospitalList.clear();
        // All three entries share id 0L, so entries can only be told apart by name or position,
        // and the picker code uses both.
        hospitalList.add(new SelectBean(0L, "短期目标"));
        hospitalList.add(new SelectBean(0L, "中期目标"));
        hospitalList.add(new SelectBean(0L, "长期目标"));
    }


    private void initView() {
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
        tvAddTask = (TextView) findViewById(R.id.tv_add_target_detalis);
        rehabTargetProgressList = (RecyclerView) findViewById(R.id.rehab_target_progress_list);
        tvAddTargetProgress = (TextView) findViewById(R.id.tv_add_target_progress);
        tvInputRemark = (TextView) findViewById(R.id.tv_input_remark);
        root = (LinearLayout) findViewById(R.id.root);
    }

    @Override
    public void onClick(View v) {
        // Only the stage row and the date row are handled here. Taps on the creator row and the
        // status row reach this method but match neither branch.
        int id = v.getId();
        if (id == R.id.rl_stage_target) {
            showBottomListDialog();
        } else if (id == R.id.rl_target_date) {
            showDateSelect(tvTargetDate);
        }
    }

    /**
     * Parsing and formatting use the same pattern, so text this picker writes can be parsed back
     * the next time it opens. The written text includes a time part even though only date wheels
     * are shown.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * 选择日期并显示到指定的文本框
     *
     * @param mTvCustomTime
     */
    private void showDateSelect(final TextView mTvCustomTime) {
        Calendar endDate = Calendar.getInstance();
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // When the field is empty, or its text doesn't fit dayFormat (parse throws), selectedDate
        // stays at the current moment.
        try {
            String charSequence = mTvCustomTime.getText().toString();
            if (!TextUtils.isEmpty(charSequence)) {
                Date fullDate = dayFormat.parse(charSequence);
                selectedDate.setTime(fullDate);
            } else {
                endDate.setTime(new Date());
            }
        } catch (Exception e) {
            endDate.setTime(new Date());
        }

        // Calendar months are zero-based
        endDate.set(2049, 11, 31);
        // set(year, month, day) changes only those fields. The hour, minute and second from
        // getInstance are kept.
        startDate.set(1990, 0, 1);
        // The picker opens on the date the field already shows, or on today when none can be read.
        // Only the year, month and day wheels are shown, and the range runs from 1990-01-01 to
        // 2049-12-31.
        TimePickerView pvCustomTime = new TimePickerView.Builder(this,
                new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // The chosen Date is formatted with dayFormat, so the field gets the full
                        // "yyyy-MM-dd HH:mm:ss" form.
                        mTvCustomTime.setText(dayFormat.format(date));
                    }
                }).setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentSize(15)
                .setTitleSize(18)
                .setTitleText("选取日期")
                .setOutSideCancelable(true)
                .isCyclic(true)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.BLACK)
                .setCancelColor(Color.BLACK)
                .setRangDate(startDate, endDate)
                .setDate(selectedDate)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .build();
        pvCustomTime.show();
    }

    private void showBottomListDialog() {
        if (hospitalList == null) {
            return;
        }
        for (int i = 0; i < hospitalList.size(); i++) {
            // Matching is by exact name. For example, if the field shows "中期目标", the loop stops at
            // i = 1 and checkedIndex becomes 1.
            String chooseTream = tvStageTarget.getText().toString();
            if (hospitalList.get(i).getName().equals(chooseTream)) {
                checkedIndex = i;
                break;
            }
        }

        pvCustomOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 is the position in hospitalList, because the same list is handed to
                // setPicker.
                String text = hospitalList.get(options1).getPickerViewText();
                tvStageTarget.setText(text);
                checkedPosition = options1;
            }
        }).setLayoutRes(R.layout.popwindow_select_layout, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData makes the picker call onOptionsSelect, which updates
                        // tvStageTarget and checkedPosition. It must run before the lookup below
                        // so the toast shows the new choice rather than the previous one.
                        pvCustomOptions.returnData();
                        pvCustomOptions.dismiss();
                        String name = hospitalList.get(checkedPosition).getName();
                        Toast.makeText(RehabTargetAddEditActivity.this, name, Toast.LENGTH_SHORT).show();
                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing without returnData leaves the field and checkedPosition
                        // unchanged.
                        pvCustomOptions.dismiss();
                    }
                });
            }
        }).setLineSpacingMultiplier(3.0f).isDialog(false).build();
        // Starts the wheel on the row found by the loop above. When no row has matched yet, -1 is
        // passed.
        pvCustomOptions.setSelectOptions(checkedIndex);
        pvCustomOptions.setPicker(hospitalList);
        // The stage row is passed as the view that onOptionsSelect later receives as v.
        pvCustomOptions.show(rlStageTarget);

    }
}
