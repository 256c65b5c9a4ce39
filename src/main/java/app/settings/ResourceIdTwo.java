package app.settings;

/**
 * Class containing a single resource id.
 */
public final class ResourceIdTwo {
    /**
     * Compile-time constant; callers inline this value, so changing it requires recompiling them.
     */
    public static final int resourceId = 2131558858;
    private ResourceIdTwo() {}
}
