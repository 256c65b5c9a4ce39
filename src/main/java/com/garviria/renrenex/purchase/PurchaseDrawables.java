/*
 * Re-exports two drawable resource ids, icon_250 and icon_placeholder, from the app's generated R
 * class.
 */
package com.garviria.renrenex.purchase;

import com.garviria.renrenex.google_beta.R;

public final class PurchaseDrawables {
    private PurchaseDrawables() {}

    public static final int icon_250 = R.drawable.icon_250;
    public static final int icon_placeholder = R.drawable.icon_placeholder;
}
