/*
 * Row-selection callback for the size filter dialog. The chosen filter goes to the view model's
 * size filter through p, and the activity's observer then sends the analytics event and relabels
 * the button. The sheet held in the shared ObjectRef is then dismissed.
 */
package com.garviria.android.renrenex.ui.template;

import com.garviria.android.lib.content.template.domain.TemplateSizeFilter;
import com.garviria.android.renrenex.ui.template.adapter.TemplateSizeAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import kotlin.jvm.internal.Ref;

public final class SizeFilterSelectListener implements TemplateSizeAdapter.Listener {
    final TemplateFeedActivity activity;
    final Ref.ObjectRef dialogRef;

    SizeFilterSelectListener(TemplateFeedActivity activity, Ref.ObjectRef dialogRef) {
        this.activity = activity;
        this.dialogRef = dialogRef;
    }

    @Override
    public void onSizeSelected(TemplateSizeFilter filter) {
        TemplateFeedActivity.access$getFilteredListViewModel(this.activity).getSizeFilter().p(filter);
        // The ref is shared with SizeFilterResetListener, so either path closes the same sheet
        // once showSizeFilterDialog has stored it.
        BottomSheetDialog dialog = (BottomSheetDialog) this.dialogRef.element;
        dialog.dismiss();
    }
}
