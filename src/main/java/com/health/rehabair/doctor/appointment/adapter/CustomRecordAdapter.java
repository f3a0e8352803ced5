/*
 * Feeds a record grid through BaseExcelPanelAdapterDemo. Top items are date strings shown as month
 * and day, and left items are TaskItemInfo rows labelled by name plus a morning or afternoon tag
 * taken from the start time. Body cells show each Cell's content text, and the bottom row shows a
 * value followed by U. Bound cells carry their Cell as the view tag and share one click listener,
 * while empty positions are cleared so recycled views stop reacting. The top-left corner is a
 * fixed heading, and the bottom-left view is built hidden.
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
import com.health.client.common.utils.ScreenUtils;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.view.excelpanel.BaseExcelPanelAdapterDemo;
import com.jalvofen.health.core.domain.task.TaskItemInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomRecordAdapter extends BaseExcelPanelAdapterDemo<String, TaskItemInfo, Cell, String> {

    int mNumberOfVisibleDays = 5;

    private Context context;
    private View.OnClickListener blockListener;
    private final int screenWidth;

    public CustomRecordAdapter(Context context,View.OnClickListener listener) {
        super(context);
        this.context=context;
        this.blockListener=listener;
        screenWidth = ScreenUtils.getScreenWidth(context);
    }


    static class CellHolder extends RecyclerView.ViewHolder {
        public TextView mTvCell;
        public View mViewBottom;
        public View mViewRight;

        public CellHolder(View itemView) {
            super(itemView);
            mTvCell = (TextView) itemView.findViewById(R.id.tv_cell_record);
            mViewBottom = itemView.findViewById(R.id.view_bottom);
            mViewRight = itemView.findViewById(R.id.view_right);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_cell_record, parent, false);

        return new CellHolder(itemView);
    }

    @Override
    public void onBindCellViewHolder(RecyclerView.ViewHolder holder, int vPosition, int hPosition) {
        Cell cell = getMajorItem(vPosition, hPosition);
        // A foreign holder type returns at once; a null cell is handled separately below because
        // it must still clear the recycled view.
        if(holder == null || !(holder instanceof CellHolder)){
            return;
        }
        // Tag, listener and text are all cleared, so a view reused from a filled position neither
        // shows old content nor passes an old Cell to the click listener.
        if(cell == null){
            ((CellHolder) holder).mTvCell.setTag(null);
            ((CellHolder) holder).mTvCell.setOnClickListener(null);
            ((CellHolder) holder).mTvCell.setText("");
            return;
        }

        CellHolder cellHolder = (CellHolder) holder;

        cellHolder.mTvCell.setTag(cell);
        cellHolder.mTvCell.setOnClickListener(blockListener);
        String content = cell.getContentInfo();
        cellHolder.mTvCell.setText(content);
    }


    static class TopHolder extends RecyclerView.ViewHolder {
        public TextView mTvRowTitle;

        public TopHolder(View itemView) {
            super(itemView);
            mTvRowTitle = (TextView) itemView.findViewById(R.id.tv_row_title);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateTopViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_top_header_item_record, parent, false);

        return new TopHolder(itemView);
    }

    @Override
    public void onBindTopViewHolder(RecyclerView.ViewHolder holder, int hPosition) {
        String time = getTopItem(hPosition);
        if(holder == null || !(holder instanceof TopHolder) || time == null){
            return;
        }

        TopHolder topHolder = (TopHolder) holder;
        // 只显示 MM-dd 部分
        String month_date = time.substring(5,10);
        // substring(5, 10) relies on the yyyy-MM-dd prefix, where positions 5 to 9 hold MM-dd; a
        // string shorter than 10 characters throws StringIndexOutOfBoundsException.
        topHolder.mTvRowTitle.setText(month_date);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String format = sdf.format(new Date());

        topHolder.mTvRowTitle.setTextColor(Color.parseColor("#333333"));
    }

    static class LeftHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final TextView mTvColTitle;
        public final TextView tv_am_pm;

        public LeftHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            mTvColTitle = (TextView) itemView.findViewById(R.id.tv_col_title);
            tv_am_pm = (TextView) itemView.findViewById(R.id.tv_am_pm);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateLeftViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_left_header_item_record, parent, false);
        return new LeftHolder(itemView);
    }

    @Override
    public void onBindLeftViewHolder(RecyclerView.ViewHolder holder, int position) {
        TaskItemInfo colTitle = getLeftItem(position);
        int left_count = getLeftItemCount();
        if(holder == null || !(holder instanceof LeftHolder) || colTitle == null){
            return;
        }

        LeftHolder leftHolder = (LeftHolder) holder;

        String starttime = colTitle.getStartTime();

        // The start time must be a date and a time separated by a space, with at least HH:mm in
        // the time part. For a time of 13:30:00 the hour is 13 and the minute 30, giving the
        // afternoon label; 12:00 stays morning and 12:01 becomes afternoon.
        String[] start = starttime.split(" ");
        String date_time = start[0];
        String time = start[1].substring(0,5);
        String[] h_m = time.split(":");
        int hour = Integer.parseInt(h_m[0]);
        int minute = Integer.parseInt(h_m[1]);
        // 12:00 及以前算上午
        if (hour>=12 && !(hour == 12 && minute == 0)){
            leftHolder.tv_am_pm.setText("下午");
        }else{
            leftHolder.tv_am_pm.setText("上午");
        }
        String name = colTitle.getName();

        // An empty or null name writes an empty string, so a recycled row does not keep the
        // previous task's name.
        if(!(TextUtils.isEmpty(name))) {

            leftHolder.mTvColTitle.setText(name);
        }else{
            leftHolder.mTvColTitle.setText("");
        }

    }

    static class BottomHolder extends RecyclerView.ViewHolder {
        public TextView mTvRowTitle;

        public BottomHolder(View itemView) {
            super(itemView);
            mTvRowTitle = (TextView) itemView.findViewById(R.id.tv_row_title);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateBottomViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.table_bottom_item_record, parent, false);

        return new BottomHolder(itemView);
    }

    @Override
    public void onBindBottomViewHolder(RecyclerView.ViewHolder holder, int hPosition) {
        String bottomName = getBottomItem(hPosition);
        
        BottomHolder bottomHolder = (BottomHolder) holder;

        // The value gets a U suffix, so 3 is shown as 3U; an empty or null value blanks the text
        // for the same recycling reason.
        if (!(TextUtils.isEmpty(bottomName))) {
            bottomHolder.mTvRowTitle.setText(bottomName + "U");
        }else{
            bottomHolder.mTvRowTitle.setText("");
        }

    }

    @Override
    public View onCreateTopLeftView() {
        View view = LayoutInflater.from(context).inflate(R.layout.table_top_header_item_record, null);
        mTvTitle = (TextView) view.findViewById(R.id.tv_row_title);
        // The corner heading is a fixed label rather than data from the grid.
        mTvTitle.setText("服务项");

        return view;
    }

    @Override
    public View onCreateBottomLeftView() {
        View view = LayoutInflater.from(context).inflate(R.layout.table_bottom_left_record, null);
        // The view is set to GONE, so the bottom-left corner takes no space while a non-null view
        // is still returned.
        view.setVisibility(View.GONE);
        return view;
    }

}
