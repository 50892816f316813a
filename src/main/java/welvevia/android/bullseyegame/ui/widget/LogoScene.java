/*
 * Plays an intro animation of a logo bitmap above a background text panel, a version title and two
 * color-cycling ring labels. draw lays everything out once per valid layout, then draws the
 * background and title. From phase 3 on it also draws the ring labels, and then it draws the frame
 * of the current phase. restart sets phase 1; each frame method steps its tween and moves to the
 * next phase when done: scale jitter, a fading trail of spinning copies, a fade-zoom, then an
 * endless pulse. Touches are ignored.
 */
package welvevia.android.bullseyegame.ui.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import welvevia.android.bullseyegame.R;
import welvevia.android.bullseyegame.Registry;
import welvevia.android.bullseyegame.geometry.MathUtils;
import welvevia.android.bullseyegame.geometry.Size;
import welvevia.android.bullseyegame.geometry.Tween;

import java.util.Arrays;
import java.util.Locale;

/**
 * Presentation scene with {@link Bitmap} animation.
 */
public class LogoScene extends Widget
{

   @Override
   public int getTextSize()
   {
      return 0; // unused
   }


   @Override
   public void layoutAt(int textSize)
   {
      // unused
   }


   @Override
   public int getValue()
   {
      return 0; // unused
   }


   @Override
   public boolean onTouchEvent(MotionEvent e)
   {
      // touch is ignored
      return false;
   }


   /**
    * Times phase 1: a 30-step tween whose completion ends the phase.
    */
   private class ScaleAnimation
   {
      Tween anim = new Tween();


      void start()
      {
         anim.configureByDuration(0, 1, 30);
      }


      void update()
      {
         anim.step();
      }


      /**
       * Draw image centered with a random jitter
       */
      private void drawImage(Canvas c)
      {
         // Centers the image at half width and height, fitted to the whole screen and shifted by 0
         // to 4 pixels on each axis on every frame.
         transformImage(0.5f, 0.5f, 1, 1, 0, MathUtils.randomIntInclusive(0, 4), MathUtils.randomIntInclusive(0, 4));
         paint.setAlpha(255);
         c.drawBitmap(image, matrix, paint);
      }

   }


   /**
    * Records the fade and spin values of 14 recent frames in a ring buffer so earlier copies can
    * be drawn as a trail behind the newest one.
    */
   private class LetterAnimation
   {
      private static final int LETTER_COUNT = 14;
      int index;
      /** Fade progress per slot between 0.0 and 1.0, -1 while not yet started */
      float[] offsets = new float[LETTER_COUNT];
      /**
       * Rotation in degrees recorded with each slot's fade value.
       */
      float[] angles = new float[LETTER_COUNT];
      Tween fadeAnim = new Tween();
      Tween spinAnim = new Tween();


      void reset()
      {
         index = 0;
         Arrays.fill(offsets, -1);
         // The image fades 0 to 1 and spins two full turns over the same 120-step duration.
         fadeAnim.configureByDuration(0f, 1f, 120);
         spinAnim.configureByDuration(0f, 720f, 120);
      }


      /**
       * Draws only the slots with an even index.
       */
      void drawLetter(Canvas c, int i, int offsetIndex)
      {
         // Skipping odd slots draws at most 7 of the 14 recorded frames.
         if (i % 2 != 0)
            return;

         float progress = 1f - offsets[i];
         float angle = angles[i];
         // offsetIndex is the drawing order, so earlier-drawn copies are fainter: with 195 / 14 =
         // 13 by integer division, order 0 gets 255 - 13 * 13 = 86 and order 13 gets 255.
         int alpha = 255 - (offsets.length - (offsetIndex + 1)) * ((255 - 60) / offsets.length);

         // Fade 0 puts the copy at the screen center at half size; fade 1 puts it at 0.12 of the
         // screen at quarter size, the spot used by the zoom and pulse phases.
         float posRel = MathUtils.lerp(0.12f, 0.5f, progress);
         float sizeRel = MathUtils.lerp(0.25f, 0.50f, progress);

         transformImage(posRel, sizeRel, 1, 1, angle, 0, 0);
         paint.setAlpha(alpha);
         c.drawBitmap(image, matrix, paint);
      }


