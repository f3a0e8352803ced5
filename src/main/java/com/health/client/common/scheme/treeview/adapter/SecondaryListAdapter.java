/*
 * Turns a list of groups, each with its own sub-items, into RecyclerView rows, and a tap on a
 * group row shows or hides that group's sub-items. A Boolean list keeps one open flag per group.
 * getItemCount and getItemStatusByPosition walk the groups and the flags together, either to count
 * rows or to map a row position to a group index and sub-item index. The create and bind methods
 * pass each row to the abstract group or sub-item hooks. notifyNewData must be called to load or
 * replace the groups, and it keeps the flags in step with them.
 */
package com.health.client.common.scheme.treeview.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class SecondaryListAdapter<GVH, SVH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds one flag per group, true when that group is open, with index i matching dataTrees
     * index i. Row counting and position lookup both assume the two lists are the same length.
     */
    private List<Boolean> groupItemStatus;
    private List<DataTree> dataTrees;


    public SecondaryListAdapter() {
        groupItemStatus = new ArrayList<>();
        dataTrees = new ArrayList<>();
    }

    /**
     * Elements must be DataTree, because rows call getSubItems on them. The list is kept by
     * reference, so changing it later needs another call to realign the flags.
     */
    public void notifyNewData(List dataTrees) {
        this.setDataTrees(dataTrees);
    }


    private final void setDataTrees(List dataTrees) {
        this.dataTrees = dataTrees;
        // Drops the flags past the last group and adds one collapsed flag per new group before
        // the refresh, so getItemCount sees a flag for each group and open groups stay open.
        while (this.groupItemStatus.size() > this.dataTrees.size()) {
            this.groupItemStatus.remove(this.groupItemStatus.size() - 1);
        }
        this.initGroupItemStatus(this.groupItemStatus);
        this.notifyDataSetChanged();
    }

    /**
     * Appends false from the current size up to the group count, so new groups start closed and
     * existing flags keep their values.
     */
    private void initGroupItemStatus(List list) {
        for (int i = list.size(); i < this.dataTrees.size(); i++) {
            list.add(false);
        }
    }

    public abstract RecyclerView.ViewHolder groupItemViewHolder(@Nullable ViewGroup parent);

    public abstract void onGroupItemBindViewHolder(@Nullable RecyclerView.ViewHolder holder, int groupItemIndex);

    public abstract void onGroupItemClick(Boolean isExpanded, GVH groupItemHolder, int groupItemIndex);

    public abstract RecyclerView.ViewHolder subItemViewHolder(@Nullable ViewGroup parent);

    public abstract void onSubItemBindViewHolder(@Nullable RecyclerView.ViewHolder holder, int groupItemIndex, int subItemIndex);

    public abstract void onSubItemClick(SVH subItemHolder, int groupItemIndex, int subItemIndex);

    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ItemStatus.VIEW_TYPE_GROUPITEM) {
            return this.groupItemViewHolder(parent);
        } else return viewType == ItemStatus.VIEW_TYPE_SUBITEM ? this.subItemViewHolder(parent) : null;
    }

    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ItemStatus itemStatus = this.getItemStatusByPosition(position);
        final DataTree dt = this.dataTrees.get(itemStatus.getGroupItemIndex());
        if (itemStatus.getViewType() == ItemStatus.VIEW_TYPE_GROUPITEM) {
            this.onGroupItemBindViewHolder(holder, itemStatus.getGroupItemIndex());
            // A new listener is set on every bind. It reads the flag when the click happens, so it
            // toggles from the current state.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    final int groupItemIndex = itemStatus.getGroupItemIndex();
                    if (!SecondaryListAdapter.this.groupItemStatus.get(groupItemIndex)) {
                        // The hook gets the state from before the click, so it receives false when
                        // the group is about to open.
                        SecondaryListAdapter.this.onGroupItemClick(false, (GVH) holder, groupItemIndex);
                        SecondaryListAdapter.this.groupItemStatus.set(groupItemIndex, true);
                        // The flag is set before the notify so that getItemCount already counts
                        // the new rows, which start just after the group's row. For example, a
                        // group at position 3 with 2 sub-items inserts rows 4 and 5.
                        SecondaryListAdapter.this.notifyItemRangeInserted(holder.getAdapterPosition() + 1, dt.getSubItems().size());
                    } else {
                        SecondaryListAdapter.this.onGroupItemClick(true, (GVH) holder, groupItemIndex);
                        SecondaryListAdapter.this.groupItemStatus.set(groupItemIndex, false);
                        SecondaryListAdapter.this.notifyItemRangeRemoved(holder.getAdapterPosition() + 1, dt.getSubItems().size());
                    }
                }
            });
        } else if (itemStatus.getViewType() == ItemStatus.VIEW_TYPE_SUBITEM) {
            this.onSubItemBindViewHolder(holder, itemStatus.getGroupItemIndex(), itemStatus.getSubItemIndex());
        }

    }

    public final int getItemCount() {
        if (this.groupItemStatus.size() == 0) {
            return 0;
        } else {
            int total = 0;
            // Each group adds one row, plus its sub-item count when it is open. For example, an
            // open group with 2 sub-items and a closed one with 3 give 3 + 1 = 4 rows.
            for (int i = 0; i < this.dataTrees.size(); ++i) {
                if (this.groupItemStatus.get(i)) {
                    total += this.dataTrees.get(i).getSubItems().size() + 1;
                } else {
                    ++total;
                }
            }
            return total;
        }
    }

    @NonNull
    private ItemStatus getItemStatusByPosition(int position) {
        int groupItemIndex;
        int totalCount;
        ItemStatus itemStatus = new ItemStatus();
        totalCount = 0;
        for (groupItemIndex = 0; groupItemIndex < this.groupItemStatus.size(); ++groupItemIndex) {
            if (totalCount == position) {
                itemStatus.setViewType(ItemStatus.VIEW_TYPE_GROUPITEM);
                itemStatus.setGroupItemIndex(groupItemIndex);
                break;
            }

            if (totalCount > position) {
                itemStatus.setViewType(ItemStatus.VIEW_TYPE_SUBITEM);
                itemStatus.setGroupItemIndex(groupItemIndex - 1);
                itemStatus.setSubItemIndex(position - (totalCount - this.dataTrees.get(groupItemIndex - 1).getSubItems().size()));
                break;
            }

            ++totalCount;
            if (this.groupItemStatus.get(groupItemIndex)) {
                totalCount += this.dataTrees.get(groupItemIndex).getSubItems().size();
            }
        }

        // The loop passed the last group without a match, so the row is one of the last group's
        // sub-items. If group 1 above were open with 1 sub-item, position 4 ends with totalCount 5
        // and gives sub-item 4 - (5 - 1) = 0.
        if (groupItemIndex >= this.groupItemStatus.size()) {
            itemStatus.setGroupItemIndex(groupItemIndex - 1);
            itemStatus.setViewType(ItemStatus.VIEW_TYPE_SUBITEM);
            itemStatus.setSubItemIndex(position - (totalCount - this.dataTrees.get(groupItemIndex - 1).getSubItems().size()));
        }
        return itemStatus;
    }

    public final int getItemViewType(int position) {
        return this.getItemStatusByPosition(position).getViewType();
    }

    /**
     * Holds one group value and its sub-items. subItems must be non-null for any group that gets
     * opened, because the adapter reads its size.
     */
    public static final class DataTree<K, V> implements Serializable {
        @Nullable
        private K groupItem;
        @Nullable
        private List<V> subItems;
        private int dataType;

        public DataTree(K groupItem, List<V> subItems) {
            this.dataType = 0;
            this.groupItem = groupItem;
            this.subItems = subItems;
        }

        @Nullable
        public K getGroupItem() {
            return this.groupItem;
        }

        @Nullable
        public List<V> getSubItems() {
            return this.subItems;
        }
    }

    /**
     * Holds the result of mapping a row position. A new instance starts with view type 0 (group),
     * group 0 and sub-item -1, so group rows keep -1.
     */
    private static class ItemStatus {
        private int viewType;
        private int groupItemIndex;
        private int subItemIndex;
        public final static int VIEW_TYPE_GROUPITEM = 0;
        public final static int VIEW_TYPE_SUBITEM = 1;

        public ItemStatus() {
            this.groupItemIndex = 0;
            this.subItemIndex = -1;
        }

        public int getViewType() {
            return this.viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        public int getGroupItemIndex() {
            return this.groupItemIndex;
        }

        public void setGroupItemIndex(int groupItemIndex) {
            this.groupItemIndex = groupItemIndex;
        }

        public int getSubItemIndex() {
            return this.subItemIndex;
        }

        public void setSubItemIndex(int subItemIndex) {
            this.subItemIndex = subItemIndex;
        }
    }
}
