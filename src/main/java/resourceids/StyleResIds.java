/*
 * Constant holder of two integer style ids; cannot be instantiated.
 */
package resourceids;

public final class StyleResIds {
    public static final int styleDefault = 2132017767;
    public static final int styleDialog = 2132017768;

    private StyleResIds() {}
}
