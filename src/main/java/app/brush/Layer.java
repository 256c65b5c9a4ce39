package app.brush;

import android.graphics.RectF;
import android.os.Parcelable;

import java.util.List;

/**
 * Contract for layer instance, an ordered set of strokes.
 *
 */
public interface Layer extends Parcelable {
    /**
     * Add stroke to {@link Layer}.
     */
    void addStroke(Stroke stroke);

    /**
     * Get bounds of {@link Layer} contents.
     */
    RectF getBounds();

    /**
     * Get id of the {@link Layer}.
     */
    String getId();

    /**
     * Get count of strokes.
     */
    int getStrokeCount();

    /**
     * Set strokes.
     */
    void setStrokes(List<Stroke> strokes);

    /**
     * Clear layer.
     */
    void clear();

    /**
     * Get strokes.
     */
    List<Stroke> getStrokes();

    /**
     * Get stroke at position index.
     */
    Stroke getStroke(int index);

    /**
     * Clone of {@link Layer}.
     */
    Layer clone();

    /**
     * Get height of {@link Layer}.
     */
    int getHeight();

    /**
     * Get width of {@link Layer}.
     */
    int getWidth();
}
