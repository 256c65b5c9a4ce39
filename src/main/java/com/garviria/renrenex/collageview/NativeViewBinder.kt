/*
 * Abstract hook turning a widget and a scale stream into a ScrapView, or null.
 */
package com.garviria.renrenex.collageview

import com.garviria.renrenex.editor.widget.ScrapWidget
import io.reactivex.Observable

abstract class NativeViewBinder {

    abstract fun bindNativeView(widget: ScrapWidget, nativeViewScaleObservable: Observable<Float>): ScrapView<out ScrapWidget>?
}
