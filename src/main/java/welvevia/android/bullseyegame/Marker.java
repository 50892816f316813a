package welvevia.android.bullseyegame;

import android.graphics.Canvas;
import android.graphics.PointF;

import welvevia.android.bullseyegame.drawing.ArcShade;
import welvevia.android.bullseyegame.drawing.Overlay;
import welvevia.android.bullseyegame.drawing.Reticle;
import welvevia.android.bullseyegame.drawing.TargetRenderer;
import welvevia.android.bullseyegame.drawing.TargetDot;
import welvevia.android.bullseyegame.geometry.MathUtils;
import welvevia.android.bullseyegame.geometry.Rect2;
import welvevia.android.bullseyegame.geometry.Size;
import welvevia.android.bullseyegame.logic.GameBoard;

import java.util.Random;

/**
 * Animated text sprite that is launched along an arc to call out game
 * events, optionally with rings orbiting around it.
 */
public class Marker {
    /**
     * Color pairs for the sprite. Each launch picks one pair and randomly
     * swaps its order.
     */
    private static final int palette[] = { -14135041, -4144960, -6270419,
            -40121, -3309774, -10076391, -8426732, -10496, -7722014, -657956,
            -7077677, -38476, -7357297, -7077677, -32944, -2354116, -7667712,
            -1468806, -3318692, -38476, -11861886, -5383962 };

    /** Animates a single wave along its arc until its life runs out. */
    private static class Particle {
        /**
         * Per-step increase of the vertical velocity, in screen-height fractions; launch derives
         * it so the rise ends at the chosen peak.
         */
        float gravity;
        TargetRenderer sprite = new TargetRenderer(); // we keep a sprite for drawing...
        PointF position = new PointF(); // the position of the wave...
        PointF velocity = new PointF(); // the velocity for the wave...
        /**
         * Zero means idle. Launch refuses to start while it is non-zero, and drawing stops once it
         * is no longer positive.
         */
        int life = 0; // wave life countdown

        /**
         * Move the drawable element as time passes.
         */
        void step() {
            // advance by the velocity, then apply gravity to the vertical
            // velocity
            position.x += velocity.x;
            position.y += velocity.y;
            // Gravity is added after the move, so the first step uses the launch velocity
            // unchanged.
            velocity.y += gravity;
            life--;
        }
    }

    private final Particle wave = new Particle(); // our moving particle
    /**
     * Also reused as a scratch box for each ring item while drawing.
     */
    private final Rect2 hitBox = new Rect2(); // region on screen for the sprite
    private final Size spriteSize = new Size(); // sprite size for the desired feature
    private final PointF shapeFactor = new PointF(); // width/height ratio of the sprite to its base size
    private static final Random rand = new Random(); // random source for variations

    /** Item orbiting the sprite in polar coordinates. */
    private static class RingItem {
        float angle; // current angle in Polar coordinates
        Overlay painter; // painter for drawing of any desired feature
    }

