/*
 * Keeps a pool of ten floating text items that slide from an origin to a target, change size along
 * the way and fade out. placeText, placeBetween and placeSpiral work out pixel start and end
 * points and sizes, and each hands them to addItem. addItem picks a free or nearly expired slot
 * and stores the positions as fractions of Registry.screen. draw renders every live item as a
 * black shadow and then in its own colour, and when animating it advances progress and counts down
 * life once per call. The paint, path, bounds, point and segment fields are scratch objects that
 * each call overwrites.
 */
package welvevia.android.bullseyegame;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.Random;

import welvevia.android.bullseyegame.geometry.FloatPoint;
import welvevia.android.bullseyegame.geometry.MathUtils;
import welvevia.android.bullseyegame.geometry.PaintUtils;
import welvevia.android.bullseyegame.geometry.Point;
import welvevia.android.bullseyegame.geometry.Rect2;
import welvevia.android.bullseyegame.geometry.Segment;
import welvevia.android.bullseyegame.geometry.Size;

public class FloatingTextManager {
    private final Paint paint = new Paint();
    /**
     * placeSpiral only accepts spots inside this area, and it returns false while the area is
     * empty. The constructor clears it, so nothing spirals until setPlacementArea receives a
     * non-null rect.
     */
    private final Rect2 placementArea = new Rect2();
    private final Point candidate = new Point();
    private final Random random = new Random();
    private final Path path = new Path();
    private final Size fitBox = new Size();
    private final RectF bounds = new RectF();
    private final Point start = new Point();
    private final Point end = new Point();
    private final Segment nearest = new Segment();
    private final Segment trial = new Segment();
    /**
     * Slots are created once and overwritten in place by addItem. A slot whose life is 0 counts as
     * free, and draw skips it.
     */
    private final FloatingText[] items = new FloatingText[10];

    FloatingTextManager() {
        for (int ii = 0; ii < items.length; ii++) {
            items[ii] = new FloatingText();
        }
        // Seeding with the current time makes the spiral start directions differ from run to run.
        random.setSeed(System.currentTimeMillis());
        placementArea.clear();
    }

    public void clear() {
        // Zeroing life frees every slot at once. The old texts stay in place but are never drawn
        // again.
        for (final FloatingText item : items) {
            item.life = 0;
        }
    }

    public void draw(Canvas canvas, boolean animate) {
        final Size screen = Registry.screen;
        int alpha;

        for (final FloatingText ft : items) {
            if (ft.life != 0) {
                // With animate off, items use the painter's fade alpha and neither move nor age.
                if (animate) {
                    alpha = 255;
                    // Alpha holds at 255 for the first half of the run and then falls linearly.
                    // For example, progress 0.75 gives factor 0.5 and alpha 127, and progress 1.0
                    // gives 0.
                    if (ft.progress > 0.5) {
                        final double factor = (1.0 - ((ft.progress - 0.5) * 2.0));
                        alpha = (int) (255 * factor);
                    } //end if
                } else {
                    alpha = Registry.painter.fadeAlpha();
                }

                // Text size moves linearly from baseSize by sizeRange. For example, base 40, range
                // 20 and progress 0.5 give 50.
                final float begin = ft.baseSize;
                final float span = ft.sizeRange;
                final float fraction = ft.progress;

                //interpolate between origin and target, then scale to whole screen pixels
                ft.position.x = (int) ((ft.origin.x + ((ft.target.x - ft.origin.x) * fraction)) * screen.width);
                ft.position.y = (int) ((ft.origin.y + ((ft.target.y - ft.origin.y) * fraction)) * screen.height);

                paint.setTextSize((int) (begin + (span * fraction)));
                paint.setColor(Color.BLACK);
                paint.setAlpha(alpha);
                // The shadow is drawn first, 3 pixels right and down, so the coloured text lands
                // on top of it.
                canvas.drawText(ft.text, ft.position.x + 3, ft.position.y + 3, paint);

                paint.setColor(ft.color);
                paint.setAlpha(alpha);
                canvas.drawText(ft.text, ft.position.x, ft.position.y, paint);

                if (animate) {
                    // speed is 1/life, so progress reaches about 1 just as life reaches 0. For
                    // example, life 120 adds about 0.0083 per call.
                    ft.progress += ft.speed;
                    --ft.life;
                }
            } //end if
        }
    }

