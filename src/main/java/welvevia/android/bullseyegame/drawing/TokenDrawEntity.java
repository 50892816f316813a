/*
 * Draws one game token: a rounded block in a palette color with a black drop shadow, an optional
 * palette label, a border and, when visible, a red-and-white highlight ring. setBounds derives the
 * base, shadow and corner geometry and flags both text layout and a gradient rebuild.
 * setColorIndex and setNumIndex select entries from Palette.colors and Palette.labels, with -1
 * meaning none. draw runs any pending layout and caches a vertical gradient for colored blocks
 * that have no label. Every pass shares this.paint, so each one resets style, color and alpha
 * first.
 */
package welvevia.android.bullseyegame.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import welvevia.android.bullseyegame.render.Palette;
import welvevia.android.bullseyegame.geometry.MathUtils;
import welvevia.android.bullseyegame.geometry.PaintUtils;
import welvevia.android.bullseyegame.geometry.Point;
import welvevia.android.bullseyegame.geometry.Rect2;
import welvevia.android.bullseyegame.geometry.Size;

public class TokenDrawEntity extends Overlay implements Cloneable {
    /**
     * -1 means no color; isBlank tests this together with numIndex.
     */
    private int colorIndex = -1;
    /**
     * Parsed from the palette and left unchanged when the index is set back to -1.
     */
    private int color = 0;
    private int numIndex = -1;
    private String text = null;

    private final Rect2 highlight = new Rect2();
    private final RectF baseBounds = new RectF();
    private final RectF shadowBounds = new RectF();
    private final RectF textBounds = new RectF();
    private final RectF shiftedBounds = new RectF();
    private final Point textOffset = new Point();
    private final Size textMaxSize = new Size();
    private final Size cornerRadius = new Size();
    private final Path textPath = new Path();
    private boolean needsLayout = false;
    private int layoutTextSize = -1;
    /**
     * Set by setBounds and cleared at the end of each enabled draw, so the gradient is rebuilt
     * once after new bounds.
     */
    private boolean boundsChanged = false;
    private LinearGradient gradient = null;
    private boolean gradientEnabled = false;

    /**
     * Called only from draw when numIndex is not -1, so the label lookup stays in range of a set
     * index.
     */
    private void layoutText() {
        String text = Palette.labels[numIndex];
        // Leaves a 4 px margin on every side.
        this.textMaxSize.set(bounds.width() - 8, bounds.height() - 8);
        final int size = this.layoutTextSize = PaintUtils.fitTextSize(text, this.paint, this.textPath, this.textBounds, this.textMaxSize);

        /*
         * Offset at zero is the bottom left of the text.  Offset must be
         * moved to compensate for difference between text bounds (which is what we care about
         * here) and the actual path bounds.
         */
        this.paint.setTextSize(size);
        this.textPath.computeBounds(this.textBounds, true);
        // Subtracting textBounds.left cancels the glyph's left bearing. Example: bounds left 0,
        // width 100, path left 3, path width 60 gives 0 - 3 + 20 = 17, so the visible glyphs start
        // at 20.
        this.textOffset.x = (int) (bounds.left - this.textBounds.left + (bounds.width() - this.textBounds.width()) / 2.0f);
        this.textOffset.y = (int) (bounds.bottom - (bounds.height() - this.textBounds.height()) / 2.0f);
    }

    @Override
    public boolean draw(Canvas canvas, Paint paint) {
        if (!isEnabled()) {
            return false;
        }

        /*
         * Draw the block if a color index is set, then draw
         * the text if a number index is set.
         */

        // Draw the filled block with drop shadow
        this.paint.setStrokeWidth(2f);
        if (this.colorIndex != -1) {
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(Color.BLACK);
            this.paint.setAlpha(alpha);
            // The shadow sits 4 px right and down, and drawing it first lets the block cover all
            // of it except the lower-right edge.
            this.shiftedBounds.set(shadowBounds);
            shiftedBounds.offset(offset.x, offset.y);
            canvas.drawRoundRect(shiftedBounds, cornerRadius.width, cornerRadius.height, this.paint);
            this.paint.setColor(color);
            this.paint.setAlpha(alpha);
            this.shiftedBounds.set(baseBounds);
            shiftedBounds.offset(offset.x, offset.y);
            canvas.drawRoundRect(shiftedBounds, cornerRadius.width, cornerRadius.height, this.paint);

            // The gradient overlay is drawn only on blocks without a label.
            if (numIndex == -1) {
                if (gradientEnabled && (gradient == null || boundsChanged)) {
                    // Each channel is brightened by 25% and clamped to 0..255.
                    int red = MathUtils.clampInt((int) (Color.red(color) * 1.25f), 0, 255);
                    int green = MathUtils.clampInt((int) (Color.green(color) * 1.25f), 0, 255);
                    int blue = MathUtils.clampInt((int) (Color.blue(color) * 1.25f), 0, 255);
                    boolean redStays = Math.abs(Color.red(color) - red) < 10;
                    boolean greenStays = Math.abs(Color.green(color) - green) < 10;
                    boolean blueStays = Math.abs(Color.blue(color) - blue) < 10;
                    // If two or more channels barely move because they are near 255, the shade is
                    // darkened instead. Example: (250,250,0) brightens to (255,255,0), which gives
                    // three small changes, so the code uses (187,187,0).
                    if ((redStays ? 1 : 0) + (greenStays ? 1 : 0) + (blueStays ? 1 : 0) > 1) {
                        red = MathUtils.clampInt((int) (Color.red(color) * 0.75f), 0, 255);
                        green = MathUtils.clampInt((int) (Color.green(color) * 0.75f), 0, 255);
                        blue = MathUtils.clampInt((int) (Color.blue(color) * 0.75f), 0, 255);
                    }
                    // Runs from the base color at the top of bounds to the derived shade at the
                    // bottom, in bounds coordinates.
                    gradient = new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom, color, Color.rgb(red, green, blue), Shader.TileMode.CLAMP);
                }
                shiftedBounds.set(baseBounds);
                shiftedBounds.offset(offset.x, offset.y);
                this.paint.setStyle(Paint.Style.FILL);
                this.paint.setShader(gradient);
                this.paint.setAlpha(alpha);
                canvas.drawRoundRect(shiftedBounds, cornerRadius.width, cornerRadius.height, this.paint);
                // Clears the shader so the later text and border passes draw in plain colors.
                this.paint.setShader(null);
            }
        }

