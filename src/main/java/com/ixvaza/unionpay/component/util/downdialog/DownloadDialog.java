/*
 * Progress dialog built in code. The constructor creates the percentage label and a horizontal bar
 * with max 100, so both can be updated before the dialog is shown, and onCreate puts them in a
 * padded vertical layout. Callers set the text and the bar separately through the two update
 * methods.
 */
package com.ixvaza.unionpay.component.util.downdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下载进度框：百分比文字和进度条
 */
public class DownloadDialog extends Dialog {

    private final TextView progressText;
    private final ProgressBar progressBar;

    public DownloadDialog(Context context) {
        super(context);
        progressText = new TextView(context);
        progressText.setGravity(Gravity.CENTER);
        // The horizontal style attribute gives a determinate bar; without it the ProgressBar is an
        // indeterminate spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        updateProgressText(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts 24dp to pixels, for example 72 px at density 3.0.
        int padding = (int) (24 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(progressText);
        layout.addView(progressBar);
        setContentView(layout);
    }

    public void updateProgressText(int progress) {
        // Shows the number as given, so 42 becomes "42%"; the bar, by contrast, clamps its value
        // into 0 to 100.
        progressText.setText(progress + "%");
    }

    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
