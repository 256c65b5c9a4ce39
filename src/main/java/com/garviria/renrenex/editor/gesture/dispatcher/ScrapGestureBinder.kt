/*
 * Connects streams of touch gestures to the DrasaLorWidget editor. The gestures drive selection,
 * focus, the copy-paste widget, clearing the selection, transforms, rotation, text and slot
 * resizing, and deleting scraps. Each binder is an extension on
 * Observable<Observable<CTouchEvent>>. It narrows the outer stream with the gesture filters, reads
 * editor state at the moment a gesture passes, and calls one DrasaLorWidget method or starts a
 * gesture object. Every subscription goes through bindUntil with the globalLifeCycle the caller
 * passes. Several binders subscribe to the same receiver more than once, so each chain sees the
 * gestures on its own.
 */
package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.common.CBPointF
import collage.CollageScrap
import com.garviria.renrenex.editor.gesture.ScrapRotationGesture
import com.garviria.renrenex.editor.gesture.SlotResizeGesture
import com.garviria.renrenex.editor.gesture.toGestureTransforms
import com.garviria.renrenex.editor.gesture.bindWidget
import com.garviria.renrenex.editor.gesture.forWidgetClass
import com.garviria.renrenex.editor.gesture.gesturesWithCollage
import com.garviria.renrenex.editor.gesture.latestTouches
import com.garviria.renrenex.editor.gesture.mapReleasePoints
import com.garviria.renrenex.editor.gesture.toScrapWidget
import com.garviria.renrenex.editor.gesture.toTouchedWidget
import com.garviria.renrenex.editor.gesture.toTransform
import com.garviria.renrenex.editor.gesture.touchTargets
import com.garviria.renrenex.editor.gesture.whenClusterDownUp
import com.garviria.renrenex.editor.gesture.whenCollageTouched
import com.garviria.renrenex.editor.gesture.whenDeleteGesture
import com.garviria.renrenex.editor.gesture.whenDragged
import com.garviria.renrenex.editor.gesture.whenGesture
import com.garviria.renrenex.editor.gesture.whenGestureStarted
import com.garviria.renrenex.editor.gesture.whenHasTransform
import com.garviria.renrenex.editor.gesture.whenInsideCollage
import com.garviria.renrenex.editor.gesture.whenLongPressed
import com.garviria.renrenex.editor.gesture.whenOnScrap
import com.garviria.renrenex.editor.gesture.whenOneFingerDown
import com.garviria.renrenex.editor.gesture.whenOutsideScraps
import com.garviria.renrenex.editor.gesture.whenPressed
import com.garviria.renrenex.editor.gesture.whenSelected
import com.garviria.renrenex.editor.gesture.whenTapped
import com.garviria.renrenex.editor.gesture.whenTouched
import com.garviria.renrenex.editor.gesture.withScrapTransform
import com.garviria.renrenex.editor.model.TransformWithWidgets
import com.garviria.renrenex.editor.protocol.GestureHandler
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.MagicDotSensePresenter
import com.garviria.renrenex.editor.widget.TextHandleBarPresenter
import com.garviria.renrenex.editor.widget.CollageSlotController
import com.garviria.renrenex.editor.widget.WidgetStateHolder
import com.garviria.renrenex.editor.gesture.doubleTapStreams
import com.garviria.renrenex.editor.gesture.whenGestureStarted
import domain.event.DomainEvent
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.editor.widget.SlotWidget
import com.garviria.renrenex.editor.widget.VisibilityState
import com.garviria.renrenex.editor.widget.AutoHideable
import com.garviria.renrenex.touch.CTouchEvent
import com.garviria.renrenex.touch.CTouchTarget
import com.garviria.util.rxutil.bindUntil
import com.garviria.util.rxutil.filterWith
import com.garviria.util.rxutil.mapNotNull
import com.garviria.util.rxutil.pairWithLatest
import com.garviria.util.rxutil.skipRepeats
import com.garviria.util.rxutil.toUnit
import editor.contextmenu.ContextMenuHintController
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.CompletableSubject

/**
 * Has no instance members; every binder lives in the companion object. Each inner Observable is
 * treated as one gesture's run of touch events, and only its first event is inspected wherever
 * firstElement is used.
 */
