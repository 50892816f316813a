/*
 * Holds a mutable float x/y pair that callers overwrite in place, either from two values or by
 * copying another point.
 */
package welvevia.android.bullseyegame.geometry;

/**
 * 2D point with float coordinates
 */

public class FloatPoint {
    public float x, y;

    public FloatPoint() {
        x = y = 0;
    }

    public void set(float xx, float yy) {
        x = xx;
        y = yy;
    }

    public void setFrom(FloatPoint ptSrc) {
        set(ptSrc.x, ptSrc.y);
    }
}
