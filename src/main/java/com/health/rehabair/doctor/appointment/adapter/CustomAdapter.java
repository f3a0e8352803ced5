/*
 * Binds appointment data into a spreadsheet-like panel built on BaseExcelPanelAdapter. The panel
 * has a top header of day columns, a left header of time rows, a top-left corner label and a grid
 * of Cell items looked up by column and row. Each cell bind picks colors, drawables, text and flag
 * icons from the Cell's status. For booked cells it also uses the patient type and booking status,
 * and it resets state left over on recycled views first. Cell taps pass a shared 300 ms throttle
 * before reaching OnCellItemClickListener, and header taps reach OnRecyclerViewItemClickListener.
 * Both listeners come from the constructor and can be replaced later through the setters.
 */
package com.health.rehabair.doctor.appointment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.appointment.bean.Cell;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.appointment.bean.ColumnTitle;
import com.health.rehabair.doctor.appointment.bean.RowTitle;
import com.health.rehabair.doctor.scrollablepanel.excelpanel.BaseExcelPanelAdapter;
import com.jalvofen.health.core.domain.constant.BizConsts;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * [适配器]
 */

public class CustomAdapter extends BaseExcelPanelAdapter<RowTitle, ColumnTitle, Cell> {
    /**
     * Minimum gap in milliseconds between two cell taps that both get through, compared with the
     * difference of Calendar millisecond timestamps.
     */
    public static final int MIN_CLICK_TIME = 300;
    /**
     * Time of the last tap that got through. Every cell shares it, so a tap on one cell also
     * blocks a quick tap on any other cell.
     */
    private long lastTime = 0;
    private Context context;

    /**
     * Receives taps on day headers; when null, header taps do nothing.
     */
    private OnRecyclerViewItemClickListener mOnTopTitleItemClickListener = null;

    /**
     * Receives throttled cell taps; when null the call is skipped, but lastTime still advances.
     */
    private OnCellItemClickListener onCellItemClickListener = null;
    private View.OnClickListener blockListener;
    private View.OnLongClickListener blockLongClickListener;


    /**
     * Bound header views read this field at tap time, so replacing it also changes what headers
     * that are already on screen call.
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnTopTitleItemClickListener = listener;
    }

    /**
     * The cell click listeners built in onBindCellViewHolder read this field at tap time, so a
     * replacement takes effect on cells that are already bound.
     */
    public void setOnCellItemClickListener(OnCellItemClickListener listener) {
        onCellItemClickListener = listener;
    }

    /**
     * Keeps all three listeners; the long-click listener is attached unchanged to every bound cell
     * text view.
     */
    public CustomAdapter(Context context, OnCellItemClickListener onCellItemClickListener, OnRecyclerViewItemClickListener clickListener, View.OnLongClickListener longClickListener) {
        super(context);
        this.context = context;
        this.onCellItemClickListener = onCellItemClickListener;
        this.mOnTopTitleItemClickListener = clickListener;
        this.blockLongClickListener = longClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_cell, parent, false);

