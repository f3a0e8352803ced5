/*
 * Binds each RehabPlanItem's TaskItemInfo into an expandable task card: a header with name,
 * category and duration, a remark row, and a parameter panel holding two nested grids. Device
 * parameters come from the task's device list and therapy parameters from its own param list. Each
 * parameter is paired with the TaskItemParam whose paramId matches, then handed to
 * TaskDeviceParamAdapter or TaskTherapyParamAdapter. Tapping the arrow row slides the panel open
 * or shut with a height ValueAnimator and turns the arrow with a RotateAnimation. The arrow click
 * is wired only if an OnItemClickListener was set before binding, and the animator fields are
 * shared by every row.
 */
package com.health.client.common.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.R;
import com.health.client.common.item.DeviceParamItem;
import com.health.client.common.item.RehabPlanItem;
import com.health.client.common.item.ServiceParamItemBean;
import com.health.client.common.item.TherapyParamItem;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.rehab.RehabDeviceInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemParam;
import com.jalvofen.health.core.domain.task.TaskItemInfo;
import com.jalvofen.health.core.domain.task.TaskItemParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the item list passed in by reference and reads it directly, so a caller that changes the
 * list must notify the adapter.
 */
public class TaskDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater mLayoutInflater;
    private Context context;
    /**
     * Shared by all rows: expand() and each row's pre-draw listener overwrite it, so it holds
     * whichever animator was built most recently.
     */
    private ValueAnimator animator;
    /**
     * Also shared across rows; each expand or collapse replaces it with a new 400 ms arrow
     * rotation.
     */
    private  RotateAnimation rotateAnimator;
    private List<RehabPlanItem> list;
    private String actualEndTime;
    private String actualStartTime;
    private String bookStartTime;
    private String strExpectStart = "预期开始：";
    private String strExpectDuration = "预期时长：";
    private String serviceName = null;
    private String serviceSite = null;


    /**
     * None of these callbacks is invoked in this class; a non-null listener only enables the
     * expand/collapse click in bindView.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int pos);

        void onItemDeleteServiceClick(View view, int position);

        void onItemEditParamClick(View view, int position);

        void onItemExpendViewClick(View view, LinearLayout llParamContent, int position);

        void onItemSelectServiceDurationClick(View view, int position);

    }



    public interface OnRecyclerViewItemClickListener {

    }
    private OnItemClickListener onItemClickListener;

    public TaskDetailAdapter(Context context , List<RehabPlanItem> list) {
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
    }


    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Must be called before rows are bound, because bindView installs the arrow click handler only
     * when this listener is non-null.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates item_task_show_list, so the type from getItemViewType does not
        // change the layout.
        return new WorkItemViewHolder(mLayoutInflater.inflate(R.layout.item_task_show_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WorkItemViewHolder workItemViewHolder = (WorkItemViewHolder) holder;
        RehabPlanItem rehabPlanItem = list.get(position);
        AppointInfo appointInfo = rehabPlanItem.appointInfo;
        TaskItemInfo taskItemInfo = rehabPlanItem.taskItemInfo;
        // Binding depends only on taskItemInfo and the position; taskItemInfo must be non-null
        // because bindView dereferences it at once.
        workItemViewHolder.bindView(position, taskItemInfo);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Reports the item's own type to RecyclerView's recycling pools, although
        // onCreateViewHolder builds the same holder for all types.
        return list.get(position).type;
    }

    /**
     * Starts at -1 before any call to setPosition.
     */
    private int opened = -1;

    /**
     * Stores the position and hands the same value back.
     */
    public int setPosition(int position) {
        this.opened = position;
        return opened;
    }


    /**
     * Caches the card's views once and rebinds them for each task; because holders are reused
     * across rows, bindView first restores the panel's captured initial state.
     */
    class WorkItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvServiceName;//服务名
        TextView tvServiceCategorySub; //分类
        TextView tvServiceDurationMin; //服务时长
        ImageView ivDeleteService;//删除Item

        private final RelativeLayout rlArrowDownLayout;//向下箭头

        ImageView ivArrowDown; //箭头图标

        private LinearLayout llParamContent;  //有关参数布局整体
        /**
         * Captured from the freshly inflated layout before any binding, so bindView can undo a
         * visibility left behind by an earlier row's collapse.
         */
        private final int paramVisibility; //参数布局初始可见性
        /**
         * Captured alongside the visibility so bindView can undo a fixed pixel height left by
         * slideAnimator on a reused holder.
         */
        private final int paramHeight;     //参数布局初始高度
        private final View rlDeviceParamContent;  //设备参数 rl
        private final View rlTherapyParamContent; //治疗参数 rl
        private TextView tv_edit_therapy_param; //治疗参数编辑按钮
        private TextView tv_edit_device_param; //设备参数编辑按钮
        private LinearLayout llRemarkLayout;   //备注TextView 外面的布局
        TextView tvRemarkContent; //备注content
        private TextView tv_device_name;
        private RecyclerView rvTherapyParamList; //治疗参数 RecyclerView
        private RecyclerView rvDeviceParamList;  //设备参数 RecyclerView

        WorkItemViewHolder(View view) {
            super(view);

            tvServiceName = (TextView) view.findViewById(R.id.tv_service_name);
            tvServiceCategorySub = (TextView) view.findViewById(R.id.tv_service_category_sub);
            tvServiceDurationMin = (TextView) view.findViewById(R.id.tv_service_duration_min);
            ivDeleteService = (ImageView) view.findViewById(R.id.iv_delete_service);
            rlArrowDownLayout = (RelativeLayout) view.findViewById(R.id.rl_arrow_down);

            ivArrowDown = (ImageView) view.findViewById(R.id.expandable_view_right_icon);

            llParamContent = (LinearLayout) view.findViewById(R.id.ll_param_content);
            paramVisibility = llParamContent.getVisibility();
            paramHeight = llParamContent.getLayoutParams().height;
            rlTherapyParamContent = view.findViewById(R.id.rl_therapy_param_content);
            rlDeviceParamContent = view.findViewById(R.id.rl_device_param_content);
            tv_edit_therapy_param = (TextView) view.findViewById(R.id.tv_edit_therapy_param);
            tv_edit_device_param = (TextView) view.findViewById(R.id.tv_edit_device_param);
            tv_device_name = (TextView) view.findViewById(R.id.tv_device_name);

            llRemarkLayout = (LinearLayout) view.findViewById(R.id.ll_remark_content);
            tvRemarkContent = (TextView) view.findViewById(R.id.tv_remark_content);

            rvTherapyParamList = (RecyclerView) view.findViewById(R.id.rv_therapy_param_list);
            rvDeviceParamList = (RecyclerView) view.findViewById(R.id.rv_device_param_list);
        }

        void bindView(final int position, TaskItemInfo taskItemInfo) {
            // Restore the panel's visibility and height from construction; a recycled holder may
            // still carry a 0 or measured pixel height from slideAnimator, or GONE from collapse.
            llParamContent.setVisibility(paramVisibility);
            ViewGroup.LayoutParams paramLayoutParams = llParamContent.getLayoutParams();
            paramLayoutParams.height = paramHeight;
            llParamContent.setLayoutParams(paramLayoutParams);
            // Drops the arrow rotation, which fillAfter would otherwise keep at 180 degrees after
            // an expand.
            ivArrowDown.clearAnimation();
            // Final so the click handler below can read it when it shows the remark row.
            final String descr = taskItemInfo.getDescr();
            if (TextUtils.isEmpty(descr)) {
                llRemarkLayout.setVisibility(View.GONE);
            }else{

                tvRemarkContent.setText(descr);
                llRemarkLayout.setVisibility(View.VISIBLE);
            }
            String taskName = taskItemInfo.getName();//任务名称
            String categoryNameS = taskItemInfo.getCategoryName();
            String regimenNameS = taskItemInfo.getRegimenName();
            Integer serviceDuration = taskItemInfo.getServiceDuration();
            if (serviceDuration!=null){
                // For example, 30 becomes "30min"; a null duration clears the view so a reused row
                // shows no old value.
                tvServiceDurationMin.setText(serviceDuration+"min");
            }else{
                tvServiceDurationMin.setText("");
            }
            if (!TextUtils.isEmpty(taskName)) {
                tvServiceName.setText(taskName);
            } else {
                tvServiceName.setText("");
            }
            // Builds "category / regimen": category "A" with regimen "B" gives "A / B", and "A"
            // alone gives "A". An empty category blanks the line even when a regimen exists.
            String categoryNameStr = "";
            if (!TextUtils.isEmpty(regimenNameS)) {
                categoryNameStr = " / " + regimenNameS;
            }
            if (!TextUtils.isEmpty(categoryNameS)) {
                tvServiceCategorySub.setText(categoryNameS + categoryNameStr);
            } else {
                tvServiceCategorySub.setText("");
            }
            List<RehabDeviceInfo> deviceList = taskItemInfo.getDeviceList();
            List<RehabItemParam> taskItemInfoParamList = taskItemInfo.getParamList();

            List<TaskItemParam> taskItemParamList = taskItemInfo.getTaskItemParamList();

            // Device grid: one value cell per parameter of each non-null device, in device order.
            if (deviceList != null && deviceList.size() > 0) {
                final List<DeviceParamItem> deviceParamNameList = new ArrayList<>();
                for (int i = 0; i < deviceList.size(); i++) {
                    RehabDeviceInfo rehabDeviceInfo = deviceList.get(i);
                    if (rehabDeviceInfo != null) {
                        rlDeviceParamContent.setVisibility(View.VISIBLE);
                        String deviceName = rehabDeviceInfo.getName();

                        if (!TextUtils.isEmpty(deviceName)) {
                            // tv_device_name is overwritten for each device, so it ends up showing
                            // the last non-null device's name.
                            tv_device_name.setText(deviceName);
                        } else {
                            tv_device_name.setText("");
                        }

                        DeviceParamItem deviceParamItem = new DeviceParamItem("设备名称: " + deviceName, TaskDeviceParamAdapter.TYPE_TITLE);

                        // Each non-null device must carry a non-null param list, since it is
                        // iterated directly.
                        List<RehabItemParam> rehabDeviceInfoParamList = rehabDeviceInfo.getParamList();
                        for (int j = 0; j < rehabDeviceInfoParamList.size(); j++) {
                            ServiceParamItemBean deviceParamItemBean = new ServiceParamItemBean();
                            RehabItemParam rehabItemParam = rehabDeviceInfoParamList.get(j);
                            // Pairs the param with the first TaskItemParam whose paramId equals
                            // the param id parsed as an integer. The id must be numeric or
                            // parseInt throws. Without a match, taskItemParam stays null and the
                            // cell shows no value.
                            if (taskItemParamList!=null){
                                for (int z = 0; z < taskItemParamList.size(); z++) {
                                    TaskItemParam taskItemParam = taskItemParamList.get(z);
                                    String id = rehabItemParam.getId();
                                    Integer paramId = taskItemParam.getParamId();
                                    if (Integer.parseInt(id) == paramId) {
                                        // Marks the shared TaskItemParam as a device param. The
                                        // therapy loop runs later in this same bind, so a param
                                        // matched by both lists ends with type 1.
                                        taskItemParam.setType(2);
                                        deviceParamItemBean.taskItemParam = taskItemParam;
                                        break;
                                    }
                                }
                            }

                            deviceParamItemBean.rehabItemParam = rehabItemParam;
                            DeviceParamItem deviceParamItem1 = new DeviceParamItem(deviceParamItemBean, TaskDeviceParamAdapter.TYPE_VALUE);

                            deviceParamNameList.add(deviceParamItem1);
                        }

                    }
                }
                //设备参数
                final TaskDeviceParamAdapter taskDeviceParamAdapter = new TaskDeviceParamAdapter(context, deviceParamNameList);
                GridLayoutManager layoutManager2 = new GridLayoutManager(context, 2);
                // Title items span both columns and value items take one, so values sit two per
                // row; for example, three values fill rows of 2 and 1.
                layoutManager2.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (deviceParamNameList.get(position).type == TaskDeviceParamAdapter.TYPE_TITLE) {

                            return 2;
                        }
                        return 1;
                    }
                });
                rvDeviceParamList.setLayoutManager(layoutManager2);
                rvDeviceParamList.setAdapter(taskDeviceParamAdapter);
            }

            // Therapy grid: one cell per non-null param of the task, matched to the task's records
            // the same way as the device params.
            if (taskItemInfoParamList != null && taskItemInfoParamList.size() > 0) {

                List<TherapyParamItem> therapyParamItems = new ArrayList<>();
                for (int i = 0; i < taskItemInfoParamList.size(); i++) {
                    RehabItemParam rehabItemParam = taskItemInfoParamList.get(i);
                    if (rehabItemParam != null) {
                        rlTherapyParamContent.setVisibility(View.VISIBLE);
                        ServiceParamItemBean serviceParamItemBean = new ServiceParamItemBean();
                        if (taskItemParamList != null) {
                            for (int y = 0; y < taskItemParamList.size(); y++) {
                                TaskItemParam myTaskItemParam = taskItemParamList.get(y);
                                String id = rehabItemParam.getId();
                                Integer paramId = myTaskItemParam.getParamId();
                                if (Integer.parseInt(id) == paramId) {

                                    myTaskItemParam.setType(1);

                                    serviceParamItemBean.taskItemParam = myTaskItemParam;
                                    break;
                                }
                            }
                        }
                        serviceParamItemBean.rehabItemParam = rehabItemParam;

                        // Type 0; TaskTherapyParamAdapter's convert does not read this type.
                        TherapyParamItem therapyParamItem = new TherapyParamItem(serviceParamItemBean, 0);
                        therapyParamItems.add(therapyParamItem);
                    }
                }

                // 治疗参数
                TaskTherapyParamAdapter TaskTherapyParamAdapter = new TaskTherapyParamAdapter(context, R.layout.item_simple_param, therapyParamItems);
                // Two columns with no span lookup, so therapy cells always pair up.
                GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
                rvTherapyParamList.setLayoutManager(layoutManager);

                rvTherapyParamList.setAdapter(TaskTherapyParamAdapter);
            }


            // The section is hidden for a null or empty list. This overrides the visibility set
            // inside the loops.
            if (deviceList == null || deviceList.size() == 0) {
                rlDeviceParamContent.setVisibility(View.GONE);

            } else {
                rlDeviceParamContent.setVisibility(View.VISIBLE);
            }
            if (taskItemInfoParamList == null || taskItemInfoParamList.size() == 0) {
                rlTherapyParamContent.setVisibility(View.GONE);

            } else {
                rlTherapyParamContent.setVisibility(View.VISIBLE);
            }

            //展开/折叠参数布局
            if (onItemClickListener!=null){

                // Installed only when an OnItemClickListener exists; otherwise this bind does not
                // make the arrow row clickable.
                rlArrowDownLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isShown turns false once collapse's end callback sets GONE, so the next
                        // tap expands. A tap during a collapse still sees the panel shown and
                        // collapses again from its current height.
                        if (llParamContent.isShown()) {
                            collapse(llParamContent, ivArrowDown);
                        } else {
                            // Expanding shows the remark row only when descr is not empty.
                            llRemarkLayout.setVisibility(TextUtils.isEmpty(descr) ? View.GONE : View.VISIBLE);
                            tvRemarkContent.setText(descr);
                            // expand() measures this row's layout and builds the animator it
                            // starts.
                            expand(llParamContent, ivArrowDown);

                        }
                        // After every click, a one-shot pre-draw listener measures the content and
                        // stores an animator in the shared field.
                        llParamContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // Removed on its first call, so each registration runs once, on
                                // the next frame.
                                llParamContent.getViewTreeObserver().removeOnPreDrawListener(this);
                                // 测量参数布局的高度
                                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                llParamContent.measure(widthMeasureSpec, heightMeasureSpec);
                                // 创建展开动画
                                animator = slideAnimator(llParamContent, 0, llParamContent.getMeasuredHeight());
                                // Returning true lets the frame draw as usual.
                                return true;
                            }
                        });

                    }
                });
            }
        }

        /**
         * 折叠View收缩
         */
        private void collapse(LinearLayout deleteView, ImageView expandableViewRightIcon) {
            // Starts from the height currently on screen, so a collapse begun during an expand
            // shrinks from wherever the panel is.
            int finalHeight = deleteView.getHeight();
            // The pivot is the icon's centre; for example, a 48x48 icon turns about (24, 24).
            int midpointX = expandableViewRightIcon.getMeasuredWidth() / 2;
            int midpointY = expandableViewRightIcon.getMeasuredHeight() / 2;
            //定义向下点击折叠动画
            rotateAnimator = new RotateAnimation(180, 0, midpointX, midpointY);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(0);
            // fillAfter holds the arrow at its end angle after the 400 ms turn, which runs
            // alongside the 500 ms slide.
            rotateAnimator.setFillAfter(true);
            rotateAnimator.setDuration(400);
            ValueAnimator mAnimator = slideAnimator(deleteView, finalHeight, 0);
            mAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Height = 0, 隐藏View
                    deleteView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            expandableViewRightIcon.startAnimation(rotateAnimator);

            // 开启动画
            mAnimator.start();
        }

        /*
         * 展开父View
         */
        private void expand(LinearLayout deleteView, ImageView expandableViewRightIcon) {

            // 显示子View (显示子布局)
            deleteView.setVisibility(View.VISIBLE);


            int midpointX = expandableViewRightIcon.getMeasuredWidth() / 2;
            int midpointY = expandableViewRightIcon.getMeasuredHeight() / 2;
            //定义箭头旋转动画
            rotateAnimator = new RotateAnimation(0, 180, midpointX, midpointY);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(0);
            rotateAnimator.setFillAfter(true);
            rotateAnimator.setDuration(400);
            expandableViewRightIcon.startAnimation(rotateAnimator);
            // 测量参数布局的高度并创建展开动画
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // Measures with no limit on width or height, giving the content's natural height as
            // the slide target; content 320 px tall slides from 0 to 320 px.
            deleteView.measure(widthMeasureSpec, heightMeasureSpec);
            // Stored in the shared field, replacing any animator built earlier for another row.
            animator = slideAnimator(deleteView, 0, deleteView.getMeasuredHeight());
            // 开启动画
            animator.start();
        }


        /**
         * 创建滑动动画
         *
         * @param llParams   高度随动画变化的布局
         * @param startValue 开始值
         * @param endValue   结束值
         * @return 返回 ValueAnimator 对象
         */
        private ValueAnimator slideAnimator(final LinearLayout llParams, final int startValue, final int endValue) {
            // 通过监听动画的过程，逐渐改变 LinearLayout 的高度
            ValueAnimator animator = ValueAnimator.ofInt(startValue, endValue);
            // Lasts 500 ms with ValueAnimator's default easing, so a slide from 0 to 300 px is at
            // 150 px halfway through.
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator value) {
                    // Update Height
                    int animatedValue = (int) value.getAnimatedValue();

                    ViewGroup.LayoutParams layoutParams = llParams.getLayoutParams();

                    layoutParams.height = animatedValue;
                    // Reassigning the params requests a new layout, so the card and the list
                    // around it grow or shrink frame by frame.
                    llParams.setLayoutParams(layoutParams);
                    llParams.invalidate();
                }
            });


            return animator;
        }
    }

}
