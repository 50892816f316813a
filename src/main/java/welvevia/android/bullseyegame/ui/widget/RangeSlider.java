/*
 * Draws a label hanging from two lines, each ending in a circle on the top edge, then the
 * superclass's gradient label, then a rounded frame around it. The line positions and frame
 * rectangle are kept in fields and recomputed only while the layout is invalid.
 */
package welvevia.android.bullseyegame.ui.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A gradient label hanging from two lines and framed by a rounded rectangle.
 */
public class RangeSlider extends GradientTextView {

    private int leftX = -1, rightX = -1;
    private final RectF trackBounds = new RectF();

    public RangeSlider(int id) {
        super(id);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!visible)
            return;

        // This holds the negation: geometry is recomputed while isLayoutValid() is false.
        final boolean needsLayout = !isLayoutValid();
        if (layoutTextSize == 0) {
            layoutGradient();
            currentPosition.copyFrom(basePosition);
        } else {
            currentPosition.setXY(hitBounds.left, hitBounds.bottom);
        }

        if (needsLayout) {
            // With bounds from 0 to 200, the lines sit at x = 30 and x = 170.
            leftX = (int) (bounds.left + bounds.width() * 0.15f);
            rightX = (int) (bounds.left + bounds.width() * 0.85f);
            bounds.copyToRectF(trackBounds);
            // A negative inset grows the frame by 4 pixels on every side.
            trackBounds.inset(-4f, -4f);
        }

        final int alpha = getAlpha();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        paint.setStrokeWidth(5f);
        canvas.drawCircle(leftX, bounds.top, 10f, paint);
        // The line runs from the canvas top to the top of the 10-pixel circle.
        canvas.drawLine(leftX, 0f, leftX, bounds.top - 10, paint);
        canvas.drawCircle(rightX, bounds.top, 10f, paint);
        canvas.drawLine(rightX, 0f, rightX, bounds.top - 10, paint);

        // The label is drawn between the lines and the frame, so the frame lies over it.
        super.draw(canvas);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        paint.setStrokeWidth(2f);
        canvas.drawRoundRect(trackBounds, 8, 8, paint);
    }
}
