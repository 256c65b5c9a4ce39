/*
 * Square view that paints a photo grid through a PhotoGridDrawable, combining a layout model from
 * setModel with bitmaps pushed by an RxJava observable. The drawable is built in parseAttributes
 * during construction, onMeasure sizes it to the width-derived square, and onDraw delegates to it.
 * Bitmap subscriptions collect in a shared CompositeDisposable that dispose() tears down, so the
 * owner must call dispose() when the view is no longer used.
 */
package com.renrenex.editor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.garviria.android.renrenex.model.gson.CollageGridModel;
import com.renrenex.editor.view.drawable.PhotoGridDrawable;
import com.renrenex.editor.view.drawable.PhotoGridModel;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.rxkotlin.DisposableKt;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import resources.styleable.layout.LayoutViewStyleable;

public final class SquarePhotoGridCollageLayoutView extends View {
    private PhotoGridDrawable drawable;

    /**
     * Holds every subscription made by setBitmapMap; once disposed, it disposes any later-added
     * subscription at once, so setBitmapMap after dispose() has no effect.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public SquarePhotoGridCollageLayoutView(Context context, AttributeSet attrs) {
        // Delegates with defStyleAttr 0; the null check follows because this() must be the first
        // statement.
        this(context, attrs, 0);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    private final void parseAttributes(AttributeSet attrs) {
        int bgColor;
        int frameColor;
        int gap;
        int backgroundColor2;
        float frameWidth;
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, LayoutViewStyleable.attrs, 0, 0);
            frameWidth = ta.getDimension(LayoutViewStyleable.dimension, 0.0f);
            bgColor = ta.getColor(LayoutViewStyleable.backgroundColor, -1);
            gap = ta.getColor(LayoutViewStyleable.secondaryColor, -1);
            backgroundColor2 = ta.getColor(LayoutViewStyleable.primaryColor, -1);
            ta.recycle();
            // Same reordering as in the plain collage view: backgroundColor becomes the drawable's
            // first color, primaryColor the second and secondaryColor the third.
            frameColor = bgColor;
            bgColor = gap;
            gap = frameColor;
        } else {
            frameWidth = 0.0f;
            gap = -1;
            bgColor = -7829368;
            backgroundColor2 = -16777216;
        }
        // Placeholder empty grid model so the drawable exists before setModel supplies a real one.
        drawable = new PhotoGridDrawable(new PhotoGridModel(0, 0, new CollageGridModel(null, 0.0f, 0.0f, 0.0f, null, 31, null), null, 8, null), gap, backgroundColor2, bgColor, frameWidth);
    }

    public final void dispose() {
        // Cancels all bitmap subscriptions, and the composite cannot take new ones afterwards.
        disposables.dispose();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Intrinsics.checkParameterIsNotNull(canvas, "canvas");
        super.onDraw(canvas);
        PhotoGridDrawable photoGridDrawable = drawable;
        if (photoGridDrawable != null) {
            photoGridDrawable.draw(canvas);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mDrawable");
            throw null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        // The drawable is sized to the width spec, matching the square measurement above.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        PhotoGridDrawable drawable2 = drawable;
        if (drawable2 != null) {
            drawable2.setBounds(0, 0, size, size);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mDrawable");
            throw null;
        }
    }

    /**
     * Each call adds a new subscription without ending earlier ones, so several observables can
     * feed the same drawable until dispose(), and the last map emitted wins.
     */
    public final void setBitmapMap(Observable<Map<String, Bitmap>> bitmapMap) {
        Intrinsics.checkParameterIsNotNull(bitmapMap, "bitmapMap");
        // Each emission replaces the drawable's bitmaps and redraws; invalidate() must run on the
        // UI thread, so the observable has to emit there or be observed on it.
        Disposable disposable = bitmapMap.subscribe(new Consumer<Map<String, Bitmap>>() {
            @Override
            public void accept(Map<String, Bitmap> map) {
                PhotoGridDrawable photoGridDrawable = SquarePhotoGridCollageLayoutView.this.drawable;
                if (photoGridDrawable != null) {
                    Intrinsics.checkExpressionValueIsNotNull(map, "it");
                    photoGridDrawable.setBitmaps(map);
                    SquarePhotoGridCollageLayoutView.this.invalidate();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("mDrawable");
                throw null;
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(disposable, "bitmapMap.subscribe {\n  …   invalidate()\n        }");
        DisposableKt.addTo(disposable, disposables);
    }

    public final void setModel(PhotoGridModel model) {
        Intrinsics.checkParameterIsNotNull(model, "model");
        PhotoGridDrawable drawable2 = drawable;
        if (drawable2 != null) {
            // Unlike the bitmap callback, this uses postInvalidate, so it may be called from a
            // background thread.
            drawable2.setModel(model);
            postInvalidate();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mDrawable");
        throw null;
    }

    public SquarePhotoGridCollageLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Every construction path ends here, which ensures the drawable is set before measure,
        // draw or either setter runs.
        parseAttributes(attrs);
    }
}
