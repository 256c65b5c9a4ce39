/*
 * Click listener that pushes "right" into the alignment subject of the MoreWidget it was built
 * with. A widget that is not a MoreWidget fails with ClassCastException on click.
 */
package com.garviria.android.textpicker;

import android.view.View;

import com.garviria.android.renrenex.model.widget.Widget;
import com.garviria.android.textpicker.widget.MoreWidget;

final class MorePickerView$AlignRightClickListener implements View.OnClickListener {
    final Widget widget;

    @Override
    public final void onClick(View it) {
        ((MoreWidget) this.widget).getAlignmentSubject()
                .onNext("right");
    }

    MorePickerView$AlignRightClickListener(Widget widget) {
        super();
        this.widget = widget;
    }
}
