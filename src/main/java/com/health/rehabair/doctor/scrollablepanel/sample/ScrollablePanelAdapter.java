/*
 * Adapter for a two-way scrolling schedule grid. Row 0 holds date headers, column 0 holds the row
 * titles from columnTitleList, the last row holds per-column totals, and every other cell shows
 * one Cell from ordersList. getRowCount and getColumnCount size the grid from the title and date
 * lists, and getItemViewType maps each position to one of six view types. onCreateViewHolder then
 * builds a sized holder for that type, and onBindViewHolder routes it to the matching set...View
 * method. The lists come in through setters and must agree in shape, since ordersList is read as
 * ordersList[column - 1][row - 1]. Taps and long presses on cells and date headers go to the
 * listener interfaces.
 */
package com.health.rehabair.doctor.scrollablepanel.sample;

import android.content.Context;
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
import com.health.client.common.appointment.bean.MyAppointInfo;
import com.health.client.common.utils.ScreenUtils;
import com.health.client.common.utils.StringUtils;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.appointment.bean.ColumnTitle;
import com.health.rehabair.doctor.appointment.bean.RowTitle;
import com.health.rehabair.doctor.scrollablepanel.PanelAdapter;
import com.jalvofen.health.core.domain.constant.BizConsts;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScrollablePanelAdapter extends PanelAdapter {
    private static final String TAG = "ScrollablePanelAdapter";
    /**
     * View type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder, so they must stay distinct.
     */
    private static final int ROOM_TYPE = 0;
    private static final int DATE_TYPE = 1;
    private static final int ORDER_TYPE = 2;
    private static final int TITLE_TYPE = 3;
    private static final int BOTTOM_TYPE = 4;
    private static final int BOTTOM_TITLE_TYPE = 5;
    int mWidthPerColumn;
    /**
     * Row titles for rows 1 to size; the list's size also fixes where the bottom totals row sits
     * (size + 1).
     */
    private List<ColumnTitle> columnTitleList = new ArrayList<>();
    /**
     * One entry per date column, read at column - 1; the first entry also feeds the top-left
     * title.
     */
    private List<RowTitle> dateInfoList = new ArrayList<>();
    /**
     * Total strings for the bottom row, indexed by the panel column itself.
     */
    private List<String> bottomInfoList = new ArrayList<>();
    /**
     * Cells grouped by date column: the outer index is column - 1 and the inner index is row - 1.
     * It needs at least as many lists as dateInfoList has dates, and each inner list needs at
     * least as many cells as columnTitleList has titles.
     */
    private List<List<Cell>> ordersList = new ArrayList<>();
    private List<MyAppointInfo> mMyAppointInfoList = new ArrayList<>();
    private OnRecyclerViewTopItemClickListener mOnTopItemClickListener;
    private OnRecyclerViewItemClickListener mOnItemClickListener;
    private OnRecyclerViewItemLongClickListener mOnItemLongClickListener;
    /**
     * The gap between visible date columns and the number of date columns that share the screen
     * width; both feed the cell width computed in onCreateViewHolder.
     */
    int mColumnGap = 0;
    int mNumberOfVisibleDays = 4;
    /**
     * When true, setLeftTopView ends by showing the current year and month instead of the first
     * date's; changed through setParam.
     */
    private boolean isCheckedDoctor = true;
    /**
     * Replaced by the parent's context on every onCreateViewHolder call; setDateView uses it for
     * the highlight color.
     */
    private Context mContext;

    /**
     * Replaces the header listener given to the constructor; with null, header taps do nothing.
     */
    public void setmOnTopItemClickListener(OnRecyclerViewTopItemClickListener mOnTopItemClickListener) {
        this.mOnTopItemClickListener = mOnTopItemClickListener;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener itemClickListener) {
        this.mOnItemClickListener = itemClickListener;
    }

    /**
     * With a null listener, long presses on cells are still consumed, because onLongClick returns
     * true either way.
     */
    public void setmOnItemLongClickListener(OnRecyclerViewItemLongClickListener itemLongClickListener) {
        this.mOnItemLongClickListener = itemLongClickListener;
    }

    /**
     * Takes the three listeners up front; any of them may be null, since each use checks before
     * calling.
     */
    public ScrollablePanelAdapter(Context context, OnRecyclerViewTopItemClickListener clickListener, OnRecyclerViewItemClickListener
            itemClickListener, OnRecyclerViewItemLongClickListener itemLongClickListener) {
        this.mOnTopItemClickListener = clickListener;
        this.mOnItemClickListener = itemClickListener;
        this.mOnItemLongClickListener = itemLongClickListener;
        this.mContext = context;
    }

    @Override
    public int getRowCount() {
        // Row 0 is the date header and row size + 1 holds the totals. Three row titles give five
        // rows, with the totals at row 4.
        return columnTitleList.size() + 2;
    }

    @Override
    public int getColumnCount() {
        // Column 0 holds the row titles, so seven dates give eight columns.
        return dateInfoList.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int row, int column) {
        // Each case casts the holder to the class that onCreateViewHolder built for the same view
        // type, so the two switches must stay in step.
        switch (getItemViewType(row, column)) {
            case ROOM_TYPE:
                setRoomView(row, (RoomViewHolder) holder);
                break;
            case TITLE_TYPE:
                // The column goes in the first parameter here, so inside setLeftTopView and
                // setLeftBottomView the parameter named row holds the panel column.
                setLeftTopView(column, row, (TitleViewHolder) holder);
                break;
            case BOTTOM_TITLE_TYPE:
                setLeftBottomView(column, row, (TitleViewHolder) holder);
                break;
            case DATE_TYPE:
                setDateView(column, (DateViewHolder) holder);
                break;
            case ORDER_TYPE:
                // The uptime logs before and after show the time spent binding one cell.
                Log.d(TAG, "SystemClock.uptimeMillis() -1 :" + SystemClock.uptimeMillis());
                // 订单数据按日期列存放，因此先传列再传行
                setOrderView(column, row, (OrderViewHolder) holder);//主
                Log.d(TAG, "SystemClock.uptimeMillis(): -2 " + SystemClock.uptimeMillis());
                break;
            case BOTTOM_TYPE:
                setBottomView(column, (BottomViewHolder) holder);
                break;
        }
    }

    /**
     * Binds nothing, so the bottom-left cell keeps the text it was inflated with.
     */
    private void setLeftBottomView(int row, int column, TitleViewHolder holder) {

    }

    /**
     * Fills the top-left corner with a year-and-month label in steps. It uses the first date
     * column when one exists, otherwise today's date. Then, if isCheckedDoctor is set, today's
     * year and month overwrite whatever came before.
     */
    private void setLeftTopView(int row, int column, TitleViewHolder holder) {
        if (dateInfoList.size() > 0) {
            RowTitle rowTitle = dateInfoList.get(0);
            if (rowTitle != null) {
                String startDate = rowTitle.getDateString();
                // The first date is expected as yyyy-MM-dd and is reshown as the year, a line
                // break, then the two-digit month followed by 月; a string that fails to parse
                // leaves the title empty.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy\nMM月");
                try {
                    Date date = sdf.parse(startDate);
                    String startDateStr = sdf2.format(date);
                    holder.titleTextView.setText(startDateStr);
                    holder.titleTextView.setTextColor(Color.parseColor("#333333"));
                } catch (Exception e) {
                    holder.titleTextView.setText("");
                }

            }
        } else {
            // With no dates loaded, today's year and month number are shown with no 月 suffix.
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DATE);     // 日
            int month = calendar.get(Calendar.MONTH) + 1;   // 月
            int year = calendar.get(Calendar.YEAR);    // 年
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK); // 星期

            System.out.println("Day: " + day);
            System.out.println("Month: " + month);
            System.out.println("Year: " + year);
            String startDateStr = year + "\n" + month;
            holder.titleTextView.setText(startDateStr);
            holder.titleTextView.setTextColor(Color.parseColor("#333333"));
        }
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DATE);     // 日
        int month = calendar.get(Calendar.MONTH) + 1;   // 月
        int year = calendar.get(Calendar.YEAR);    // 年
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK); // 星期
        // This runs after either branch above, so with the default isCheckedDoctor of true the
        // corner always shows the current month. For example, a month value of 3 gives the year, a
        // line break and 3月.
        if (isCheckedDoctor) {
            String startDateStr = year + "\n" + month + "月";
            holder.titleTextView.setText(startDateStr);
            holder.titleTextView.setTextColor(Color.parseColor("#333333"));
        }
    }

    //获取不同item对应的viewType
    @Override
    public int getItemViewType(int row, int column) {
        // The corner checks come first; otherwise the column == 0 test below would turn both
        // corners into row-title cells.
        if (column == 0 && row == 0) {
            return TITLE_TYPE;
        }
        // The bottom total row sits one past the last room row, at size + 1.
        if (column == 0 && row == (columnTitleList.size() + 1)) {
            return BOTTOM_TITLE_TYPE;
        }
        // The remaining column 0 cells are row titles; in the other columns the header row, totals
        // row and body are told apart by row alone.
        if (column == 0) {
            return ROOM_TYPE;
        } else if (row == 0) {
            return DATE_TYPE;
        } else if (row == (columnTitleList.size() + 1)) {
            return BOTTOM_TYPE;
        } else {
            return ORDER_TYPE;
        }
    }

    //onCreateViewHolder方法里，根据不同的view type，来初始化对应的ViewHolder的实例。
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context replaces the one passed to the constructor.
        mContext = parent.getContext();
        int measuredWidth = ScreenUtils.getScreenWidth(mContext);
        // All four layouts are inflated on each call whatever the view type; only the one matching
        // viewType is kept.
        View tableOrderInfo = LayoutInflater.from(mContext).inflate(R.layout.listitem_column_info, parent, false);
        // The cell width spreads the screen width left after the row-title column and the gaps
        // over mNumberOfVisibleDays columns. A 1080 px screen, a 200 px title column, no gap and 4
        // days give 880 / 4 = 220 px, and integer division drops any remainder. The title column's
        // width is read from its layout params, so that layout needs a fixed width rather than a
        // wrap or match constant.
        int width = measuredWidth - tableOrderInfo.getLayoutParams().width - mColumnGap * (mNumberOfVisibleDays - 1);//计算总宽
        int cellWidth = width / mNumberOfVisibleDays;

        View orderInfoView = LayoutInflater.from(mContext).inflate(R.layout.listitem_order_info, parent, false);//预约自由视图
        orderInfoView.getLayoutParams().width = cellWidth;

        View layout = LayoutInflater.from(mContext).inflate(R.layout.listitem_date_info, parent, false);//时间视图
        layout.getLayoutParams().width = cellWidth;

        View bottomView = LayoutInflater.from(mContext).inflate(R.layout.listitem_table_bottom_view, parent, false);//底部合计视图
        bottomView.getLayoutParams().width = cellWidth;
        switch (viewType) {
            case ROOM_TYPE:
                return new RoomViewHolder(tableOrderInfo);
            case TITLE_TYPE:
                // Both corner types use listitem_title at its own width, not cellWidth.
                View titleInfoView = LayoutInflater.from(mContext).inflate(R.layout.listitem_title, parent, false);//时间视图
                return new TitleViewHolder(titleInfoView);
            case DATE_TYPE:
                return new DateViewHolder(layout);
            case BOTTOM_TITLE_TYPE:
                View bottomTitleInfoView = LayoutInflater.from(mContext).inflate(R.layout.listitem_title, parent, false);//时间视图
                return new TitleViewHolder(bottomTitleInfoView);
            case ORDER_TYPE:
                return new OrderViewHolder(orderInfoView);
            case BOTTOM_TYPE:
                return new BottomViewHolder(bottomView);
            // Unknown types fall back to an order cell.
            default:
                return new OrderViewHolder(orderInfoView);
        }
    }

    /**
     * Holder for both corner cells; only the title text view is bound.
     */
    private static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTextView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.title);
        }
    }

    /**
     * Holder for the column-0 row titles; setRoomView fills its two text views from a
     * ColumnTitle's name and time.
     */
    private static class RoomViewHolder extends RecyclerView.ViewHolder {
        public TextView roomTypeTextView;
        public TextView roomNameTextView;

        public RoomViewHolder(View itemView) {
            super(itemView);
            roomTypeTextView = (TextView) itemView.findViewById(R.id.room_type);
            roomNameTextView = (TextView) itemView.findViewById(R.id.room_name);
        }
    }

    /**
     * Holder for the date header cells; setDateView writes the day label into weekTextView and
     * colors it.
     */
    private static class DateViewHolder extends RecyclerView.ViewHolder {
        public TextView dateTextView;
        public TextView weekTextView;

        public DateViewHolder(View itemView) {
            super(itemView);
            dateTextView = (TextView) itemView.findViewById(R.id.date);
            weekTextView = (TextView) itemView.findViewById(R.id.week);
        }
    }

    //初始化ViewHolder的实例，绑定相关view实例的引用
    private static class OrderViewHolder extends RecyclerView.ViewHolder {
        /**
         * rlView carries the background that marks the cell's status, and setOrderView shows or
         * hides the three flag icons per status.
         */
        public RelativeLayout rlView;
        public TextView statusTextView;
        public TextView nameTextView;
        private ImageView ivFlagNew;
        private ImageView ivFlagOverlap;
        private ImageView ivFlagPackage;


        public OrderViewHolder(View view) {
            super(view);
            rlView = view.findViewById(R.id.guest_layout);
            statusTextView = (TextView) view.findViewById(R.id.status);
            nameTextView = (TextView) view.findViewById(R.id.guest_name);
            ivFlagNew = itemView.findViewById(R.id.iv_flag_new);
            ivFlagOverlap = itemView.findViewById(R.id.iv_flag_overlap);
            ivFlagPackage = itemView.findViewById(R.id.iv_package_flag);
        }
    }

    /**
     * Holder for the bottom totals row; setBottomView writes one total followed by U.
     */
    private static class BottomViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTotalDuration;

        // 构造函数，初始化视图，将底部总时间
        public BottomViewHolder(View itemView) {
            super(itemView);
            // 初始化底部总时间的 TextView
            tvTotalDuration = itemView.findViewById(R.id.tv_total_duration);
        }

    }

    /**
     * Returns the n-character window picked by the shared counter num: each call increments num
     * and skips the first n * num characters. With n = 10 and a 25-character str, the first call
     * keeps characters 10 to 24 and, since 15 exceeds 10, returns StringUtils.subStringToLength of
     * them. The second call keeps the last 5, which fit in n and come back unchanged. From the
     * third call on, n * num passes the length and the whole str is returned.
     */
    private String diGui(int len, int n, String str) {
        String ss = "";
        num++;
        int n1 = n * num;
        if (n1 >= str.length()) {
            return str;
        } else {
            ss = str.substring(n1, str.length());
        }
        if (TextUtils.isEmpty(ss)) {
            return "";
        }
        String str2 = "";
        // A len of 0 yields an empty string whenever a tail remains.
        if (len != 0 && !TextUtils.isEmpty(ss)) {
            str2 = StringUtils.subStringToLength(ss, n, "...");
            Log.d("TestActivity", str2);
            if (!TextUtils.isEmpty(ss)) {
                if (n >= ss.length()) {
                    return ss;
                } else {
                    ss = ss.substring(n, ss.length());
                    return str2;
                }
            }
        } else {
            str2 = "";
        }
        return str2;
    }

    /**
     * Null or empty input becomes an empty string, as does any input when len is 0. Strings of at
     * most 30 characters come back unchanged. Longer strings go through
     * StringUtils.subStringToLength with limit n, and if that result is still longer than n, only
     * the part after its first n characters is returned.
     */
    private String cutString(int len, int n, String str) {
        String str2 = "";
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        if (len != 0 && !TextUtils.isEmpty(str)) {
            if (str.length() <= 30) {
                return str;
            } else {
                str2 = StringUtils.subStringToLength(str, n, "...");
                Log.d(TAG, str2);
                if (str2.length() <= n) {
                    return str2;
                } else {
                    str2 = str2.substring(n, str2.length());
                    return str2;
                }
            }
        } else {
            str2 = "";
        }
        return str2;
    }

    /**
     * Call counter for diGui; it only grows, so each call reads a later window of its string.
     */
    int num = 0;

    /**
     * row - 1 skips the date header. The list is read before the row > 0 check, so this relies on
     * getItemViewType sending only rows 1 to size here.
     */
    private void setRoomView(int row, RoomViewHolder holder) {
        ColumnTitle columnTitle = columnTitleList.get(row - 1);
        if (columnTitle != null && row > 0) {
            holder.roomTypeTextView.setText(columnTitle.getName());
            holder.roomNameTextView.setText(columnTitle.getTime());
        }
    }

    //主视图
    private void setOrderView(int row, int column, OrderViewHolder holder) {
        // Called with the panel column as row and the panel row as column, so the lookup reads
        // ordersList[panel column - 1][panel row - 1]. An empty ordersList returns before anything
        // is bound, which leaves the recycled holder's old content in place.
        if (ordersList != null && ordersList.size() == 0) {
            return;
        }
        // For example, panel row 2 in panel column 3 reads ordersList.get(2).get(1).
        final Cell cell = ordersList.get(row - 1).get(column - 1);
        Log.d(TAG, "row: " +row +"  column"+column);
        // A null cell leaves the holder's previous look and listeners in place.
        if (cell != null) {
            // Every branch except REVERSE sets the background, both texts and all three flags,
            // because holders are recycled and would otherwise show a previous cell's state.
            if (cell.getCellStatus() == Cell.Status.APPOINT_BLANK) {

                // While a copy is being prepared, the cell marked isFirst gets the selection
                // drawable and the others a grey fill.
                if (cell.isPreparingCopy) {
                    if (cell.isFirst)
                        holder.rlView.setBackgroundResource(R.drawable.bg_copy_select_status);
                    else
                        holder.rlView.setBackgroundColor(Color.parseColor("#f2f0f0"));
                    holder.nameTextView.setText("");
                    holder.statusTextView.setText("");

                } else {
                    holder.rlView.setBackgroundResource(R.drawable.bg_item_white);
                    holder.nameTextView.setText("");
                    holder.statusTextView.setText("");
                }

                holder.ivFlagNew.setVisibility(View.GONE);
                holder.ivFlagOverlap.setVisibility(View.GONE);
                holder.ivFlagPackage.setVisibility(View.GONE);

            } else if (cell.getCellStatus() == Cell.Status.APPOINT_NOT) {  //可预约
                holder.nameTextView.setText("");
                holder.statusTextView.setText("");
                holder.rlView.setBackgroundResource(R.mipmap.ic_table_have_do_new);
                holder.ivFlagNew.setVisibility(View.GONE);
                holder.ivFlagOverlap.setVisibility(View.GONE);
                holder.ivFlagPackage.setVisibility(View.GONE);

            } else if (cell.getCellStatus() == Cell.Status.APPOINT_DONE) {  //已预约
                // These defaults stay when the patient type is neither 1 nor 2, or when the
                // booking status matches no branch below.
                holder.rlView.setBackgroundResource(R.drawable.bg_cell_appoint_no_arrive);
                holder.nameTextView.setText(cell.getContentInfo());
                holder.statusTextView.setText("");
                holder.ivFlagNew.setVisibility(View.GONE);
                holder.ivFlagPackage.setVisibility(View.GONE);
                holder.ivFlagOverlap.setVisibility(View.GONE);
                Integer patientType = cell.getPatientType();
                // A null patient type gets no type-specific styling.
                boolean begin = cell.isBegin();

                // Patient type 1 styles STARTING and NOSTART bookings alike with the no-arrive
                // drawable, and COMPLETE with the done drawable. For each, the begin cell shows
                // the name plus the package flag when a rehab package id is set, and the overlap
                // flag when isForceFlag is set. Cells without isBegin get a plain tint and no
                // name.
                if (patientType != null && patientType == 1) {  //预约患者：1
                    if (cell.getAppointStatus() == BizConsts.BookingStatusEnum.STARTING.getValue()) {  //已预约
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
                    } else if (cell.getAppointStatus() == BizConsts.BookingStatusEnum.NOSTART.getValue()) {  //未开始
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
                    } else if (cell.getAppointStatus() == BizConsts.BookingStatusEnum.COMPLETE.getValue()) {  //已完成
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

                } else if (patientType != null && patientType == 2) {  //门诊患者：2
                    // Patient type 2 uses the outpatient drawables and tints. Unlike type 1, its
                    // COMPLETE branch never shows the overlap flag, and only type 2 has a FAILED
                    // branch, which shows no flags.
                    if (cell.getAppointStatus() == BizConsts.BookingStatusEnum.STARTING.getValue()) {  //已预约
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
                    } else if (cell.getAppointStatus() == BizConsts.BookingStatusEnum.NOSTART.getValue()) {  //未开始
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
                    } else if (cell.getAppointStatus() == BizConsts.BookingStatusEnum.COMPLETE.getValue()) {  //已完成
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
                    } else if (cell.getAppointStatus() == BizConsts.BookingStatusEnum.FAILED.getValue()) {  //未成功
                        if (begin) {
                            holder.rlView.setBackgroundResource(R.drawable.bg_cell_outpatient_appoint_fail);
                            holder.nameTextView.setText(cell.getContentInfo());
                        } else {
                            holder.rlView.setBackgroundColor(Color.parseColor("#F8FCF3"));
                            holder.nameTextView.setText("");
                        }
                    }
                }
            } else if (cell.getCellStatus() == Cell.Status.REVERSE) {  //待预留好
                // REVERSE clears only the status text; the background, name and flags keep
                // whatever the holder last showed.
                holder.statusTextView.setText("");
            } else if (cell.getCellStatus() == Cell.Status.OCCUPY_DONE) {  //已占用
                holder.statusTextView.setText("");
                boolean begin = cell.isBegin();
                int intervalTime = cell.getIntervalTime() / 15;//每占用15分钟设为一份
                String content = cell.getContentInfo();
                // For occupied slots, the begin cell shows the content in the status text view
                // rather than the name view.
                if (begin) {
                    holder.rlView.setBackgroundResource(R.drawable.bg_cell_occupy_done);
                    holder.nameTextView.setText("");
                    holder.statusTextView.setText(content);
                } else {
                    holder.rlView.setBackgroundColor(Color.parseColor("#F1F1F1"));
                    holder.nameTextView.setText("");
                    holder.statusTextView.setText("");
                }

                holder.ivFlagNew.setVisibility(View.GONE);
                holder.ivFlagPackage.setVisibility(View.GONE);
                holder.ivFlagOverlap.setVisibility(View.GONE);
            } else {  //其他状态
                holder.rlView.setBackgroundResource(R.drawable.bg_item_white);
                holder.nameTextView.setText("");
                holder.statusTextView.setText("");
                holder.ivFlagNew.setVisibility(View.GONE);
                holder.ivFlagPackage.setVisibility(View.GONE);
                holder.ivFlagOverlap.setVisibility(View.GONE);
            }
            // Listeners are replaced on every bind and capture this cell, so a tap reports the
            // cell currently bound to the holder.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnItemLongClickListener != null) {
                        mOnItemLongClickListener.onCellItemLongClick(v, cell);//长按
                    }
                    // Returning true consumes the long press even with no listener, so no click
                    // follows it.
                    return true;
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // row and column here are this method's parameters, so the listener
                        // receives the panel column first and the panel row second.
                        mOnItemClickListener.onCellItemClick(v, cell, row, column);//点击
                    }
                }
            });
        }
    }

    private void setDateView(final int position, DateViewHolder holder) {
        // position is the panel column, so column 1 reads the first date; the read happens before
        // the position > 0 check.
        RowTitle rowTitle = dateInfoList.get(position - 1);
        if (rowTitle != null && position > 0) {
            holder.weekTextView.setText(rowTitle.getDateValue());
            // Today's date, formatted as yyyy-MM-dd, is compared with the column's date string so
            // that today's header is tinted with main_bg.
            String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            if (currentDate.equals(rowTitle.getDateString())) {
                holder.weekTextView.setTextColor(mContext.getResources().getColor(R.color.main_bg));
            } else {
                //默认判断不是当前时间，则改变颜色
                holder.weekTextView.setTextColor(Color.parseColor("#333333"));
            }
            // A single tap calls both onTopTitleItemClick and onTopTitleItemLongClick with the
            // zero-based date index, position - 1.
            holder.weekTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //添加日的点击事件
                    if (mOnTopItemClickListener != null) {
                        mOnTopItemClickListener.onTopTitleItemClick(position - 1);
                        mOnTopItemClickListener.onTopTitleItemLongClick(v, position - 1);
                    }
                }
            });
        }
    }

    /**
     * position is the panel column and indexes bottomInfoList directly, so column 1 reads element
     * 1. Columns beyond the list's end show just U, and with an empty list the text is not set at
     * all.
     */
    private void setBottomView(int position, BottomViewHolder holder) {
        String text = "";
        if (bottomInfoList != null && bottomInfoList.size() > 0) {
            if (position < bottomInfoList.size()) {
                text = bottomInfoList.get(position);
            }
            holder.tvTotalDuration.setText(text + "U");
        }

    }

    /**
     * Header callbacks; both receive the zero-based date index.
     */
    public interface OnRecyclerViewTopItemClickListener {

        void onTopTitleItemClick(int position);

        void onTopTitleItemLongClick(View view, int position);
    }

    public interface OnRecyclerViewItemClickListener {
        void onCellItemClick(View view, Cell cell, int row, int column);//添加格子的点击事件
    }

    public interface OnRecyclerViewItemLongClickListener {
        void onCellItemLongClick(View view, Cell cell);//添加格子的长按事件
    }

    /**
     * Stores the list as given and triggers no refresh; its size sets getColumnCount.
     */
    public void setDateInfoList(List<RowTitle> dateInfoList) {
        this.dateInfoList = dateInfoList;
    }

    /**
     * A null or empty list is ignored, so the previous totals stay in place.
     */
    public void setBottomTotalInfoList(List<String> bottomTotalInfoList) {
        if (bottomTotalInfoList != null && bottomTotalInfoList.size() > 0) {
            this.bottomInfoList = bottomTotalInfoList;
        }
    }

    /**
     * Stored as given. It must hold one inner list per date and one cell per row title, because
     * setOrderView indexes it without bounds checks.
     */
    public void setOrdersList(List<List<Cell>> ordersList) {
        this.ordersList = ordersList;
    }

    /**
     * Selects whether setLeftTopView finishes by showing the current month.
     */
    public void setParam(boolean isCheckedDoctor) {
        this.isCheckedDoctor = isCheckedDoctor;
    }

    /**
     * The list's size fixes the row count and the position of the totals row.
     */
    public void setLeftColumnTitleInfoList(List<ColumnTitle> list) {
        this.columnTitleList = list;
    }

    public void setAppointInfoList(List<MyAppointInfo> list) {
        this.mMyAppointInfoList = list;
    }

}
