/*
 * Holds a single integer layout id constant; cannot be instantiated.
 */
package resourceids2;

public final class LayoutResIds {
    public static final int layoutItem = 2131558481;

    private LayoutResIds() {}
}
