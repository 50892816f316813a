/*
 * Abstract base for the panel's drawable cells, holding their bounds, colors, label key and the
 * shared Paint and Path used for drawing. Setting outer bounds, or clearing content bounds,
 * empties the bounds rectangle, drops the cached gradient and clears layoutValid, so subclasses
 * recompute their layout before drawing. layoutText fits and centers a string in a rectangle,
 * drawFrame paints shadow, border and gradient fill, and drawLabel paints text over its drop
 * shadow. refresh reloads the label text from Registry.rules when a label key is set.
 */
package welvevia.android.bullseyegame.ui.widget;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;

import welvevia.android.bullseyegame.Registry;
import welvevia.android.bullseyegame.geometry.MathUtils;
import welvevia.android.bullseyegame.geometry.PaintUtils;
import welvevia.android.bullseyegame.geometry.Point;
import welvevia.android.bullseyegame.geometry.Rect2;
import welvevia.android.bullseyegame.geometry.Size;

public abstract class Widget {
	protected final Paint paint = new Paint();
	protected final Rect2 bounds = new Rect2();
	protected final RectF boundsRect = new RectF();
	protected final Rect2 hitBounds = new Rect2();
	protected final RectF touchRect = new RectF();
	protected final RectF normalizedRect = new RectF(0.05f, 0.05f, 0.95f, 0.95f);
	protected final RectF drawRect = new RectF();
	protected final Rect2 contentBounds = new Rect2();
	protected int index;
	protected String text;
	/**
	 * startColor doubles as the border switch: at its default opaque black, hasBorder is false and
	 * no frame is drawn.
	 */
	protected int startColor = 0xff000000;
	protected int gradientEnd;
	protected int textColor = 0xffffffff;
	protected int accentColor = 0xffffffff;
	protected int borderColor = 0xffffffff;
	protected int layoutTextSize = 0;
	protected int state = 0;
	protected int alpha = 255;
	protected int fillAlpha = 255;
	protected boolean hasTextShadow = true;
	protected boolean enabled = true; 
	protected boolean visible = true;
	protected boolean selected = false;
	protected boolean layoutValid = false;
	protected TextElement parent = null;
	protected CellListener owner = null;
	/**
	 * Built lazily by updateGradient from bounds and reset to null whenever the colors or bounds
	 * change.
	 */
	protected LinearGradient gradient = null;
	protected Point shadowOffset = new Point(10, 10);
	protected Point textShadowOffset = new Point(4, 4);
	protected final Path path = new Path();
	protected final Size textBounds = new Size();
	protected final RectF textRect = new RectF();
	/**
	 * -1 means no label; refresh then leaves text unchanged.
	 */
	private int labelKey = -1;

	Widget(int index) {
		this.index = index;
		// touchRect starts with left -1 until setOuterBounds or setTouchRect fills it.
		touchRect.left = -1;
		paint.setAntiAlias(true);
	}
	
	public int getBackgroundColor() {
		return startColor;
	}
	
	/**
	 * Fits text into dest less a 2-unit margin on each side and returns that font size. When
	 * textPos is given, it also measures the text path at that size and writes a position that
	 * centers the glyph box: for dest left 100 and width 200 with text 120 wide, x is 100 + 40 =
	 * 140; y takes the centered box bottom and lifts it by how far the path reaches below the
	 * baseline.
	 */
	protected int layoutText(final Rect2 dest, final String text, Point textPos) {
		textBounds.set(dest.width() - 4, dest.height() - 4);
		int fontSize = PaintUtils.fitTextSize(text, paint, path, textRect, textBounds);
		if (textPos != null) {
			paint.setTextSize(fontSize);
			paint.getTextPath(text, 0, text.length(), 0, 0, path);
			path.computeBounds(textRect, true);
			textPos.x = (int) (dest.left + (dest.width() - textRect.width()) / 2);
			textPos.y = (int) (dest.bottom - (dest.height() - textRect.height()) / 2);
			textPos.y -= textRect.bottom;
		}
		return fontSize;
	}
	
	protected String getLabel(int id) {
		return Registry.rules.getString(id);
	}
	
	/**
	 * Drops the cached gradient so the next updateGradient uses the new colors.
	 */
	public void setColors(int startColor, int endColor) {
		this.startColor = startColor;
		gradientEnd = endColor;
		gradient = null;
	}
	
	public abstract void draw(Canvas canvas);
	
