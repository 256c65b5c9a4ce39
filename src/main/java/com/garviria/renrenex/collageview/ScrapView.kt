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

    fun onDetached()

    fun notifyChanged() {
        changeSubject.onNext(Unit)
    }

    /**
     * Asks for a redraw: the collage view listening to [changeSubject] redraws.
     */
    fun invalidate() {
        notifyChanged()
    }

    val isLoaded: Boolean

    /**
     * Draws the scrap as it is saved: without the editor's outline and highlight.
     */
    fun draw(canvas: Canvas) {
        drawBelow(canvas)
    }

    fun drawBelow(canvas: Canvas)
    fun drawAbove(canvas: Canvas)
}
