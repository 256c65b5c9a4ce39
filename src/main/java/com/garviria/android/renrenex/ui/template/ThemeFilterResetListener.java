/*
 * Click handler for the clear button in the theme filter dialog. It passes null to the view
 * model's category filter through p; the activity's theme observer then restores the default
 * themes label and deactivates the button. It then closes the sheet in the shared ObjectRef. The
 * category list is kept in a field.
 */
package com.garviria.android.renrenex.ui.template;

import android.view.View;

import com.garviria.android.lib.content.template.model.TemplateSearchRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

import kotlin.jvm.internal.Ref;

final class ThemeFilterResetListener implements View.OnClickListener {
    final TemplateFeedActivity activity;
    final Ref.ObjectRef dialogRef;
    final List categories;

    ThemeFilterResetListener(TemplateSearchRequest templateSearchRequest, TemplateFeedActivity activity, Ref.ObjectRef dialogRef, List categories, ThemeFilterSelectListener selectListener) {
        this.activity = activity;
        this.dialogRef = dialogRef;
        this.categories = categories;
    }

    @Override
    public final void onClick(View view) {
        TemplateFeedActivity.access$getFilteredListViewModel(this.activity).getCategoryFilter().p(null);
        // showCategoryFilterDialog stores the shown sheet in the ref's element after building
        // these listeners. A click inside the sheet therefore finds it set.
        BottomSheetDialog dialog = (BottomSheetDialog) this.dialogRef.element;
        dialog.dismiss();
    }
}
