package com.garviria.renrenex.multipage;

import com.garviria.renrenex.google_beta.R;

/**
 * Drawable ids of the editor's quick-action menu: a is the add-photos item, b the effects item.
 */
public final class MultipageIcons {
    private MultipageIcons() {}

    public static final int a = R.drawable.view_multipage_add_photos;
    public static final int b = R.drawable.view_multipage_effects;
}