      void advance()
      {
         fadeAnim.step();
         spinAnim.step();
         // The write slot wraps, so each slot is overwritten every 14 frames.
         index = (index + 1) % offsets.length;
      }

   }


   /**
    * Repeating 0 to 255 tween that slightly enlarges the logo and fades its mask in on each cycle.
    */
   private class FadeZoomAnimation
   {
      Tween anim = new Tween();


      void start()
      {
         anim.configureByDuration(0, 255, 30);
         anim.setRepeat(true);
      }


      void draw(Canvas c)
      {
         // The value maps to a scale of 1 to about 1.1, e.g. 128 gives 1.05.
         float scale = ((anim.getValue() / 256) * .10f) + 1;
         placeImage(0.12f, 0.25f, scale, scale);
         paint.setAlpha(255);
         c.drawBitmap(image, matrix, paint);

         // For the mask, transform again - not so efficient
         placeImage(0.12f, 0.25f, scale, scale);
         // The mask uses the tween value as alpha, so it goes from clear to nearly opaque in each
         // cycle.
         paint.setAlpha(anim.getRoundedValue());
         c.drawBitmap(maskImage, matrix, paint);
      }


      void update()
      {
         anim.step();
      }

   }


   /**
    * Repeating 0 to 1 tween; its cycle count also sets the flip direction in drawPulseFrame.
    */
   private class PulseAnimation
   {
      Tween anim = new Tween();


      void start()
      {
         anim.configureByDuration(0, 1, 30);
         anim.setRepeat(true);
      }


      void update()
      {
         anim.step();
      }

   }


   /**
    * Cycles the colors of the two ring labels.
    */
   private class ColorRing
   {
      /**
       * Outer labels use even indices 0 to 18 and inner ones odd indices 1 to 19; innerIndex is -1
       * until the inner ring starts.
       */
      Tween outerAnim = new Tween();
      Tween innerAnim = new Tween();
      int outerIndex;
      int innerIndex;


      void advance()
      {
         // The inner ring starts only once the outer tween passes halfway, so the two rings are
         // out of step.
         if (innerIndex == -1 && outerAnim.getValue() > 0.5f)
         {
            innerAnim.configureByDuration(0, 1, 60);
            innerAnim.setRepeat(true);
            innerIndex = 1;
            applyColor(innerRing, innerIndex);
         }
         else
         {
            int beforeInnerCount = innerAnim.getCycleCount();
            innerAnim.step();
            // Colors advance only when a new cycle begins and the count is even, so each color
            // stays for two 60-step cycles.
            if (beforeInnerCount != innerAnim.getCycleCount() && innerAnim.getCycleCount() % 2 == 0)
            {
               // Adding 2 keeps the index odd, e.g. 19 wraps to 1.
               innerIndex = (innerIndex + 2) % 20;
               applyColor(innerRing, innerIndex);
            }
         }

         int beforeOuterCount = outerAnim.getCycleCount();
         outerAnim.step();
         if (beforeOuterCount != outerAnim.getCycleCount())
         {
            if (outerAnim.getCycleCount() % 2 == 0)
            {
               outerIndex = (outerIndex + 2) % 20;
               applyColor(outerRing, outerIndex);
            }
         }
      }