    public void setPlacementArea(Rect2 rect) {
        if (rect == null) {
            placementArea.clear();
        } else {
            placementArea.copyFrom(rect);
        }
    }

    /**
     * textId is a string id resolved through Registry.rules. A size below 1 is a fraction of screen
     * height, e.g. 0.05 at 800 pixels gives 40. A duration of 0 means 6000 ms.
     */
    public boolean placeText(int textId, int nominalMillis, int color, float startSize, int startY, int endY) {
        final Size screen = Registry.screen;
        float initialSize = startSize;
        float finalSize = initialSize;

        // Here initialSize and finalSize always match, so text placed this way keeps one size for
        // its whole run.
        if (startSize < 1.0) {
            initialSize = (screen.height * startSize);
            finalSize = initialSize;
        }
        if (nominalMillis == 0) {
            nominalMillis = 6000;
        }

        final String text = Registry.rules.getString(textId);

        // The text is measured at its final size so that bounds.width() says how far off screen it
        // must start and end to be fully hidden.
        paint.setTextSize(finalSize);
        paint.getTextPath(text, 0, text.length(), 0, 0, path);
        path.computeBounds(bounds, true);

        int startX = 0;
        int endX = 0;

        // Left to right, the text enters just past the right edge and leaves its full width past
        // the left edge; otherwise the directions swap. For example, with screen width 800 and
        // text 200 wide, startX is 810 and endX is -210.
        if (Registry.rules.isLeftToRight()) {
            startX = screen.width + 10;
            endX = -((int) bounds.width()) - 10;
        } else {
            startX = -((int) bounds.width()) - 10;
            endX = screen.width + 10;
        }
        start.setXY(startX, startY);
        end.setXY(endX, endY);
        return addItem(text, nominalMillis, color, (int) initialSize, (int) finalSize, start, end);
    }

    public boolean placeBetween(String text, int nominalMillis, int color, Rect2 startArea, Rect2 endArea) {
        // Each area is shrunk by 4 pixels on each axis before fitting. The text then grows or
        // shrinks from the fitted start size to the fitted end size, moving from one top-left
        // corner to the other.
        fitBox.set(startArea.width() - 4, startArea.height() - 4);
        final int initialSize = PaintUtils.fitTextSize(text, paint, path, bounds, fitBox);

        fitBox.set(endArea.width() - 4, endArea.height() - 4);
        final int finalSize = PaintUtils.fitTextSize(text, paint, path, bounds, fitBox);

        return addItem(text, nominalMillis, color, initialSize, finalSize, startArea.topLeft(), endArea.topLeft());
    }

