/*
 * Holds two named integer identifier constants; instantiation is blocked by the private
 * constructor.
 */
package app.resources2;

public final class StringIds {

    public static final int
        STRING_TITLE = 2131231821,
        STRING_MESSAGE = 2131231847;

    private StringIds() {
    }
}