    /** Bundle of items orbiting the sprite, all rotating at the same speed. */
    private static class RingSet {
        RingItem items[] = null; // aggregate feature items
        float speed; // speed of the motion
        boolean ready; // flag for readiness
        void initItems() {
            // initialize items if need be
            if (items == null) {
                // Five items, one per painter kind. They are built once and kept across launches;
                // later calls only re-randomize angles and speed.
                items = new RingItem[5];
                for (int idx = 0; idx < items.length; idx++)
                    items[idx] = new RingItem();
                // arrange the items
                items[0].painter = new TargetDot();
                ArcShade shade = new ArcShade();
                shade.setFilled(true);
                items[1].painter = shade;
                shade = new ArcShade();
                shade.setFilled(false);
                items[2].painter = shade;
                Reticle ret = new Reticle();
                ret.setHighlighted(true);
                items[3].painter = ret;
                ret = new Reticle();
                ret.setHighlighted(false);
                items[4].painter = ret;
            }
            // Starting angle is uniform in [0, 2π).
            float angle = (float) (rand.nextFloat() * Math.PI * 2);
            for (RingItem item : items) {
                // spread the items 20 to 40 degrees apart
                item.angle = angle;
                angle = MathUtils.randomRangeWith(
                        (float) (Math.toRadians(20.0d) + angle),
                        (float) (angle + Math.toRadians(40.0d)), rand);
                if (angle >= 2 * Math.PI)
                    angle -= 2 * Math.PI;
            }
            // make sure about the motion speed
            float min = (float) Math.toRadians(50.0d);
            float max = (float) Math.toRadians(70.0d);
            // Divided by 30 to get a per-frame step: 50° to 70° per 30 frames is about 1.7° to
            // 2.3° a frame, so one full turn takes roughly 154 to 216 frames.
            speed = MathUtils.randomRangeWith(min, max, rand) / 30;
            ready = true; // should be ready to go
        }
        void advanceAngles() {
            // update the angle to keep on rotating
            for (RingItem item : items) {
                // A single subtraction is enough while the angle starts below 2π, since speed is
                // far smaller than 2π.
                item.angle += speed;
                if (item.angle >= 2 * Math.PI)
                    item.angle -= 2 * Math.PI;
            }
        }
    }
    private final RingSet rings = new RingSet(); // shared rings data
    /**
     * Called twice per frame: once before the sprite for the back half of the ring, once after it
     * for the front half.
     */
    private void drawRings(Canvas canvas, boolean above) {
        if (!rings.ready)
            return; // completely unprepared
        // retrieve the sprite bound, around which polar rings revolve
        Rect2 orbit = wave.sprite.getBounds();
        int cx = orbit.centerX(), cy = orbit.centerY();
        // take eliptic dimensions of the motion polar coordinate
        float rx = 1.1f * orbit.width() / 2;
        float ry = 0.6f * orbit.height() / 2;
        float dot = 0.4f * Math.min(orbit.width(), orbit.height());
        // upper half is drawn above the sprite, lower half below it
        for (RingItem item : rings.items) {
            // Screen y grows downward, so angles in [0, π] put the item below the center, on the
            // near side of the ring. These are painted over the sprite.
            boolean top = above && MathUtils.inRangeFloat(item.angle, 0,
                    (float) Math.PI);
            boolean bottom = !above && MathUtils.inRangeFloat(item.angle,
                    (float) Math.PI, (float) Math.PI * 2);
            if (!top && !bottom)
                continue; // don't draw at this point
            // point on the ellipse for the current angle
            int ex = (int) (cx + rx * Math.cos(item.angle));
            int ey = (int) (cy + ry * Math.sin(item.angle));
            // 1 at the horizontal center, 0 at the sides of the ellipse
            float tx = 1.0f - Math.abs(cx - ex) / rx;
            int alpha, size;
            // Far-side items stay small and half transparent; near-side items grow and brighten
            // toward the center.
            if (bottom) {
                size = (int) (dot / 2);
                alpha = 128;
            } else {
                size = (int) MathUtils.lerp(dot * 0.5f, dot, tx);
                alpha = (int) MathUtils.lerp(128, 255, tx);
            }
            // Square box of side size centered on the ellipse point. Far-side boxes lying wholly
            // inside the sprite bounds are then skipped.
            hitBox.set(ex - size / 2, ey - size / 2, ex + size / 2, ey + size
                    / 2);
            // check whether we're meant to draw this feature
            if (!top && bottom && orbit.containsRect(hitBox))
                continue;
            // prepare the painter with a size ( width=height )
            item.painter.setBounds(hitBox);
            item.painter.setAlpha(alpha);
            item.painter.draw(canvas, null);
        }
    }

    // retrieves a text item from the resources
    private String getText(int id) {
        return Registry.rules.getString(id);
    }

    /** The board's guess count, taken when certain waves are launched */
    private int guessCount = 0;

    /**
     * Called by external agents to obtain the guess count
     *
     * @return The board's guess count at the last round-end wave
     */
    public int getGuessCount() {
        return guessCount;
    }

    /** The bonus associated with the wave */
    private int bonus = 0;

    /**
     * Called to vet the wave's bonus
     *
     * @return An integer representing the bonus association ( a mask )
     */
    public int getBonus() {
        return bonus;
    }

    public void setBonus(int val) {
        bonus = val;
    }
    /** Frame counter used to slow the wave down while interactive */
    private int frame;
    private boolean interactive = false; // to control whether to keep drawing as normal

    /**
     * Launches a wave of the given kind without extra options.
     *
     * @param hint
     *            the kind of wave to launch
     */
    public void launch(final int hint) {
        launch(hint, 0);
    }

