/*
 * Dismiss callback attached to every filter bottom sheet. It clears the selected state that
 * showFilterDialog put on the tapped filter button, so the button stops looking pressed however
 * the sheet closes.
 */
package com.garviria.android.renrenex.ui.template;

import android.content.DialogInterface;
import android.view.View;

final class FilterDismissListener implements DialogInterface.OnDismissListener {
    final View contentView;
    final View anchorView;

    FilterDismissListener(View contentView, View anchorView) {
        this.contentView = contentView;
        this.anchorView = anchorView;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.anchorView.setSelected(false);
    }
}
