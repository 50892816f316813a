/*
 * Shows a six-page help panel inside a framed widget, one page at a time, and moves to the next
 * page on each tap. The first draw after the layout is invalidated does three things in order. It
 * converts the widget's fractional rectangle to pixels. It builds the six pages, but only once. It
 * lays out each page's text children, drawables, divider lines and bitmaps as fractions of that
 * rectangle. Each page is an inner Layer, so it reads the enclosing widget's boundsRect, bounds,
 * alpha and paint instead of holding its own. Touch handling changes only selectedIndex, which
 * draw uses to pick the page. Draw also shows a one-time toast when a progress flag is set.
 */
package welvevia.android.bullseyegame.ui.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;

import welvevia.android.bullseyegame.FlagSet;
import welvevia.android.bullseyegame.R;
import welvevia.android.bullseyegame.Registry;
import welvevia.android.bullseyegame.drawing.ArcShade;
import welvevia.android.bullseyegame.drawing.Overlay;
import welvevia.android.bullseyegame.drawing.Reticle;
import welvevia.android.bullseyegame.drawing.TargetDot;
import welvevia.android.bullseyegame.drawing.TokenDrawEntity;
import welvevia.android.bullseyegame.geometry.MathUtils;
import welvevia.android.bullseyegame.geometry.Rect2;
import welvevia.android.bullseyegame.geometry.ResourceHelper;
import welvevia.android.bullseyegame.geometry.Size;

import java.util.ArrayList;

/**
 * The page count of six is fixed in three places: the constructor's array, the clamp to 5 in
 * moveSelection and the six assignments in draw. All three must change together.
 */
public class HelpScreen extends Widget {

    /**
     * Entries stay null until the first draw that finds the layout invalid; selectedIndex indexes
     * into this array.
     */
    private Layer[] pages;
    /**
     * Set only during a relayout when hasBorder() is true, and passed to drawFrame on every draw.
     */
    private LinearGradient frameGradient = null;
    /**
     * Kept in 0..5 by moveSelection, and reset to 0 by onTouchEvent after the last page.
     */
    private int selectedIndex = 0;
    /**
     * Set when a press starts inside the bounds. An ACTION_UP turns the page only while this is
     * set, and onPress clears it.
     */
    private boolean touching = false;


    /**
     * Holds one page's parts in parallel lists: each child or drawable added gets a RectF at the
     * same index. The page's layout fills these RectFs with fractions of the widget rectangle
     * before calling layout here. boundsRect, bounds, alpha and paint are not declared in Layer,
     * so they resolve to the enclosing HelpScreen's fields, and every page shares one paint and
     * one alpha.
     */
    private class Layer {
        private ArrayList<Widget> children = new ArrayList<>(5);
        private ArrayList<RectF> childBounds = new ArrayList<>(5);

        /**
         * These lists stay null until the first matching add call. draw and layout test for null,
         * but the set*Bounds methods do not, so calling one before its add throws a
         * NullPointerException.
         */
        private ArrayList<Overlay> drawables = null;
        private ArrayList<RectF> drawableBounds = null;
        private ArrayList<Hotspot> hotspots = null;
        private ArrayList<Sprite> sprites = null;

        /**
         * Reused scratch objects: setScaledRect writes its result into scratchRect, and each
         * caller reads it before calling setScaledRect again.
         */
        private RectF scratchRect = new RectF();
        private Rect2 pixelRect = new Rect2();

        /**
         * srcRect holds the fractional placement from setSpriteBounds, and dstRect holds the pixel
         * rectangle into which draw scales the whole bitmap.
         */
        private class Sprite {
            Bitmap bitmap;
            int alpha;
            RectF srcRect;
            RectF dstRect;

            Sprite() {
                bitmap = null;
                srcRect = new RectF();
                dstRect = new RectF();
            }
        }

        /**
         * Drawn only as a straight line from dstRect's top-left corner to its bottom-right corner.
         * Every page sets top equal to bottom, so each one is a horizontal divider.
         */
        private class Hotspot {
            int color;
            RectF srcRect;
            RectF dstRect;

            Hotspot() {
                srcRect = new RectF();
                dstRect = new RectF();
            }
        }

