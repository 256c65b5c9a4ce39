/*
 * Holds three integer constants for chooser styles; the private constructor prevents creating
 * instances.
 */
package com.github.zawadz88.activitychooser;

/**
 * Resource ids of the activity chooser.
 */
public final class ChooserStyleIds {

    public static final int chooserTitleStyle = 2131952277;

    public static final int chooserButtonStyle = 2131952278;

    public static final int chooserDialogStyle = 2131952279;

    private ChooserStyleIds() {
    }
}
