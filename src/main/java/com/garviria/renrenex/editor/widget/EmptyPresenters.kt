/*
 * Shared no-op lifecycle objects for callers that need a presenter but have nothing to start or
 * stop.
 */
package com.garviria.renrenex.editor.widget

import collage.CollageScrap
import com.garviria.renrenex.editor.protocol.EditorMessage

/**
 * Empty presenters that do nothing on start and stop.
 */
object EmptyPresenters {
    @JvmField
    val emptyPresenter: CollageScrap = object : CollageScrap {
        override fun start() {}

        override fun stop() {}
    }

    val emptyEditorPresenter: EditorMessage = object : EditorMessage {
        override fun start() {}

        override fun stop() {}
    }

    /**
     * This is a separate instance from emptyPresenter with the same no-op behaviour.
     */
    @JvmField
    val emptyLifecycle: CollageScrap = object : CollageScrap {
        override fun start() {}

        override fun stop() {}
    }
}
