/*
 * Abstract Epoxy base for a free-style grid cell. Package-level fields hold a selected flag, a
 * width and height and a click listener, and bind copies them onto the GridThumbView in the
 * verticalFreeStyleGridItem layout.
 */
package com.garviria.renrenex.editor.layoutpicker.view.grid;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.garviria.common.CBSize;
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerIds;
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerLayouts;

public abstract class VerticalFreeStyleGridBaseModel extends EpoxyModel<View> {
    boolean selected;
    int width;
    int height;
    View.OnClickListener clickListener;

    @Override
    public void bind(View view) {
        // There is no null check, so the layout from getDefaultLayout() must contain the LayoutPickerIds.gridThumbView view
        // or binding throws.
        GridThumbView gridThumbView = view.findViewById(LayoutPickerIds.gridThumbView);
        gridThumbView.setSize(new CBSize(width, height));
        // Calling requestLayout after setSize asks Android to measure the view again with the new
        // size.
        gridThumbView.requestLayout();
        gridThumbView.setChecked(selected);
        gridThumbView.refresh(false);
        // A null listener clears any listener left on a recycled view from an earlier bind.
        view.setOnClickListener(clickListener);
    }

    @Override
    protected int getDefaultLayout() {
        return LayoutPickerLayouts.verticalFreeStyleGridItem;
    }
}
