/*
 * Forwards each gesture event from the crop view's stream to the crop state's own gesture
 * consumer, which is looked up again for every event; its exceptions pass through.
 */
package com.garviria.android.photoeffect.view;

import com.garviria.android.photoeffect.model.crop.CropPreviewState;
import com.common.gesture.rx.GestureEvent;

import io.reactivex.functions.Consumer;

final class GestureEventConsumer<T> implements Consumer<GestureEvent> {
    final CropPreviewState cropWidget;

    @Override
    public final void accept(GestureEvent gestureEvent) throws Exception {
        cropWidget.getGestureConsumer().accept(gestureEvent);
    }

    GestureEventConsumer(CropPreviewState state) {
        this.cropWidget = state;
    }
}
