/*
 * Mutable integer 2-D point. offsetBy and the setters change this instance in place, and offsetBy
 * returns it so calls can be chained. squaredDistance compares distances without a square root,
 * and matches tests exact equality with a float point.
 */
package welvevia.android.bullseyegame.geometry;

public class Point {
    public int y, x;

    public Point(int px, int py) {
        setXY(px, py);
    }

    public Point() {
        y = 0;
        x = 0;
    }

    public Point offsetBy(int deltaX, int deltaY) {
        setXY(x + deltaX, y + deltaY);
        return this;
    }

    public void reset() {
        y = 0;
        x = 0;
    }

    public void copyFrom(Point other) {
        setXY(other.x, other.y);
    }

    /**
     * Compares the int fields with float coordinates, so any fractional part makes the result
     * false.
     */
    public boolean matches(FloatPoint other) {
        return x == other.x && y == other.y;
    }

    /**
     * For example, (0,0) against (3,4) gives 9 + 16 = 25.
     */
    public int squaredDistance(int otherX, int otherY) {
        int dx = x - otherX;
        int dy = y - otherY;
        return MathUtils.square(dx) + MathUtils.square(dy);
    }

    public void setXY(int newX, int newY) {
        x = newX;
        y = newY;
    }

    @Override
    public String toString() {
        return "<" + Integer.toString(x) + "," + Integer.toString(y) + ">";
    }
}
