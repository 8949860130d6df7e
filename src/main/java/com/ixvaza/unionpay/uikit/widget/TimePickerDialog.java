/*
 * Builds a dialog of NumberPicker columns for the Calendar fields in FIELDS whose flag in type is
 * set, each column followed by its label. When OK is tapped, it writes the picked values into one
 * Calendar field. That Calendar outlives each show, so every later show starts on the last date
 * confirmed, while cancel leaves it untouched. Months are shifted by offset for display and
 * shifted back on OK. type needs at least six entries and labels one at each shown column, and the
 * listener must be set before OK is tapped.
 */
package com.ixvaza.unionpay.uikit.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker dialog. type and labels go by column: year, month, day, hour, minute, second; only
 * the columns set in type are shown. It reopens on the last date picked.
 */
public class TimePickerDialog {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    /**
     * Maps column index to Calendar field. Index 2 is the day, which the OK handler treats
     * separately, so this order must match that code and the caller's type and labels.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final Context context;
    private final boolean[] type;
    private final String[] labels;
    /**
     * Starts at the current time and is the only date state. Fields with no shown column keep
     * whatever value it held before.
     */
    private final Calendar selected = Calendar.getInstance();
    private OnTimeSelectListener listener;

    public TimePickerDialog(Context context, boolean[] type, String[] labels) {
        this.context = context;
        this.type = type;
        this.labels = labels;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        final LinearLayout columns = new LinearLayout(context);
        columns.setGravity(Gravity.CENTER);
        // Slots stay null for hidden columns; the OK handler uses null to tell which fields to
        // leave alone.
        final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            if (!type[i]) {
                continue;
            }
            NumberPicker picker = new NumberPicker(context);
            // The year gets a fixed 1900 to 2100 range, because Calendar's own year bounds are far
            // wider. Other columns use the field's general bounds, so the day column runs 1 to 31
            // in every month, and the month shows 1 to 12 (0 to 11 plus offset).
            picker.setMinValue(i == 0 ? 1900 : selected.getMinimum(FIELDS[i]) + offset(i));
            picker.setMaxValue(i == 0 ? 2100 : selected.getMaximum(FIELDS[i]) + offset(i));
            picker.setValue(selected.get(FIELDS[i]) + offset(i));
            columns.addView(picker);
            TextView label = new TextView(context);
            label.setText(labels[i]);
            columns.addView(label);
            pickers[i] = picker;
        }
        new AlertDialog.Builder(context)
                .setView(columns)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The day goes last, clamped to the picked month, so that the 31st in a
                        // short month does not roll into the next one.
                        int day = pickers[2] != null ? pickers[2].getValue() : selected.get(Calendar.DAY_OF_MONTH);
                        // Example: stored 31 March, picked 30 February 2023. The day is read as
                        // 30, the date is set to the 1st, then to February 2023; getActualMaximum
                        // gives 28, so the day becomes 28.
                        selected.set(Calendar.DAY_OF_MONTH, 1);
                        for (int i = 0; i < FIELDS.length; i++) {
                            if (pickers[i] != null && i != 2) {
                                // offset turns the 1-based month back into Calendar's 0-based
                                // value; other fields pass through unchanged.
                                selected.set(FIELDS[i], pickers[i].getValue() - offset(i));
                            }
                        }
                        // When the day column is hidden, the old stored day is clamped to the new
                        // month the same way.
                        selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
                        // The columns layout is passed as the view argument. getTime gives a new
                        // Date, so later picks do not change the one handed out.
                        listener.onTimeSelect(selected.getTime(), columns);
                    }
                })
                .show();
    }

    /** Months are shown 1 to 12. */
    private static int offset(int column) {
        // Keyed by Calendar field rather than by column index, so only the month column, index 1
        // in FIELDS, gets 1.
        return FIELDS[column] == Calendar.MONTH ? 1 : 0;
    }
}
