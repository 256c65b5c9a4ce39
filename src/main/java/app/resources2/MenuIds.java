/*
 * Groups three named integer identifier constants in a class that cannot be instantiated.
 */
package app.resources2;

public final class MenuIds {

    public static final int
        MENU_OPEN = 2131427417,
        MENU_SAVE = 2131427418,
        MENU_CLOSE = 2131427419;

    private MenuIds() {
    }
}
