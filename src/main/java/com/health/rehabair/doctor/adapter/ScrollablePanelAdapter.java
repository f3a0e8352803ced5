/*
 * Feeds a two-dimensional scrolling panel in which row 0 and column 0 are headers and every other
 * position shows a Cell from ordersList. getItemViewType sorts a (column, row) position into one
 * of four kinds. onCreateViewHolder inflates the layout for that kind, and onBindViewHolder sends
 * the holder to setRoomView, setDateView or setOrderView. The three data lists are handed in
 * through setters and read only at bind time. Cell binding picks the background, text and flag
 * icons from the cell status, patient type, appointment status and isBegin, and it wires click and
 * long-click callbacks to the registered listeners.
 */
package com.health.rehabair.doctor.adapter;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.appointment.bean.Cell;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.appointment.bean.ColumnTitle;
import com.health.rehabair.doctor.appointment.bean.RowTitle;
import com.health.rehabair.doctor.week.PanelAdapter;
import com.jalvofen.health.core.domain.constant.BizConsts;

import java.util.ArrayList;
import java.util.List;

/**
 * ScrollablePanel数据适配器
 */
public class ScrollablePanelAdapter extends PanelAdapter {

    /**
     * Log tag for the timing messages written in onBindViewHolder.
     */
    private static final String TAG = "ScrollablePanel";
    /**
     * View type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder, so the values must stay distinct.
     */
    private static final int ROOM_TYPE = 0;
    private static final int DATE_TYPE = 1;
    private static final int ORDER_TYPE = 2;
    private static final int TITLE_TYPE = 4;

    /**
     * Read when a tap happens, not when the cell is bound, so a listener set after binding still
     * receives taps; if it is null the tap does nothing.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener;

    private OnRecyclerViewItemLongClickListener mOnItemLongClickListener;

    /*
     * 第一行的数据
     * */
    private List<ColumnTitle> roomInfoList = new ArrayList<>();

    /*
     * 第一列的日期数据(日期+星期)
     * */
    private List<RowTitle> dateInfoList = new ArrayList<>();
    /**
     * Cell grid indexed as [row - 1][column - 1] in panel coordinates; null entries are allowed
     * and drawn blank.
     */
    private List<List<Cell>> ordersList = new ArrayList<>();


