package com.ixvaza.unionpay.common.bean;

import com.ixvaza.unionpay.uikit.widget.recyclertreeview.LayoutItemType;

/** TEMPORARY copy (owner WM). */
public class CommonLableTree implements LayoutItemType {
    public final String name;

    public CommonLableTree(String name) {
        this.name = name;
    }

    @Override
    public int getLayoutId() {
        return android.R.layout.activity_list_item;
    }
}
