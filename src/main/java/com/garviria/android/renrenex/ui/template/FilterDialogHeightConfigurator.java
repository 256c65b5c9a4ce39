/*
 * Layout-params callback that sizes the theme filter dialog's content area against the device
 * screen.
 */
package com.garviria.android.renrenex.ui.template;

import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.res.ResourcesCompat;

import com.garviria.renrenex.google_beta.R;
import com.renrenex.util.ScreenUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class FilterDialogHeightConfigurator extends Lambda implements Function1 {
    final View contentView;

    FilterDialogHeightConfigurator(View contentView) {
        super(1);
        this.contentView = contentView;
    }

    @Override
    public Object invoke(Object obj) {
        // The argument is cast to FrameLayout.LayoutParams, so callers must hand in params of that
        // type. Unit is returned only to satisfy Function1.
        setHeight((FrameLayout.LayoutParams) obj);
        return Unit.INSTANCE;
    }

    // The dialog height is a fraction of the screen height.
    public final void setHeight(FrameLayout.LayoutParams params) {
        // The ratio comes from a float dimension resource read through the content view's
        // resources. Example: a ratio of 0.6 on a 2000-pixel screen gives 1200.0, and the int cast
        // truncates any fraction toward zero.
        params.height = (int) (ResourcesCompat.getFloat(this.contentView.getResources(), R.dimen.height_ratio_template_category_filter_dialog) * ScreenUtils.getScreenHeight());
    }
}
