package com.health.client.common.scheme.treeview.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * 树的一个节点。The root made by {@link #root()} is level -1 and never shown; its children are
 * level 0, theirs level 1, and so on. The level is the view type a BaseNodeViewFactory gets.
 * itemType (1 S, 2 O, 3 A, 4 P for the scheme sections) and dataType (1 shows a greyed entry)
 * are free for the binders to read.
 */
public class TreeNode {
    private Object value;
    private TreeNode parent;
    private final List<TreeNode> children = new ArrayList<>();
    private int level;
    private boolean expanded;
    private boolean selected;
    private int itemType;
    private int dataType;

    public TreeNode(Object value) {
        this.value = value;
    }

    /**
     * 不显示的根节点
     */
    public static TreeNode root() {
        TreeNode root = new TreeNode(null);
        root.level = -1;
        return root;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public TreeNode getParent() {
        return parent;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public boolean hasChild() {
        return !children.isEmpty();
    }

    /**
     * Adds the child at the end and gives it and its subtree the levels below this node.
     */
    public void addChild(TreeNode child) {
        if (child == null) {
            return;
        }
        if (child.parent != null) {
            child.parent.children.remove(child);
        }
        child.parent = this;
        children.add(child);
        child.setLevel(level + 1);
    }

    public void removeChild(TreeNode child) {
        if (children.remove(child)) {
            child.parent = null;
        }
    }

    public int getLevel() {
        return level;
    }

    private void setLevel(int level) {
        this.level = level;
        for (TreeNode child : children) {
            child.setLevel(level + 1);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }
}
