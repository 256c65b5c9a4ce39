/*
 * Holds one named integer identifier constant in a class that cannot be instantiated.
 */
package app.resources2;

public final class DimenIds {
    public static final int
        DIMEN_MARGIN = 2132018517;

    private DimenIds() {
    }
}
