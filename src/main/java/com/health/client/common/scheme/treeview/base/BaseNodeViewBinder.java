package com.health.client.common.scheme.treeview.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.scheme.treeview.helper.TreeNode;

/**
 * 树的一行。A BaseNodeViewFactory makes one per row view; TreeViewAdapter inflates
 * getLayoutId(), calls bindView for each node shown, and onNodeToggled after a tap on the row
 * expands or collapses a node that has children.
 */
public abstract class BaseNodeViewBinder extends RecyclerView.ViewHolder {

    public BaseNodeViewBinder(View itemView) {
        super(itemView);
    }

    /**
     * The row layout. TreeViewAdapter asks a binder made on a bare View for it, so subclasses must
     * not need their views to answer.
     */
    public abstract int getLayoutId();

    /**
     * Fills the row with the node's data.
     */
    public abstract void bindView(TreeNode treeNode);

    /**
     * Called after the node was expanded (expand true) or collapsed. Does nothing here.
     */
    public void onNodeToggled(TreeNode treeNode, boolean expand) {
    }
}
