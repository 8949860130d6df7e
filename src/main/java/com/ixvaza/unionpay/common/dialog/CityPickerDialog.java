/*
 * Builds an AlertDialog with three NumberPicker columns side by side: provinces, then cities, then
 * areas. Each column's entries come from the bean picked in the column to its left. show() creates
 * the pickers, so column, picked and fill need show() to have run first. OK passes the three
 * picked beans to the listener, any of them null where its column is empty.
 */
package com.ixvaza.unionpay.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.ixvaza.unionpay.kernel.data.storage.bean.CityBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a province, a city of it and an area of that city from the region list. Java, so that
 * Kotlin listeners may take the beans as nullable.
 */
public class CityPickerDialog {

    public interface OnCityPickedListener {
        void onCityPicked(CityBean province, CityBean city, CityBean area);
    }

    private final Context context;
    private final String title;
    private OnCityPickedListener listener;
    private List<CityBean> provinces = new ArrayList<>();
    /**
     * Indexed by level: 0 is province, 1 is city, 2 is area.
     */
    private final NumberPicker[] pickers = new NumberPicker[3];

    public CityPickerDialog(Context context, String title) {
        this.context = context;
        this.title = title;
    }

    public CityPickerDialog setOnCityPickedListener(OnCityPickedListener listener) {
        this.listener = listener;
        return this;
    }

    public CityPickerDialog setCityList(List<CityBean> list) {
        // A null list becomes empty, so the province column shows one blank entry and OK reports
        // three nulls.
        provinces = list == null ? new ArrayList<CityBean>() : list;
        return this;
    }

    public AlertDialog show() {
        LinearLayout columns = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            pickers[i] = new NumberPicker(context);
            // Blocking descendant focus keeps the picker's text field from opening the soft
            // keyboard for editing.
            pickers[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            columns.addView(pickers[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            final int level = i;
            // Changing a column refills the columns below it.
            pickers[i].setOnValueChangedListener((picker, oldValue, newValue) -> fill(level + 1));
        }
        // Filling starts at the province column. Each column's default is index 0, so the city and
        // area columns open on the first province's first city.
        fill(0);
        return new AlertDialog.Builder(context).setTitle(title).setView(columns)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.onCityPicked(picked(0), picked(1), picked(2));
                    }
                }).show();
    }

    /** The beans of a column: the provinces, or the children of the one picked above. */
    private List<CityBean> column(int level) {
        if (level == 0) {
            return provinces;
        }
        // This calls picked on the column to the left, which in turn calls column for its own
        // level. An area lookup therefore walks from the province through the city.
        CityBean parent = picked(level - 1);
        return parent == null || parent.getChildren() == null ? new ArrayList<CityBean>() : parent.getChildren();
    }

    private CityBean picked(int level) {
        List<CityBean> beans = column(level);
        int index = pickers[level].getValue();
        // An empty column still shows one blank entry at index 0. Since 0 is not below a size of
        // 0, the bean is null.
        return index < beans.size() ? beans.get(index) : null;
    }

    /**
     * A value change on column 2 calls fill(3), which does nothing. Going left to right matters:
     * column(i) reads the value of column i-1, which was just reset to 0.
     */
    private void fill(int level) {
        for (int i = level; i < 3; i++) {
            List<CityBean> beans = column(i);
            // At least one entry, so an empty column still has a valid range of 0..0.
            String[] names = new String[Math.max(1, beans.size())];
            names[0] = "";
            for (int j = 0; j < beans.size(); j++) {
                names[j] = beans.get(j).getName();
            }
            // The old names are cleared before the range changes, so a shorter new list is never
            // paired with the old array or range.
            pickers[i].setDisplayedValues(null);
            pickers[i].setMinValue(0);
            pickers[i].setMaxValue(names.length - 1);
            pickers[i].setDisplayedValues(names);
            pickers[i].setValue(0);
        }
    }
}
