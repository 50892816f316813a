/*
 * Draws one line of text centered in the overlay bounds, with a half-alpha drop shadow and an
 * optional stroke outline. The text size is either fixed through setTextSize or, while it stays
 * -1, computed by PaintUtils.fitTextSize from the bounds less a small margin. Layout is lazy:
 * setBounds or setText(text, true) sets needsLayout, and the next enabled draw runs layoutText.
 * layoutText measures the text path and derives the offset that every drawing pass adds to the
 * overlay offset.
 */
package welvevia.android.bullseyegame.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import welvevia.android.bullseyegame.geometry.PaintUtils;
import welvevia.android.bullseyegame.geometry.Point;
import welvevia.android.bullseyegame.geometry.Rect2;
import welvevia.android.bullseyegame.geometry.Size;

public class TextDrawEntity extends Overlay {

    /**
     * Filled either by fitTextSize or by getTextPath; its computed bounds, not font metrics, drive
     * the centering.
     */
    final private Path path = new Path();     // cached text path
    final private RectF baseBounds = new RectF(); // bounding rectangle
    final private Size maxSize = new Size();
    final private RectF textBounds = new RectF();   // bounding rectangle of the text
    final private Point textOffset = new Point(); // calculated offsets to place text in middle of rectangle
    private String text = null;
    private boolean needsLayout = false;
    /**
     * -1 means the size is computed from the bounds at layout time; any other value is used as
     * given.
     */
    private int textSize = -1;
    /**
     * Size chosen by the last layout and applied before the main and stroke passes in draw.
     */
    private int layoutSize = -1;    // cached size of last layout
    private int strokeColor = 0;
    private int strokeWidth = 0;

    /**
     * Requires text to be non-null, since text.length() is read in the fixed-size branch. Returns
     * the size actually used so that setTextSize can store a computed size.
     */
    private int layoutText(int textSize) {
        if(textSize == -1) {
            // Leaves a 2 px margin on each side of the bounds.
            maxSize.set(bounds.width() - 4, bounds.height() - 4);
            textSize = PaintUtils.fitTextSize(text, this.paint, this.path, textBounds, maxSize);
        } else {
            this.paint.setTextSize(textSize);
            this.paint.getTextPath(text, 0, text.length(), 0, 0, path);
        }
        // Puts the chosen size on the paint before the path is measured and before later drawing.
        this.paint.setTextSize(textSize);
        path.computeBounds(textBounds, true);

        /*
         * Offset at zero is the bottom left of the text.  The text is centered within the
         * bounds, with y being the baseline.
         */
        textOffset.x = (int) (bounds.left + (bounds.width() - textBounds.width()) / 2.0f);
        // Example: bounds left 0, width 100, bottom 50, height 50, with text 60 by 30 gives x = 0
        // + 20 = 20 and a baseline y = 50 - 10 = 40.
        textOffset.y = (int) (bounds.bottom - (bounds.height() - textBounds.height()) / 2.0f);
        layoutSize = textSize;
        return textSize;
    }

    public void setText(String text) {
        setText(text, false);
    }

    /**
     * Without relayout the previous offsets and size are kept, so text of another length is drawn
     * at the old position.
     */
    public void setText(String text, boolean relayout) {
        this.text = text;
        if (relayout) this.needsLayout = true;
    }

    @Override
    public boolean draw(Canvas canvas, Paint paint) {
        if (!isEnabled()) {
            return false;
        }
        /*
         * Draw the text twice, first shifted and at half alpha as a shadow, then at full
         * alpha as a second pass
         */
        if (needsLayout) {
            // Passing textSize reuses a fixed size, while -1 computes a new one from the current
            // bounds.
            layoutText(textSize);
            needsLayout = false;
        }
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(tint == 0 ? Color.WHITE : tint);
        // Shadow pass: same color at half alpha, shifted 2 px right and down.
        this.paint.setAlpha(alpha / 2);
        canvas.drawText(text, offset.x + textOffset.x + 2, offset.y + textOffset.y + 2, this.paint);
        this.paint.setAlpha(alpha);
        this.paint.setTextSize(layoutSize);
        canvas.drawText(text, offset.x + textOffset.x, offset.y + textOffset.y, this.paint);
        // A stroke color of 0 disables the outline; otherwise it is drawn over the fill at the
        // same position.
        if(strokeColor != 0) {
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(strokeWidth);
            this.paint.setColor(strokeColor);
            this.paint.setAlpha(alpha);
            this.paint.setTextSize(layoutSize);
            canvas.drawText(text, offset.x + textOffset.x, offset.y + textOffset.y, this.paint);
        }
        return true;
    }

    public void setStroke(int color, int width) {
        this.strokeColor = color;
        this.strokeWidth = width;
    }
    @Override
    public void setBounds(Rect2 bounds) {
        super.setBounds(bounds);
        // With a fixed size, new bounds do not trigger relayout, so the old offsets remain until
        // setTextSize runs again.
        if(this.textSize == -1) this.needsLayout = true;
        this.baseBounds.set(this.bounds.left, this.bounds.top, this.bounds.right, this.bounds.bottom);
    }

    public void setTextSize(int size) {
        // setTextSize(-1) stores the computed size rather than -1, so later setBounds calls no
        // longer schedule a relayout.
        this.textSize = layoutText(size);
        this.needsLayout = false;
    }

    public int getTextSize() {
        return this.textSize;
    }
}
