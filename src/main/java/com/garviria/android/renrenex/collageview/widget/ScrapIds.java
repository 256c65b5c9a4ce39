/*
 * Exposes the app's view id named of to this package.
 */
package com.garviria.android.renrenex.collageview.widget;

import com.garviria.renrenex.google_beta.R;

public final class ScrapIds {
    private ScrapIds() {}

    public static final int of = R.id.of;
}
