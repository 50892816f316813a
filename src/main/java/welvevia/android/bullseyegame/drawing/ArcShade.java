package welvevia.android.bullseyegame.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import welvevia.android.bullseyegame.geometry.Point;
import welvevia.android.bullseyegame.geometry.Rect2;

/**
 * <code>ArcShade</code> defines an edge arc band.
 * <p>
 */
public class ArcShade extends Overlay {

    private final RectF area;
    private final RectF offsetArea;
    private final Point center;
    private int outlineColor;
    private float startAngle;
    private boolean filled;
    private int radius;
    private int color;

    public ArcShade() {
        area = new RectF();
        offsetArea = new RectF();
        center = new Point();
        filled = false;
        outlineColor = Color.BLACK;
        radius = 0;
        color = 0;
    }

    /**
     * Draws a half-circle wedge plus a copy shifted 3 px right and down. When unfilled, both are
     * filled in color; when filled, only the shifted copy is outlined. The main wedge is then
     * outlined in tint, or in outlineColor when tint is 0.
     */
    @Override
    public boolean draw(Canvas canvas, Paint pt) {
        if(!isEnabled()) return false;
        paint.setStrokeWidth(2f);
        offsetArea.set(area);
        // offset moves the drawn shape without changing area.
        offsetArea.offset(offset.x, offset.y);
        drawRect.set(offsetArea);
        drawRect.offset(3f, 3f);
        if(!filled){
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            paint.setAlpha(alpha);
            canvas.drawArc(drawRect, startAngle, 180f, true, paint);
            paint.setAlpha(alpha);
            canvas.drawArc(offsetArea, startAngle, 180f, true, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(color);
            paint.setAlpha(alpha);
            canvas.drawArc(drawRect, startAngle, 180f, true, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(tint != 0 ? tint : outlineColor);
        paint.setAlpha(alpha);
        canvas.drawArc(offsetArea, startAngle, 180f, true, paint);
        if(isVisible()){
            paint.setStrokeWidth(2f);
            paint.setColor(Color.WHITE);
            paint.setAlpha(alpha);
            paint.setStyle(Paint.Style.STROKE);
            // The ring centers on the bounds center plus offset, with a radius of radius + 3,
            // which is half the bounds width: a width of 40 gives 20.
            canvas.drawCircle(offset.x + center.x, offset.y + center.y, 3 + radius, paint);
        }
        return true;
    }

    @Override
    public void setBounds(Rect2 bound) {
        super.setBounds(bound);
        scratchBounds.copyFrom(bounds);
        // Shrinks the arc area by 3 px on each side.
        scratchBounds.inset(3, 3);
        scratchBounds.copyToRectF(area);
        radius = bounds.width()/ 2 - 3;
        center.setXY(bounds.centerX(), bounds.centerY());
    }

    /**
     * Angles run clockwise from 3 o'clock, so a start of 270 with a 180 sweep draws the right half
     * and a start of 90 draws the left half. Until this is called, startAngle is 0, which gives
     * the lower half.
     */
    public void setFilled(boolean fill){
        filled = fill;
        if(fill){
            startAngle = 270f;
            outlineColor = Color.YELLOW;
            color = Color.rgb(180, 90, 0);
            super.setIndex(33);
        } else {
            startAngle = 90f;
            outlineColor = Color.MAGENTA;
            color = Color.rgb(139, 0, 139);
            super.setIndex(34);
        }
        super.setPrimaryColor(outlineColor);
        super.setSecondaryColor(color);

    }
}
