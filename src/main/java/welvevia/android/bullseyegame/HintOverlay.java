/*
 * Builds and draws on-screen hint callouts. buildHints reads the progress flags and the state of
 * the board, input board and HUD to pick one group of hints. Each hint is a text sprite anchored
 * to a screen region stored in fractions of screen size, and the method returns a bit mask of the
 * hints it added. draw then places each unplaced hint with placeHint and draws a connecting line,
 * the sprite and, for pointing hints, a finger bitmap. All of these fade in through fadeAnim
 * before pointerAnim moves the finger. draw works on the list filled by the last buildHints call,
 * and touchRect, tokenColors and paint are reused as scratch state.
 */
package welvevia.android.bullseyegame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

import welvevia.android.bullseyegame.board.BoardView;
import welvevia.android.bullseyegame.board.BullseyeBoard;
import welvevia.android.bullseyegame.board.GameRenderer;
import welvevia.android.bullseyegame.geometry.MathUtils;
import welvevia.android.bullseyegame.geometry.PaintUtils;
import welvevia.android.bullseyegame.geometry.Rect2;
import welvevia.android.bullseyegame.geometry.Size;
import welvevia.android.bullseyegame.geometry.Ticker;
import welvevia.android.bullseyegame.geometry.Tween;
import welvevia.android.bullseyegame.logic.GameBoard;
import welvevia.android.bullseyegame.ui.widget.TextElement;

/**
 * The class that displays hint overlays.
 */
public class HintOverlay {

   boolean dirty;

   /**
    * Shared by draw for the connecting line and the finger bitmap; its alpha is reset from
    * fadeAnim on every frame.
    */
   private final Paint paint = new Paint();

   /**
    * Scratch rectangle in pixels. Each hint source in buildHints writes bounds here before they
    * are divided by the screen size, so its contents only matter right after such a call.
    */
   private final Rect2 touchRect = new Rect2();
   /**
    * Pixel rectangle for the finger bitmap, recomputed for each pointing hint in draw.
    */
   private final RectF fingerRect = new RectF();

   /**
    * Two-entry colour buffer passed to getTokenRect in the token hint group.
    */
   private int[] tokenColors = new int[2];

   /**
    * draw returns without drawing while its frame argument is below this value.
    */
   int minVisible;
   int hintLimit;
   /**
    * Set by buildHints to 40, and raised to 60 for the three hints that give the finger an
    * endpoint to move to.
    */
   int hintDuration;

   /**
    * Hints of the current group, rebuilt from empty by every buildHints call. List order matters
    * because placeHint keeps each hint clear of the ones before it.
    */
   ArrayList<Hint> hints = new ArrayList<>(8);
   boolean active = false;
   private Bitmap fingerBitmap = null;

   /**
    * Drives the finger motion in a loop: draw steps it after the fade ends and restarts it
    * whenever step reports completion.
    */
   Tween pointerAnim = new Tween();
   /**
    * Fade-in whose rounded value is the alpha for the line, sprite and finger; the controller is
    * told a hint is visible only once it is done.
    */
   Tween fadeAnim = new Tween();
   int frameCounter = 0;

   /**
    * Gates buildHints: while advance() reports true and the count is below 4, no hints are built.
    */
   Ticker timer = new Ticker();

   /**
    * One callout. All of its geometry is in fractions of screen width and height, so draw can
    * scale it by the current screen size.
    */
   static class Hint {
      TextElement sprite = null;
      /**
       * Only right and bottom are set, so with left and top at zero this holds the callout's width
       * and height; placeHint shrinks it after each failed round.
       */
      RectF size = new RectF();
      /**
       * Region the callout refers to. Its centre is the placement anchor and its top-left is where
       * the finger starts.
       */
      RectF area = new RectF();
      /**
       * Line from the anchor centre (left, top) to the placed callout centre (right, bottom),
       * filled by placeHint.
       */
      RectF track = new RectF();
      /**
       * Share of pointerAnim to wait before the finger starts moving toward endPoint.
       */
      float fraction = 0.0f;
      /**
       * Finger destination. The finger moves only when x is above zero, so a hint left at the
       * default keeps a still finger.
       */
      PointF endPoint = new PointF();
      boolean pointing = false;
      /**
       * Set once placeHint finds a position; until then draw calls placeHint on every frame.
       */
      boolean placed = false;
      // index into the eight placement directions tried by placeHint
      int direction = 0;
      /**
       * Gap from the anchor centre to the near edge of the callout, on each axis where the
       * direction step is non-zero; placeHint adds 0.03 after each failed round.
       */
      float offset;
   }

