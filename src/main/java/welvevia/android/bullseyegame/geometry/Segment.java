/*
 * Directed segment between two mutable float points, created at FloatPoint's default. Its length,
 * squared length and angle are all measured from from towards to.
 */
package welvevia.android.bullseyegame.geometry;

public class Segment {
    public FloatPoint from, to;

    public Segment() {
        from = new FloatPoint();
        to = new FloatPoint();
    }

    public float length() {
        return (float) Math.sqrt(lengthSquared());
    }

    public float lengthSquared() {
        float dx = to.x - from.x;
        float dy = to.y - from.y;
        return dx * dx + dy * dy;
    }

    /**
     * Math.atan2 returns radians in −π..π; for example, (0,0) to (0,1) gives π/2.
     */
    public double angle() {
        float ydelta = to.y - from.y;
        float xdelta = to.x - from.x;
        return Math.atan2(ydelta, xdelta);
    }
}
