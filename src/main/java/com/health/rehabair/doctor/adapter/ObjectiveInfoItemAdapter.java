/*
 * Shows scheme objectives as an accordion in which only one group row is open at a time.
 * onBindViewHolder fills the group text by objective type, collects the sub-items whose data type
 * is not 2 and gives them to a new MyContentAdapter in the row's nested list. That inner adapter
 * parses each sub-objective's gridData JSON into GridData and calls updateTableList, which builds
 * a grid of Form cells through changeList and hands it to the row's SmartTable. The outer fields
 * formList, formsArray, tableData, screenWidth and gridDataContent are shared by every inner
 * adapter and are overwritten on each bind.
 */
package com.health.rehabair.doctor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bin.david.form.core.SmartTable;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.form.Form;
import com.bin.david.form.data.format.IFormat;
import com.bin.david.form.data.format.grid.BaseGridFormat;
import com.bin.david.form.data.style.LineStyle;
import com.bin.david.form.data.table.FormTableData;
import com.bin.david.form.utils.DensityUtils;
import com.google.gson.Gson;
import com.health.client.common.scheme.treeview.adapter.SecondaryListAdapter;
import com.health.client.common.scheme.treeview.adapter.SubBean;
import com.health.client.common.view.ExpandableLayout;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.bean.GridData;
import com.jalvofen.health.core.domain.rehab.SchemeObjective;

import java.util.ArrayList;
import java.util.List;

public class ObjectiveInfoItemAdapter extends RecyclerView.Adapter<ObjectiveInfoItemAdapter.ItemViewHolder> {
    /**
     * Scratch list reused by every table build; updateTableList clears it before filling it again.
     */
    List<Form> formList = new ArrayList<>();
    private Context mContext;
    private List<SecondaryListAdapter.DataTree<SubBean, SubBean>> mSchemeObjectives;
    private static final int UNSELECTED = -1;
    /**
     * Adapter position of the open group, or UNSELECTED when none is open; it outlives single
     * binds so recycled rows can restore the right state.
     */
    private int selectedItem = UNSELECTED;
    /**
     * Used to find the on-screen holder of the previously selected row and to scroll an opened row
     * into view.
     */
    private RecyclerView mRecyclerView;
    private GridData gridDataContent;

    public ObjectiveInfoItemAdapter(Context context,
                                    List<SecondaryListAdapter.DataTree<SubBean, SubBean>> schemeObjectives,
                                    RecyclerView recyclerView) {

        this.mContext = context;
        this.mSchemeObjectives = schemeObjectives;
        this.mRecyclerView = recyclerView;
    }