   /**
    * Fetches the string for id from Registry.rules.
    */
   private String textFor(int id) {
      return Registry.rules.getString(id);
   }

   /**
    * Finds a screen position for hint n. It makes up to three rounds, each trying the eight
    * directions from hint.direction and wrapping modulo 8, and takes the first box that lies
    * inside limits and misses every earlier hint. Example: anchor (0.5, 0.5), size 0.4 by 0.2,
    * offset 0.15 and direction 2 (dirX 0, dirY 1) give x = -0.2 and y = 0. The box then spans
    * (0.3, 0.65) to (0.7, 0.85), which fits under the 0.86 bottom limit.
    */
   private void placeHint(int n) {
      // Direction k as a unit step: 0 is right, then clockwise on screen (y grows downward)
      // through down-right, down, down-left, left, up-left, up and up-right.
      int[] dirX = new int[] { 1, 1, 0, -1, -1, -1, 0, 1 };
      int[] dirY = new int[] { 0, 1, 1, 1, 0, -1, -1, -1 };
      RectF r = new RectF();
      // Allowed area in screen fractions; the bottom stops at 0.86, which keeps callouts out of
      // the lowest 14 percent of the screen.
      RectF limits = new RectF(0.01f, 0.01f, 0.99f, 0.86f);
      Hint hint = hints.get(n);
      int k, tries, direction, other;
      boolean intersect = false;
      float x, y;
      float anchorX = hint.area.centerX();
      float anchorY = hint.area.centerY();

      for (tries = 3; tries != 0 && !hint.placed; tries--) {

         for (direction = hint.direction, k = 0; k < 8 && !hint.placed; direction++, k++) {
            direction %= 8;
            // A step of +1 puts the box on the far side of the anchor (x = 0), 0 centres it (x =
            // -width/2), and -1 makes it end on the near side (x = -width). y works the same way
            // with height.
            x = 0.5f * (dirX[direction] - 1) * hint.size.width();
            y = 0.5f * (dirY[direction] - 1) * hint.size.height();
            // size has zero left and top, so set followed by offsetTo yields a box of that size
            // whose top-left is the computed point.
            r.set(hint.size);
            r.offsetTo(anchorX + dirX[direction] * hint.offset + x,
               anchorY + dirY[direction] * hint.offset + y);
            if (limits.contains(r)) {
               // the hint may not overlap any hint placed before it
               for (intersect = false, other = 0; other < n && !intersect; other++) {
                  Hint earlier = hints.get(other);
                  intersect = RectF.intersects(earlier.sprite.getBoundsRect(), r);
               }
               if (!intersect) {
                  hint.sprite.setOuterBounds(r);
                  hint.sprite.setContentBounds(null);
                  hint.sprite.refresh();
                  // Sprites built with an index and no label key take their text here. Indexes
                  // 165, 174 and 188 join consecutive rule strings with "~ ", and any other index
                  // leaves the text unchanged.
                  if (!hint.sprite.hasLabel()) {
                     switch (hint.sprite.getIndex()) {
                        case 165:
                           hint.sprite.setText(textFor(165)
                              + "~ " + textFor(166)
                              + "~ " + textFor(167));
                           break;
                        case 174:
                           hint.sprite.setText(textFor(174)
                              + "~ " + textFor(175)
                              + "~ " + textFor(176));
                           break;
                        case 188:
                           hint.sprite.setText(
                              textFor(188) + "~ "
                                 + textFor(189));
                           break;
                     }
                  }
                  // Kept in screen fractions; draw scales it to pixels for the connecting line.
                  hint.track.set(anchorX, anchorY, r.centerX(), r.centerY());

                  hint.placed = true;
               }
            }
         }
         if (hint.placed) {
            break;
         }

         // No direction fitted, so the box shrinks by 0.04 in width and 0.02 in height and moves
         // 0.03 further out before the next round. If all three rounds fail, placed stays false
         // and the next draw call starts again from the already shrunken size.
         hint.size.right -= 0.04f;
         hint.size.bottom -= 0.02f;
         hint.offset += 0.03f;

      }

   }

