/*
 * Binds a list of rehab plan entries to rows that show one task item each: name, category and
 * regimen, duration, remark, and two nested two-column grids for device parameters and therapy
 * parameters. onBindViewHolder passes each entry's TaskItemInfo to the holder's bindView. bindView
 * builds the nested lists by pairing each plan parameter with the task parameter that has the same
 * numeric id, and wires row taps to the OnItemClickListener set on the adapter. Tapping the arrow
 * area expands or collapses the parameter panel with a height slide and an arrow rotation; the
 * rotation and the expand slide live in adapter fields shared by all rows. The click callback must
 * be set before rows are bound, since bindView attaches most view listeners only when it is
 * present.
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
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class TaskCompleteDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //View的展开收起

    private ValueAnimator animator;    //展开动画

    /**
     * Arrow rotation shared by all rows; expand and collapse each build a fresh 400 ms one and
     * start it on the tapped row's icon.
     */
    private RotateAnimation rotateAnimator;

    private Context context;

    /**
     * Held by reference, not copied; may be null, in which case getItemCount reports zero rows.
     */
    private List<RehabPlanItem> list;

    /**
     * 当前展开的view位置
     */

    private int opened = -1;

    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    /**
     * Overload chosen by argument type: this one stores the empty-interface listener, while the
     * OnItemClickListener overload below stores the callback that bindView invokes.
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Read at bind time; rows bound while it is null get no handlers on their edit, delete, remark
     * and duration views.
     */
    private OnItemClickListener onItemClickListener;

    final private LayoutInflater mLayoutInflater;

    private String strExpectStart = "预期开始：";
    private String strExpectDuration = "预期时长：";

    private String serviceName = null;
    private String serviceSite = null;
    private String bookStartTime;
    private String actualStartTime;
    private String actualEndTime;

    /**
     * Swaps in the new list reference and redraws every row; passing null empties the view.
     */
    public void updateData(List<RehabPlanItem> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    /**
     * The inflater is created once from the given context and reused for every row.
     */
    public TaskCompleteDetailAdapter(Context context, List<RehabPlanItem> list) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Same layout for every view type, so the value from getItemViewType does not change which
        // holder is made.
        return new WorkItemViewHolder(mLayoutInflater.inflate(R.layout.item_task_complete_show_edit, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates WorkItemViewHolder; the entry's
        // taskItemInfo must be non-null, since bindView reads it at once.
        WorkItemViewHolder workItemHolder = (WorkItemViewHolder) holder;
        RehabPlanItem rehabPlanItem = list.get(position);
        AppointInfo appointInfo = rehabPlanItem.appointInfo;
        TaskItemInfo taskItemInfo = rehabPlanItem.taskItemInfo;
        workItemHolder.bindView(position, taskItemInfo);
    }


    @Override
    public int getItemCount() {
        // A null list yields 0, so RecyclerView requests no rows.
        return list == null ? 0 : list.size();
    }


    @Override
    public int getItemViewType(int position) {
        // RecyclerView keeps a separate recycle pool for each returned value, though every value
        // gets the same layout.
        return list.get(position).type;
    }

    /**
     * Holds one row's views, looked up once per inflated layout and reused each time the row is
     * rebound.
     */
    class WorkItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvServiceName, tvServiceCategorySub, tvServiceDurationMin;

        ImageView ivDeleteService, ivArrowDown;

        private RelativeLayout rlArrowDownLayout;

        private LinearLayout llParamContent, llRemarkLayout;

        private RecyclerView rvTherapyParamList;

        private RecyclerView rvDeviceParamList;

        private RecyclerView rvSportParamList;

        private RelativeLayout rlTherapyParamContent, rlDeviceParamContent;

        private TextView tv_edit_therapy_param, tv_edit_device_param, tv_device_name, tvRemarkContent;


        WorkItemViewHolder(View itemView) {
            super(itemView);

            tvServiceName = (TextView) itemView.findViewById(R.id.tv_service_name);
            tvServiceCategorySub = (TextView) itemView.findViewById(R.id.tv_service_category_sub);
            tvServiceDurationMin = (TextView) itemView.findViewById(R.id.tv_service_duration_min);

            ivDeleteService = (ImageView) itemView.findViewById(R.id.iv_delete_service);

            rlArrowDownLayout = (RelativeLayout) itemView.findViewById(R.id.rl_arrow_down);
            ivArrowDown = (ImageView) itemView.findViewById(R.id.expandable_view_right_icon);
            llParamContent = (LinearLayout) itemView.findViewById(R.id.ll_param_content);

            rlTherapyParamContent = (RelativeLayout) itemView.findViewById(R.id.rl_therapy_param_content);
            rlDeviceParamContent = (RelativeLayout) itemView.findViewById(R.id.rl_device_param_content);
            tv_edit_therapy_param = (TextView) itemView.findViewById(R.id.tv_edit_therapy_param);
            tv_edit_device_param = (TextView) itemView.findViewById(R.id.tv_edit_device_param);
            tv_device_name = (TextView) itemView.findViewById(R.id.tv_device_name);

            llRemarkLayout = (LinearLayout) itemView.findViewById(R.id.ll_remark_content);
            tvRemarkContent = (TextView) itemView.findViewById(R.id.tv_remark_content);

            rvTherapyParamList = (RecyclerView) itemView.findViewById(R.id.rv_therapy_param_list);
            rvDeviceParamList = (RecyclerView) itemView.findViewById(R.id.rv_device_param_list);
            rvSportParamList = (RecyclerView) itemView.findViewById(R.id.rv_sport_param_list);
        }

        /**
         * Holders are recycled, so name, category, duration and remark texts are set even when
         * empty, and both parameter sections get a final visibility. Every click handler captures
         * the position argument, so callbacks report the adapter position at bind time.
         */
        void bindView(final int position, TaskItemInfo taskItemInfo) {

            String serviceName;
            String serviceCategoryName;
            String serviceRegimentName;
            Integer serviceDuration;
            String serviceDurationMin = "";

            final String serviceRegimentFullName;
            final String removeContent;

            // The description becomes the remark text and is kept for the arrow tap, which writes
            // it again when expanding.
            removeContent = taskItemInfo.getDescr();

            if (!TextUtils.isEmpty(removeContent)) {
                tvRemarkContent.setText(removeContent);
            } else {
                tvRemarkContent.setText("");
            }

            serviceName = taskItemInfo.getName();
            serviceCategoryName = taskItemInfo.getCategoryName();
            serviceRegimentName = taskItemInfo.getRegimenName();

            serviceDuration = taskItemInfo.getServiceDuration();
            // Example: 30 gives "30min"; a null duration shows "0min".
            if (serviceDuration != null) {
                serviceDurationMin = serviceDuration + "min";
                tvServiceDurationMin.setText(serviceDurationMin);
            } else {
                tvServiceDurationMin.setText("0min");
            }


            if (!TextUtils.isEmpty(serviceName)) {
                tvServiceName.setText(serviceName);
            } else {
                tvServiceName.setText("");
            }

            // The regimen follows the category after a slash, e.g. category Knee and regimen Phase
            // 1 give "Knee / Phase 1"; without a category the line is blank even if a regimen
            // exists.
            if (!TextUtils.isEmpty(serviceRegimentName)) {
                serviceRegimentFullName = " / " + serviceRegimentName;
            } else {
                serviceRegimentFullName = "";
            }

            if (!TextUtils.isEmpty(serviceCategoryName)) {
                tvServiceCategorySub.setText(serviceCategoryName + serviceRegimentFullName);
            } else {
                tvServiceCategorySub.setText("");
            }

            List<RehabDeviceInfo> deviceList = taskItemInfo.getDeviceList();
            final List<RehabItemParam> paramList = taskItemInfo.getParamList();
            final List<TaskItemParam> taskItemParamList;

            // Task parameters carry the recorded values; the plan parameters below are paired with
            // them by id.
            taskItemParamList = taskItemInfo.getTaskItemParamList();

            // Device grid: one VALUE cell per parameter of each non-null device, in device order,
            // then parameter order.
            if (deviceList != null && deviceList.size() > 0) {
                final List<DeviceParamItem> deviceLists = new ArrayList<>();

                for (int i = 0; i < deviceList.size(); i++) {
                    RehabDeviceInfo rehabDeviceInfo = deviceList.get(i);
                    if (rehabDeviceInfo != null) {
                        DeviceParamItem paramItem;

                        // Set for each non-null device; the section's visibility is decided again
                        // after both grids are built.
                        rlDeviceParamContent.setVisibility(View.VISIBLE);

                        String deviceName = rehabDeviceInfo.getName();

                        // The name label is overwritten for each device, so with several devices
                        // the last non-null one's name stays shown.
                        if (!TextUtils.isEmpty(deviceName)) {
                            tv_device_name.setText(deviceName);
                        } else {
                            tv_device_name.setText("");
                        }

                        paramItem = new DeviceParamItem("设备名称: " + deviceName, TaskDeviceParamAdapter.TYPE_TITLE);

                        List<RehabItemParam> paramLists = rehabDeviceInfo.getParamList();

                        // Each device's parameter list must be non-null, as its size is read
                        // without a check.
                        for (int j = 0; j < paramLists.size(); j++) {
                            ServiceParamItemBean bean = new ServiceParamItemBean();

                            RehabItemParam rehabItemParam = paramLists.get(j);

                            // Linear search for the first task parameter whose paramId equals the
                            // plan parameter's id parsed as an int, e.g. id "7" matches paramId 7.
                            // A non-numeric id throws NumberFormatException and a null paramId
                            // throws NullPointerException. The match is tagged type 2 and
                            // attached; with no match the bean holds only the plan parameter.
                            if (null != taskItemParamList) {
                                for (int k = 0; k < taskItemParamList.size(); k++) {
                                    TaskItemParam taskItemParam = taskItemParamList.get(k);

                                    if (Integer.parseInt(rehabItemParam.getId()) ==
                                            taskItemParam.getParamId().intValue()) {
                                        taskItemParam.setType(2);
                                        bean.taskItemParam = taskItemParam;
                                        break;
                                    }
                                }
                            }
                            bean.rehabItemParam = rehabItemParam;
                            paramItem = new DeviceParamItem(bean, TaskDeviceParamAdapter.TYPE_VALUE);
                            deviceLists.add(paramItem);
                        }
                    }
                }

                // A new child adapter and layout manager are built on every bind, so the grid
                // shows this row's data and nothing left from a recycled row.
                TaskDeviceParamAdapter confirmDeviceParamAdapter = new TaskDeviceParamAdapter(context, deviceLists );
                final GridLayoutManager gridLayoutManager2 = new GridLayoutManager(context, 2);
                // Title cells span both columns and value cells take one, so values sit two per
                // line.
                gridLayoutManager2.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        DeviceParamItem bean = deviceLists.get(position);
                        // 类型0为标题，占满两列
                        if (bean.type == TaskDeviceParamAdapter.TYPE_TITLE) {
                            return 2;
                        } else {
                            return 1;
                        }
                    }
                });
                rvDeviceParamList.setLayoutManager(gridLayoutManager2);
                rvDeviceParamList.setAdapter(confirmDeviceParamAdapter);

                // Only the edit callback is forwarded, with this row's position and the tapped
                // cell's index in deviceLists; plain cell taps are ignored.
                confirmDeviceParamAdapter.setOnItemEditClickListener(new TaskDeviceParamAdapter.OnItemEditClickListener() {
                    @Override
                    public void onItemEditParamClick(View view, int paramPosition) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemEditDeviceParamClick(view, position, paramPosition);
                        }
                    }

                    @Override
                    public void onItemClick(View view, int position) {
                    }
                });
            }

            // Therapy grid: the same id pairing as the device grid, but matched task parameters
            // are tagged type 1, and every cell is built with type 0.
            if (paramList != null && paramList.size() > 0) {
                List<TherapyParamItem> paramItems = new ArrayList<>();

                for (int i = 0; i < paramList.size(); i++) {
                    RehabItemParam rehabItemParam = paramList.get(i);
                    if (rehabItemParam != null) {

                        rlTherapyParamContent.setVisibility(View.VISIBLE);

                        TherapyParamItem itemBean;
                        ServiceParamItemBean paramItemBean = new ServiceParamItemBean();

                        if (null != taskItemParamList) {
                            for (int k = 0; k < taskItemParamList.size(); k++) {
                                TaskItemParam taskItemParam = taskItemParamList.get(k);
                                if (Integer.parseInt(rehabItemParam.getId()) ==
                                        taskItemParam.getParamId().intValue()) {
                                    taskItemParam.setType(1);
                                    paramItemBean.taskItemParam = taskItemParam;
                                    break;
                                }
                            }
                        }

                        paramItemBean.rehabItemParam = rehabItemParam;
                        itemBean = new TherapyParamItem(paramItemBean, 0);
                        paramItems.add(itemBean);
                    }
                }
                // Two-column grid with the default span of one per cell.
                TaskTherapyParamAdapter confrimTherapyParamAdapter = new TaskTherapyParamAdapter(context, R.layout.item_simple_param, paramItems);
                GridLayoutManager gridLayoutManager1 = new GridLayoutManager(context, 2);
                rvTherapyParamList.setLayoutManager(gridLayoutManager1);
                rvTherapyParamList.setAdapter(confrimTherapyParamAdapter);

                // A cell tap reports this row's position and the cell's index in paramItems; long
                // presses are declined by returning false.
                confrimTherapyParamAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, int paramPosition) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemEditTherapyParamClick(view, position, paramPosition);
                        }
                    }

                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                        return false;
                    }
                });
            }

            // Final visibility depends only on whether each list is non-empty, so a recycled row
            // that once showed a section hides it again; a list holding only null entries still
            // shows an empty section.
            if (deviceList != null && deviceList.size() > 0) {
                rlDeviceParamContent.setVisibility(View.VISIBLE);
            } else {
                rlDeviceParamContent.setVisibility(View.GONE);
            }

            if (paramList != null && paramList.size() > 0) {
                rlTherapyParamContent.setVisibility(View.VISIBLE);
            } else {
                rlTherapyParamContent.setVisibility(View.GONE);
            }

            // Handlers are attached only when a callback exists at bind time; a recycled row keeps
            // any handler set by an earlier bind.
            if (onItemClickListener != null) {
                ivDeleteService.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemDeleteServiceClick(v, position);
                    }
                });
            }

            // The therapy and device edit labels both call onItemEditParamClick; only the view
            // passed in tells them apart.
            if (onItemClickListener != null) {
                tv_edit_therapy_param.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemEditParamClick(v, position);
                    }
                });
            }

            if (onItemClickListener != null) {
                tv_edit_device_param.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemEditParamClick(v, position);
                    }
                });
            }

            if (onItemClickListener != null) {
                tvRemarkContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemEditRemarkClick(v, position);
                    }
                });
            }

            // The arrow area is wired whether or not a callback is set.
            rlArrowDownLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isShown is false when the panel or any ancestor is not visible, and in that
                    // case the tap expands.
                    if(llParamContent.isShown()){
                            collapse(llParamContent,ivArrowDown);
                    }else{
                        // Expanding also reveals the remark area and refreshes its text from the
                        // description captured at bind time.
                        llRemarkLayout.setVisibility(View.VISIBLE);
                        tvRemarkContent.setText(removeContent);
                        expand(llParamContent,ivArrowDown);
                    }

                    // A one-shot listener, registered on every click. It prepares the shared
                    // animator field.
                    llParamContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Returning true lets the pending frame draw; the animator built here
                            // is stored in the field but not started.
                            llParamContent.getViewTreeObserver().removeOnPreDrawListener(this);
                            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                            llParamContent.measure(widthSpec, heightSpec);
                            animator = slideAnimator(llParamContent, 0, llParamContent.getMeasuredHeight());
                            return true;
                        }
                    });
                }
            });

            // Duration taps report this row's bound position.
            if (onItemClickListener != null) {
                tvServiceDurationMin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemSelectServiceDurationClick(v, position);
                        }
                    }
                });
            }
        }
    }

    /**
     * Stores the given position in opened and returns it unchanged; there is no range check, so
     * any int is accepted.
     */
    public int setPosition(int postion) {
        opened = postion;
        return opened;
    }

    /**
     * Starts from the panel's current laid-out height, e.g. 300 px slides to 0 over 500 ms while
     * the arrow turns back over 400 ms; the panel becomes GONE only when the slide ends, so it
     * keeps its space until then.
     */
    private void collapse(final LinearLayout contentLayout, ImageView ivIcon) {
        int finalHeight = contentLayout.getHeight();
        // The pivot is the icon's centre in its own coordinates, taken from its last measured
        // size.
        int middleWidth = ivIcon.getMeasuredWidth() / 2;
        int middleHeight = ivIcon.getMeasuredHeight() / 2;
        // 让图标旋转，从180度到0度
        rotateAnimator = new RotateAnimation(180, 0, middleWidth, middleHeight);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(0);
        // setFillAfter holds the icon at the end angle after the rotation finishes, so it does not
        // snap back.
        rotateAnimator.setFillAfter(true);
        rotateAnimator.setDuration(400);

        // Kept local, unlike expand's animator, so the end listener belongs only to this collapse.
        final ValueAnimator operateAnimator = slideAnimator(contentLayout, finalHeight, 0);

        // Only the end callback acts; cancelling a ValueAnimator also fires onAnimationEnd, so the
        // panel is hidden in that case too.
        operateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                contentLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        ivIcon.startAnimation(rotateAnimator);
        operateAnimator.start();
    }


    /**
     * Makes the content visible, rotates the arrow from 0 to 180 degrees, and starts a
     * 0-to-measured-height slide of this content, kept in the shared animator field.
     */
    private void expand(final LinearLayout contentLayout, ImageView ivIcon) {
        contentLayout.setVisibility(View.VISIBLE);
        int middleWidth = ivIcon.getMeasuredWidth() / 2;
        int middleHeight = ivIcon.getMeasuredHeight() / 2;
        // 让图标旋转，从0到180度
        rotateAnimator = new RotateAnimation(0, 180, middleWidth, middleHeight);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(0);
        rotateAnimator.setFillAfter(true);
        rotateAnimator.setDuration(400);

        ivIcon.startAnimation(rotateAnimator);
        // Measured with no limit in either direction, so the target is the panel's natural height;
        // after the slide the panel keeps that fixed pixel height in its layout params.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentLayout.measure(widthSpec, heightSpec);
        animator = slideAnimator(contentLayout, 0, contentLayout.getMeasuredHeight());
        animator.start();
    }

    /**
     * Each frame writes the animated int into the panel's existing layout params and re-sets them,
     * which requests a layout at that height; e.g. 0 to 300 passes through intermediate heights
     * over 500 ms with the default interpolator. The panel must already have layout params, as
     * they are changed in place.
     */
    private ValueAnimator slideAnimator(final LinearLayout contentLayout, int start, int end) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(500);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
                layoutParams.height = value;
                contentLayout.setLayoutParams(layoutParams);
                contentLayout.invalidate();
            }
        });
        return animator;
    }

    /**
     * Sets the callback that bindView checks; call it before rows are bound or refresh with
     * updateData, since rows already bound keep their earlier handlers.
     */
    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Positions are adapter positions captured at bind time; paramPosition is the index of the
     * tapped cell within the row's nested grid.
     */
    public interface OnItemClickListener {

        void onItemEditTherapyParamClick(View view, int position, int paramPosition);

        void onItemEditDeviceParamClick(View view, int position, int paramPosition);

        void onItemEditParamClick(View view, int position);

        void onItemDeleteServiceClick(View view, int position);

        void onItemEditRemarkClick(View view, int position);

        void onItemSelectServiceDurationClick(View view, int position);

        void onItemExpendViewClick(View view, LinearLayout contentLayout, int position);
    }

    /**
     * Declares no methods; only the first setOnItemClickListener overload accepts it.
     */
    public interface OnRecyclerViewItemClickListener {

    }
}