    /**
     * hint selects the text, shape and alignment. optional is read per hint, mostly as bit flags.
     * Ignored while a wave is still flying.
     */
    public void launch(final int hint, final int optional) {
        // ignore while a wave is still in flight
        if (wave.life != 0)
            return;
        // set up appropriate subfeatures for the current state
        // also set the life time
        GameBoard solver = Registry.solver;
        GameSettings settings = Registry.settings;
        GameEngine controller = Registry.controller;
        // Defaults kept by hints that don't override them, such as 10, and by 11 for the shape.
        shapeFactor.set(2, 1);
        int footprint = 3;
        String text;
        int alignment;
        switch (hint) {
        case 1:
            // Picks one of three consecutive ids, starting at 204 when optional is 1 and at 207
            // otherwise.
            text = getText(((optional == 1) ? 204 : 207) + rand.nextInt(3));
            shapeFactor.set(3, 1.5f);
            footprint = 2;
            alignment = 2;
            break;
        case 2: {
            int idx = rand.nextInt(3);
            boolean hasX = (optional & 2) != 0, hasY = (optional & 1) != 0;
            if (hasX)
                idx += 216;
            else
                idx += 213;
            text = getText(idx);
            shapeFactor.set(2, 1);
            if (hasY)
                text += "~ " + getText(220);
            // Widened when the suffix is appended, or when bit 2 is clear.
            if (hasY || !hasX) { // alter the width...
                shapeFactor.set(3, 1.5f);
            }
            footprint = 2;
            alignment = 5;
        }
            break;
        case 3: {
            text = getText(219);
            shapeFactor.set(2, 1);
            if ((optional & 1) != 0)
                text += "~ " + getText(220);
            if ((optional & 1) != 0) { // alter the width...
                shapeFactor.set(3, 1.5f);
            }
            footprint = 2;
            alignment = 5;
        }
            break;
        case 4: {
            int idx = rand.nextInt(3);
            // Bit 4 wins over bit 8. The suffix uses bit 1 before bit 2.
            text = getText(((optional & 4) != 0) ? 221
                    : ((optional & 8) != 0) ? 223 : 222);
            shapeFactor.set(2, 1);
            if ((optional & 1) != 0) {
                text += "~ " + getText(idx + 224);
            } else if ((optional & 2) != 0) {
                text += "~ " + getText(idx + 227);
            }
            // Stays at the default width only when bit 4 is set and bits 1 and 2 are both clear.
            if ((optional & 3) != 0 || (optional & 4) == 0) { // alter the width...
                shapeFactor.set(3, 1.5f);
            }
            footprint = 1;
            alignment = 5;
        }
            break;
        case 5:
            if (rand.nextInt(2) == 0)
                footprint = 1;
            text = getText(236) + "~ " + getText(237);
            shapeFactor.set(4, 2);
            // Hints 5, 6 and 7 record the board's guess count for later reads through getGuessCount.
            guessCount = solver.getGuessCount();
            alignment = 5;
            break;
        case 6: {
            int idx = rand.nextInt(20);
            String head = getText(238);
            shapeFactor.set(3.6f, 2);
            text = head + "~ " + getText(idx + 239);
            guessCount = solver.getGuessCount();
            footprint = 3;
            alignment = 5;
        }
            break;
        case 7: {
            int idx = rand.nextInt(22);
            if (rand.nextInt(2) == 0)
                footprint = 1;
            String head = getText(259);
            shapeFactor.set(3.6f, 2);
            text = head + "~ " + getText(idx + 260);
            guessCount = solver.getGuessCount();
            alignment = 5;
        }
            break;
        case 8: {
            text = getText(210);
            shapeFactor.set(3.5f, 1.5f);
            if (optional == 1) {
                text += "~ " + getText(211);
            } else if (optional == 2) {
                text += "~ " + getText(212);
            }
            // Accumulates across launches; only reset or setBonus clears the bits.
            bonus |= optional;
            footprint = 1;
            alignment = 2;
        }
            break;
        case 9:
            text = (controller.getLevel() == settings.speed) ? getText(283)
                    : getText(285) + " "
                            + String.valueOf(controller.getLevel());
            shapeFactor.set(2, 1);
            footprint = 3;
            alignment = 1;
            break;
        case 10:
            text = getText(115);
            footprint = 2;
            alignment = 3;
            break;
        case 11: {
            int idx = rand.nextInt(3);
            if (optional == 1)
                text = getText(idx + 230);
            else if (optional == 2)
                text = getText(idx + 233);
            else
                text = null;
            footprint = 1;
            alignment = 3;
        }
            break;
        // Unknown hints still launch a flight, with null text and footprint -1.
        default:
            text = null;
            footprint = -1;
            alignment = 5;
            break;
        }
        // determine the start position and the arc of the flight
        int factor = ((rand.nextInt() % 2) != 0) ? -1 : 1;
        float dx = factor * MathUtils.randomRangeWith(0.1f, 0.8f, rand);
        // life must stay at least 2, or the gravity formula below divides by zero.
        int life = MathUtils.randomIntInclusive(40, 60);
        float xpos = MathUtils.randomRangeWith(0.35f, 0.65f, rand);
        float depth = MathUtils.randomRangeWith(0.1f, 0.3f, rand);
        float ypos = MathUtils.randomRangeWith(1.3f, 1.7f, rand);
        wave.position.x = xpos + dx;
        wave.position.y = ypos;
        // determine the velocity, should point up and swing left or right
        wave.velocity.x = -dx / life;
        // Chosen so that after life steps the wave peaks exactly at depth. For example, with life
        // 50, ypos 1.5 and depth 0.2, gravity is 2.6 / 2450 ≈ 0.00106 and the initial vy is about
        // -0.052.
        wave.gravity = 2 * (ypos - depth) / ((life - 1) * life);
        wave.velocity.y = wave.gravity * (1 - life);
        // Double life covers the rise plus a mirrored fall. With xpos 0.5 and dx 0.4, x starts at
        // 0.9, crosses 0.5 at the peak and ends at 0.1; y ends near ypos again, below the screen.
        wave.life = 2 * life;
        // now determine the size relative to the screen
        Size screen = Registry.screen;
        // Side is 15% to 20% of the shorter screen edge; a 720-pixel edge gives 108 to 144.
        int sz = (int) (MathUtils.randomRangeWith((3.0f / 20.0f),
                (4.0f / 20.0f), rand) * Math.min(screen.width,
                screen.height));
        hitBox.setSize(sz, sz);
        // Shape factors scale the side. For example, sz 120 with shapeFactor (3, 1.5) gives a 360x180
        // sprite.
        spriteSize.set((int) (sz * shapeFactor.x), (int) (sz * shapeFactor.y));
        wave.sprite.setBounds(hitBox);
        boolean flip = rand.nextInt(2) == 0;
        int markerType = rand.nextInt(15);
        // The palette length must stay even. Its 22 entries give 11 pairs, and indices reach at
        // most 21.
        int pair = rand.nextInt(Marker.palette.length / 2);
        int fg = 0, bg = 0;
        // pick the pair of colors: (50% chance) to reverse the color
        if (rand.nextInt(2) == 0) {
            fg = Marker.palette[2 * pair + 0];
            bg = Marker.palette[2 * pair + 1];
        } else {
            bg = Marker.palette[2 * pair + 0];
            fg = Marker.palette[2 * pair + 1];
        }
        wave.sprite.configure(markerType, text, flip, fg, bg,
                spriteSize, footprint, alignment);
        // prepare the polar coordinates for the orbiting items
        rings.ready = false;
        if (hint == 4)
            rings.initItems();
    }

