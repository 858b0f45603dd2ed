/*
 * Plane geometry on PointF values, and wrapping of angles into [0, 360).
 */
package app.navigation;

import android.graphics.PointF;

public class PointMath
{

    public static float distance(PointF point1, PointF point2) {
        return (float) Math.sqrt(((point1.x - point2.x) * (point1.x - point2.x)) +
                ((point1.y - point2.y) * (point1.y - point2.y)));
    }

    public static float pointToLineDistance(PointF point, PointF lineStart, PointF lineEnd) {
        float A = lineStart.x - lineEnd.x;
        float B = lineStart.y - lineEnd.y;
        float C = (float) Math.sqrt(A * A + B * B);

        // Distance to the infinite line through both points: the magnitude of the cross product
        // divided by the line length C; if the two points coincide, C is 0 and the float result is
        // NaN or infinity.
        return Math.abs((point.x - lineEnd.x) * (lineStart.y - lineEnd.y)
                - (point.y - lineEnd.y) * (lineStart.x - lineEnd.x)) / C;
    }

    public static double normalizeAngle(double angle) {
        // Example: -30 becomes 330 and 725 becomes 5; each pass of a loop moves one full turn.
        while (angle < 0) {
            angle += 360;
        }
        while (angle >= 360) {
            angle -= 360;
        }
        return angle;
    }

    public static float normalizeAngleFloat(float angle) {
        while (angle < 0) {
            angle += 360;
        }
        while (angle >= 360) {
            angle -= 360;
        }
        return angle;
    }
}
