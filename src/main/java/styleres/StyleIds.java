package styleres;

/**
 * A simple container for style resource ids.
 */
public final class StyleIds {
    public static final int styleDefault;
    public static final int styleSelected;
    public static final int styleDisabled;

    static {
        styleDefault = 2131952484;
        styleSelected = 2131952486;
        styleDisabled = 2131952806;
    }

    private StyleIds() {
        // NO-OP
    }
}
