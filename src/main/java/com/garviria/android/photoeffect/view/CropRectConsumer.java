/*
 * Takes each crop rect, shifts it by the offsets that center the crop area in the ImageCropView,
 * stores the four shifted edges in that view and asks for a redraw.
 */
package com.garviria.android.photoeffect.view;

import com.garviria.common.CBRect;

import io.reactivex.functions.Consumer;

final class CropRectConsumer<T> implements Consumer<CBRect> {
    final int offsetX;
    final int offsetY;
    final PreDrawListener listener;

    @Override
    public final void accept(CBRect cropRect) {
        // Example: offsetX 40 turns a rect left edge of 10 into a view left edge of 50.
        ImageCropView.setCropLeft(listener.cropView, cropRect.getLeft() + offsetX);
        ImageCropView.setCropRight(listener.cropView, cropRect.getRight() + offsetX);
        ImageCropView.setCropTop(listener.cropView, cropRect.getTop() + offsetY);
        ImageCropView.setCropBottom(listener.cropView, cropRect.getBottom() + offsetY);
        // postInvalidate, unlike invalidate, may be called off the UI thread.
        listener.cropView.postInvalidate();
    }

    CropRectConsumer(int offsetX, int offsetY, PreDrawListener listener) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.listener = listener;
    }
}
