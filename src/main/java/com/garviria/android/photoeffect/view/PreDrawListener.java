/*
 * Runs once, before the next draw after it is registered, when the crop view has its size: it
 * centers the crop size in the view, hands the offsets to the crop state, connects the crop rect
 * stream to a CropRectConsumer with those offsets, then removes itself.
 */
package com.garviria.android.photoeffect.view;

import android.view.View;
import android.view.ViewTreeObserver;

import com.garviria.android.photoeffect.model.crop.CropPreviewState;
import com.garviria.common.CBSize;

import io.reactivex.schedulers.Schedulers;

public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final View view;
    final ViewTreeObserver vto;
    final ImageCropView cropView;
    final CropPreviewState cropWidget;

    @Override
    public boolean onPreDraw() {
        // Center the crop area in the view and follow the crop rect updates.
        CBSize cropSize = cropWidget.getCropSize();
        // Example: width 1080 and crop width 1000 give offsetX 40; a crop wider than the view
        // gives a negative offset.
        int offsetX = (cropView.getWidth() - cropSize.getWidth()) / 2;
        int offsetY = (cropView.getHeight() - cropSize.getHeight()) / 2;
        cropWidget.setOffsetX(offsetX);
        cropWidget.setOffsetY(offsetY);
        cropWidget.getCropRectStream()
                .H0(Schedulers.single())
                .i1(new CropRectConsumer(offsetX, offsetY, this));
        ViewTreeObserver vto = this.vto;
        // A ViewTreeObserver that is no longer alive throws on use, so removal then goes through
        // the view's current observer.
        if (vto.isAlive()) {
            this.vto.removeOnPreDrawListener(this);
        } else {
            view.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        return true;
    }

    public PreDrawListener(View view, ViewTreeObserver vto, ImageCropView cropView, CropPreviewState cropWidget) {
        this.view = view;
        this.vto = vto;
        this.cropView = cropView;
        this.cropWidget = cropWidget;
    }
}
