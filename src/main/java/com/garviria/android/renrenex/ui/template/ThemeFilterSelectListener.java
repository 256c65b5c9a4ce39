/*
 * Row-selection callback for the theme filter dialog. The chosen request goes to the view model's
 * category filter through p; the activity's observer then sends a "theme" event with its title and
 * shows the title on the button. The sheet held in the shared ObjectRef is then dismissed.
 */
package com.garviria.android.renrenex.ui.template;

import com.garviria.android.lib.content.template.model.TemplateSearchRequest;
import com.garviria.android.renrenex.ui.template.adapter.TemplateCategoryAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import kotlin.jvm.internal.Ref;

public final class ThemeFilterSelectListener implements TemplateCategoryAdapter.Listener {
    final TemplateFeedActivity activity;
    final Ref.ObjectRef dialogRef;

    ThemeFilterSelectListener(TemplateFeedActivity activity, Ref.ObjectRef dialogRef) {
        this.activity = activity;
        this.dialogRef = dialogRef;
    }

    @Override
    public void onCategorySelected(TemplateSearchRequest filter) {
        TemplateFeedActivity.access$getFilteredListViewModel(this.activity).getCategoryFilter().p(filter);
        // Shares the ref with ThemeFilterResetListener, so selecting or clearing closes the same
        // sheet.
        BottomSheetDialog dialog = (BottomSheetDialog) this.dialogRef.element;
        dialog.dismiss();
    }
}