      void draw(Canvas c)
      {
         // On odd cycles the shadow shrinks from 50 pixels to 0 as the tween rises; on even cycles
         // it stays at 4.
         if (outerAnim.getCycleCount() % 2 == 1)
            outerRing.setShadowOffset((int) ((1f - outerAnim.getValue()) * 50f), 4);
         else
            outerRing.setShadowOffset(4, 4);
         // Alpha follows the tween, so the label fades in on every cycle.
         outerRing.setAlpha((int) (255 * outerAnim.getValue()));
         outerRing.draw(c);

         if (innerIndex != -1)
         {
            if (innerAnim.getCycleCount() % 2 == 1)
               innerRing.setShadowOffset((int) ((1f - innerAnim.getValue()) * 50f), 4);
            else
               innerRing.setShadowOffset(4, 4);
            innerRing.setAlpha((int) (255 * innerAnim.getValue()));
            innerRing.draw(c);
         }

         // Stepping after drawing means the rings only advance while they are drawn, which is from
         // phase 3 on.
         advance();
      }


      private void applyColor(TextElement ring, int i)
      {
         // Index i picks label 332 + i and colors[i / 2], e.g. index 3 gives label 335 in
         // colors[1].
         ring.setText(getLabel(332 + i));
         ring.setTextColor(colors[i / 2]);
         ring.setContentBounds(null);
      }


      void reset()
      {
         // Restarts the outer ring at label 332 in white and leaves the inner ring waiting.
         outerIndex = 0;
         outerAnim.configureByDuration(0, 1, 60);
         outerAnim.setRepeat(true);
         applyColor(outerRing, outerIndex);

         innerIndex = -1;
         // Stopped, so the old inner tween cannot step the index before advance configures it anew.
         innerAnim.complete();
      }

   }


   /**
    * Logo Ring colors.
    */
   private static int[] colors =
   {
         0xffffffff,
         0xff8bcd32,
         0xffff1493,
         0xff1e90ff,
         0xffdc143c,
         0xff00ff00,
         0xffff7f50,
         0xffff00ff,
         0xffffd700,
         0xff191970
   };
   /**
    * 0 draws only background and title; 1 to 4 select the frame method in draw.
    */
   private int phase = 0;
   private ScaleAnimation scaleAnim = null;
   private LetterAnimation letterAnim = null;
   private FadeZoomAnimation zoomAnim = null;
   private PulseAnimation pulseAnim = null;
   /**
    * One matrix is reused for every bitmap draw; center is the bitmap's middle, used as the pivot.
    */
   private Matrix matrix = null;
   private PointF center = null;
   private ColorRing ring = null;
   private Bitmap image = null;
   private Bitmap maskImage = null;

   private GradientTextView title;
   private TextElement outerRing;
   private TextElement innerRing;
   private TextElement background;

   private String versionText;


   /**
    * Starts the intro sequence: phase 1 scale, then 2 letters, 3 zoom and 4 pulse. Each
    * drawXxxFrame call moves to the next phase. In phase 0 only the background and title are
    * drawn.
    */
   private void startScale()
   {
      phase = 1;
      scaleAnim.start();
   }


   private void startLetters()
   {
      phase = 2;
      letterAnim.reset();
   }


   private void startZoom()
   {
      phase = 3;
      zoomAnim.start();
   }


   private void startPulse()
   {
      phase = 4;
      pulseAnim.start();
   }


   /**
    * Sets the background panel to the full bounds and places the title and rings from the screen
    * shape: stacked below the logo on narrow screens, in the right half otherwise.
    */
   private void layoutElements()
   {
      background.setColors(startColor, gradientEnd);
      drawRect.set(getBoundsRect());
      // The touch rectangle is the bounds shrunk by 0.01 of the screen on each side.
      drawRect.inset(0.01f, 0.01f);
      background.setOuterBounds(getBoundsRect());
      background.setTouchRect(drawRect);
      // Three labels joined with "~ " form the panel's text.
      background.setText(getLabel(329) + "~ " + getLabel(330) + "~ " + getLabel(331));
      // State 0 or 2 is chosen from the reading direction.
      background.setState(Registry.rules.isLeftToRight() ? 0 : 2);

      title.setText(getLabel(352) + versionText);

      if (Registry.screen.isNotWide())
      {
         title.setOuterBounds(rectOf(0.15f, 0.71f, 0.85f, 0.80f));
         outerRing.setOuterBounds(rectOf(0.10f, 0.81f, 0.90f, 0.88f));
         innerRing.setOuterBounds(rectOf(0.10f, 0.90f, 0.90f, 0.97f));
      }
      else
      {
         title.setOuterBounds(rectOf(0.52f, 0.42f, 0.95f, 0.52f));
         outerRing.setOuterBounds(rectOf(0.52f, 0.55f, 0.97f, 0.65f));
         innerRing.setOuterBounds(rectOf(0.52f, 0.73f, 0.97f, 0.83f));
      }

      title.setContentBounds(null);
      outerRing.setContentBounds(null);
      innerRing.setContentBounds(null);
   }


