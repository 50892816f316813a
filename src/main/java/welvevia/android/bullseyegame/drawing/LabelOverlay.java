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

/**
 * Represents a simple overlay that displays textual information to the user.  The size of the text is fitted
 * to the overlay's bounds. 
 */
public class LabelOverlay extends Overlay 
{
	private final RectF   fillBounds     = new RectF(); 
	private final RectF   shadowBounds   = new RectF();
	private final RectF   textBounds     = new RectF();
	private final Rect2   tempBox        = new Rect2();
	private final RectF   strokeBounds   = new RectF();
	private final Point   textOffset     = new Point(); 
	private final Size    textArea       = new Size(); 
	private final Size    cornerRadii    = new Size(); 
	private final Path    textPath       = new Path(); 
	/**
	 * Set by setText and setBounds; the layout needs both the text and the bounds, so it waits for
	 * the next draw.
	 */
	private 	  boolean layoutDirty    = false; 
	private       String  text           = null; 
	
	
	/**
	 * Create a new dynamic label overlay with default settings.
	 */
	public LabelOverlay()
	{
		// Empty
	}

	/**
	 * Performs size and position calculations on the text items.  Called from the draw method.
	 */
	private void layoutText()
	{
		// Leaves 4 pixels of padding on each side, e.g. 100x40 bounds give a 92x32 text area.
		textArea.set(bounds.width() - 8, bounds.height() - 8); 
		
		int size = PaintUtils.fitTextSize(text, paint, textPath, textBounds, textArea); 
		
		paint.setTextSize(size); 
		
		// textBounds is measured from textPath after the fitted size is applied; the centering
		// below depends on that measurement.
		textPath.computeBounds(textBounds, true); 
		
		// Centers horizontally, e.g. left 10, width 100, text width 60 gives x = 30.
		textOffset.x = (int)(bounds.left   + (bounds.width() - textBounds.width()) / 2); 
		// y is the text baseline: bottom minus half the vertical slack, e.g. bottom 50, height 40,
		// text height 20 gives 40.
		textOffset.y = (int)(bounds.bottom - (bounds.height() - textBounds.height()) / 2); 
	}
	
	/**
	 * Sets the text; the layout is recomputed on the next draw.
	 * @param str
	 */
	public void setText(String str)
	{
		text = str; 
		
		layoutDirty = true; 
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

		// Draw the drop shadow and fill
		
		paint.setStrokeWidth(1.0f); 
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		paint.setAlpha(alpha); 
		// The shadow goes first so the fill covers all of it except the 4-pixel strip at the right
		// and bottom.
		canvas.drawRoundRect(shadowBounds, cornerRadii.width, cornerRadii.height, paint);
		
		paint.setColor(Color.rgb(220, 80, 50));
		paint.setAlpha(alpha);
		canvas.drawRoundRect(fillBounds, cornerRadii.width, cornerRadii.height, paint);
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.RED);
		paint.setAlpha(alpha);
		// The outline is stroked after the fill so the fill cannot cover it.
		canvas.drawRoundRect(fillBounds, cornerRadii.width, cornerRadii.height, paint);
		
		// Draw the text
	
		if (layoutDirty)
		{
			layoutText(); 
			
			layoutDirty = false; 
		}
		
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		// The text shadow uses half alpha and sits 2 pixels down and right, drawn before the main
		// text so it stays behind.
		paint.setAlpha(alpha / 2);
		canvas.drawText(text, offset.x + textOffset.x + 2, offset.y + textOffset.y + 2, paint);
		
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.YELLOW);
		paint.setAlpha(alpha);
		canvas.drawText(text, offset.x + textOffset.x, offset.y + textOffset.y, paint);
		
		// Draw the selection rectangle
		
		if (isVisible())
		{
			// The white outline sits 2 pixels outside the fill and is only drawn while visible.
			tempBox.setFromRectF(fillBounds); 
			tempBox.inflate(2, 2); 
			tempBox.copyToRectF(strokeBounds); 
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3.0f);
			paint.setColor(Color.WHITE);
			paint.setAlpha(alpha);
			canvas.drawRoundRect(strokeBounds, cornerRadii.width, cornerRadii.height, paint);
		}
		
		return true; 
	}
	
	/* (non-Javadoc)
	 * @see welvevia.android.bullseyegame.drawing.Overlay#setBounds(welvevia.android.bullseyegame.geometry.Rect2)
	 */
	@Override
	public void setBounds(Rect2 bnd)
	{
		super.setBounds(bnd); 

		layoutDirty = true; 

		fillBounds.set(
			bounds.left,
			bounds.top,
			bounds.right,
			bounds.bottom);
		
		shadowBounds.set(fillBounds);
		// Shadow is shifted 4 pixels right and down.
		shadowBounds.offset(4, 4); 

		// Corner radii are 20% of each side, truncated, e.g. 100x40 bounds give 20x8.
		cornerRadii.set((int)(0.20 * bounds.width()), (int)(0.20 * bounds.height())); 
	}
	
	public String getText()
	{
		return text; 
	}
}
