/*
 * Card view whose height always follows its width, giving a square card for any parent width.
 */
package com.renrenex.editor.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import kotlin.jvm.internal.Intrinsics;

public final class SquareCardView extends CardView {

    public SquareCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The null check comes after super because a Java constructor must call super first, so a
        // null context has already reached CardView.
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    // Uses the width spec for both dimensions to keep the card square.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public SquareCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }
}
