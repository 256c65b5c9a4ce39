/*
 * Turns raw touch gesture streams into collage menu actions, binding only the MenuAction values
 * passed in enabledBehaviors. Each bind method builds streams from the router's drag, tap, press,
 * pinch and rotate subjects, maps them to a point and maybe a scrap widget, and subscribes with
 * the shared lifetime so every binding ends together. Taps and presses on slots or canvas add a
 * new scrap, and scrap or magic-dot gestures open a context menu for that scrap. Double taps open
 * the text or doodle editor, or the photo or background picker. Nothing is bound until
 * bindAllGestures runs, which also resets collage state whenever the manipulator list changes
 * after its first emission.
 */
package com.garviria.renrenex.editor.menu

import collage.CollageScrap
import com.garviria.common.CBPointF
import com.garviria.renrenex.editor.gesture.dispatcher.GestureType
import com.garviria.renrenex.editor.gesture.doubleTapStreams
import com.garviria.renrenex.editor.gesture.filterTargets
import com.garviria.renrenex.editor.gesture.firstTouches
import com.garviria.renrenex.editor.gesture.pressPairs
import com.garviria.renrenex.editor.gesture.pressPoints
import com.garviria.renrenex.editor.gesture.pressStreams
import com.garviria.renrenex.editor.gesture.singleTapStreams
import com.garviria.renrenex.editor.gesture.tapPoints
import com.garviria.renrenex.editor.gesture.targetWidgetOf
import com.garviria.renrenex.editor.manipulator.ManipulatorFactory
import com.garviria.renrenex.editor.protocol.PickerManipulator
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.DoodleScrapWidget
import com.garviria.renrenex.editor.widget.ImageScrapWidget
import com.garviria.renrenex.editor.widget.MagicDotSensePresenter
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.editor.widget.TextScrapWidget
import com.garviria.renrenex.model.collage.scrap.TextScrapModel
import com.garviria.renrenex.touch.CTouchEvent
import com.garviria.renrenex.touch.Multitap
import com.garviria.renrenex.touch.Tap
import com.garviria.util.rxutil.mapNotNull
import com.garviria.util.rxutil.runDelayed
import com.garviria.util.rxutil.subscribeWithLifetime
import com.garviria.util.rxutil.toMenuItem
import domain.event.DomainEvent
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Manages gesture bindings for collage menu features.
 * Handles adder menu, context menu, and picker interactions.
 */
