/*
 * Immutable integer x/y pair built through of(). ORIGIN is a shared (0, 0) instance.
 */
package app.drawing;

public class Point2i {

    public static final Point2i ORIGIN = new Point2i(0, 0);

    public final int x;
    public final int y;

    private Point2i(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static Point2i of(int x, int y) {
        return new Point2i(x, y);
    }
}
