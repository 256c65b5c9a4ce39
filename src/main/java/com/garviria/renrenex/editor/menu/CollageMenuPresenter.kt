/*
 * Acts as a collage scrap that holds a fixed action list and anchor point for a menu. Callers can
 * emit actions through actionSubject, and stopping the scrap completes closeSignal.
 */
package com.garviria.renrenex.editor.menu

import collage.CollageScrap
import com.garviria.common.CBPointF
import com.garviria.util.config.EventAvailability
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.PublishSubject

class CollageMenuPresenter (
    private val menuActions: List<MenuAction>,
    private val menuPosition: CBPointF,
    private val menuStyle: MenuStyle
) : CollageScrap {

    val actionSubject: PublishSubject<MenuAction> = PublishSubject.create()
    val closeSignal: CompletableSubject = CompletableSubject.create()

    fun getActions(): List<MenuAction> {
        return menuActions
    }

    fun getPosition(): CBPointF {
        return menuPosition
    }

    fun isXmasEventEnabled(): Boolean {
        return EventAvailability.isBeforeEnd("event_xmas_assets_2023")
    }

    override fun start() {
        // do nothing...
    }

    override fun stop() {
        // A completed CompletableSubject stays completed, so only the first stop notifies current
        // subscribers, and later subscribers see completion at once.
        closeSignal.onComplete()
    }
}