   /**
    * Reuses drawRect instead of allocating, so each call overwrites the previous result.
    */
   private RectF rectOf(float left, float top, float right, float bottom)
   {
      drawRect.set(left, top, right, bottom);
      return drawRect;
   }


   /**
    * Draw frame according to transforming coordinates.
    * 
    * @param posRel
    *           Position relative to drawing area, used for both X and Y
    * @param sizeRel
    *           Image size relative to drawing area
    * @param scaleX
    *           Fractional zoom in/out for X
    * @param scaleY
    *           Fractional zoom in/out for Y
    * @param angle
    *           Rotation angle
    * @param x
    *           X translation offset
    * @param y
    *           Y translation offset
    */
   private void transformImage(float posRel, float sizeRel, float scaleX, float scaleY, float angle, float x, float y)
   {
      Size screen = Registry.screen;
      float w = screen.width;
      float h = screen.height;
      // The image is fitted into sizeRel of the screen keeping its aspect, e.g. a 400x200 image on
      // a 1000x2000 screen with sizeRel 0.5 gets min(1.25, 5) = 1.25.
      float scale = Math.min(w * sizeRel / (center.x * 2), sizeRel * h / (center.y * 2));
      // Moving the center to the origin first makes the scaling and rotation pivot on the image
      // center before it is placed.
      matrix.setTranslate(-center.x, -center.y);
      matrix.postScale(scaleX * scale, scale * scaleY);
      matrix.postRotate(angle);
      matrix.postTranslate(w * posRel + x, posRel * h + y);
   }


   /**
    * Draw frame according to transforming coordinates.
    * 
    * @param posRel
    *           Position relative to drawing area, used for both X and Y
    * @param sizeRel
    *           Image size relative to drawing area
    * @param scaleX
    *           Fractional zoom in/out for X
    * @param scaleY
    *           Fractional zoom in/out for Y
    */
   private void placeImage(float posRel, float sizeRel, float scaleX, float scaleY)
   {
      transformImage(posRel, sizeRel, scaleX, scaleY, 0, 0, 0);
   }


   private void drawPulseFrame(Canvas c)
   {
      // The sign pattern over four cycles is +, -, -, +.
      int n = pulseAnim.anim.getCycleCount() % 4;
      // The width shrinks from full size to zero in every cycle, mirrored in the negative cycles,
      // so the logo appears to flip.
      placeImage(0.12f, 0.25f, (1 - pulseAnim.anim.getValue()) * ((n == 0 || n == 3) ? 1 : -1), 1);
      paint.setStyle(Paint.Style.FILL);
      paint.setAlpha(255);
      c.drawBitmap(image, matrix, paint);
      // The mask rises to alpha 190 over each cycle.
      paint.setAlpha((int) (190 * pulseAnim.anim.getValue()));
      c.drawBitmap(maskImage, matrix, paint);
      pulseAnim.update();
   }


   private void drawZoomFrame(Canvas c)
   {
      zoomAnim.draw(c);
      zoomAnim.update();

      // Two full zoom cycles end the phase; the pulse then repeats without end.
      if (zoomAnim.anim.getCycleCount() == 2)
         startPulse();
   }


