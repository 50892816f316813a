package welvevia.android.bullseyegame.drawing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import welvevia.android.bullseyegame.Registry;

/**
 * An overlay that draws a resource-based image.  
 */
public class ImageOverlay extends Overlay 
{
	/**
	 * Stays -1 until setResourceId is called.
	 */
	private int 	 resourceId  = -1; 
	private Bitmap   bitmap      = null; 
	
	/**
	 * Create a new overlay with default settings.
	 */
	public ImageOverlay()
	{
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

		// The bitmap is decoded lazily on the first draw
		if (bitmap == null)
			bitmap = BitmapFactory.decodeResource(Registry.activity.getResources(), resourceId); 
					
		bounds.copyToRectF(drawRect);
		paint.setAlpha(alpha);
		// A null source rectangle scales the whole bitmap into drawRect.
		canvas.drawBitmap(bitmap, null, drawRect, paint);
		
		return true; 
	}
	
	public void setResourceId(int value)
	{
		// A new image is decoded on the next draw; the same one keeps its bitmap.
		if (value != resourceId)
			bitmap = null;
		resourceId = value;
	}
}
