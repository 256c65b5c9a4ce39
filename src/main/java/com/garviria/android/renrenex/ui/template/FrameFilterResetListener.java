/*
 * Click handler for the clear button in the frame-count filter dialog. It passes null to the
 * filtered list view model's frame filter through p; for null, the activity's frame observer
 * restores the default label and deactivates the button. It then closes the dialog held in the
 * shared ObjectRef.
 */
package com.garviria.android.renrenex.ui.template;

import android.view.View;

import com.garviria.android.lib.content.template.domain.TemplateFrameFilter;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import kotlin.jvm.internal.Ref;

final class FrameFilterResetListener implements View.OnClickListener {
    final TemplateFeedActivity activity;
    final Ref.ObjectRef dialogRef;

    FrameFilterResetListener(TemplateFrameFilter templateFrameFilter, TemplateFeedActivity activity, Ref.ObjectRef dialogRef, FrameFilterSelectListener selectListener) {
        this.activity = activity;
        this.dialogRef = dialogRef;
    }

    @Override
    public final void onClick(View view) {
        TemplateFeedActivity.access$getFilteredListViewModel(this.activity).getFrameFilter().p(null);
        // The ref's element is the dialog that showPhotoFilterDialog stores once the sheet is
        // shown. A click can only arrive while that sheet is visible.
        BottomSheetDialog dialog = (BottomSheetDialog) this.dialogRef.element;
        dialog.dismiss();
    }
}
