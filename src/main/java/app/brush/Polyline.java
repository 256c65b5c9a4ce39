package app.brush;

import android.graphics.PointF;
import android.os.Parcelable;

import java.util.List;

/**
 * Contract for polyline instance, an ordered list of points.
 *
 */
public interface Polyline extends Parcelable {
    /**
     * Get instance of {@link Polyline} as list of {@link PointF}s.
     */
    List<PointF> getPoints();

    /**
     * Get origin of polyline.
     */
    PointF getOrigin();

    /**
     * Get count of points.
     */
    int getPointCount();

    /**
     * Get point at indicated position.
     */
    PointF getPointAt(int index);
}
