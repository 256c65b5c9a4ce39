/*
 * A CheckedTextView whose height is measured under the same constraint as its width.
 */
package com.garviria.renrenex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

public class SquaredCheckedTextView extends CheckedTextView {
    public SquaredCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquaredCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec makes an exact width of 96 px produce a 96 by
        // 96 view.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
