/*
 * Wraps a TreeNode root and a TreeViewAdapter and implements SelectableTreeAction on them.
 * Single-node expand, collapse and toggle go to the adapter, which inserts or removes only the
 * affected rows; bulk changes such as expandAll, the level methods, add and delete set flags or
 * links on the nodes directly and then rebuild every row with refreshTreeView. Selection is stored
 * on the nodes, and after each change the adapter redraws all rows so check boxes follow. getView
 * creates the RecyclerView lazily, and the adapter is given this object so its check-box taps come
 * back here.
 */
package com.health.client.common.scheme.treeview.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.scheme.treeview.base.BaseNodeViewFactory;
import com.health.client.common.scheme.treeview.base.SelectableTreeAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表：把 root 下的节点显示在一个 RecyclerView 里（root 本身不显示），
 * 每行的视图由 BaseNodeViewFactory 给出的 binder 填充。
 * Selecting a node selects its whole subtree, and a parent counts as selected exactly when all
 * its children are.
 */
public class TreeView implements SelectableTreeAction {
    private final TreeNode root;
    private final Context context;
    private final TreeViewAdapter adapter;
    /**
     * Null until getView is first called; the adapter works without it.
     */
    private RecyclerView rootView;

    public TreeView(TreeNode root, Context context, BaseNodeViewFactory baseNodeViewFactory) {
        this.root = root;
        this.context = context;
        this.adapter = new TreeViewAdapter(context, root, baseNodeViewFactory);
        // Lets the adapter's check-box taps call selectNode and deselectNode; without it those
        // taps are ignored.
        this.adapter.setTreeView(this);
    }

    /**
     * The list showing the tree, made on the first call.
     */
    public View getView() {
        if (rootView == null) {
            rootView = new RecyclerView(context);
            rootView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rootView.setLayoutManager(new LinearLayoutManager(context));
            rootView.setAdapter(adapter);
        }
        return rootView;
    }

    /**
     * Redraws every row after the nodes were changed directly.
     */
    public void refreshTreeView() {
        adapter.refreshView();
    }

    @Override
    public void expandAll() {
        for (TreeNode node : descendants(root)) {
            // Leaves get false, so after this call a node is expanded exactly when it has
            // children.
            node.setExpanded(node.hasChild());
        }
        refreshTreeView();
    }

    @Override
    public void expandNode(TreeNode treeNode) {
        adapter.expandNode(treeNode);
    }

    /**
     * Expands the nodes of levels 0 to level, so the rows down to level + 1 show.
     */
    @Override
    public void expandLevel(int level) {
        for (TreeNode node : descendants(root)) {
            // With level 0, every level-0 node with children opens and level-1 rows show; deeper
            // nodes keep their own flags, so an already expanded level-1 node still shows its
            // children.
            if (node.getLevel() <= level && node.hasChild()) {
                node.setExpanded(true);
            }
        }
        refreshTreeView();
    }

    @Override
    public void collapseAll() {
        for (TreeNode node : descendants(root)) {
            node.setExpanded(false);
        }
        refreshTreeView();
    }

    @Override
    public void collapseNode(TreeNode treeNode) {
        adapter.collapseNode(treeNode);
    }

    /**
     * Collapses the nodes of level and deeper, so no row below level shows.
     */
    @Override
    public void collapseLevel(int level) {
        for (TreeNode node : descendants(root)) {
            // Nodes above level keep their state; with level 1, open level-0 nodes still show
            // their level-1 rows, but those rows are all collapsed.
            if (node.getLevel() >= level) {
                node.setExpanded(false);
            }
        }
        refreshTreeView();
    }

    @Override
    public void toggleNode(TreeNode treeNode) {
        adapter.toggleNode(treeNode);
    }

    @Override
    public void addNode(TreeNode parent, TreeNode childNode) {
        // addChild also detaches the child from any earlier parent and renumbers its subtree's
        // levels before the rebuild.
        parent.addChild(childNode);
        refreshTreeView();
    }

    @Override
    public void deleteNode(TreeNode treeNode) {
        // The root and detached nodes have no parent, so they are left alone.
        if (treeNode == null || treeNode.getParent() == null) {
            return;
        }
        treeNode.getParent().removeChild(treeNode);
        refreshTreeView();
    }

    @Override
    public List<TreeNode> getAllNodes() {
        // A copy of the shown rows only, without hidden nodes; changing it does not change the
        // adapter.
        return new ArrayList<>(adapter.getVisibleNodes());
    }

    /**
     * All nodes below the given one, shown or not, parents before their children.
     */
    @Override
    public List<TreeNode> getSomeNodes(TreeNode treeNode) {
        return descendants(treeNode);
    }

    @Override
    public void selectAll() {
        // The root is marked too, but it is never shown and never returned by getSelectedNodes.
        setSubtreeSelected(root, true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void selectNode(TreeNode treeNode) {
        setSelected(treeNode, true);
    }

    @Override
    public void deselectNode(TreeNode treeNode) {
        setSelected(treeNode, false);
    }

    @Override
    public void deselectAll() {
        setSubtreeSelected(root, false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public List<TreeNode> getSelectedNodes() {
        List<TreeNode> selected = new ArrayList<>();
        for (TreeNode node : descendants(root)) {
            if (node.isSelected()) {
                selected.add(node);
            }
        }
        return selected;
    }

    private void setSelected(TreeNode treeNode, boolean selected) {
        if (treeNode == null) {
            return;
        }
        setSubtreeSelected(treeNode, selected);
        // 父节点：所有子节点都选中时才算选中
        for (TreeNode parent = treeNode.getParent(); parent != null && parent != root;
             parent = parent.getParent()) {
            // Recomputed for each ancestor up to just below the root; e.g. with two children,
            // selecting one leaves the parent unselected, selecting the second selects it, and
            // deselecting either clears it again.
            boolean all = true;
            for (TreeNode child : parent.getChildren()) {
                all &= child.isSelected();
            }
            parent.setSelected(all);
        }
        // Every row is redrawn, since changed ancestors and descendants may be anywhere in the
        // list.
        adapter.notifyDataSetChanged();
    }

    private static void setSubtreeSelected(TreeNode node, boolean selected) {
        node.setSelected(selected);
        for (TreeNode child : node.getChildren()) {
            setSubtreeSelected(child, selected);
        }
    }

    /**
     * Depth first, parents before children, regardless of expanded flags; the given node itself is
     * not included.
     */
    private static List<TreeNode> descendants(TreeNode node) {
        List<TreeNode> out = new ArrayList<>();
        addDescendants(node, out);
        return out;
    }

    private static void addDescendants(TreeNode node, List<TreeNode> out) {
        for (TreeNode child : node.getChildren()) {
            out.add(child);
            addDescendants(child, out);
        }
    }
}
