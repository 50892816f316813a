/*
 * Draws one text label over a vertical gradient frame, with an optional outline, underline and
 * icon bitmap, and reports touches inside its bounds to its owner. Relative rectangles are scaled
 * to screen pixels once per valid layout by scaleBounds. That layout is reached from draw or
 * getTextSize through layoutGradient, or from layoutAt. The text size and baseline position come
 * from one of these two layout paths. A down touch inside the bounds sets the pressed state, which
 * selects a darker gradient, and onPress clears it.
 */
package welvevia.android.bullseyegame.ui.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;

import welvevia.android.bullseyegame.Registry;
import welvevia.android.bullseyegame.geometry.Point;
import welvevia.android.bullseyegame.geometry.Size;

/**
 * Simple vertical gradient text scene.
 */
public class GradientTextView extends Widget
{

   /**
    * Baseline origin filled by layoutText in layoutGradient; draw copies it into currentPosition
    * when no explicit text size was given.
    */
   protected final Point basePosition = new Point();
   protected final Point currentPosition = new Point();
   /**
    * Darker copy of the frame gradient, rebuilt on each layout and drawn while pressed.
    */
   private LinearGradient pressedGradient = null;
   /**
    * Text size from the last layout, returned unchanged by layoutGradient while the layout stays
    * valid.
    */
   private int textSize = 0;
   private Bitmap icon = null;
   /**
    * iconSource is in screen fractions; iconBounds holds its pixel rectangle and exists only after
    * setIconSource.
    */
   private RectF iconSource = null;
   private RectF iconBounds = null;
   /**
    * Black means no underline, so a black underline can never be drawn.
    */
   private int underlineColor = 0xff000000;
   private boolean pressed = false;


   public GradientTextView(int index)
   {
      super(index);
   }


   /**
    * Converts the fractional boundsRect, touchRect and iconSource to pixels by multiplying by the
    * screen size, e.g. left 0.25 on a 1080-wide screen gives 270; it then marks the layout valid
    * so later calls return at once.
    */
   private void scaleBounds()
   {
      if (isLayoutValid())
         return;

      Size size = Registry.screen;

      // Only empty rectangles are filled, so bounds already set in pixels are kept.
      if (bounds.isEmpty())
      {
         bounds.setTopLeft((int) (boundsRect.left * size.width), (int) (boundsRect.top * size.height));
         bounds.setBottomRight((int) (boundsRect.right * size.width), (int) (boundsRect.bottom * size.height));
      }

      if (hitBounds.isEmpty())
      {
         hitBounds.setTopLeft((int) (touchRect.left * size.width), (int) (touchRect.top * size.height));
         hitBounds.setBottomRight((int) (touchRect.right * size.width), (int) (touchRect.bottom * size.height));
      }

      if (icon != null)
         iconBounds.set(iconSource.left * size.width, iconSource.top * size.height, iconSource.right * size.width, iconSource.bottom * size.height);

      markLayoutValid();
   }


   @Override
   public void draw(Canvas c)
   {
      if (!visible)
         return;

      // A layoutTextSize of 0 uses the base position from layoutGradient. Otherwise the text is drawn at
      // the hit bounds' left and bottom edges set by layoutAt.
      if (layoutTextSize == 0)
      {
         layoutGradient();
         currentPosition.copyFrom(basePosition);
      }
      else
         currentPosition.setXY(hitBounds.left, hitBounds.bottom);

      updateGradient();
      // The gradient is refreshed before the frame is drawn, so a changed color takes effect on
      // the same frame.
      drawFrame(c, pressed ? pressedGradient : gradient);

      if (text != null)
      {
         final int alpha = getAlpha();

         // With differing colors, the text is first filled in textColor and then stroked 2 pixels
         // wide in accentColor on top, giving an outline.
         if (accentColor != textColor)
         {
            // optional border to increase visibility
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(0f);
            paint.setColor(textColor);
            paint.setAlpha(alpha);
            paint.setTextSize(textSize);
            c.drawText(text, currentPosition.x, currentPosition.y, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2f);
            paint.setColor(accentColor);
            paint.setAlpha(alpha);
            paint.setTextSize(textSize);
            c.drawText(text, currentPosition.x, currentPosition.y, paint);
         }
         else
         {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(1f);
            paint.setTextSize(textSize);
            drawLabel(c, text, currentPosition.x, currentPosition.y, alpha);
         }

         if (underlineColor != Color.BLACK)
         {
            paint.setColor(underlineColor);
            paint.setAlpha(alpha);
            // The line extends 20 pixels past each end of the hit bounds' width, e.g. x 100 and
            // width 200 draw from 80 to 320 along the bottom of the frame bounds.
            int x0 = currentPosition.x - 20;
            int x1 = currentPosition.x + hitBounds.width() + 20;
            c.drawLine(x0, bounds.bottom, x1, bounds.bottom, paint);
         }
      }

      if (icon != null)
      {
         paint.setAlpha(getAlpha());
         c.drawBitmap(icon, null, iconBounds, paint);
      }
   }