        // Draw the text
        if(numIndex != -1) {
            if (needsLayout) {
                layoutText();
                needsLayout = false;
            }
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(Color.GRAY);
            this.paint.setAlpha(alpha);
            // Gray copy shifted 2 px as a shadow, then white on top.
            canvas.drawText(text, offset.x + textOffset.x + 2, offset.y + textOffset.y + 2, this.paint);
            this.paint.setColor(Color.WHITE);
            this.paint.setAlpha(alpha);
            this.paint.setTextSize(layoutTextSize);
            canvas.drawText(text, offset.x + textOffset.x, offset.y + textOffset.y, this.paint);
        }

        // Draw the border
        this.paint.setStyle(Paint.Style.STROKE);
        // Drawn for blank tokens too, so a blank token shows only its outline.
        this.paint.setColor(tint == 0 ? Color.WHITE : tint);
        this.paint.setAlpha(alpha);
        this.shiftedBounds.set(baseBounds);
        shiftedBounds.offset(offset.x, offset.y);
        canvas.drawRoundRect(shiftedBounds,cornerRadius.width, cornerRadius.height, this.paint);

        // Draw the cursor
        if(isVisible()) {
            // Ring 3 px outside the block; a 4 px white stroke under a 2 px red one leaves red
            // edged in white.
            this.highlight.setFromRectF(baseBounds);
            this.highlight.inflate(3, 3);
            this.highlight.copyToRectF(this.shiftedBounds);
            this.shiftedBounds.offset(offset.x, offset.y);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(4f);
            this.paint.setColor(Color.WHITE);
            this.paint.setAlpha(alpha);
            canvas.drawRoundRect(this.shiftedBounds, cornerRadius.width, cornerRadius.height, this.paint);
            this.paint.setStrokeWidth(2f);
            this.paint.setColor(Color.RED);
            this.paint.setAlpha(alpha);
            canvas.drawRoundRect(this.shiftedBounds, cornerRadius.width, cornerRadius.height, this.paint);
        }

        boundsChanged = false;

        return true;
    }
    @Override
    public void setBounds(Rect2 bounds) {
        super.setBounds(bounds);
        // Any bounds change invalidates the label layout even if the label has not changed.
        this.needsLayout = true;
        this.baseBounds.set(this.bounds.left, this.bounds.top, this.bounds.right, this.bounds.bottom);
        this.shadowBounds.set(this.baseBounds);
        this.shadowBounds.offset(4, 4);
        // Radii are 20% of each side, for example 50 by 40 gives 10 by 8.
        this.cornerRadius.set((int)(this.bounds.width() * 0.2), (int)(this.bounds.height() * 0.2));
        boundsChanged = true;
    }

    @Override
    public TokenDrawEntity clone() {
        final TokenDrawEntity entity = new TokenDrawEntity();
        entity.setGradientEnabled(this.gradientEnabled);
        entity.setBounds(bounds);
        entity.setOffset(this.offset.x, this.offset.y);
        entity.setColorIndex(this.getColorIndex());
        entity.setNumIndex(this.getNumIndex());
        entity.setVisible(this.visible);
        entity.setEnabled(this.enabled);
        return entity;
    }

    public void setGradientEnabled(boolean value) {
        this.gradientEnabled = value;
    }

    public void setColorIndex(int index) {
        colorIndex = index;
        if(index != -1) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            color = Color.parseColor(Palette.colors[index]);
            if (gradientEnabled) this.gradient = null;
        }
    }

    public void setNumIndex(int index) {
        numIndex = index;
        if(index != -1) {
            // Caches the label that draw renders and schedules layout for it.
            this.text = Palette.labels[index];
            this.needsLayout = true;
        }
    }

    public int getColorIndex() {
        return colorIndex;
    }
    public int getNumIndex() {
        return numIndex;
    }
    /**
     * Returns only the horizontal radius.
     */
    public int getCornerRadius() {
        return cornerRadius.width;
    }
    public boolean isBlank() {
        return numIndex == -1 && colorIndex == -1;
    }

    @Override
    public String toString() {
        return "TokenDrawEntity num(" + getNumIndex() + ") col(" + getColorIndex() + ")";
    }
}
