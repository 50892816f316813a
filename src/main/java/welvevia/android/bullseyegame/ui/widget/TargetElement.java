/*
 * Draws a text label beside a circular target and handles taps on either one. layoutAt takes a
 * text size and measures the label and " A" at that size. The circle goes at the right end of
 * hitBounds and the label starts at its left. If layoutAt has not run, draw measures once through
 * computeTextSize instead. State 2 mirrors the row, with the circle at left and the label at
 * right, and draw and onTouchEvent both follow it. setHighlighted fills the circle green and can
 * start a pulse whose alpha grows on each draw until it drops back to 0; taps on the circle or
 * label go to the owner's onCellTouched.
 */
package welvevia.android.bullseyegame.ui.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import welvevia.android.bullseyegame.Registry;
import welvevia.android.bullseyegame.geometry.MathUtils;
import welvevia.android.bullseyegame.geometry.Rect2;
import welvevia.android.bullseyegame.geometry.Size;

public class TargetElement extends Widget {
	/**
	 * Scratch rectangle rebuilt on every touch event for the circle and label hit tests, so no
	 * rectangle is allocated per event.
	 */
	private final Rect2 touchArea = new Rect2();
	private boolean highlighted = false;
	private int radius;
	/**
	 * targetLeft is the circle box's left x and labelRight the label's right x in the unmirrored
	 * layout, both set by layoutAt.
	 */
	private int targetLeft = 0;
	private int labelRight = 0;
	/**
	 * True only when the label, not the circle, took the last handled event; it is cleared at the
	 * start of each touch event.
	 */
	private boolean touched = false;
	private int textSize = 0;
	/**
	 * Pulse animation value: 0 means no pulse, otherwise it is the green fill alpha and grows at
	 * the end of each draw.
	 */
	private int pulseAlpha = 0;

	public TargetElement(int index) {
		super(index);
	}

	/**
	 * Gets the size once: it resolves screen bounds, then turns hitBounds into the normalizedRect
	 * fraction of its own size, offset from bounds' top-left, and fits a sample string there with
	 * layoutText.
	 */
	private int computeTextSize() {
		// Once markLayoutValid() has run, the cached size is returned without measuring again.
		if (isLayoutValid()) return this.textSize;
		updateBounds();
		// The hit area's size is copied first, as setTopLeft changes it before setBottomRight reads it.
		this.contentBounds.copyFrom(hitBounds);
		hitBounds.setTopLeft((int)(bounds.left + this.normalizedRect.left * contentBounds.width()),
				(int)(bounds.top + this.normalizedRect.top * contentBounds.height()));
		hitBounds.setBottomRight((int)(bounds.left + this.normalizedRect.right * contentBounds.width()),
				(int)(bounds.top + this.normalizedRect.bottom * contentBounds.height()));
		// Measuring the label with an extra sample suffix makes the chosen size leave room beyond
		// the label text itself.
		String measureText = this.text + "12345 A";

		return textSize = layoutText(hitBounds, measureText, null);
	}

	/**
	 * Converts boundsRect and touchRect, fractions of Registry.screen, to pixels and keeps any
	 * rectangle already set; e.g. a left of 0.25 on a 1080-wide screen gives 270.
	 */
	private void updateBounds() {
		if (isLayoutValid()) return;
		Size screen = Registry.screen;
		if (bounds.isEmpty()) {
			this.bounds.setTopLeft((int)(this.boundsRect.left * screen.width),
					(int)(this.boundsRect.top * screen.height));
			this.bounds.setBottomRight((int)(this.boundsRect.right * screen.width),
					(int)(this.boundsRect.bottom * screen.height));
		}
		if (hitBounds.isEmpty()) {
			this.hitBounds.setTopLeft((int)(this.touchRect.left * screen.width),
					(int)(this.touchRect.top * screen.height));
			this.hitBounds.setBottomRight((int)(this.touchRect.right * screen.width),
					(int)(this.touchRect.bottom * screen.height));
		}
		markLayoutValid();
	}

