/*
 * Binds a device-usage grid into a BaseExcelPanelAdapter panel. The panel has day headers on top,
 * times on the left, a year-and-month corner label and Cells looked up by column and row. Day
 * headers and cells get the same computed width, so five day columns share the screen width minus
 * a fixed margin. Cells are styled by status only, and every cell view gets the click listener
 * passed to the constructor.
 */
package com.health.rehabair.doctor.appointment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.appointment.bean.Cell;
import com.health.client.common.appointment.bean.ColTitle;
import com.health.client.common.appointment.bean.RowTitle;
import com.health.client.common.utils.ScreenUtils;
import com.health.client.common.utils.Utils;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.view.excelpanel.BaseExcelPanelAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * [适配器]
 */

public class CustomDeviceAdapter extends BaseExcelPanelAdapter<RowTitle, ColTitle, Cell, String> {
    private Context context;
    private View.OnClickListener blockListener;
    private final int screenWidth;
    /**
     * Number of day columns sharing the screen width. Both width calculations use it, which keeps
     * header columns and cell columns aligned.
     */
    int mNumberOfVisibleDays = 5;

    public CustomDeviceAdapter(final Context context, View.OnClickListener blockListener) {
        super(context);
        this.context = context;
        this.blockListener = blockListener;
        // Screen width from ScreenUtils, read once here and reused for every header and cell
        // width.
        screenWidth = ScreenUtils.getScreenWidth(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateTopViewHolder(final ViewGroup parent, final int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_top_header_item, parent, false);
        // Width is (screen width minus 32dp converted to pixels) divided by 5, using integer
        // division. Example: a 1080 px screen where 32dp is 96 px gives 984 / 5 = 196, dropping 4
        // px.
        final int horizontalMargin = Utils.dp2px(32, context);
        int cellWidth = (screenWidth - horizontalMargin) / mNumberOfVisibleDays;
        layout.getLayoutParams().width = cellWidth;
        return new TopHolder(layout);
    }

    @Override
    public void onBindTopViewHolder(RecyclerView.ViewHolder holder, final int column) {
        RowTitle topItem = getTopItem(column);
        if (null == holder || !(holder instanceof TopHolder) || topItem == null) {
            return;
        }
        TopHolder topHolder = (TopHolder) holder;
        // Shows the date value and colors it main_bg only when the yyyy-MM-dd date string equals
        // today; these headers get no click handling.
        topHolder.mTvRowTitle.setText(topItem.getDateValue());
        SimpleDateFormat dateFm = new SimpleDateFormat("yyyy-MM-dd");
        String date = dateFm.format(new Date());
        if (date.equals(topItem.getDateString())) {
            topHolder.mTvRowTitle.setTextColor(context.getResources().getColor(R.color.main_bg));
        } else {
            topHolder.mTvRowTitle.setTextColor(Color.parseColor("#333333"));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateLeftViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_left_header_item, parent, false);
        return new LeftHolder(layout);
    }

    @Override
    public void onBindLeftViewHolder(RecyclerView.ViewHolder holder, int row) {
        ColTitle leftItem = getLeftItem(row);
        if (null == holder || !(holder instanceof LeftHolder) || leftItem == null) {
            return;
        }
        LeftHolder leftHolder = (LeftHolder) holder;
        String time = leftItem.getTime();
        if (!TextUtils.isEmpty(time)) {
            String str = time.split(":")[1];
            // Every row shows its full time text; minutes are never shortened or hidden.
            leftHolder.mTvColTitle.setText(time);
        }
    }

    @Override
    public View onCreateBottomLeftView() {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateBottomViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindBottomViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public View onCreateTopLeftView() {
        // Always formats the first top item's date string as the year, a line break, the two-digit
        // month and 月. A missing item or an unparsable date ends in the catch, which shows an
        // empty label.
        View view = LayoutInflater.from(context).inflate(R.layout.table_top_header_item, null);
        mTvTitle = view.findViewById(R.id.tv_row_title);
        RowTitle topItem = getTopItem(0);
        try {
            SimpleDateFormat dateFm = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat format = new SimpleDateFormat("yyyy\nMM月");
            String ymString = format.format(dateFm.parse(topItem.getDateString()));
            mTvTitle.setText(ymString);
        } catch (Exception e) {
            mTvTitle.setText("");
        }
        return view;
    }

    @Override
    public RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        final int horizontalMargin = Utils.dp2px(32, context);
        // Same width formula as the top header, so each cell column lines up under its day.
        int cellWidth = (screenWidth - horizontalMargin) / mNumberOfVisibleDays;
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_device_use_cell, parent, false);
        layout.getLayoutParams().width = cellWidth;
        return new CellHolder(layout);
    }


    @Override
    public void onBindCellViewHolder(RecyclerView.ViewHolder holder, final int column, final int row) {
        Cell cell = getMajorItem(column, row);
        if (holder == null || !(holder instanceof CellHolder) || cell == null) {
            return;
        }
        // Every branch sets the margins explicitly, because a recycled holder may still carry the
        // 2dp margins of a booked cell.
        final CellHolder cellHolder = (CellHolder) holder;
        // Every cell gets the constructor's click listener, and the view passed to it carries the
        // bound Cell as its tag.
        cellHolder.mTvCell.setTag(cell);
        cellHolder.mTvCell.setOnClickListener(blockListener);
        // Status 1: the first-flagged cell gets the drawable, the content text and 2dp margins on
        // the left, top and right. Other cells keep only the left and right margins with a flat
        // fill, so the top gap appears only above the first cell.
        if (cell.getStatus() == 1) {//1 已预约
            cellHolder.mTvCell.setText("");
            if (cell.isFirst()) {
                cellHolder.mTvCell.setBackgroundResource(R.drawable.bg_cell_device_use);
                Utils.setMargins(cellHolder.mTvCell, Utils.dp2px(2f, context), Utils.dp2px(2f, context), Utils.dp2px(2f, context), 0);
                cellHolder.mTvCell.setText(cell.getContentInfo());
            } else {
                cellHolder.mTvCell.setBackgroundColor(Color.parseColor("#AFBFE78D"));
                Utils.setMargins(cellHolder.mTvCell, Utils.dp2px(2f, context), 0, Utils.dp2px(2f, context), 0);
                cellHolder.mTvCell.setText("");
            }
        } else if (cell.getStatus() == 3) {//3 锁
            cellHolder.mTvCell.setText("");
            cellHolder.mTvCell.setBackgroundColor(Color.parseColor("#CED7DE"));
            Utils.setMargins(cellHolder.mTvCell, 0, 0, 0, 0);
            cellHolder.mViewBottom.setBackgroundColor(Color.parseColor("#CED7DE"));
        } else {
            cellHolder.mTvCell.setText("");
            cellHolder.mTvCell.setBackgroundColor(Color.WHITE);
            Utils.setMargins(cellHolder.mTvCell, 0, 0, 0, 0);
            cellHolder.mViewBottom.setBackgroundColor(context.getResources().getColor(R.color.grid_line));
        }
    }

    /**
     * [单元格item]
     */
    static class CellHolder extends RecyclerView.ViewHolder {
        public TextView mTvCell;
        public View mViewBottom;
        public View mViewRight;

        public CellHolder(View itemView) {
            super(itemView);
            mTvCell = (TextView) itemView.findViewById(R.id.tv_cell);
            mViewBottom = itemView.findViewById(R.id.view_bottom);
            mViewRight = itemView.findViewById(R.id.view_right);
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
        public final View root;
        public final TextView mTvColTitle;

        public LeftHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            mTvColTitle = (TextView) itemView.findViewById(R.id.tv_col_title);
        }
    }

}
