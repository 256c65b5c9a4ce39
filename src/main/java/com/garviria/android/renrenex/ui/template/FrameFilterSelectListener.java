/*
 * Row-selection callback for the frame-count filter dialog. The chosen filter is passed to the
 * view model's frame filter through p, which the activity's observer reports and uses as the
 * label. The bottom sheet held in the shared ObjectRef is then dismissed.
 */
package com.garviria.android.renrenex.ui.template;

import com.garviria.android.lib.content.template.domain.TemplateFrameFilter;
import com.garviria.android.renrenex.ui.template.adapter.TemplateFrameAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import kotlin.jvm.internal.Ref;

public final class FrameFilterSelectListener implements TemplateFrameAdapter.Listener {
    final TemplateFeedActivity activity;
    final Ref.ObjectRef dialogRef;

    FrameFilterSelectListener(TemplateFeedActivity activity, Ref.ObjectRef dialogRef) {
        this.activity = activity;
        this.dialogRef = dialogRef;
    }

    @Override
    public void onFrameSelected(TemplateFrameFilter filter) {
        TemplateFeedActivity.access$getFilteredListViewModel(this.activity).getFrameFilter().p(filter);
        // The ObjectRef is created empty before the dialog exists. showPhotoFilterDialog fills it
        // with the shown sheet, so selections made in the sheet find it here.
        BottomSheetDialog dialog = (BottomSheetDialog) this.dialogRef.element;
        dialog.dismiss();
    }
}
