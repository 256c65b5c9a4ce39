/*
 * Holds two layout resource ids as constants; no instances allowed.
 */
package app.ids;

/**
 * Class containing layout id's.
 */
public final class LayoutIds {

    public static final int layoutId = 2131558781;
    public static final int layoutAltId = 2131558786;

    private LayoutIds() {
    }
}
