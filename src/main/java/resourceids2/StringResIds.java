/*
 * Holds two integer string id constants; cannot be instantiated.
 */
package resourceids2;

public final class StringResIds {
    public static final int stringPrimary = 2131099673;
    public static final int stringSecondary = 2131100424;

    private StringResIds() {}
}
