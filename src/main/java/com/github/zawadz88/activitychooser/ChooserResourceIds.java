package com.github.zawadz88.activitychooser;

/**
 * Resource ids of the activity chooser.
 */
public final class ChooserResourceIds {

    /**
     * Compile-time constants: callers inline them and need rebuilding after any change.
     */
    public static final int chooserItemLayout = 2131558459;

    public static final int chooserListLayout = 2131558629;

    private ChooserResourceIds() {
    }
}