   @Override
   public boolean onTouchEvent(MotionEvent e)
   {
      if (text == null || !visible)
         return false;

      int x = (int) e.getX();
      int y = (int) e.getY();

      // The hit test uses the frame bounds, not the narrower hitBounds around the text.
      if (!bounds.contains(x, y))
         return false;

      if (e.getAction() == MotionEvent.ACTION_DOWN)
         pressed = true;

      // Any action inside the bounds is forwarded, not only the down action.
      if (owner != null)
         owner.onCellTouched(this, e.getAction());

      // Returns true for later actions only while the press from an earlier down is still set.
      return pressed;
   }


   @Override
   public int getTextSize()
   {
      // Runs the layout if needed, so asking for the size can rescale the bounds and rebuild the
      // pressed gradient.
      return layoutGradient();
   }


   /**
    * Fixes the text size instead of measuring it. The layoutTextSize it stores is nonzero for a
    * nonzero size, so draw then uses hitBounds' left and bottom as the baseline. The text must not
    * be null.
    */
   @Override
   public void layoutAt(int textSize)
   {
      // The text must not be null here.
      layoutTextSize = textSize;
      this.textSize = textSize;
      scaleBounds();
      paint.setTextSize(textSize);
      // The path is built at origin 0,0, so textRect is measured relative to the baseline and its
      // bottom is the descent below it.
      paint.getTextPath(text, 0, text.length(), 0, 0, path);
      path.computeBounds(textRect, true);

      // center the text within the hit bounds
      hitBounds.setTopLeft((int) (hitBounds.left + (hitBounds.width() - textRect.width()) / 2), (int) (hitBounds.top
            + (hitBounds.height() - textRect.height()) / 2));
      hitBounds.setSize((int) textRect.width(), (int) textRect.height());
      // Lifting the box by the rounded-up descent puts its bottom edge on the baseline draw uses.
      hitBounds.offset(0, (int) -Math.ceil(textRect.bottom));
   }


   protected int layoutGradient()
   {
      // Once the layout is valid, this returns the size from the last layout.
      if (isLayoutValid())
         return textSize;

      scaleBounds();

      // Initialize gradient as field
      int c0 = Color.rgb((int) (Color.red(startColor) * 0.8f), (int) (Color.green(startColor) * 0.8f), (int) (Color.blue(startColor) * 0.8f));
      int c1 = Color.rgb((int) (Color.red(gradientEnd) * 0.8f), (int) (Color.green(gradientEnd) * 0.8f), (int) (Color.blue(gradientEnd) * 0.8f));
      pressedGradient = new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom, c0, c1, Shader.TileMode.CLAMP);

      // Without text, the pressed gradient is still built but no text size is computed.
      if (text == null)
         return 0;

      // hitBounds contains defined button size - adjust to content area
      contentBounds.copyFrom(hitBounds);
      // normalizedRect holds fractions of the button box, e.g. left 0.1 of a box at 100 with width
      // 400 gives a content left of 140.
      hitBounds.setTopLeft((int) (contentBounds.left + normalizedRect.left * contentBounds.width()), (int) (contentBounds.top + normalizedRect.top
            * contentBounds.height()));
      hitBounds
            .setBottomRight((int) (contentBounds.left + normalizedRect.right * contentBounds.width()), (int) (contentBounds.top + normalizedRect.bottom
                  * contentBounds.height()));

      textSize = layoutText(hitBounds, text, basePosition);

      if (underlineColor != Color.BLACK)
      {
         // With an underline, the hit bounds take the size of the measured text
         hitBounds.setSize((int) textRect.width(), (int) textRect.height());
      }

      return textSize;
   }


   /**
    * Set the icon source as relative rectangle.
    */
   public void setIconSource(RectF source)
   {
      // The rectangle is copied, so later changes to the caller's rectangle have no effect here.
      this.iconSource = new RectF(source);
      this.iconBounds = new RectF();
   }


   @Override
   public int getValue()
   {
      // A fixed -1 is returned because this label carries no value.
      return -1;
   }


   public void setIcon(int resource)
   {
      // The bitmap is decoded with the activity's resources each time this is called.
      icon = BitmapFactory.decodeResource(Registry.activity.getResources(), resource);
   }


   /**
    * Set the color of the line drawn under the text; black disables it.
    */
   public void setUnderlineColor(int color)
   {
      this.underlineColor = color;
   }


   @Override
   public void onPress()
   {
      // Releasing the press only clears the state, so the normal gradient returns on the next
      // draw.
      pressed = false;
   }
}
