package es.zaltaren.sdk.model.cartography;

/**
 * A circular area: a centre point and a radius in metres.
 */
public class Circle {

    private final Point center;
    private final float radius;

    public Circle(Point center, float radius) {
        this.center = center;
        this.radius = radius;
    }

    @Override
    public String toString() {
        return "Circle{center=" + center + ", radius=" + radius + '}';
    }
}
