/*
 * Exposes the layout resource ids that the layout picker inflates for its containers, items,
 * detail, footer, options and pickers, as int constants copied from the generated ids.
 */
package com.garviria.renrenex.editor.layoutpicker;

import com.garviria.renrenex.google_beta.R;

public final class LayoutPickerLayouts {
    private LayoutPickerLayouts() {}

    public static final int backgroundBundleItem = R.layout.background_bundle_item;
    public static final int collageThumbnailItem = R.layout.collage_thumbnail_item;
    public static final int decoratorItem = R.layout.decorator_item;
    public static final int fixedSizeGridItem = R.layout.fixed_size_grid_item;
    /**
     * This field, the next one, verticalGridItem and verticalFreeStyleGridItem point at resources
     * with one-letter names, so the field name is the only readable handle callers have for them.
     */
    public static final int collageOptionItem = R.layout.g;
    public static final int collageOptionCompactItem = R.layout.h;
    public static final int horizontalItem = R.layout.horizontal_item;
    public static final int itemGenerator = R.layout.item_generator;
    /**
     * This field, item_simple_click and standalone_background_picker keep their resource's snake
     * case name, while the other fields use camel case.
     */
    public static final int item_background_color = R.layout.item_background_color;
    public static final int item_simple_click = R.layout.item_simple_click;
    public static final int layoutPickerContainer = R.layout.layout_picker_container;
    public static final int layoutPickerItem = R.layout.layout_picker_item;
    public static final int layoutThumbnailItem = R.layout.layout_thumbnail_item;
    public static final int verticalGridItem = R.layout.n;
    public static final int verticalFreeStyleGridItem = R.layout.o;
    public static final int pickerDetail = R.layout.picker_detail;
    public static final int pickerFooter = R.layout.picker_footer;
    public static final int pickerOptions = R.layout.picker_options;
    public static final int standalone_background_picker = R.layout.standalone_background_picker;
    public static final int strategyPickerContainer = R.layout.strategy_picker_container;
    public static final int verticalItem = R.layout.vertical_item;
    public static final int viewAutoPicker = R.layout.view_auto_picker;
    public static final int viewCanvasSizePicker = R.layout.view_canvas_size_picker;
}
