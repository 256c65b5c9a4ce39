package app.brush;

/**
 * Contract for listener on shape item changes.
 *
 */
public interface ShapeListener {
    /**
     * Called with the index of the changed item and its shape.
     */
    void onItemChanged(int index, Shape stroke);
}