    /**
     * Enables or disables interactive mode; while interactive the wave only
     * moves every tenth frame.
     *
     * @param value
     *            determines whether to enable interactive mode or not
     */
    public void setInteractive(boolean value, int x, int y) {
        interactive = value;
        wave.sprite.pressAt(x, y);
        // Sprite animation stops while interactive. Leaving that mode restarts the frame count so
        // the next slow-down cycle begins fresh.
        wave.sprite.setAnimated(!value);
        if (!value)
            frame = 0;
    }

    /**
     * Games that use this utility should use the following method to retrieve
     * whether the particle process is busy or not
     *
     * @return true while the wave has life left
     */
    public boolean isActive() {
        return wave.life > 0;
    }

    /**
     * Draws the wave and advances its animation
     *
     * @param canvas
     *            The canvas upon which to draw...
     * @param idle
     *            when true, only draws without advancing the animation
     */
    public void draw(Canvas canvas, boolean idle) {
        if (!isActive())
            return; // do not draw this when the wave is spent or ready...
        // store the screen size to be able to compute the true placement..
        Size screen = Registry.screen;
        // first draw any outstanding 'ring' items (underneath the wave)
        drawRings(canvas, false);
        // then draw the wave to the canvas...still moves, so translate...
        wave.sprite.move(wave.position.x * screen.width,
                wave.position.y * screen.height);
        wave.sprite.draw(canvas, null);
        // finally draw whatever is above the wave...
        drawRings(canvas, true);
        // Idle frames only redraw; neither the rings nor the wave advance.
        if (idle)
            return;
        // only update whenever the painters are to be moved
        if (rings.ready)
            rings.advanceAngles(); // update the angle
        if (interactive) {
            // While interactive, the wave moves one step every tenth frame, but the rings keep
            // turning every frame.
            frame = (frame + 1) % 10;
            // slow down the process...
            if (frame != 0)
                return;
        }
        wave.step();
    }

    /**
     * Call this to clean up a wave before moving out
     */
    public void reset() {
        // revert to the basic initial state
        guessCount = 0;
        bonus = 0;
        // Rings stay prepared, but nothing is drawn once life is 0.
        wave.life = 0;
    }
}
