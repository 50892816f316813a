/*
 * Keeps a field of game pieces drifting across a menu background. Each particle has a position and
 * a depth called distance; it starts far to the left, moves right on each update(), and is
 * projected onto the screen by dividing by its depth. updateBounds() must run before the first
 * update(), because it sets maxDistance, which updateAlpha divides by. The TreeSet orders
 * particles farthest first, so draw() paints near ones over far ones.
 */
package welvevia.android.bullseyegame.ui.menu;

import android.graphics.Canvas;
import android.graphics.PointF;

import welvevia.android.bullseyegame.Registry;
import welvevia.android.bullseyegame.geometry.MathUtils;
import welvevia.android.bullseyegame.geometry.Rect2;
import welvevia.android.bullseyegame.geometry.Size;
import welvevia.android.bullseyegame.drawing.ArcShade;
import welvevia.android.bullseyegame.drawing.Overlay;
import welvevia.android.bullseyegame.drawing.Reticle;
import welvevia.android.bullseyegame.drawing.TargetDot;
import welvevia.android.bullseyegame.drawing.TokenDrawEntity;

import java.util.Iterator;
import java.util.Random;
import java.util.SortedSet;
import java.util.TreeSet;

public class TargetSpawner {
    
    private static final Random random = new Random();
    
    private boolean skipNextSpawn = false;
    private SortedSet<Particle> objects = null;
    private float maxDistance;
    private final PointF center = new PointF();
    private final Rect2 bounds = new Rect2();
    
    /**
     * compareTo returns 0 only for the same object, so two particles at equal depth are both kept.
     */
    private class Particle implements Comparable {
    
        PointF position = new PointF();
        float distance;// a fudge factor to get a pseudo-3d vanishing point for the particles
        
        //auto-computed based on distance
            int alpha;
            int size;
        
        float velocityX;
        
        //computed based on position / distance
        Rect2 bounds = new Rect2();
        
        //drawable object (reference only)
        Overlay drawable;
        
        /**
         * Example with maxDistance 20 and distance 5: tempAlpha 0.75, alpha 191, size 60.
         * size follows the alpha, so nearer particles come out larger as well
         * as more opaque.
         */
        void updateAlpha(float proposedDistance) {
            float tempAlpha = 1.0f - (proposedDistance / maxDistance);
            size = (int)(40 * 2 * tempAlpha);
            alpha = (int)(255 * tempAlpha);
            distance = proposedDistance;
        }
        
        @Override
        public int compareTo(Object object) {
            if ( this == object ) return 0;
            // This at 8 and other at 5 gives 3 > 0 and so -1: the deeper particle comes first.
            return distance - ((Particle)object).distance > 0 ? -1 : 1;
        }
        
        @Override
        public boolean equals(Object object) {
            // Equality is by drawable reference, while the TreeSet goes by compareTo.
            return ((Particle)object).drawable == drawable;
        }
        
    }
    