    public void setOnItemClickListener(OnRecyclerViewItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Registers the long-press callback; like the click listener, it is looked up only when the
     * press happens.
     */
    public void setmOnItemLongClickListener(OnRecyclerViewItemLongClickListener mOnItemLongClickListener) {
        this.mOnItemLongClickListener = mOnItemLongClickListener;
    }

    /**
     * row and col passed to onCellItemClick are panel coordinates that include the header offset,
     * so the matching data index is row - 1 and col - 1.
     */
    public interface OnRecyclerViewItemClickListener {
        /**
         * 作为Item的回调
         *
         * @param view  当前Item
         * @param table 当前Cell
         * @param row   列表进行到第几行
         * @param col   列
         */
        void onCellItemClick(View view, Cell table, int row, int col);
    }

    /**
     * Receives only the cell, without its position.
     */
    public interface OnRecyclerViewItemLongClickListener {
        /**
         * 作为Item的回调
         *
         * @param view  当前Item
         * @param table 当前Cell
         */
        void onCellItemLongClick(View view, Cell table);
    }

    /**
     * One more than roomInfoList for the header; for example, three entries give 4.
     */
    @Override
    public int getRowCount() {
        return roomInfoList.size() + 1;
    }

    /**
     * One more than dateInfoList for the header; for example, seven entries give 8.
     */
    @Override
    public int getColumnCount() {
        return dateInfoList.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int column, int row) {

        // Measures how long getItemViewType takes and logs it; the timing has no effect on what is
        // displayed.
        long l = SystemClock.uptimeMillis();
        Log.d(TAG, "SystemClock.uptimeMillis() 100: " + l);
        final int type = getItemViewType(column, row);
        long l1 = SystemClock.uptimeMillis();
        Log.d(TAG, "SystemClock.uptimeMillis() 101: " + l1);
        Log.d(TAG, " getItemViewType" + " l1-l 差: " + (l1 - l));

        // Each cast depends on onCreateViewHolder having built the holder class for the same view
        // type; TITLE_TYPE binds nothing, so that corner shows its layout unchanged.
        switch (type) {
            case ROOM_TYPE:
                setRoomView(column, (RoomViewHolder) holder);
                break;
            case DATE_TYPE:
                setDateView(row, (DateViewHolder) holder);
                break;
            case ORDER_TYPE:
                // Same timing log wrapped around setOrderView.
                long l2 = SystemClock.uptimeMillis();
                Log.d(TAG, "SystemClock.uptimeMillis() 100: " + l2);
                setOrderView(row, column, (OrderViewHolder) holder);
                long l3 = SystemClock.uptimeMillis();
                Log.d(TAG, "SystemClock.uptimeMillis() 101: " + l3);
                Log.d(TAG, " setOrderView" + " l1-l 差: " + (l3 - l2));

                break;
            case TITLE_TYPE:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder class returned for each type must match the cast made for that type in
        // onBindViewHolder.
        switch (viewType) {
            case ROOM_TYPE:
                return new RoomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_room_info, parent, false));
            case DATE_TYPE:
                return new DateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_date_info, parent, false));
            case ORDER_TYPE:
                return new OrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_order_info, parent, false));
            case TITLE_TYPE:
                return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_title, parent, false));
        }

        // Any view type outside the four known codes falls back to an order cell.
        return new OrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_order_info, parent, false));
    }

    /*
     *绑定每一行的日期标题
     * */
    private void setDateView(int row, DateViewHolder holder) {

        // Panel row 1 reads dateInfoList[0]; the date value goes to the date view and the date
        // string to the week view.
        RowTitle dateInfo = dateInfoList.get(row - 1);
        if (dateInfo != null && row > 0) {
            holder.dateTextView.setText(dateInfo.getDateValue());
            holder.weekTextView.setText(dateInfo.getDateString());
        }
    }

    /*
     *创建每一列的房间标题
     * */
    private void setRoomView(int column, RoomViewHolder holder) {
        // Panel column 1 reads roomInfoList[0]; getName fills the room-type view and getTime fills
        // the room-name view.
        ColumnTitle roomInfo = roomInfoList.get(column - 1);
        if (roomInfo != null && column > 0) {
            holder.roomTypeTextView.setText(roomInfo.getName());
            holder.roomNameTextView.setText(roomInfo.getTime());
        }
    }


    /**
     * Panel coordinates include the header row and column. For example, row 1, column 1 reads
     * ordersList[0][0]. A null cell is shown blank and gets no click handlers.
     */
    private void setOrderView(int row, int column, OrderViewHolder holder) {
        // With an empty grid it returns before touching the holder, so the holder keeps whatever
        // it showed when last bound.
        if (ordersList != null && ordersList.size() == 0) {
            return;
        }
        final Cell cell = ordersList.get(row - 1).get(column - 1);
        if (cell != null) {
            // In copy preparation, the cell marked isFirst gets the selection drawable and the
            // other cells get a light grey fill; outside copy preparation a blank cell is plain
            // white.
            if (cell.getCellStatus() == Cell.Status.APPOINT_BLANK) { //空白
                if (cell.isPreparingCopy) { //复制预约
                    if (cell.isFirst) {
                        holder.rlView.setBackgroundResource(R.drawable.bg_copy_select_status);
                    } else {
                        holder.rlView.setBackgroundColor(Color.parseColor("#f2f0f0"));
                    }
                    holder.nameTextView.setText("");
                    holder.statusTextView.setText("");
                } else { //空白
                    holder.rlView.setBackgroundResource(R.drawable.bg_item_white);
                    holder.nameTextView.setText("");
                    holder.statusTextView.setText("");
                }
                // All three flags are hidden because holders are recycled and may still show flags
                // from an earlier cell.
                holder.ivFlagNew.setVisibility(View.GONE);
                holder.ivFlagOverlap.setVisibility(View.GONE);
                holder.ivFlagPackage.setVisibility(View.GONE);

            } else if (cell.getCellStatus() == Cell.Status.APPOINT_NOT) { //锁定
                holder.nameTextView.setText("");
                holder.statusTextView.setText("");
                holder.rlView.setBackgroundResource(R.mipmap.ic_table_have_do_new);
                holder.ivFlagNew.setVisibility(View.GONE);
                holder.ivFlagOverlap.setVisibility(View.GONE);

            } else if (cell.getCellStatus() == Cell.Status.APPOINT_DONE) {

                // showBlank clears text and flags first, so the branches below only turn flags on;
                // a patient type or appointment status that matches no branch keeps this no-arrive
                // background and the content text.
                showBlank(holder);
                holder.rlView.setBackgroundResource(R.drawable.bg_cell_appoint_no_arrive);
                holder.nameTextView.setText(cell.getContentInfo());
                // A null patient type gets no patient-specific styling.
                Integer patientType = cell.getPatientType();

                // When isBegin is true the cell shows its content text and flags; when false it
                // gets only a flat tint with an empty name.
                boolean isBegin = cell.isBegin();
                // Patient type 1 handles three appointment statuses: STARTING and NOSTART share
                // the no-arrive look, and COMPLETE uses the done drawable and its own tint.
                if (patientType != null && patientType == 1) {
                    if(cell.getAppointStatus().intValue() == BizConsts.BookingStatusEnum.STARTING.getValue()){
                        if (isBegin) {
                            // The package flag appears only when the cell has a non-empty rehab
                            // package id.
                            if (!TextUtils.isEmpty(cell.getRehabPackageId())) {
                                holder.ivFlagPackage.setVisibility(View.VISIBLE);
                            }

                            // isForceFlag switches on the overlap flag.
                            if (cell.isForceFlag) {

                                holder.ivFlagOverlap.setVisibility(View.VISIBLE);
                            }

                            holder.rlView.setBackgroundResource(R.drawable.bg_cell_appoint_no_arrive);
                            holder.nameTextView.setText(cell.getContentInfo());
                        }else{
                            holder.rlView.setBackgroundColor(Color.parseColor("#FFFAEE"));
                            holder.nameTextView.setText("");

                        }
                    }else if(cell.getAppointStatus().intValue() == BizConsts.BookingStatusEnum.NOSTART.getValue()){
                        if (isBegin) {
                            if (!TextUtils.isEmpty(cell.getRehabPackageId())) {
                                holder.ivFlagPackage.setVisibility(View.VISIBLE);
                            }

                            if (cell.isForceFlag) {

                                holder.ivFlagOverlap.setVisibility(View.VISIBLE);
                            }

                            holder.rlView.setBackgroundResource(R.drawable.bg_cell_appoint_no_arrive);
                            holder.nameTextView.setText(cell.getContentInfo());
                        }else{
                            holder.rlView.setBackgroundColor(Color.parseColor("#FFFAEE"));
                            holder.nameTextView.setText("");
                        }
                    }else  if(cell.getAppointStatus().intValue() == BizConsts.BookingStatusEnum.COMPLETE.getValue()){
                        //已完成
                        if (isBegin) {
                            if (!TextUtils.isEmpty(cell.getRehabPackageId())) {
                                holder.ivFlagPackage.setVisibility(View.VISIBLE);
                            }

                            if (cell.isForceFlag) {

                                holder.ivFlagOverlap.setVisibility(View.VISIBLE);
                            }

                            holder.rlView.setBackgroundResource(R.drawable.bg_cell_appoint_done);
                            holder.nameTextView.setText(cell.getContentInfo());
                        }else{
                            holder.rlView.setBackgroundColor(Color.parseColor("#FFF3EE"));
                            holder.nameTextView.setText("");
                        }
                    }

                }else if (patientType != null && patientType == 2){
                    if(cell.getAppointStatus().intValue() == BizConsts.BookingStatusEnum.STARTING.getValue()){
                        if (isBegin) {
                            if (!TextUtils.isEmpty(cell.getRehabPackageId())) {
                                holder.ivFlagPackage.setVisibility(View.VISIBLE);
                            }

                            if (cell.isForceFlag) {

                                holder.ivFlagOverlap.setVisibility(View.VISIBLE);
                            }

                            holder.rlView.setBackgroundResource(R.drawable.bg_cell_outpatient_appoint_no_arrive);
                            holder.nameTextView.setText(cell.getContentInfo());
                        }else{
                            holder.rlView.setBackgroundColor(Color.parseColor("#F3FAF3"));
                            holder.nameTextView.setText("");

                        }
                    }else if(cell.getAppointStatus().intValue() == BizConsts.BookingStatusEnum.NOSTART.getValue()){
                        if (isBegin) {
                            if (!TextUtils.isEmpty(cell.getRehabPackageId())) {
                                holder.ivFlagPackage.setVisibility(View.VISIBLE);
                            }

                            if (cell.isForceFlag) {

                                holder.ivFlagOverlap.setVisibility(View.VISIBLE);
                            }

                            holder.rlView.setBackgroundResource(R.drawable.bg_cell_outpatient_appoint_no_arrive);
                            holder.nameTextView.setText(cell.getContentInfo());
                        }else{
                            holder.rlView.setBackgroundColor(Color.parseColor("#F3FAF3"));
                            holder.nameTextView.setText("");
                        }
                    }else if(cell.getAppointStatus().intValue() == BizConsts.BookingStatusEnum.COMPLETE.getValue()){
                        //已完成
                        if (isBegin) {
                            if (!TextUtils.isEmpty(cell.getRehabPackageId())) {
                                holder.ivFlagPackage.setVisibility(View.VISIBLE);
                            }

                            holder.rlView.setBackgroundResource(R.drawable.bg_cell_outpatient_appoint_done);
                            holder.nameTextView.setText(cell.getContentInfo());
                        }else{
                            holder.rlView.setBackgroundColor(Color.parseColor("#E8F6F3"));
                            holder.nameTextView.setText("");
                        }
                    }else if(cell.getAppointStatus().intValue() == BizConsts.BookingStatusEnum.FAILED.getValue()){
                        if (isBegin) {
                            holder.rlView.setBackgroundResource(R.drawable.bg_cell_outpatient_appoint_fail);
                            holder.nameTextView.setText(cell.getContentInfo());
                        }else{
                            holder.rlView.setBackgroundColor(Color.parseColor("#F8FCF3"));
                            holder.nameTextView.setText("");
                        }
                    }

                }

            } else if (cell.getCellStatus() == Cell.Status.REVERSE) {
                // A REVERSE cell is drawn exactly like an empty one.
                showBlank(holder);

            } else if (cell.getCellStatus() == Cell.Status.OCCUPY_DONE) {
                // An occupied cell shows its content in the status view, not the name view, and
                // only when isBegin is true; otherwise the whole cell is a grey fill.
                holder.statusTextView.setText("");

                boolean isBegin = cell.isBegin();
                int intervalTime = cell.getIntervalTime();
                String contentInfo = cell.getContentInfo();
                // Integer division by 15: an interval of 45 gives 3, and an interval of 50 also
                // gives 3.
                int heightNum = intervalTime / 15;

                if (isBegin) {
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
            } else {
                // Any status not matched above is drawn blank, but it still gets click handlers
                // below.
                showBlank(holder);
            }

            // Listeners are replaced on every bind because holders are recycled, and each closure
            // captures this bind's cell. Returning true consumes the long press, so the click
            // listener does not also fire, even when no long-click listener is registered.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnItemLongClickListener != null) {
                        mOnItemLongClickListener.onCellItemLongClick(v,cell);
                    }

                    return true;
                }
            });
            //点击事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // Passes panel coordinates, not list indexes.
                        mOnItemClickListener.onCellItemClick(v, cell, row, column);
                    }
                }
            });
        } else {
            showBlank(holder);
            // Clearing both listeners stops a recycled holder from reporting the cell it showed
            // before.
            holder.itemView.setOnLongClickListener(null);
            holder.itemView.setOnClickListener(null);
        }

    }

    /** A white cell with no text and no flags. */
    private void showBlank(OrderViewHolder holder) {
        // Uses the same white drawable as an ordinary blank cell.
        holder.rlView.setBackgroundResource(R.drawable.bg_item_white);
        holder.nameTextView.setText("");
        holder.statusTextView.setText("");
        holder.ivFlagNew.setVisibility(View.GONE);
        holder.ivFlagPackage.setVisibility(View.GONE);
        holder.ivFlagOverlap.setVisibility(View.GONE);
    }

    /**
     * Replaces the list by reference and triggers no refresh; the new data appears only when the
     * panel binds again.
     */
    public void setRoomInfoList(List<ColumnTitle> roomInfoList) {
        this.roomInfoList = roomInfoList;
    }

    public void setDateInfoList(List<RowTitle> dateInfoList) {
        this.dateInfoList = dateInfoList;
    }

    public void setOrdersList(List<List<Cell>> ordersList) {
        this.ordersList = ordersList;
    }

    /**
     * Arguments come as (column, row): (0, 0) gives TITLE_TYPE, (2, 0) gives ROOM_TYPE, (0, 3)
     * gives DATE_TYPE and (2, 3) gives ORDER_TYPE.
     */
    @Override
    public int getItemViewType(int column, int row) {
        if (row == 0 && column == 0) {
            return TITLE_TYPE;
        } else if (row == 0) {
            return ROOM_TYPE;
        } else if (column == 0) {
            return DATE_TYPE;
        } else {
            return ORDER_TYPE;
        }
    }

    /**
     * Holds the corner cell; its text view is looked up but never written here.
     */
    private static class TitleViewHolder extends RecyclerView.ViewHolder {

        public TextView titleTextView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.title);
        }
    }

    /**
     * Header cell for the first row, with two text views filled by setRoomView.
     */
    class RoomViewHolder extends RecyclerView.ViewHolder {


        public TextView roomTypeTextView;
        public TextView roomNameTextView;

        public RoomViewHolder(View itemView) {
            super(itemView);
            roomTypeTextView = (TextView) itemView.findViewById(R.id.room_type);
            roomNameTextView = (TextView) itemView.findViewById(R.id.room_name);
        }
    }

    /**
     * Header cell for the first column, with the date and the weekday text.
     */
    public class DateViewHolder extends RecyclerView.ViewHolder {

        public TextView dateTextView;
        public TextView weekTextView;

        public DateViewHolder(View itemView) {
            super(itemView);
            dateTextView = (TextView) itemView.findViewById(R.id.date);
            weekTextView = (TextView) itemView.findViewById(R.id.week);
        }

    }

    /**
     * Body cell: rlView carries the background, the two text views hold the name and the status,
     * and the three image views are the new, overlap and package flags.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rlView;
        public TextView nameTextView;
        public TextView statusTextView;
        public ImageView ivFlagNew;
        public ImageView ivFlagOverlap;
        public ImageView ivFlagPackage;

        public OrderViewHolder(View itemView) {
            super(itemView);
            rlView = (RelativeLayout) itemView.findViewById(R.id.guest_layout);
            statusTextView = (TextView) itemView.findViewById(R.id.status);
            nameTextView = (TextView) itemView.findViewById(R.id.guest_name);
            ivFlagNew = (ImageView) itemView.findViewById(R.id.iv_flag_new);
            ivFlagOverlap = (ImageView) itemView.findViewById(R.id.iv_flag_overlap);
            ivFlagPackage = (ImageView) itemView.findViewById(R.id.iv_package_flag);

        }

    }
}