	/**
	 * Draws nothing without a border. Otherwise it draws a translucent black shadow offset by
	 * shadowOffset, a 4-wide stroke in borderColor, then the fill with the given shader at
	 * fillAlpha; drawRect is shifted back after the shadow so border and fill sit on bounds, and
	 * the shader is cleared afterwards so later text draws use plain colors.
	 */
	protected void drawFrame(Canvas canvas, LinearGradient gradient) {
		if (!hasBorder()) return;
		bounds.copyToRectF(drawRect);
		if (shadowOffset != null) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xff000000);
			paint.setAlpha(150);
			drawRect.offset(shadowOffset.x, shadowOffset.y);
			canvas.drawRoundRect(drawRect, 8, 8, paint);
			drawRect.offset(-shadowOffset.x, -shadowOffset.y);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(borderColor);
		paint.setStrokeWidth(4);
		canvas.drawRoundRect(drawRect, 8, 8, paint);
		paint.setColor(0xff000000);
		paint.setStyle(Paint.Style.FILL);
		paint.setAlpha(fillAlpha);
		paint.setShader(gradient);
		canvas.drawRoundRect(drawRect, 8, 8, paint);
		paint.setShader(null);
	}
	
	/**
	 * Draws a black copy offset by textShadowOffset first, then the text on top; setColor replaces
	 * alpha, so alpha is applied after each color.
	 */
	protected void drawLabel(Canvas canvas, String text, float x, float y, int alpha) {
		if (hasTextShadow) {
			paint.setColor(0xff000000);
			paint.setAlpha(alpha);
			canvas.drawText(text, x + textShadowOffset.x, y + textShadowOffset.y, paint);
		}
		paint.setColor(textColor);
		paint.setAlpha(alpha);
		canvas.drawText(text, x, y, paint);
	}
	
	/**
	 * Changes only the touch area; hitBounds is cleared and layout invalidated so the hit area is
	 * recomputed.
	 */
	public void setTouchRect(final RectF value) {
		touchRect.set(value);
		hitBounds.clear();
		layoutValid = false;
	}
	
	public void setParent(TextElement parent) {
		this.parent = parent;
	}
	
	public void setListener(CellListener listener) {
		owner = listener;
	}
	
	/**
	 * null clears bounds, hit bounds and gradient so layout recomputes them; a non-null value is
	 * copied. Either way layoutValid drops.
	 */
	public void setContentBounds(final Rect2 value) {
		if (value == null) {
			bounds.clear(); hitBounds.clear(); gradient = null;
		}
		else bounds.copyFrom(value);
		layoutValid = false;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public void setEnabled(boolean enable) {
		enabled = enable;
	}
	
	public abstract boolean onTouchEvent(MotionEvent event);
	
	/**
	 * An alpha other than 255 wins; otherwise enabled widgets draw opaque and disabled ones at 64.
	 * An explicit alpha of 255 counts the same as unset.
	 */
	protected int getAlpha() {
		return alpha != 255 ? alpha : enabled ? 255 : 128 / 2;
	}
	
	public void setFillAlpha(int value) {
		fillAlpha = MathUtils.clampInt(value, 0, 255);
	}
	
	/**
	 * An offset of (0, 0) turns the text shadow off; any other offset turns it on.
	 */
	public void setShadowOffset(int x, int y) {
		setTextShadow(x != 0 || y != 0);
		textShadowOffset.setXY(x, y);
	}
	
	/**
	 * Copies value into both the outer and touch rectangles, so callers may reuse the passed
	 * object, and empties bounds and gradient for recomputation.
	 */
	public void setOuterBounds(final RectF value) {
		boundsRect.set(value);
		touchRect.set(value);
		bounds.clear();
		gradient = null;
		layoutValid = false;
	}
	
	public abstract void layoutAt(final int textSize);
	public abstract int getValue();
	public abstract int getTextSize();
	
	public void setTextShadow(boolean value) {
		hasTextShadow = value;
	}
	
	public TextElement getParent() {
		return parent;
	}
	
	public void setSelected(boolean value) {
		selected = value;
	}
	
	public void setLabelKey(int value) {
		labelKey = value;
	}
	
	public void setVisible(boolean value) {
		visible = value;
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setAlpha(int value) {
		alpha = MathUtils.clampInt(value, 0, 255);
	}
	
	public String getText() {
		return text;
	}

	public void setTextColor(int value) {
		textColor = value;
	}
	
	public int getLabelKey() {
		return labelKey;
	}
	
	public void setAccentColor(int value) {
		accentColor = value;
	}
	
	public void setState(int value) {
		state = value;
	}
	
	public Rect2 getHitBounds() {
		return hitBounds;
	}
	
	public Rect2 getBounds() {
		return bounds;
	}
	
	public RectF getBoundsRect() {
		return boundsRect;
	}

	public void refresh() {
		if (hasLabel()) setText(getLabel(labelKey));
		// State 2 mirrors the widget for a right-to-left language, otherwise 0.
		setState(Registry.rules.isLeftToRight() ? 0 : 2);
	}
	
	public void onPress() {
	}
	
	protected boolean hasBorder() {
		return startColor != 0xff000000;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	protected boolean isLayoutValid() {
		return layoutValid;
	}

	public boolean hasLabel() {
		return labelKey != -1;
	}
	
	public boolean isSelected() {
		return selected;
	}

	public boolean isVisible() {
		return visible;
	}
	
	/**
	 * Creates the vertical top-to-bottom gradient only when a border is shown, none is cached and
	 * bounds has area above 1, so cleared bounds give no gradient.
	 */
	protected void updateGradient() {
		if (hasBorder() && gradient == null && bounds.area() > 1)
			gradient = new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom, startColor, gradientEnd, Shader.TileMode.CLAMP);
	}

	/**
	 * Clears again whenever setOuterBounds, setTouchRect or setContentBounds runs.
	 */
	protected void markLayoutValid() {
		layoutValid = true;		
	}
}
