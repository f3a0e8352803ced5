/*
 * Feeds a scrollable schedule grid in which row 0 holds date headers, column 0 holds room or
 * time-slot headers, the corner cell holds a year-and-month title, and every other cell is styled
 * from a Cell's status, patient type and booking status. The grid size comes from the room and
 * date lists plus one header row and one header column. Data arrives through the setters, which
 * only swap list references. Cell and header clicks are forwarded to the three listener
 * interfaces. setParam decides whether setDateInfoList caches the date list, so it must be called
 * before that setter for a given list.
 */
package com.health.rehabair.doctor.week;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.appointment.bean.Cell;
import com.health.client.common.utils.SPUtils;
import com.health.client.common.utils.ScreenUtils;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.appointment.bean.ColumnTitle;
import com.health.rehabair.doctor.appointment.bean.RowTitle;
import com.health.rehabair.doctor.utils.TimeUtil;
import com.jalvofen.health.core.domain.constant.BizConsts;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScrollablePanelAdapter extends PanelAdapter {
    private static final String TAG = "ScrollablePanel";
    /**
     * View-type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder, so each value must stay distinct.
     */
    private static final int ORDER_TYPE = 2;
    private static final int BOTTOM_TYPE = 3;
    private static final int DATE_TYPE = 1;
    private static final int ROOM_TYPE = 0;
    //标题
    private static final int TITLE_TYPE = 4;
    private OnRecyclerViewTopItemClickListener mOnTopItemClickListener;
    private OnRecyclerViewItemClickListener mOnItemClickListener;
    private OnRecyclerViewItemLongClickListener mOnItemLongClickListener;
    private Context mContext;
    /**
     * Header entries for column 0; entry i is shown in panel row i + 1, and the list size sets the
     * row count.
     */
    private List<ColumnTitle> roomInfoList = new ArrayList<>();
    /**
     * Header entries for row 0; entry i is shown in panel column i + 1, and the list size sets the
     * column count.
     */
    private List<RowTitle> dateInfoList = new ArrayList<>();
    /**
     * Because of how onBindViewHolder passes its arguments, the outer index is the panel column
     * minus 1 (a date) and the inner index is the panel row minus 1.
     */
    private List<List<Cell>> ordersList = new ArrayList<>();
    //底部当日排班时长
    private List<String> bottomInfoList = new ArrayList<>();
    private int mWidthPerDay;
    //每个column栏目之间的间距
    int mColumnGap = 0;
    //设置一屏显示多少天，固定为5天
    int mNumberOfVisibleDays = 5;
    int mWidthPerColumn;
    List<String> stringList = new ArrayList<>();
    //是否选择显示医生排班
    private boolean isCheckedDoctor;

    /**
     * The context given here is used by setDateInfoList for the SPUtils cache until
     * onCreateViewHolder replaces it with the parent's context.
     */
    public ScrollablePanelAdapter(Context context, OnRecyclerViewTopItemClickListener onRecyclerViewTopItemClickListener, OnRecyclerViewItemClickListener onRecyclerViewItemClickListener, OnRecyclerViewItemLongClickListener onItemLongClickListener) {
        this.mOnTopItemClickListener = onRecyclerViewTopItemClickListener;
        this.mOnItemClickListener = onRecyclerViewItemClickListener;
        this.mOnItemLongClickListener = onItemLongClickListener;
        this.mContext = context;
    }

    public void setmOnTopItemClickListener(OnRecyclerViewTopItemClickListener mOnTopItemClickListener) {
        this.mOnTopItemClickListener = mOnTopItemClickListener;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setmOnItemLongClickListener(OnRecyclerViewItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public int getRowCount() {
        // The extra row is header row 0. With no rooms the grid still has the header row.
        return roomInfoList.size() + 1;
    }

    @Override
    public int getColumnCount() {
        // The extra column is header column 0, so five dates give six columns.
        return dateInfoList.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        // Replaces the constructor context, so later SPUtils calls use the RecyclerView's context.
        mContext = parent.getContext();
        int screenWidthPixels = ScreenUtils.getScreenWidth(mContext);
        View roomView = LayoutInflater.from(mContext).inflate(R.layout.listitem_column_info, parent, false);
        // Depends on the room layout declaring a fixed pixel width; a match_parent or wrap_content
        // value would be negative here and skew the formula below.
        int roomViewWidth = roomView.getLayoutParams().width;
        // Splits the screen width left of the header column into equal day columns. Example: a
        // 1080 px screen, a 180 px room column, gap 0 and 5 days give (1080 - 180 - 0) / 5 = 180
        // px per column.
        int widthPerColumn = (screenWidthPixels - roomViewWidth - (mColumnGap * (mNumberOfVisibleDays - 1))) / mNumberOfVisibleDays;

        View orderView = LayoutInflater.from(mContext).inflate(R.layout.listitem_order_info, parent, false);
        // Order, date and bottom views get the computed width. The room view keeps its layout
        // width, which the formula already subtracted.
        orderView.getLayoutParams().width = widthPerColumn;

        View dateView = LayoutInflater.from(mContext).inflate(R.layout.listitem_date_info, parent, false);
        dateView.getLayoutParams().width = widthPerColumn;

        View bottomView = LayoutInflater.from(mContext).inflate(R.layout.listitem_table_bottom_view, parent,
                false);
        bottomView.getLayoutParams().width = widthPerColumn;

        // All four views are inflated on every call and only the one matching itemType is
        // returned. The title view is inflated only for its own type.
        switch (itemType) {
            case ROOM_TYPE:
                return new RoomViewHolder(roomView);
            case ORDER_TYPE:
                return new OrderViewHolder(orderView);
            case DATE_TYPE:
                return new DateViewHolder(dateView);
            case BOTTOM_TYPE:
                return new BottomViewHolder(bottomView);
            case TITLE_TYPE:
                View titleView = LayoutInflater.from(mContext).inflate(R.layout.listitem_title, parent, false);
                return new TitleViewHolder(titleView);
            // An unknown type falls back to an order cell with the computed width.
            default:
                return new OrderViewHolder(orderView);
        }
    }

    private static class TitleViewHolder extends RecyclerView.ViewHolder {

        public TextView titleTextView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.title);
        }
    }

    class RoomViewHolder extends RecyclerView.ViewHolder {

        public TextView roomTypeTextView;
        public TextView roomNameTextView;

        public RoomViewHolder(View itemView) {
            super(itemView);
            roomTypeTextView = (TextView) itemView.findViewById(R.id.room_type);
            roomNameTextView = (TextView) itemView.findViewById(R.id.room_name);
        }
    }

    public class DateViewHolder extends RecyclerView.ViewHolder {

        public TextView weekTextView;
        public TextView dateTextView;

        public DateViewHolder(View itemView) {
            super(itemView);
            dateTextView = (TextView) itemView.findViewById(R.id.date);
            weekTextView = (TextView) itemView.findViewById(R.id.week);
        }
    }

    class OrderViewHolder extends RecyclerView.ViewHolder {

        public TextView nameTextView;
        public View viewRight;
        public RelativeLayout rlView;
        public TextView statusTextView;
        public ImageView ivFlagNew;
        public ImageView ivFlagOverlap;
        public ImageView ivFlagPackage;

        public OrderViewHolder(View itemView) {
            super(itemView);
            rlView = (RelativeLayout) itemView.findViewById(R.id.guest_layout);
            viewRight = itemView.findViewById(R.id.view_right);
            statusTextView = (TextView) itemView.findViewById(R.id.status);
            nameTextView = (TextView) itemView.findViewById(R.id.guest_name);
            ivFlagNew = (ImageView) itemView.findViewById(R.id.iv_flag_new);
            ivFlagOverlap = (ImageView) itemView.findViewById(R.id.iv_flag_overlap);
            ivFlagPackage = (ImageView) itemView.findViewById(R.id.iv_package_flag);
        }
    }

    private static class BottomViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTotalDuration;

        public BottomViewHolder(View itemView) {
            super(itemView);
            tvTotalDuration = (TextView) itemView.findViewById(R.id.tv_total_duration);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int row, final int column) {
        // The holder casts below match the types created in onCreateViewHolder, so both switches
        // must change together.
        switch (getItemViewType(row, column)) {
            case TITLE_TYPE:
                setTitleView((TitleViewHolder) holder, column);
                break;
            case ROOM_TYPE:
                setRoomView(row, (RoomViewHolder) holder);
                break;
            case ORDER_TYPE:
                // Column is passed first, so inside setOrderView the parameter named row holds the
                // panel column and the one named column holds the panel row.
                setOrderView(column, row, (OrderViewHolder) holder);
                break;
            case DATE_TYPE:
                setDateView(column, (DateViewHolder) holder);
                break;
            case BOTTOM_TYPE:
                setBottomView(column, (BottomViewHolder) holder);
                break;
            default:
                break;
        }
    }

    //底部合计
    private void setBottomView(final int column, BottomViewHolder viewTableToal) {
        // With no totals the holder is left untouched, keeping whatever text it showed before.
        if (bottomInfoList == null || (bottomInfoList != null && bottomInfoList.size() == 0)) {
            return;
        }
        String strTotalDocOrderTime = "";
        if (bottomInfoList != null && bottomInfoList.size() > 0) {
            // The panel column indexes the list directly, with no minus-one header offset.
            // Example: totals ["3","5"] show "5U" in column 1, while column 4 is out of range and
            // shows just "U".
            if (column < bottomInfoList.size()) {
                strTotalDocOrderTime = bottomInfoList.get(column);
            }
            viewTableToal.tvTotalDuration.setText(strTotalDocOrderTime + "U");
        }

    }

    private void setTitleView(TitleViewHolder holder, int column) {

        if (dateInfoList != null && dateInfoList.size() > 0) {
            // Up to 15 dates shows the first date's year and month. With more, the current time is
            // used instead.
            if (dateInfoList.size() <= 15) {//显示第一个日期的年\n月
                String strWeek = dateInfoList.get(0).getDateString();
                if (!TextUtils.isEmpty(strWeek)) {
                    // A year-month-day string splits into year, newline, then the month followed
                    // by 月. A string without "-" returns early and keeps the previous text.
                    if (strWeek.contains("-")) {
                        String[] split = strWeek.split("-");
                        String strWeekShow = split[0] + "\n" + split[1] + "月";
                        holder.titleTextView.setText(strWeekShow);
                    } else {
                        return;
                    }
                } else {
                    holder.titleTextView.setText("");
                }
            } else {//显示当前时间的年\n月
                // TimeUtil.getNowTime is split on "-" in the same way as the first date above.
                String strDate = TimeUtil.getNowTime();
                if (!TextUtils.isEmpty(strDate)) {
                    String[] split = strDate.split("-");
                    String strDateShow = split[0] + "\n" + split[1] + "月";
                    holder.titleTextView.setText(strDateShow);
                } else {
                    holder.titleTextView.setText("");
                }
            }
        } else {
            holder.titleTextView.setText("");
        }
    }

    @Override
    public int getItemViewType(int row, int column) {
        // The corner is checked first, so cell (0,0) gets the title rather than a room or date
        // type.
        if (column == 0 && row == 0) {
            return TITLE_TYPE;
        } else if (column == 0) {
            return ROOM_TYPE;
        } else if (row == 0) {
            return DATE_TYPE;
        } else if (row == roomInfoList.size() + 1) {
            return BOTTOM_TYPE;
        } else {
            return ORDER_TYPE;
        }
    }

    private void setDateView(final int position, DateViewHolder holder) {
        // The date is fetched before the position check. Date cells only come from columns ≥ 1, so
        // index position - 1 starts at 0.
        RowTitle rowTitle = dateInfoList.get(position - 1);
        if (rowTitle != null && position > 0) {
            // The week view gets getDateValue. The date view is looked up by the holder but is not
            // set here.
            holder.weekTextView.setText(rowTitle.getDateValue());
            // Today is formatted as yyyy-MM-dd and compared with getDateString, so the strings
            // must use that exact pattern to be highlighted.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String currentDate = sdf.format(new Date());
            if (currentDate.equals(rowTitle.getDateString())) {
                holder.weekTextView.setTextColor(mContext.getResources().getColor(R.color.main_bg));
            } else {
                holder.weekTextView.setTextColor(Color.parseColor("#333333"));
            }
            // A single tap fires both the click and the long-click callback with the zero-based
            // date index. The listener is read at tap time, so a later setter call takes effect on
            // views that are already bound.
            holder.weekTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnTopItemClickListener != null) {
                        mOnTopItemClickListener.onTopTitleItemClick(position - 1);
                        mOnTopItemClickListener.onTopTitleItemLongClick(v, position - 1);
                    }
                }
            });
        }
    }

    private void setRoomView(int position, RoomViewHolder holder) {
        // The item's name goes into the room-type view and its time into the room-name view.
        ColumnTitle columnTitle = roomInfoList.get(position - 1);
        if (columnTitle != null && position > 0) {
            holder.roomTypeTextView.setText(columnTitle.getName());
            holder.roomNameTextView.setText(columnTitle.getTime());
        }
    }

    /**
     * The row parameter carries the panel column and the column parameter carries the panel row,
     * so the lookup below is ordersList[panel column - 1][panel row - 1].
     */
    private void setOrderView(final int row, final int column, OrderViewHolder holder) {
        // An empty list binds nothing. The check also keeps get(0) below in range.
        if (ordersList != null && ordersList.size() == 0) {
            return;
        }

        // Compares the panel row with the size of the first date's list and skips binding when it
        // is at least that size. The first list sets the bound for every date.
        if (column >= ordersList.get(0).size()) {
            return;
        }
        // Both indices drop 1 to skip the header row and column.
        final Cell cell = ordersList.get(row - 1).get(column - 1);

        // A null cell skips all binding, including the click listeners, so the holder keeps its
        // previous content and handlers.
        if (cell != null) {
            //空闲  APPOINT_BLANK  节点状态 未预约
            if (cell.getCellStatus() == Cell.Status.APPOINT_BLANK) {
                // During copy preparation the first cell gets the selection drawable and the rest
                // a flat grey fill, which marks the start of the copied range.
                if (cell.isPreparingCopy) {
                    if (cell.isFirst) {
                        holder.rlView.setBackgroundResource(R.drawable.bg_copy_select_status);
                    } else {
                        holder.rlView.setBackgroundColor(Color.parseColor("#f2f0f0"));
                    }
                    holder.nameTextView.setText("");
                    holder.statusTextView.setText("");
                } else {
                    //空闲背景
                    holder.rlView.setBackgroundResource(R.drawable.bg_item_white);
                    holder.nameTextView.setText("");
                    holder.statusTextView.setText("");
                }
                holder.ivFlagNew.setVisibility(View.GONE);
                holder.ivFlagOverlap.setVisibility(View.GONE);
                holder.ivFlagPackage.setVisibility(View.GONE);
            } else if (cell.getCellStatus() == Cell.Status.APPOINT_NOT) {
                holder.nameTextView.setText("");
                holder.statusTextView.setText("");
                //可约状态背景
                holder.rlView.setBackgroundResource(R.mipmap.ic_table_have_do_new);
                holder.ivFlagNew.setVisibility(View.GONE);
                holder.ivFlagOverlap.setVisibility(View.GONE);
                holder.ivFlagPackage.setVisibility(View.GONE);
            } else if (cell.getCellStatus() == Cell.Status.APPOINT_DONE) {
                // Defaults are applied first: no-arrive background, content text and all flags
                // hidden. Any patient type or booking status not matched below keeps exactly
                // these.
                holder.rlView.setBackgroundResource(R.drawable.bg_cell_appoint_no_arrive);
                holder.nameTextView.setText(cell.getContentInfo());
                holder.statusTextView.setText("");
                holder.ivFlagNew.setVisibility(View.GONE);
                holder.ivFlagPackage.setVisibility(View.GONE);
                holder.ivFlagOverlap.setVisibility(View.GONE);
                Integer patientType = cell.getPatientType();
                // A null patient type gets no type-specific styling.
                // Only the begin cell of an appointment shows the name and the package and overlap
                // flags. The cells after it get a flat fill with an empty name.
                boolean begin = cell.isBegin();
                if (patientType != null && patientType == 1) {//住院患者
                    if (cell.getAppointStatus() == BizConsts.BookingStatusEnum.STARTING.getValue()) {//即将开始
                        if (begin) {
                            if (!TextUtils.isEmpty(cell.getRehabPackageId())) {
                                holder.ivFlagPackage.setVisibility(View.VISIBLE);
                            }
                            if (cell.isForceFlag) {
                                holder.ivFlagOverlap.setVisibility(View.VISIBLE);
                            }
                            holder.rlView.setBackgroundResource(R.drawable.bg_cell_appoint_no_arrive);
                            holder.nameTextView.setText(cell.getContentInfo());
                        } else {
                            holder.rlView.setBackgroundColor(Color.parseColor("#FFFAEE"));
                            holder.nameTextView.setText("");
                        }
                    } else if (cell.getAppointStatus() == BizConsts.BookingStatusEnum.NOSTART.getValue()) {//未到
                        if (begin) {
                            if (!TextUtils.isEmpty(cell.getRehabPackageId())) {
                                holder.ivFlagPackage.setVisibility(View.VISIBLE);
                            }
                            if (cell.isForceFlag) {
                                holder.ivFlagOverlap.setVisibility(View.VISIBLE);
                            }
                            holder.rlView.setBackgroundResource(R.drawable.bg_cell_appoint_no_arrive);
                            holder.nameTextView.setText(cell.getContentInfo());
                        } else {
                            holder.rlView.setBackgroundColor(Color.parseColor("#FFFAEE"));
                            holder.nameTextView.setText("");
                        }
                    } else if (cell.getAppointStatus() == BizConsts.BookingStatusEnum.COMPLETE.getValue()) {//治疗完成
                        if (begin) {
                            if (!TextUtils.isEmpty(cell.getRehabPackageId())) {
                                holder.ivFlagPackage.setVisibility(View.VISIBLE);
                            }
                            if (cell.isForceFlag) {
                                holder.ivFlagOverlap.setVisibility(View.VISIBLE);
                            }
                            holder.rlView.setBackgroundResource(R.drawable.bg_cell_appoint_done);
                            holder.nameTextView.setText(cell.getContentInfo());
                        } else {
                            holder.rlView.setBackgroundColor(Color.parseColor("#FFF3EE"));
                            holder.nameTextView.setText("");
                        }
                    }
                } else if (patientType != null && patientType == 2) {//门诊患者
                    if (cell.getAppointStatus() == BizConsts.BookingStatusEnum.STARTING.getValue()) {//即将开始
                        if (begin) {
                            if (!TextUtils.isEmpty(cell.getRehabPackageId())) {
                                holder.ivFlagPackage.setVisibility(View.VISIBLE);
                            }
                            if (cell.isForceFlag) {
                                holder.ivFlagOverlap.setVisibility(View.VISIBLE);
                            }
                            holder.rlView.setBackgroundResource(R.drawable.bg_cell_outpatient_appoint_no_arrive);
                            holder.nameTextView.setText(cell.getContentInfo());
                        } else {
                            holder.rlView.setBackgroundColor(Color.parseColor("#F3FAF3"));
                            holder.nameTextView.setText("");
                        }
                    } else if (cell.getAppointStatus() == BizConsts.BookingStatusEnum.NOSTART.getValue()) {//未到
                        if (begin) {
                            if (!TextUtils.isEmpty(cell.getRehabPackageId())) {
                                holder.ivFlagPackage.setVisibility(View.VISIBLE);
                            }
                            if (cell.isForceFlag) {
                                holder.ivFlagOverlap.setVisibility(View.VISIBLE);
                            }
                            holder.rlView.setBackgroundResource(R.drawable.bg_cell_outpatient_appoint_no_arrive);
                            holder.nameTextView.setText(cell.getContentInfo());
                        } else {
                            holder.rlView.setBackgroundColor(Color.parseColor("#F3FAF3"));
                            holder.nameTextView.setText("");
                        }
                    } else if (cell.getAppointStatus() == BizConsts.BookingStatusEnum.COMPLETE.getValue()) {//治疗完成
                        if (begin) {
                            if (!TextUtils.isEmpty(cell.getRehabPackageId())) {
                                holder.ivFlagPackage.setVisibility(View.VISIBLE);
                            }
                            holder.rlView.setBackgroundResource(R.drawable.bg_cell_outpatient_appoint_done);
                            holder.nameTextView.setText(cell.getContentInfo());
                        } else {
                            holder.rlView.setBackgroundColor(Color.parseColor("#E8F6F3"));
                            holder.nameTextView.setText("");
                        }
                    } else if (cell.getAppointStatus() == BizConsts.BookingStatusEnum.FAILED.getValue()) {//失败
                        // A failed booking shows no package or overlap flag, even on the begin
                        // cell.
                        if (begin) {
                            holder.rlView.setBackgroundResource(R.drawable.bg_cell_outpatient_appoint_fail);
                            holder.nameTextView.setText(cell.getContentInfo());
                        } else {
                            holder.rlView.setBackgroundColor(Color.parseColor("#F8FCF3"));
                            holder.nameTextView.setText("");
                        }
                    }
                }
            } else if (cell.getCellStatus() == Cell.Status.REVERSE) {
                holder.statusTextView.setText("");
                holder.ivFlagNew.setVisibility(View.GONE);
                holder.ivFlagOverlap.setVisibility(View.GONE);
                holder.ivFlagPackage.setVisibility(View.GONE);
            } else if (cell.getCellStatus() == Cell.Status.OCCUPY_DONE) {//占位   OCCUPY_DONE  占位已使用
                holder.statusTextView.setText("");
                boolean begin = cell.isBegin();
                int duration = cell.getIntervalTime() / 15;// duration time
                String contentInfo = cell.getContentInfo();
                if (begin) {
                    holder.rlView.setBackgroundResource(R.drawable.bg_cell_occupy_done);
                    holder.nameTextView.setText("");
                    holder.statusTextView.setText(contentInfo);
                } else {
                    holder.rlView.setBackgroundColor(Color.parseColor("#F1F1F1"));
                    holder.nameTextView.setText("");
                    holder.statusTextView.setText("");
                }
                holder.ivFlagNew.setVisibility(View.GONE);
                holder.ivFlagPackage.setVisibility(View.GONE);
                holder.ivFlagOverlap.setVisibility(View.GONE);
                holder.ivFlagNew.setVisibility(View.GONE);
                holder.ivFlagOverlap.setVisibility(View.GONE);
                holder.ivFlagPackage.setVisibility(View.GONE);
            } else {
                holder.rlView.setBackgroundResource(R.drawable.bg_item_white);
                holder.nameTextView.setText("");
                holder.statusTextView.setText("");
                holder.ivFlagNew.setVisibility(View.GONE);
                holder.ivFlagPackage.setVisibility(View.GONE);
                holder.ivFlagOverlap.setVisibility(View.GONE);
            }

            // The handler always returns true, so the long press is consumed even when no listener
            // is set.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnItemLongClickListener != null) {
                        mOnItemLongClickListener.onCellItemLongClick(v, cell);
                    }
                    return true;
                }
            });
            //各种状态中的点击事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {//回调方法
                        mOnItemClickListener.onCellItemClick(v, cell, row, column);
                    }
                }
            });
        }
    }

    /**
     * Only replaces the reference. The row count and header bindings pick it up on the next
     * layout, with no refresh triggered here.
     */
    public void setRoomInfoList(List<ColumnTitle> rooms) {
        this.roomInfoList = rooms;
    }

    /**
     * The cache depends on isCheckedDoctor as it stands at this call. A null or empty list while
     * checked neither saves nor removes, so an older cached list survives.
     */
    public void setDateInfoList(List<RowTitle> dates) {
        this.dateInfoList = dates;
        if (isCheckedDoctor) {//在勾选医生排班时才缓存医生排班日期
            if (dates != null && dates.size() > 0) {
                SPUtils.putListData(mContext, "dateInfoList", dates);
            }
        } else {
            // Unchecked always clears the "dateInfoList" key, even when the given list is
            // non-empty.
            SPUtils.remove(mContext, "dateInfoList");
        }
    }

    //有几个cell格子
    public void setOrdersList(List<List<Cell>> ordersCells) {
        this.ordersList = ordersCells;
    }

    //底部合计
    public void setBottomTotalList(List<String> longs) {
        // Null or empty input is ignored and the previous totals stay, so totals cannot be cleared
        // through this setter.
        if (longs != null && longs.size() > 0) {
            this.bottomInfoList = longs;
        }
    }

    /**
     * Both methods are called together on a single tap of a date header, each with the zero-based
     * index into the date list.
     */
    public interface OnRecyclerViewTopItemClickListener {//顶部日期
        void onTopTitleItemClick(int position);

        void onTopTitleItemLongClick(View view, int position);
    }

    /**
     * Row and column arrive as setOrderView passes them: panel column first, then panel row.
     */
    public interface OnRecyclerViewItemClickListener {//各种状态的点击
        void onCellItemClick(View view, Cell p, int row, int column);
    }

    /**
     * Called on a long press of a bound cell with the Cell captured at bind time.
     */
    public interface OnRecyclerViewItemLongClickListener {
        void onCellItemLongClick(View view, Cell cell);
    }

    /**
     * Only stores the flag. It affects caching from the next setDateInfoList call, not a list that
     * has already been set.
     */
    public void setParam(boolean flag) {
        isCheckedDoctor = flag;
    }
}