        /**
         * Maps a rectangle given as fractions into boundsRect's units: each edge is boundsRect's
         * origin plus the fraction times the width or height. For example, boundsRect.left 0.1,
         * width 0.8 and fraction 0.25 give 0.1 + 0.8 × 0.25 = 0.3.
         */
        private void setScaledRect(RectF rect, float width, float height) {
            scratchRect.set(boundsRect);
            scratchRect.left = boundsRect.left + width * rect.left;
            scratchRect.top = boundsRect.top + height * rect.top;
            scratchRect.right = boundsRect.left + width * rect.right;
            scratchRect.bottom = boundsRect.top + height * rect.bottom;
        }

        /**
         * Children get rectangles in the same units as boundsRect. Drawables, hotspots and sprites
         * are also multiplied by Registry.screen into screen pixels.
         */
        public void layout() {
            float width = boundsRect.width();
            float height = boundsRect.height();

            for (int i = 0; i < children.size(); i++) {
                setScaledRect(childBounds.get(i), width, height);
                children.get(i).setOuterBounds(scratchRect);
                children.get(i).setContentBounds(null);
                children.get(i).refresh();
            }

            Size screenScale = Registry.screen;
            float wfactor = screenScale.width;
            float hfactor = screenScale.height;

            // Pixel edges are truncated to int here when stored in the Rect2; hotspots and sprites
            // keep float pixel rectangles.
            if (drawables != null) {
                for (int i = 0; i < drawables.size(); i++) {
                    setScaledRect(drawableBounds.get(i), width, height);
                    pixelRect.setTopLeft((int) (scratchRect.left * wfactor), (int) (scratchRect.top * hfactor));
                    pixelRect.setBottomRight((int) (scratchRect.right * wfactor), (int) (scratchRect.bottom * hfactor));
                    drawables.get(i).setBounds(pixelRect);
                }
            }

            // srcRect holds the fractional rect and dstRect the pixel rect that draw() uses.
            if (hotspots != null) {
                for (Hotspot hotspot : hotspots) {
                    setScaledRect(hotspot.srcRect, width, height);

                    hotspot.dstRect.left = scratchRect.left * wfactor;
                    hotspot.dstRect.top = scratchRect.top * hfactor;
                    hotspot.dstRect.right = scratchRect.right * wfactor;
                    hotspot.dstRect.bottom = scratchRect.bottom * hfactor;
                }
            }

            if (sprites != null) {
                for (Sprite sprite : sprites) {
                    setScaledRect(sprite.srcRect, width, height);

                    sprite.dstRect.left = scratchRect.left * wfactor;
                    sprite.dstRect.top = scratchRect.top * hfactor;
                    sprite.dstRect.right = scratchRect.right * wfactor;
                    sprite.dstRect.bottom = scratchRect.bottom * hfactor;
                }
            }
        }

        /**
         * Adds a hotspot with zeroed rectangles. setHotspotBounds places it later, using its
         * position in the order of addHotspot calls.
         */
        protected void addHotspot(int color) {
            if (null == hotspots) {
                hotspots = new ArrayList<>(3);
            }

            Hotspot hotspot = new Hotspot();
            hotspot.color = color;
            hotspots.add(hotspot);
        }

        /**
         * Adds numDots faint token decorations at random spots in the fractional area and fixes
         * their bounds at once, so relayouts move them with the widget but never re-randomize
         * them. They are appended after the existing drawables, so a page must add its own
         * drawables first to keep indices 0..n-1 for setDrawableBounds.
         */
        protected void scatterDots(int numDots, float left, float top, float right, float bottom) {
            float lastX = 0;
            float lastY = 0;

            // retry until the dot fits inside the area and keeps its distance from the previous one
            for (int i = 0; i < numDots; ) {
                float x = MathUtils.randomRange(left, right);
                float y = MathUtils.randomRange(top, bottom);

                // One fraction serves as both width and height, so a dot is square in pixels only
                // when the widget itself is.
                float size = MathUtils.randomRange(0.05f, 0.25f);

                float x2 = x + size;
                float dx = x - lastX;
                float y2 = y + size;
                float dy = y - lastY;

                // Retries when the dot would cross the right or bottom edge, or lies within 0.2
                // (squared 0.04) of the previous dot. The first dot is measured against (0, 0).
                // Example: (0.5, 0.5) after (0.4, 0.4) gives 0.01 + 0.01 = 0.02 < 0.04, so it is
                // rejected, and i does not advance.
                if (x2 > right || y2 > bottom || (dx * dx + dy * dy) < 0.04f) {
                    continue;
                }
                TokenDrawEntity dot = new TokenDrawEntity();
                dot.setNumIndex(MathUtils.randomIntInclusive(0, 14));
                dot.setAlpha(50);

                addDrawable(dot);
                // The new dot is the last drawable, hence index size() - 1. Its bounds are stored
                // as fractions and turned into pixels by layout.
                setDrawableBounds(drawables.size() - 1, x, y, x2, y2);

                lastX = x;
                lastY = y;
                i++;
            }
        }

