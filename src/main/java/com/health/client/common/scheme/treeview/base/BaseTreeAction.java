package com.health.client.common.scheme.treeview.base;

import com.health.client.common.scheme.treeview.helper.TreeNode;

import java.util.List;

/**
 * Provide API for the basic functions such as expand, collapse, add and delete.
 */
public interface BaseTreeAction {
    /**
     * Expand all nodes.
     */
    void expandAll();

    /**
     * Expand the selected node.
     *
     * @param treeNode the selected node.
     */
    void expandNode(TreeNode treeNode);

    /**
     * Expand all nodes until the n-th level.
     *
     * @param level the level.
     */
    void expandLevel(int level);

    /**
     * Collapse all nodes.
     */
    void collapseAll();

    /**
     * Collapse the selected node.
     *
     * @param treeNode the selected node.
     */
    void collapseNode(TreeNode treeNode);

    /**
     * Collapse all nodes until the n-th level.
     *
     * @param level the level.
     */
    void collapseLevel(int level);

    /**
     * Toggle the expanded status of the selected node.
     * If the node was expanded, then collapse it, and vice versa.
     *
     * @param treeNode the selected node.
     */
    void toggleNode(TreeNode treeNode);

    /**
     * This method adds the treeNode as the child node.
     *
     * @param parent    the parent node.
     * @param childNode the child node.
     */
    void addNode(TreeNode parent, TreeNode childNode);

    /**
     * This method deletes the treeNode from the tree.
     *
     * @param treeNode the treeNode to be deleted.
     */
    void deleteNode(TreeNode treeNode);

    /**
     * Get the visible nodes for the RecyclerView.Adapter's sake.
     * @return the nodes.
     */
    List<TreeNode> getAllNodes();

    /**
     * Get some nodes for the given node.
     *
     * @param treeNode the node.
     * @return the nodes.
     */
    List<TreeNode> getSomeNodes(TreeNode treeNode);
}
