/*
 * Holds two color resource id constants; the private constructor prevents instances.
 */
package account;

/**
 * Color resource ids.
 */

public final class ColorIds {

    public static final int colorPrimary = 2131099810;
    public static final int colorSecondary = 2131100503;

    private ColorIds() {

    }

}
