/*
 * Holds two drawable resource ids as constants; the class cannot be instantiated.
 */
package app.ids;

/**
 * Class containing resource id's.
 */
public final class DrawableIds {

    public static final int drawableId = 2130968863;
    public static final int drawableAltId = 2130969592;

    private DrawableIds() {
    }
}
