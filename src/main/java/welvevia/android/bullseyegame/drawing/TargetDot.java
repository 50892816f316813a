/*
 * Draws a target disc centred in its bounds plus offset: a half-alpha shadow, a filled disc, a
 * darker inner disc, an outline in the tint or red, and a white ring while visible. setBounds
 * derives the radius, which stays 0 until it runs; draw returns false and draws nothing while
 * disabled.
 */
package welvevia.android.bullseyegame.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import welvevia.android.bullseyegame.geometry.Point;
import welvevia.android.bullseyegame.geometry.Rect2;

public class TargetDot extends Overlay {

	private int radius = 0;
	private final Point position = new Point();
	private int ringColor = Color.rgb(80,20,0);
	
	{
		// Runs for every construction, setting the base class's index and colours.
		super.setIndex(32);
		super.setPrimaryColor(Color.RED);
		super.setSecondaryColor(0xff800000);		
	}
	
	@Override
	public boolean draw(Canvas canvas, Paint paint) {
		if (!isEnabled()) {
			return false;
		}	
		// Recomputed every frame, so changing offset moves the dot without new bounds.
		position.setXY(offset.x + bounds.centerX(), offset.y + bounds.centerY());
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setColor(Color.rgb(140, 0, 0));		
		// The shadow is drawn 3 pixels down and right at half alpha; e.g. alpha 255 gives 127.
		this.paint.setAlpha(alpha/2);		
		// draw a shadow
		canvas.drawCircle(position.x + 3,  position.y + 3,  radius,  this.paint);
		// draw a filled disc
		this.paint.setAlpha(alpha);
		canvas.drawCircle(position.x,  position.y,  radius,  this.paint);		
		// inner disc
		this.paint.setColor(ringColor);
		this.paint.setAlpha(alpha);
		canvas.drawCircle(position.x,  position.y,  radius/2,  this.paint);
		// outline
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(2);
		this.paint.setColor(tint != Color.TRANSPARENT ? tint : Color.RED);
		this.paint.setAlpha(alpha);
		canvas.drawCircle(position.x, position.y,  radius, this.paint);
		if (isVisible()) {
			this.paint.setStrokeWidth(2);
			this.paint.setColor(Color.WHITE);
			this.paint.setAlpha(alpha);
			this.paint.setStyle(Paint.Style.STROKE);	
			// The white ring lies 3 pixels outside the outline.
			canvas.drawCircle(position.x, position.y, radius + 3, this.paint);
		}
		return true;
	}
	
	@Override
	public void setBounds(Rect2 bounds) {
		super.setBounds(bounds);
		// Only the width counts; e.g. width 40 gives radius 17.
		radius = this.bounds.width() / 2 - 3;
	}
}
