/*
 * Abstract Epoxy base for a collage grid cell. Besides the selected flag, size and click listener
 * it keeps a border color and a CollageGridModel, and bind pushes all of them onto the
 * GridThumbView in the verticalGridItem layout.
 */
package com.garviria.renrenex.editor.layoutpicker.view.grid;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.garviria.common.CBSize;
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerIds;
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerLayouts;
import com.garviria.renrenex.model.collage.CollageGridModel;

public abstract class VerticalGridBaseModel extends EpoxyModel<View> {
    boolean selected;
    int borderColor;
    CollageGridModel grid;
    int width;
    int height;
    View.OnClickListener clickListener;

    @Override
    public void bind(View view) {
        // As in the free-style base, the layout from getDefaultLayout() must hold the LayoutPickerIds.gridThumbView view.
        GridThumbView gridThumbView = view.findViewById(LayoutPickerIds.gridThumbView);
        gridThumbView.setSize(new CBSize(width, height));
        gridThumbView.requestLayout();
        gridThumbView.setChecked(selected);
        // The border color reaches the view only through setDebugStrokeColor.
        gridThumbView.setDebugStrokeColor(borderColor);
        // setGrid receives the same width and height that setSize got above, so the grid and the
        // cell are laid out at one size.
        gridThumbView.setGrid(grid, width, height);
        gridThumbView.refresh(false);
        view.setOnClickListener(clickListener);
    }

    @Override
    protected int getDefaultLayout() {
        return LayoutPickerLayouts.verticalGridItem;
    }
}