    /**
     * A pending requestSkipSpawn() cancels exactly one call. Otherwise the piece gets a random
     * overlay from the switch and a depth between 1 and maxDistance - 2.
     */
    private void spawnObject() {
        if ( skipNextSpawn ) {
            skipNextSpawn = false;
            return;
        }
        
        int rand = MathUtils.randomInt(0, 7, random);
        
        Overlay d = null;
        
        Particle p = new Particle();
        
        switch ( rand ) {
        case 0:
            d = new TargetDot();
            break;
        case 1:
            ArcShade asPiece = new ArcShade();
            d = asPiece;
            asPiece.setFilled(false);
            break;
            
        case 2:
            ArcShade filledAsPiece = new ArcShade();
            d = filledAsPiece;
            filledAsPiece.setFilled(true);
            break;
        case 3:
            Reticle rPiece = new Reticle();
            d = rPiece;
            rPiece.setHighlighted(false);
            break;
        case 4:
            Reticle hRPiece = new Reticle();
            d = hRPiece;
            hRPiece.setHighlighted(true);
            break;
        case 5:
            TokenDrawEntity tColorPiece = new TokenDrawEntity();
            d = tColorPiece;
            tColorPiece.setColorIndex(MathUtils.randomInt(0, 14, random));
            break;
        case 6:
            TokenDrawEntity tNumberPiece = new TokenDrawEntity();
            d = tNumberPiece;
            tNumberPiece.setNumIndex(MathUtils.randomInt(0, 14, random));
            break;
            
        case 7:
            TokenDrawEntity tCompositePiece = new TokenDrawEntity();
            d = tCompositePiece;
            tCompositePiece.setColorIndex(MathUtils.randomInt(0, 14, random));
            tCompositePiece.setNumIndex(MathUtils.randomInt(0, 14, random));
            break;
        }
        
        p.distance = MathUtils.randomRangeWith(1, maxDistance - 2, random);
        float relativeDistance = p.distance / 2;
        
        // On a screen 1000 wide, bounds.left is -600 and center.x is 500. At distance 4, startingX
        // is -100 + (-1100 × 2) = -2300, which update() projects to 500 + (-2300 / 2) = -650, left
        // of the screen.
        int startingX = (int)(-100 + (bounds.left - center.x) * relativeDistance);
        if ( Math.random() < 0.5 ) {
            p.position.set(startingX, MathUtils.randomInt(bounds.top * 2, bounds.top, random));
        } else {
            p.position.set(startingX, MathUtils.randomInt(bounds.bottom, bounds.bottom * 2, random));
        }
        // Pixels added to position.x on every update().
        p.velocityX = MathUtils.randomRangeWith(10, 14, random);
        
        p.drawable = d;
        objects.add(p);
    }
    
    /**
     * Setting the set to null makes the next update() build a fresh batch.
     */
    public void clear() {
        if ( objects != null ) {
            objects.clear();
        }
        objects = null;
    }
    
    /**
     * Pushes every particle deeper, with distance kept between 1 and maxDistance.
     */
    public void advance(float distanceStep) {
        if ( objects == null ) return;
        
        for ( Particle p : objects ) {
            p.distance = MathUtils.clampFloat(p.distance += distanceStep, 1, maxDistance);
        }
    }
    
    public void draw(Canvas canvas) {
        if ( objects == null ) return;
        for ( Particle p : objects ) {
            p.drawable.draw(canvas, null);
        }
    }
    
    public void updateBounds() {
        Size screen = Registry.screen;
        int w = screen.width;
        int h = screen.height;
        
        // Bounds reach 1.2 times half the screen on each side of zero: ±600 by ±480 on a 1000 by
        // 800 screen.
        bounds.left = (int)(-w / 2 * 1.2f);
        bounds.right = (int)(w / 2 * 1.2f);
        bounds.top = (int)(-h / 2 * 1.2f);
        bounds.bottom = (int)(h / 2 * 1.2f);
        
        center.set(
            w / 2, h / 2
        );
        
        maxDistance = 20.0f;
    }
    
    public void update() {
        if ( objects == null ) {
            objects = new TreeSet<Particle>();
            int minimumObjectCount = MathUtils.randomInt(10, 25, random);
            for ( int i = 0; i < minimumObjectCount; ++i ) {
                spawnObject();
            }
        }
        float tempDistance;
        Iterator<Particle> iter = objects.iterator();
        while ( iter.hasNext() ) {
            Particle p = iter.next();
            tempDistance = p.distance;
            p.position.x += p.velocityX;
            // p.bounds still holds last frame's projection when this test runs. On a screen 1000
            // wide, the right limit is 500 + 600 + 10 = 1110.
            if ( tempDistance > maxDistance || p.bounds.left > center.x + bounds.right + 10 ) {
                //remove particle
                iter.remove();
            } else {
                p.updateAlpha(tempDistance);
                // x is divided by half the depth and y by the full depth, so deeper particles sit
                // nearer the center, more so vertically.
                p.bounds.left = (int)(center.x + (p.position.x / (p.distance / 2)));
                p.bounds.top = (int)(center.y + (p.position.y / p.distance));
                
                p.bounds.setSize(p.size, p.size);
                p.drawable.setBounds(p.bounds);
                p.drawable.setAlpha(p.alpha);
            }
        }
        // While there are fewer than 25, adds at most one new particle per update, about half the
        // time.
        if ( objects.size() < 25 &&
             random.nextFloat() < 0.5 ) {
            spawnObject();
        }
    }
    
    public void requestSkipSpawn() {
        skipNextSpawn = true;
    }
    
}
