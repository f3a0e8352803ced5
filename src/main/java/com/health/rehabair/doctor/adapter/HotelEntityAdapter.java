/*
 * Fills a sectioned RecyclerView with groups of WorkspaceInfo entries: one section per
 * HotelEntity.TagsEntity, headed by that tag's name. For each row, onBindItemViewHolder decodes
 * the entry's JSON content into an AppointInfo or an OccupancyInfo, depending on the workspace
 * type. It then passes the result to the setter that matches the holder class chosen from the view
 * type in onCreateItemViewHolder. Binding passes data through scratch instance fields
 * (appointInfo, mOccupancyInfo, serviceName, serviceSite, bookDay, bookStartTime, type), so the
 * setters only give correct results when called from onBindItemViewHolder. Section 0, when named
 * "今日计划", can collapse to its first row through its header, with the flag kept in mBooleanMap. Row
 * clicks report the section and offset to listeners, and one button path starts
 * TaskBeforeWebActivity directly.
 */
package com.health.rehabair.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.DateUtil;
import com.health.client.common.utils.GsonUtil;
import com.health.client.common.utils.SPUtils;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.bean.HotelEntity;
import com.health.rehabair.doctor.task.TaskBeforeWebActivity;
import com.health.rehabair.doctor.utils.DateUtils;
import com.health.rehabair.doctor.utils.Date_Utils;
import com.health.rehabair.doctor.utils.GsonUtils;
import com.health.rehabair.doctor.utils.HotelUtils;
import com.health.rehabair.doctor.utils.PTLog;
import com.health.rehabair.doctor.window.CustomPopWindow;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.booking.BookingInfo;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.occupancy.OccupancyInfo;
import com.jalvofen.health.core.domain.task.TaskInfo;
import com.jalvofen.health.core.domain.task.TaskItemInfo;
import com.jalvofen.health.core.domain.task.TaskPrepareParam;
import com.jalvofen.health.core.domain.user.UserInfo;
import com.jalvofen.health.core.domain.workspace.WorkspaceInfo;

import java.util.List;

/**
 * Sections come from allTagList and rows from each tag's mWorkspaceInfos. The item holder types
 * are left as plain RecyclerView.ViewHolder so one adapter can hand out seven holder classes, and
 * HeaderHolder serves every header.
 */
public class HotelEntityAdapter extends SectionedRecyclerViewAdapter<HeaderHolder, RecyclerView.ViewHolder, RecyclerView.ViewHolder> {

    private static final String TAG = "HotelEntityAdapter";

    /**
     * Receives taps on rows, member names and cancel buttons. It is set only through the
     * constructor, may be null, and every use in this class checks for null first.
     */
    OnItemClickListener onItemClickListener;

    /**
     * Receives execute-button taps. It is set only by setOnItemExecuteClickListener, and the
     * execute handlers call it without a null check, so it must be set before a NOSTART or
     * UPDATING row's execute button can be tapped.
     */
    OnItemExecuteClickListener onItemExecuteClickListener;

    /**
     * Holds the caller's list object itself: setData stores the reference and loadMore appends
     * into it, so the caller's list grows as well.
     */
    public List<HotelEntity.TagsEntity> allTagList;

    /**
     * Label of the occupancy row being bound, written by the three occupancy setters from itemType
     * and then shown in tvOccupyItemName. Locals named type in onBindItemViewHolder and in the
     * appointment setters hide this field.
     */
    String type = null;
    /**
     * Occupancy labels by index: 1 to 7 match REST, VACATION, OUTING, TRAINED, DOCUMENT, MEETING
     * and OTHER in that order. The setters never choose index 0.
     */
    String[] itemType = new String[]{ "", "调休", "年假", "外出", "培训"
                                                     , "文案", "会议", "其他"};

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Expanded flag per section. SparseBooleanArray.get returns false for a missing key, so a
     * section starts collapsed until its header is tapped. Only the first "今日计划" section reads or
     * writes it.
     */
    private SparseBooleanArray mBooleanMap;
    public OnItemLongClickListener mOnItemLongClickListener;
    private BookingInfo mBookingInfo;
    /**
     * Scratch value for the row being bound: onBindItemViewHolder resets it and mOccupancyInfo to
     * null, then fills at most one of them from the entry's JSON before calling a setter.
     */
    private AppointInfo appointInfo;
    /**
     * Set from the decoded appointment in onBindItemViewHolder; the appointment setters read a
     * local taskInfo of their own instead.
     */
    private TaskInfo taskInfo;
    private OccupancyInfo mOccupancyInfo;
    private CustomPopWindow mCustomPopWindow;
    /**
     * Day and start time of the appointment being bound. Each appointment setter overwrites them
     * from its AppointInfo before joining them into the "yyyy-MM-dd HH:mm:ss" text it parses.
     */
    private String bookDay;
    private String bookStartTime;
    private String bookEndTime;
    /**
     * Prefixes for the expected-start and expected-duration lines of appointment rows.
     */
    private String strExpectStart = "预期开始：";
    private String strExpectDuration = "预期时长：";
    private int index;
    /**
     * Name and site of the first task item of the row being bound. Both are reset to null in
     * onBindItemViewHolder, so an appointment without task items shows the R.string.unknow text as
     * its address, not another row's site.
     */
    private String serviceName = null;
    private String serviceSite = null;
    private String actualStartTime;
    private String actualEndTime;

    /**
     * Only the click and long-click listeners arrive here; the execute listener has to be added
     * with setOnItemExecuteClickListener. The inflater is created once from the context and reused
     * for headers and most rows.
     */
    public HotelEntityAdapter(Context context, OnItemClickListener onItemClickListener, OnItemLongClickListener onItemLongClickListener) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mBooleanMap = new SparseBooleanArray();
        this.onItemClickListener = onItemClickListener;
        mOnItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Replaces all sections and redraws the whole list. The size log dereferences tagsEntities, so
     * it must not be null.
     */
    public void setData(List<HotelEntity.TagsEntity> tagsEntities) {
        allTagList = tagsEntities;
        notifyDataSetChanged();
        Log.d(TAG, "1 =  [ " + tagsEntities.size() + " ]");
    }

    /**
     * Appends to the list given to setData, so setData must have run first with a list that
     * supports addAll; afterwards the whole list is redrawn, not only the new sections.
     */
    public void loadMore(List<HotelEntity.TagsEntity> tagsEntities) {
        allTagList.addAll(tagsEntities);
        notifyDataSetChanged();
    }

    @Override
    protected int getSectionCount() {
        // Returns 0 when HotelUtils.isEmpty(allTagList) holds, otherwise one section per tag.
        int i = HotelUtils.isEmpty(allTagList) ? 0 : allTagList.size();
        Log.d(TAG, "2 = [ " + i + " ]");
        return i;
    }

    @Override
    protected List<HotelEntity.TagsEntity> getListData() {
        return allTagList;
    }

