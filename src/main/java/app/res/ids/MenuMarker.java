/*
 * Holds four layout resource ids from R.layout; each field renames a snake_case layout to
 * camelCase.
 */
package app.res.ids;

import com.garviria.renrenex.google_beta.R;

public final class MenuMarker {
    private MenuMarker() {}

    public static final int checkableItem = R.layout.checkable_item;
    public static final int photoPicker = R.layout.photo_picker;
    public static final int squareImage = R.layout.square_image;
    public static final int switcherList = R.layout.switcher_list;
}
