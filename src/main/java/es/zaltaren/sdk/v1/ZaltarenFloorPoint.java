/*
 * A Point2f that also carries a floor number. The floor joins equality and hashing, so equal
 * coordinates on different floors are distinct.
 */
package es.zaltaren.sdk.v1;

/**
 * A point of a floor map with its floor number (legacy API).
 */
public class ZaltarenFloorPoint extends Point2f {

    private final int floor;

    public ZaltarenFloorPoint(double x, double y, int floor) {
        super(x, y);
        this.floor = floor;
    }

    public final int getFloor() {
        return floor;
    }

    @Override
    public boolean equals(Object o) {
        // The cast cannot fail, because super.equals already required the same class.
        return super.equals(o) && floor == ((ZaltarenFloorPoint) o).floor;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + floor;
    }

    @Override
    public String toString() {
        return "ZaltarenFloorPoint{x=" + x + ", y=" + y + ", floor=" + floor + '}';
    }
}
