/*
 * Shows a context menu for a scrap at the touch point by putting a CollageMenuPresenter into the
 * widget's currentWidget, either at once or after a delay. Subclasses supply the actions and react
 * to the chosen one. Each choice from the presenter's actionSubject goes through handleMenuAction,
 * which resets the collage state, applies the scrap limit to marker actions, sends events through
 * eventSender, and then hands the action to onMenuAction.
 */
package com.garviria.renrenex.editor.menu

import android.annotation.SuppressLint
import com.garviria.common.CBPointF
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.EmptyPresenters
import com.garviria.renrenex.editor.widget.ScrapWidget
import domain.event.DomainEvent
import io.reactivex.Single
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

abstract class ScrapContextMenu(
    private val drasaLorWidget: DrasaLorWidget,
    private val targetScrapWidget: ScrapWidget,
    private val touchPosition: CBPointF
) {

    @SuppressLint("CheckResult")
    fun delayStart(delay: Long = 300L) {
        val menuActions = createMenuActions()
        val menuPresenter =
            CollageMenuPresenter(menuActions, touchPosition, MenuStyle.CONTEXT)
        // The callable runs on subscribe, so the current widget switches to the empty lifecycle at
        // once. The menu presenter replaces it only after delay milliseconds, which is 300 by
        // default.
        Single.fromCallable {
            drasaLorWidget.currentWidget.value = EmptyPresenters.emptyLifecycle
        }.delay(delay, TimeUnit.MILLISECONDS)
            .subscribe(
                { drasaLorWidget.currentWidget.value = menuPresenter },
                ErrorIgnoringHandler.instance
            )
        menuPresenter.actionSubject.subscribe { this.handleMenuAction(it) }
    }

    protected abstract fun onMenuAction(menuAction: MenuAction)

    protected abstract fun createMenuActions(): List<MenuAction>

    @SuppressLint("CheckResult")
    fun showMenu() {
        val menuActions = createMenuActions()
        val menuPresenter =
            CollageMenuPresenter(menuActions, touchPosition, MenuStyle.CONTEXT)
        drasaLorWidget.currentWidget.value = menuPresenter
        menuPresenter.actionSubject.subscribe { this.handleMenuAction(it) }
    }

    private fun handleMenuAction(action: MenuAction) {
        // This runs before the limit check, so the collage state is reset even when a marker
        // action is refused.
        MenuScrapActions.resetCollageState(drasaLorWidget)

        // Marker actions are refused once the collage holds 50 scraps
        if (action is MarkerAction &&
            drasaLorWidget.collage.scraps.size >= 50
        ) {
            // A refused action is neither tracked nor passed to onMenuAction. For example, 50
            // scraps emits Cleared, while 49 lets the action proceed.
            drasaLorWidget.signalSubject.onNext(DomainEvent.Cleared)
        } else {
            trackMenuAction(action)
            onMenuAction(action)
        }
    }

    private fun trackMenuAction(action: MenuAction) {
        drasaLorWidget.eventSender.imageScrapMenu(
            action.label,
            targetScrapWidget.scrapType.typeName
        )
        // Bring-to-front sends a second event, tagged with the context-menu location, in addition
        // to the generic one.
        if (action == BringToFrontMenuItem) {
            drasaLorWidget.eventSender.bringScrapToFront(MenuLocation.CONTEXT_MENU.label)
        }
    }

    private class ErrorIgnoringHandler private constructor() : Consumer<Throwable> {

        companion object {
            val instance = ErrorIgnoringHandler()
        }

        /**
         * This discards any error from the delayed show, so the error is not routed to RxJava's
         * global error handler.
         */
        override fun accept(throwable: Throwable) {}
    }
}
