/*
 * Stores the four corners of an area and its floor number as public final fields, with a readable
 * toString. Corners are kept as passed in, and nothing orders them or checks that they form a
 * rectangle.
 */
package es.zaltaren.sdk.v1;

/**
 * The rectangle of a floor where an event counts as converted (legacy API).
 */
public class ZaltarenConversionArea {

    public final Point2f topRight;
    public final Point2f topLeft;
    public final Point2f bottomLeft;
    public final Point2f bottomRight;
    public final int floor;

    public ZaltarenConversionArea(Point2f topRight, Point2f topLeft, Point2f bottomLeft, Point2f bottomRight, int floor) {
        this.topRight = topRight;
        this.topLeft = topLeft;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
        this.floor = floor;
    }

    @Override
    public String toString() {
        return "ZaltarenConversionArea{topRight=" + topRight + ", topLeft=" + topLeft + ", bottomLeft=" + bottomLeft
                + ", bottomRight=" + bottomRight + ", floor=" + floor + '}';
    }
}
