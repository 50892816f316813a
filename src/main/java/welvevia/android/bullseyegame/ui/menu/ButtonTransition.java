/*
 * Animates a switch between two menu pages: the caller runs start() once, then draw() every frame
 * until isAnimating() is false. The old page's actors fade out, colored tiles fly from the old
 * page's children to shrunken midpoints and then on to the new page's children, and the new actors
 * fade in. Each phase counts progress from 0 to 1, and advancePhase moves on when it reaches 1. A
 * null page has no fade, and its tiles enter or leave from random spots off screen.
 */
package welvevia.android.bullseyegame.ui.menu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import welvevia.android.bullseyegame.Registry;
import welvevia.android.bullseyegame.geometry.MathUtils;
import welvevia.android.bullseyegame.geometry.Size;
import welvevia.android.bullseyegame.layout.GameScene2.Slot;
import welvevia.android.bullseyegame.ui.widget.Widget;

import java.util.Random;

public class ButtonTransition {
    
    private static final Random random = new Random();
    
    /**
     * One leg of a tile's flight; from and to hold fractions of the screen (0 to 1 spans it),
     * scaled to pixels only when drawn.
     */
    private class TileFrame {
        
        public RectF from = new RectF();
        public RectF to = new RectF();
        public int color;
        
        /**
         * Interpolates each edge by percent, scales to Registry.screen, then fills in the tile
         * color and outlines in white at the same alpha; it writes into the outer fromRect as
         * scratch, which start() no longer needs once it returns.
         */
        void draw(Canvas canvas, float percent, int alpha) {
            Size screen = Registry.screen;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            paint.setAlpha(alpha);
            fromRect.left   = MathUtils.lerp(from.left,   to.left,   percent);
            fromRect.right  = MathUtils.lerp(from.right,  to.right,  percent);
            fromRect.top    = MathUtils.lerp(from.top,    to.top,    percent);
            fromRect.bottom = MathUtils.lerp(from.bottom, to.bottom, percent);
            fromRect.left   *= screen.width;
            fromRect.right  *= screen.width;
            fromRect.top    *= screen.height;
            fromRect.bottom *= screen.height;
            canvas.drawRoundRect(fromRect, 8.0f, 8.0f, paint);
            
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFFFFFFF);
            paint.setAlpha(alpha);
            paint.setStrokeWidth(4.0f);
            canvas.drawRoundRect(fromRect, 8.0f, 8.0f, paint);
            
        }
        
        
        void setFrames(RectF from, RectF to, int color) {
            this.from.set(from);
            this.to.set(to);
            this.color = color;
        }
        
    }
    
    /**
     * fromFrame is drawn in phase 2 and toFrame in phase 3; they share the shrunken midpoint as
     * end and start.
     */
    private class TilePair {
        public TileFrame fromFrame = new TileFrame();
        public TileFrame toFrame   = new TileFrame();
    }
    
    private final Paint paint     = new Paint();
    /**
     * Scratch rectangles reused by start(), placeOffscreen and TileFrame.draw, so their contents
     * last only until the next of those calls.
     */
    private final RectF fromRect  = new RectF();
    private final RectF toRect    = new RectF();
    private final RectF currentRect = new RectF();
    
    /**
     * 0 idle, 1 fade out, 2 tiles to midpoint, 3 tiles to targets, 4 fade in.
     */
    private int phase = 0;
    private float progress = 0f;
    
    private Slot fromPage = null;
    private Slot toPage   = null;
    
    /**
     * Replaced only when a transition needs more tiles than it holds; slots from tileCount on are
     * not drawn.
     */
    private TilePair[] tiles = null;
    private int tileCount = 0;
    
    /**
     * The fades leave actors at partial alpha, so both pages are put back to 255.
     */
    private void resetPageAlpha() {
        if ( fromPage != null ) {
            for ( Widget w : fromPage.actors ) {
                w.setAlpha(255);
            }
        }
        if ( toPage != null ) {
            for ( Widget w : toPage.actors ) {
                w.setAlpha(255);
            }
        }
    }
    
    /**
     * Returns true if the thing should still be drawing...
     */
    private boolean advancePhase(float incr, int nextPhase) {
        // An increment of 1.1 ends the phase in the same call; draw uses this to skip the fade of
        // a null page.
        progress += incr;
        if ( progress >= 1.0f ) {
            phase = nextPhase;
            progress = 0.0f;
            return false;
        }
        return true;
    }
    
    /**
     * Picks a side at random, sets currentRect to the band of allowed top-left corners beyond it,
     * and places a rectangle the size of bounds there. For side 2, left falls between 1.1 and 2.1
     * and top between 0 and 1, so the tile starts right of the screen.
     */
    private void placeOffscreen(RectF bounds, RectF out) {
        int side = random.nextInt(4);
        float w = bounds.width();
        float h = bounds.height();
        switch ( side ) {
        case 0:
            //left side
            currentRect.set(-1.1f - w, 0.0f, -0.1f - w, 1.0f);
            break;
        case 1:
            //top side
            //screen coords are positive-Y downwards...
            currentRect.set(-1.0f - 0.1f, -1.1f - h, 2.1f, -0.1f - h);
            break;
        case 2:
            //right side
            currentRect.set(1.1f, 0.0f, 1.1f + 1.0f, 1.0f);
            break;
        case 3:
            //bottom side
            currentRect.set(-0.1f - 1.0f, 1.1f, 1.1f + 1.0f, 1.1f + 1.0f);
            break;
        }
        out.left = MathUtils.randomRangeWith(currentRect.left, currentRect.right, random);
        out.top  = MathUtils.randomRangeWith(currentRect.top, currentRect.bottom, random);
        out.right = out.left + w;
        out.bottom = out.top + h;
    }
    
    /**
     * Alpha is restored only when a transition is cut short, as a finished one has already done
     * so.
     */
    public void reset() {
        if ( phase != 0 ) {
            resetPageAlpha();
        }
        phase = 0;
    }
    
    public void draw(Canvas canvas) {
        if ( phase == 1 ) {
            if ( fromPage == null ) {
                advancePhase(1.1f, 2);
                return;
            }
            // Three frames at a third each give alpha 255, 170 and 85; disabled widgets start from
            // 64 instead.
            int alpha    =  (int)(255 * (1.0f - progress));
            int disabledAlpha = (int)(64 * (1.0f - progress));
            for ( Widget w : fromPage.actors ) {
                w.setAlpha(w.isEnabled() ? alpha : disabledAlpha);
                w.draw(canvas);
            }
            advancePhase(0.33333334f, 2);
        } else if ( phase == 2 ) {
            // Ease-in: value is 0 at first, about 0.29 at progress 0.5 and about 0.92 in the last
            // of twenty frames, while alpha dims from 255 toward 55.
            float value = (float)(1.0f - Math.cos(progress * Math.PI / 2.0));
            int alpha = (int)(255 - 200 * value);
            for ( int i = 0; i < tileCount; ++i ) {
                tiles[i].fromFrame.draw(canvas, value, alpha);
            }
            advancePhase(0.05f, 3);
        } else if ( phase == 3 ) {
            // Equals sin(progress × π/2), an ease-out starting at 0, so alpha begins at 55, where
            // phase 2 ended.
            float value = (float)(-Math.cos(progress * Math.PI / 2.0 + Math.PI / 2.0));
            int alpha = (int)(200 * value + 55);
            for ( int i = 0; i < tileCount; ++i ) {
                tiles[i].toFrame.draw(canvas, value, alpha);
            }
            advancePhase(0.05f, 4);
        } else if ( phase == 4 ) {
            if ( toPage == null ) {
                advancePhase(1.1f, 0);
                resetPageAlpha();
                return;
            }
            // Mirrors phase 1 with alpha 0, 85 and 170; resetPageAlpha then sets 255.
            int alpha    =  (int)(255 * progress);
            int disabledAlpha =  (int)(64 * progress);
            for ( Widget w : toPage.actors ) {
                w.setAlpha(w.isEnabled() ? alpha : disabledAlpha);
                w.draw(canvas);
            }
            // restore full alpha once the fade-in has finished
            if ( !advancePhase(0.33333334f, 0) ) {
                resetPageAlpha();
            }
        }
    }
    
    /**
     * At least one page must be non-null. With both pages, tileCount is the larger child count and
     * indices f and t start at random and wrap at each page's own count. For example, with 3 old
     * children and f starting at 2, the pairs use old children 2, 0, 1, 2, 0.
     */
    public void start(Slot fromPage, Slot toPage) {
        int f = 0, t = 0;
        int tileCountFrom, tileCountTo;
        if ( fromPage == null ) {
            tileCountFrom = toPage.children.length;
            tileCountTo   = tileCountFrom;
            this.tileCount = tileCountFrom;
        } else {
            Widget[] tileSource = fromPage.children;
            if ( toPage != null ) {
                tileCount = Math.max(tileSource.length, toPage.children.length);
                tileCountFrom = fromPage.children.length;
                tileCountTo   = toPage.children.length;
                f = MathUtils.randomIntInclusive(0, tileCountFrom - 1);
                t = MathUtils.randomIntInclusive(0, tileCountTo - 1);
            } else {
                tileCountFrom = tileSource.length;
                tileCountTo   = tileCountFrom;
                tileCount = tileCountFrom;
            }
        }
        if ( tiles == null || tileCount > tiles.length ) {
            tiles = new TilePair[tileCount];
        }
        
        for ( int i = 0; i < tileCount; ++i ) {
            int fromColor, toColor;
            if ( fromPage == null ) {
                placeOffscreen(toPage.children[t].getBoundsRect(), fromRect);
                fromColor = toPage.children[t].getBackgroundColor();
            } else {
                fromRect.set(fromPage.children[f].getBoundsRect());
                fromColor = fromPage.children[f].getBackgroundColor();
            }
            if ( toPage == null ) {
                placeOffscreen(fromPage.children[f].getBoundsRect(), toRect);
                toColor = fromPage.children[f].getBackgroundColor();
            } else {
                toRect.set(toPage.children[t].getBoundsRect());
                toColor = toPage.children[t].getBackgroundColor();
            }
            
            // The midpoint is inset by a quarter of its size on each side, so it ends half as wide
            // and half as high: 0.4 becomes 0.2.
            currentRect.left = (fromRect.left + toRect.left) / 2.0f;
            currentRect.right = (fromRect.right + toRect.right) / 2.0f;
            currentRect.top = (fromRect.top + toRect.top) / 2.0f;
            currentRect.bottom = (fromRect.bottom + toRect.bottom) / 2.0f;
            currentRect.inset(currentRect.width() / 4.0f, currentRect.height() / 4.0f);
            
            if ( tiles[i] == null ) {
                tiles[i] = new TilePair();
            }
            TilePair p = tiles[i];
            p.fromFrame.setFrames(fromRect, currentRect, fromColor);
            p.toFrame.setFrames(currentRect, toRect, toColor);
            
            f += 1;
            f %= tileCountFrom;
            t += 1;
            t %= tileCountTo;
        }
        
        this.fromPage = fromPage;
        this.toPage = toPage;
        this.phase = 1;
        this.progress = 0.0f;
    }
    
    public boolean isAnimating() {
        return phase != 0;
    }
    
}
