/*
 * Hides the editor's copy-paste state when the panel is quit.
 */
package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.touch.CTouchEvent
import io.reactivex.Observable

/**
 *  [QuitPanelHandler] clears the copy paste states
 */
internal class QuitPanelHandler(private val widget: DrasaLorWidget) : (Observable<CTouchEvent>) -> Unit {
    override operator fun invoke(it: Observable<CTouchEvent>) {
        quitPanel(it)
    }

    /**
     * The hide happens directly on invoke; no events from the stream are awaited.
     */
    private fun quitPanel(events: Observable<CTouchEvent>) {
        widget.copyPaste.hide()
    }
}
