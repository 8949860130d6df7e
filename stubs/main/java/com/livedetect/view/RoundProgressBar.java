// Stand-in for the liveness SDK's round countdown (com.livedetect.view.RoundProgressBar).
package com.livedetect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** An arc of progress out of max around the view. */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setColor(Color.rgb(0x1a, 0x6c, 0xc7));
    }

    public void setMax(int max) {
        this.max = Math.max(1, max);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    /**
     * Empty: nothing animates the bar by itself.
     */
    public void setProgressRunnable(boolean running) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        // Sweeps clockwise from the top; progress 25 of max 100 gives a 90-degree arc.
        canvas.drawArc(new RectF(inset, inset, getWidth() - inset, getHeight() - inset), -90, 360f * progress / max, false, paint);
    }
}