        /**
         * Decodes the bitmap once, when the page is built, using Registry.activity's resources.
         * Its placement comes later from setSpriteBounds.
         */
        protected void addSprite(int resourceId, int alpha) {
            if (null == sprites) {
                sprites = new ArrayList<>(3);
            }
            Sprite sprite = new Sprite();
            sprite.bitmap = BitmapFactory.decodeResource(Registry.activity.getResources(), resourceId);
            sprite.alpha = alpha;
            sprites.add(sprite);
        }

        /**
         * Paints back to front: drawables, then divider lines, then bitmaps, then the text
         * children on top. The first three groups are skipped unless the enclosing widget's alpha
         * is exactly 255. Children are always drawn, with their alpha forced to 255 first.
         */
        public void draw(Canvas canvas) {
            if (drawables != null && alpha == 255) {
                for (Overlay drawable : drawables) {
                    drawable.draw(canvas, null);
                }
            }

            if (hotspots != null && alpha == 255) {
                for (Hotspot hotspot : hotspots) {
                    // setColor also sets the paint's alpha from the colour, so each divider keeps
                    // its own translucency, such as 128 for the white lines.
                    paint.setColor(hotspot.color);
                    paint.setStrokeWidth(2f);
                    canvas.drawLine(hotspot.dstRect.left, hotspot.dstRect.top, hotspot.dstRect.right, hotspot.dstRect.bottom, paint);
                }
            }

            if (sprites != null && alpha == 255) {
                for (Sprite sprite : sprites) {
                    // The paint is shared, so this alpha replaces whatever alpha the last
                    // divider's colour left on it.
                    paint.setAlpha(sprite.alpha);
                    canvas.drawBitmap(sprite.bitmap, null, sprite.dstRect, paint);
                }
            }

            for (Widget child : children) {
                child.setAlpha(255);
                child.draw(canvas);
            }
        }

        /**
         * Adds to drawables and drawableBounds together, so index i in one always matches index i
         * in the other.
         */
        protected void addDrawable(Overlay drawable) {
            if (null == drawables) {
                drawables = new ArrayList<>(5);
                drawableBounds = new ArrayList<>(5);
            }
            drawables.add(drawable);
            drawableBounds.add(new RectF());
        }

        /**
         * A child's index is its position in add order; on every page the title is added first and
         * is child 0.
         */
        protected void addChild(Widget element) {
            children.add(element);
            childBounds.add(new RectF());
        }

        /**
         * These setters only store fractions of the widget rectangle; nothing reaches the screen
         * until layout() runs.
         */
        protected void setSpriteBounds(int index, float left, float top, float right, float bottom) {
            sprites.get(index).srcRect.set(left, top, right, bottom);
        }

        protected void setHotspotBounds(int index, float left, float top, float right, float bottom) {
            hotspots.get(index).srcRect.set(left, top, right, bottom);
        }

        protected void setDrawableBounds(int index, float left, float top, float right, float bottom) {
            drawableBounds.get(index).set(left, top, right, bottom);
        }

        protected void setChildBounds(int index, float left, float top, float right, float bottom) {
            childBounds.get(index).set(left, top, right, bottom);
        }
    }

    /**
     * First page: a title, a 12-line paragraph, a yellow note with a divider above it, and eight
     * tokens in two groups of four. Tokens 0–3 show numbers 0–3, and tokens 4–7 repeat numbers 0–3
     * with colour indices 0–3.
     */
    private class GraphPage extends Layer {

        GradientTextView title;
        TextElement[] labels;
        TokenDrawEntity[] tokens;


