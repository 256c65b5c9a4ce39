/*
 * Holds one named integer identifier constant; the private constructor blocks instantiation.
 */
package app.resources2;

public final class ColorIds {
    public static final int
        COLOR_PRIMARY = 2131034120;

    private ColorIds() {
    }
}
