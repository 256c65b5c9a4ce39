package com.garviria.renrenex.multipage;

import com.garviria.renrenex.google_beta.R;

/**
 * Drawable ids of the editor's quick-action menu: the add-photos item and the effects item.
 */
public final class MultipageIcons {
    private MultipageIcons() {}

    public static final int addPhotos = R.drawable.view_multipage_add_photos;
    public static final int effects = R.drawable.view_multipage_effects;
}
