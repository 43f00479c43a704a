/*
 * Plain 2D geometry used by the jigsaw: integer points for piece centers, anchors and spline
 * vertices, float points for the unit edge templates, and the distance between two points.
 */
package francois.pessaux.androjig.android;

public class Maths2d {
    // A point with integer coordinates.
    public static class Point {
        int x;
        int y;
    }

    // A point with float coordinates.
    public static class Fpoint {
        float fx;
        float fy;

        public Fpoint(float fx, float fy) {
            this.fx = fx;
            this.fy = fy;
        }
    }

    /**
     * Euclidean distance between two points.
     */
    public static float pointsDist(Point p1, Point p2) {
        float dx = p1.x - p2.x;
        float dy = p1.y - p2.y;
        return (float)Math.sqrt(dx * dx + dy * dy);
    }
}
