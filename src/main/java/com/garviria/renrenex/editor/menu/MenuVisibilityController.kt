package com.garviria.renrenex.editor.menu

import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.touch.CTouchEvent
import com.garviria.renrenex.touch.timedGesture
import com.garviria.util.rxutil.subscribeWithLifetime
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * In charge of making menu invisible from intimate user interactions (e.g. during drag, pinch...etc),
 * otherwise making menu visible.
 *
 * @param drasaLorWidget The editor the menu is going to control its visibility.
 * @param lifetime The time point gesture should be no longer tracked.
 * @param gestures The gestures the editor is tracking.
 */
class MenuVisibilityController(
    private val drasaLorWidget: DrasaLorWidget,
    private val lifetime: Completable,
    gestures: Observable<Observable<CTouchEvent>>
) {

    /**
     * switchMap drops the previous gesture's timer when a new gesture starts, and take(1) hides
     * the menu at most once per gesture, when timedGesture first emits true.
     */
    init {
        /**
         * Action menu and page indicator visibility controlling.
         */
        gestures
            .switchMap { gesture ->
                gesture.timedGesture()
                    .filter { it }
                    .take(1)
            }
            .subscribeWithLifetime(lifetime) {
                drasaLorWidget.actionMenu.startEvents.onNext(false)
                // The page indicator is left alone while its lock is held; the action menu is
                // always updated.
                if(!drasaLorWidget.pageIndicatorLock.isLocked)
                    drasaLorWidget.pageIndicator.enabledRelay.set(false)
            }

        // Shows the menu when a gesture completes. A gesture with no events emits nothing here,
        // and one replaced by a newer gesture before completing is dropped by switchMap.
        gestures
            .switchMap { it.lastElement().toObservable() }
            .subscribeWithLifetime(lifetime) {
                drasaLorWidget.actionMenu.startEvents.onNext(true)
                if(!drasaLorWidget.pageIndicatorLock.isLocked)
                    drasaLorWidget.pageIndicator.enabledRelay.set(true)
            }
    }
}
