package welvevia.android.bullseyegame.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import welvevia.android.bullseyegame.Registry;
import welvevia.android.bullseyegame.geometry.Rect2;
import welvevia.android.bullseyegame.geometry.Size;

/**
 * A class used to wrap images inside an {@link ItemGrid} of a widget tree.
 */
public class ImageCell extends Widget {

  /**
   * Callback that paints the cell's content inside the bounds the cell computed.
   */
  public interface Drawer {

    /**
     * Draw the contents of the {@link Drawer} in the given area. The supplied values were
     * likely calculated for the {@link ImageCell} which will call this method.
     *
     * @param canvas the surface for drawing the object
     * @param p      the paint to use for drawing images
     * @param bounds the area in which the drawing would be done
     */
    void draw(Canvas canvas, Paint p, Rect2 bounds);
  }

  // The object that draws the cell contents
  private Drawer drawer = null;

  // Constructor is package-private
  ImageCell(int id) {
    super(id);
  }

  // ----------------------------- Specialized methods ----------------------------- //

  /**
   * Set the drawer used to draw the contents of the cell.
   * @param d the implementation of a Drawer
   */
  public void setDrawer(Drawer d) {
    drawer = d;
  }

  // ----------------------- Abstract Methods Implementation ----------------------- //

  /**
   * The {@link ImageCell} uses a Drawer object to display the content; nothing is
   * drawn without one.
   * @param c the surface for drawing
   */
  @Override
  public void draw(Canvas c) {
    // Without a drawer, the cell draws nothing and skips layout too.
    if (drawer == null) {
      return;
    }
    if (!isLayoutValid()) {
      // Bounds already set are kept. Only empty bounds are derived from the fractional boundsRect
      // and the screen size.
      if (bounds.isEmpty()) {
        Size s = Registry.screen;
        bounds.setTopLeft((int)(boundsRect.left * s.width), (int)(boundsRect.top * s.height));
        bounds.setBottomRight((int)(boundsRect.right * s.width), (int)(boundsRect.bottom * s.height));
      }
      markLayoutValid();
    }
    // The cell's alpha is copied into the paint every frame, so row fades also reach the images.
    paint.setAlpha(alpha);
    drawer.draw(c, paint, bounds);
  }

  @Override
  public boolean onTouchEvent(MotionEvent evt) {
    // Never consumes touches.
    return false;
  }

  @Override
  public int getTextSize() {
    return 0;
  }

  @Override
  public void layoutAt(int textSize) {

  }

  @Override
  public int getValue() {
    return 0;
  }

  public Drawer getDrawer() {
    return drawer;
  }
}
