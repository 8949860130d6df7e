// Stand-in for the ID-card OCR SDK's scan-frame overlay (dalravex.cardrec.ViewfinderView).
package dalravex.cardrec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the card's frame, red while the card is out, too far or askew, green once it fits.
 */
public final class ViewfinderView extends View {

    private final Paint paint = new Paint();
    private boolean fits;
    private double[] quad;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public void setActivity(CaptureActivity activity) {
    }

    public void setbLight(boolean light) {
    }

    public void setOrientation(int orientation) {
    }

    public void setQuad(double[] quad) {
        this.quad = quad;
    }

    public void isClose() {
        fits = true;
    }

    public void takeClose() {
        fits = false;
    }

    public void isOut() {
        fits = false;
    }

    public void notOut() {
        fits = true;
    }

    public void angleOk() {
        fits = true;
    }

    public void angleError() {
        fits = false;
    }

    public void drawViewfinder() {
        quad = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(fits ? Color.GREEN : Color.RED);
        int w = getWidth(), h = getHeight();
        canvas.drawRect(w / 8f, h / 8f, w * 7 / 8f, h * 7 / 8f, paint);
        if (quad != null && quad.length >= 8) {
            for (int i = 0; i < 4; i++) {
                int j = (i + 1) % 4;
                canvas.drawLine((float) quad[2 * i], (float) quad[2 * i + 1], (float) quad[2 * j], (float) quad[2 * j + 1], paint);
            }
        }
    }
}
