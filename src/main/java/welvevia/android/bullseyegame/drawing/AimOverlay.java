/*
 * Draws an aiming guide inside the bounds inherited from Overlay, in one of two styles: a dashed
 * frame with a cross line and dash rows, or a circle with lines below it. setDashed builds the
 * chosen style's geometry once from the bounds at that moment, so it must run before draw and
 * again after the bounds change. draw strokes that geometry with the overlay's own paint, choosing
 * colour and width the same way in both styles. setAnimating moves the dashed style through its
 * dash phases.
 */
package welvevia.android.bullseyegame.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import welvevia.android.bullseyegame.geometry.Rect2;
import welvevia.android.bullseyegame.geometry.Segment;

/** AimOverlay draws an aiming guide inside its bounds.
 * 
 * It can be configured to draw in either a dashed frame style or a circular reticle style.
 *
 */
public class AimOverlay extends Overlay {

	private class Reticle {
		
		private PointF center = new PointF();
		private Segment leftLine = new Segment();
		private Segment rightLine = new Segment();
		private Segment topLine = new Segment();
		private Segment bottomLeftLine = new Segment();
		private Segment bottomRightLine = new Segment();

		private float radius;
		
		Reticle() {
						
			// The radius is an eighth of the bounds height and the circle touches the top edge;
			// e.g. height 200 gives radius 25 and a centre 25 below the top.
			radius = (float)(0.25 * bounds.height() / 2);
			
			center.set(bounds.centerX(), bounds.top + radius);
			// vertical line from the bottom of the circle downwards
			topLine.from.set(center.x,center.y + radius);
			// With height 200 the vertical line runs from top+50 at the circle's bottom to
			// top+130.
			topLine.to.set(center.x,(float)(bounds.top+0.65*bounds.height()));

			// diagonal lines from the bottom of the circle, and from the end of the vertical line to the bottom edge
			float bottom = (float)(bounds.top+0.52*bounds.height());
			// With height 200 the upper diagonals end at top+104, above top+130 where the lower
			// pair begins, a quarter and three quarters across.
			leftLine.from.setFrom(topLine.from);
			leftLine.to.set((float)(bounds.left+0.25*bounds.width()),bottom);
			rightLine.from.setFrom(topLine.from);
			rightLine.to.set((float)(bounds.left+0.75*bounds.width()),bottom);
			bottomLeftLine.from.setFrom(topLine.to);
			bottomLeftLine.to.set((float)(bounds.left+0.25*bounds.width()),bounds.bottom);
			bottomRightLine.from.setFrom(topLine.to);
			bottomRightLine.to.set((float)(bounds.left+0.75*bounds.width()),bounds.bottom);
		}
		
		void drawReticle(Canvas canvas, Paint paint) {
			
			// A non-transparent tint wins at width 3, then visibility gives red at width 4, else
			// white at 2; alpha is set after setColor because setColor also replaces alpha.
			float width = 2;
			paint.setStyle(Paint.Style.STROKE);
			if (tint != Color.TRANSPARENT) {
				paint.setColor(tint);
				width = 3;
			}
			else if (isVisible()) {
				paint.setColor(Color.RED);
				width = 4;				
			}
			else {
				paint.setColor(Color.WHITE);
			}
			paint.setStrokeWidth(width);
			paint.setAlpha(alpha);
			canvas.drawCircle(center.x, center.y, radius, paint);
			drawSegment(canvas, paint, topLine);
			drawSegment(canvas, paint, leftLine);
			drawSegment(canvas, paint, rightLine);
			drawSegment(canvas, paint, bottomLeftLine);
			drawSegment(canvas, paint, bottomRightLine);
		}
		
		void drawSegment(Canvas canvas, Paint paint, Segment seg) {
			canvas.drawLine(seg.from.x, seg.from.y, seg.to.x, seg.to.y, paint);
		}
	}
	
	private class DashedMarkers {
		
		private Path frame = null;
		private Path midDashes = null;
		private Path upperDashes = null;
		private DashPathEffect shortDash = null;
		private DashPathEffect longDash = null;
		private Segment centerLine = new Segment();
		private int phase = -1;

