package app.brush;

/**
 * Contract defining a shape.
 *
 */
public interface Shape {

    /**
     * Check if shape is closed.
     */
    boolean isClosed();

    /**
     * Get a scaled copy of this shape.
     */
    Shape scaled(float depth);

    /**
     * Get the fill of this shape.
     */
    Stroke getFill();

    /**
     * Get count of sides.
     */
    int getSides();
}
