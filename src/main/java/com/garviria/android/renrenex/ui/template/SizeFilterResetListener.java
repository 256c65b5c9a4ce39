/*
 * Click handler for the clear button in the size filter dialog. It passes null to the view model's
 * size filter through p; for null, the activity's size observer restores the default label. It
 * then closes the dialog stored in the shared ObjectRef.
 */
package com.garviria.android.renrenex.ui.template;

import android.view.View;

import com.garviria.android.lib.content.template.domain.TemplateSizeFilter;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import kotlin.jvm.internal.Ref;

final class SizeFilterResetListener implements View.OnClickListener {
    final TemplateFeedActivity activity;
    final Ref.ObjectRef dialogRef;

    SizeFilterResetListener(TemplateSizeFilter templateSizeFilter, TemplateFeedActivity activity, Ref.ObjectRef dialogRef, SizeFilterSelectListener selectListener) {
        this.activity = activity;
        this.dialogRef = dialogRef;
    }

    @Override
    public final void onClick(View view) {
        TemplateFeedActivity.access$getFilteredListViewModel(this.activity).getSizeFilter().p(null);
        // The element is set by showSizeFilterDialog right after the sheet is shown, before any
        // click on its content can happen.
        BottomSheetDialog dialog = (BottomSheetDialog) this.dialogRef.element;
        dialog.dismiss();
    }
}
