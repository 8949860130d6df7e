/*
 * Holds one node of a tree: its content, a mutable list of child nodes and an expanded flag that
 * starts false. The flag is set by expand or flipped by the package-private toggle, and isLeaf
 * only checks whether the child list is empty.
 */
package com.ixvaza.unionpay.uikit.widget.recyclertreeview;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree row: its content and its children. A node starts collapsed.
 */
public class TreeNode<T extends LayoutItemType> {

    private final T content;
    private final List<TreeNode> childList = new ArrayList<>();
    private boolean isExpand;

    public TreeNode(T content) {
        this.content = content;
    }

    public T getContent() {
        return content;
    }

    /**
     * Returns the list itself, so changes made through it change this node.
     */
    public List<TreeNode> getChildList() {
        return childList;
    }

    /**
     * Returns this node, not the child, so calls can be chained to add siblings.
     */
    public TreeNode addChild(TreeNode node) {
        childList.add(node);
        return this;
    }

    public boolean isLeaf() {
        return childList.isEmpty();
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void expand() {
        isExpand = true;
    }

    void toggle() {
        isExpand = !isExpand;
    }
}
