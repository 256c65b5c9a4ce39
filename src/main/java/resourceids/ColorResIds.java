/*
 * Constant holder of three integer ids; private constructor prevents instances.
 */
package resourceids;

public final class ColorResIds {
    public static final int colorSwatchA = 2131100426;
    public static final int colorSwatchB = 2131100428;
    public static final int colorSwatchC = 2131100503;

    private ColorResIds() {}
}
