/*
 * Draws three equal squares stacked down the middle of the bounds, each filled and outlined in
 * white. setBounds splits the height into three cells and sizes one square to fit a cell, and
 * drawBand moves a copy of that square into each cell. A contains call that hits makes only the
 * next draw half transparent.
 */
package welvevia.android.bullseyegame.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import welvevia.android.bullseyegame.geometry.Point;
import welvevia.android.bullseyegame.geometry.Rect2;

/**
 * <code>RectShade</code> defines band shading overlays.
 * <p>
 */
public class RectShade extends Overlay {

    private final Rect2 shape;
    private final RectF rect;

    private int size;
    private int inset;
    private boolean hit;

    public RectShade() {
        shape = new Rect2();
        rect = new RectF();
        size = 0;
        inset = 0;
        hit = false;
    }

    /**
     * shape keeps a top of 0, so adding bounds.top, the cell start y and inset moves a fresh copy
     * into place while shape itself stays unchanged.
     */
    private void drawBand(Canvas canvas, int y) {
        shape.copyToRectF(rect);
        rect.top += bounds.top + y + inset;
        rect.bottom += bounds.top + y + inset;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(140, 0, 240));
        paint.setAlpha(alpha);
        canvas.drawRect(rect, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        canvas.drawRect(rect, paint);
    }

    @Override
    public boolean draw(Canvas canvas, Paint pt) {
        int savedAlpha = alpha;
        if (hit) {
            setAlpha(128);
        }
        drawBand(canvas, 0);
        drawBand(canvas, size);
        drawBand(canvas, 2 * size);
        // Clearing hit here makes the 128 alpha last for one draw unless contains hits again.
        hit = false;
        if(savedAlpha != alpha) setAlpha(savedAlpha);
        return true;
    }

    @Override
    public boolean contains(Point pt) {
        // hit is reset on every call, so a miss also clears a pending highlight.
        hit = false;
        if (super.contains(pt)) {
            hit = true;
        }
        return hit;
    }

    @Override
    public void setBounds(Rect2 bound) {
        super.setBounds(bound);
        double width = bounds.width();
        size = bounds.height() / 3;
        // Each cell keeps a 2 px margin per side, and the square is capped at 20% of the width,
        // rounded. With bounds 60 wide and 90 high: size 30, dim = min(26, 12) = 12, inset 9.
        int dim = Math.min(size - 4, (int)(width * 0.2 + 0.5));
        inset = (size - dim) / 2;
        shape.setTopLeft(bounds.centerX() - dim / 2, 0);
        shape.setSize(dim, dim);
    }
}