	@Override
	public void draw(Canvas canvas) {
		if (!visible) return;
		// A layoutTextSize of 0 means layoutAt has not run yet, so the size is measured here.
		if (this.layoutTextSize == 0) computeTextSize();
		updateGradient();
		drawFrame(canvas, this.gradient);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(1);
		paint.setTextSize(this.textSize);
		// draw main text first
		this.contentBounds.copyFrom(hitBounds);
		// labelRight minus hitBounds.left is the label width, so this puts the label's right edge on
		// hitBounds.right.
		if (this.state == 2)
			this.contentBounds.moveTo(this.hitBounds.right - (this.labelRight-this.hitBounds.left),this.contentBounds.top);
		drawLabel(canvas, this.text, this.contentBounds.left, this.contentBounds.bottom, this.getAlpha());

		// draw target
		hitBounds.copyToRectF(this.drawRect);
		this.drawRect.left = this.targetLeft;
		if (this.state == 2) {
			this.drawRect.left = this.hitBounds.left;
			// The mirrored target keeps its width: hitBounds.right minus targetLeft, now measured from
			// hitBounds.left.
			this.drawRect.right = this.hitBounds.right + this.hitBounds.left - this.targetLeft;
		}
		float cx = this.drawRect.centerX(), cy = this.drawRect.centerY();
		if (this.hasTextShadow) {
			// The shadow circle is filled only when highlighted and not pulsing; otherwise it is
			// an outline.
			this.paint.setStyle(this.highlighted && this.pulseAlpha == 0? Paint.Style.FILL: Paint.Style.STROKE);
			this.paint.setColor(Color.BLACK);
			this.paint.setAlpha(this.getAlpha());
			this.paint.setStrokeWidth(1f);
			canvas.drawCircle(cx+this.textShadowOffset.x, cy+this.textShadowOffset.y, radius, paint);
		}
		if (this.highlighted) {
			this.paint.setStyle(Paint.Style.FILL);
			this.paint.setColor(Color.GREEN);
			paint.setAlpha(this.pulseAlpha>0? this.pulseAlpha: this.getAlpha());
			canvas.drawCircle(cx, cy, this.radius, paint);
		} else if (this.pulseAlpha > 0) {
			this.paint.setAlpha(128);
			paint.setStyle(Paint.Style.FILL);
			this.paint.setColor(Color.GREEN);
			int alpha = isEnabled()? 255-this.pulseAlpha: 64;
			paint.setAlpha(alpha);
			canvas.drawCircle(cx, cy, this.radius, paint);
		}

		this.paint.setStrokeWidth(2f);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setColor(Color.WHITE);
		this.paint.setAlpha(this.getAlpha());
		canvas.drawCircle(cx, cy, this.radius, paint);
		// Each draw advances the pulse by (p*3+1)/2: 1, 2, 3, 5, 8, 12, 18, 27, 41, 62, 93, 140,
		// 210, then 315, which resets it to 0, so a pulse shows for 13 redraws.
		if (this.pulseAlpha > 0) {
			if ((this.pulseAlpha = (this.pulseAlpha * 3 + 1) / 2) >= 255) this.pulseAlpha = 0;
		}
	}

	/**
	 * pulse restarts the animation at 1, and false stops any pulse in progress.
	 */
	public void setHighlighted(boolean highlight,boolean pulse) {
		this.highlighted = highlight;
		this.pulseAlpha = pulse? 1:0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) return false;
		if (!isVisible()) return false;
		int x = (int)event.getX(), y = (int)event.getY();
		this.touched = false;
		boolean hit = false;
		// The action is matched against DOWN and UP with isAnyOf2; when that fails the event is
		// not handled and touched stays cleared.
		if (!MathUtils.isAnyOf2(event.getAction(), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) return false;
		// first test the target circle, then the label
		touchArea.copyFrom(hitBounds);
		touchArea.left = this.targetLeft;
		if (this.state == 2)
			touchArea.moveTo(this.hitBounds.left, touchArea.top);
		// inflate(20, 10) grows the circle box so taps just outside the small circle still count.
		touchArea.inflate(20, 10);
		// A tap on the circle counts only while the widget isn't selected; a label tap always
		// counts and also sets touched.
		if (touchArea.contains(x, y))
			hit = !this.isSelected();
		else {
			touchArea.left = this.hitBounds.left;
			touchArea.right = this.labelRight;
			// In mirrored state 2 the label box is moved so its right edge sits on
			// hitBounds.right, matching draw.
			if (this.state == 2)
				touchArea.moveTo(this.hitBounds.right-(this.labelRight-this.hitBounds.left), touchArea.top);
			if (touchArea.contains(x, y)) hit = this.touched = true;
		}
		// The owner gets the raw action, so it sees both the DOWN and the UP of one tap.
		if (hit && this.owner != null)
		this.owner.onCellTouched(this, event.getAction());
		return hit;
	}

	@Override
	public int getTextSize() {
		return computeTextSize();
	}

	@Override
	public void layoutAt(int textSize) {
		this.layoutTextSize = textSize;
		this.textSize = textSize;
		updateBounds();
		this.paint.setTextSize(textSize);
		// measure width of " A"
		this.paint.getTextPath(" A", 0, 2, 0, 0, this.path);
		this.path.computeBounds(this.textRect, true);
		// The circle box spans the width of " A" at the right end of hitBounds.
		this.targetLeft = (int)(hitBounds.right - this.textRect.width());
		// measure text width
		paint.getTextPath(this.text, 0, text.length(), 0, 0, path);
		path.computeBounds(this.textRect, true);
		this.labelRight = (int)(hitBounds.left + this.textRect.width());
		// center target label
		this.hitBounds.top += (this.hitBounds.height()-this.textRect.height())/2;
		this.hitBounds.setHeight((int)this.textRect.height());
		// The circle's diameter equals the label height, e.g. 40 gives radius 20; setRadius
		// overrides it until the next layoutAt.
		this.radius = this.hitBounds.height()/2;
	}

	@Override
	public int getValue() {
		// Reports 1 while highlighted, whatever the pulse or touch state.
		return this.highlighted? 1: 0;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public boolean isTouched() {
		return this.touched;
	}
}