    public boolean placeSpiral(String text, int nominalMillis, int color, int initialSize, int finalSize, Point origin,
                               int randomAngle, int dropDistance) {
        // Nothing is added unless a placement area has been set.
        if (placementArea.isEmpty()) {
            return false;
        }

        // Start direction is a random quarter turn plus randomAngle degrees; angle holds that
        // direction in radians.
        int randRotation = MathUtils.randomInt(0, 3, random);
        // For example, a random 2 and randomAngle 30 give 210 degrees, about 3.665 radians.
        randRotation *= 90;
        randRotation += randomAngle;
        float angle = (float) ((randRotation * Math.PI) / 180);
        int maxTries = 4;
        final Size screen = Registry.screen;

        // nearest runs from the screen centre to a far point at four times the centre coordinates.
        // Only a blocked spot closer to the centre than that replaces the far point.
        nearest.from.set(screen.width / 2, (screen.height / 2));
        nearest.to.set(nearest.from.x * 4, nearest.from.y * 4);

        //try four directions a quarter turn apart, remembering the closest blocked spot as fallback
        for (int ii = 0; ii < maxTries; ii++) {
            // The candidate spot lies dropDistance pixels from origin along angle. For example,
            // origin (100,100), drop 50 and angle 0 give (150,100).
            final double cx = (origin.x + (dropDistance * Math.cos(angle)));
            final double cy = (origin.y + (dropDistance * Math.sin(angle)));
            final int x = (int) cx;
            final int y = (int) cy;

            candidate.setXY(x + ((finalSize / 2) * text.length()), (y + finalSize));
            // A spot is accepted only when its top-left and the estimated bottom-right both lie
            // inside placementArea. The estimate is half finalSize per character wide and finalSize
            // tall. Otherwise the spot nearest the centre is kept and the angle turns 90 degrees.
            if (!placementArea.contains(x, y) || !placementArea.containsPoint(candidate)) {
                trial.from.setFrom(nearest.from);
                trial.to.set(x, y);

                // Among the blocked spots, the one closest to the screen centre is remembered.
                if (trial.lengthSquared() < nearest.lengthSquared()) {
                    nearest.to.set(x, y);
                }
                angle = (float) (angle + (Math.PI / 2.0));
            } //end if
            else {
                candidate.setXY(x, y);
                return addItem(text, nominalMillis, color, initialSize, finalSize, origin, candidate);
            }
        }

        // When all four tries are blocked, the text goes to the remembered spot, or to the initial
        // far point if no spot was closer. That spot can lie outside placementArea.
        candidate.setXY((int) nearest.to.x, (int) nearest.to.y);
        return addItem(text, nominalMillis, color, initialSize, finalSize, origin, candidate);
    }

    /**
     * Sizes below 1 are fractions of screen height, while origin and target are in pixels. Returns
     * false only when every slot is busy and even the one nearest expiry has more than 10 calls
     * left.
     */
    public boolean addItem(String text, int nominalMillis, int color, float initialSize, float finalSize, Point origin,
                           Point target) {
        int idx = 0;
        int minLife = 65535;
        int oldest = 0;

        // The scan stops at the first free slot. Until then it tracks the busy slot with the
        // smallest life.
        for (idx = 0; idx < items.length; idx++) {
            if (items[idx].life != 0) {
                if (items[idx].life < minLife) {
                    minLife = items[idx].life;
                    oldest = idx;
                }
            } else {
                break;
            }
        }

        //all slots busy: reuse the one closest to expiring if it is nearly done
        if (idx == items.length) {
            // For example, with all ten slots busy, a smallest life of 8 means that slot is taken
            // over and its text cut short, while 11 means the request is refused.
            if (minLife > 10) {
                return false;
            } else {
                idx = oldest;
            }
        }

        final Size screen = Registry.screen;
        if (initialSize < 1.0F) {
            initialSize *= screen.height;
        }
        final float maxSize = (finalSize < 1.0F) ? (finalSize * screen.height) : finalSize;

        final FloatingText dest = items[idx];
        dest.text = text;
        dest.color = color;
        // life counts animated draw calls. For example, 6000 ms gives 120.
        dest.life = (nominalMillis / 50);
        dest.baseSize = (int) initialSize;
        // A final size below the initial size gives a negative range, so the text shrinks.
        dest.sizeRange = (int) (maxSize - initialSize);
        // Storing screen fractions lets draw rescale the positions against whatever
        // Registry.screen holds at draw time.
        dest.origin.set((float) origin.x / screen.width, (float) origin.y / screen.height);
        dest.target.set((float) target.x / screen.width, (float) target.y / screen.height);
        dest.progress = 0;
        dest.speed = (1.0f / dest.life);
        return true;
    }

    /**
     * Per-slot state. position is recomputed on every draw, and only text, colour, sizes,
     * endpoints, life, progress and speed carry over between calls.
     */
    private class FloatingText {
        String text = null;
        PointF origin = new PointF();
        PointF target = new PointF();
        FloatPoint position = new FloatPoint();
        int life = 0;
        int color = Color.WHITE;
        int baseSize = 0;
        int sizeRange = 0;
        float progress = 0;
        float speed = 0;
    }

}
