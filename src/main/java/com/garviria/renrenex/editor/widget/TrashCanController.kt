/*
 * Holds the trash can's display state and its square hit area, whose sides are the configured size
 * plus a margin on each side. containsPoint truncates coordinates to ints and always fails while
 * disabled. Between start and stop, a HIDE_LATER state that stays unchanged for 500 ms becomes
 * HIDE.
 */
package com.garviria.renrenex.editor.widget

import com.garviria.common.CBRect
import com.garviria.renrenex.editor.protocol.EditorDimension
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import com.garviria.util.rxutil.ValueSubject
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit

/**
 * trash can state and hit area; a HIDE_LATER state turns into HIDE after a short delay
 */
class TrashCanController : HitTestable {

    enum class TrashCanState {
        SHOW_OPEN,
        SHOW_CLOSED,
        HIDE_LATER,
        HIDE
    }

    val trashState = ValueSubject(TrashCanState.HIDE)
    var enabled = true
    var bounds: CBRect

    private val disposables = CompositeDisposable()
    /**
     * trash can size
     */
    private val size: Int

    private val margin: Int

    init {
        size = EditorEnvironment.environment.getDimension(EditorDimension.TrashCanSize).toInt()
        margin = EditorEnvironment.environment.getDimension(EditorDimension.TrashCanMargin).toInt()
        // Example: size 40 and margin 8 give a 56 by 56 rectangle at the origin.
        bounds = CBRect(0, 0, size + margin * 2, size + margin * 2)
    }

    override fun containsPoint(x: Float, y: Float): Boolean {
        return bounds.contains(x.toInt(), y.toInt()) && enabled
    }

    override fun start() {
        // Debounce restarts its timer on every new state, so a HIDE_LATER followed within 500 ms
        // by SHOW_OPEN never turns into HIDE.
        trashState.asObservable().debounce(500, TimeUnit.MILLISECONDS)
            .filter { it == TrashCanState.HIDE_LATER }
            .subscribe { trashState.setValue(TrashCanState.HIDE) }
            .addTo(disposables)
    }

    override fun stop() {
        // clear keeps the composite usable, so start can subscribe again.
        disposables.clear()
    }
}