        GraphPage() {
            title = new GradientTextView(-1);
            title.setLabelKey(133);
            title.setUnderlineColor(Color.WHITE);
            addChild(title);

            labels = new TextElement[2];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = new TextElement();
                labels[i].setCentered(false);
                addChild(labels[i]);
            }

            labels[0].setLineCount(12);
            labels[1].setTextColor(Color.YELLOW);

            tokens = new TokenDrawEntity[8];
            int half = tokens.length / 2;

            for (int i = 0; i < tokens.length; i++) {
                tokens[i] = new TokenDrawEntity();
                addDrawable(tokens[i]);
                if (i < half) {
                    tokens[i].setNumIndex(i);
                } else {
                    tokens[i].setNumIndex(i - half);
                    tokens[i].setColorIndex(i - half);
                }
            }

            addHotspot(Color.argb(128, 255, 255, 255));

            scatterDots(10, 0.10f, 0.15f, 0.90f, 0.75f);
        }

        /**
         * Fills every fractional rectangle for this page, then calls super.layout() last to turn
         * them into pixels. The text is rebuilt from labels on each relayout.
         */
        @Override
        public void layout() {
            setChildBounds(0, 0.25f, 0.01f, 0.75f, 0.08f);
            setChildBounds(1, 0.03f, 0.11f, 0.97f, 0.55f);

            String text = getLabel(134) + "~ " + getLabel(135) + "~ " + getLabel(136);
            labels[0].setText(text);

            setHotspotBounds(0, 0.01f, 0.55f, 0.99f, 0.55f);

            setChildBounds(2, 0.03f, 0.60f, 0.97f, 0.79f);
            labels[1].setText(getLabel(137));

            int half = tokens.length / 2;
            // The row spans eleven steps: one step of margin, eight tokens and one gap between the
            // groups, so the last token ends at 9.8 steps. For example, on a widget 1100 pixels
            // wide, 1100/11 = 100 exceeds 70, so step becomes 70/1100 ≈ 0.064.
            float step = 1.0f / (tokens.length + 3);

            // cap the token spacing at 70 pixels
            if (bounds.width() * step > 70) {
                step = 70.0f / bounds.width();
            }

            float size = 0.80f * step;
            // Converts the token size from a fraction of width to a fraction of height so that
            // tokens come out square in pixels. For example, size 0.05 on a 1000 × 500 widget
            // gives y = 1000 × 0.05 / 500 = 0.1. bounds must already be in pixels, which draw
            // prepares by calling applyScale before layout.
            float y = bounds.width() * size / bounds.height();

            float x = step;
            for (int i = 0; i < tokens.length; i++) {
                setDrawableBounds(i, x, 0.8f, x + size, 0.8f + y);
                x += step;
                // After the fourth token, one extra step separates the two groups.
                if (i + 1 == half) {
                    x += step;
                }
            }

            super.layout();
        }
    }

    /**
     * Second page: a title, an intro, five icon rows each with a text row and a divider below it,
     * and a yellow closing note. The drawables pair with rows[1]..rows[5] by position, in this
     * order: target, filled shade, empty shade, highlighted reticle, unhighlighted reticle.
     */
    private class DialPage extends Layer {

        GradientTextView title;
        TextElement[] rows;

        TargetDot target;
        ArcShade filledShade;
        ArcShade emptyShade;
        Reticle reticleOn;
        Reticle reticleOff;

        DialPage() {
            title = new GradientTextView(-1);
            title.setLabelKey(138);
            title.setUnderlineColor(Color.WHITE);
            addChild(title);

            // The title is child 0 and rows[k] is child k + 1. So children 2..6 are
            // rows[1]..rows[5], and child 7 is rows[6].
            rows = new TextElement[7];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = new TextElement();
                rows[i].setCentered(false);
                rows[i].setLabelKey(i + 140);
                rows[i].setLineCount(6);
                addChild(rows[i]);
            }
            // rows get label keys 140..146 from i + 140. rows[0] then has its key replaced by -1,
            // and layout sets its text directly.
            rows[0].setLabelKey(-1);
            rows[6].setTextColor(Color.YELLOW);

            target = new TargetDot();
            filledShade = new ArcShade();
            filledShade.setFilled(true);
            emptyShade = new ArcShade();
            emptyShade.setFilled(false);

            reticleOn = new Reticle();
            reticleOn.setHighlighted(true);
            reticleOff = new Reticle();
            reticleOff.setHighlighted(false);

            int hotspotColor = Color.argb(128, 255, 255, 255);

            addDrawable(target);
            addDrawable(filledShade);
            addDrawable(emptyShade);
            addDrawable(reticleOn);
            addDrawable(reticleOff);

            addHotspot(hotspotColor);
            addHotspot(hotspotColor);
            addHotspot(hotspotColor);
            addHotspot(hotspotColor);
            addHotspot(hotspotColor);

            scatterDots(10, 0.25f, 0.15f, 0.75f, 0.95f);
        }

        /**
         * Positions depend on reading direction; the shared text size is applied to the icon rows
         * only after super.layout().
         */
        @Override
        public void layout() {
            setChildBounds(0, 0.1f, 0.01f, 0.9f, 0.08f);
            setChildBounds(1, 0.03f, 0.1f, 0.97f, 0.28f);

            String text = getLabel(139) + "~ " + getLabel(140);
            rows[0].setText(text);

            // The five icon rows share a height budget of 0.5, divided by MathUtils.rangeSize(2,
            // 6); each icon takes 80% of its step.
            float step = 0.5f / MathUtils.rangeSize(2, 6);
            float size = step * 0.80f;
            // Converts the icon size from a fraction of height to a fraction of width so that
            // icons come out square in pixels.
            float width = bounds.height() * size / bounds.width();
            float top;

            // icons go on the left or on the right of their text rows
            if (Registry.rules.isLeftToRight()) {
                top = 0.30f;
                // In each pass, i walks children 2..6, j walks drawables 0..4 and i - 2 walks
                // hotspots 0..4. top grows by step after every pass, so after five passes it is
                // 0.30 + 5 × step, where child 7 begins.
                for (int i = 2, j = 0; i <= 6; i++, j++, top += step) {
                    float right = width + 0.03f;
                    float bottom = top + size;

                    setDrawableBounds(j, 0.03f, top, right, bottom);
                    setChildBounds(i, right + 0.01f, top, 0.97f, bottom);

                    // Each divider sits 0.01 below the bottom of its row.
                    float line = bottom + 0.01f;
                    setHotspotBounds(i - 2, 0.02f, line, 0.98f, line);
                }
            } else {
                // This is the mirrored layout: the icon hugs the right edge at 0.97, and the text
                // runs from 0.03 to 0.01 short of the icon.
                top = 0.30f;
                for (int i = 2, j = 0; i <= 6; i++, j++, top += step) {
                    float left = 0.97f - width;
                    float bottom = top + size;

                    setDrawableBounds(j, left, top, 0.97f, bottom);
                    setChildBounds(i, 0.03f, top, left - 0.01f, bottom);

                    float line = bottom + 0.01f;
                    setHotspotBounds(i - 2, 0.02f, line, 0.98f, line);
                }
            }

            setChildBounds(7, 0.03f, top, 0.97f, 0.99f);

            super.layout();

            // After layout, rows 1..5 all get the smallest text size found among them, capped at
            // 100, so the five end up with the same value.
            int minSize = 100;
            // Here rows indexes the array, so 1..5 are the five icon rows, not children 1..5.
            for (int i = 1; i <= 5; i++) {
                minSize = Math.min(minSize, rows[i].getTextSize());
            }
            for (int i = 1; i <= 5; i++) {
                rows[i].layoutAt(minSize);
            }
        }
    }

    /**
     * Third page: a title, an 8-line paragraph, a green note below a yellow divider, and seven
     * sample pieces. The pieces are four tokens (numbers 0, 2, 4, 6 with colour indices 0, 3, 6,
     * 9), a target dot and two highlighted reticles.
     */
    private class MatchPage extends Layer {

        GradientTextView title;
        TextElement line1;
        TextElement line2;
        Overlay[] dots;

        MatchPage() {
            title = new GradientTextView(-1);
            title.setLabelKey(147);
            title.setUnderlineColor(Color.WHITE);
            addChild(title);

            line1 = new TextElement();
            line1.setCentered(false);
            line1.setLineCount(8);
            addChild(line1);

            line2 = new TextElement();
            line2.setCentered(false);
            line2.setLineCount(8);
            line2.setTextColor(Color.GREEN);
            addChild(line2);

            addHotspot(Color.argb(200, 255, 255, 0));

            dots = new Overlay[7];
            for (int i = 0; i < 4; i++) {
                dots[i] = new TokenDrawEntity();
                ((TokenDrawEntity) dots[i]).setNumIndex(i * 2);
                ((TokenDrawEntity) dots[i]).setColorIndex(i * 3);
            }

            dots[4] = new TargetDot();
            dots[5] = new Reticle();
            dots[6] = new Reticle();

            // Only pieces 1, 5 and 6 are made visible here; the others keep the visibility they
            // were built with.
            dots[1].setVisible(true);
            dots[5].setVisible(true);
            ((Reticle) dots[5]).setHighlighted(true);
            dots[6].setVisible(true);
            ((Reticle) dots[6]).setHighlighted(true);

            // The pieces are added before scatterDots, so they hold drawable indices 0..6, which
            // layout addresses.
            for (Overlay dot : dots) {
                addDrawable(dot);
            }

            scatterDots(10, 0.10f, 0.15f, 0.90f, 0.75f);
        }

        @Override
        public void layout() {
            setChildBounds(0, 0.1f, 0.01f, 0.9f, 0.08f);
            setChildBounds(1, 0.03f, 0.1f, 0.97f, 0.48f);

            String text = getLabel(148) + "~ " + getLabel(149);
            line1.setText(text);

            setHotspotBounds(0, 0.03f, 0.5f, 0.97f, 0.5f);

            line2.setText(getLabel(150));
            setChildBounds(2, 0.03f, 0.52f, 0.97f, 0.82f);

            // With step 0.1, the pieces start at 0.1, 0.2, 0.3 and 0.4, then at 0.55, 0.65 and
            // 0.75 after the half-step gap, and the last ends at 0.83. At 1000 pixels wide, 1000 ×
            // 0.1 = 100 exceeds 70, so step drops to 0.07.
            float step = 1.0f / (dots.length + 3);
            // cap the dot spacing at 70 pixels
            if (bounds.width() * step > 70) {
                step = 70.0f / bounds.width();
            }
            float size = 0.80f * step;
            float y = bounds.width() * size / bounds.height();
            float x = step;
            for (int i = 0; i < dots.length; i++) {
                setDrawableBounds(i, x, 0.84f, x + size, 0.84f + y);
                x += step;
                // Half a step separates the four tokens from the target and the reticles.
                if ((i + 1) == 4) {
                    x += step / 2;
                }
            }

            super.layout();
        }
    }

    /**
     * Fourth page: a title and three 8-line text blocks in different colours, separated by two
     * yellow dividers, with ten background dots.
     */
    private class ScorePage extends Layer {

        GradientTextView title;
        TextElement first;
        TextElement second;
        TextElement third;


        ScorePage() {
            title = new GradientTextView(-1);
            title.setLabelKey(151);
            title.setUnderlineColor(Color.WHITE);
            addChild(title);

            first = new TextElement();
            first.setCentered(false);
            first.setLineCount(8);
            addChild(first);

            second = new TextElement();
            second.setCentered(false);
            second.setLineCount(8);
            second.setTextColor(Color.rgb(255, 180, 30));
            addChild(second);

            third = new TextElement();
            third.setCentered(false);
            third.setLineCount(8);
            third.setTextColor(Color.YELLOW);
            addChild(third);

            addHotspot(Color.argb(140, 255, 255, 0));
            addHotspot(Color.argb(140, 255, 255, 0));

            scatterDots(10, 0.10f, 0.15f, 0.90f, 0.90f);
        }

        /**
         * Each divider sits in a 0.01 gap between two blocks: a block ends at 0.4, the line is at
         * 0.41 and the next block starts at 0.42; the same holds at 0.69, 0.70 and 0.71.
         */
        @Override
        public void layout() {
            setChildBounds(0, 0.1f, 0.01f, 0.9f, 0.08f);
            setChildBounds(1, 0.03f, 0.1f, 0.97f, 0.4f);

            String text = getLabel(152) + "~ " + getLabel(153);
            first.setText(text);

            setHotspotBounds(0, 0.03f, 0.41f, 0.97f, 0.41f);

            text = getLabel(154) + "~ " + getLabel(155);
            second.setText(text);
            setChildBounds(2, 0.03f, 0.42f, 0.97f, 0.69f);

            setHotspotBounds(1, 0.03f, 0.70f, 0.97f, 0.70f);

            third.setText(getLabel(156));
            setChildBounds(3, 0.03f, 0.71f, 0.97f, 0.99f);

            super.layout();
        }
    }

    /**
     * Fifth page: a title, two text blocks split by a divider, five dots, and a trophy bitmap at
     * alpha 90. The trophy is drawn over the dots and under the text.
     */
    private class TrophyPage extends Layer {

        GradientTextView title;
        TextElement first;
        TextElement second;

        TrophyPage() {
            title = new GradientTextView(-1);
            title.setLabelKey(157);
            title.setUnderlineColor(Color.WHITE);
            addChild(title);

            first = new TextElement();
            first.setCentered(false);
            first.setLineCount(8);
            addChild(first);

            second = new TextElement();
            second.setCentered(false);
            second.setLineCount(8);
            second.setTextColor(Color.rgb(255, 210, 10));
            addChild(second);

            addHotspot(Color.argb(140, 255, 255, 0));

            scatterDots(5, 0.10f, 0.15f, 0.90f, 0.90f);

            addSprite(R.drawable.trophy_gold2, 90);
        }

        @Override
        public void layout() {
            setChildBounds(0, 0.1f, 0.01f, 0.9f, 0.10f);

            first.setText(getLabel(158));

            setChildBounds(1, 0.03f, 0.15f, 0.97f, 0.65f);
            setHotspotBounds(0, 0.03f, 0.62f, 0.97f, 0.62f);

            second.setText(getLabel(159));
            setChildBounds(2, 0.03f, 0.64f, 0.97f, 0.97f);

            // The sprite covers 0.30–0.70 on both axes, so its pixel shape follows the widget's
            // shape, not the bitmap's.
            setSpriteBounds(0, 0.30f, 0.30f, 0.70f, 0.70f);

            super.layout();
        }
    }

    /**
     * Last page: a title, a body and a footer around a divider, and a band of four dots beside
     * each text block. It also has three full-alpha icons: one under the title and two side by
     * side under the divider.
     */
    private class ClosingPage extends Layer {

        GradientTextView title;
        TextElement body;
        TextElement footer;

        ClosingPage() {
            title = new GradientTextView(-1);
            title.setLabelKey(160);
            title.setUnderlineColor(Color.WHITE);
            addChild(title);

            body = new TextElement();
            body.setCentered(false);
            body.setLineCount(8);
            addChild(body);

            footer = new TextElement();
            footer.setCentered(false);
            footer.setLineCount(8);
            footer.setTextColor(Color.rgb(255, 210, 10));
            addChild(footer);

            addHotspot(Color.argb(140, 255, 255, 0));

            scatterDots(4, 0.10f, 0.25f, 0.90f, 0.50f);
            scatterDots(4, 0.10f, 0.65f, 0.90f, 0.95f);

            addSprite(R.drawable.dollar_sign_green, 255);
            addSprite(R.drawable.human_player, 255);
            addSprite(R.drawable.bluetooth, 255);
        }

        /**
         * Sprite indices follow addSprite order. Sprite 0 sits between the title and the body, and
         * sprites 1 and 2 sit 0.10 apart between the divider and the footer.
         */
        @Override
        public void layout() {
            setChildBounds(0, 0.1f, 0.01f, 0.9f, 0.10f);
            setSpriteBounds(0, 0.44f, 0.11f, 0.56f, 0.24f);

            body.setText(getLabel(161));
            setChildBounds(1, 0.03f, 0.25f, 0.97f, 0.50f);

            setHotspotBounds(0, 0.03f, 0.51f, 0.97f, 0.51f);

            setSpriteBounds(1, 0.34f, 0.52f, 0.46f, 0.64f);
            setSpriteBounds(2, 0.56f, 0.52f, 0.68f, 0.64f);

            footer.setText(getLabel(162));
            setChildBounds(2, 0.03f, 0.65f, 0.97f, 0.98f);

            super.layout();
        }
    }

    /**
     * Only allocates six empty slots; draw builds the pages themselves the first time the layout
     * is invalid.
     */
    public HelpScreen(int index) {
        super(index);
        pages = new Layer[6];
    }

    /**
     * Converts the fractional boundsRect and touchRect into pixels by multiplying by
     * Registry.screen and truncating. Only a rectangle that is still empty is filled, so pixel
     * bounds set earlier are kept. For example, boundsRect.left 0.25 with a screen width factor of
     * 1080 gives x1 = 270. Marking the layout valid makes later calls return at once.
     */
    private void applyScale() {
        if (isLayoutValid()) {
            return;
        }

        Size factor = Registry.screen;

        if (bounds.isEmpty()) {
            int x1 = (int) (boundsRect.left * factor.width);
            int y1 = (int) (boundsRect.top * factor.height);
            int x2 = (int) (boundsRect.right * factor.width);
            int y2 = (int) (boundsRect.bottom * factor.height);
            bounds.setTopLeft(x1, y1);
            bounds.setBottomRight(x2, y2);
        }
        if (hitBounds.isEmpty()) {
            int x1 = (int) (touchRect.left * factor.width);
            int y1 = (int) (touchRect.top * factor.height);
            int x2 = (int) (touchRect.right * factor.width);
            int y2 = (int) (touchRect.bottom * factor.height);
            hitBounds.setTopLeft(x1, y1);
            hitBounds.setBottomRight(x2, y2);
        }
        markLayoutValid();
    }

    /**
     * Intentionally empty; getTextSize also returns 0.
     */
    @Override
    public void layoutAt(int textSize) {

    }

    /**
     * When the layout is invalid, pixel bounds come first, then page construction (only once),
     * then each page's layout, because page layout reads bounds in pixels. applyScale marks the
     * layout valid, so this block runs once per invalidation. It reuses the same pages, so
     * scattered dots and decoded bitmaps persist.
     */
    @Override
    public void draw(Canvas canvas) {
        if (!isLayoutValid()) {
            applyScale();

            if (pages[0] == null) {
                pages[0] = new GraphPage();
                pages[1] = new DialPage();
                pages[2] = new MatchPage();
                pages[3] = new ScorePage();
                pages[4] = new TrophyPage();
                pages[5] = new ClosingPage();
            }

            for (Layer page : pages) {
                page.layout();
            }

            if (hasBorder()) {
                // Without a border, frameGradient keeps its previous value, which is null until one is
                // set.
                frameGradient = new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom,
                        startColor, gradientEnd, Shader.TileMode.CLAMP);
            }
        }

        drawFrame(canvas, frameGradient);

        pages[selectedIndex].draw(canvas);

        // When progress has flag 2, this draw shows the toast for label 164 and clears the flag,
        // so the toast appears once each time the flag is set.
        FlagSet flags = Registry.gameData.progress;
        if (flags.hasFlags(2)) {
            ResourceHelper.showToast(getLabel(164), 3000);
            flags.clearBits(2);
        }
    }


    /**
     * Hit-tests against bounds in pixels, not hitBounds. Any event outside clears touching through
     * onPress and returns false. Otherwise it returns touching, so an event inside is claimed only
     * once a press has started inside.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        if (bounds.contains(x, y)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touching = true;
            }
            // a tap advances to the next page; after the last one it wraps to the first
            if (event.getAction() == MotionEvent.ACTION_UP && touching) {
                // Example: on page 5, moveSelection(+1) gives min(5, 6) = 5, which is unchanged,
                // so selectedIndex goes back to 0.
                int currentIndex = selectedIndex;
                moveSelection(+1);
                if (selectedIndex == currentIndex) {
                    selectedIndex = 0;
                }
            }
        } else {
            onPress();
            return false;
        }

        return touching;
    }

    @Override
    public int getTextSize() {
        return 0;
    }

    /**
     * Reports the index of the page currently shown.
     */
    @Override
    public int getValue() {
        return selectedIndex;
    }

    /**
     * Clamps rather than wraps: a negative direction steps down to no lower than 0, and any other
     * value, including 0, steps up to no higher than 5. The size of direction is ignored.
     */
    public void moveSelection(int direction) {
        if (direction < 0) {
            selectedIndex = Math.max(0, selectedIndex - 1);
        } else {
            selectedIndex = Math.min(5, selectedIndex + 1);
        }
    }

    /**
     * Only clears the press state; onTouchEvent calls it for events outside the bounds.
     */
    @Override
    public void onPress() {
        touching = false;
    }
}