    @Override
    protected int getItemCountForSection(int section) {
        index = section;
        Log.d(TAG, "3 = [ " + section + " ]");
        // section must be a valid index into allTagList, i.e. below getSectionCount.
        HotelEntity.TagsEntity tagsEntity = allTagList.get(section);
        List<WorkspaceInfo> infoList = tagsEntity.mWorkspaceInfos;

        String name = tagsEntity.tagsName;
        // Only index 0 can collapse, and only when its name is exactly "今日計划"-style match "今日计划";
        // a tag with that name at any other index always counts all of its entries.
        if (section == 0 && name.equals("今日计划")) {

            int size = HotelUtils.isEmpty(infoList) ? 0 : infoList.size();

            // 折叠时只显示第一条
            if (size >= 1) {
                // Example: with 5 entries the count is 1 while the flag is false (the default) and
                // 5 once the header has set it; an empty or null list still gives 0 through the
                // return below.
                if (!mBooleanMap.get(section)) {
                    size = 1;
                }
            }
            return HotelUtils.isEmpty(infoList) ? 0 : size;
        } else {
            // Sections other than the collapsible one always show every entry.
            return !HotelUtils.isEmpty(infoList) ? infoList.size() : 0;
        }
    }

    @Override
    protected HeaderHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        // Every section header uses hotel_title_item; onBindSectionHeaderViewHolder decides
        // whether its fold icon shows.
        View view = mLayoutInflater.inflate(R.layout.hotel_title_item, parent, false);
        return new HeaderHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, final int viewType) {

        Log.d(TAG, "viewType = [" + viewType + "]");
        View view;
        // View types 0 to 6 map to seven holder classes over three layouts: 0, 2 and 4 use the
        // non-execution appointment layout, 1, 3 and 5 the occupancy layout, and 6 the cancelled
        // layout. Any other value, negatives included, returns null and gives the caller no holder
        // to bind.
        if (viewType >= 0) {
            if (viewType == 0) { //今日计划 预约
                view = mLayoutInflater.inflate(R.layout.main_list_item_task_non_execution, parent, false);
                return new TodayPlanAppointViewHolder(view);
            } else if (viewType == 1) { //今日计划 占用
                // LayoutInflater.from(mContext) yields an inflater for the same context as
                // mLayoutInflater.
                view = LayoutInflater.from(mContext).inflate(R.layout.main_list_item_task_occupy, parent, false);
                return new TodayPlanOccupyViewHolder(view);
            } else if (viewType == 2) { //进行中 预约
                view = mLayoutInflater.inflate(R.layout.main_list_item_task_non_execution, parent, false);
                return new UnderWayAppointViewHolder(view);
            } else if (viewType == 3) { //进行中 占用
                view = mLayoutInflater.inflate(R.layout.main_list_item_task_occupy, parent, false);
                return new UnderWayOccupyViewHolder(view);
            } else if (viewType == 4) { //已发生 预约
                view = mLayoutInflater.inflate(R.layout.main_list_item_task_non_execution, parent, false);
                return new HappenedAppointViewHolder(view);
            } else if (viewType == 5) { //已发生 占用
                view = mLayoutInflater.inflate(R.layout.main_list_item_task_occupy, parent, false);
                return new HappenedOccupyViewHolder(view);
            } else if (viewType == 6) { //已取消
                view = mLayoutInflater.inflate(R.layout.main_list_item_task_canceled, parent, false);
                return new CanceledViewHolder(view);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        // Every section reports no footer; to match, the footer factory returns null and the
        // footer binder does nothing.
        return false;
    }

    @Override
    protected void onBindSectionHeaderViewHolder(HeaderHolder holder, final int section) {

        HotelEntity.TagsEntity tagsEntity = allTagList.get(section);
        String name = tagsEntity.tagsName;
        // Same test as in getItemCountForSection, so the fold icon appears exactly on the section
        // whose row count can collapse.
        if (section == 0 && name.equals("今日计划")) {
            // The tap reads the flag, flips it and calls notifyDataSetChanged. This makes
            // getItemCountForSection return the new count and rebinds this header, and that rebind
            // sets the icon from the flipped flag, replacing the one set inside this handler.
            holder.openView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isOpen = mBooleanMap.get(section);
                    if (isOpen) {
                        holder.openView.setImageResource(R.mipmap.ic_fold);
                    } else {
                        holder.openView.setImageResource(R.mipmap.ic_unfold);
                    }
                    mBooleanMap.put(section, !isOpen);
                    notifyDataSetChanged();
                }
            });

            // Set explicitly because a reused header may have had the icon hidden by the else
            // branch for another section.
            holder.openView.setVisibility(View.VISIBLE);
            holder.titleView.setText(allTagList.get(section).tagsName);

            // Expanded shows ic_fold and collapsed shows ic_unfold.
            boolean isOpen = mBooleanMap.get(section);
            if (isOpen) {
                holder.openView.setImageResource(R.mipmap.ic_fold);
            } else {
                holder.openView.setImageResource(R.mipmap.ic_unfold);
            }
        } else {
            // Other headers show only the tag name and hide the fold icon.
            holder.titleView.setText(name);
            holder.openView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {

    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder itemViewHolder, final int section, final int offset) {
        index = offset;
        HotelEntity.TagsEntity tagsEntity = allTagList.get(section);
        List<WorkspaceInfo> workspaceInfos = tagsEntity.mWorkspaceInfos;
        // offset is the row within the section, so it must be below the count that
        // getItemCountForSection gave for it.
        WorkspaceInfo workspaceInfo = workspaceInfos.get(offset);

        Log.d(TAG, "colorIndex:" + offset % 3);

		// This local type picks the decoder; it hides the type field that the occupancy setters
		// write.
		int type = workspaceInfo.getType();
		String content = workspaceInfo.getContent();

        // Empty content skips decoding; the setters below then receive null.
        appointInfo = null;
        mOccupancyInfo = null;
        serviceName = null;
        serviceSite = null;
        // The literal text "null" is handled like empty content, so both decoded values stay null.
        if (!TextUtils.isEmpty(content) && !"null".equals(content)) {

            // A BOOKING entry decodes as AppointInfo and also updates the taskInfo field. An
            // OCCUPY entry decodes as OccupancyInfo. Any other workspace type leaves both null.
            if (type == BizConsts.DoctorWorkspaceTypeEnum.BOOKING.getValue()) {
                appointInfo = GsonUtils.GsonToBean(content, AppointInfo.class);
				String startDateTime = appointInfo.getDay() + " " + appointInfo.getStartTime();
                taskInfo = appointInfo.getTaskInfo();
            } else if (type == BizConsts.DoctorWorkspaceTypeEnum.OCCUPY.getValue()) {
                mOccupancyInfo = GsonUtils.GsonToBean(content, OccupancyInfo.class);
                Log.d(TAG, "mOccupancyInfo:=" + mOccupancyInfo);
            }
        }

        //设置预约数据
        if (itemViewHolder instanceof TodayPlanAppointViewHolder) {
            // The setter is chosen by the holder class created from the view type, not by the
            // decoded type. If the two disagree, the setter receives null and, since every setter
            // wraps its work in a null check, the holder keeps its previous contents.
            final TodayPlanAppointViewHolder holder = (TodayPlanAppointViewHolder) itemViewHolder;
            setTodayPlanAppointData(holder, appointInfo, section, offset);
        } else if (itemViewHolder instanceof TodayPlanOccupyViewHolder) { //设置今日计划占用数据
            final TodayPlanOccupyViewHolder holder = (TodayPlanOccupyViewHolder) itemViewHolder;
            setTodayPlanOccupyData(holder, mOccupancyInfo);
        } else if (itemViewHolder instanceof UnderWayAppointViewHolder) { //设置进行中预约数据
            final UnderWayAppointViewHolder holder = (UnderWayAppointViewHolder) itemViewHolder;
            setUnderWayAppointData(holder, appointInfo, section, offset);
        } else if (itemViewHolder instanceof UnderWayOccupyViewHolder) { //设置进行中占用数据
            final UnderWayOccupyViewHolder holder = (UnderWayOccupyViewHolder) itemViewHolder;
            setUnderWayOccupyData(holder, mOccupancyInfo);
        } else if (itemViewHolder instanceof HappenedAppointViewHolder) { //设置已发生预约数据
            final HappenedAppointViewHolder holder = (HappenedAppointViewHolder) itemViewHolder;
            setHappenedAppointData(holder, appointInfo, section, offset);
        } else if (itemViewHolder instanceof HappenedOccupyViewHolder) { //设置已发生占用数据
            final HappenedOccupyViewHolder holder = (HappenedOccupyViewHolder) itemViewHolder;
            setHappenedOccupyData(holder, mOccupancyInfo);
        } else if (itemViewHolder instanceof CanceledViewHolder) { //设置已取消数据
            final CanceledViewHolder canceledViewHolder = (CanceledViewHolder) itemViewHolder;
            setCanceledViewData(canceledViewHolder, appointInfo, section, offset);
        }
    }

    /**
     * 设置已取消数据
     * @param canceledViewHolder
     * @param appointInfo
     * @param section
     * @param offset
     */
    private void setCanceledViewData(CanceledViewHolder canceledViewHolder, AppointInfo appointInfo, int section, int offset) {
        // All work sits inside this null check, so a null appointment leaves the holder untouched.
        if (appointInfo != null) {
            // Stored in the shared fields because the time text further down reads them from
            // there.
            bookDay = appointInfo.getDay();
            bookStartTime = appointInfo.getStartTime();
            bookEndTime = appointInfo.getEndTime();
            String doctorName = appointInfo.getDoctorName();
            String modifierName = appointInfo.getModifierName();
            String reason = appointInfo.getReason();

            Integer type = appointInfo.getType();
            // A null type hides the user-type icon; any other value shows it, with an image chosen
            // for values 1 and 2.
            if (type != null) {
                canceledViewHolder.ivUserType.setVisibility(View.VISIBLE);
                if (type == 1) { //住院
                    canceledViewHolder.ivUserType.setImageResource(R.mipmap.icon_in_hospatial);
                } else if (type == 2) { //门诊
                    canceledViewHolder.ivUserType.setImageResource(R.mipmap.icon_out_patient);
                }
            } else {
                canceledViewHolder.ivUserType.setVisibility(View.GONE);
            }

            //设置会员名称
            UserInfo userInfo = appointInfo.getUserInfo();
            // A missing userInfo leaves tvMemberName as it was; an empty name clears it.
            if (userInfo != null) {
                String userName = userInfo.getName();
                if (!TextUtils.isEmpty(userName)) {
                    canceledViewHolder.tvMemberName.setText(userName);
                } else {
                    canceledViewHolder.tvMemberName.setText("");
                }
            }

            TaskInfo taskInfo = appointInfo.getTaskInfo();
            // 设置服务项个数
            if (taskInfo != null) {
                List<TaskItemInfo> taskItemInfos = taskInfo.getTaskItemList();
                // Only the first task item provides serviceName and serviceSite, while the count
                // covers every item. Example: three items show "3", and the address comes from
                // item 0.
                if (taskItemInfos != null && taskItemInfos.size() > 0) {
                    TaskItemInfo taskItemInfo1 = taskItemInfos.get(0);
                    if (taskItemInfo1 != null) {
                        serviceName = taskItemInfo1.getName();
                        serviceSite = taskItemInfo1.getSite();
                    }

                    canceledViewHolder.tvServiceItemCount.setVisibility(View.VISIBLE);
                    canceledViewHolder.tvServiceItemCount.setText(taskItemInfos.size() + "");
                } else {
                    canceledViewHolder.tvServiceItemCount.setText("");
                    canceledViewHolder.tvServiceItemCount.setVisibility(View.GONE);
                }

                // Only CANCEL sets an image here. NOSTART and COMPLETE keep the tag visible with
                // whatever image it had, other statuses hide it, and a null status or task leaves
                // it unchanged.
                Integer status = taskInfo.getStatus();
                if (status != null) {
                    canceledViewHolder.ivTag.setVisibility(View.VISIBLE);
                    if (BizConsts.TaskStatusEnum.NOSTART.getValue() == status) {

                    } else if (BizConsts.TaskStatusEnum.COMPLETE.getValue() == status) {

                    } else if (BizConsts.TaskStatusEnum.CANCEL.getValue() == status) {
                        canceledViewHolder.ivTag.setImageResource(R.mipmap.iv_tag_cancel);
                    }  else {
                        canceledViewHolder.ivTag.setVisibility(View.GONE);
                    }
                }
            }

            //时间
            String time = null;
            // The joined day and start time must match yyyy-MM-dd HH:mm:ss for
            // DateUtils.stringToDate. Any exception from parsing or formatting is caught and
            // leaves time null, which clears tvTime below.
            try {
                time = Date_Utils.getTimestampString(DateUtils.stringToDate(bookDay + " " + bookStartTime, "yyyy-MM-dd HH:mm:ss"));
                Log.d(TAG, time);
            } catch (Exception e) {
                PTLog.e("获取时间间隔", e.getMessage().toString());
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(time)) {
                canceledViewHolder.tvTime.setText(time);
            } else {
                canceledViewHolder.tvTime.setText("");
            }

            // 服务项预期开始
            if (!TextUtils.isEmpty(bookStartTime)) {
                // The start time is passed through DateUtil.getTime and shown after
                // strExpectStart; an empty start clears the line.
                String expectStart = DateUtil.getTime(bookStartTime);
                canceledViewHolder.tvExpectStartTime.setText(strExpectStart + expectStart);
            } else {
                canceledViewHolder.tvExpectStartTime.setText("");
            }

            // 服务项服务时长
            Integer taskkItemDuration = appointInfo.getDuration();
            // Shown only for a positive duration. For example, 30 becomes "预期时长：30" followed by
            // the min_unit string. Otherwise the text is cleared.
            if (taskkItemDuration != null && taskkItemDuration > 0) {
                canceledViewHolder.tvExpectDuration.setText(strExpectDuration + taskkItemDuration + mContext.getString(R.string.min_unit));
            } else {
                canceledViewHolder.tvExpectDuration.setText("");
            }

            // 设置地址
            if (!TextUtils.isEmpty(serviceSite)) {
                // serviceSite is set only when this row's first task item was found, and it is
                // null otherwise, so the R.string.unknow text is shown instead.
                canceledViewHolder.tvAddress.setText(serviceSite);
            } else {
                canceledViewHolder.tvAddress.setText(mContext.getResources().getString(R.string.unknow));
            }

            //设置取消者名称
            if (!TextUtils.isEmpty(modifierName)) {
                // The canceller is modifierName when present. Otherwise it is the name from the
                // DoctorInfo in BaseEngine's config, and with no DoctorInfo the label is shown
                // with nothing after it.
                canceledViewHolder.tvCancelName.setText("取消者：" + modifierName);
            } else {
                DoctorInfo doctorInfo = BaseEngine.singleton().getConfig().getDoctorInfo();
                if (doctorInfo != null) {
                    String userName = doctorInfo.getName();
                    if (!TextUtils.isEmpty(userName)) {
                        canceledViewHolder.tvCancelName.setText("取消者：" + userName);
                    }
                } else {
                    canceledViewHolder.tvCancelName.setText("取消者：");
                }
            }

            //设置原因
            if (!TextUtils.isEmpty(reason)) {
                // The reason label is always written, with an empty tail when no reason was given.
                canceledViewHolder.tvCancelReason.setText("原因：" + reason);
            } else {
                canceledViewHolder.tvCancelReason.setText("原因：");
            }
        }
    }

    /**
     * 设置已发生占用数据
     *
     * @param happenedOccupyViewHolder
     * @param mOccupancyInfo
     */
    private void setHappenedOccupyData(HappenedOccupyViewHolder happenedOccupyViewHolder, OccupancyInfo mOccupancyInfo) {
        // All three occupancy setters follow the same steps: map the type to an itemType label,
        // show the start time, then show the description or "暂无".
        if (mOccupancyInfo != null) {
            Integer occupancyType = mOccupancyInfo.getType();
            // Each occupancy type maps to one itemType entry; for example, MEETING selects
            // itemType[6], "会议". The label passes through the type field before tvOccupyItemName
            // shows it.
            if (occupancyType == BizConsts.OccupancyTypeEnum.REST.getValue()) {
                type = itemType[1];
            } else if (occupancyType == BizConsts.OccupancyTypeEnum.VACATION.getValue()) {
                type = itemType[2];
            } else if (occupancyType == BizConsts.OccupancyTypeEnum.OUTING.getValue()) {
                type = itemType[3];
            } else if (occupancyType == BizConsts.OccupancyTypeEnum.TRAINED.getValue()) {
                type = itemType[4];
            } else if (occupancyType == BizConsts.OccupancyTypeEnum.DOCUMENT.getValue()) {
                type = itemType[5];
            } else if (occupancyType == BizConsts.OccupancyTypeEnum.MEETING.getValue()) {
                type = itemType[6];
            } else if (occupancyType == BizConsts.OccupancyTypeEnum.OTHER.getValue()) {
                type = itemType[7];
            }

            happenedOccupyViewHolder.tvOccupyItemName.setText(type);

            // Day and start time are joined with a space and parsed as yyyy-MM-dd HH:mm:ss; on
            // failure the error is logged and tvTime is cleared.
            String occupyDay = mOccupancyInfo.getOccupyDay();
            String occupyStartTime = mOccupancyInfo.getOccupyStartTime();

            String time = null;
            try {
                time = Date_Utils.getTimestampString(DateUtils.stringToDate(occupyDay + " " + occupyStartTime, "yyyy-MM-dd HH:mm:ss"));
                Log.d(TAG, time);
            } catch (Exception e) {
                PTLog.e("获取时间间隔", e.getMessage().toString());
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(time)) {
                happenedOccupyViewHolder.tvTime.setText(time);
            } else {
                happenedOccupyViewHolder.tvTime.setText("");
            }

            String occupyDescr = mOccupancyInfo.getDescr();
            // An empty description falls back to "暂无", so the remark line always has text for a
            // decoded occupancy.
            if (!TextUtils.isEmpty(occupyDescr)) {
                happenedOccupyViewHolder.tvRemark.setText(occupyDescr);
            } else {
                happenedOccupyViewHolder.tvRemark.setText("暂无");
            }
        }
    }

    /**
     * 设置已发生预约数据
     *
     * @param happenedViewHolder
     * @param appointInfo
     * @param section
     * @param offset
     */
    private void setHappenedAppointData(HappenedAppointViewHolder happenedViewHolder, 
                                        AppointInfo appointInfo, final int section, final int offset) {
        // Unlike the cancelled row, this row wires click listeners: the member name, the whole row
        // and the cancel button report to onItemClickListener, and the execute button reports to
        // onItemExecuteClickListener.
        if (appointInfo != null) {
            int adapterPosition = happenedViewHolder.getAdapterPosition();
            int layoutPosition = happenedViewHolder.getLayoutPosition();

            // Kept in the shared fields for the time text built after the task check.
            bookDay = appointInfo.getDay();
            bookStartTime = appointInfo.getStartTime();
            bookEndTime = appointInfo.getEndTime();

           
            Integer type = appointInfo.getType();
            if (type != null) {
                happenedViewHolder.ivUserType.setVisibility(View.VISIBLE);
                if (type == 1) { //住院
                    happenedViewHolder.ivUserType.setImageResource(R.mipmap.icon_in_hospatial);
                } else if (type == 2) { //门诊
                    happenedViewHolder.ivUserType.setImageResource(R.mipmap.icon_out_patient);
                }
            } else {
                happenedViewHolder.ivUserType.setVisibility(View.GONE);
            }

            //设置会员名称
            UserInfo userInfo = appointInfo.getUserInfo();
            if (userInfo != null) {
                String userName = userInfo.getName();
                if (!TextUtils.isEmpty(userName)) {
                    happenedViewHolder.tvMemberName.setText(userName);
                    // The name tap is wired only when the name is non-empty and a listener exists;
                    // it reports the section and offset from this bind.
                    if (onItemClickListener != null) {
                        happenedViewHolder.tvMemberName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onItemClickListener.onItemNameViewClick(v, section, offset);
                            }
                        });
                    }
                } else {
                    happenedViewHolder.tvMemberName.setText("");
                }
            }

            TaskInfo taskInfo = appointInfo.getTaskInfo();
            // Without a task the method stops here. The item count, time, expected start,
            // duration, address, tag, buttons and the row and cancel listeners are then not set
            // for this row.
            if (taskInfo == null) {
                return;
            }
            // 设置服务项个数
            List<TaskItemInfo> taskItemInfos = taskInfo.getTaskItemList();
            // Same rule as the cancelled row: item 0 supplies the site used for the address, and
            // the count covers all items.
            if (taskItemInfos != null && taskItemInfos.size() > 0) {
                TaskItemInfo taskItemInfo1 = taskItemInfos.get(0);
                if (taskItemInfo1 != null) {
                    serviceName = taskItemInfo1.getName();
                    serviceSite = taskItemInfo1.getSite();
                }

                happenedViewHolder.tvServiceItemCount.setVisibility(View.VISIBLE);
                happenedViewHolder.tvServiceItemCount.setText(taskItemInfos.size() + "");
            } else {
                happenedViewHolder.tvServiceItemCount.setText("");
                happenedViewHolder.tvServiceItemCount.setVisibility(View.GONE);
            }

            //时间
            String time = null;
            try {
                // A parse failure is caught and leaves time null, so tvTime is cleared below.
                time = Date_Utils.getTimestampString(DateUtils.stringToDate(bookDay + " " + bookStartTime, "yyyy-MM-dd HH:mm:ss"));
                Log.d(TAG, time);
            } catch (Exception e) {
                PTLog.e("获取时间间隔", e.getMessage().toString());
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(time)) {
                happenedViewHolder.tvTime.setText(time);
            } else {
                happenedViewHolder.tvTime.setText("");
            }

            // 服务项预期开始
            if (!TextUtils.isEmpty(bookStartTime)) {
                // The start time goes through DateUtil.getTime and is shown after strExpectStart.
                String expectStart = DateUtil.getTime(bookStartTime);
                happenedViewHolder.tvExpectStartTime.setText(strExpectStart + expectStart);
            } else {
                happenedViewHolder.tvExpectStartTime.setText("");
            }

            // 服务项服务时长
            Integer taskkItemDuration = appointInfo.getDuration();
            // Only a positive duration is shown, as the strExpectDuration prefix, the number and
            // the min_unit string.
            if (taskkItemDuration != null && taskkItemDuration > 0) {
                happenedViewHolder.tvExpectDuration.setText(strExpectDuration + taskkItemDuration + mContext.getString(R.string.min_unit));
            } else {
                happenedViewHolder.tvExpectDuration.setText("");
            }

            // 设置地址
            if (!TextUtils.isEmpty(serviceSite)) {
                happenedViewHolder.tvAddress.setText(serviceSite);
            } else {
                happenedViewHolder.tvAddress.setText(mContext.getResources().getString(R.string.unknow));
            }

            // 设置标签
            Integer status = taskInfo.getStatus();
            // Status chooses the tag image and the two buttons. NOSTART and UPDATING show both
            // buttons and wire execute; COMPLETE and CANCEL hide both; any other value hides the
            // buttons and the tag. A null status leaves all three as the reused holder had them.
            if (status != null) {
                happenedViewHolder.ivTag.setVisibility(View.VISIBLE);
                if (BizConsts.TaskStatusEnum.NOSTART.getValue() == status) {
                    happenedViewHolder.btnExecute.setVisibility(View.VISIBLE);
                    happenedViewHolder.btnCancelExecute.setVisibility(View.VISIBLE);
                    happenedViewHolder.ivTag.setImageResource(R.mipmap.iv_tag_non_execution);
                    happenedViewHolder.btnExecute.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Calls onItemExecuteClickListener without a check, so the execute
                            // listener must already be set when the button is tapped.
                            onItemExecuteClickListener.onItemExecuteClick(v, section, offset);
                        }
                    });
                } else if (BizConsts.TaskStatusEnum.COMPLETE.getValue() == status) {
                    happenedViewHolder.btnExecute.setVisibility(View.GONE);
                    happenedViewHolder.btnCancelExecute.setVisibility(View.GONE);
                    happenedViewHolder.ivTag.setImageResource(R.mipmap.iv_tag_execute);
                } else if (BizConsts.TaskStatusEnum.CANCEL.getValue() == status) {
                    happenedViewHolder.btnExecute.setVisibility(View.GONE);
                    happenedViewHolder.btnCancelExecute.setVisibility(View.GONE);
                    happenedViewHolder.ivTag.setImageResource(R.mipmap.iv_tag_cancel);
                } else if (BizConsts.TaskStatusEnum.UPDATING.getValue() == status) {
                    //设置编辑中的状态
                    happenedViewHolder.btnExecute.setVisibility(View.VISIBLE);
                    // UPDATING behaves like NOSTART but shows the editing tag.
                    happenedViewHolder.btnCancelExecute.setVisibility(View.VISIBLE);
                    happenedViewHolder.ivTag.setImageResource(R.mipmap.iv_tag_editing);
                    happenedViewHolder.btnExecute.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemExecuteClickListener.onItemExecuteClick(v, section, offset);
                        }
                    });
                } else {
                    happenedViewHolder.btnExecute.setVisibility(View.GONE);
                    happenedViewHolder.btnCancelExecute.setVisibility(View.GONE);
                    happenedViewHolder.ivTag.setVisibility(View.GONE);
                }
            }

            // The row listener is always attached and only checks for a listener when tapped.
            happenedViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, section, offset);
                    }
                }
            });

            // The cancel listener is attached only when a listener exists at bind time.
            if (onItemClickListener != null) {
                happenedViewHolder.btnCancelExecute.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemCancelClick(v, section, offset);
                    }
                });
            }
        } 
    }

    /**
     * 设置进行中占用数据
     *
     * @param underWayOccupyViewHolder
     * @param mOccupancyInfo
     */
    private void setUnderWayOccupyData(UnderWayOccupyViewHolder underWayOccupyViewHolder, OccupancyInfo mOccupancyInfo) {
        // Same steps as setHappenedOccupyData, except that the formatted time is not logged.
        if (mOccupancyInfo != null) {
            Integer occupancyType = mOccupancyInfo.getType();
            if (occupancyType == BizConsts.OccupancyTypeEnum.REST.getValue()) {
                type = itemType[1];
            } else if (occupancyType == BizConsts.OccupancyTypeEnum.VACATION.getValue()) {
                type = itemType[2];
            } else if (occupancyType == BizConsts.OccupancyTypeEnum.OUTING.getValue()) {
                type = itemType[3];
            } else if (occupancyType == BizConsts.OccupancyTypeEnum.TRAINED.getValue()) {
                type = itemType[4];
            } else if (occupancyType == BizConsts.OccupancyTypeEnum.DOCUMENT.getValue()) {
                type = itemType[5];
            } else if (occupancyType == BizConsts.OccupancyTypeEnum.MEETING.getValue()) {
                type = itemType[6];
            } else if (occupancyType == BizConsts.OccupancyTypeEnum.OTHER.getValue()) {
                type = itemType[7];
            }

            // Shows the label just written to the type field by the branch above.
            underWayOccupyViewHolder.tvOccupyItemName.setText(type);

            String occupyDay = mOccupancyInfo.getOccupyDay();
            String occupyStartTime = mOccupancyInfo.getOccupyStartTime();

            String time = null;
            try {
                // A parse failure is logged and leaves time null, which clears tvTime.
                time = Date_Utils.getTimestampString(DateUtils.stringToDate(occupyDay + " " + occupyStartTime, "yyyy-MM-dd HH:mm:ss"));
            } catch (Exception e) {
                PTLog.e("获取时间间隔", e.getMessage().toString());
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(time)) {
                underWayOccupyViewHolder.tvTime.setText(time);
            } else {
                underWayOccupyViewHolder.tvTime.setText("");
            }

            String occupyDescr = mOccupancyInfo.getDescr();
            if (!TextUtils.isEmpty(occupyDescr)) {
                underWayOccupyViewHolder.tvRemark.setText(occupyDescr);
            } else {
                underWayOccupyViewHolder.tvRemark.setText("暂无");
            }
        }
    }

    /**
     * 设置进行中预约数据
     *
     * @param underWayViewHolder
     * @param bookingInfo
     * @param section
     * @param offset
     */
    private void setUnderWayAppointData(UnderWayAppointViewHolder underWayViewHolder, AppointInfo bookingInfo, final int section, final int offset) {
        // The argument is named bookingInfo but holds the AppointInfo decoded in
        // onBindItemViewHolder. Unlike setHappenedAppointData, a missing task does not end the
        // method: the rest still runs, with the status treated as null.
        if (bookingInfo != null) {
            bookDay = bookingInfo.getDay();
            bookStartTime = bookingInfo.getStartTime();
            bookEndTime = bookingInfo.getEndTime();

            // A null type hides the user-type icon; values 1 and 2 each select an image.
            Integer type = bookingInfo.getType();
            if (type != null) {
                underWayViewHolder.ivUserType.setVisibility(View.VISIBLE);
                if (type == 1) { //住院
                    underWayViewHolder.ivUserType.setImageResource(R.mipmap.icon_in_hospatial);
                } else if (type == 2) { //门诊
                    underWayViewHolder.ivUserType.setImageResource(R.mipmap.icon_out_patient);
                }
            } else {
                underWayViewHolder.ivUserType.setVisibility(View.GONE);
            }

            //设置会员名称
            UserInfo userInfo = bookingInfo.getUserInfo();
            if (userInfo != null) {
                String userName = userInfo.getName();
                if (!TextUtils.isEmpty(userName)) {
                    underWayViewHolder.tvMemberName.setText(userName);
                    // The name tap is wired only when the name is non-empty and a listener exists.
                    if (onItemClickListener != null) {
                        underWayViewHolder.tvMemberName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onItemClickListener.onItemNameViewClick(v, section, offset);
                            }
                        });
                    }
                } else {
                    underWayViewHolder.tvMemberName.setText("");
                }
            }

            TaskInfo taskInfo = bookingInfo.getTaskInfo();
            if (taskInfo != null) {
                // 设置服务项个数
                List<TaskItemInfo> taskItemInfos = taskInfo.getTaskItemList();
                // Item 0 supplies serviceName and serviceSite; the count shows all items.
                if (taskItemInfos != null && taskItemInfos.size() > 0) {
                    TaskItemInfo taskItemInfo1 = taskItemInfos.get(0);
                    if (taskItemInfo1 != null) {
                        serviceName = taskItemInfo1.getName();
                        serviceSite = taskItemInfo1.getSite();
                    }

                    underWayViewHolder.tvServiceItemCount.setVisibility(View.VISIBLE);
                    underWayViewHolder.tvServiceItemCount.setText(taskItemInfos.size() + "");
                } else {
                    underWayViewHolder.tvServiceItemCount.setText("");
                    underWayViewHolder.tvServiceItemCount.setVisibility(View.GONE);
                }
            }

            //时间
            String time = null;
            try {
                // The day and start time must match yyyy-MM-dd HH:mm:ss, otherwise time stays null
                // and tvTime is cleared.
                time = Date_Utils.getTimestampString(DateUtils.stringToDate(bookDay + " " + bookStartTime, "yyyy-MM-dd HH:mm:ss"));
            } catch (Exception e) {
                PTLog.e("获取时间间隔", e.getMessage().toString());
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(time)) {
                underWayViewHolder.tvTime.setText(time);
            } else {
                underWayViewHolder.tvTime.setText("");
            }

            // 服务项预期开始
            if (!TextUtils.isEmpty(bookStartTime)) {
                // The start time goes through DateUtil.getTime and appears after strExpectStart.
                String expectStart = DateUtil.getTime(bookStartTime);
                underWayViewHolder.tvExpectStartTime.setText(strExpectStart + expectStart);
            } else {
                underWayViewHolder.tvExpectStartTime.setText("");
            }

            // 服务项服务时长
            Integer taskkItemDuration = bookingInfo.getDuration();
            // Only a positive duration is shown; otherwise the line is cleared.
            if (taskkItemDuration != null && taskkItemDuration > 0) {
                underWayViewHolder.tvExpectDuration.setText(strExpectDuration + taskkItemDuration + mContext.getString(R.string.min_unit));
            } else {
                underWayViewHolder.tvExpectDuration.setText("");
            }

            // 设置地址
            if (!TextUtils.isEmpty(serviceSite)) {
                // Falls back to R.string.unknow when no first task item gave a site.
                underWayViewHolder.tvAddress.setText(serviceSite);
            } else {
                underWayViewHolder.tvAddress.setText(mContext.getResources().getString(R.string.unknow));
            }

            // Execute starts hidden for every in-progress row; only NOSTART and UPDATING make it
            // visible again below.
            underWayViewHolder.btnExecute.setVisibility(View.GONE);
            // A null task gives a null status, which skips the whole status block.
            Integer status = taskInfo != null ? taskInfo.getStatus() : null;
            if (status != null) {
                underWayViewHolder.ivTag.setVisibility(View.VISIBLE);
                // NOSTART shows both buttons and sends execute taps to onItemExecuteClickListener,
                // which must be set beforehand.
                if (BizConsts.TaskStatusEnum.NOSTART.getValue() == status) {
                    underWayViewHolder.btnExecute.setVisibility(View.VISIBLE);
                    underWayViewHolder.btnCancelExecute.setVisibility(View.VISIBLE);
                    underWayViewHolder.ivTag.setImageResource(R.mipmap.iv_tag_non_execution);
                    underWayViewHolder.btnExecute.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemExecuteClickListener.onItemExecuteClick(v, section, offset);
                        }
                    });
                } else if (BizConsts.TaskStatusEnum.COMPLETE.getValue() == status) {
                    // COMPLETE hides both buttons but still gives btnExecute a listener that opens
                    // TaskBeforeWebActivity.
                    underWayViewHolder.btnExecute.setVisibility(View.GONE);
                    underWayViewHolder.btnCancelExecute.setVisibility(View.GONE);
                    underWayViewHolder.ivTag.setImageResource(R.mipmap.iv_tag_execute);

                    underWayViewHolder.btnExecute.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads the parameters stored under "param_list_" plus the appointment
                            // id, turns them into JSON with GsonUtil's Gson and URL-encodes the
                            // result with Uri.encode for the query.
                            List<TaskPrepareParam> paramList = SPUtils.getListData(mContext, "param_list_" + bookingInfo.getId(), TaskPrepareParam.class);
                            Intent intentbefore = new Intent(mContext, TaskBeforeWebActivity.class);
                            intentbefore.putExtra("isRead", false);
                            Gson gson = GsonUtil.createGson();
                            String paramsStr = null;
                            if (paramList != null) {
                                paramsStr = Uri.encode(gson.toJson(paramList));
                            }
                            // With nothing stored, paramsStr stays null and string concatenation
                            // writes the word null, giving "?paramList=null&type=" followed by the
                            // appointment type.
                            String url_run = BaseConstant.TYPE_TASK_BEFORE_EDIT_URL + "?paramList=" + paramsStr + "&type=" + bookingInfo.getType();
                            Log.d(TAG, "作业前编辑 url: " + url_run);
                            intentbefore.putExtra("web_url", url_run);
                            // The appointment is passed under both "data" and "booking_info";
                            // "web_type" is 2 and "isRead" is false.
                            intentbefore.putExtra("data", bookingInfo);
                            intentbefore.putExtra("web_type", 2);
                            intentbefore.putExtra("booking_info", bookingInfo);
                            intentbefore.putExtra("show_start_time", true);
                            // The tapped offset and section are saved in SPUtils under "position"
                            // and "section" before the activity starts.
                            SPUtils.put(HotelEntityAdapter.this.mContext, "position", offset);
                            SPUtils.put(HotelEntityAdapter.this.mContext, "section", section);
                            mContext.startActivity(intentbefore);
                        }
                    });

                } else if (BizConsts.TaskStatusEnum.CANCEL.getValue() == status) {
                    underWayViewHolder.btnExecute.setVisibility(View.GONE);
                    underWayViewHolder.btnCancelExecute.setVisibility(View.GONE);
                    underWayViewHolder.ivTag.setImageResource(R.mipmap.iv_tag_cancel);
                } else if (BizConsts.TaskStatusEnum.UPDATING.getValue() == status) {
                    // UPDATING matches NOSTART but shows the editing tag.
                    underWayViewHolder.btnExecute.setVisibility(View.VISIBLE);
                    underWayViewHolder.btnCancelExecute.setVisibility(View.VISIBLE);
                    underWayViewHolder.ivTag.setImageResource(R.mipmap.iv_tag_editing);
                    underWayViewHolder.btnExecute.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemExecuteClickListener.onItemExecuteClick(v, section, offset);
                        }
                    });
                } else {
                    // Unknown statuses hide both buttons and the tag.
                    underWayViewHolder.btnExecute.setVisibility(View.GONE);
                    underWayViewHolder.btnCancelExecute.setVisibility(View.GONE);
                    underWayViewHolder.ivTag.setVisibility(View.GONE);
                }
            }

            // The row listener is attached for every in-progress appointment and checks for a
            // listener only when tapped.
            underWayViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, section, offset);
                    }
                }
            });


            // The cancel listener is attached only when a listener exists at bind time.
            if (onItemClickListener != null) {
                underWayViewHolder.btnCancelExecute.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemCancelClick(v, section, offset);
                    }
                });
            }
        }
    }

    /**
     * 设置今日计划占用数据
     *
     * @param todayPlanOccupyViewHolder
     * @param mOccupancyInfo
     */
    private void setTodayPlanOccupyData(TodayPlanOccupyViewHolder todayPlanOccupyViewHolder, OccupancyInfo mOccupancyInfo) {

        // Same steps as the other two occupancy setters: type label, start time, then description
        // or "暂无".
        if (mOccupancyInfo != null) {
            Integer occupancyType = mOccupancyInfo.getType();
            if (occupancyType == BizConsts.OccupancyTypeEnum.REST.getValue()) {
                type = itemType[1];
            } else if (occupancyType == BizConsts.OccupancyTypeEnum.VACATION.getValue()) {
                type = itemType[2];
            } else if (occupancyType == BizConsts.OccupancyTypeEnum.OUTING.getValue()) {
                type = itemType[3];
            } else if (occupancyType == BizConsts.OccupancyTypeEnum.TRAINED.getValue()) {
                type = itemType[4];
            } else if (occupancyType == BizConsts.OccupancyTypeEnum.DOCUMENT.getValue()) {
                type = itemType[5];
            } else if (occupancyType == BizConsts.OccupancyTypeEnum.MEETING.getValue()) {
                type = itemType[6];
            } else if (occupancyType == BizConsts.OccupancyTypeEnum.OTHER.getValue()) {
                type = itemType[7];
            }

            // Shows the label that the branch above wrote to the type field.
            todayPlanOccupyViewHolder.tvOccupyItemName.setText(type);

            String occupyDay = mOccupancyInfo.getOccupyDay();
            String occupyStartTime = mOccupancyInfo.getOccupyStartTime();

            String time = null;
            try {
                // A parse failure is logged and clears tvTime.
                time = Date_Utils.getTimestampString(DateUtils.stringToDate(occupyDay + " " + occupyStartTime, "yyyy-MM-dd HH:mm:ss"));
            } catch (Exception e) {
                PTLog.e("获取时间间隔", e.getMessage().toString());
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(time)) {
                todayPlanOccupyViewHolder.tvTime.setText(time);
            } else {
                todayPlanOccupyViewHolder.tvTime.setText("");
            }

            String occupyDescr = mOccupancyInfo.getDescr();
            if (!TextUtils.isEmpty(occupyDescr)) {
                todayPlanOccupyViewHolder.tvRemark.setText(occupyDescr);
            } else {
                todayPlanOccupyViewHolder.tvRemark.setText("暂无");
            }
        }
    }

    /**
     * 设置今日计划预约数据
     *
     * @param todayPlanAppointViewHolder
     * @param appointInfo
     */
    private void setTodayPlanAppointData(TodayPlanAppointViewHolder todayPlanAppointViewHolder, 
                                         AppointInfo appointInfo, final int section, final int offset) {
        // Today's-plan rows get only a member-name listener; no row, cancel or execute listener is
        // attached, and both buttons and the tag are hidden at the end.
        if (appointInfo != null) {
            bookDay = appointInfo.getDay();
            bookStartTime = appointInfo.getStartTime();
            bookEndTime = appointInfo.getEndTime();

            // A null type hides the user-type icon; values 1 and 2 each pick an image.
            Integer type = appointInfo.getType();
            if (type != null) {
                todayPlanAppointViewHolder.ivUserType.setVisibility(View.VISIBLE);
                if (type == 1) { //住院
                    todayPlanAppointViewHolder.ivUserType.setImageResource(R.mipmap.icon_in_hospatial);
                } else if (type == 2) { //门诊
                    todayPlanAppointViewHolder.ivUserType.setImageResource(R.mipmap.icon_out_patient);
                }
            } else {
                todayPlanAppointViewHolder.ivUserType.setVisibility(View.GONE);
            }

            //设置会员名称
            UserInfo userInfo = appointInfo.getUserInfo();
            if (userInfo != null) {
                String userName = userInfo.getName();
                if (!TextUtils.isEmpty(userName)) {
                    todayPlanAppointViewHolder.tvMemberName.setText(userName);

                    // Wired only for a non-empty name and when a listener exists; it reports this
                    // bind's section and offset.
                    if (onItemClickListener != null) {
                        todayPlanAppointViewHolder.tvMemberName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onItemClickListener.onItemNameViewClick(v, section, offset);
                            }
                        });
                    }
                } else {
                    todayPlanAppointViewHolder.tvMemberName.setText("");
                }
            }

            TaskInfo taskInfo = appointInfo.getTaskInfo();
            // 设置服务项个数
            if (taskInfo != null) {
                // Item 0 supplies serviceSite, which the address line below depends on; the count
                // shows all items.
                List<TaskItemInfo> taskItemInfos = taskInfo.getTaskItemList();
                if (taskItemInfos != null && taskItemInfos.size() > 0) {
                    TaskItemInfo taskItemInfo1 = taskItemInfos.get(0);
                    if (taskItemInfo1 != null) {
                        serviceName = taskItemInfo1.getName();
                        serviceSite = taskItemInfo1.getSite();
                    }

                    todayPlanAppointViewHolder.tvServiceItemCount.setVisibility(View.VISIBLE);
                    todayPlanAppointViewHolder.tvServiceItemCount.setText(taskItemInfos.size() + "");
                } else {
                    todayPlanAppointViewHolder.tvServiceItemCount.setText("");
                    todayPlanAppointViewHolder.tvServiceItemCount.setVisibility(View.GONE);
                }
            }

            // 服务项预期开始
            if (!TextUtils.isEmpty(bookStartTime)) {
                String expectStart = DateUtil.getTime(bookStartTime);
                todayPlanAppointViewHolder.tvExpectStartTime.setText(strExpectStart + expectStart);
            } else {
                todayPlanAppointViewHolder.tvExpectStartTime.setText("");
            }

            // 服务项服务时长
            Integer taskkItemDuration = appointInfo.getDuration();
            // Only a positive duration is shown, with the min_unit string after the number.
            if (taskkItemDuration != null && taskkItemDuration > 0) {
                todayPlanAppointViewHolder.tvExpectDuration.setText(strExpectDuration + taskkItemDuration + mContext.getString(R.string.min_unit));
            } else {
                todayPlanAppointViewHolder.tvExpectDuration.setText("");
            }

            // 设置地址
            if (!TextUtils.isEmpty(serviceSite)) {
                // Falls back to R.string.unknow when no first task item provided a site.
                todayPlanAppointViewHolder.tvAddress.setText(serviceSite);
            } else {
                todayPlanAppointViewHolder.tvAddress.setText(mContext.getResources().getString(R.string.unknow));
            }

            //时间
            String time = null;
            try {
                // A parse failure is caught and leaves time null, so tvTime is cleared.
                time = Date_Utils.getTimestampString(DateUtils.stringToDate(bookDay + " " + bookStartTime, "yyyy-MM-dd HH:mm:ss"));
            } catch (Exception e) {
                PTLog.e("获取时间间隔", e.getMessage().toString());
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(time)) {
                todayPlanAppointViewHolder.tvTime.setText(time);
            } else {
                todayPlanAppointViewHolder.tvTime.setText("");
            }

            // 服务项预期开始
            if (!TextUtils.isEmpty(bookStartTime)) {
                String expectStart = DateUtil.getTime(bookStartTime);
                todayPlanAppointViewHolder.tvExpectStartTime.setText(strExpectStart + expectStart);
            } else {
                todayPlanAppointViewHolder.tvExpectStartTime.setText("");
            }

            // Hidden whatever the task status is, so today's-plan rows never offer execute or
            // cancel.
            todayPlanAppointViewHolder.btnExecute.setVisibility(View.GONE);
            todayPlanAppointViewHolder.ivTag.setVisibility(View.GONE);
            todayPlanAppointViewHolder.btnCancelExecute.setVisibility(View.GONE);
        }
    }

    /**
     * Holder for view type 0, inflated from main_list_item_task_non_execution. ButterKnife.bind in
     * the constructor assigns every annotated field and throws if the layout lacks one of these
     * ids.
     */
    class TodayPlanAppointViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_data_color)
        ImageView ivDataColor;
        @BindView(R.id.tv_member_name)
        TextView tvMemberName;
        @BindView(R.id.tv_service_item_count)
        TextView tvServiceItemCount;
        @BindView(R.id.iv_user_type)
        ImageView ivUserType;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.btn_cancel_execute)
        Button btnCancelExecute;
        @BindView(R.id.content)
        RelativeLayout content;
        @BindView(R.id.tv_expect_start_time)
        TextView tvExpectStartTime;
        @BindView(R.id.tv_expect_duration)
        TextView tvExpectDuration;
        @BindView(R.id.tv_address)
        TextView tvAddress;
        @BindView(R.id.btn_execute)
        Button btnExecute;
        @BindView(R.id.iv_tag)
        ImageView ivTag;
        @BindView(R.id.layout_content)
        LinearLayout layoutContent;

        public TodayPlanAppointViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holder for view type 1, inflated from main_list_item_task_occupy; its four fields are bound
     * in the constructor.
     */
    class TodayPlanOccupyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_occupy_item_name)
        TextView tvOccupyItemName;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.content)
        RelativeLayout content;
        @BindView(R.id.tv_remark)
        TextView tvRemark;

        public TodayPlanOccupyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holder for view type 2, on the same non-execution layout as today's-plan appointments; the
     * in-progress setter uses both buttons.
     */
    class UnderWayAppointViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_data_color)
        ImageView ivDataColor;
        @BindView(R.id.tv_member_name)
        TextView tvMemberName;
        @BindView(R.id.tv_service_item_count)
        TextView tvServiceItemCount;
        @BindView(R.id.iv_user_type)
        ImageView ivUserType;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.content)
        RelativeLayout content;
        @BindView(R.id.tv_expect_start_time)
        TextView tvExpectStartTime;
        @BindView(R.id.tv_expect_duration)
        TextView tvExpectDuration;
        @BindView(R.id.tv_address)
        TextView tvAddress;
        @BindView(R.id.btn_execute)
        Button btnExecute;
        @BindView(R.id.btn_cancel_execute)
        Button btnCancelExecute;
        @BindView(R.id.iv_tag)
        ImageView ivTag;
        @BindView(R.id.layout_content)
        LinearLayout layoutContent;

        public UnderWayAppointViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holder for view type 3, on the occupancy layout.
     */
    class UnderWayOccupyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_occupy_item_name)
        TextView tvOccupyItemName;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.content)
        RelativeLayout content;
        @BindView(R.id.tv_remark)
        TextView tvRemark;

        public UnderWayOccupyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holder for view type 4, on the non-execution layout; the happened setter wires its execute
     * and cancel buttons.
     */
    class HappenedAppointViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_data_color)
        ImageView ivDataColor;
        @BindView(R.id.tv_member_name)
        TextView tvMemberName;
        @BindView(R.id.tv_service_item_count)
        TextView tvServiceItemCount;
        @BindView(R.id.iv_user_type)
        ImageView ivUserType;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.content)
        RelativeLayout content;
        @BindView(R.id.tv_expect_start_time)
        TextView tvExpectStartTime;
        @BindView(R.id.tv_expect_duration)
        TextView tvExpectDuration;
        @BindView(R.id.tv_address)
        TextView tvAddress;
        @BindView(R.id.btn_execute)
        Button btnExecute;
        @BindView(R.id.btn_cancel_execute)
        Button btnCancelExecute;
        @BindView(R.id.iv_tag)
        ImageView ivTag;
        @BindView(R.id.layout_content)
        LinearLayout layoutContent;

        public HappenedAppointViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holder for view type 5, on the occupancy layout.
     */
    class HappenedOccupyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_occupy_item_name)
        TextView tvOccupyItemName;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.content)
        RelativeLayout content;
        @BindView(R.id.tv_remark)
        TextView tvRemark;

        public HappenedOccupyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holder for view type 6, inflated from main_list_item_task_canceled. It adds the canceller,
     * reason and unread-count views and is public, unlike the other holders.
     */
    public class CanceledViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_data_color)
        ImageView ivDataColor;
        @BindView(R.id.tv_member_name)
        TextView tvMemberName;
        @BindView(R.id.tv_service_item_count)
        TextView tvServiceItemCount;
        @BindView(R.id.iv_user_type)
        ImageView ivUserType;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_unread_count)
        TextView tvUnreadCount;
        @BindView(R.id.content)
        RelativeLayout content;
        @BindView(R.id.tv_expect_start_time)
        TextView tvExpectStartTime;
        @BindView(R.id.tv_expect_duration)
        TextView tvExpectDuration;
        @BindView(R.id.tv_address)
        TextView tvAddress;
        @BindView(R.id.tv_cancel_name)
        TextView tvCancelName;
        @BindView(R.id.tv_cancel_reason)
        TextView tvCancelReason;
        @BindView(R.id.iv_tag)
        ImageView ivTag;
        @BindView(R.id.layout_content)
        LinearLayout layoutContent;

        public CanceledViewHolder(View view) {
            super(view);
            // itemView is the view passed to super, so this binds the same tree that the other
            // holders bind through their view argument.
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * sectionPosition is the section index and offset the row within it, as in the other
     * callbacks.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int sectionPosition, int offset);
    }

    /**
     * Called by the execute button of NOSTART and UPDATING rows in the in-progress and happened
     * groups.
     */
    public interface OnItemExecuteClickListener {
        void onItemExecuteClick(View view, int sectionPosition, int offset);
    }

    /**
     * Despite the parameter's name, this sets the execute listener, not onItemClickListener; it
     * must be called before any execute button is tapped.
     */
    public void setOnItemExecuteClickListener(OnItemExecuteClickListener onItemClickListener) {
        onItemExecuteClickListener = onItemClickListener;
    }

    /**
     * Replaces the long-click listener given to the constructor.
     */
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    // 接口监听
    public interface OnItemClickListener {

        /**
         * Cancel button of in-progress and happened appointment rows, wired only if this listener
         * existed at bind time.
         */
        void onItemCancelClick(View view, int sectionPosition, int offset);

        /**
         * Tap anywhere on an in-progress or happened appointment row that has a task.
         */
        void onItemClick(View view, int sectionPosition, int offset);

        /**
         * Tap on a non-empty member name in today's-plan, in-progress or happened appointment
         * rows.
         */
        void onItemNameViewClick(View view, int sectionPosition, int offset);
    }

}
