package app.settings;

/**
 * Class containing a single resource id.
 */
public final class ResourceIdOne {
    /**
     * Compile-time constant; callers inline this value, so changing it requires recompiling them.
     */
    public static final int resourceId = 2131363392;
    private ResourceIdOne() {}
}