   /**
    * Chooses the hints to show now and returns a bit mask with one bit per hint added, or 0 when
    * none. Groups are tried in a fixed order, and every group after the first needs mask to still
    * be 0, so one group wins per call. A group can still add several hints, as the 132, 24 and
    * token groups do. Each anchor is a pixel rectangle in touchRect divided by the screen size;
    * for example, left 108 on a screen 1080 wide gives 0.1.
    */
   int buildHints() {

      BoardView view = Registry.controller.getBoard();
      BullseyeBoard input = Registry.controller.getInputBoard();
      GameRenderer hud = Registry.controller.getHud();
      GameSettings settings = Registry.settings;
      GameEngine engine = Registry.controller;
      GameBoard gb = view.getLogic();
      FlagSet flags = Registry.gameData.progress;
      Size screen = Registry.screen;
      int mask = 0;
      Hint t;
      // adjust is 0 when isNotWide() is true and -0.05 otherwise, so 0.15 + adjust becomes 0.10 on
      // screens where isNotWide() is false.
      float adjust = screen.isNotWide() ? 0 : -0.05f;

      // Cleared first, so the early returns below leave no stale hints for draw.
      hints.clear();
      // mask is still 0 here, so this return reports no hints and leaves the timer running.
      if (timer.advance() && timer.getCount() < 4) {

         return mask;
      }

      timer.stop();
      // No hints while the input board is busy or a token is being dragged. The timer was already
      // stopped above.
      if (input.isBusy() || view.hasDraggedToken()) {

         return 0;
      }

      // Default value; three pointer hints that have an endpoint raise it to 60.
      hintDuration = 40;

      // Needs flag 32, a laid-out input board and isAnyOf2 accepting the mode against 2 and 3.
      if (flags.hasFlags(32) && input.hasLayout()
         && MathUtils.isAnyOf2(engine.getMode(), 2, 3)) {
         t = new Hint();
         t.sprite = new TextElement();
         t.sprite.setColors(0xff2850ff, 0xffc0c0c0);
         t.sprite.setLabelKey(170);
         t.sprite.setLineCount(4);
         input.getGoPanelBounds(touchRect);
         t.area.set((float) touchRect.left / screen.width, (float) touchRect.top / screen.height,
            (float) touchRect.right / screen.width, (float) touchRect.bottom / screen.height);
         t.size.right = 0.42f;
         t.size.bottom = 0.15f;
         t.offset = 0.20f + adjust;
         mask |= 32;
         hints.add(t);
      }

      // 132 is 128 plus 4, the two flags tested inside, so both hints of this group can appear
      // together.
      if (mask == 0 && flags.hasFlags(132)) {
         if (flags.hasFlags(128)) {
            t = new Hint();
            t.sprite = new TextElement();
            t.sprite.setColors(0xffa0522d, 0xffff6347);
            t.sprite.setLabelKey(172);
            t.sprite.setLineCount(4);
            hud.getToggleArea(touchRect);
            t.area.set((float) touchRect.left / screen.width, (float) touchRect.top / screen.height,
               (float) touchRect.right / screen.width, (float) touchRect.bottom / screen.height);
            t.size.right = 0.50f;
            t.size.bottom = 0.12f;
            t.offset = 0.15f + adjust;
            t.direction = 2;
            mask |= 0x80;
            hints.add(t);
         }

         if (flags.hasFlags(4) && input.hasLayout()) {
            t = new Hint();
            t.sprite = new TextElement(165);
            t.sprite.setColors(0xffcd7f32, 0xff663f19);
            t.sprite.setLineCount(10);
            // The sound setting picks which input panel this hint anchors to; the finger then
            // slides to the top-left of guess panel 0.
            if (settings.sound) {
               input.getColorPanelBounds(0, touchRect);
            } else {
               input.getNumberPanelBounds(0, touchRect);
            }
            t.area.set((float) touchRect.left / screen.width, (float) touchRect.top / screen.height,
               (float) touchRect.right / screen.width, (float) touchRect.bottom / screen.height);
            t.size.right = 0.58f;
            t.size.bottom = 0.35f;
            t.offset = 0.07f;
            t.pointing = true;
            input.getGuessPanelBounds(0, touchRect);
            t.endPoint.set((float) touchRect.left / screen.width, (float) touchRect.top / screen.height);
            mask |= 4;
            hints.add(t);
         }

      }
      int item;

      // 24 is 8 plus 16, and both hints of this group can be added in one call.
      if (mask == 0 && flags.hasFlags(24)
         && input.hasLayout()) {
         if (flags.hasFlags(8)) {

            // Both calls are passed touchRect, so the area below uses whatever the second call
            // left there. The hint is shown only when the false query succeeds and the true one
            // fails.
            boolean missed = input.getFilledSlotBounds(0, touchRect,
               false);

            boolean tuned = input.getFilledSlotBounds(0, touchRect,
               true);
            if (missed && !tuned) {

               t = new Hint();
               t.sprite = new TextElement();
               t.sprite.setColors(0xff7f6b14, 0xffffd700);
               t.sprite.setLabelKey(168);
               t.sprite.setLineCount(4);

               t.area.set((float) touchRect.left / screen.width,
                  (float) touchRect.top / screen.height,
                  (float) touchRect.right / screen.width,
                  (float) touchRect.bottom / screen.height);
               t.size.right = 0.50f;
               t.size.bottom = 0.13f;
               t.offset = 0.17f + adjust;
               t.pointing = true;

               mask |= 8;
               hints.add(t);
            }
         }

         if (settings.sound && flags.hasFlags(16)) {
            if (input.getFilledSlotBounds(0, touchRect, true)) {
               t = new Hint();
               t.sprite = new TextElement();
               t.sprite.setColors(0xff7f6b14, 0xffffd700);
               t.sprite.setLabelKey(169);
               t.sprite.setLineCount(4);
               t.area.set((float) touchRect.left / screen.width,
                  (float) touchRect.top / screen.height,
                  (float) touchRect.right / screen.width,
                  (float) touchRect.bottom / screen.height);
               t.size.right = 0.50f;
               t.size.bottom = 0.13f;
               t.offset = 0.17f + adjust;
               t.pointing = true;
               // The finger travels to 60 px right of the slot's left edge and starts only after
               // pointerAnim passes 0.5; for example, at value 0.75 it is halfway there.
               t.endPoint.set((float) (touchRect.left + 60) / screen.width,
                  (float) (touchRect.top) / screen.height);
               t.fraction = 0.5f;
               hintDuration = 60;

               mask |= 0x10;
               hints.add(t);
            }
         }
      }

      // 63488 is the sum of 2048, 4096, 8192, 16384 and 32768, the five token flags tested below.
      if (mask == 0 && view.getLogic().getGuessCount() > 0 && flags.hasFlags(63488)
         && view.isLayoutReady()) {

         // tokenColors is reused as the output buffer for the token colours. rgb[0] is darkened to
         // 0.7 and rgb[1] brightened to 1.3 to make each hint's second colour.
         int[] rgb = tokenColors;
         int c1;
         // hints of this group are stacked one below the other
         float y = 0.15f, delta = 0.17f + adjust;

         if (flags.hasFlags(2048)) {
            // Each token rule passes its own selector (32 to 36) and receives the token bounds and
            // colours in rgb; no hint is added when the call returns false.
            if (view.getTokenRect(-1, touchRect, rgb, 32)) {
               c1 = PaintUtils.scaleColor(rgb[0], 0.7f);

               t = new Hint();
               t.sprite = new TextElement();
               t.sprite.setColors(rgb[0], c1);
               t.sprite.setLabelKey(settings.sound ? 179 : 178);
               t.sprite.setLineCount(7);

               t.direction = 2;
               t.area.set((float) touchRect.left / screen.width,
                  (float) touchRect.top / screen.height,
                  (float) touchRect.right / screen.width,
                  (float) touchRect.bottom / screen.height);
               t.size.right = 0.40f;
               t.size.bottom = 0.20f;
               // Offsets step down the stack by delta: 0.15, then 0.32 and 0.49 when adjust is 0.
               t.offset = y;

               y += delta;
               mask |= 0x800;
               hints.add(t);
            }
         }

         if (flags.hasFlags(4096)) {

            if (view.getTokenRect(-1, touchRect, rgb, 33)) {
               c1 = PaintUtils.scaleColor(rgb[0], 0.7f);

               t = new Hint();
               t.sprite = new TextElement();
               t.sprite.setColors(rgb[0], c1);
               t.sprite.setLabelKey(180);
               t.sprite.setLineCount(4);

               t.direction = 2;

               t.area.set((float) touchRect.left / screen.width,
                  (float) touchRect.top / screen.height,
                  (float) touchRect.right / screen.width,
                  (float) touchRect.bottom / screen.height);
               t.size.right = 0.40f;
               // Height delta - 0.02, which is 0.15 when adjust is 0, so each box is 0.02 shorter
               // than the step between offsets.
               t.size.bottom = delta - 0.02f;
               t.offset = y;

               y += delta;
               mask |= 0x1000;
               hints.add(t);
            }
         }

         if (flags.hasFlags(8192)) {

            if (view.getTokenRect(-1, touchRect, rgb, 34)) {
               c1 = PaintUtils.scaleColor(rgb[0], 0.7f);

               t = new Hint();
               t.sprite = new TextElement();
               t.sprite.setColors(rgb[0], c1);
               t.sprite.setLabelKey(181);
               t.sprite.setLineCount(4);

               t.direction = 3;

               t.area.set((float) touchRect.left / screen.width,
                  (float) touchRect.top / screen.height,
                  (float) touchRect.right / screen.width,
                  (float) touchRect.bottom / screen.height);
               t.size.right = 0.40f;
               t.size.bottom = delta - 0.02f;
               t.offset = y;

               y += delta;
               mask |= 0x2000;
               hints.add(t);
            }
         }

         // hints holds only this group's entries here, since the group is entered with mask 0.
         // These last two rules therefore add a hint only while fewer than three token hints were
         // added.
         if (flags.hasFlags(16384) && hints.size() < 3) {

            if (view.getTokenRect(-1, touchRect, rgb, 35)) {
               c1 = PaintUtils.scaleColor(rgb[1], 1.3f);

               t = new Hint();
               t.sprite = new TextElement();
               t.sprite.setColors(rgb[1], c1);
               t.sprite.setLabelKey(182);
               t.sprite.setLineCount(4);

               t.direction = 3;

               t.area.set((float) touchRect.left / screen.width,
                  (float) touchRect.top / screen.height,
                  (float) touchRect.right / screen.width,
                  (float) touchRect.bottom / screen.height);
               t.size.right = 0.40f;
               t.size.bottom = delta - 0.02f;
               t.offset = y;

               y += delta;
               mask |= 0x4000;
               hints.add(t);
            }
         }

         if (flags.hasFlags(32768) && hints.size() < 3) {

            if (view.getTokenRect(-1, touchRect, rgb,
               36)) {
               c1 = PaintUtils.scaleColor(rgb[1], 1.3f);

               t = new Hint();
               t.sprite = new TextElement();
               t.sprite.setColors(rgb[1], c1);
               t.sprite.setLabelKey(183);
               t.sprite.setLineCount(4);

               t.direction = 3;

               t.area.set((float) touchRect.left / screen.width,
                  (float) touchRect.top / screen.height,
                  (float) touchRect.right / screen.width,
                  (float) touchRect.bottom / screen.height);
               t.size.right = 0.40f;
               t.size.bottom = delta - 0.02f;
               t.offset = y;

               mask |= 0x8000;
               hints.add(t);
            }
         }

         // Only this group clears the bits of the hints it showed from the progress flags.
         flags.clearBits(mask);
      }

      // Needs at least two guesses and an input board timer count above 10.
      if (mask == 0 && view.getLogic().getGuessCount() > 1 && flags.hasFlags(64)
         && input.getTimer().getCount() > 10) {

         t = new Hint();
         t.sprite = new TextElement();
         t.sprite.setColors(0xff8a2be2, 0xfff5f5dc);
         t.sprite.setLabelKey(171);
         t.sprite.setLineCount(4);
         hud.getTimeArea(touchRect);
         t.area.set((float) touchRect.left / screen.width, (float) touchRect.top / screen.height,
            (float) touchRect.right / screen.width, (float) touchRect.bottom / screen.height);
         t.size.right = 0.50f;
         t.size.bottom = 0.12f;
         t.offset = 0.15f + adjust;
         t.direction = 1;
         mask |= 0x40;
         hints.add(t);
      }

      if (mask == 0 && view.getLogic().getGuessCount() > 0 && flags.hasFlags(1024)
         && engine.getLevel() > 1) {
         t = new Hint();
         t.sprite = new TextElement();
         t.sprite.setColors(0xff9400d3, 0xffff69b4);
         t.sprite.setLabelKey(177);
         t.sprite.setLineCount(4);
         hud.getScoreArea(touchRect);
         t.area.set((float) touchRect.left / screen.width, (float) touchRect.top / screen.height,
            (float) touchRect.right / screen.width, (float) touchRect.bottom / screen.height);
         t.size.right = 0.40f;
         t.size.bottom = 0.20f;
         t.offset = 0.15f + adjust;
         t.direction = 1;
         mask |= 0x400;
         hints.add(t);
      }

      if (mask == 0 && flags.hasFlags(512) && hud.isBonusShown()) {

         t = new Hint();
         t.sprite = new TextElement(174);
         t.sprite.setColors(0xff9400d3, 0xffff69b4);
         t.sprite.setLineCount(12);
         hud.getBonusArea(touchRect);
         t.area.set((float) touchRect.left / screen.width, (float) touchRect.top / screen.height,
            (float) touchRect.right / screen.width, (float) touchRect.bottom / screen.height);
         t.size.right = 0.50f;
         t.size.bottom = 0.45f;
         t.offset = 0.15f + adjust;
         t.direction = 1;
         mask |= 0x200;
         hints.add(t);
      }

      if (mask == 0 && view.getLogic().getGuessCount() > 0 && flags.hasFlags(256)
         && engine.getMode() != 1 && input.getFilledSlotBounds(0, touchRect, false)) {

         t = new Hint();
         t.sprite = new TextElement();
         t.sprite.setColors(0xff8fbc8f, 0xff9400d3);
         t.sprite.setLabelKey(173);
         t.sprite.setLineCount(4);
         hud.getSelectorArea(touchRect);
         t.area.set((float) touchRect.left / screen.width, (float) touchRect.top / screen.height,
            (float) touchRect.right / screen.width, (float) touchRect.bottom / screen.height);
         t.size.right = 0.50f;
         t.size.bottom = 0.12f;
         t.offset = 0.15f + adjust;
         t.direction = 1;
         mask |= 0x100;
         hints.add(t);
      }

      if (mask == 0 && view.getLogic().getGuessCount() >= 3 && flags.hasFlags(65536)
         && view.isLayoutReady()) {

         t = new Hint();
         t.sprite = new TextElement();
         t.sprite.setColors(0xffff7f50, 0xffdc143c);
         t.sprite.setLabelKey(184);
         t.sprite.setLineCount(4);
         view.getTokenRect(-1, touchRect, null, 0);
         t.area.set((float) touchRect.left / screen.width, (float) touchRect.top / screen.height,
            (float) touchRect.right / screen.width, (float) touchRect.bottom / screen.height);
         t.size.right = 0.50f;
         t.size.bottom = 0.12f;
         t.offset = 0.15f + adjust;
         t.direction = 1;
         t.pointing = true;
         mask |= 0x10000;
         hints.add(t);
      }

      if (mask == 0 && flags.hasFlags(131072) && view.getLogic().getGuessCount() >= 2
         && view.isLayoutReady()) {

         // Scans guesses in order. Within a row the five counters are checked from 32 to 36, and
         // the first counter above 1 whose mark kind is present in that row sets item and stops
         // the scan.
         item = -1;
         int g;
         for (g = 0; g < gb.getGuessCount(); g++) {
            if (gb.exactAt(g) > 1 && view.countMarksInRow(g, 32) > 0) {

               item = 32;
               break;
            } else if (gb.firstMisplacedAt(g) > 1
               && view.countMarksInRow(g, 33) > 0) {

               item = 33;
               break;
            } else if (gb.secondMisplacedAt(g) > 1
               && view.countMarksInRow(g, 34) > 0) {

               item = 34;
               break;
            } else if (gb.firstColorMatchesAt(g) > 1
               && view.countMarksInRow(g, 35) > 0) {

               item = 35;
               break;
            }
            item = 36;
            if (gb.secondColorMatchesAt(g) > 1
               && view.countMarksInRow(g, 36) > 0) {

               item = 36;
               break;
            }
         }
         // g equals the guess count only when no row matched, so the hint is built only after a
         // break.
         if (g != gb.getGuessCount()) {

            t = new Hint();
            t.sprite = new TextElement();
            t.sprite.setColors(0xff8b0000, 0xffe9967a);
            t.sprite.setLabelKey(185);
            t.sprite.setLineCount(8);
            view.getTokenRectAt(g, touchRect, null, item, 1);
            t.area.set((float) touchRect.left / screen.width, (float) touchRect.top / screen.height,
               (float) touchRect.right / screen.width, (float) touchRect.bottom / screen.height);
            t.size.right = 0.50f;
            t.size.bottom = 0.35f;
            t.offset = 0.15f + adjust;
            t.direction = 1;
            t.pointing = true;
            mask |= 0x20000;
            hints.add(t);
         }
      }

      if (mask == 0 && view.getLogic().getGuessCount() >= 3 && flags.hasFlags(262144)
         && settings.sound && view.isLayoutReady()) {

         t = new Hint();
         t.sprite = new TextElement();
         t.sprite.setColors(0xffff7f50, 0xffdc143c);
         t.sprite.setLabelKey(186);
         t.sprite.setLineCount(6);
         view.getTokenRectAt(-1, touchRect, null, 0, 1);
         t.area.set((float) touchRect.left / screen.width, (float) touchRect.top / screen.height,
            (float) touchRect.right / screen.width, (float) touchRect.bottom / screen.height);
         t.size.right = 0.50f;
         t.size.bottom = 0.30f;
         t.offset = 0.15f + adjust;
         t.direction = 1;
         t.pointing = true;
         t.endPoint.set((float) (touchRect.left + 60) / screen.width, (float) touchRect.top / screen.height);
         t.fraction = 0.5f;
         hintDuration = 60;

         mask |= 0x40000;
         hints.add(t);
      }

      // Skipped while flag 65536 is still set.
      if (mask == 0 && !flags.hasFlags(65536)
         && flags.hasFlags(524288) && view.isLayoutReady()
         && view.getFilledCount() > 0) {

         item = -1;
         // Picks the first counter of row -1 that is above 0. With none, the anchor falls back to
         // getTokenRectAt with settings.level - 1.
         if (gb.exactAt(-1) > 0) {
            item = 32;
         } else if (gb.firstMisplacedAt(-1) > 0) {
            item = 33;
         } else if (gb.secondMisplacedAt(-1) > 0) {
            item = 34;
         } else if (gb.firstColorMatchesAt(-1) > 0) {
            item = 35;
         } else if (gb.secondColorMatchesAt(-1) > 0) {
            item = 36;
         }

         if (item == -1) {
            view.getTokenRectAt(-1, touchRect, null, 0, settings.level - 1);
         } else {
            view.getTokenRect(-1, touchRect, null, item);
         }
         t = new Hint();
         t.sprite = new TextElement();
         t.sprite.setColors(0xffcd5c5c, 0xffff69b4);
         t.sprite.setLabelKey(187);
         t.sprite.setLineCount(6);
         t.area.set((float) touchRect.left / screen.width, (float) touchRect.top / screen.height,
            (float) touchRect.right / screen.width, (float) touchRect.bottom / screen.height);
         // Moves the anchor down by 0.10 of the screen height before placement.
         t.area.offset(0, 0.10f);
         t.size.right = 0.50f;
         t.size.bottom = 0.12f;
         t.offset = 0.15f + adjust;
         t.direction = 1;
         t.pointing = true;
         mask |= 0x80000;
         hints.add(t);
      }

      if (mask == 0 && flags.hasFlags(1048576) && view.getFilledCount() > 0) {

         t = new Hint();
         t.sprite = new TextElement(188);
         t.sprite.setColors(0xff4b0082, 0xffadd8e6);
         t.sprite.setLineCount(10);
         view.getTokenRect(-1, touchRect, null, 37);
         t.area.set((float) touchRect.left / screen.width, (float) touchRect.top / screen.height,
            (float) touchRect.right / screen.width, (float) touchRect.bottom / screen.height);
         t.size.right = 0.50f;
         t.size.bottom = 0.35f;
         t.offset = 0.15f + adjust;
         t.direction = 1;
         t.pointing = true;
         mask |= 0x100000;
         hints.add(t);
      }

      if (mask == 0 && flags.hasFlags(2097152)) {
         if (!hud.isToggleOn() && view.getLogic().getGuessCount() > 0 && view.isLayoutReady()
            && input.getFilledSlotBounds(1, touchRect, false)) {

            t = new Hint();
            t.sprite = new TextElement();
            t.sprite.setColors(0xff228b22, 0xff32cd32);
            t.sprite.setLabelKey(190);
            t.sprite.setLineCount(5);
            Rect2 splitter = Registry.view.getSplitterArea();
            // A 20 x 20 pixel box centred on the splitter serves as this hint's anchor.
            touchRect.set(splitter.centerX() - 10, splitter.centerY() - 10, splitter.centerX() + 10,
               splitter.centerY() + 10);
            t.area.set((float) touchRect.left / screen.width, (float) touchRect.top / screen.height,
               (float) touchRect.right / screen.width, (float) touchRect.bottom / screen.height);
            t.size.right = 0.380f;
            t.size.bottom = 0.15f;
            t.offset = 0.10f + adjust;
            t.direction = 3;
            t.pointing = true;
            t.endPoint.set((float) (touchRect.centerX() + 60) / screen.width, (float) (touchRect.centerY() - 10)
               / screen.height);
            hintDuration = 60;

            mask |= 0x200000;
            hints.add(t);
         }
      }

      return mask;
   }

