/*
 * Defines a single named integer identifier; the private constructor prevents creating instances.
 */
package app.resources2;

public final class DrawableIds {
    public static final int
        DRAWABLE_ICON = 2131689489;

    private DrawableIds() {
    }
}
