/*
 * Stores a mutable integer width and height. adjust returns this so calls can be chained, and
 * distanceSquared treats the size as a point.
 */
package welvevia.android.bullseyegame.geometry;

/**
 * 2D Size, representing Width and Height
 */
public class Size {
    public int width, height;

    public Size() {
        height = width = 0;
    }

    public Size(int widthAndHeight) {
        width = height = widthAndHeight;
    }

    public void clear() {
        height = width = 0;
    }

    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int area() // returns number of pixels needed for width * height
    {
        return width * height;
    }

    public Size adjust(int xDelta, int yDelta) {
        set(width + xDelta, height + yDelta);
        return this;
    }

    public boolean sameAs(Size s) {
        return width == s.width && height == s.height;
    }

    public int distanceSquared(int x, int y) {
        // Returns the squared distance from (width, height) to (x, y); e.g. size 3x4 and point
        // (0,0) give 9 + 16 = 25.
        return ((x - width) * (x - width) +
                (y - height) * (y - height));

    }

    public void copyFrom(Size s) {
        set(s.width, s.height);
    }

    public boolean isWide() {
        return width > height;
    }

    public boolean isNotWide() {
        return !isWide();
    }

    @Override
    public String toString() {
        return " W x H: " + width + "x" + height;
    }
}