class CollageMenuGestureBinder(
    private val drasaLorWidget: DrasaLorWidget,
    private val lifetime: Completable,
    gestures: Observable<Observable<CTouchEvent>>,
    private val enabledBehaviors: Set<MenuAction>,
    private val targetScrapWidget: ScrapWidget? = null
) : GestureRouter(drasaLorWidget, lifetime, gestures) {

    /**
     * Lazily keeps only the pinch gestures whose target is targetScrapWidget. It stays null when
     * no target scrap was given, so the target-press binding is skipped.
     */
    private val targetScrapGestures: Observable<Observable<CTouchEvent>>? by lazy {
        targetScrapWidget?.let {
            pinchSubject.filterTargets { it == targetScrapWidget }
        }
    }

    /**
     * Keeps rotate gestures whose target is a MagicDotSensePresenter whose relay currently holds a
     * ScrapWidget with the same scrapId as targetScrapWidget. It is null when no target scrap was
     * given.
     */
    private val targetMagicDotGestures: Observable<Observable<CTouchEvent>>? by lazy {
        targetScrapWidget?.let {
            rotateSubject.filterTargets {
                (it as? MagicDotSensePresenter)?.widgetRelay?.value.let { it as? ScrapWidget }?.scrapId == targetScrapWidget.scrapId
            }
        }
    }

    /**
     * Enum for various gesture behaviors/features
     */
    enum class MenuAction {
        // Adder menu gestures
        AdderMenu_Slot_SingleTap,
        AdderMenu_Slot_Press,
        AdderMenu_Canvas_SingleTap,
        AdderMenu_Canvas_Press,
        
        // Context menu gestures
        ContextMenu_Scrap_Press,
        ContextMenu_MagicDot_SingleTap,
        ContextMenu_MagicDot_DoubleTap,
        /**
         * The three Target entries only take effect when a targetScrapWidget is passed, because
         * their streams are null otherwise.
         */
        ContextMenu_TargetScrap_Press,
        ContextMenu_TargetMagicDot_SingleTap,
        ContextMenu_TargetMagicDot_DoubleTap,
        
        // Scrap editing gestures
        ContextMenuOrScrapEditOr_Scrap_DoubleTap,

        // Photo/Background picker gestures
        PhotoPicker_Slot_DoubleTap,
        BackgroundPicker_Canvas_DoubleTap,
        
        // Magic dot event triggering
        SendMagicDotEvent_MagicDot_SingleTap;
        
        /**
         * Ready-made sets for enabledBehaviors. They are built fresh on each call, so callers may
         * combine them with plus and minus freely.
         */
        companion object {
            /** All actions except the target-specific magic dot ones */
            fun allActions() = setOf(
                AdderMenu_Slot_SingleTap,
                AdderMenu_Slot_Press,
                AdderMenu_Canvas_SingleTap,
                AdderMenu_Canvas_Press,
                ContextMenu_Scrap_Press,
                ContextMenu_MagicDot_SingleTap,
                ContextMenu_MagicDot_DoubleTap,
                ContextMenu_TargetScrap_Press,
                ContextMenuOrScrapEditOr_Scrap_DoubleTap,
                PhotoPicker_Slot_DoubleTap,
                BackgroundPicker_Canvas_DoubleTap,
                SendMagicDotEvent_MagicDot_SingleTap
            )

            fun scrapPressAction() = setOf(ContextMenu_Scrap_Press)

            /** All actions except slot single tap and canvas double tap */
            fun defaultEnabledActions() = allActions() -
                    AdderMenu_Slot_SingleTap -
                    BackgroundPicker_Canvas_DoubleTap

            /** Target-specific actions */
            fun targetActions() = setOf(
                ContextMenu_TargetScrap_Press,
                ContextMenu_TargetMagicDot_SingleTap,
                ContextMenu_TargetMagicDot_DoubleTap
            )
        }
    }

    /**
     * Binds gestures for the adder menu.
     */
    private fun bindAdderMenuGestures() {
        // Each enabled adder gesture adds one point stream. Slot gestures read the drag subject
        // and canvas gestures read the tap subject. If none are enabled, merging the empty list
        // completes at once and nothing happens.
        val gestures = mutableListOf<Observable<CBPointF>>()

        if (enabledBehaviors.contains(MenuAction.AdderMenu_Slot_SingleTap)) {
            gestures += dragSubject.singleTapStreams().tapPoints()
        }
        if (enabledBehaviors.contains(MenuAction.AdderMenu_Slot_Press)) {
            gestures += dragSubject.pressStreams().pressPoints()
        }
        if (enabledBehaviors.contains(MenuAction.AdderMenu_Canvas_SingleTap)) {
            gestures += tapSubject.singleTapStreams().tapPoints()
        }
        if (enabledBehaviors.contains(MenuAction.AdderMenu_Canvas_Press)) {
            gestures += tapSubject.pressStreams().pressPoints()
        }

        // Points pass only while no menu is open and the router is idle. The adder-menu event is
        // sent in doOnNext, so it always comes before the scrap is added.
        Observable.merge(gestures)
            .menuNotOpened()
            .filter { isIdle }
            .doOnNext {
                drasaLorWidget.eventSender.showAdderMenu("canvas")
            }
            .subscribeWithLifetime(lifetime) { point ->
                val cbPoint = CBPointF(point.x, point.y)
                // The picker state is read before addNewScrap runs and passed in as a flag.
                val showPickerMenu = MenuScrapActions.hasActivePicker(drasaLorWidget)
                // The same touch point is passed as both point arguments.
                MenuScrapActions.addNewScrap(
                    drasaLorWidget,
                    cbPoint,
                    cbPoint,
                    "canvas",
                    showPickerMenu
                )
            }
    }

    /**
     * Binds gestures for context menu functionality.
     */
    private fun bindContextMenuGestures() {
        // Every stream added here emits a triple of point, widget and gesture label. The label
        // comes from GestureType and tells addScrapFromWidget which gesture opened the menu.
        val contextMenuGestures = mutableListOf<Observable<Triple<CBPointF, ScrapWidget, String>>>()

        // Scrap gestures
        if (enabledBehaviors.contains(MenuAction.ContextMenu_Scrap_Press)) {
            pressSubject.pressPairs().toMenuItem(GestureType.PRESS.label)
                .also {
                    contextMenuGestures.add(it)
                }
        }
        
        // Magic dot gestures
        if (enabledBehaviors.contains(MenuAction.ContextMenu_MagicDot_SingleTap)) {
            // Takes the first touch of each single tap on a magic dot, paired with its scrap. The
            // mapper then swaps the scrap for the ScrapWidget held by the presenter's relay.
            // mapNotNull drops taps whose scrap is not a presenter or whose relay holds no
            // ScrapWidget.
            rotateSubject.singleTapStreams().firstTouches().mapNotNull(MagicDotScrapPairMapper)
                .toMenuItem(GestureType.MAGIC_DOT.label)
                .also {
                    contextMenuGestures.add(it)
                }
        }

        if (enabledBehaviors.contains(MenuAction.ContextMenu_MagicDot_DoubleTap)) {
            // Uses the same MAGIC_DOT label as the single-tap path, so the menu receives the same
            // label for both gestures.
            rotateSubject.doubleTapStreams().firstTouches().mapNotNull(MagicDotDoubleTapScrapPairMapper)
                .toMenuItem(GestureType.MAGIC_DOT.label)
                .also {
                    contextMenuGestures.add(it)
                }
        }
        
        // Target widget gestures
        targetScrapGestures?.let { gestures ->
            if (enabledBehaviors.contains(MenuAction.ContextMenu_TargetScrap_Press)) {
                // Presses on the target scrap reach the same context menu as ordinary scrap
                // presses, with the PRESS label.
                gestures.pressStreams().pressPairs()
                    .toMenuItem(GestureType.PRESS.label)
                    .also {
                        contextMenuGestures.add(it)
                    }
            }
        }

        // Both target magic-dot bindings pair the point with targetScrapWidget itself rather than
        // with the relay's widget. The scrapId filter in targetMagicDotGestures has already
        // matched them.
        targetMagicDotGestures?.let { magicDotGestures ->
            if (targetScrapWidget == null) return@let
            if (enabledBehaviors.contains(MenuAction.ContextMenu_TargetMagicDot_SingleTap)) {
                // The menu opens at the first tap's point.
                magicDotGestures.singleTapStreams()
                    .map { it.taps[0].touch.point to targetScrapWidget }
                    .toMenuItem(GestureType.MAGIC_DOT.label)
                    .also {
                        contextMenuGestures.add(it)
                    }
            }
            if (enabledBehaviors.contains(MenuAction.ContextMenu_TargetMagicDot_DoubleTap)) {
                magicDotGestures.doubleTapStreams()
                    .map { it.taps[0].touch.point to targetScrapWidget }
                    .toMenuItem(GestureType.MAGIC_DOT.label)
                    .also {
                        contextMenuGestures.add(it)
                    }
            }
        }

        // For an ImageScrapWidget, the triple is dropped while its enabled value is true. Every
        // triple is then held back while a menu is open. After the menu is added, any picker
        // manipulator is stopped.
        Observable.merge(contextMenuGestures)
            .filter(MenuNotOpenedFilter)
            .menuNotOpened()
            .subscribeWithLifetime(lifetime) { (point, scrapWidget, menuAction) ->
                MenuScrapActions.addScrapFromWidget(
                    drasaLorWidget,
                    scrapWidget,
                    CBPointF(point.x, point.y),
                    menuAction
                )
                stopPickerManipulator()
            }

        // Double taps on the pinch subject choose an action by widget type: text editing, doodle
        // editing, or a context menu for any other scrap.
        if (enabledBehaviors.contains(MenuAction.ContextMenuOrScrapEditOr_Scrap_DoubleTap)) {
            pinchSubject.doubleTapStreams().menuNotOpened()
                .map(TouchToFirstGestureMapper)
                .map(GestureToScrapPairMapper)
                .subscribeWithLifetime(lifetime) { (point, scrapWidget) ->
                    when (scrapWidget) {
                        is TextScrapWidget -> {
                            // When a picker was stopped, the text-editor signal and shortcut wait
                            // 300 ms. Otherwise they run with zero delay.
                            val hasPicker = stopPickerManipulator()
                            runDelayed(if (hasPicker) 300L else 0L) {
                                drasaLorWidget.sendSignal(
                                    DomainEvent.TextScrapChanged(scrapWidget.scrap as TextScrapModel)
                                )
                                drasaLorWidget.eventSender.enterTextEditorFromShortcut()
                            }
                        }

                        is DoodleScrapWidget -> {
                            // The picker is stopped and the sketch action started before the
                            // doodle editor is entered.
                            stopPickerManipulator()
                            SketchEditAction(drasaLorWidget, scrapWidget).start()
                            drasaLorWidget.eventSender.enterDoodleEditor()
                        }

                        else -> {
                            // Unlike the merged context-menu path, this branch does not stop a
                            // picker manipulator.
                            MenuScrapActions.addScrapFromWidget(
                                drasaLorWidget,
                                scrapWidget as ScrapWidget,
                                CBPointF(point.x, point.y),
                                GestureType.DOUBLE_TAP.label
                            )
                        }
                    }
                }
        }
    }

    /**
     * Binds gestures for picker functionality.
     */
    private fun bindPickerGestures() {
        if (enabledBehaviors.contains(MenuAction.PhotoPicker_Slot_DoubleTap)) {
            // The first tap's point becomes the centre for the scrap menu. The photo-picker event
            // is sent before the manipulator starts.
            dragSubject.doubleTapStreams().subscribeWithLifetime(lifetime) {
                val scrapCenter = it.taps[0].touch.point
                drasaLorWidget.eventSender.openPhotoPicker(GestureType.DOUBLE_TAP.label)
                drasaLorWidget.manipulatorProvider.createScrapMenu(scrapCenter).start()
            }
        }

        if (enabledBehaviors.contains(MenuAction.BackgroundPicker_Canvas_DoubleTap)) {
            tapSubject.doubleTapStreams().subscribeWithLifetime(lifetime) {
                // Before the background picker opens, collage state is reset if a widget is
                // active. A picker manipulator is stopped if editor messages exist.
                if (drasaLorWidget.hasActiveWidget()) {
                    MenuScrapActions.resetCollageState(drasaLorWidget)
                }

                if (drasaLorWidget.hasEditorMessages()) {
                    stopPickerManipulator()
                }

                drasaLorWidget.eventSender.openBackgroundPicker(GestureType.DOUBLE_TAP.label)
                drasaLorWidget.manipulatorProvider.createBackgroundPicker().start()
            }
        }
    }

    private fun bindMagicDotGestures() {
        // The same rotate single taps also feed ContextMenu_MagicDot_SingleTap. When both actions
        // are enabled, one tap sends this event and also opens the context menu.
        if (enabledBehaviors.contains(MenuAction.SendMagicDotEvent_MagicDot_SingleTap)) {
            rotateSubject.singleTapStreams().subscribeWithLifetime(lifetime) {
                drasaLorWidget.eventSender.tapMagicDot()
            }
        }
    }

    /**
     * Stops a picker manipulator if one is active.
     */
    private fun stopPickerManipulator(): Boolean {
        // Works on a copy of the manipulator list and stops only the first PickerManipulator
        // found. It returns true only if one was found, so with two pickers only the first is
        // stopped and true is returned.
        return drasaLorWidget.manipulators.toList()
            .filterIsInstance<PickerManipulator>()
            .firstOrNull()
            ?.also {
                it.stop()
            } != null
    }


    /**
     * Returns null unless the scrap is a MagicDotSensePresenter whose relay value is a
     * ScrapWidget. In that case the original point is kept and paired with that widget.
     */
    private object MagicDotScrapPairMapper : Function1<Pair<CBPointF, CollageScrap>, Pair<CBPointF, ScrapWidget>?> {
        override fun invoke(pair: Pair<CBPointF, CollageScrap>): Pair<CBPointF, ScrapWidget>? {
            return (pair.second as? MagicDotSensePresenter)
                ?.widgetRelay?.value.let { it as? ScrapWidget }
                ?.let { pair.first to it }
        }
    }

    private object MagicDotDoubleTapScrapPairMapper : Function1<Pair<CBPointF, CollageScrap>, Pair<CBPointF, ScrapWidget>?> {
        override fun invoke(pair: Pair<CBPointF, CollageScrap>): Pair<CBPointF, ScrapWidget>? {
            return (pair.second as? MagicDotSensePresenter)
                ?.widgetRelay?.value.let { it as? ScrapWidget }
                ?.let { pair.first to it }
        }
    }

    /**
     * Non-image widgets always pass. An image widget passes unless its enabled value is exactly
     * true, so null or false both let it through.
     */
    private object MenuNotOpenedFilter : Function1<Triple<CBPointF, ScrapWidget, String>, Boolean> {
        override fun invoke(triple: Triple<CBPointF, ScrapWidget, String>): Boolean {
            val scrapWidget = triple.second
            if (scrapWidget !is ImageScrapWidget) {
                return true
            }

            return scrapWidget.enabledSubjectValue.value != true
        }
    }


    /**
     * Reduces a multitap to its first tap, so later taps are ignored.
     */
    private object TouchToFirstGestureMapper : Function1<Multitap, Tap> {
        override fun invoke(it: Multitap): Tap = it.taps[0]
    }

    /**
     * Pairs the tap point with the widget found for the raw event. That widget may be null.
     */
    private object GestureToScrapPairMapper : Function1<Tap, Pair<CBPointF, ScrapWidget?>> {
        override fun invoke(it: Tap): Pair<CBPointF, ScrapWidget?> {
            return Pair(
                it.touch.point,
                targetWidgetOf(it.rawEvent)
            )
        }

    }

    /**
     * Entry point to bind all gestures for the collage menu.
     */
    fun bindAllGestures() {
        // Each bind call subscribes independently, so the order only matters where two bindings
        // react to the same gesture.
        bindAdderMenuGestures()
        bindContextMenuGestures()
        bindPickerGestures()
        bindMagicDotGestures()

        // Reset collage state when entering a new manipulator
        drasaLorWidget.manipulators.asObservable().skip(1).subscribeWithLifetime(lifetime) {
            // skip(1) ignores the first emission of the manipulator list, so the reset runs only
            // on later changes, such as when a new manipulator is entered.
            MenuScrapActions.resetCollageState(drasaLorWidget)
        }
    }
}
