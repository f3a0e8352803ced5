package com.health.client.common.scheme.treeview.base;

import com.health.client.common.scheme.treeview.helper.TreeNode;

import java.util.List;

/**
 * Provide API for the basic functions.
 */
public interface SelectableTreeAction extends BaseTreeAction {

    /**
     * Check all the nodes.
     */
    void selectAll();

    /**
     * Select the selected node.
     *
     * @param treeNode the selected node.
     */
    void selectNode(TreeNode treeNode);

    /**
     * Deselect the selected node.
     *
     * @param treeNode the selected node.
     */
    void deselectNode(TreeNode treeNode);

    /**
     * Deselect all the nodes.
     */
    void deselectAll();

    /**
     * Get all selected nodes.
     *
     * @return all selected nodes.
     */
    List<TreeNode> getSelectedNodes();


}