   /**
    * Renders every current hint and advances the animations, once per call; the frame must reach
    * minVisible before anything is drawn. Placement is lazy: an unplaced hint is placed on the
    * frame it is first drawn, after the hints before it in the list.
    */
   void draw(Canvas surface, int frame) {

      final Size screen = Registry.screen;
      Hint t;

      if (frame < minVisible) {

         return;
      }

      for (int k = 0; k < hints.size(); k++) {
         t = hints.get(k);
         if (!t.placed) {
            placeHint(k);
         }

         paint.setStyle(Paint.Style.FILL);
         paint.setColor(0xffffffff);
         // All layers take the fade's rounded value as alpha, so they fade in together.
         paint.setAlpha(fadeAnim.getRoundedValue());
         paint.setStrokeWidth(2);
         surface.drawLine(t.track.left * screen.width, t.track.top * screen.height, t.track.right * screen.width, t.track.bottom
            * screen.height, paint);

         t.sprite.setAlpha(fadeAnim.getRoundedValue());
         t.sprite.setFillAlpha(fadeAnim.getRoundedValue());
         t.sprite.draw(surface);

         if (t.pointing) {

            // Decoded from resources on first use and kept for later frames.
            if (fingerBitmap == null) {
               fingerBitmap = BitmapFactory.decodeResource(Registry.activity.getResources(),
                  R.drawable.touch_index_finger);
            }
            float x1, y1;
            RectF area = t.area;
            float x = area.left, y = area.top;

            // Motion starts only when an endpoint is set, the fade has finished and pointerAnim
            // has reached fraction. u rescales the rest of the animation, so fraction 0.5 with
            // value 0.75 gives u = 0.5.
            if (t.endPoint.x > 0.0f && fadeAnim.isDone() && pointerAnim.reachedFraction(t.fraction)) {
               float u = (pointerAnim.getValue() - t.fraction) / (1.0f - t.fraction);

               x += (t.endPoint.x - x) * u;
               y += (t.endPoint.y - y) * u;
            }

            x1 = x * screen.width;
            y1 = y * screen.height;

            // The finger box starts at the area's pixel size, positioned at the current finger
            // point.
            fingerRect.left = x1;
            fingerRect.top = y1;
            fingerRect.right = x1 + t.area.width() * screen.width;
            fingerRect.bottom = y1 + t.area.height() * screen.height;
            // Areas narrower than 25 px get a fixed 25 by 37.5 px finger, a 2:3 box; wider ones
            // are inset by 4 px on each side.
            if (fingerRect.width() < 25) {
               fingerRect.right = fingerRect.left + 25;
               fingerRect.bottom = fingerRect.top + 37.5f;
            } else {
               fingerRect.inset(4, 4);
            }

            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(fadeAnim.getRoundedValue());

            surface.drawBitmap(fingerBitmap, null, fingerRect, paint);
         }
      }

      // Until the fade is done only the fade steps, so the finger never moves during the fade-in.
      if (fadeAnim.isDone()) {

         if (!Registry.controller.isHintShowing()) {
            // Set only when the controller does not already report a hint as showing.
            Registry.controller.setHintVisible(true);
         }
         // Restarting when step reports the end makes the finger motion repeat for as long as the
         // hint stays.
         if (pointerAnim.step()) {
            pointerAnim.restart();
         }

      } else {
         fadeAnim.step();
      }
   }

}
