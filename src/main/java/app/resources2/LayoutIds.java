/*
 * Groups two named integer identifier constants; the private constructor prevents creating
 * instances.
 */
package app.resources2;

public final class LayoutIds {
    public static final int
            LAYOUT_MAIN = 2130968863,
            LAYOUT_DETAIL = 2130968896;

    private LayoutIds() {
    }
}
