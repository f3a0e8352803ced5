/*
 * Two-level list for scheme objectives. Each DataTree group row shows its objective's content and
 * a delete control. Each sub row shows a SubBean's objective either as an editable entry or, when
 * its dataType is 2, as an add row. setData stores the caller's list, moves each group's add row
 * to the end, then passes the list to the SecondaryListAdapter base through notifyNewData. Every
 * click is reported to the OnItemClickListener with group and sub indices. Apart from that
 * reorder, the adapter edits no data, so the caller changes the list and calls setData again.
 */
package com.health.client.common.scheme.treeview.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.R;
import com.jalvofen.health.core.domain.rehab.SchemeObjective;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ObjectiveInfoAdapter extends SecondaryListAdapter<ObjectiveInfoAdapter.GroupItemViewHolder, ObjectiveInfoAdapter.SubItemViewHolder> {

    private Context context;
    /**
     * Starts empty and is replaced by the caller's own list in setData; the bind methods index
     * into it with positions supplied by the base class.
     */
    private List<DataTree<SubBean, SubBean>> dts = new ArrayList<>();
    //点击item点击的监听的事件
    private OnItemClickListener mOnItemClickListener;

    public ObjectiveInfoAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * 把添加项（dataType == 2）移到每组子项的末尾
     */
    private void getSortList(List<DataTree<SubBean, SubBean>> list){
        // Null or empty input is left as it is.
        if (list!=null && list.size()>0){
            for (int i = 0 ; i<list.size();i++){
                DataTree<SubBean, SubBean> dataTree = list.get(i);
                List<SubBean> subItems = dataTree.getSubItems();
                // Groups with fewer than two sub rows have nothing to move.
                if (subItems!=null && subItems.size()>1){
                    // An add row already at the end needs no swap.
                    boolean b = subItems.get(subItems.size() - 1).getDataType() == 2;
                    if (b){
                        continue;
                    }
                    // Swaps the first dataType-2 row with the last row, so the row it displaces
                    // takes its old slot and the other rows do not keep their order. Example:
                    // types 1,2,1,1 become 1,1,1,2, with the former last row moved to index 1.
                    int index = -1;
                    for (int j = 0 ; j<subItems.size();j++){
                        SubBean subBean = subItems.get(j);
                        boolean pd = subBean.getDataType() == 2;
                        if (pd){
                            index = j;
                            break;
                        }
                    }
                    if (index !=-1){
                        Collections.swap(subItems, index, subItems.size() - 1);

                    }
                }
            }
        }
    }

    /**
     * The raw List must hold DataTree<SubBean, SubBean> entries. Sorting runs before notifyNewData
     * so the base class sees the final order; the caller's list is reordered in place.
     */
    public void setData(List dts) {
        this.dts = dts;
        getSortList(dts);
        super.notifyNewData(this.dts);
    }



    @Override
    public RecyclerView.ViewHolder groupItemViewHolder(ViewGroup parent) {
        // Group and sub rows use separate layouts, each inflated without attaching to the parent,
        // as RecyclerView requires.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_objective_first_level, parent, false);
        return new GroupItemViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder subItemViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_objective_second_level, parent, false);
        return new SubItemViewHolder(view);
    }

    @Override
    public void onGroupItemBindViewHolder(RecyclerView.ViewHolder groupItemholder, final int groupItemIndex) {
        GroupItemViewHolder holder = (GroupItemViewHolder) groupItemholder;
        // Content comes from the group's SchemeObjective; the group item and its objective must be
        // non-null.
        String content = dts.get(groupItemIndex).getGroupItem().getSchemeObjective().getContent();
        holder.tvGroup.setText(content);
        // The listener gets the group index captured at bind time.
        holder.tvGroupDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemGroupItemDeleteClick(v, groupItemIndex);
                }
            }
        });
    }

    @Override
    public void onSubItemBindViewHolder(RecyclerView.ViewHolder subItemHolder, final int groupItemIndex, final int subItemIndex) {
        SubItemViewHolder holder = (SubItemViewHolder) subItemHolder;
        // Nothing is bound while the list is empty.
        if (dts != null && dts.size() > 0) {
            DataTree<SubBean, SubBean> dataTree = dts.get(groupItemIndex);
            List<SubBean> subItems = dataTree.getSubItems();
            int size = subItems!=null?dataTree.getSubItems().size():0;
            SubBean subBean = subItems.get(subItemIndex);
            SchemeObjective schemeObjective = subBean.getSchemeObjective();
            String content = schemeObjective.getContent();
            int type = schemeObjective.getType();

            holder.tvSubContent.setText(content);
            // A non-empty gridData shows the filled table icon; otherwise the add-table icon is
            // shown.
            if(!TextUtils.isEmpty(schemeObjective.getGridData())){
                holder.ivItemTable.setImageResource(R.mipmap.ic_table_scheme);
            } else {
                holder.ivItemTable.setImageResource(R.mipmap.ic_table_scheme_add);
            }
            // Both branches set visibility and click handlers on every bind, because a recycled
            // holder keeps whatever the previous row left. Add rows hide delete with INVISIBLE,
            // which keeps its space, and hide the table icon with GONE. Their click goes to
            // onItemSubItemAddClick.
            boolean flag = subBean.getDataType() == 2;
            if (flag){
                holder.ivDelete.setVisibility(View.INVISIBLE);
                holder.ivItemTable.setVisibility(View.GONE);
                holder.rlSubContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != mOnItemClickListener) {
                            mOnItemClickListener.onItemSubItemAddClick(view, groupItemIndex, subItemIndex);
                        }
                    }
                });
            }else{
                // Ordinary rows route body taps to update, the table icon to table editing, and
                // the delete icon to deletion.
                holder.ivDelete.setVisibility(View.VISIBLE);
                holder.ivItemTable.setVisibility(View.VISIBLE);
                holder.rlSubContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != mOnItemClickListener) {
                            mOnItemClickListener.onItemSubItemUpdateClick(view, groupItemIndex, subItemIndex);
                        }
                    }
                });
                holder.ivItemTable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mOnItemClickListener) {
                            mOnItemClickListener.onItemSubItemEditTableClick(v, groupItemIndex, subItemIndex);
                        }
                    }
                });
                holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mOnItemClickListener) {
                            mOnItemClickListener.onItemSubItemDeleteClick(v, groupItemIndex, subItemIndex);
                        }

                    }
                });
            }
        }
    }

    /**
     * item点击折叠
     *
     * @param isExpand 是否展开
     * @param groupViewHolder 一级目录的ViewHolder
     */
    @Override
    public void onGroupItemClick(Boolean isExpand, GroupItemViewHolder groupViewHolder, final int groupIndex) {
        List<SubBean> subBeans = dts.get(groupIndex).getSubItems();
        //刷新数据 不然有重影出现
        notifyDataSetChanged();
        // The arrows follow only the isExpand flag given by the base class; both are set each time
        // because the holder can be reused.
        if (isExpand) {
            //根据展开状态切换箭头
            groupViewHolder.tvGroupArrowRight.setVisibility(View.VISIBLE);
            groupViewHolder.tvGroupArrowDown.setVisibility(View.GONE);
        } else {
            groupViewHolder.tvGroupArrowRight.setVisibility(View.GONE);
            groupViewHolder.tvGroupArrowDown.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSubItemClick(SubItemViewHolder subItem, int groupIndex, int subIndex) {
        // Sub row taps are handled by the rlSubContent handlers set during binding, so this hook
        // does nothing.
        return;
    }

    public static class GroupItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvGroup;
        private ImageView tvGroupDelete;

        private ImageView tvGroupArrowRight;
        private ImageView tvGroupArrowDown;

        public GroupItemViewHolder(View itemView) {
            super(itemView);
            tvGroup = itemView.findViewById(R.id.node_name_view);
            // The group's delete control is the view with id tv_item_acronym.
            tvGroupDelete = itemView.findViewById(R.id.tv_item_acronym);
            tvGroupArrowRight = itemView.findViewById(R.id.img_arrow_right);
            tvGroupArrowDown = itemView.findViewById(R.id.img_arrow_down);
        }
    }

    public static class SubItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvSubContent;
        private ImageView ivDelete;
        private ImageView ivItemTable;
        private RelativeLayout rlSubContent;

        public SubItemViewHolder(View itemView) {
            super(itemView);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            ivItemTable = itemView.findViewById(R.id.iv_item_table);
            tvSubContent = itemView.findViewById(R.id.node_name_view);
            rlSubContent = itemView.findViewById(R.id.rl_sub_content);
        }
    }

    /**
     * 定义点击事件的接口
     */
    public interface OnItemClickListener {
        /**
         * 二级列表静态item删除操作
         *
         * @param view             点击的按钮或者view对象
         * @param groupItemIndex 第几组
         * @param subItemIndex 第几个
         */
        void onItemSubItemDeleteClick(View view, int groupItemIndex, int subItemIndex);

        /**
         * 添加评估项
         *
         * @param view 点击的按钮或者view对象
         * @param groupItemIndex 第几组
         * @param subItemIndex 第几个
         */
        void onItemSubItemAddClick(View view, int groupItemIndex, int subItemIndex);

        /**
         * 二级列表内容点击编辑
         *
         * @param view 点击的按钮或者view对象
         * @param groupItemIndex 第几组
         * @param subItemIndex 第几个
         */
        void onItemSubItemUpdateClick(View view, int groupItemIndex, int subItemIndex);

        /**
         * 编辑表格
         *
         * @param view 点击的按钮或者view对象
         * @param groupItemIndex 第几组
         * @param subItemIndex 第几个
         */
        void onItemSubItemEditTableClick(View view, int groupItemIndex, int subItemIndex);

        /**
         * 一级目录删除操作
         *
         * @param view 点击的按钮或者view对象
         * @param groupItemIndex 第几组
         */
        void onItemGroupItemDeleteClick(View view, int groupItemIndex);
    }

    /**
     * 用来暴露的点击事件的接口方法
     *
     * @param mOnItemClickListener 点击事件监听器
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        // Handlers check the listener when tapped, so it can be set or replaced after rows are
        // bound; while it is null, taps do nothing.
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