abstract class ScrapGestureBinder : GestureHandler() {
    companion object {

        /**
         * Reduces one touch event to three flags, and a null target list yields all false. Only
         * the first ScrapWidget among the targets decides hasLockedScrap, through its scrap's
         * isFrozen, while the editing and slot flags look at every target. For example, targets
         * [SlotWidget, frozen ScrapWidget, editing ScrapWidget] give locked true, editing true and
         * slot true.
         */
        private fun touchStateOf(touches: CTouchEvent): ScrapTouchState {
            val targets: List<CTouchTarget> = touches.touchTargets()
                ?: return ScrapTouchState(false, false, false)
            val firstScrap = targets.firstOrNull { it is ScrapWidget } as ScrapWidget?
            val hasLockedScrap = firstScrap?.scrap?.isFrozen ?: false
            val hasEditingScrap = targets.any { it is ScrapWidget && it.isEditing }
            val hasSlot = targets.any { it is SlotWidget }
            return ScrapTouchState(hasLockedScrap, hasEditingScrap, hasSlot)
        }

        /**
         * Shows the copy-paste widget for the given scrap at the position; bindEmptySlotGestures
         * calls this for each release point it gets.
         */
        private fun setScrapPosition(drasaLorWidget: DrasaLorWidget, scrap: ScrapWidget, position: CBPointF) {
            drasaLorWidget.copyPaste.show(scrap, position)
        }

        /**
         * Pushes one visibility state to the main widget and to every AutoHideable among the
         * holder's scraps.
         */
        private fun applySelectionState(scrapSelectionHolder: ScrapSelectionHolder, state: VisibilityState) {
            val mainWidget = scrapSelectionHolder.mainWidget
            val visibilityWidgets = scrapSelectionHolder.scraps.filterIsInstance<AutoHideable>()
            // With no AutoHideable scraps it returns before touching the main widget, so
            // mainWidget keeps its old state in that case too.
            if (visibilityWidgets.isEmpty()) {
                return
            }
            mainWidget.state.setValue(state)
            for (widget in visibilityWidgets) {
                widget.state.setValue(state)
            }
        }

        /**
         * Hands each gesture that passes whenSelected to executor, together with the scrap and
         * transform stream that withScrapTransform pairs it with. The executor decides what that
         * gesture does.
         */
        fun Observable<Observable<CTouchEvent>>.bindExecutorGestures(
            globalLifeCycle: Completable,
            executor: (Observable<CTouchEvent>, ScrapWidget, Observable<TransformWithWidgets>) -> Unit
        ) {
            val gesturesOnScrap = this
            gesturesOnScrap
                .whenSelected()
                .withScrapTransform()
                .bindUntil(globalLifeCycle) { (gesture, scrap, transforms) ->
                    executor(gesture, scrap, transforms)
                }
        }

        /**
         * Selects the scrap under a one-finger gesture, but only when the editor is not
         * multi-selecting and that scrap is not being edited.
         */
        fun Observable<Observable<CTouchEvent>>.bindScrapSelectionGestures(
            globalLifeCycle: Completable,
            drasaLorWidget: DrasaLorWidget
        ) {
            val gesturesOnScrap = this
            // isInMultiSelectMode is read inside a second map over the same receiver, so its value
            // is taken when each gesture is emitted rather than when the scrap is resolved.
            // withLatestFrom drops scrap items until that side stream has emitted at least once.
            gesturesOnScrap
                .whenOneFingerDown()
                .toScrapWidget()
                .withLatestFrom(
                    gesturesOnScrap.map { drasaLorWidget.isInMultiSelectMode },
                    BiFunction<ScrapWidget, Boolean, Pair<ScrapWidget, Boolean>> { scrapWidget, isMultiSelecting ->
                        Pair(scrapWidget, isMultiSelecting)
                    }
                )
                .filter { (_, isMultiSelecting) -> !isMultiSelecting }
                .map { (scrapWidget, _) -> scrapWidget }
                .filter { scrapWidget -> !scrapWidget.isEditing }
                .bindUntil(globalLifeCycle) { scrapWidget ->
                    drasaLorWidget.selectScrap(scrapWidget)
                }
        }

        /**
         * Builds three separate chains. Pressed one-finger gestures on the receiver hide
         * copy-paste when its flag is false and multi-select is off. One-finger cluster down/up
         * gestures on the gestures parameter cancel the current gesture. Gestures kept for
         * ContextMenuHintController hide copy-paste.
         */
        fun Observable<Observable<CTouchEvent>>.bindTouchGestures(
            gestures: Observable<Observable<CTouchEvent>>,
            globalLifeCycle: CompletableSubject,
            drasaLorWidget: DrasaLorWidget
        ) {
            val gesturesOnScrap = this
            // replay(1).refCount() subscribes to the copy-paste state once and replays its latest
            // value. The press chain and the context-menu chain therefore share that subscription.
            val isCopyPasteSubject = drasaLorWidget.copyPaste.observeWidgetEnabled().replay(1).refCount()

            // The multi-select flag is sampled the same way as in bindScrapSelectionGestures, and
            // a press during multi-select leaves copy-paste as it is.
            gesturesOnScrap
                .pairWithLatest(isCopyPasteSubject.skipRepeats())
                .whenOneFingerDown()
                .whenPressed()
                .withLatestFrom(
                    gesturesOnScrap.map { drasaLorWidget.isInMultiSelectMode },
                    BiFunction<Pair<Observable<CTouchEvent>, Boolean>, Boolean,
                        Pair<Pair<Observable<CTouchEvent>, Boolean>, Boolean>> { touchPair, isMultiSelecting ->
                        Pair(touchPair, isMultiSelecting)
                    }
                )
                .filter { (_, isMultiSelecting) -> !isMultiSelecting }
                .map { (touchPair, _) -> touchPair }
                .bindUntil(globalLifeCycle) { (_, isCopyPaste) ->
                    if (!isCopyPaste) {
                        // A press leaves copy-paste open while the paired flag is true; only a
                        // false flag leads to hide.
                        drasaLorWidget.copyPaste.hide()
                    }
                }

            // This chain and the next read the gestures parameter, not the receiver, so they see
            // whatever gestures the caller passes there.
            gestures
                .whenClusterDownUp()
                .whenOneFingerDown()
                .bindUntil(globalLifeCycle) { drasaLorWidget.cancelGesture() }

            // Hide runs for each gesture that forWidgetClass keeps for ContextMenuHintController,
            // whatever the paired flag is.
            gestures
                .pairWithLatest(isCopyPasteSubject)
                .forWidgetClass(ContextMenuHintController::class.java)
                .bindUntil(globalLifeCycle) { drasaLorWidget.copyPaste.hide() }
        }

        /**
         * Two independent chains run on the same receiver. One-finger collage touches call
         * onCollageTouched, and any gesture kept for WidgetStateHolder calls onPageTouched, with
         * no finger-count filter.
         */
        fun Observable<Observable<CTouchEvent>>.bindCollageGestures(
            globalLifeCycle: CompletableSubject,
            drasaLorWidget: DrasaLorWidget
        ) {
            val gestures = this
            gestures
                .whenCollageTouched()
                .whenOneFingerDown()
                .bindUntil(globalLifeCycle) { drasaLorWidget.onCollageTouched() }
            gestures
                .forWidgetClass(WidgetStateHolder::class.java)
                .bindUntil(globalLifeCycle) { drasaLorWidget.onPageTouched() }
        }

        fun Observable<Observable<CTouchEvent>>.bindSwitchGestures(
            globalLifeCycle: Completable,
            drasaLorWidget: DrasaLorWidget
        ) {
            val gestures = this
            // replay(1).refCount() shares one upstream between the start and finish chains, so both
            // see the same transform streams for each selected-scrap gesture. Gestures on unselected
            // scraps are dropped by mapNotNull.
            val collagePageModeFlow = gestures
                .whenGesture { event -> event.touchTargets()?.any { it is ScrapWidget } == true }
                .withScrapTransform()
                .mapNotNull { (_, scrap, transforms) ->
                    transforms.takeIf { drasaLorWidget.isScrapSelected(scrap) }
                }
                .replay(1)
                .refCount()

            // The first transform of the newest selected-scrap gesture calls start; switchMap
            // drops an older gesture's stream as soon as a newer one arrives.
            collagePageModeFlow
                .switchMap { transforms -> transforms.take(1) }
                .bindUntil(globalLifeCycle) { transform -> transform.start() }

            // takeLast(1) emits only when a gesture's transform stream completes, so finish
            // receives the final transform. If a newer selected gesture arrives first, switchMap
            // unsubscribes and the older gesture never reaches finish. An empty transform stream
            // calls neither start nor finish.
            collagePageModeFlow
                .switchMap { transforms -> transforms.takeLast(1) }
                .bindUntil(globalLifeCycle) { transform -> transform.finish() }
        }

        /**
         * Every one-finger gesture kept for WidgetStateHolder calls onPageTapped. When
         * bindCollageGestures is also bound, the same gesture calls onPageTouched as well.
         */
        fun Observable<Observable<CTouchEvent>>.bindTypedGestures(
            globalLifeCycle: CompletableSubject,
            drasaLorWidget: DrasaLorWidget
        ) {
            val gestures = this
            gestures
                .forWidgetClass(WidgetStateHolder::class.java)
                .whenOneFingerDown()
                .bindUntil(globalLifeCycle) { drasaLorWidget.onPageTapped() }
        }

        /**
         * Forwards each selected gesture's scrap and transform stream to stickScrap.
         * stickToEnabled is passed through unchanged and is true unless the caller says otherwise.
         */
        fun Observable<Observable<CTouchEvent>>.bindStickGestures(
            globalLifeCycle: Completable,
            drasaLorWidget: DrasaLorWidget,
            stickToEnabled: Boolean = true
        ) {
            val gesturesOnScrap = this
            gesturesOnScrap
                .whenSelected()
                .withScrapTransform()
                .bindUntil(globalLifeCycle) { (_, scrap, transforms) ->
                    drasaLorWidget.stickScrap(scrap, transforms, stickToEnabled)
                }
        }

        /**
         * For each gesture on a scrap target, bindWidget gets the gesture, the target as a
         * CollageScrap and the same globalLifeCycle.
         */
        fun Observable<Observable<CTouchEvent>>.bindWidgetGestures(
            globalLifeCycle: Completable,
            drasaLorWidget: DrasaLorWidget
        ) {
            val gestures = this
            gestures
                .whenOnScrap()
                .bindUntil(globalLifeCycle) { (gesture, target) ->
                    bindWidget(gesture, target as CollageScrap, drasaLorWidget, globalLifeCycle)
                }
        }

        /**
         * Passes the whole gesture stream of each gesture kept by whenTouched to onTouched,
         * leaving its touch events for that method to consume.
         */
        fun Observable<Observable<CTouchEvent>>.bindTouchDownGestures(
            globalLifeCycle: Completable,
            drasaLorWidget: DrasaLorWidget
        ) {
            val gestures = this
            gestures
                .whenTouched()
                .bindUntil(globalLifeCycle) { gesture -> drasaLorWidget.onTouched(gesture) }
        }

        /**
         * Calls onScrapTapped for tapped gestures on selected scraps whose target is a
         * ScrapWidget. The as? in mapNotNull drops other targets, and predicate lets callers
         * narrow further, accepting every pair by default.
         */
        fun Observable<Observable<CTouchEvent>>.bindFilteredGestures(
            globalLifeCycle: Completable,
            drasaLorWidget: DrasaLorWidget,
            predicate: (Pair<Observable<CTouchEvent>, ScrapWidget>) -> Boolean = { true }
        ) {
            val gestures = this
            // The filters run in this order, so predicate only ever sees (gesture, ScrapWidget)
            // pairs.
            gestures
                .whenTapped()
                .whenSelected()
                .whenOnScrap()
                .mapNotNull { (gesture, target) -> (target as? ScrapWidget)?.let { gesture to it } }
                // Resubscribe if the mapping fails
                .retry()
                .filter(predicate)
                .bindUntil(globalLifeCycle) { (gesture, scrap) ->
                    drasaLorWidget.onScrapTapped(gesture, scrap)
                }
        }

        /**
         * Two chains subscribe to the drags separately. One-finger drags report the touched widget
         * through onWidgetTouched. Drags on selected scraps hand the executor the gesture, its
         * scrap and the transform stream toTransform makes from that same gesture.
         */
        fun Observable<Observable<CTouchEvent>>.bindDragGestures(
            globalLifeCycle: CompletableSubject,
            drasaLorWidget: DrasaLorWidget,
            executor: (Observable<CTouchEvent>, ScrapWidget, Observable<TransformWithWidgets>) -> Unit
        ) {
            val gestures = this
            gestures
                .whenDragged()
                .whenOneFingerDown()
                .toTouchedWidget()
                .bindUntil(globalLifeCycle) { widget -> drasaLorWidget.onWidgetTouched(widget) }
            gestures
                .whenDragged()
                .whenSelected()
                .whenOnScrap()
                .bindUntil(globalLifeCycle) { (gesture, target) ->
                    executor(gesture, target as ScrapWidget, gesture.toTransform())
                }
        }

        /**
         * Follows the same filter order and predicate rule as bindFilteredGestures, but is driven
         * by long presses and ends in onScrapLongPressed.
         */
        fun Observable<Observable<CTouchEvent>>.bindPredicateGestures(
            globalLifeCycle: Completable,
            drasaLorWidget: DrasaLorWidget,
            predicate: (Pair<Observable<CTouchEvent>, ScrapWidget>) -> Boolean = { true }
        ) {
            val gestures = this
            gestures
                .whenLongPressed()
                .whenSelected()
                .whenOnScrap()
                .mapNotNull { (gesture, target) -> (target as? ScrapWidget)?.let { gesture to it } }
                // Resubscribe if the mapping fails
                .retry()
                .filter(predicate)
                .bindUntil(globalLifeCycle) { (gesture, scrap) ->
                    drasaLorWidget.onScrapLongPressed(gesture, scrap)
                }
        }

        /**
         * canResizeEmptySlot picks the source: true takes gestures outside scraps, and false takes
         * gestures inside the collage from collageProvider. Each release point of a one-finger
         * gesture then shows copy-paste for the scrap that mapReleasePoints pairs it with.
         */
        private fun Observable<Observable<CTouchEvent>>.bindEmptySlotGestures(
            globalLifeCycle: Completable,
            drasaLorWidget: DrasaLorWidget,
            canResizeEmptySlot: Boolean
        ) {
            val gestures = this
            (if (canResizeEmptySlot) {
                gestures.whenOutsideScraps()
            } else {
                gestures.whenInsideCollage(drasaLorWidget.collageProvider)
            })
                .whenOneFingerDown()
                .mapReleasePoints()
                .bindUntil(globalLifeCycle) { (scrap, position) ->
                    setScrapPosition(drasaLorWidget, scrap, position)
                }
        }

        /**
         * A gesture with a transform on a selected scrap calls startTransform only while that
         * scrap is in editing mode.
         */
        private fun Observable<Observable<CTouchEvent>>.bindRetryGestures(
            globalLifeCycle: Completable,
            drasaLorWidget: DrasaLorWidget
        ) {
            val gestures = this
            gestures
                .whenHasTransform()
                .whenSelected()
                .whenOnScrap()
                .map { (gesture, target) -> gesture to target as ScrapWidget }
                .filter { (_, scrap) -> scrap.isEditing }
                // Resubscribe if the cast fails
                .retry()
                .bindUntil(globalLifeCycle) { (gesture, scrap) ->
                    drasaLorWidget.startTransform(gesture, scrap)
                }
        }

        /**
         * Binds the empty-slot, resize and retry gestures.
         */
        fun Observable<Observable<CTouchEvent>>.bindAllScrapGestures(
            globalLifeCycle: Completable,
            drasaLorWidget: DrasaLorWidget,
            canResizeEmptySlot: Boolean = false
        ) {
            val gestures = this
            // Makes three independent subscriptions to the same receiver. The shared
            // canResizeEmptySlot selects the empty-slot source and also decides, in
            // bindResizeGestures, whether touches outside widgets clear the selection.
            gestures.bindEmptySlotGestures(globalLifeCycle, drasaLorWidget, canResizeEmptySlot)
            gestures.bindResizeGestures(globalLifeCycle, drasaLorWidget, canResizeEmptySlot)
            gestures.bindRetryGestures(globalLifeCycle, drasaLorWidget)
        }

        /**
         * Merges every reason to drop the selection into one stream and calls clearSelection once
         * per emission. Sources are not deduplicated, so a touch that starts a gesture and also
         * lands on a frozen scrap clears twice. With canResizeEmptySlot false five sources are
         * merged; with true there are four.
         */
        private fun Observable<Observable<CTouchEvent>>.bindResizeGestures(
            globalLifeCycle: Completable,
            drasaLorWidget: DrasaLorWidget,
            canResizeEmptySlot: Boolean
        ) {
            val gestures = this
            // switchMap follows only the newest touch stream from latestTouches. Each event in it
            // whose first ScrapWidget is frozen passes, as decided in touchStateOf.
            val interestedWidgets = gestures
                .latestTouches()
                .switchMap { touches -> touches.map { touchStateOf(it) } }
                .filterWith { state -> state.hasLockedScrap }
                .toUnit()

            // Each gesture start emits a Unit here and so clears the selection.
            val startedGestures = gestures
                .whenGestureStarted()
                .toUnit()

            // DeselectScrap signals from the widget's own signalSubject also clear the selection.
            val lockedWidget = drasaLorWidget.signalSubject
                .filter { signal -> signal is DomainEvent.DeselectScrap }
                .toUnit()

            // Only one-finger gestures that gesturesWithCollage marks as outside pass.
            val notAWidget = gestures
                .gesturesWithCollage(drasaLorWidget.collageProvider)
                .whenOneFingerDown()
                .filter { (_, isOutside) -> isOutside }
                .toUnit()

            val streams = mutableListOf(
                interestedWidgets,
                lockedWidget,
                startedGestures,
                mergeResizeStreams(gestures, drasaLorWidget)
            )
            // Touches outside any widget only count when empty slots can't be resized
            if (!canResizeEmptySlot) {
                streams.add(notAWidget)
            }
            Observable.merge(streams)
                .bindUntil(globalLifeCycle) { drasaLorWidget.clearSelection() }
        }

        /**
         * Emits one Unit per touch event, not per gesture, because flatMap maps every event of a
         * selected gesture inside the collage. A gesture of 10 events that all hit a SlotWidget
         * yields 10 Units and 10 clearSelection calls.
         */
        private fun mergeResizeStreams(
            gestures: Observable<Observable<CTouchEvent>>,
            drasaLorWidget: DrasaLorWidget
        ): Observable<Unit> {
            return gestures
                .whenInsideCollage(drasaLorWidget.collageProvider)
                .whenSelected()
                .flatMap { gesture -> gesture.map { touchStateOf(it) } }
                .filter { state -> state.hasSlot }
                .map { Unit }
        }

        /**
         * Each gesture that starts on a widget focuses that widget for as long as the gesture
         * lasts (GestureWidgetBinder.bindWidget).
         */
        fun Observable<Observable<CTouchEvent>>.bindExecutorAndWidget(
            globalLifeCycle: Completable,
            drasaLorWidget: DrasaLorWidget,
            executor: (Observable<CTouchEvent>, ScrapWidget, Observable<TransformWithWidgets>) -> Unit
        ) {
            // Only each gesture's first event is checked, and it passes when its first target is a
            // CollageScrap that is not a ScrapWidget. A null target list gives a null widget,
            // which fails the CollageScrap test, so the !! and first() below only run on a
            // non-empty list.
            flatMapMaybe { gesture ->
                gesture.firstElement()
                    .filter { it.touchTargets()?.firstOrNull().let { widget -> widget !is ScrapWidget && widget is CollageScrap } }
                    .map { gesture to it.touchTargets()!!.first() }
            }
                .bindUntil(globalLifeCycle) { (gesture, widget) ->
                    bindWidget(gesture, widget as CollageScrap, drasaLorWidget, globalLifeCycle)
                }
        }

        /** A drag that starts on the magic dot turns and scales the scrap the dot stands on. */
        fun Observable<Observable<CTouchEvent>>.bindRotationGestures(
            globalLifeCycle: Completable,
            drasaLorWidget: DrasaLorWidget
        ) {
            // The scrap comes from primaryWidget's relay value at the moment the gesture arrives,
            // and the gesture is dropped if that value is not a ScrapWidget. Each kept gesture
            // starts its own ScrapRotationGesture at once.
            forWidgetClass(MagicDotSensePresenter::class.java)
                .mapNotNull { gesture -> (drasaLorWidget.primaryWidget.widgetRelay.value as? ScrapWidget)?.let { gesture to it } }
                .bindUntil(globalLifeCycle) { (gesture, scrap) ->
                    ScrapRotationGesture(drasaLorWidget, scrap, gesture.toTransform()).start()
                }
        }

        /** A drag that starts on the text handle bar resizes the text scrap the bar stands on. */
        fun Observable<Observable<CTouchEvent>>.bindTextResizeGestures(
            globalLifeCycle: Completable,
            drasaLorWidget: DrasaLorWidget
        ) {
            // One StartGestureAction is built per binding and invoked for every (gesture, scrap)
            // pair. The scrap is the toolbar's current widget when the gesture arrives, and
            // gestures are dropped while that widget is not a ScrapWidget.
            val startGesture = StartGestureAction(drasaLorWidget)
            forWidgetClass(TextHandleBarPresenter::class.java)
                .mapNotNull { gesture -> (drasaLorWidget.toolbarWidget.currentWidget.value as? ScrapWidget)?.let { gesture to it } }
                .bindUntil(globalLifeCycle) { startGesture(it) }
        }

        /**
         * A tap on a slot focuses it or lets it go (TouchingSlotHandler); a drag that starts on a
         * focused slot's border moves that border, resizing the slots on both sides of it.
         */
        fun Observable<Observable<CTouchEvent>>.bindSlotGestures(
            globalLifeCycle: Completable,
            drasaLorWidget: DrasaLorWidget
        ) {
            // slotGestures is subscribed twice. Taps pass their first event's first target, cast
            // to CollageSlotController, to a TouchingSlotHandler created once for the binding.
            val slotGestures = forWidgetClass(CollageSlotController::class.java)
            slotGestures.whenTapped()
                .flatMapMaybe { gesture -> gesture.firstElement().map { it.touchTargets()!!.first() as CollageSlotController } }
                .bindUntil(globalLifeCycle, TouchingSlotHandler(drasaLorWidget))
            // This chain has no tap filter, so a tap on a slot whose hitAreaRelay value is present
            // reaches both the handler above and SlotResizeGesture. If the slot's hit area is
            // absent when the first event arrives, no resize starts, even if a hit area appears
            // later in the gesture.
            slotGestures
                .flatMapMaybe { gesture ->
                    gesture.firstElement()
                        .map { it.touchTargets()!!.first() as CollageSlotController }
                        .filter { it.hitAreaRelay.value.isPresent() }
                        .map { gesture to it }
                }
                .bindUntil(globalLifeCycle) { (gesture, slot) ->
                    SlotResizeGesture(drasaLorWidget, slot, toGestureTransforms(gesture)).start()
                }
        }

        /** A double tap on the bare canvas clears the selection. */
        fun Observable<Observable<CTouchEvent>>.bindDoubleTapGestures(
            globalLifeCycle: Completable,
            drasaLorWidget: DrasaLorWidget
        ) {
            // doubleTapStreams works on started gestures only, and each emission from it calls
            // clearSelection once.
            whenGestureStarted()
                .doubleTapStreams()
                .bindUntil(globalLifeCycle) { drasaLorWidget.clearSelection() }
        }

        /** A single-finger gesture on a scrap puts the editor's focus (and magic dot) on it. */
        fun Observable<Observable<CTouchEvent>>.bindNeedingGestures(
            globalLifeCycle: Completable,
            drasaLorWidget: DrasaLorWidget
        ) {
            // Unlike bindScrapSelectionGestures, there is no multi-select or editing check, so
            // every one-finger gesture on a scrap widget updates focusedWidget.
            whenOneFingerDown()
                .toScrapWidget()
                .bindUntil(globalLifeCycle) { scrapWidget -> drasaLorWidget.focusedWidget.setValue(scrapWidget) }
        }

        /**
         * Needs no DrasaLorWidget, because the scrap widget removes itself; scraps whose scrap
         * isFrozen are skipped.
         */
        fun Observable<Observable<CTouchEvent>>.bindDeleteGestures(
            globalLifeCycle: Completable
        ) {
            val gesturesOnScrap = this
            gesturesOnScrap
                .whenDeleteGesture()
                .toScrapWidget()
                .filter { scrapWidget -> !scrapWidget.scrap.isFrozen }
                .bindUntil(globalLifeCycle) { scrapWidget -> scrapWidget.remove() }
        }
    }
}
