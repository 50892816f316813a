package welvevia.android.bullseyegame.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import welvevia.android.bullseyegame.geometry.Point;
import welvevia.android.bullseyegame.geometry.Rect2;

/**
 * A simple drawable overlay.
 * 
 * The overlay's bounds are shifted by its offset when it is hit-tested or drawn. 
 */
public abstract class Overlay 
{
	protected final Paint   paint         = new Paint();
	protected final Rect2   bounds        = new Rect2();
	/**
	 * Shared scratch rectangle so hit tests and draws need no allocation; every transformInto
	 * overwrites it, so it is only valid until the next call.
	 */
	protected final Rect2   scratchBounds = new Rect2(); 
	protected final RectF   drawRect      = new RectF();
	/**
	 * Overlays start hidden but enabled and selected; index stays -1 until setIndex is called.
	 */
	protected boolean       visible       = false;
	protected boolean       enabled       = true; 
	protected boolean       selected      = true; 
	protected int 			index   	  = -1;
	protected final Point   offset        = new Point();
	protected int 			alpha         = 255;
	/**
	 * A tint of 0 means no tint; Reticle then falls back to its own highlight color.
	 */
	protected int 			tint          = 0;
	private   int 			primaryColor  = 0;
	private   int 			secondaryColor = 0; 
	
	/**
	 * Create a new overlay with default settings.
	 */
	public Overlay()
	{
	}

	public int getAlpha() 
	{
		return alpha;
	}

	public void setAlpha(int alpha) 
	{
		this.alpha = alpha;
	}

	/**
	 * Puts the overlay at a new position.  Final screen coordinates are calculated during the draw call.
	 * @param x X-coordinate
	 * @param y Y-coordinate
	 */
	public void setOffset(int x, int y)
	{
		offset.setXY(x, y);
	}

	/**
	 * Transforms the overlay coordinates into the supplied bounds. 
	 * @param target
	 */
	public void transformInto(Rect2 target)
	{
		// Copy first, then shift, so bounds itself is never moved and repeated calls do not add
		// the offset twice.
		target.copyFrom(bounds);
		target.offsetByPoint(offset);
	}
	
	/**
	 * Controls the opaqueness of the overlay.  
	 * @param flag
	 */
	public void setSelected(boolean flag)
	{
		selected = flag;
		// Selection also drives opacity: 255 when selected, 80 when not. A later setAlpha wins
		// until setSelected is called again.
		alpha    = flag ? 255 : 80;
	}
	
	/**
	 * Draws this overlay into the supplied canvas.
	 * @param canvas
	 * @param pt
	 */
	public abstract boolean draw(Canvas canvas, Paint pt);
	
	/**
	 * Tests whether the point lies inside the offset bounds; a disabled overlay never contains a point.
	 */
	public boolean contains(final Point pt)
	{
		boolean flag = false; 
		
		// A disabled overlay returns false for any point without touching scratchBounds.
		if (isEnabled())
		{
			transformInto(scratchBounds);
			flag = scratchBounds.containsPoint(pt);
		}
		return flag;
	}
	
	public int getIndex()
	{
		return index;
	}
	
	public void setBounds(final Rect2 bnd)
	{
		bounds.copyFrom(bnd);
	}
	
	public void setIndex(int value)
	{
		index = value;
	}
	
	public void setVisible(boolean flag)
	{
		visible = flag;
	}
	
	public int getSecondaryColor()
	{
		return secondaryColor;
	}
	
	protected void setSecondaryColor(int color)
	{
		this.secondaryColor = color;
	}

	/**
	 * Assigns the 'enabled' indicator.
	 * @param flag
	 */
	public void setEnabled(boolean flag)
	{
		enabled = flag;
	}
	
	public int getPrimaryColor()
	{
		return primaryColor;
	}
	
	protected void setPrimaryColor(int color)
	{
		primaryColor = color;
	}
	
	/**
	 * Sets the tint color.
	 * @param value
	 */
	public void setTint(int value)
	{
		tint = value;
	}
	
	public boolean isSelected()
	{
		return selected;
	}
	
	public boolean isVisible()
	{
		return visible;
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
}
