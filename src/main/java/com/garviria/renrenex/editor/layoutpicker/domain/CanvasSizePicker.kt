/*
 * Supplies the canvas size choices from the tool provider, broadcasts sizes the user picks and
 * publishes which entry should show as selected. Picks enter through emitCanvasSize and leave
 * through observeCanvasSizes, while selectIndexForRatio turns a size and a measured ratio into an
 * index that it pushes to the selected-index relay.
 */
package com.garviria.renrenex.editor.layoutpicker.domain

import app.tools.ToolProvider
import com.garviria.renrenex.editor.protocol.EditorMessage
import com.garviria.renrenex.model.CanvasSize
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import com.jakewharton.rxrelay2.BehaviorRelay

class CanvasSizePicker(canvasSizeProvider: ToolProvider) : EditorMessage {

    private val canvasSizeSubject = PublishSubject.create<CanvasSize>()
    val canvasSizes = canvasSizeProvider.tools

    private val selectedIndex = BehaviorRelay.create<Int>()
    fun selectedIndex(): BehaviorRelay<Int> = selectedIndex

    fun emitCanvasSize(canvasSize: CanvasSize) {
        canvasSizeSubject.onNext(canvasSize)
    }

    fun observeCanvasSizes(): Observable<CanvasSize> = canvasSizeSubject

    fun selectIndexForRatio(canvasSize: CanvasSize, ratio: Float) {
        // Try to match two ratios exactly first
        val selectedIndex = if (canvasSize.aspectRatio == ratio) {
            // An exact ratio match is resolved by label, so two sizes that share a ratio are still
            // told apart.
            canvasSizes.indexOfFirst { it.label == canvasSize.label }
        } else {
            canvasSizes.indexOfFirst { it.matchesRatio(ratio) }
        }

        // indexOfFirst yields -1 when no entry matches, and that -1 reaches subscribers unchanged.
        this.selectedIndex.accept(selectedIndex)
    }

    override fun start() {

    }

    override fun stop() {

    }
}
