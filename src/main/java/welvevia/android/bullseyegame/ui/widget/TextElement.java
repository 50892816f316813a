/*
 * Lays out a text as word-wrapped lines inside the widget's bounds and draws them. When no size is
 * given, a binary search over sizes 10 to 100 picks the largest one fitLines accepts; layoutAt
 * keeps a given size instead. fitLines fills lines and lineOffsets, which draw reads. With
 * centering on, a single line is placed at a centered anchor point. Otherwise lines are
 * left-aligned in state 0 and right-aligned in other states, using widths measured in layoutText.
 * A word ending in '~' forces a line break.
 */
package welvevia.android.bullseyegame.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import welvevia.android.bullseyegame.Registry;
import welvevia.android.bullseyegame.geometry.Point;
import welvevia.android.bullseyegame.geometry.Size;

public class TextElement extends Widget {
	/**
	 * Baseline start of a centered single line; an x of -1 marks the other layout, which draw
	 * places from bounds instead.
	 */
	private final Point anchor = new Point();
	private final android.graphics.Path linePath = new android.graphics.Path();
	private final android.graphics.RectF	lineBounds = new android.graphics.RectF();
	private String[] lines = null;
	private int textSize;
	/**
	 * Baselines of each line, measured down from bounds.top.
	 */
	private int[] lineOffsets = null;
	/**
	 * Its length is the laid-out line count, which draw loops over; the widths are filled only
	 * when state isn't 0.
	 */
	private int[] lineWidths = null;
	private boolean centered = true;

	/**
	 * Index 15 is the one onTouchEvent never reports to the owner.
	 */
	public TextElement() {
		super(15);
	}

	public TextElement(int index) {
		super(index);
	}
	/**
	 * The search assumes that once a size fails, every larger one fails too. E.g. if 10 to 40 fit:
	 * 55 fails, 32 fits, 43 fails, 37 fits, 40 fits, 41 fails, leaving 40.
	 */
	private void layoutText(boolean preserveSize) {
		// lines defaults to three slots if setLineCount was never called.
		if (this.lines == null) setLineCount(3);
		int size, textSize = 10, i, lineCount;
		if (preserveSize) size = this.textSize;
		else {
			// binary search for the largest size that still fits
			int s, e, mid;
			// Binary search over sizes 10 to 100. size stays -1 if none fits, and 10 is used then.
			for (s = 10, e = 100, size = -1; s <= e; )
				if (fitLines(mid=(s+e)/2)>0) {
					size = mid;
					s = mid + 1;
				}
				else e = mid-1;
		}
		if (size != -1) textSize = size;
		// fitLines runs again at the chosen size, since the search's last call may have filled
		// lines at another size; a result of 0 leaves no lines to draw.
		lineCount = fitLines(textSize);
		if (this.lineWidths == null || this.lineWidths.length != lineCount)
			this.lineWidths = new int[lineCount];
		if (lineCount == 1 && this.centered) {
			this.lineWidths = new int[1];
			// lineBounds still holds the path bounds of the line fitLines measured last. The path is
			// measured at baseline 0, so its bottom is subtracted to place the baseline.
			this.anchor.x = (int)(this.bounds.left + (this.bounds.width() - this.lineBounds.width())/2);
			this.anchor.y = (int)(this.bounds.bottom - (this.bounds.height() - this.lineBounds.height())/2);
			this.anchor.y -= this.lineBounds.bottom;
		} else this.anchor.x = -1;
		// Widths serve the right alignment draw uses when state isn't 0, so state 0 skips
		// measuring them.
		this.textSize = textSize;
		// measure each line's width
		if (this.state != 0)
			for (i = 0; i < this.lineWidths.length; i++) {
				paint.setTextSize(textSize);
				paint.getTextPath(lines[i],0,lines[i].length(),0,0, linePath);
				linePath.computeBounds(lineBounds, true);
				this.lineWidths[i] = (int)lineBounds.width();
			}
	}

