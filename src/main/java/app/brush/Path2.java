package app.brush;

import android.graphics.RectF;
import android.os.Parcelable;

import java.util.List;

/**
 * Contract for a path made of an ordered set of {@link Polyline}s.
 *
 */
public interface Path2 extends Parcelable {
    /**
     * Add {@link Polyline} to the {@link Path2} instance.
     */
    void addPoint(Polyline polyline);

    /**
     * Determine whether the {@link Polyline} is contained by the {@link Path2}
     * instance.
     */
    boolean containsPoint(Polyline polyline);

    /**
     * Get color of {@link Path2} instance.
     */
    int getColor();

    /**
     * Get area occupied by {@link Path2} instance.
     */
    RectF getBounds();

    /**
     * Get polylines of the {@link Path2} instance.
     */
    List<Polyline> getPoints();

    /**
     * Get width of line on this {@link Path2} instance.
     */
    float getWidth();

    /**
     * Get {@link Path2} for the given index.
     */
    Path2 subPath(int index);

    /**
     * Get closed state.
     */
    boolean isClosed();

    /**
     * Get polyline at indicated position.
     */
    Polyline getPoint(int index);

    /**
     * Get size.
     */
    int size();

    /**
     * Apply scale to create copy of path.
     */
    Path2 withScale(float factor);
}
