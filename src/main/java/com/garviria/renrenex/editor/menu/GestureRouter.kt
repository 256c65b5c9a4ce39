/*
 * Splits one stream of per-gesture touch streams into tap, drag, pinch, rotate and press subjects,
 * all relayed until the lifetime Completable ends. Separately, it samples at most one gesture per
 * 300 ms. On that gesture's first event it snapshots editor state into sessionActive and isIdle.
 * When it reports done, scrap selections are cleared, and Redo events clear them too. Subclasses
 * wrap streams in menuNotOpened to drop events while a widget is active now or was at the sampled
 * gesture's start.
 */
package com.garviria.renrenex.editor.menu

import com.garviria.renrenex.editor.gesture.dragGestures
import com.garviria.renrenex.editor.gesture.pinchGestures
import com.garviria.renrenex.editor.gesture.pressGestures
import com.garviria.renrenex.editor.gesture.rotateGestures
import com.garviria.renrenex.editor.gesture.tapGestures
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.touch.CTouchEvent
import com.garviria.renrenex.touch.Press
import com.garviria.renrenex.touch.doneStates
import com.garviria.util.rxutil.relayUntil
import com.garviria.util.rxutil.subscribeOnceUntil
import com.garviria.util.rxutil.subscribeUntil
import domain.event.DomainEvent
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

/**
 * Gesture router that tracks gesture session state and routes tap,
 * drag, pinch, rotate and press gesture streams.
 */
open class GestureRouter(
    private val drasaLorWidget: DrasaLorWidget,
    lifetime: Completable,
    gestures: Observable<Observable<CTouchEvent>>,
) {
    /**
     * Each element is one gesture's own event stream; as PublishSubjects they replay nothing, so
     * subscribers see only later gestures.
     */
    val tapSubject = PublishSubject.create<Observable<CTouchEvent>>()
    val dragSubject = PublishSubject.create<Observable<CTouchEvent>>()
    val pinchSubject = PublishSubject.create<Observable<CTouchEvent>>()
    val rotateSubject = PublishSubject.create<Observable<CTouchEvent>>()
    val pressSubject = PublishSubject.create<Press>()

    /**
     * True only when, at the last sampled gesture start, the grid was unlocked, copy-paste was off
     * and the pin widget held no sticker; false before any gesture.
     */
    protected var isIdle: Boolean = false
        private set

    private var sessionActive: Boolean = false

    init {
        val collageProvider = drasaLorWidget.collageProvider
        tapGestures(gestures).relayUntil(lifetime, tapSubject)
        dragGestures(gestures, collageProvider).relayUntil(lifetime, dragSubject)
        pinchGestures(gestures).relayUntil(lifetime, pinchSubject)
        rotateGestures(gestures).relayUntil(lifetime, rotateSubject)
        pressGestures(gestures).relayUntil(lifetime, pressSubject)

        // throttleFirst keeps the first gesture and drops those starting within 300 ms after it,
        // e.g. gestures at 0, 200 and 350 ms update state only at 0 and 350.
        gestures.throttleFirst(300, TimeUnit.MILLISECONDS)
            .subscribeUntil(lifetime) {
                it.firstElement()
                    .subscribeOnceUntil(lifetime) { updateState() }

                it.doneStates()
                    .filter { isDoneGesture -> isDoneGesture }
                    .firstElement()
                    .subscribeOnceUntil(lifetime) { MenuScrapActions.clearAllScrapSelections(drasaLorWidget) }
            }

        drasaLorWidget.signalSubject
            .filter { it is DomainEvent.Redo }
            .subscribeUntil(lifetime) {
                MenuScrapActions.clearAllScrapSelections(drasaLorWidget)
            }
    }

    /**
     * Filter an observable to skip events while a gesture session or busy state is active.
     */
    protected fun <T> Observable<T>.menuNotOpened(): Observable<T> {
        return filter {
            !sessionActive && !drasaLorWidget.hasActiveWidget()
        }
    }

    private fun updateState() {
        sessionActive = drasaLorWidget.hasActiveWidget()

        // A missing grid widget counts as unlocked.
        val isGridLocked = drasaLorWidget.collageProvider.gridWidget.getValueOrNull()?.isGridLocked ?: false
        val isCopyPasteRunning = drasaLorWidget.copyPaste.isWidgetEnabled()
        val isPinWidgetBusy = drasaLorWidget.pinWidget.hasSticker()

        isIdle = !isGridLocked &&
                !isCopyPasteRunning &&
                !isPinWidgetBusy

        MenuScrapActions.clearAllScrapSelections(drasaLorWidget)
    }
}
