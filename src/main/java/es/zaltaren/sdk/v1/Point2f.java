/*
 * Stores an immutable 2D point, narrowing the double inputs to float. It provides the Euclidean
 * distance, plus equality and hashing on the exact float bits.
 */
package es.zaltaren.sdk.v1;

/**
 * A point of a floor map in metres (legacy API).
 */
public class Point2f {

    protected final float x;
    protected final float y;

    public Point2f(double x, double y) {
        this.x = (float) x;
        this.y = (float) y;
    }

    public final float getX() {
        return x;
    }

    public final float getY() {
        return y;
    }

    public final float distanceTo(Point2f other) {
        return dist(this, other);
    }

    /**
     * Math.hypot of the coordinate differences. For example, (0,0) to (3,4) gives 5.
     */
    public static float dist(Point2f a, Point2f b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means a Point2f never equals a ZaltarenFloorPoint with the same x and
        // y.
        if (o == null || getClass() != o.getClass()) return false;
        Point2f that = (Point2f) o;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, which matches
        // the floatToIntBits values in hashCode.
        return Float.compare(that.x, x) == 0 && Float.compare(that.y, y) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
    }

    @Override
    public String toString() {
        return "Point2f{x=" + x + ", y=" + y + '}';
    }
}
