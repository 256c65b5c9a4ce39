package com.github.zawadz88.activitychooser;

/**
 * Resource id of the activity chooser.
 */
public final class ChooserLayoutIds {

    /**
     * Compile-time constant inlined by callers; they must rebuild when it changes.
     */
    public static final int chooserLayout = 2131427378;

    private ChooserLayoutIds() {
    }
}
