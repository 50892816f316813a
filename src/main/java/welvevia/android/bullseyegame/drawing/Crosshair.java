/*
 * Draws a target marker over the offset bounds in one of two styles chosen by the flipped flag.
 * The normal style joins a gold inner rectangle to the outer corners under a white border. The
 * flipped style is a five-line vertical stripe under a thinner white border. The constructor's
 * STROKE style makes every rectangle an outline.
 */
package welvevia.android.bullseyegame.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import welvevia.android.bullseyegame.geometry.Rect2;

/**
 * An overlay that draws an outline around its bounds.  
 */
public class Crosshair extends Overlay 
{
	private   boolean flipped     = false; 
	private   final Rect2   lineBounds  = new Rect2(); 
	
	/**
	 * Create a new overlay with default settings.
	 */
	public Crosshair()
	{
		paint.setStyle(Paint.Style.STROKE); 
	}
	
	/**
	 * Draws a vertical line at the given x across the scratch bounds.
	 * @param c
	 * @param color
	 * @param atX
	 */
	private void drawVerticalLine(Canvas c, int color, int atX)
	{
		// The alpha is set after the color because setColor replaces the alpha channel too.
		paint.setColor(color);
		paint.setAlpha(alpha);
		c.drawLine(atX, scratchBounds.top, atX, scratchBounds.bottom, paint);
	}
	
	/**
	 * Draws this overlay into the supplied canvas.
	 * @param canvas
	 * @param pt
	 */
	@Override
	public boolean draw(Canvas canvas, final Paint pt)
	{
		transformInto(scratchBounds); 
		
		if (!flipped)
		{
			paint.setColor(Color.rgb(230, 180, 0));
			paint.setAlpha(alpha);
			paint.setStrokeWidth(2.0f);
			lineBounds.copyFrom(scratchBounds); 
			// Insetting each side by a quarter of the unshifted size leaves a centered half-size
			// box. For example, 100x80 bounds give a 50x40 inner rectangle, and its corners are
			// joined to the outer ones.
			lineBounds.inset(bounds.width() / 4, bounds.height() / 4); 
			lineBounds.copyToRectF(drawRect);
			canvas.drawRect(drawRect, paint);
			canvas.drawLine(scratchBounds.left,  scratchBounds.top,    lineBounds.left,  lineBounds.top,    paint); 
			canvas.drawLine(scratchBounds.left,  scratchBounds.bottom, lineBounds.left,  lineBounds.bottom, paint);
			canvas.drawLine(scratchBounds.right, scratchBounds.top,    lineBounds.right, lineBounds.top,    paint); 
			canvas.drawLine(scratchBounds.right, scratchBounds.bottom, lineBounds.right, lineBounds.bottom, paint);
			
			transformInto(scratchBounds); 
			scratchBounds.copyToRectF(drawRect);
			paint.setColor(Color.WHITE);
			paint.setAlpha(alpha);
			paint.setStrokeWidth(3);
			canvas.drawRect(drawRect, paint);
		}
		else
		{
			// Lines at center, ±1 and ±2 give a white core, cyan sides and a dark purple edge,
			// each one pixel wide.
			int centerX = scratchBounds.centerX();
			paint.setStrokeWidth(1.0f);
			drawVerticalLine(canvas, Color.WHITE, centerX);
			drawVerticalLine(canvas, Color.CYAN, centerX + 1);
			drawVerticalLine(canvas, Color.CYAN, centerX - 1);
			drawVerticalLine(canvas, Color.rgb(70, 0, 70), centerX + 2);
			drawVerticalLine(canvas, Color.rgb(70, 0, 70), centerX - 2);
			transformInto(scratchBounds); 
			scratchBounds.copyToRectF(drawRect);
			paint.setColor(Color.WHITE);
			paint.setAlpha(alpha);
			paint.setStrokeWidth(2);
			canvas.drawRect(drawRect, paint);
		}
		
		// Both styles return false, and the enabled flag is never checked here.
		return false; 
	}

	public void setFlipped(boolean flag)
	{
		flipped = flag; 
	}
	
	public boolean isFlipped()
	{
		return flipped; 
	}
}
