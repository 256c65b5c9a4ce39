package app.brush;

import android.graphics.RectF;
import android.os.Parcelable;

import java.util.List;

/**
 * Contract for a path made of an ordered set of {@link Polyline}s.
 *
 */
public interface Stroke extends Parcelable {
    /**
     * Add {@link Polyline} to the {@link Stroke} instance.
     */
    void addPoint(Polyline polyline);

    /**
     * Determine whether the {@link Polyline} is contained by the {@link Stroke}
     * instance.
     */
    boolean containsPoint(Polyline polyline);

    /**
     * Get color of {@link Stroke} instance.
     */
    int getColor();

    /**
     * Get area occupied by {@link Stroke} instance.
     */
    RectF getBounds();

    /**
     * Get polylines of the {@link Stroke} instance.
     */
    List<Polyline> getPoints();

    /**
     * Get width of line on this {@link Stroke} instance.
     */
    float getWidth();

    /**
     * Get {@link Stroke} for the given index.
     */
    Stroke subPath(int index);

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
    Stroke withScale(float factor);
}
