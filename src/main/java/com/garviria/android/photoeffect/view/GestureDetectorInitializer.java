/*
 * Builds the ImageCropView's gesture detector when the lazy value is first read, bound to the main
 * looper and to the ViewConfiguration of the view's context.
 */
package com.garviria.android.photoeffect.view;

import android.os.Looper;
import android.view.ViewConfiguration;

import com.common.gesture.GestureDetector;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class GestureDetectorInitializer extends Lambda<GestureDetector> implements Function0<GestureDetector> {
    final ImageCropView cropView;

    @Override
    public final GestureDetector invoke() {
        Object marker = GestureDetector.Companion;
        Looper mainLooper = Looper.getMainLooper();
        ViewConfiguration viewConfiguration = ViewConfiguration.get(cropView.getContext());
        return new GestureDetector(mainLooper, viewConfiguration, 10.0F, 10.0F, -1.0F, -1.0F);
    }

    GestureDetectorInitializer(ImageCropView viewReceiver) {
        // Arity 0 matches Function0, whose invoke takes no arguments.
        super(0);
        this.cropView = viewReceiver;
    }
}
