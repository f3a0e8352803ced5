/*
 * Adapts a grid of appointment cells for a base excel-panel adapter, whose four type arguments are
 * the top header items (RowTitle), left header items (ColumnTitle), body cells (Cell) and bottom
 * footer values (Integer). The base class creates and binds holders through the paired
 * onCreate/onBind callbacks here, and this class chooses each view's text, colors and click
 * handling. Cell taps pass through a shared 300 ms debounce before reaching the cell listener.
 * Taps on dated top headers reach the top-title listener. Long presses on cells go to the View
 * listener given to the constructor.
 */
package com.health.rehabair.doctor.appointment;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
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
import com.health.rehabair.doctor.view.excelpanel.BaseExcelPanelAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomAdapterNew extends
        BaseExcelPanelAdapter<RowTitle, ColumnTitle, Cell, Integer> {

    private Context context;
    Map<Integer, Integer> integerMap;
    /**
     * 记录选定状态
     */
    public static SparseBooleanArray mSelectedPositions = new SparseBooleanArray();
    /**
     * Static, like the other two collections beside it, so one instance is shared by every adapter
     * and outlives any single adapter.
     */
    public static HashMap<Map<Integer, Integer>, Boolean> isSelected = new HashMap<Map<Integer, Integer>, Boolean>();
    /**
     * 保存选中的cell
     */
    public static Set<Cell> cellSet = new HashSet<>();
    private List<Cell> cellList = new ArrayList<>();
    /**
     * Time in milliseconds of the last cell click that was accepted; one value is shared by all
     * cells, so the debounce is adapter-wide, not per cell.
     */
    private long lastTime = 0;
    public static final int MIN_CLICK_TIME = 300;
    private View.OnClickListener blockListener;
    private OnRecyclerViewItemClickListener mOnTopTitleItemClickListener = null;
    private OnCellItemClickListener onCellItemClickListener = null;
    private View.OnLongClickListener blockLongClickListener;
    private int intervalTime = 15;//间隔

    /**
     * All three listeners may be null; the click handlers check the two typed ones before calling
     * them.
     */
    public CustomAdapterNew(Context context, OnCellItemClickListener onCellItemClickListener, OnRecyclerViewItemClickListener mOnTopTitleItemClickListener, View.OnLongClickListener longClickListener) {
        super(context);
        this.context = context;
        integerMap = new HashMap<>();
        this.onCellItemClickListener = onCellItemClickListener;
        this.mOnTopTitleItemClickListener = mOnTopTitleItemClickListener;
        this.blockLongClickListener = longClickListener;
    }

    /**
     * 日期点击监听器
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        // The header click handler reads this field when the tap happens, so a new listener
        // applies to headers that are already bound without rebinding them.
        this.mOnTopTitleItemClickListener = listener;
    }

    /**
     * table cell点击监听器
     */
    public void setOnCellItemClickListener(OnCellItemClickListener listener) {
        // Cell click handlers read this field at click time, so replacing it takes effect
        // immediately for every visible cell.
        this.onCellItemClickListener = listener;
    }

    /**
     * 在此方法中根据视图类型加载相应的布局文件
     */
    @Override
    public RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_cell, parent, false);
        return new CellHolder(layout);
    }

    /**
     * 视图渲染
     *
     * @param xPosition  相对于Cell区域(非整个表格区域)的x轴位置
     * @param yPosition  相对于Cell区域(非整个表格区域)的y轴位置
     */
    @Override
    public void onBindCellViewHolder(RecyclerView.ViewHolder viewHolder, final int xPosition, final int yPosition) {
        // The base class resolves the body item for these cell-area coordinates; a null item or a
        // holder of another type leaves the view untouched.
        final Cell cell = getMajorItem(xPosition, yPosition);
        // Logs elapsed realtime under a fixed tag to time how long cell binding takes.
        Log.d("TableNewActivity", "SystemClock.elapsedRealtime()4:" + SystemClock.elapsedRealtime());
        if (viewHolder == null || !(viewHolder instanceof CellHolder) || cell == null) {
            return;
        }
        // Records the grid position on the Cell and tags the view with it, so the long-click
        // listener can recover the cell and its coordinates from the view.
        cell.xPosition = xPosition;
        cell.yPosition = yPosition;
        ((CellHolder) viewHolder).mTvCell.setTag(cell);
        ((CellHolder) viewHolder).mTvCell.setOnLongClickListener(blockLongClickListener);
        ((CellHolder) viewHolder).mTvCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts a click only if more than 300 ms have passed since the last accepted
                // one, e.g. clicks at 1000, 1200 and 1301 ms: the first is accepted, 1200 is
                // dropped (200 ms gap), 1301 is accepted (301 ms gap); dropped clicks do not move
                // lastTime.
                long currentTime = Calendar.getInstance().getTimeInMillis();
                if (currentTime - lastTime > MIN_CLICK_TIME) {
                    lastTime = currentTime;
                    if (onCellItemClickListener != null) {
                        // xPosition and yPosition are captured when the cell is bound; the handler
                        // is replaced on every bind, so a recycled view always reports its current
                        // coordinates.
                        onCellItemClickListener.onCellItemClick(v, xPosition, yPosition);
                    }
                }

            }
        });
        // Status 0 in copy-preview mode marks only the cell flagged isFirst with the
        // copy-selection drawable; the other cells of the block are grey and blank, and outside
        // copy mode the cell is plain white.
        if (cell.getStatus() == 0) {
            if (cell.isPreparingCopy) {
                if (cell.isFirst) {
                    ((CellHolder) viewHolder).mTvCell.setBackgroundResource(R.drawable.bg_copy_select_status);
                } else {
                    ((CellHolder) viewHolder).mTvCell.setBackgroundColor(Color.parseColor("#f2f0f0"));
                    ((CellHolder) viewHolder).mTvCell.setText("");
                }
                Log.d("TableNewActivity", "SystemClock.elapsedRealtime()5:" + SystemClock.elapsedRealtime());
            } else {
                ((CellHolder) viewHolder).mTvCell.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                ((CellHolder) viewHolder).mTvCell.setText("");
            }
        }

        // Picks the look by status: 2 uses the done image, 3 a flat grey-blue, 4 an occupied
        // block, and any status other than 0 to 4 falls back to the same copy-preview or white
        // styling as status 0.
        if (cell.getStatus() == 0) {
            if (cell.isPreparingCopy) {
                if (cell.isFirst) {
                    ((CellHolder) viewHolder).mTvCell.setBackgroundResource(R.drawable.bg_copy_select_status);
                } else {
                    ((CellHolder) viewHolder).mTvCell.setBackgroundColor(Color.parseColor("#f2f0f0"));
                    ((CellHolder) viewHolder).mTvCell.setText("");
                }
            } else {
                ((CellHolder) viewHolder).mTvCell.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                ((CellHolder) viewHolder).mTvCell.setText("");
            }
        } else if (cell.getStatus() != 1) {
            // status 1 leaves the cell as it is
            if (cell.getStatus() == 2) {
                ((CellHolder) viewHolder).mTvCell.setBackgroundResource(R.mipmap.ic_table_have_do_new);
                ((CellHolder) viewHolder).mTvCell.setText("");
                ((CellHolder) viewHolder).mViewBottom.setBackgroundColor(context.getResources().getColor(R.color.bg_line));
            } else if (cell.getStatus() == 3) {
                ((CellHolder) viewHolder).mTvCell.setBackgroundColor(Color.parseColor("#CED7DE"));
                ((CellHolder) viewHolder).mTvCell.setText("");
                ((CellHolder) viewHolder).mViewBottom.setBackgroundColor(context.getResources().getColor(R.color.bg_line));
            } else if (cell.getStatus() == 4) {
                // Within an occupied block only the cell flagged isFirst shows the content text
                // and the bordered drawable; the following cells are filled with the same light
                // grey, bottom line included, so the block looks like one merged cell.
                if (cell.isFirst()) {
                    ((CellHolder) viewHolder).mTvCell.setBackgroundResource(R.drawable.bg_cell_occupy_done);
                    ((CellHolder) viewHolder).mViewBottom.setBackgroundColor(Color.parseColor("#F1F1F1"));
                    ((CellHolder) viewHolder).mTvCell.setText(cell.getContentInfo());
                } else {
                    ((CellHolder) viewHolder).mTvCell.setBackgroundColor(Color.parseColor("#F1F1F1"));
                    ((CellHolder) viewHolder).mViewBottom.setBackgroundColor(Color.parseColor("#F1F1F1"));
                    ((CellHolder) viewHolder).mTvCell.setText("");

                }
            } else {
                if (cell.isPreparingCopy) {
                    if (cell.isFirst) {
                        ((CellHolder) viewHolder).mTvCell.setBackgroundResource(R.drawable.bg_copy_select_status);
                    } else {
                        ((CellHolder) viewHolder).mTvCell.setBackgroundColor(Color.parseColor("#f2f0f0"));
                        ((CellHolder) viewHolder).mTvCell.setText("");
                    }
                } else {
                    ((CellHolder) viewHolder).mTvCell.setBackgroundColor(Color.WHITE);
                    ((CellHolder) viewHolder).mTvCell.setText("");
                }
            }
        }


    }

    /**
     * 在此方法中根据视图类型加载相应的布局文件
     */
    @Override
    public RecyclerView.ViewHolder onCreateTopViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_top_header_item, parent, false);
        return new TopHolder(layout);
    }

    /**
     * 视图渲染
     *
     * @param position   相对于Cell区域(非整个表格区域)的position
     */
    @Override
    public void onBindTopViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Top items that have a name are fixed labels; items without a name are date columns.
        final RowTitle rowTitle = getTopItem(position);
        if (viewHolder == null || !(viewHolder instanceof TopHolder) || rowTitle == null) {
            return;
        }
        // The click listener is cleared here because holders are recycled and may still carry a
        // date column's listener.
        if (!TextUtils.isEmpty(rowTitle.getName())) {
            ((TopHolder) viewHolder).mTvRowTitle.setText(rowTitle.getName());
            ((TopHolder) viewHolder).mTvRowTitle.setOnClickListener(null);
            ((TopHolder) viewHolder).mTvRowTitle.setTextColor(Color.parseColor("#333333"));
        } else {
            ((TopHolder) viewHolder).mTvRowTitle.setText(rowTitle.getDateValue());
            // Today is formatted as yyyy-MM-dd and compared with the item's date string, so the
            // current day's column is drawn in the main color and every other column in dark grey.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String date = formatter.format(new Date());
            if (date.equals(rowTitle.getDateString())) {
                ((TopHolder) viewHolder).mTvRowTitle.setTextColor(context.getResources().getColor(R.color.main_bg));
            } else {
                ((TopHolder) viewHolder).mTvRowTitle.setTextColor(Color.parseColor("#333333"));
            }
            ((TopHolder) viewHolder).mTvRowTitle.setOnClickListener(new View.OnClickListener() {
                // A single tap forwards the column index to both callbacks, first
                // onTopTitleItemClick and then onTopTitleItemLongClick with the tapped view.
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


    /**
     * 在此方法中根据视图类型加载相应的布局文件
     */
    @Override
    public RecyclerView.ViewHolder onCreateLeftViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_left_header_item, parent, false);
        return new LeftHolder(layout);
    }

    /**
     * 视图渲染
     *
     * @param position   相对于Cell区域(非整个表格区域)的position
     */
    @Override
    public void onBindLeftViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ColumnTitle columnTitle = getLeftItem(position);
        if (viewHolder == null || !(viewHolder instanceof LeftHolder) || columnTitle == null) {
            return;
        }
        // A non-empty time must contain a colon; the part after the first colon is taken as
        // minutes. Minutes of 00 are always shown bare. In rows other than the first and last,
        // minutes containing 5 are hidden and any others get a colon prefix, e.g. 08:30 shows
        // ":30", 08:15 and 08:45 show nothing, 08:00 shows "00". The first and last rows show the
        // bare minutes.
        String mTime = columnTitle.getTime();
        if (!TextUtils.isEmpty(mTime)) {
            String[] str = mTime.split(":");
            mTime = str[1];

            if (!mTime.equals("00")) {
                // leftData is the base class's list of left header items; the bounds check keeps
                // the first and last rows readable.
                if (position > 0 && position < leftData.size() - 1) {

                    boolean isShow = mTime.contains("5");
                    if (!isShow) {
                        mTime = ":" + mTime;
                    } else {
                        mTime = "";
                    }
                }
            }

            ((LeftHolder) viewHolder).mTvColTitle.setText(mTime);
        } else if (!TextUtils.isEmpty(columnTitle.getName())) {
            ((LeftHolder) viewHolder).mTvColTitle.setText(columnTitle.getName());
        }


    }

    /**
     * 表格左上角的视图
     */
    @Override
    public View onCreateTopLeftView() {
        // Requires at least one top item, since it reads item 0. A nameless first item gets its
        // yyyy-MM-dd date redrawn as the year, a line break and the month followed by 月. A missing
        // or unparsable date gives an empty title.
        View leftView = LayoutInflater.from(context).inflate(R.layout.table_top_header_item, null);
        mTvTitle = leftView.findViewById(R.id.tv_row_title);
        RowTitle item = getTopItem(0);
        if (TextUtils.isEmpty(item.getName())) {
            try {
                SimpleDateFormat mDateParser = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy\nMM月");
                String str = formatter.format(mDateParser.parse(item.getDateString()));
                mTvTitle.setText(str);
            } catch (Exception e) {
                mTvTitle.setText("");
            }
        } else {
            // A named first item shows its date string as given, not reformatted.
            mTvTitle.setText(item.getDateString());
        }
        return leftView;
    }

    /**
     * 在此方法中根据视图类型加载相应的布局文件
     */
    @Override
    public RecyclerView.ViewHolder onCreateBottomViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_bottom_item, parent, false);
        return new BottomHolder(layout);
    }

    /**
     * 视图渲染
     *
     * @param position   相对于Cell区域(非整个表格区域)的position
     */
    @Override
    public void onBindBottomViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Shows the footer value followed by the letter U, e.g. 12 becomes "12U".
        Integer number = getBottomItem(position);
        ((BottomHolder) viewHolder).mTvBottom.setText(number + "U");
    }


    /**
     * 表格左下角的视图(可以根据需求在res>layout>table_bottom_left.xml中自定义布局)
     */
    @Override
    public View onCreateBottomLeftView() {
        return LayoutInflater.from(context).inflate(R.layout.table_bottom_left, null);
    }

    /**
     * Holds the left time-header row; mTvColTitle receives the minute label chosen in
     * onBindLeftViewHolder.
     */
    static class LeftHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout root;
        public final TextView mTvColTitle;

        public LeftHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            mTvColTitle = itemView.findViewById(R.id.tv_col_title);
        }
    }

    static class TopHolder extends RecyclerView.ViewHolder {
        public TextView mTvRowTitle;

        public TopHolder(View itemView) {
            super(itemView);
            mTvRowTitle = itemView.findViewById(R.id.tv_row_title);
        }
    }

    /**
     * Body cell views: mTvCell carries the status background, text, tag and click listeners, and
     * mViewBottom is the bottom line recolored for statuses 2 to 4.
     */
    static class CellHolder extends RecyclerView.ViewHolder {
        public TextView mTvCell;
        public View mViewBottom;
        public View mViewRight;
        private ImageView ivFlagNew, ivFlagOverlap;

        public CellHolder(View itemView) {
            super(itemView);
            mTvCell = itemView.findViewById(R.id.tv_cell);
            mViewBottom = itemView.findViewById(R.id.view_bottom);
            mViewRight = itemView.findViewById(R.id.view_right);
            ivFlagNew = itemView.findViewById(R.id.iv_flag_new);
            ivFlagOverlap = itemView.findViewById(R.id.iv_flag_overlap);
        }
    }

    static class BottomHolder extends RecyclerView.ViewHolder {
        public TextView mTvBottom;

        public BottomHolder(View itemView) {
            super(itemView);
            mTvBottom = itemView.findViewById(R.id.tv_bottom);
        }
    }


    /**
     * 上方日期的点击监听
     */
    public interface OnRecyclerViewItemClickListener {
        /**
         * Both methods receive the top-header position relative to the cell area.
         */
        void onTopTitleItemClick(int position);

        void onTopTitleItemLongClick(View view, int position);
    }

    /**
     * table cell点击监听
     */
    public interface OnCellItemClickListener {
        /**
         * x and y are the cell-area coordinates captured when the cell was bound, delivered only
         * for clicks that pass the 300 ms debounce.
         */
        void onCellItemClick(View view, int x, int y);
    }
}
