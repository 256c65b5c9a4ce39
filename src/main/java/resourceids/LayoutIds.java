/*
 * Layout resource ids taken from R.layout, renamed to camelCase where the field name and the
 * layout name differ.
 */
package resourceids;

import com.garviria.renrenex.google_beta.R;

public final class LayoutIds {
    private LayoutIds() {}

    public static final int checkableImage = R.layout.checkable_image;
    public static final int item = R.layout.item;
    /**
     * photo_picker refers to the layout photo_picker_layout_ids, not to one named photo_picker.
     */
    public static final int photo_picker = R.layout.photo_picker_layout_ids;
    public static final int recycler_frame = R.layout.recycler_frame;
    public static final int seekBar = R.layout.seek_bar;
    public static final int slideshowPicker = R.layout.slideshow_picker;
    public static final int transitionItem = R.layout.transition_item;
    public static final int view_slideshow = R.layout.view_slideshow;
}
