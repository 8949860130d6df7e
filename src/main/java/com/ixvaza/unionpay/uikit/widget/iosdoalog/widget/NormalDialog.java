/*
 * Builds a dialog in code from values stored by chained setters: a content text and an equal-width
 * row of buttons, one per entry of btnText. onCreate reads these fields once, when the dialog is
 * first shown, so the setters must be called before show. Each button only calls its listener; the
 * dialog itself does nothing else on a tap.
 */
package com.ixvaza.unionpay.uikit.widget.iosdoalog.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvaza.unionpay.uikit.widget.iosdoalog.listener.DialogButtonListener;

/**
 * A message with a row of buttons. Button i takes btnText[i], btnTextSize[i], btnTextColor[i] and
 * calls listeners[i]; the arrays go in the same order.
 */
public class NormalDialog extends Dialog {

    /**
     * When false, onCreate asks for a window with no title bar.
     */
    private boolean titleShow = true;
    private String content;
    /**
     * Zero, the default, keeps the TextView's own size; any positive value is applied in sp.
     */
    private float contentTextSize;
    /**
     * Empty by default, so a dialog with no btnText gets an empty button row.
     */
    private String[] btnText = {};
    /**
     * Null keeps each button's default size; when set, it needs at least as many entries as
     * btnText.
     */
    private float[] btnTextSize;
    /**
     * Null keeps each button's default color; when set, it needs at least as many entries as
     * btnText.
     */
    private int[] btnTextColor;
    /**
     * Needs one listener for each entry of btnText; entry i is looked up when button i is tapped.
     */
    private DialogButtonListener[] listeners;

    public NormalDialog(Context context) {
        super(context);
    }

    public NormalDialog isTitleShow(boolean show) {
        this.titleShow = show;
        return this;
    }

    public NormalDialog content(String content) {
        this.content = content;
        return this;
    }

    public NormalDialog contentTextSize(float sp) {
        this.contentTextSize = sp;
        return this;
    }

    public NormalDialog btnText(String[] texts) {
        this.btnText = texts;
        return this;
    }

    public NormalDialog btnTextSize(float[] sizes) {
        this.btnTextSize = sizes;
        return this;
    }

    public NormalDialog btnTextColor(int[] colors) {
        this.btnTextColor = colors;
        return this;
    }

    public void setOnButtonClickListeners(DialogButtonListener[] listeners) {
        this.listeners = listeners;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, so the title choice comes first.
        if (!titleShow) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        LinearLayout body = new LinearLayout(getContext());
        body.setOrientation(LinearLayout.VERTICAL);
        TextView contentView = new TextView(getContext());
        contentView.setText(content);
        if (contentTextSize > 0) {
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentTextSize);
        }
        body.addView(contentView);
        LinearLayout buttons = new LinearLayout(getContext());
        for (int i = 0; i < btnText.length; i++) {
            Button button = new Button(getContext());
            button.setText(btnText[i]);
            if (btnTextSize != null) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, btnTextSize[i]);
            }
            if (btnTextColor != null) {
                button.setTextColor(btnTextColor[i]);
            }
            // A final copy of the loop index for the click listener to capture, so button i always
            // calls listeners[i].
            final int index = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listeners[index].onDismissClick();
                }
            });
            // Zero width with weight 1 splits the row evenly; with three buttons, each gets a
            // third.
            buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        body.addView(buttons);
        setContentView(body);
    }
}
