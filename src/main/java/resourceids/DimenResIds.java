/*
 * Constant holder of three integer dimension ids; the private constructor prevents instantiation.
 */
package resourceids;

public final class DimenResIds {
    public static final int dimenItemSize = 2131166240;
    public static final int dimenItemSpacing = 2131166241;
    public static final int dimenItemRadius = 2131166244;

    private DimenResIds() {}
}
