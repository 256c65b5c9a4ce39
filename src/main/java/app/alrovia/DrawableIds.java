package app.alrovia;

/**
 * A simple container for drawable resource ids.
 */
public final class DrawableIds {
    public static final int iconPrimary;
    public static final int iconSecondary;
    public static final int iconTertiary;

    static {
        iconPrimary = 2131231565;
        iconSecondary = 2131231574;
        iconTertiary = 2131231575;
    }

    private DrawableIds() {
        // NO-OP
    }
}