   private void drawLetterFrame(Canvas c)
   {
      // Store the current tween values in the current slot
      int current = letterAnim.index;

      // Drawing starts at the slot after the current one
      int slot = (current + 1) % letterAnim.offsets.length;
      letterAnim.offsets[current] = letterAnim.fadeAnim.getValue();
      letterAnim.angles[current] = letterAnim.spinAnim.getValue();

      // Draw all started slots and count those that are still fading
      int fading = 0;
      // Starting one slot past the current one draws the oldest copies first, so the newest lands
      // on top at full alpha.
      for (int i = 0; i < letterAnim.offsets.length; i++)
      {
         if (letterAnim.offsets[slot] >= 0)
         {
            letterAnim.drawLetter(c, slot, i);
            if (letterAnim.offsets[slot] < 1f)
               fading++;
         }

         slot++;
         slot %= letterAnim.offsets.length;
      }

      // The trail ends only when every recorded slot holds a fade value of 1.
      if (fading == 0)
      {
         letterAnim.offsets[0] = 1;
         startZoom();
      }
      else
         letterAnim.advance();
   }


   private void drawScaleFrame(Canvas c)
   {
      scaleAnim.drawImage(c);
      scaleAnim.update();

      // The jitter frames last until the 30-step tween completes.
      if (scaleAnim.anim.isDone())
         startLetters();
   }


   /**
    * Same scaling as the title's, but with no icon.
    */
   private void scaleBounds()
   {
      if (isLayoutValid())
         return;

      final Size size = Registry.screen;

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

      // Marking the layout valid keeps draw from redoing the layout on every frame.
      markLayoutValid();
   }


   private void loadResources()
   {
      if (image != null)
         return; // already initialized

      // Everything is created once, guarded by the image check; repeat calls return at once.
      image = BitmapFactory.decodeResource(Registry.activity.getResources(), R.drawable.welvevia);
      maskImage = BitmapFactory.decodeResource(Registry.activity.getResources(), R.drawable.welvevia_mask);
      background = new TextElement();
      background.setLineCount(10);
      background.setFillAlpha(170);
      title = new GradientTextView(-1);
      title.setTextColor(Color.YELLOW);
      title.setAccentColor(Color.YELLOW);
      scaleAnim = new ScaleAnimation();
      letterAnim = new LetterAnimation();
      zoomAnim = new FadeZoomAnimation();
      pulseAnim = new PulseAnimation();
      matrix = new Matrix();
      // Integer division, so an odd width puts the pivot half a pixel left of the true center.
      center = new PointF(image.getWidth() / 2, image.getHeight() / 2);
      ring = new ColorRing();
      outerRing = new TextElement();
      outerRing.setLineCount(1);
      innerRing = new TextElement();
      innerRing.setLineCount(1);

      String rev = "$Rev: 974 $";
      // The second space-separated token of the revision keyword is parsed and printed with four
      // digits, e.g. 974 becomes 0974.
      int revInt = Integer.parseInt(rev.split(" ")[1]);
      versionText = String.format(Locale.ENGLISH, " %s.%04d, %s ", "1.05.01", revInt, "Feb/2020");
   }


   /**
    * Phase stays 0 until restart is called, so only the background and title are drawn.
    */
   public LogoScene(int index)
   {
      super(index);
      loadResources();
   }


   /**
    * Restart animation
    */
   public void restart()
   {
      // Restarting also resets the ring colors, though the rings stay hidden until phase 3.
      startScale();
      ring.reset();
   }


   @Override
   public void draw(Canvas c)
   {
      // scaleBounds marks the layout valid, so elements are placed again only after the layout is
      // invalidated.
      if (!isLayoutValid())
      {
         // redo layout according to screen dimensions
         scaleBounds();
         layoutElements();
         updateGradient();
      }

      background.draw(c);
      title.draw(c);

      // The rings are drawn before the phase frame, so the logo image appears above them.
      if (phase >= 3)
         ring.draw(c);

      switch (phase)
      {
      case 1:
         drawScaleFrame(c);
         break;

      case 2:
         drawLetterFrame(c);
         break;

      case 3:
         drawZoomFrame(c);
         break;

      case 4:
         drawPulseFrame(c);
         break;
      }
   }
}
