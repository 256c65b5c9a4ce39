/*
 * Bundles a size value, an enabled flag and an event stream for shared use. Its start and stop do
 * nothing.
 */
package com.garviria.renrenex.editor.widget

import collage.CollageScrap
import com.garviria.util.rxutil.ValueSubject
import io.reactivex.subjects.PublishSubject

/**
 * Holds widget state signals.
 */
class WidgetStateHolder : CollageScrap {
    /**
     * Seeded values mean readers always find a size and a flag.
     */
    val sizeRelay = ValueSubject(PageChangedEvent(1, 1))
    val enabledRelay = ValueSubject(false)
    /**
     * Late subscribers miss events sent earlier.
     */
    val eventSubject = PublishSubject.create<Unit>()
    override fun start() {}
    override fun stop() {}
}
