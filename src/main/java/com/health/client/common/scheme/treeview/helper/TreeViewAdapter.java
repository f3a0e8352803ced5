/*
 * Keeps visibleNodes as the flat row list: a pre-order walk from the root that descends only into
 * expanded nodes. The constructor builds it once; expandNode and collapseNode splice just the rows
 * under one node and send range notifications, while refreshView rebuilds the whole list after
 * changes made directly on nodes. Row views come from the BaseNodeViewFactory keyed by level, and
 * selection taps are routed through the TreeView given by setTreeView so parent and child
 * selection stay consistent.
 */
package com.health.client.common.scheme.treeview.helper;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.scheme.treeview.base.BaseNodeViewBinder;
import com.health.client.common.scheme.treeview.base.BaseNodeViewFactory;
import com.health.client.common.scheme.treeview.base.CheckableNodeViewBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the visible nodes of a tree, one row each: a node is visible when all its ancestors below
 * the root are expanded. The view type of a row is the node's level. Tapping a row toggles a node
 * that has children; tapping the checkable view of a CheckableNodeViewBinder selects or deselects
 * the node through the TreeView.
 */
public class TreeViewAdapter extends RecyclerView.Adapter<BaseNodeViewBinder> {
    private final Context context;
    private final TreeNode root;
    private final BaseNodeViewFactory factory;
    private final List<TreeNode> visibleNodes = new ArrayList<>();
    /**
     * 每个层级的布局 id，第一次用到时向 binder 询问
     */
    private final SparseIntArray layoutIds = new SparseIntArray();
    /**
     * Null until TreeView sets it; check-box taps are ignored before then.
     */
    private TreeView treeView;

    public TreeViewAdapter(Context context, TreeNode root, BaseNodeViewFactory factory) {
        this.context = context;
        this.root = root;
        this.factory = factory;
        // The first rows follow the nodes' expanded flags as they are at construction.
        addVisibleChildren(root, visibleNodes);
    }

    void setTreeView(TreeView treeView) {
        this.treeView = treeView;
    }

    @Override
    public int getItemViewType(int position) {
        // Level doubles as view type, so rows of one level share a layout; the root's -1 never
        // appears because the root is not listed.
        return visibleNodes.get(position).getLevel();
    }

    @Override
    public BaseNodeViewBinder onCreateViewHolder(ViewGroup parent, int viewType) {
        // SparseIntArray.get returns 0 for an unknown key and 0 is never a valid resource id, so 0
        // means this level has not been asked yet.
        int layoutId = layoutIds.get(viewType);
        if (layoutId == 0) {
            // The result is cached per level, so the throwaway binder is made once per level and
            // later rows only inflate.
            layoutId = factory.getNodeViewBinder(new View(context), viewType).getLayoutId();
            layoutIds.put(viewType, layoutId);
        }
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return factory.getNodeViewBinder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final BaseNodeViewBinder holder, int position) {
        TreeNode node = visibleNodes.get(position);
        // Listeners are set on every bind because holders are recycled across nodes; each one
        // looks the node up from the current position at tap time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                TreeNode clicked = visibleNodes.get(pos);
                // Leaf taps do nothing; onNodeToggled gets the new state after the rows have
                // changed.
                if (clicked.hasChild()) {
                    toggleNode(clicked);
                    holder.onNodeToggled(clicked, clicked.isExpanded());
                }
            }
        });
        if (holder instanceof CheckableNodeViewBinder) {
            final CheckableNodeViewBinder checkableBinder = (CheckableNodeViewBinder) holder;
            View checkableView = holder.itemView.findViewById(checkableBinder.getCheckableViewId());
            if (checkableView != null) {
                // A view that is not Checkable still gets the click listener but shows no checked
                // state.
                if (checkableView instanceof Checkable) {
                    ((Checkable) checkableView).setChecked(node.isSelected());
                }
                checkableView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION || treeView == null) {
                            return;
                        }
                        TreeNode clicked = visibleNodes.get(pos);
                        // The node's flag decides the new state, not the view's checked state;
                        // TreeView then redraws all rows, which rebinds this check box.
                        boolean select = !clicked.isSelected();
                        if (select) {
                            treeView.selectNode(clicked);
                        } else {
                            treeView.deselectNode(clicked);
                        }
                        checkableBinder.onNodeSelectedChanged(clicked, select);
                    }
                });
            }
        }
        // bindView runs last, so a binder can replace the listeners and checked state set above.
        holder.bindView(node);
    }

    @Override
    public int getItemCount() {
        return visibleNodes.size();
    }

    /**
     * The nodes shown, in row order.
     */
    public List<TreeNode> getVisibleNodes() {
        // The live list, not a copy; TreeView.getAllNodes copies it.
        return visibleNodes;
    }

    /**
     * Rebuilds the rows from the tree, after nodes were added, removed or expanded elsewhere.
     */
    public void refreshView() {
        visibleNodes.clear();
        addVisibleChildren(root, visibleNodes);
        notifyDataSetChanged();
    }

    public void expandNode(TreeNode node) {
        // Expanding an open node or a leaf does nothing, so rows are never inserted twice.
        if (node == null || node.isExpanded() || !node.hasChild()) {
            return;
        }
        node.setExpanded(true);
        int index = visibleNodes.indexOf(node);
        if (index < 0) {
            // 节点不在显示中：只记下展开状态
            return;
        }
        // Collects the node's children plus the rows of any already expanded descendants; e.g. two
        // children where the first is expanded with three children inserts five rows right after
        // the node.
        List<TreeNode> shown = new ArrayList<>();
        addVisibleChildren(node, shown);
        visibleNodes.addAll(index + 1, shown);
        notifyItemRangeInserted(index + 1, shown.size());
    }

    public void collapseNode(TreeNode node) {
        if (node == null || !node.isExpanded()) {
            return;
        }
        // A node's visible subtree sits right after it in the list, so its size fixes the range to
        // cut.
        int index = visibleNodes.indexOf(node);
        List<TreeNode> shown = new ArrayList<>();
        addVisibleChildren(node, shown);
        node.setExpanded(false);
        // A hidden node only has its flag cleared.
        if (index < 0) {
            return;
        }
        // E.g. a node at index 2 with 5 visible descendants: rows 3 to 7 are removed and one range
        // removal is sent.
        visibleNodes.subList(index + 1, index + 1 + shown.size()).clear();
        notifyItemRangeRemoved(index + 1, shown.size());
    }

    public void toggleNode(TreeNode node) {
        // Leaves fall through to expandNode, which ignores them.
        if (node.isExpanded()) {
            collapseNode(node);
        } else {
            expandNode(node);
        }
    }

    /**
     * Adds the children of an expanded node (or the root) and, recursively, theirs.
     */
    private static void addVisibleChildren(TreeNode node, List<TreeNode> out) {
        // The given node itself is not added; callers either already hold it or, for the root,
        // never show it.
        for (TreeNode child : node.getChildren()) {
            out.add(child);
            if (child.isExpanded()) {
                addVisibleChildren(child, out);
            }
        }
    }
}
