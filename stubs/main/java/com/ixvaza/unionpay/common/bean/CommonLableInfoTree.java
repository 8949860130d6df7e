package com.ixvaza.unionpay.common.bean;

import com.ixvaza.unionpay.uikit.widget.recyclertreeview.LayoutItemType;

/** TEMPORARY copy (owner WM). */
public class CommonLableInfoTree implements LayoutItemType {
    public final String name;
    public final String value;

    public CommonLableInfoTree(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public int getLayoutId() {
        return android.R.layout.simple_list_item_2;
    }
}
