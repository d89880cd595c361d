package com.norletor.bindings.smartgraphictypes;

/**
 * Rectangle in document units, with double coordinates: left and top are the smaller x and y.
 * A rectangle whose left is not less than its right, or top not less than its bottom, is empty.
 */
public class RectD {
    public double left;
    public double top;
    public double right;
    public double bottom;

    public RectD() {
    }

    public RectD(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public RectD(RectD other) {
        this(other.left, other.top, other.right, other.bottom);
    }

    public double width() {
        return right - left;
    }

    public double height() {
        return bottom - top;
    }

    private boolean isEmpty() {
        return left >= right || top >= bottom;
    }

    public SizeD toSize() {
        return new SizeD(width(), height());
    }

    /**
     * Grows this rectangle to enclose other. An empty other changes nothing; an empty this
     * becomes other.
     */
    public void union(RectD other) {
        if (other.isEmpty()) {
            return;
        }
        if (isEmpty()) {
            set(other);
            return;
        }
        left = Math.min(left, other.left);
        top = Math.min(top, other.top);
        right = Math.max(right, other.right);
        bottom = Math.max(bottom, other.bottom);
    }

    /**
     * Whether the two rectangles overlap (touching edges do not).
     */
    public boolean intersects(RectD other) {
        return left < other.right && other.left < right && top < other.bottom && other.top < bottom;
    }

    /**
     * If the rectangles overlap, shrinks this one to the overlap and returns true; otherwise
     * leaves it as it is and returns false.
     */
    public boolean intersect(RectD other) {
        if (!intersects(other)) {
            return false;
        }
        left = Math.max(left, other.left);
        top = Math.max(top, other.top);
        right = Math.min(right, other.right);
        bottom = Math.min(bottom, other.bottom);
        return true;
    }

    private void set(RectD other) {
        left = other.left;
        top = other.top;
        right = other.right;
        bottom = other.bottom;
    }
}