    @Override
    public ObjectiveInfoItemAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.objective_item_view, null);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        final SecondaryListAdapter.DataTree<SubBean, SubBean> secondChildBeen = mSchemeObjectives.get(position);

        SchemeObjective schemeObjective = secondChildBeen.getGroupItem().getSchemeObjective();

        List<SubBean> subItems = secondChildBeen.getSubItems();
        final List<SchemeObjective> schemeObjectives = new ArrayList<>();

        if (subItems != null && subItems.size() > 0) {
            schemeObjectives.clear();
            for (int i = 0; i < subItems.size(); i++) {
                SubBean subBean = subItems.get(i);
                int dataType = subBean.getDataType();
                // Sub-items with data type 2 are left out of the nested list.
                if (dataType != 2) {
                    schemeObjectives.add(subBean.getSchemeObjective());
                }


            }
        }


        String content = schemeObjective.getContent();
        String gridData = schemeObjective.getGridData();
        Integer type = schemeObjective.getType();
        // Type 1 fills the clickable title and type 2 the plain content text; null and other types
        // leave both views as last bound.
        if (type != null) {

            if (type==1){

                if (!TextUtils.isEmpty(content)) {
                    holder.tvItemContent.setText(content);
                } else {
                    holder.tvItemContent.setText(content);
                }
            }else if (type==2){
                holder.tvContent.setText(content);

            }

        }


        // The click first collapses the currently selected row when it is on screen. Clicking the
        // already selected row only clears the selection. Any other row expands and becomes selected.
        holder.tvItemContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // findViewHolderForAdapterPosition returns null when the selected row is off
                // screen; that row is then shown collapsed on its next bind, because selectedItem
                // no longer matches it.
                ItemViewHolder selectedHolder = selectedItem == UNSELECTED ? null
                        : (ItemViewHolder) mRecyclerView.findViewHolderForAdapterPosition(selectedItem);
                if (selectedHolder != null) {
                    selectedHolder.tvItemContent.setSelected(false);
                    selectedHolder.expandableLayout.collapse();
                    selectedHolder.tvGroupArrow.animate().rotation(0).setDuration(200).start();
                }

                if (position == selectedItem) {
                    selectedItem = UNSELECTED;
                } else {
                    holder.tvGroupArrow.animate().rotation(90).setDuration(200).start();
                    holder.tvItemContent.setSelected(true);
                    holder.expandableLayout.expand();
                    selectedItem = position;
                }

            }
        });

        // The state is restored on every bind because a recycled holder may still show another
        // row's expansion; passing false to setExpanded skips the animation.
        boolean isSelected = position == selectedItem;
        holder.tvItemContent.setSelected(isSelected);
        if (isSelected) {
            holder.tvGroupArrow.animate().rotation(90).setDuration(200).start();
        } else {
            holder.tvGroupArrow.animate().rotation(0).setDuration(200).start();
        }

        holder.expandableLayout.setExpanded(isSelected, false);
        holder.expandableLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
            @Override
            public void onExpansionUpdate(float expansionFraction, int state) {
                // When the listener reports state 2, the list scrolls to this row's current
                // adapter position rather than the position captured at bind time.
                if (state == 2) {
                    mRecyclerView.smoothScrollToPosition(holder.getAdapterPosition());
                }
            }
        });


        // A new layout manager and MyContentAdapter are set on every bind, so the nested list
        // always holds this group's sub-objectives.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        holder.childViewList.setLayoutManager(layoutManager);
        holder.childViewList.setAdapter(new MyContentAdapter(mContext, schemeObjectives));

    }

    @Override
    public int getItemCount() {
        return mSchemeObjectives == null ? 0 : mSchemeObjectives.size();
    }


    /**
     * Most recent table built; each build replaces it, which is why the grid format below keeps
     * its own final copy.
     */
    private FormTableData<Form> tableData;

    private Form[][] formsArray;

    /**
     * Set from DensityUtils in MyContentAdapter's bind before each table build and divided by
     * lineNumber to get the cell width.
     */
    private int screenWidth;

    /**
     * Creates lineNumber × columnNumber blank centred cells and overwrites them in order with the
     * strings, e.g. 2 × 3 with ["a", "b"] gives a, b and four blanks; more strings than cells
     * would throw IndexOutOfBoundsException from set.
     */
    private void updateTableList(SmartTable table, int lineNumber,
                                 int columnNumber, final List<String> gridDataContent) {

        // 每次重新生成表格数据，避免沿用上一张表格的单元格
        formList.clear();

        for (int i = 0; i < lineNumber; i++) {
            for (int j = 0; j < columnNumber; j++) {
                Form form = new Form("", Paint.Align.CENTER);
                formList.add(form);
            }
        }

        if (gridDataContent != null && gridDataContent.size() > 0) {
            for (int i = 0; i < gridDataContent.size(); i++) {
                Form form1 = new Form(gridDataContent.get(i), Paint.Align.CENTER);
                formList.set(i, form1);
            }
        }


        formsArray = changeList(formList, lineNumber);


        // The cell width is screenWidth / lineNumber, e.g. 1080 over 3 gives 360, and a lineNumber
        // of 0 would throw ArithmeticException here.
        tableData = FormTableData.create(table, "表格", lineNumber, formsArray, screenWidth / lineNumber);
        // The final local copy lets the grid format keep reading this table's size after a later
        // build replaces tableData.
        final FormTableData<Form> currentTableData = tableData;

        tableData.setFormat(new IFormat<Form>() {
            @Override
            public String format(Form t) {
                return t != null ? t.getName() : "";
            }
        });

        table.getConfig().setTableGridFormat(new BaseGridFormat() {
            @Override
            protected boolean isShowHorizontalLine(int row, int col, CellInfo cellInfo) {

                // Horizontal and vertical grid lines are both skipped for cells whose column
                // equals this table's getLineSize() - 1 and drawn for every other cell.
                if (col == currentTableData.getLineSize() - 1) {
                    return false;
                }

                return true;
            }

            @Override
            protected boolean isShowVerticalLine(int row, int col, CellInfo cellInfo) {
                if (col == currentTableData.getLineSize() - 1) {
                    return false;
                }
                return true;
            }


        });
        table.setTableData(tableData);


    }

    /**
     * 二维数组形式
     */
    private Form[][] changeList(List<Form> list, Integer numberPerArr) {

        // 拆分为若干行长跟size相等的小list  跟多维数组里每个一维数组的容量有关
        if (numberPerArr == null || numberPerArr < 1) {
            numberPerArr = 20;
        }
        int size = list.size();
        // （先计算出余数）
        int remainder = size % numberPerArr;
        // 然后是商
        int number = 0;
        if (remainder == 0) {
            number = (int) Math.ceil(size / numberPerArr);
        } else {
            number = (int) Math.ceil(size / numberPerArr) + 1;
        }
        // 创建二维数据/数组
        Form[][] array = new Form[number][];

        // 再使用list的方法subList取子集就ok了
        for (int i = 0; i < number; i++) {
            if (number == 1) {
                array[i] = list.subList(0, size).toArray(new Form[size]);
            } else {
                if (i == number - 1) {
                    // The last row takes whatever is left, e.g. only item index 6 for 7 items
                    // split by 3.
                    array[i] = list.subList(numberPerArr * i, size).toArray(new Form[size - (numberPerArr * i)]);
                } else {
                    array[i] = list.subList(numberPerArr * i, numberPerArr * (i + 1)).toArray(new Form[numberPerArr]);
                }
            }
        }
        return array;
    }


    /**
     * Inner adapter for one group's sub-objectives, where each row shows a title and, when
     * gridData is present, a table. gridRow keeps its value between binds, so a row whose grid
     * list is empty reuses the previous row count.
     */
    private class MyContentAdapter extends RecyclerView.Adapter<MyContentAdapter.MyContentViewHolder> {
        private final List<SchemeObjective> objectiveList;
        private final Context mContext;
        private List<String> gridDataContentList;
        private int gridRow;
        private int gridCol;


        public MyContentAdapter(Context context, List<SchemeObjective> schemeObjectives) {
            this.mContext = context;
            this.objectiveList = schemeObjectives;
        }

        @Override
        public MyContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_child_content_layout, null);
            return new MyContentViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyContentViewHolder holder, int position) {
            SchemeObjective schemeObjective = objectiveList.get(position);
            holder.tvContentTitle.setText(schemeObjective.getContent());


            // Table styling is set again on each bind: black content lines of width 3, with the
            // title and both sequence headers hidden.
            holder.table.getConfig().setContentGridStyle(new LineStyle(3, Color.BLACK));
            holder.table.getConfig().setShowTableTitle(false);
            holder.table.getConfig().setShowXSequence(false);
            holder.table.getConfig().setShowYSequence(false);

            screenWidth = DensityUtils.getScreenWidth();
            // 10 dp converted to pixels for this screen's density and used as both the vertical
            // padding and the text left offset.
            int dp2px = DensityUtils.dp2px(mContext, 10);
            holder.table.getConfig().setVerticalPadding(dp2px).setTextLeftOffset(dp2px);

            String gridData = schemeObjective.getGridData();


            if (!TextUtils.isEmpty(gridData)) {

                Gson gson = new Gson();
                // The parsed result is stored in the outer gridDataContent field, replacing
                // whatever the previous bind left there.
                gridDataContent = gson.fromJson(gridData, GridData.class);

                gridCol = gridDataContent.getCol();
                gridDataContentList = gridDataContent.getList();

                if (gridDataContentList != null) {

                    if (!gridDataContentList.isEmpty()) {
                        // The row count is the number of strings over the column count, e.g. 6
                        // strings with col 3 give 2; a col of 0 with a non-empty list throws
                        // ArithmeticException.
                        gridRow = gridDataContentList.size() / gridCol;
                    }

                    updateTableList(holder.table, gridCol, gridRow, gridDataContentList);
                }

            }

            // Rows without gridData hide the table, so a recycled row never shows the previous
            // row's grid.
            if (TextUtils.isEmpty(gridData)) {
                holder.table.setVisibility(View.GONE);
            } else {
                holder.table.setVisibility(View.VISIBLE);
            }


        }

        @Override
        public int getItemCount() {
            return objectiveList == null ? 0 : objectiveList.size();
        }

        class MyContentViewHolder extends RecyclerView.ViewHolder {

            private SmartTable table;
            TextView tvContentTitle;

            MyContentViewHolder(View itemView) {
                super(itemView);
                tvContentTitle = (TextView) itemView.findViewById(R.id.tv_content_title);
                table = (SmartTable) itemView.findViewById(R.id.view_show_table);
            }
        }
    }

    /**
     * Looks its views up once at creation; the OvershootInterpolator makes expansion go slightly
     * past its full size before settling.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView tvItemContent;
        private TextView tvContent;
        private ImageView tvGroupArrow;
        private final RecyclerView childViewList;

        private ExpandableLayout expandableLayout;


        public ItemViewHolder(final View itemView) {
            super(itemView);
            tvItemContent = (TextView) itemView.findViewById(R.id.tv_item_content);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            tvGroupArrow = itemView.findViewById(R.id.img_arrow);
            childViewList = itemView.findViewById(R.id.child_view_list);
            expandableLayout = itemView.findViewById(R.id.expandable_layout);
            expandableLayout.setInterpolator(new OvershootInterpolator());

        }
    }
}