		public DashedMarkers() {
			// The inner sides are rounded to the nearest pixel by adding 0.5 before the cast,
			// while bottom is truncated; e.g. left 0, width 200, height 100 give 20, 180 and 60.
			int left = (int) (bounds.left + 0.10*bounds.width() + 0.5);
			int right = (int) (bounds.left + 0.90*bounds.width() + 0.5);
			int bottom = (int) (bounds.top + 0.60*bounds.height());
			frame = new Path();
			// The outline climbs from the bottom-left corner to the inner sides, crosses the top,
			// comes back down and closes along the bottom edge, so it is narrower at the top.
			frame.moveTo(bounds.left, bounds.bottom);
			frame.lineTo(left,  bottom);
			frame.lineTo(left, bounds.top);
			frame.lineTo(right,  bounds.top);
			frame.lineTo(right, bottom);
			frame.lineTo(bounds.right, bounds.bottom);
			frame.lineTo(bounds.left, bounds.bottom);
			// horizontal line across the frame
			centerLine.from.set(left, bottom);
			centerLine.to.set(right,  bottom);
			// dashes halfway between that line and the bottom of bounds
			midDashes = new Path();
			// The dash rows are inset 5 pixels from each inner side.
			midDashes.moveTo(left + 5, (bottom + bounds.bottom) / 2);
			midDashes.lineTo(right - 5,  (bottom + bounds.bottom) / 2);
			// dashes between centerline and top
			int mid = (bottom + bounds.top) / 2;
			upperDashes = new Path();
			upperDashes.moveTo(left + 5, mid - 2);
			upperDashes.lineTo(right - 5, mid - 2);
			upperDashes.moveTo(left + 5, mid + 2);
			upperDashes.lineTo(right - 5, mid + 2);
			shortDash = new DashPathEffect(new float[]{5, 5}, 0);
			longDash = new DashPathEffect(new float[]{10, 5}, 0);
		}
		
		public void draw(Canvas canvas, Paint paint) {
			paint.setStyle(Paint.Style.STROKE);
			float width = 2;
			if (tint != Color.TRANSPARENT) {
				paint.setColor(tint);
				width = 3;
			}
			else if (isVisible()) {
				paint.setColor(Color.RED);
				width = 4;				
			}
			else {
				paint.setColor(Color.WHITE);
			}
			paint.setStrokeWidth(width);
			paint.setAlpha(alpha);
			canvas.drawPath(frame, paint);
			canvas.drawLine(centerLine.from.x, centerLine.from.y, centerLine.to.x, centerLine.to.y, paint);
			// Dash rows are always 1 pixel wide, and the path effect is cleared at the end so
			// later strokes with this paint are solid.
			paint.setStrokeWidth(1);
			paint.setPathEffect(shortDash);
			canvas.drawPath(midDashes, paint);
			// Upper rows show only while animating: phase 0 keeps the short dash set for the
			// middle row, phase 1 switches to the long dash.
			if (phase != -1) {
				if (phase % 2 == 1) {
					paint.setPathEffect(longDash);
				}
				canvas.drawPath(upperDashes, paint);
			}
			paint.setPathEffect(null);
		}
		
		public void setAnimating(boolean animating) {	
			// Each call with true advances the phase, -1 to 0 and then 0 and 1 alternating; false
			// resets it to -1 and hides the upper rows.
			phase = !animating ? -1 : (phase == -1 ? 0 : (phase+1) % 2 );
		}
	}
	
	private boolean dashedStyle = true;
	private DashedMarkers dashedMarkers = null;
	private Reticle reticle = null;
	
	@Override
	public boolean draw(Canvas canvas, Paint paint) {
		// drawing uses the overlay's own paint
		if (dashedStyle) {
			dashedMarkers.draw(canvas, this.paint);
		}
		else {
			reticle.drawReticle(canvas, this.paint);
		}
		return true;		
	}
	
	@Override
	public void setBounds(Rect2 bounds) {
		super.setBounds(bounds);
	}

	/**
	 * Each call builds a new helper from the current bounds and leaves the other style's helper as
	 * it was.
	 */
	public void setDashed(boolean dashed) {
		this.dashedStyle = dashed;
		if (dashedStyle) {
			dashedMarkers = new DashedMarkers();
		}
		if (!dashedStyle) {
			reticle = new Reticle();
		}		
	}

	/**
	 * The reticle style has no animation, so nothing changes unless dashed.
	 */
	public void setAnimating(boolean animating) {
		if (dashedStyle) {
			dashedMarkers.setAnimating(animating);
		}
	}	
}
