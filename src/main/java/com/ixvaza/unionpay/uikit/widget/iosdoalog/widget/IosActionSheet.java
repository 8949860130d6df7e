/*
 * Builds a bottom-anchored, full-width dialog in code: a centered title, a ListView of the item
 * strings and a cancel button that dismisses. The chained setters only store values, which
 * onCreate reads once when the dialog is first shown, so they must be called before show; later
 * calls do not change a sheet already built. Item taps go straight to the listener and do not
 * close the sheet.
 */
package com.ixvaza.unionpay.uikit.widget.iosdoalog.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvaza.unionpay.uikit.widget.iosdoalog.listener.ActionSheetItemClickListener;

/**
 * A sheet at the bottom of the screen: a title, the items and a cancel button.
 */
public class IosActionSheet extends Dialog {

    private final String[] items;
    private String title;
    /**
     * Zero, the default, keeps the TextView's own text size; any positive value is applied in sp.
     */
    private float titleTextSize;
    /**
     * Null leaves the list without a layout animation.
     */
    private LayoutAnimationController layoutAnimation;
    private ActionSheetItemClickListener listener;

    /**
     * animateView is a view to animate behind the sheet; the sheet does not animate it.
     */
    public IosActionSheet(Context context, String[] items, View animateView) {
        super(context);
        this.items = items;
    }

    public IosActionSheet title(String title) {
        this.title = title;
        return this;
    }

    public IosActionSheet titleTextSize(float sp) {
        this.titleTextSize = sp;
        return this;
    }

    public IosActionSheet layoutAnimation(LayoutAnimationController animation) {
        this.layoutAnimation = animation;
        return this;
    }

    public void setOnItemClickListener(ActionSheetItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, so it runs before any content is
        // built.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout sheet = new LinearLayout(getContext());
        sheet.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        if (titleTextSize > 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
        }
        sheet.addView(titleView);
        ListView list = new ListView(getContext());
        // Each string is one row, so the position passed to the item listener is its index in
        // items.
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        list.setLayoutAnimation(layoutAnimation);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is read at tap time, so it may be set after the sheet is shown.
                listener.onItemClick(parent, view, position, id);
            }
        });
        sheet.addView(list);
        Button cancel = new Button(getContext());
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sheet.addView(cancel);
        setContentView(sheet);
        // Bottom gravity with MATCH_PARENT width and WRAP_CONTENT height pins the sheet to the
        // lower edge across the full width, as tall as its content.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }
}
