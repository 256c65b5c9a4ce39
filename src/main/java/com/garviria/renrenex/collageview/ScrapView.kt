package com.garviria.renrenex.collageview

import android.graphics.Canvas
import com.garviria.renrenex.editor.widget.ScrapWidget
import io.reactivex.subjects.PublishSubject

interface ScrapView<out WIDGET : ScrapWidget> {

    val scrapWidget: WIDGET
    val id: String get() = scrapWidget.scrapId
    /**
     * PublishSubject delivers only to current subscribers; a notifyChanged call made before anyone
     * subscribes is lost.
     */
    val changeSubject: PublishSubject<Unit>

    fun onAttached()

    fun notifyChanged() {
        changeSubject.onNext(Unit)
    }

    fun isLoaded(): Boolean

    fun drawBelow(canvas: Canvas)
    fun drawAbove(canvas: Canvas)
}
