/*
 * Exposes view ids from the generated R class as constants with plain static names.
 */
package com.garviria.android.renrenex.res.ids;

import com.garviria.renrenex.google_beta.R;

public final class ViewIds {
    private ViewIds() {}

    public static final int borderSeekBar = R.id.borderSeekBar;
    public static final int firstButton = R.id.firstButton;
    public static final int secondButton = R.id.secondButton;
}
