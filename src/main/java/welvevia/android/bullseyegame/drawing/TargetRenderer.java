/*
 * Draws a figure around the overlay bounds: a text trail above the bounds (or below when flipped),
 * a marker, white stroked legs, a row of rings with inner circles, dots at leg tips and an arc.
 * configure stores the settings and sets needsLayout, and the next draw places the trail and calls
 * layoutTargets, which makes the random choices into plan, sizes the rings and arc, and builds the
 * path. move shifts every stored position by the same delta and rebuilds the path from plan, so
 * the random shape stays fixed until the next layout. pressAt and setAnimated steer where the
 * inner circles are drawn.
 */
package welvevia.android.bullseyegame.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;

import welvevia.android.bullseyegame.geometry.MathUtils;
import welvevia.android.bullseyegame.geometry.Point;
import welvevia.android.bullseyegame.geometry.Rect2;
import welvevia.android.bullseyegame.geometry.Segment;
import welvevia.android.bullseyegame.geometry.Size;
import welvevia.android.bullseyegame.render.Palette;
import welvevia.android.bullseyegame.ui.widget.TextElement;

import java.util.Random;

public class TargetRenderer extends Overlay {

    /**
     * Shared geometry for the row of rings: every center in xs uses the same y and radius. The
     * gaze segment is ignored until pressAt moves its end to a positive x.
     */
    private class CircleRow {
        int[] xs;
        int y;
        int radius;
        /**
         * Radius of the filled inner circle, reset to half of radius whenever radius changes.
         */
        int innerRadius;
        /**
         * Inverse of the marker's palette color, set by configure and used for inner circles and
         * dots.
         */
        int fill;
        Segment gaze = new Segment();
        /**
         * Only consulted while gaze is inactive: it adds a random 0 to 3 px shift to each inner
         * circle on every draw.
         */
        boolean animated = true;
    }

    /**
     * Describes the open arc drawn below the rings; startAngle and sweep are in degrees, as
     * drawArc takes them.
     */
    private class ArcPointer {
        RectF bounds = new RectF();
        int startAngle;
        int sweep;
        /**
         * Vertical position of the arc center as a fraction of the bounds height, measured from
         * bounds.top.
         */
        float ratio;
        /**
         * When set, layoutTargets shrinks the rings to clear the arc's top edge instead of its
         * center.
         */
        boolean active;
    }

    /**
     * Random choices from the last layoutTargets, kept so buildPath can redraw the same legs after
     * move: mode and side pick the upper and lower leg shapes, count is the number of dots, width,
     * direction and step shape the center top leg, and spacing, extent and offset shape the
     * mirrored pair of top legs.
     */
    private class PathLayout {
        int mode = -1;
        int side = -1;
        int span = -1;
        int count = 0;
        int width;
        int direction;
        int step;
        int spacing;
        int extent;
        int offset;
    }


    /**
     * Leg tip positions: with three dots the first sits on the center top leg and the others on
     * the paired legs.
     */
    private Point[] dots;
    private final Random random = new Random();
    /**
     * Width and height given to the trail when it is placed.
     */
    private final Size dims = new Size();
    private TextElement trail = new TextElement();
    private TokenDrawEntity marker = new TokenDrawEntity();
    /**
     * Set by configure; the next draw lays out the trail and targets, then clears it.
     */
    private boolean needsLayout = false;
    private boolean flipped = false;
    private Path path = null;
    /**
     * Rounds path corners with a 10 px radius when the legs are stroked.
     */
    private PathEffect cornerEffect = new CornerPathEffect(10);
    private CircleRow rings = new CircleRow();
    private ArcPointer arc = new ArcPointer();
    private PathLayout plan = new PathLayout();

    public TargetRenderer() {
        trail.setLineCount(5);
    }

