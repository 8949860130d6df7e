package com.ixvaza.unionpay.common.bean;

import com.ixvaza.unionpay.R;
import com.ixvaza.unionpay.uikit.widget.recyclertreeview.LayoutItemType;

/**
 * Label and value row of a detail tree; for a link (the signature) the value is a URL to open.
 */
public class CommonLableInfoTree implements LayoutItemType {
    private final String name;
    private final String value;
    private final boolean isLink;

    /**
     * A plain row: isLink is false, so ItemNodeBinder gives its value no click listener.
     */
    public CommonLableInfoTree(String name, String value) {
        this(name, value, false);
    }

    public CommonLableInfoTree(String name, String value, boolean isLink) {
        this.name = name;
        this.value = value;
        this.isLink = isLink;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isLink() {
        return isLink;
    }

    @Override
    public int getLayoutId() {
        // Keep equal to ItemNodeBinder.getLayoutId(); that binder casts its content to this class.
        return R.layout.item_common_node_info;
    }
}
