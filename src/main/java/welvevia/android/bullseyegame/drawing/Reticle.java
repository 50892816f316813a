/*
 * Draws an X whose diagonal ends lie on a circle inscribed in the bounds. A white ring is added
 * when the overlay is visible. setBounds precomputes the diagonal box, the center and the radius
 * in unshifted coordinates, and draw adds the offset to each of them. setHighlighted swaps the
 * color pair and mirrors it into the inherited index and colors.
 */
package welvevia.android.bullseyegame.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import welvevia.android.bullseyegame.geometry.Point;
import welvevia.android.bullseyegame.geometry.Rect2;

/**
 * An overlay that draws an X across its bounds, circled when visible.  
 */
public class Reticle extends Overlay 
{
	private final Rect2   diagBounds   = new Rect2(); 
	private final Point   centerOffset = new Point(); 
	private 	  int     radius       = 0; 
	private 	  int     highlightColor;
	private 	  int     lineColor;
	
	/**
	 * Create a new overlay with default settings.
	 */
	public Reticle()
	{
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(3.0f);
		// Gray and white apply until setHighlighted picks one of its two schemes.
		highlightColor = Color.GRAY;
		lineColor      = Color.WHITE;
	}
	
	/**
	 * Draws this overlay into the supplied canvas.
	 * @param canvas
	 * @param pt
	 */
	@Override
	public boolean draw(Canvas canvas, final Paint pt)
	{
		if (!isEnabled())
			return false; 

		int px = 2; 
		int py = 2;
		
		scratchBounds.copyFrom(diagBounds); 
		scratchBounds.offsetByPoint(offset);
		
		paint.setStrokeWidth(2);
		paint.setColor(lineColor);
		paint.setAlpha(alpha);
		// The lineColor pair is drawn 2 pixels right and down first, so it shows as a shadow
		// behind the main X.
		canvas.drawLine(scratchBounds.left  + px, scratchBounds.top    + py, scratchBounds.right + px, scratchBounds.bottom + py, paint); 
		canvas.drawLine(scratchBounds.right + px, scratchBounds.top    + py, scratchBounds.left  + px, scratchBounds.bottom + py, paint); 
		
		// A tint of 0 means no tint, so the scheme's highlight color is used.
		paint.setColor(tint == 0 ? highlightColor : tint); 
		paint.setAlpha(alpha);
		canvas.drawLine(scratchBounds.right, scratchBounds.top,  scratchBounds.left, scratchBounds.bottom, paint); 
		canvas.drawLine(scratchBounds.left,  scratchBounds.top,  scratchBounds.right, scratchBounds.bottom, paint);
		
		if (isVisible())
		{
			paint.setStrokeWidth(2);
			paint.setColor(Color.WHITE);
			paint.setAlpha(alpha);
			// The style stays STROKE after this for later draws, which only matters for the circle
			// since lines ignore it.
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(offset.x + centerOffset.x, offset.y + centerOffset.y, radius + 3, paint); 
		}
		
		return true; 
	}
	
	/* (non-Javadoc)
	 * @see welvevia.android.bullseyegame.drawing.Overlay#setBounds(welvevia.android.bullseyegame.geometry.Rect2)
	 */
	@Override
	public void setBounds(Rect2 b)
	{
		super.setBounds(b);
		
		diagBounds.copyFrom(bounds);
		diagBounds.inset(3, 3);
		// For 0,0,100,100 bounds the center is (50,50) and the radius is 47. Then 47·cos45° ≈
		// 33.23 puts the bottom-right at (83,83), and the int cast puts the top-left at (16,16).
		radius = bounds.width() / 2 - 3;
		
		centerOffset.setXY(bounds.centerX(), bounds.centerY());
		
		// The diagonal ends lie on the circle at 45 and 225 degrees
		double angle = Math.PI / 4.0;
		
		diagBounds.setBottomRight(
			(int)(centerOffset.x + radius * Math.cos(angle)), 
			(int)(centerOffset.y + radius * Math.sin(angle))); 

		angle = 5 * Math.PI / 4.0;

		diagBounds.setTopLeft( 
			(int)(centerOffset.x + radius * Math.cos(angle)), 
			(int)(centerOffset.y + radius * Math.sin(angle))); 		
	}

	/**
	 * Switches between the highlighted and the normal color scheme.
	 * @param flag
	 */
	public void setHighlighted(boolean flag)
	{
		if (flag)
		{
			highlightColor = Color.YELLOW;
			lineColor      = Color.rgb(180, 90, 0);
			
			// The highlighted scheme sets index 35 and the normal one sets 36, next to the chosen
			// colors.
			super.setIndex(35); 
		}
		else
		{
			highlightColor = Color.MAGENTA;
			lineColor      = Color.rgb(139, 0, 139);
			
			super.setIndex(36);
		}
		
		super.setPrimaryColor(highlightColor);
		super.setSecondaryColor(lineColor);
	}
}