    /**
     * Makes the random choices for one layout and derives ring, dot and arc geometry from the
     * current bounds; buildPath reads the trail's bottom when not flipped, so the trail must
     * already be placed.
     */
    private void layoutTargets() {
        path = new Path();
        plan.mode = MathUtils.randomIntInclusive(1, 3);
        plan.side = MathUtils.randomIntInclusive(1, 3);
        int rowCount = MathUtils.randomIntInclusive(1, 3);
        int ptCount = MathUtils.randomIntInclusive(2, 3);
        plan.count = ptCount;
        plan.span = (int) (bounds.width() * MathUtils.randomRangeWith(0.2f, 0.35f, random));
        rings.xs = new int[rowCount];
        // Each ring gets an equal cell, 13% of the cell stays clear on each side, and the radius
        // is capped at 25. With a 300 px width and three rings: cell 100, padding 13, (100 - 26) /
        // 2 = 37, so radius 25, innerRadius 12, and y sits 35 px below bounds.top.
        int cellWidth = bounds.width() / rowCount;
        int padding = (int) (cellWidth * 0.13f);
        rings.radius = Math.min((cellWidth - padding * 2) / 2, 25);
        rings.innerRadius = rings.radius / 2;
        rings.y = bounds.top + rings.radius + 10;
        for (int i = 0; i < rowCount; i++) {
            rings.xs[i] = bounds.left + cellWidth * i + cellWidth / 2;
        }
        dots = new Point[ptCount];
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new Point();
        }
        // Dot positions match the tips at bounds.top - 40 of the legs buildPath draws from the
        // same plan values, with sign starting at 1 in both places.
        if (ptCount == 3) {
            plan.width = MathUtils.randomInt(5, 10, random);
            plan.direction = random.nextInt(2) == 0 ? 1 : -1;
            plan.step = MathUtils.randomInt(10, 20, random);
            dots[0].setXY(bounds.centerX() + (plan.width + plan.step) * plan.direction,
                    bounds.top - 40);
        }
        if (ptCount >= 2) {
            int sign = 1;
            int start = ptCount == 3 ? 1 : 0;
            plan.spacing = MathUtils.randomInt(10, 20, random);
            plan.extent = plan.spacing + MathUtils.randomInt(20, 40, random);
            plan.offset = (int) (bounds.width() * MathUtils.randomRangeWith(0.1f, 0.35f, random));
            for (int i = 0; i < 2; i++) {
                dots[start + i].setXY(bounds.centerX() + (plan.offset + plan.extent) * sign,
                        bounds.top - 40);
                sign = -sign;
            }
        }
        // The arc radius is a quarter of the bounds width, and its center sits ratio of the height
        // below bounds.top.
        int arcR = (int) (bounds.width() * 0.5f) / 2;
        int arcY = bounds.top + (int) (bounds.height() * arc.ratio);
        // Shrink the rings so they do not overlap the arc below them
        if (arc.active && (arcY - arcR < rings.y + rings.radius)) {
            // Leaves the bottom of the rings 8 px above the top of the arc, keeping a radius of at
            // least 10 as below.
            int radius = arcY - arcR;
            radius -= rings.y;
            radius -= 8;
            rings.radius = Math.max(radius, 10);
            rings.innerRadius = rings.radius / 2;
        } else if (arcY - 8 < rings.y + rings.radius) {
            int radius = arcY - rings.y;
            radius -= 8;
            rings.radius = Math.max(radius, 10);
            rings.innerRadius = rings.radius / 2;
        }
        // A square around (centerX, arcY), so drawArc traces part of a circle.
        arc.bounds.set(bounds.centerX() - arcR, arcY - arcR,
                bounds.centerX() + arcR, arcY + arcR);
        buildPath();
    }

    /**
     * Appends legs to path from the stored plan without any randomness; each moveTo starts a
     * separate leg, so the caller must hand over an empty path or the legs are drawn twice.
     */
    private void buildPath() {
        int mode = plan.mode;
        int side = plan.side;
        int count = plan.count;
        int sign = 1;
        // Side legs all start 30% of the way down the bounds.
        int legY = bounds.top + (int) (bounds.height() * 0.3f);
        int span = plan.span;
        int halfWidth = bounds.width() / 2;
        if (!flipped) {
            // This is the distance from the leg start up to the bottom of the trail, so the upper
            // legs end on the trail's lower edge. move shifts the trail too, which keeps legHeight
            // unchanged.
            int legHeight = legY - trail.getBounds().bottom;
            // Mode 1 bends both side legs outward by half the width, mode 2 turns the left leg
            // inward over the bounds, and mode 3 draws short fixed bends.
            switch (mode) {
                case 1:
                    path.moveTo(bounds.left, legY);
                    path.lineTo(bounds.left - halfWidth, legY - legHeight / 2);
                    path.lineTo(bounds.left - halfWidth, legY - legHeight);
                    path.moveTo(bounds.right, legY);
                    path.lineTo(bounds.right + halfWidth, legY - legHeight / 2);
                    path.lineTo(bounds.right + halfWidth, legY - legHeight);
                    break;
                case 2:
                    path.moveTo(bounds.left, legY);
                    path.lineTo(bounds.left + halfWidth, legY - legHeight / 2);
                    path.lineTo(bounds.left + halfWidth, legY - legHeight);
                    path.moveTo(bounds.right, legY);
                    path.lineTo(bounds.right + halfWidth, legY - legHeight / 2);
                    path.lineTo(bounds.right + halfWidth, legY - legHeight);
                    break;
                case 3:
                    path.moveTo(bounds.left, legY);
                    path.lineTo(bounds.left - 15, legY - legHeight / 2);
                    path.lineTo(bounds.left - 35, legY - legHeight);

                    path.moveTo(bounds.right, legY);
                    path.lineTo(bounds.right + 20, legY - 15);
                    path.lineTo(bounds.right + 40, legY - 35);
                    break;
                default:
            }
        } else {
            // With the trail below, side legs use fixed offsets instead of legHeight and may run
            // sideways or downward.
            switch (mode) {
                case 1:
                    path.moveTo(bounds.left, legY);
                    path.lineTo(bounds.left - bounds.width(), legY);
                    path.moveTo(bounds.right, legY);
                    path.lineTo(bounds.right + bounds.width() / 2, legY - 20);
                    path.lineTo(bounds.right + bounds.width(), legY - 60);
                    break;
                case 2:
                    path.moveTo(bounds.left, legY);
                    path.lineTo(bounds.left - bounds.width() / 2, legY + 20);
                    path.lineTo(bounds.left - 20, legY + 30);
                    path.moveTo(bounds.right, legY);
                    path.lineTo(bounds.right + bounds.width() / 2, legY + 20);
                    path.lineTo(bounds.right + 20, legY + 30);
                    break;
                case 3:
                    int cy = bounds.centerY();
                    path.moveTo(bounds.left, legY);
                    path.lineTo(bounds.left - bounds.width() / 3, cy);
                    path.lineTo(bounds.left - bounds.width() / 2, cy + 20);
                    path.moveTo(bounds.right, legY);
                    path.lineTo(bounds.right + bounds.width() / 3, bounds.top);
                    path.lineTo(bounds.right + bounds.width() / 2, bounds.top - 20);
                    break;
                default:
            }
        }
        // Lower legs start on bounds.bottom, span either side of the center, and end 60 px below
        // it; side 2 brings both tips back to within 10 px of the center.
        switch (side) {
            case 1:
                path.moveTo(bounds.centerX() - span, bounds.bottom);
                path.lineTo(bounds.centerX() - span - 20, bounds.bottom + 30);
                path.lineTo(bounds.centerX() - span - 10, bounds.bottom + 60);
                path.moveTo(bounds.centerX() + span, bounds.bottom);
                path.lineTo(bounds.centerX() + span + 20, bounds.bottom + 30);
                path.lineTo(bounds.centerX() + span + 10, bounds.bottom + 60);
                break;
            case 2:
                path.moveTo(bounds.centerX() - span, bounds.bottom);
                path.lineTo(bounds.centerX() - 10, bounds.bottom + 60);
                path.moveTo(bounds.centerX() + span, bounds.bottom);
                path.lineTo(bounds.centerX() + 10, bounds.bottom + 60);
                break;
            case 3:
                path.moveTo(bounds.centerX() - span, bounds.bottom);
                path.lineTo(bounds.centerX() - span - 15, bounds.bottom + 30);
                path.lineTo(bounds.centerX() + span + 20, bounds.bottom + 30);
                path.moveTo(bounds.centerX() + span, bounds.bottom);
                path.lineTo(bounds.centerX() + span + 10, bounds.bottom + 30);
                path.lineTo(bounds.centerX() + span + 2, bounds.bottom + 60);
                break;
        }
        // The center top leg leans left or right by direction and ends on dots[0].
        if (count == 3) {
            int width = plan.width;
            int direction = plan.direction;
            path.moveTo(bounds.centerX(), bounds.top);
            path.lineTo(bounds.centerX() + direction * width, bounds.top - 20);
            path.lineTo(bounds.centerX() + direction * (width + plan.step), bounds.top - 40);
        }
        if (count >= 2) {
            int spacing = plan.spacing;
            int extent = plan.extent;
            int pairOffset = plan.offset;
            // sign flips after the first leg, mirroring the pair across the center x.
            for (int i = 0; i < 2; i++) {
                path.moveTo(bounds.centerX() + pairOffset * sign, bounds.top);
                path.lineTo(bounds.centerX() + (pairOffset + spacing) * sign, bounds.top - 20);
                path.lineTo(bounds.centerX() + (pairOffset + extent) * sign, bounds.top - 40);
                sign = -sign;
            }
        }
    }

    /**
     * Shifts everything laid out so far by the integer change in the top-left corner rather than
     * laying out again, so the random choices survive a move.
     */
    public void move(float left, float top) {
        // Fractions are dropped before comparing, so a move of under one pixel changes nothing.
        if ((int) left == bounds.left && (int) top == bounds.top) return;
        int dx = (int) left - bounds.left;
        int dy = (int) top - bounds.top;
        bounds.offset(dx, dy);
        marker.setBounds(bounds);
        trail.translate(dx, dy);
        // rings.xs, dots and path stay null until the first layout, so a move before the first
        // draw shifts only bounds, marker, trail and arc.
        if (rings.xs != null) {
            rings.y += dy;
            for (int i = 0; i < rings.xs.length; i++) {
                rings.xs[i] += dx;
            }
        }
        if (dots != null) {
            for (Point pt : dots) {
                pt.offsetBy(dx, dy);
            }
        }
        arc.bounds.offset(dx, dy);
        // rewind clears the old legs but keeps the Path object, then buildPath redraws them from
        // plan at the new bounds and trail position.
        if (path != null) {
            path.rewind();
            buildPath();
        }
    }

    /**
     * Takes effect on the next draw through needsLayout. An arcIndex of 1 to 3 picks the arc
     * angles and height, other values keep the previous ones, and only arcIndex 2 makes the arc
     * active.
     */
    public void configure(int markerType, String text, boolean flip, int textColor, int color, Size dim, int arcIndex, int lines){
        marker.setColorIndex(markerType);
        trail.setText(text);
        trail.setColors(textColor, color);
        trail.setLineCount(lines);
        trail.refresh();
        needsLayout = true;
        dims.copyFrom(dim);
        flipped = flip;
        int markerColor = Color.parseColor(Palette.colors[markerType]);
        // Each channel is inverted, so a pure red marker gives cyan rings and dots.
        rings.fill = Color.rgb(255 - Color.red(markerColor), 255 - Color.green(markerColor), 255 - Color.blue(markerColor));
        switch (arcIndex) {
            case 1:
                arc.startAngle = 10;
                arc.sweep = 160;
                arc.ratio = 0.65f;
                break;
            case 2:
                arc.startAngle = 200;
                arc.sweep = 140;
                arc.ratio = 0.9f;
                break;
            case 3:
                arc.startAngle = random.nextInt(2) == 0 ? 45 : 70;
                arc.sweep = 60;
                arc.ratio = 0.55f;
                break;
        }
        arc.active = arcIndex == 2;
    }

    @Override
    public boolean draw(Canvas canvas, Paint p) {
        // Layout runs here rather than in configure so it uses bounds set after configure; path,
        // rings.xs and dots are first created by layoutTargets.
        if (needsLayout) {
            int x = bounds.centerX() - dims.width / 2;
            // The trail is centered on the bounds with its bottom 40 px above bounds.top, or with
            // its top 60 px below bounds.bottom when flipped.
            int y = flipped ? bounds.bottom + 60 : bounds.top - 40 - dims.height;
            scratchBounds.setTopLeft(x, y);
            scratchBounds.setExtent(dims);
            // The trail must be placed before layoutTargets, whose leg heights read the trail's
            // bottom edge.
            trail.setContentBounds(scratchBounds);
            layoutTargets();
            needsLayout = false;
        }
        trail.draw(canvas);
        marker.draw(canvas, null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3f);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(cornerEffect);
        paint.setAntiAlias(true);
        canvas.drawPath(path, paint);
        // The paint is shared, so the corner effect is cleared right after the path to keep it off
        // the shapes that follow.
        paint.setPathEffect(null);
        for (int x : rings.xs) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(2f);
            canvas.drawCircle(x, rings.y, rings.radius, paint);
            paint.setStyle(Paint.Style.FILL);
            int innerX = x;
            int innerY = rings.y;
            // A positive gaze end x turns gaze on; the segment starts at each ring center, so each
            // inner circle shifts by about half the ring radius toward the pressed point.
            if (rings.gaze.to.x > 0) {
                // Place the inner circle along the gaze direction
                rings.gaze.from.set(x, rings.y);
                double angle = rings.gaze.angle();
                innerX = (int) (x + Math.cos(angle) * rings.innerRadius);
                innerY = (int) (rings.y + Math.sin(angle) * rings.radius / 2.0);
            } else if (rings.animated) {
                innerX += random.nextInt(4);
                innerY += random.nextInt(4);
            }
            paint.setColor(rings.fill);
            canvas.drawCircle(innerX, innerY, rings.innerRadius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(1f);
            canvas.drawCircle(innerX, innerY, rings.innerRadius, paint);
        }
        // Each dot is a 12 px radius circle in the ring fill with a white outline.
        for (Point pt : dots) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(rings.fill);
            canvas.drawCircle(pt.x, pt.y, 12f, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2f);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(pt.x, pt.y, 12f, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3f);
        // With useCenter false, only the curved stroke is drawn, with no lines to the center.
        canvas.drawArc(arc.bounds, arc.startAngle, arc.sweep, false, paint);
        return false;
    }

    /**
     * Sets the point the eyes look at. While gaze.to.x is positive, the inner circles follow the gaze angle.
     */
    public void pressAt(int x, int y) {
        rings.gaze.to.set(x, y);
    }

    public void setAnimated(boolean on) {
        rings.animated = on;
    }

    /**
     * Returns the trail's bounds, not this overlay's bounds.
     */
    public Rect2 getBounds() {
        return trail.getBounds();
    }

}