	/**
	 * Wraps words greedily at the given size and returns the line count, or 0 when a word is too
	 * wide, the slots run out or the height overflows. E.g. with room for "Hit the" but not "Hit
	 * the bull", the lines are "Hit the" and "bull".
	 */
	private int fitLines(int textSize) {
		int lineStep, measureStartIdx, wordStartIdx;
		lineStep = 0;
		int measureEndIdx = this.text.indexOf(' ');
		measureStartIdx = 0;
		wordStartIdx = 0;
		String line = "";
		int textHeight = 0, lineCount = 0, h;
		contentBounds.copyFrom(bounds);
		// Fitting is checked against bounds inset by 16 and 2, so text keeps a margin from the
		// frame.
		contentBounds.inset(16, 2);
		while(measureEndIdx != -1) {
			String sub = this.text.substring(measureStartIdx, measureEndIdx);
			// a word ending with '~' forces a line break
			boolean newLine = this.text.charAt(measureEndIdx-1) == '~';
			if (newLine) sub = this.text.substring(measureStartIdx, measureEndIdx-1);
			paint.setTextSize(textSize);
			paint.getTextPath(sub, 0, sub.length(), 0, 0, linePath);
			linePath.computeBounds(this.lineBounds, true);
			if (this.lineBounds.width() < contentBounds.width()) {
				line = sub;
				// On the last word the loop stops, leaving the rest to the final measure below.
				if (measureEndIdx != this.text.length()) {
					wordStartIdx = measureEndIdx+1;
					measureEndIdx = this.text.indexOf(' ', wordStartIdx);
					if (measureEndIdx == -1) measureEndIdx = this.text.length();
					if (newLine) {
						if (lineCount == this.lines.length) return 0;
						this.lines[lineCount] = line;
						textHeight += (int)Math.ceil(this.lineBounds.height()) + 3;
						// The offset is a baseline: the running height minus the path's bottom,
						// which lies below the path's baseline of 0.
						this.lineOffsets[lineCount] = textHeight - (int)this.lineBounds.bottom;
						lineCount++;
						measureStartIdx = wordStartIdx;
					}
				} else break;
			} else {
				// An empty line means one word alone is too wide, which no wrapping can fix.
				if (line.isEmpty() || textHeight + this.lineBounds.height() > contentBounds.height())
					return 0;
				if (lineCount == this.lines.length) return 0;
				this.lines[lineCount] = line;
				h = (int)Math.ceil(this.lineBounds.height()) + 3;
				// lineStep keeps the largest line step, which is the height plus 3.
				lineStep = Math.max(lineStep, h);
				textHeight += h;
				this.lineOffsets[lineCount] = textHeight - (int)this.lineBounds.bottom;
				lineCount++;
				// measureEndIdx is left as it is, so the overflowing word is measured again as the
				// start of the next line.
				measureStartIdx = wordStartIdx;
			}
		}
		// Whatever remains after the last break becomes the final line and must fit in both width
		// and height.
		String sub = this.text.substring(measureStartIdx);
		paint.setTextSize(textSize);
		paint.getTextPath(sub, 0, sub.length(), 0, 0, linePath);
		linePath.computeBounds(this.lineBounds, true);
		h = (int)Math.ceil(this.lineBounds.height()) + 3;
		lineStep = Math.max(lineStep, h);
		textHeight += h;
		if (this.lineBounds.width() < contentBounds.width() &&
				textHeight < contentBounds.height()) {
			if (lineCount == this.lines.length) return 0;
			this.lineOffsets[lineCount] = textHeight - (int)this.lineBounds.bottom;
			this.lines[lineCount++] = sub;
		} else
			return 0;
		if (lineCount > 0) {
			// Offsets are then evened to steps of the tallest line from the first baseline, so
			// mixed heights don't space lines unevenly; e.g. steps of 30 and 33 with a first
			// offset of 25 give 25, 58, 91.
			if (lineCount * lineStep >= contentBounds.height()) return 0;
			for (int i = 1; i < lineCount; i++)
				this.lineOffsets[i] = this.lineOffsets[0] + i * lineStep;
		}
		return lineCount;
	}

	/**
	 * The first call converts boundsRect, a fraction of the screen, to pixels and searches for a
	 * size; later calls return the cached size.
	 */
	private int measureTextSize() {
		if (isLayoutValid()) return this.textSize;
		Size screen = Registry.screen;
		if (bounds.isEmpty()) {
			this.bounds.setTopLeft((int)(this.boundsRect.left * screen.width),
					(int)(this.boundsRect.top * screen.height));
			this.bounds.setBottomRight((int)(this.boundsRect.right * screen.width),
					(int)(this.boundsRect.bottom * screen.height));
		}
		markLayoutValid();
		if (this.text != null) layoutText(false);
		return this.textSize;
	}

	@Override
	public void draw(Canvas canvas) {
		if (!visible) return;
		if (!isLayoutValid()) measureTextSize();
		this.updateGradient();
		this.drawFrame(canvas, this.gradient);
		// The frame is drawn even when there is no text.
		if (this.text == null) return;
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(1);
		paint.setTextSize(this.textSize);
		int alpha = this.getAlpha();
		if (this.anchor.x == -1) {
			int i;
			for (i = 0; i < this.lineWidths.length; i++)
				if (this.state == 0)
					this.drawLabel(canvas, this.lines[i], this.bounds.left + 4,
						this.bounds.top + this.lineOffsets[i], alpha);
				else
					this.drawLabel(canvas, this.lines[i], this.bounds.right-lineWidths[i] - 12,
							this.bounds.top + this.lineOffsets[i], alpha);
		} else
			this.drawLabel(canvas, this.lines[0], this.anchor.x, this.anchor.y, alpha);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The owner is told of the touch, but the event is never reported as handled.
		if (index != 15 && this.owner != null)
			this.owner.onCellTouched(this, event.getAction());
		return false;
	}

	@Override
	public int getTextSize() {
		return measureTextSize();
	}

	@Override
	public int getValue() {
		// Reports the number of line slots from setLineCount, not how many lines the text filled.
		return this.lines.length;
	}

	@Override
	public void layoutAt(int textSize) {
		// If the text doesn't fit at this size, fitLines returns 0 and nothing is drawn.
		this.textSize = textSize;
		layoutText(true);
	}

	/**
	 * Moves the widget without a new layout: bounds shift, the anchor shifts too when a centered
	 * single line uses it, and the gradient is dropped.
	 */
	public void translate(int dx, int dy) {
		if (dx == 0 && dy ==0) return;
		this.bounds.offset(dx, dy);
		if (this.anchor.x != -1)
			this.anchor.offsetBy(dx, dy);
		this.gradient = null;
	}

	public void setCentered(boolean centered) {
		this.centered = centered;
	}

	/**
	 * Replaces both arrays, discarding lines from any earlier layout; the count caps how many
	 * lines fitLines may produce.
	 */
	public void setLineCount(int lineCount) {
		this.lines = new String[lineCount];
		this.lineOffsets = new int[lineCount];
	}
}
