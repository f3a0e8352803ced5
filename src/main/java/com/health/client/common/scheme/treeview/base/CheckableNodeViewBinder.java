package com.health.client.common.scheme.treeview.base;

import android.view.View;

import com.health.client.common.scheme.treeview.helper.TreeNode;

/**
 * Subclasses name their two-state view by id. onNodeSelectedChanged does nothing unless a subclass
 * overrides it.
 */
public abstract class CheckableNodeViewBinder extends BaseNodeViewBinder {

    public CheckableNodeViewBinder(View itemView) {
        super(itemView);
    }

    /**
     * Return the ViewId of the CheckBox or other two state view.
     *
     * @return the ViewId of the CheckBox or other two state view.
     */
    public abstract int getCheckableViewId();

    /**
     * A callback method for node's selected status change.
     *
     * @param treeNode   the treeNode.
     * @param isSelected the node's selected status.
     */
    public void onNodeSelectedChanged(TreeNode treeNode, boolean isSelected) {
    }
}
