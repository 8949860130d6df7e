/*
 * Holds the name of a group row and pairs it, through getLayoutId, with item_common_node, the
 * layout NodeBinder inflates.
 */
package com.ixvaza.unionpay.common.bean;

import com.ixvaza.unionpay.R;
import com.ixvaza.unionpay.uikit.widget.recyclertreeview.LayoutItemType;

/**
 * Group row of a detail tree.
 */
public class CommonLableTree implements LayoutItemType {
    private final String name;

    public CommonLableTree(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_common_node;
    }
}
