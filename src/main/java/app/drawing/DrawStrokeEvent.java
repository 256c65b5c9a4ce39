/*
 * Immutable event for one phase of a stroke. A start carries one stroke, an in-progress update
 * carries one stroke plus an offset, and a stop carries a list of strokes plus a model-changed
 * flag. Events are created only by the three static factories and the shared EMPTY instance, so
 * the flag combinations stay fixed.
 */
package app.drawing;

import java.util.Collections;
import java.util.List;

import app.brush.Stroke;

public class DrawStrokeEvent {

    /**
     * EMPTY has both flags false, as a stop event does, but strokes is null and from is 0, so code
     * reading strokes must handle null.
     */
    public static final DrawStrokeEvent EMPTY = new DrawStrokeEvent(false, false, null, 0, false);

    public final boolean justStart;

    public final boolean drawing;

    public final List<Stroke> strokes;

    public final int from;

    public final boolean isModelChanged;

    private DrawStrokeEvent(
            boolean justStart,
            boolean drawing,
            List<Stroke> strokes,
            int from,
            boolean isModelChanged
    ) {
        this.justStart = justStart;
        this.drawing = drawing;
        this.strokes = strokes;
        this.from = from;
        this.isModelChanged = isModelChanged;
    }

    /**
     * Only this factory sets drawing to true and passes from through. Start and stop events always
     * use 0 for from.
     */
    public static DrawStrokeEvent forDrawing(Stroke stroke, int from) {
        return new DrawStrokeEvent(false, true, Collections.singletonList(stroke), from, false);
    }

    public static DrawStrokeEvent forStart(Stroke stroke) {
        return new DrawStrokeEvent(true, false, Collections.singletonList(stroke), 0, false);
    }

    public static DrawStrokeEvent forStop(List<Stroke> strokes, boolean isModelChanged) {
        return new DrawStrokeEvent(false, false, strokes, 0, isModelChanged);
    }

    @Override
    public String toString() {
        return "DrawStrokeEvent{" +
                "justStart=" + justStart +
                ", drawing=" + drawing +
                ", stop=" + (!justStart && !drawing) +
                ", strokes=" + strokes +
                ", from=" + from +
                ", isModelChanged=" + isModelChanged +
                '}';
    }
}
