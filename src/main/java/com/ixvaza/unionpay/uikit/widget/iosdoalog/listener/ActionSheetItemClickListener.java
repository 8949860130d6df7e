package com.ixvaza.unionpay.uikit.widget.iosdoalog.listener;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on an action sheet item; the sheet stays open until the listener dismisses it.
 */
public interface ActionSheetItemClickListener {
    /**
     * position indexes the items array that was given to the sheet.
     */
    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
