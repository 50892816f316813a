/*
 * Keeps an integer rectangle whose right and bottom edges are inclusive, so width is right - left
 * + 1. A cleared rectangle (0,0,-1,-1) therefore has zero width and height and fails isValid.
 * Mutators change the four public fields in place. moveTo and setSize keep the size by recomputing
 * the bottom-right from the new top-left. intersect writes into a caller-supplied result, and
 * conversion from RectF rounds outward.
 */
package welvevia.android.bullseyegame.geometry;

import android.graphics.RectF;

/**
 * Rectangle, represented by ( X start, X end, Y start, Y end )
 */

public class Rect2 {
    public int left, top, right, bottom;

    public Rect2() {
        clear();
    }

    public void set(int left, int top, int right, int bot) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bot;
    }

    public void setFromRectF(RectF rect) {
        // Floors the start edges and ceils the end edges so the integer rectangle covers the float
        // one; e.g. left 2.3 and right 5.1 give 2..6.
        left = (int) Math.floor(rect.left);
        top = (int) Math.floor(rect.top);
        right = (int) Math.ceil(rect.right);
        bottom = (int) Math.ceil(rect.bottom);
    }

    public void setSize(Size size) {
        left = top = 0;
        // Minus one because right and bottom are inclusive: a 10x4 size yields X 0..9 and Y 0..3.
        right = size.width - 1;
        bottom = size.height - 1;
    }

    public void inset(int dx, int dy) {
        // Shrinks only if the result still has left <= right and top <= bottom; e.g. X 0..9 inset
        // by 5 would give 5..4, so the rectangle is left unchanged.
        if (left + dx <= right - dx && top + dy <= bottom - dy) {
            left += dx;
            top += dy;
            right -= dx;
            bottom -= dy;
        }
    }

    public void inflate(int dx, int dy) {
        left -= dx;
        top -= dy;
        right += dx;
        bottom += dy;
    }

    public void setTopLeft(int x, int y) {
        left = x;
        top = y;
    }

    public void setSize(int width, int height) {
        // Builds the bottom-right from the current left and top, so set the top-left first when
        // both change.
        setBottomRight(left + width - 1, top + height - 1);
    }

    public void setBottomRight(int right, int bottom) {
        this.right = right;
        this.bottom = bottom;
    }

    public void setTopLeftPoint(Point pt) {
        setTopLeft(pt.x, pt.y);
    }

    public void clear() {
        left = top = 0;
        // The -1 edges make width() and height() return 0 and isValid() return false.
        right = bottom = -1;
    }

    public boolean isValid() {
        return left <= right && top <= bottom;
    }

    public int width() {
        return right - left + 1;
    }

    public int height() {
        return bottom - top + 1;
    }

    public int area() {
        return width() * height();
    }

    public int centerX() {
        // Integer division truncates, so X 0..9 centers on 4.
        return (left + right) / 2;
    }

    public int centerY() {
        return (top + bottom) / 2;
    }

    public void setWidth(int width) {
        right = left + width - 1;
    }

    public void setHeight(int height) {
        bottom = top + height - 1;
    }

    public boolean isEmpty() {
        return width() == 0 || height() == 0;
    }

    public void insetBySize(Size size) {
        inset(size.width, size.height);
    }

    public void setExtent(Size size) {
        setBottomRight(left + size.width - 1, top + size.height - 1);
    }

    public boolean containsXY(int x, int y) {
        return (MathUtils.inRange(x, left, right) &&
                MathUtils.inRange(y, top, bottom));
    }

    public boolean containsY(int y) {
        return MathUtils.inRange(y, top, bottom);
    }

    public boolean containsRect(Rect2 rect) {
        return containsXY(rect.left, rect.top) &&
                containsXY(rect.right, rect.bottom) &&
                rect.width() <= width() &&
                rect.height() <= height();
    }

    public boolean containsPoint(Point pt) {
        return containsXY(pt.x, pt.y);
    }

    public boolean contains(int x, int y) {
        return (MathUtils.inRange(x, left, right) &&
                MathUtils.inRange(y, top, bottom));
    }

    public Point topLeft() {
        return new Point(left, top);
    }

    public void moveTo(Point pt) {
        moveTo(pt.x, pt.y);
    }

    public void moveTo(int x, int y) {
        // Captures the size before setTopLeft moves the origin, because setSize rebuilds right and
        // bottom from the new left and top; e.g. X 2..5 moved to 10 becomes 10..13.
        int width = width();
        int height = height();
        setTopLeft(x, y);
        setSize(width, height);
    }

    public void offsetByPoint(Point pt) {
        offset(pt.x, pt.y);
    }

    public void offset(int xDelta, int yDelta) {
        setTopLeft(left + xDelta, top + yDelta);
        setBottomRight(right + xDelta, bottom + yDelta);
    }

    public void copyFrom(Rect2 other) {
        left = other.left;
        top = other.top;
        right = other.right;
        bottom = other.bottom;
    }

    public void copyToRectF(RectF otherRect) {
        // Copies the inclusive edges unchanged, so the RectF's right - left is one less than
        // width() here; e.g. X 0..9 gives a RectF width of 9.
        otherRect.left = left;
        otherRect.top = top;
        otherRect.right = right;
        otherRect.bottom = bottom;
    }

    /**
     * Sets the rectangle result to the intersection
     * of this rectangle and other
     *
     * @param other  another Rect2 to intersect with
     * @param result the result rectangle to populate
     * @return true if the result is valid
     */
    public boolean intersect(Rect2 other, Rect2 result) {
        // Takes the larger start and the smaller end on each axis; e.g. X 0..9 and X 5..20 give
        // 5..9. Disjoint inputs leave an inverted result, which isValid rejects, but result is
        // overwritten either way.
        result.setTopLeft(Math.max(other.left, left),
                Math.max(other.top, top));
        result.setBottomRight(Math.min(other.right, right),
                Math.min(other.bottom, bottom));
        return result.isValid();
    }

    /**
     * @return this Rect2 in human-readable form, showing left, right, top, and bottom
     */
    @Override
    public String toString() {
        return " X [" + left + " .. " + right + "]" +
                " Y [" + top + " .. " + bottom + "]" +
                " " + width() + "x" + height();
    }
}
