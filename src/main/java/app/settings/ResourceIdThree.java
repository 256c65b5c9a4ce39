package app.settings;

/**
 * Class containing a single resource id.
 */
public final class ResourceIdThree {
    /**
     * Compile-time constant; callers inline this value, so changing it requires recompiling them.
     */
    public static final int resourceId = 2131952441;
    private ResourceIdThree() {}
}
