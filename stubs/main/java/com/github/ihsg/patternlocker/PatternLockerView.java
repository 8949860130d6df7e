// Stand-in for PatternLocker's PatternLockerView (com.github.ihsg.patternlocker), not served by any registry.
package com.github.ihsg.patternlocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of cells drawn on by touch. Each cell the finger passes within a third of a cell of
 * the centre joins the hit list once; the listener hears start, every new hit and completion.
 */
public class PatternLockerView extends View {

    private final List<Integer> hitList = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternChangeListener listener;
    private boolean isError;

    public PatternLockerView(Context context) {
        super(context);
    }

    public PatternLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternChangedListener(OnPatternChangeListener listener) {
        this.listener = listener;
    }

    /** Shows the hit cells in the error colour or the normal one. */
    public void updateStatus(boolean isError) {
        this.isError = isError;
        invalidate();
    }

    public void clearHitState() {
        hitList.clear();
        isError = false;
        invalidate();
        if (listener != null) {
            listener.onClear(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                hitList.clear();
                isError = false;
                if (listener != null) {
                    listener.onStart(this);
                }
                hit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                hit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onComplete(this, new ArrayList<>(hitList));
                }
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    private void hit(float x, float y) {
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        float left = (getWidth() - 3 * cell) / 2, top = (getHeight() - 3 * cell) / 2;
        int col = (int) Math.floor((x - left) / cell), row = (int) Math.floor((y - top) / cell);
        if (cell <= 0 || col < 0 || col > 2 || row < 0 || row > 2) {
            return;
        }
        float dx = x - left - (col + 0.5f) * cell, dy = y - top - (row + 0.5f) * cell;
        int index = row * 3 + col;
        if (dx * dx + dy * dy > cell * cell / 9 || hitList.contains(index)) {
            return;
        }
        hitList.add(index);
        if (listener != null) {
            listener.onChange(this, new ArrayList<>(hitList));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawGrid(canvas, paint, getWidth(), getHeight(), hitList, isError);
    }

    /** Draws the grid centred in w x h: hit cells filled and joined in hit order. */
    static void drawGrid(Canvas canvas, Paint paint, int w, int h, List<Integer> hits, boolean isError) {
        float cell = Math.min(w, h) / 3f;
        float left = (w - 3 * cell) / 2, top = (h - 3 * cell) / 2;
        int hitColor = isError ? Color.RED : 0xFF4788FF;
        paint.setStrokeWidth(cell / 30);
        for (int i = 0; i < 9; i++) {
            boolean hit = hits.contains(i);
            paint.setStyle(hit ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(hit ? hitColor : Color.LTGRAY);
            canvas.drawCircle(left + (i % 3 + 0.5f) * cell, top + (i / 3 + 0.5f) * cell, cell / 3, paint);
        }
        paint.setColor(hitColor);
        for (int i = 1; i < hits.size(); i++) {
            int a = hits.get(i - 1), b = hits.get(i);
            canvas.drawLine(left + (a % 3 + 0.5f) * cell, top + (a / 3 + 0.5f) * cell,
                    left + (b % 3 + 0.5f) * cell, top + (b / 3 + 0.5f) * cell, paint);
        }
    }
}