        return new CellHolder(layout);
    }

    @Override
    public void onBindCellViewHolder(RecyclerView.ViewHolder holder, final int horizontalPosition, final int verticalPosition) {

        // Looks up the Cell first; a holder of another type or a missing Cell returns early and
        // leaves the view as it was last bound.
        Cell cell = getMajorItem(horizontalPosition, verticalPosition);
        if (holder == null || !(holder instanceof CellHolder) || cell == null) {
            return;
        }
        final int horizontalPos = horizontalPosition;
        final int verticalPos = verticalPosition;
        final CellHolder cellHolder = (CellHolder) holder;
        // Both flag icons are hidden on every bind because holders are reused; only the
        // booked-cell branches that check getFirstFlag or isForceFlag show them again.
        cellHolder.ivFlagNew.setVisibility(View.GONE);
        cellHolder.ivFlagOverlap.setVisibility(View.GONE);
        // Stores the bound Cell as the view's tag; the long-click listener set next receives only
        // this view.
        cellHolder.mTvCell.setTag(cell);
        cellHolder.mTvCell.setOnLongClickListener(blockLongClickListener);
        // Each bind builds a new listener that captures this cell's positions. Example: taps at
        // 1000 ms and 1200 ms differ by 200, not above 300, so the second is dropped; a tap at
        // 1301 ms differs by 301, goes through, and lastTime becomes 1301.
        cellHolder.mTvCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTime = Calendar.getInstance().getTimeInMillis();
                if (currentTime - lastTime > MIN_CLICK_TIME) {
                    lastTime = currentTime;
                    if (onCellItemClickListener != null) {
                        onCellItemClickListener.onCellItemClick(v, horizontalPos, verticalPos);
                    }
                }
            }
        });
        // Status 0: in copy-preparation mode the first-flagged cell gets the selection drawable
        // and other cells a flat fill with no text. Otherwise the cell is white with the standard
        // bg_line bottom line.
        if (cell.getStatus() == 0) {//可预约
            if(cell.isPreparingCopy){
                if(cell.isFirst){
                    cellHolder.mTvCell.setBackgroundResource(R.drawable.bg_copy_select_status);
                }else{
                    cellHolder.mTvCell.setBackgroundColor(Color.parseColor("#f2f0f0"));
                    cellHolder.mTvCell.setText("");
                }
            }else{
                cellHolder.mTvCell.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                cellHolder.mViewBottom.setBackgroundColor(context.getResources().getColor(R.color.bg_line));
                cellHolder.mTvCell.setText("");
            }
        } else if (cell.getStatus() == 1) {//1 已预约
            // A booked cell without a patient type is shown blank and returns here, getting none
            // of the styling below.
            Integer patientType = cell.getPatientType();
            if (patientType == null) {
                cellHolder.mTvCell.setBackgroundColor(Color.WHITE);
                cellHolder.mTvCell.setText("");
                return;
            }
            // For both patient types, the first-flagged cell gets the status drawable, the flag
            // icons it qualifies for, the content text and a colored bottom line. Other cells get
            // only the matching fill color and empty text, so only the first-flagged cell shows
            // text.
            boolean first = cell.isFirst();
            // Patient type 1: STARTING and NOSTART render identically with the no-arrive drawable,
            // and COMPLETE switches to the done drawable with its own fill color.
            if (patientType == 1) {//住院
                if (cell.getAppointStatus() == BizConsts.BookingStatusEnum.STARTING.getValue()) {//进行中
                    if (first) {
                        if (cell.getFirstFlag() > 0) {
                            cellHolder.ivFlagNew.setVisibility(View.VISIBLE);
                        }
                        if (cell.isForceFlag) {
                            cellHolder.ivFlagOverlap.setVisibility(View.VISIBLE);
                        }
                        cellHolder.mTvCell.setBackgroundResource(R.drawable.bg_cell_appoint_no_arrive);
                        cellHolder.mViewBottom.setBackgroundColor(Color.parseColor("#FFFAEE"));
                        cellHolder.mTvCell.setText(cell.getContentInfo());
                    } else {
                        cellHolder.mTvCell.setBackgroundColor(Color.parseColor("#FFFAEE"));
                        cellHolder.mTvCell.setText("");
                    }
                } else if (cell.getAppointStatus() == BizConsts.BookingStatusEnum.NOSTART.getValue()) {//未开始
                    if (first) {
                        if (cell.getFirstFlag() > 0) {
                            cellHolder.ivFlagNew.setVisibility(View.VISIBLE);
                        }
                        if (cell.isForceFlag) {
                            cellHolder.ivFlagOverlap.setVisibility(View.VISIBLE);
                        }
                        cellHolder.mTvCell.setBackgroundResource(R.drawable.bg_cell_appoint_no_arrive);
                        cellHolder.mViewBottom.setBackgroundColor(Color.parseColor("#FFFAEE"));
                        cellHolder.mTvCell.setText(cell.getContentInfo());
                    } else {
                        cellHolder.mTvCell.setBackgroundColor(Color.parseColor("#FFFAEE"));
                        cellHolder.mTvCell.setText("");
                    }
                } else if (cell.getAppointStatus() == BizConsts.BookingStatusEnum.COMPLETE.getValue()) {//已完成
                    if (first) {
                        if (cell.getFirstFlag() > 0) {
                            cellHolder.ivFlagNew.setVisibility(View.VISIBLE);
                        }
                        if (cell.isForceFlag) {
                            cellHolder.ivFlagOverlap.setVisibility(View.VISIBLE);
                        }
                        cellHolder.mTvCell.setBackgroundResource(R.drawable.bg_cell_appoint_done);
                        cellHolder.mViewBottom.setBackgroundColor(Color.parseColor("#FFF3EE"));
                        cellHolder.mTvCell.setText(cell.getContentInfo());
                    } else {
                        cellHolder.mTvCell.setBackgroundColor(Color.parseColor("#FFF3EE"));
                        cellHolder.mTvCell.setText("");
                    }
                }

            } else if (patientType == 2) {//门诊
                if (cell.getAppointStatus() == BizConsts.BookingStatusEnum.STARTING.getValue()) {//进行中
                    if (first) {
                        if (cell.getFirstFlag() > 0) {
                            cellHolder.ivFlagNew.setVisibility(View.VISIBLE);
                        }
                        if (cell.isForceFlag) {
                            cellHolder.ivFlagOverlap.setVisibility(View.VISIBLE);
                        }
                        cellHolder.mTvCell.setBackgroundResource(R.drawable.bg_cell_outpatient_appoint_no_arrive);
                        cellHolder.mViewBottom.setBackgroundColor(Color.parseColor("#F3FAF3"));
                        cellHolder.mTvCell.setText(cell.getContentInfo());
                    } else {
                        cellHolder.mTvCell.setBackgroundColor(Color.parseColor("#F3FAF3"));
                        cellHolder.mTvCell.setText("");
                    }
                } else if (cell.getAppointStatus() == BizConsts.BookingStatusEnum.NOSTART.getValue()) {//未开始
                    if (first) {
                        if (cell.getFirstFlag() > 0) {
                            cellHolder.ivFlagNew.setVisibility(View.VISIBLE);
                        }
                        if (cell.isForceFlag) {
                            cellHolder.ivFlagOverlap.setVisibility(View.VISIBLE);
                        }
                        cellHolder.mTvCell.setBackgroundResource(R.drawable.bg_cell_outpatient_appoint_no_arrive);
                        cellHolder.mViewBottom.setBackgroundColor(Color.parseColor("#F3FAF3"));
                        cellHolder.mTvCell.setText(cell.getContentInfo());
                    } else {
                        cellHolder.mTvCell.setBackgroundColor(Color.parseColor("#F3FAF3"));
                        cellHolder.mTvCell.setText("");
                    }
                } else if (cell.getAppointStatus() == BizConsts.BookingStatusEnum.COMPLETE.getValue()) {//已完成
                    if (first) {
                        if (cell.getFirstFlag() > 0) {
                            cellHolder.ivFlagNew.setVisibility(View.VISIBLE);
                        }
                        cellHolder.mTvCell.setBackgroundResource(R.drawable.bg_cell_outpatient_appoint_done);
                        cellHolder.mTvCell.setText(cell.getContentInfo());
                        cellHolder.mViewBottom.setBackgroundColor(Color.parseColor("#E8F6F3"));
                    } else {
                        cellHolder.mTvCell.setBackgroundColor(Color.parseColor("#E8F6F3"));
                        cellHolder.mTvCell.setText("");
                    }
                } else if (cell.getAppointStatus() == BizConsts.BookingStatusEnum.FAILED.getValue()) {//预约失败
                    if (first) {
                        cellHolder.mTvCell.setBackgroundResource(R.drawable.bg_cell_outpatient_appoint_fail);
                        cellHolder.mTvCell.setText(cell.getContentInfo());
                    } else {
                        cellHolder.mTvCell.setBackgroundColor(Color.parseColor("#F8FCF3"));
                        cellHolder.mTvCell.setText("");
                    }
                }
            }
        } else if (cell.getStatus() == 2) {//2 干预
            // Statuses 2 and 3 style every cell the same regardless of isFirst and clear the
            // text.
            cellHolder.mTvCell.setBackgroundResource(R.mipmap.ic_table_have_do_new);
            cellHolder.mTvCell.setText("");
            cellHolder.mViewBottom.setBackgroundColor(context.getResources().getColor(R.color.bg_line));
        } else if (cell.getStatus() == 3) {//3 锁
            cellHolder.mTvCell.setBackgroundColor(Color.parseColor("#CED7DE"));
            cellHolder.mTvCell.setText("");
            cellHolder.mViewBottom.setBackgroundColor(context.getResources().getColor(R.color.bg_line));
        } else if (cell.getStatus() == 4) {//客房预占
            if (cell.isFirst()) {
                cellHolder.mTvCell.setBackgroundResource(R.drawable.bg_cell_occupy_done);
                cellHolder.mViewBottom.setBackgroundColor(Color.parseColor("#F1F1F1"));
                cellHolder.mTvCell.setText(cell.getContentInfo());
            } else {
                cellHolder.mTvCell.setBackgroundColor(Color.parseColor("#F1F1F1"));
                cellHolder.mViewBottom.setBackgroundColor(Color.parseColor("#F1F1F1"));
                cellHolder.mTvCell.setText("");
            }
        } else {
            // Any other status repeats the status 0 copy-preparation styling, but its plain
            // fallback is white without resetting the bottom line.
            if(cell.isPreparingCopy){
                if(cell.isFirst){
                    cellHolder.mTvCell.setBackgroundResource(R.drawable.bg_copy_select_status);
                }else{
                    cellHolder.mTvCell.setBackgroundColor(Color.parseColor("#f2f0f0"));
                    cellHolder.mTvCell.setText("");
                }
            }else{
                cellHolder.mTvCell.setBackgroundColor(Color.WHITE);
                cellHolder.mTvCell.setText("");
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateTopViewHolder(ViewGroup parent, int viewType) {

        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_top_header_item, parent, false);
        return new TopHolder(layout);
    }

    @Override
    public void onBindTopViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // A holder of another type or a missing top item returns early without binding.
        RowTitle topItem = getTopItem(position);
        if (null == holder || !(holder instanceof TopHolder) || topItem == null) {
            return;
        }
        TopHolder topHolder = (TopHolder) holder;
        // A named header is a plain label. Its click listener is cleared because a recycled view
        // may still hold one from a date binding.
        if (!TextUtils.isEmpty(topItem.getName())) {
            topHolder.mTvRowTitle.setText(topItem.getName());
            topHolder.mTvRowTitle.setOnClickListener(null);
            topHolder.mTvRowTitle.setTextColor(Color.parseColor("#333333"));
        } else {
            // A nameless header shows its date value. It is colored main_bg when getDateString
            // equals today formatted as yyyy-MM-dd, so the date string must use that same pattern
            // to ever match.
            topHolder.mTvRowTitle.setText(topItem.getDateValue());
            SimpleDateFormat dateFm = new SimpleDateFormat("yyyy-MM-dd");
            String date = dateFm.format(new Date());
            if (date.equals(topItem.getDateString())) {
                topHolder.mTvRowTitle.setTextColor(context.getResources().getColor(R.color.main_bg));
            } else {
                topHolder.mTvRowTitle.setTextColor(Color.parseColor("#333333"));
            }
            // One tap calls onTopTitleItemClick and then onTopTitleItemLongClick, both with the
            // position captured when this header was bound.
            topHolder.mTvRowTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnTopTitleItemClickListener != null) {
                        mOnTopTitleItemClickListener.onTopTitleItemClick(position);
                        mOnTopTitleItemClickListener.onTopTitleItemLongClick(v, position);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateLeftViewHolder(ViewGroup parent, int viewType) {

        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_left_header_item, parent, false);
        return new LeftHolder(layout);
    }

    @Override
    public void onBindLeftViewHolder(RecyclerView.ViewHolder holder, int position) {

        ColumnTitle leftItem = getLeftItem(position);
        if (null == holder || !(holder instanceof LeftHolder) || leftItem == null) {
            return;
        }
        LeftHolder leftHolder = (LeftHolder) holder;
        String time = leftItem.getTime();
        if (!TextUtils.isEmpty(time)) {
            // The part after the first colon is treated as the minutes. Inside the list,
            // on-the-hour times show in full; other times show only ":" plus the minutes, or
            // nothing if the minutes contain a 5. Example: at a middle row 08:30 gives ":30",
            // 08:15, 08:45 and 08:50 give an empty label, and 08:00 stays 08:00.
            String str = time.split(":")[1];
            // leftData is the row list kept by the base adapter; row 0 and row size-1 always keep
            // the full time text.
            if (!str.equals("00") && position > 0 && position < leftData.size() - 1) {
                if (str.contains("5")) {
                    time = "";
                } else {
                    time = ":" + str;
                }
            }
            leftHolder.mTvColTitle.setText(time);
        } else {
            // Rows without a time fall back to the item's name when one is set.
            if (!TextUtils.isEmpty(leftItem.getName())) {
                leftHolder.mTvColTitle.setText(leftItem.getName());
            }
        }
    }

    @Override
    public View onCreateTopLeftView() {
        // Builds the corner label from the first top item and keeps its text view in the inherited
        // mTvTitle field. A nameless item's yyyy-MM-dd date string is reparsed into the year, a
        // line break, then the two-digit month followed by 月. A parse failure gives an empty
        // label, and a named item shows its date string rather than its name.
        View view = LayoutInflater.from(context).inflate(R.layout.table_top_header_item, null);
        mTvTitle = view.findViewById(R.id.tv_row_title);
        RowTitle topItem = getTopItem(0);
        if (TextUtils.isEmpty(topItem.getName())) {
            try {
                SimpleDateFormat dateFm = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat format = new SimpleDateFormat("yyyy\nMM月");
                String ymString = format.format(dateFm.parse(topItem.getDateString()));
                mTvTitle.setText(ymString);
            } catch (Exception e) {
                mTvTitle.setText("");
            }
        } else {
            mTvTitle.setText(topItem.getDateString());
        }
        return view;
    }

    /**
     * [单元格item]
     */
    static class CellHolder extends RecyclerView.ViewHolder {
        public TextView mTvCell;
        public View mViewBottom;
        public View mViewRight;
        /**
         * Flag icons shown only on first-flagged booked cells; onBindCellViewHolder hides both at
         * the start of every bind.
         */
        private ImageView ivFlagNew;
        private ImageView ivFlagOverlap;

        public CellHolder(View itemView) {
            super(itemView);
            mTvCell = (TextView) itemView.findViewById(R.id.tv_cell);
            mViewBottom = itemView.findViewById(R.id.view_bottom);
            mViewRight = itemView.findViewById(R.id.view_right);
            ivFlagNew = itemView.findViewById(R.id.iv_flag_new);
            ivFlagOverlap = itemView.findViewById(R.id.iv_flag_overlap);
        }
    }

    /**
     * [顶部item]
     */
    static class TopHolder extends RecyclerView.ViewHolder {
        public TextView mTvRowTitle;

        public TopHolder(View itemView) {
            super(itemView);
            mTvRowTitle = (TextView) itemView.findViewById(R.id.tv_row_title);
        }
    }

    /**
     * [左侧item]
     */
    static class LeftHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout root;
        public final TextView mTvColTitle;

        public LeftHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView.findViewById(R.id.root);
            mTvColTitle = (TextView) itemView.findViewById(R.id.tv_col_title);
        }
    }

    static class BottomHolder extends RecyclerView.ViewHolder {
        public TextView mTvBottom;

        public BottomHolder(View itemView) {
            super(itemView);
            mTvBottom = (TextView) itemView.findViewById(R.id.tv_bottom);
        }
    }

    /**
     * horizontalPosition is the column and verticalPosition the row, in the same order as passed
     * to getMajorItem.
     */
    public interface OnCellItemClickListener {
        void onCellItemClick(View view, int horizontalPosition, int verticalPosition);
    }

    /**
     *  [顶部item点击事件]
     */
    public interface OnRecyclerViewItemClickListener {

        void onTopTitleItemClick(int position);

        void onTopTitleItemLongClick(View view, int pos);
    }
}
