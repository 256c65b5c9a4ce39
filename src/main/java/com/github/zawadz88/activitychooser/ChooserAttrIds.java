package com.github.zawadz88.activitychooser;

/**
 * Resource ids of the activity chooser.
 */
public final class ChooserAttrIds {

    /**
     * Compile-time constants: callers inline them and need rebuilding after any change.
     */
    public static final int chooserStyleAttr = 2130969493;

    public static final int chooserThemeAttr = 2130969938;

    private ChooserAttrIds() {
    }
}
