/*
 * Lets the superclass measure from the given specs, then replaces the result so the measured width
 * is used for both sides.
 */
package com.garviria.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view whose height always equals its measured width.
 */
public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        // Whatever height the height spec asked for is dropped; a measured width of 300 gives a
        // 300 by 300 view.
        setMeasuredDimension(measuredWidth, measuredWidth);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
