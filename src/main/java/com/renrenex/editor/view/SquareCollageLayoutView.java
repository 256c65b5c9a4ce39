/*
 * Square view that paints a collage layout through a CollageLayoutDrawable built once from XML
 * attributes during construction. setModel swaps the layout and schedules a redraw, onMeasure
 * sizes the drawable to the measured square, and onDraw delegates painting to it. Both
 * constructors run parseAttributes, so the drawable exists before any measure, draw or setModel
 * call.
 */
package com.renrenex.editor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.renrenex.editor.view.drawable.CollageLayoutDrawable;
import com.renrenex.editor.view.drawable.CollageLayoutModel;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import resources.styleable.layout.LayoutViewStyleable;

public final class SquareCollageLayoutView extends View {

    /**
     * Assigned in parseAttributes and never replaced; later calls only change its model or bounds.
     */
    private CollageLayoutDrawable drawable;

    public SquareCollageLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        parseAttributes(attrs);
    }

    private final void parseAttributes(AttributeSet attrs) {
        int bgColor;
        int frameColor;
        int gap;
        int backgroundColor2;
        float frameWidth;
        // Without attributes, fixed color ints are used and the frame width is zero.
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, LayoutViewStyleable.attrs, 0, 0);
            frameWidth = ta.getDimension(LayoutViewStyleable.dimension, 0.0f);
            // Each getColor falls back to -1 when that attribute is missing from the XML.
            bgColor = ta.getColor(LayoutViewStyleable.backgroundColor, -1);
            gap = ta.getColor(LayoutViewStyleable.secondaryColor, -1);
            backgroundColor2 = ta.getColor(LayoutViewStyleable.primaryColor, -1);
            ta.recycle();
            // These lines reorder the values: the drawable's first color gets the backgroundColor
            // attribute, the second gets primaryColor and the third gets secondaryColor; for
            // example backgroundColor A and secondaryColor B end as gap=A and bgColor=B.
            frameColor = bgColor;
            bgColor = gap;
            gap = frameColor;
        } else {
            frameWidth = 0.0f;
            gap = -1;
            bgColor = -7829368;
            backgroundColor2 = -16777216;
        }
        // Starts with an empty model, built from an empty string, two zeros and an empty list,
        // which setModel later replaces.
        drawable = new CollageLayoutDrawable(new CollageLayoutModel("", 0, 0, CollectionsKt.emptyList()), gap, backgroundColor2, bgColor, frameWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Intrinsics.checkParameterIsNotNull(canvas, "canvas");
        super.onDraw(canvas);
        CollageLayoutDrawable drawable = this.drawable;
        // Unreachable after construction because parseAttributes always assigns the drawable.
        if (drawable == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mDrawable");
            throw null;
        }
        drawable.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec twice makes the height equal the width; for an exact 300 px width
        // the drawable bounds become 0,0,300,300.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        Drawable drawable = this.drawable;
        if (drawable != null) {
            drawable.setBounds(0, 0, size, size);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mDrawable");
            throw null;
        }
    }

    public final void setModel(CollageLayoutModel model) {
        Intrinsics.checkParameterIsNotNull(model, "model");
        CollageLayoutDrawable drawable = this.drawable;
        if (drawable != null) {
            drawable.setModel(model);
            // postInvalidate lets this be called off the UI thread, because the redraw is queued
            // to the UI thread.
            postInvalidate();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mDrawable");
        throw null;
    }

    public SquareCollageLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        parseAttributes(attrs);
    }
}
