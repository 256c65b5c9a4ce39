/*
 * Runs one collage editor session: it holds the page's widgets, menus and manipulators, starts and
 * stops them together, and turns collage and scrap changes into reactive state such as
 * collageEmpty, unattachedScrapPresent and isCollageSaved. start() wires its subscriptions in a
 * fixed order and then offers the first queued first-run dialog, and stop() tears everything down
 * and clears the shared disposables. Touch gestures come in through the gesture methods, which
 * move focus and selection and start scrap transforms. toJson() saves the save flags, the undo
 * history and each Scribable manipulator under its class name, and restoreFromJson() reads back
 * the flags, the history and the manipulator kinds it knows, holding the manipulators back until
 * the collage widget reports ready.
 */
package com.garviria.renrenex.editor.widget

import app.editor.ComposeMode
import app.editor.EditorKind
import collage.CollageScrap
import collage.EditorFlow
import com.garviria.common.CBPointF
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.editor.manipulator.ImageMetadataObserveManipulator
import com.garviria.renrenex.editor.manipulator.ManipulatorFactory
import com.garviria.renrenex.editor.manipulator.UndoManipulator
import com.garviria.renrenex.editor.menu.EditorMenuPresenter
import com.garviria.renrenex.editor.menu.EditorMenuStateController
import com.garviria.renrenex.editor.model.CollageProjectState
import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.protocol.EditorMessage
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.editor.protocol.Scribable
import com.garviria.renrenex.editor.util.isCollageEmpty
import com.garviria.renrenex.model.SchedulerProvider
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.PageCollage
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.VideoScrapModel
import com.garviria.renrenex.textpicker.widget.TextPickerViewModel
import com.garviria.util.ServiceLocator
import com.garviria.util.config.AdderMenuPrefs
import com.garviria.util.debug.catchAndLog
import com.garviria.util.android.AppHolder
import com.garviria.util.rxutil.CounterSubject
import com.garviria.util.rxutil.ObservableSet
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.ValueSubject
import com.garviria.util.rxutil.combineBooleans
import com.garviria.util.rxutil.combineLatestWith
import com.garviria.util.rxutil.mapToUnit
import com.garviria.util.rxutil.mergeBooleans
import com.garviria.util.rxutil.skipInitial
import editor.contextmenu.ContextMenuHintController
import featureflag.FeatureFlag
import experiment.Experiment
import logging.EventLogger
import safecall.runSafely
import app.json.JsonUnscriber
import app.json.MapScriber
import com.garviria.renrenex.editor.protocol.PropertyWriter
import domain.event.DomainEvent

import io.reactivex.Observable
import io.reactivex.Completable
import com.garviria.renrenex.editor.gesture.ScrapTransformGesture
import com.garviria.renrenex.editor.gesture.dispatcher.GestureType
import com.garviria.renrenex.editor.gesture.toTransform
import com.garviria.renrenex.editor.menu.MenuScrapActions.addScrapFromWidget
import com.garviria.renrenex.editor.menu.MenuScrapActions.clearAllScrapSelections
import com.garviria.renrenex.editor.model.TransformWithWidgets
import com.garviria.renrenex.touch.CTouchEvent
import com.garviria.renrenex.touch.CTouchTarget
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

import java.util.ArrayDeque
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.concurrent.locks.ReentrantLock
import java.util.Queue
import animation.ScrapAnimation
import animation.InstantAnimation
import com.garviria.renrenex.editor.menu.GalleryPhotoMenu
import com.garviria.renrenex.editor.menu.SketchEditAction
import com.garviria.renrenex.editor.menu.StickerPickerMenu
import com.garviria.renrenex.editor.pickers.external.ImageCutoutPicker
import com.garviria.renrenex.editor.pickers.external.InnerPickerActions
import com.garviria.renrenex.editor.pickers.external.PhotoEffectPicker
import com.garviria.renrenex.editor.pickers.external.TrimVideoPicker
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.util.AppEnvironment
import io.reactivex.ObservableSource

/**
 * Editor host for one collage page. Most subscriptions made here go into one CompositeDisposable
 * that stop() clears, so each start() must be matched by a stop(). stop() also reads
 * imageMetadataObserveManipulator, which only startManipulators() sets, so calling stop() before
 * start() throws because the lateinit field is still unset.
 */
class DrasaLorWidget(
    var collageProjectState: CollageProjectState,
    _isNewCreatedCollage: Boolean,
    val manipulatorProvider: ManipulatorFactory,
    val userSetting: AdderMenuPrefs,
    val collageWidget: CollageWidgetPresenter,
    private val schedulers: SchedulerProvider,
    val eventSender: AnalyticsEvents,
)  : CollageWidgetHost,CollageScrap{

    /**
     * Set by startFlow(). start() and stop() only handle it when it is non-null, and widgetList
     * picks it up only if it is set before widgetList is first read.
     */
    var optionalDoneWidget: WatermarkHitArea? = null

    // #region Collage provider

    override val collageProvider: CollageWidgetPresenter
        get() = collageWidget

    // #endregion

    private lateinit var imageMetadataObserveManipulator: ImageMetadataObserveManipulator

    var title: String? = null

    private val disposables = CompositeDisposable()

    /**
     * Stays COMPOSE_COLLAGE unless the caller assigns another ComposeMode.
     */
    var mode = ComposeMode.COMPOSE_COLLAGE

    /**
     * Setting a new [EditorFlow] rebuilds [dialogQueue].
     */
    var flow = EditorFlow.FREESTYLE
        set(value) {
            // A property initializer writes the backing field directly without running this
            // setter, so dialogQueue stays empty until flow is assigned at least once after
            // construction.
            field = value
            // Rebuilding the queue means that changing flow drops any dialog still waiting, then
            // queues it again only if its preference flag still allows it.
            resetDialogState()
        }

    /**
     * The pending dialog actions, handled one at a time.
     */
    private val dialogQueue: Queue<PendingAction> = ArrayDeque()

    /**
     * Shared alignment helper. Its ScrapAlignmentResult type is also what viewportEvents carries.
     */
    val scrapAligner: ScrapAlignmentHelper = ScrapAlignmentHelper()

    /**
     * Whether this [DrasaLorWidget] is a newly creating collage.
     */
    var isNewCreatedCollage: Boolean = _isNewCreatedCollage
        private set

    /**
     * A new collage starts unsaved and an opened collage starts saved. Moving a scrap, or a
     * history count whose first component is above zero, sets this back to false (see
     * subscribeCollageChanges).
     */
    var isCollageSaved: Boolean = !_isNewCreatedCollage

    /**
     * Follows the same starting rule as isCollageSaved. Nothing in this class sets it afterwards
     * except restoreFromJson().
     */
    var isCollageSavedAtLeastOnce: Boolean = !_isNewCreatedCollage

    /**
     * startWidgets() switches this to TEXT_EDITOR when a TextPickerViewModel message is added and
     * back to EDITOR when any message is removed.
     */
    var screen = EditorKind.EDITOR

    /**
     * Resolved once, at construction, through the service locator, and handed to the menu
     * presenter.
     */
    private val slideshowFlag: Experiment = ServiceLocator.get(Experiment::class.java, "slideshow_enabled")

    val menu = EditorMenuPresenter(
        this,
        slideshowFlag
    )

    val actionMenu = EditorMenuStateController(this)

    val pageIndicator = WidgetStateHolder()
    /** While held, MenuVisibilityController leaves the page indicator alone. */
    val pageIndicatorLock = ReentrantLock()

    /**
     * Messages currently on screen. hasEditorMessages() reads this set, so any entry here holds
     * back both first-run dialogs.
     */
    val EditorEventSender: ObservableSet<EditorMessage> = ObservableSet()

    override val state: ObservableSet<EditorMessage>
        get() = EditorEventSender

    /**
     * Pending editor requests, kept in an ObservableSet of the same kind as the outgoing message
     * set.
     */
    val EditorReturnReceiver: ObservableSet<EditorRequest<*, *>> = ObservableSet()

    val widgetStream:
            ObservableSet<CollageScrap> = ObservableSet()

    /**
     * Starts at false. handleKeyAction() sets it to true and hideHelpOverlay() sets it back. While
     * it is true, both queued dialogs wait.
     */
    val helpOverlayVisible = ValueSubject(false)

    /**
     * Emits once each time the layout-picker tooltip is taken from the dialog queue.
     */
    val tooltipSignal: PublishSubject<Unit> = PublishSubject.create<Unit>()

    /**
     * Created without a starting value. subscribeCollageChanges() fills it only once the grid or
     * the scraps first change.
     */
    val collageEmpty = ValueSubject<Boolean>()

    /**
     * Starts at the empty presenter. updateFocusedWidget() routes each new value to the toolbar or
     * to the magic-dot presenter.
     */
    var focusedWidget: ValueSubject<CollageScrap> = ValueSubject(EmptyPresenters.emptyPresenter)
        private set

    /**
     * Holds an empty Opt when no scrap is selected. sharedFlag maps presence of a value to true.
     */
    val selectedWidget = ValueSubject<Opt<CollageScrap>>(Opt(null))

    /**
     * Counter read only by sharedFlag, where any value above zero counts as true.
     */
    private val selectedThemeTemplate = CounterSubject(0)

    val protocolEventObservable: Observable<EditorMessage> = EditorEventSender.observeAdded()

    val primaryWidget = MagicDotSensePresenter()

    val pinWidget = StickerPinController(eventSender)

    val copyPaste = ContextMenuHintController(this)

    val toolbarWidget = TextHandleBarPresenter()

    /**
     * The widget being worked on. A value equal to the empty presenter means none, and each new
     * value stops the old one and starts itself (see startWidgets).
     */
    val currentWidget = ValueSubject<CollageScrap>(EmptyPresenters.emptyPresenter)

    /**
     * History owner for undo and redo. restoreFromJson() appends saved stacks to it, and toJson()
     * writes it under its class name.
     */
    var collageManipulator = UndoManipulator(this)
        private set

    /**
     * Started by startManipulators() before the undo manipulator. An entry is dropped from here
     * when the same controller is removed from manipulators.
     */
    var pendingManipulators: MutableSet<CommandController> = LinkedHashSet()
        private set

    /**
     * Factories queued by restoreFromJson(). Each one is called once when the collage widget
     * reports ready, and a null result is skipped.
     */
    private var deferredManipulators: MutableSet<() -> CommandController?> = LinkedHashSet()

    /**
     * Live manipulators. addManipulatorIfAbsent() allows one per runtime class, and toJson() saves
     * those that are Scribable.
     */
    val manipulators = ObservableSet<CommandController>()

    /**
     * Starts at false and is recomputed as soon as subscribeCollageChanges() subscribes, because
     * that stream starts with a Unit.
     */
    val unattachedScrapPresent = ValueSubject(false)

    /**
     * Starts at None.
     */
    val activeDialog = ValueSubject(OverlayKind.None)

    val refreshSignal: PublishSubject<Unit> = PublishSubject.create<Unit>()

    val readySignal: PublishSubject<Unit> = PublishSubject.create<Unit>()

    val dismissSignal: PublishSubject<Unit> = PublishSubject.create<Unit>()

    /**
     * sendSignal() is its only writer in this class. start() sends DeselectScrap as its last step.
     */
    val signalSubject: PublishSubject<DomainEvent> = PublishSubject.create()

    val viewportEvents: PublishSubject<ScrapAlignmentHelper.ScrapAlignmentResult> = PublishSubject.create()

    /**
     * A null result from runSafely counts as off. The layout is used only when the feature flag
     * and a tablet display are both true.
     */
    val tabletLayout: Boolean =
        (runSafely { FeatureFlag.isTabletLayoutEnabled() } ?: false) && AppHolder.displayInfo.isTablet

    /**
     * Built on first read and then shared, so every subscriber uses one upstream subscription to
     * the selection, template, history and scrap-widget streams.
     */
    val sharedFlag: Observable<Boolean> by lazy {
        // Only the fact that a change happened matters here, so the history count is mapped to
        // Unit.
        val historyChanges = collageManipulator.history.countObservable.mapToUnit()
        val widgetChanges = collageWidget.scrapWidgets.observeChanges().mapToUnit()

        val e = selectedWidget.asObservable()
            .map { it.isPresent() }

        // distinctUntilChanged means the counter going from 1 to 2 emits nothing new, because both
        // values map to true.
        val r = selectedThemeTemplate.asObservable()
            .map { it > 0 }
            .distinctUntilChanged()

        // The two boolean flags are combined, and every history or scrap-widget change is merged
        // in as an extra trigger.
        e.combineBooleans(r)
            .mergeBooleans(historyChanges.mergeWith(widgetChanges))
            .share()
    }

    /**
     * Keyed by scrap id and kept in insertion order. It holds only ImageScrapWidgets while their
     * readyObservable is true (see bindScrap), and entries are removed when the scrap leaves the
     * collage.
     */
    val scrapWidgets: MutableMap<String, ImageScrapWidget> = LinkedHashMap()

    /**
     * The order of this list is the order of the hit-testable widgets. Because the list is lazy, a
     * done widget set after the first read is never added.
     */
    val widgetList: List<HitTestable> by lazy {
        mutableListOf<HitTestable>(
            primaryWidget,
            toolbarWidget,
            copyPaste,
            pinWidget,
            collageWidget.trashCanController,
        ).apply {
            optionalDoneWidget?.let { add(it) }
        }
    }

    fun hasActiveWidget(): Boolean {
        // EmptyPresenters.emptyPresenter stands for no current widget.
        return !(currentWidget.value == EmptyPresenters.emptyPresenter)
    }

    /**
     * For example, a project with totalCount 1 gives false, and setupPageIndicator() then disables
     * the indicator.
     */
    val hasMultiplePages: Boolean
        get() = collageProjectState.totalCount > 1

    fun hasEditorMessages(): Boolean = EditorEventSender.isNotEmpty()

    /**
     * True only when both sets are non-empty. A restored pending manipulator therefore holds back
     * dialogs only while it is also listed in manipulators.
     */
    val hasPendingManipulators: Boolean
        get() = manipulators.isNotEmpty() && pendingManipulators.isNotEmpty()

    /**
     * The order matters. Focus routing and the removal listener are in place before any widget
     * starts. Manipulators start before the collage-change subscriptions. Only then is a dialog
     * offered, and the deselect signal goes out last.
     */
    override fun start() {
        updateFocusedWidget()

        subscribeScrapChanges()
        startWidgets()
        startManipulators()
        subscribeCollageChanges()

        showNextPendingAction()
        sendSignal(DomainEvent.DeselectScrap)
    }

    override fun stop() {
        // A failing manipulator must not keep the others from stopping.
        manipulators.toList().forEach {
            // Each stop runs inside catchAndLog. The set is copied with toList() first, so the
            // loop is unaffected if a stop call removes entries from manipulators.
            catchAndLog {
                it.stop()
            }
        }
        collageManipulator.stop()
        imageMetadataObserveManipulator.stop()
        collageWidget.stop()
        optionalDoneWidget?.stop()

        primaryWidget.stop()
        toolbarWidget.stop()
        pageIndicator.stop()
        // Stops whatever widget is current, which may be the empty presenter.
        currentWidget.value.stop()
        copyPaste.stop()
        actionMenu.stop()
        menu.stop()

        // clear() disposes every subscription but keeps the composite usable, so a later start()
        // can add new subscriptions to it.
        disposables.clear()
    }

    /**
     * In the currentWidget chain below, scan has no seed. The first emitted widget therefore
     * passes through unchanged and is started. For each later one, the previous widget is stopped
     * before the new one is started on the main scheduler.
     */
    private fun startWidgets() {
        toolbarWidget.also { it.start() }

        primaryWidget.also { it.start() }

        actionMenu.start()
        pageIndicator.start()

        menu.start()

        optionalDoneWidget?.also { it.start() }
        collageWidget.also { it.start() }

        EditorEventSender.observeAdded()
            .subscribe { if (it is TextPickerViewModel) screen = EditorKind.TEXT_EDITOR }
            .addTo(disposables)

        // Any removal switches back to EDITOR, even when a text picker message is still in the
        // set.
        EditorEventSender.observeRemoved()
            .subscribe { screen = EditorKind.EDITOR }
            .addTo(disposables)

        // Stop the previous widget whenever a new one becomes current.
        currentWidget.asObservable()
            .observeOn(schedulers.mainScheduler)
            .scan { oldWidget, newWidget -> oldWidget.stop().let { newWidget } }
            .subscribe { it.start() }
            .addTo(disposables)

        // Runs last, after the project state is readable by the widgets started above.
        setupPageIndicator()
    }

    /**
     * The click subscription exists only when there is more than one page. With a single page,
     * neither an indicator click nor onPageTapped() opens the picker.
     */
    private fun setupPageIndicator() {
        if (!hasMultiplePages) {
            pageIndicator.enabledRelay.setValue(false)
        } else {
            pageIndicator.enabledRelay.setValue(true)
            // The indicator is 1-based. For example, currentIndex 0 with totalCount 3 shows
            // PageChangedEvent(1, 3).
            pageIndicator.sizeRelay.setValue(
                PageChangedEvent(
                    collageProjectState.currentIndex + 1,
                    collageProjectState.totalCount
                )
            )
            pageIndicator.eventSubject.subscribe {
                eventSender.tapCollagePageIndicator()
                manipulatorProvider.createPhotoPicker().start()
            }.addTo(disposables)
        }
    }

    private fun startManipulators() {
        // Start editor manipulators.
        pendingManipulators.forEach {
            it.start()
        }

        collageManipulator.start()

        // The image analysis tool is bound to this editor before it starts, and kept so that
        // stop() can stop it.
        val manipulator = manipulatorProvider.createImageAnalysisTool()
        manipulator.bindWidget(this)
        manipulator.start()
        imageMetadataObserveManipulator = manipulator

        // Start the deferred manipulators once the collage widget is ready.
        collageWidget.observeReady()
            .subscribe { _ ->
                deferredManipulators.forEach {
                    // A factory that returns null, because nothing was saved under its key or the
                    // saved entry is not a CommandController, is skipped.
                    it.invoke()?.start()
                }
                // Clearing after the run means a second ready emission does not restore the same
                // manipulators twice. Requests added after a ready emission wait for the next one.
                deferredManipulators.clear()
            }
            .addTo(disposables)

        // Automatically remove finished pending manipulators.
        manipulators.observeRemoved()
            .subscribe {
                if (pendingManipulators.contains(it)) {
                    pendingManipulators.remove(it)
                }
            }
            .addTo(disposables)
    }

    private fun updateFocusedWidget() {
        // The two `when` blocks are checked separately, so a widget that matches both
        // TextScrapWidget and ScrapWidget is pushed to both the toolbar and the magic-dot
        // presenter.
        focusedWidget.asObservable().subscribe { widget ->
            when (widget) {
                is TextScrapWidget -> toolbarWidget.currentWidget.setValue(widget)
                is TextHandleBarPresenter -> Unit
                else -> EmptyPresenters.emptyPresenter
            }

            when (widget) {
                is ScrapWidget -> primaryWidget.widgetRelay.setValue(widget)
                is MagicDotSensePresenter -> Unit
                else -> EmptyPresenters.emptyPresenter
            }
        }.addTo(disposables)
    }

    val collage: Collage
        get() = collageWidget.collage

    /**
     * Pairs the current page id with the live collage, as a new PageCollage on every read.
     */
    val pageCollage: PageCollage
        get() = PageCollage(collageProjectState.currentCollage.pageId, collage)

    /** The current page as it stands now, to store it with its undo history. */
    fun createCollageState(): PageCollage = pageCollage

    /**
     * Keeps only scraps whose type is VideoScrapModel.
     */
    val imageScraps: List<VideoScrapModel>
        get() = collage.scraps.filterIsInstance<VideoScrapModel>()

    /**
     * Null when the collage has no scraps. On equal z values, the first such scrap in list order
     * is returned.
     */
    val topmostScrap: BaseScrapModel?
        get() = collage.scraps.maxByOrNull { it.z }

    /**
     * 替每個Scrap的index設定-1.
     */
    fun resetCollageScrapIndexes() {
        collageWidget.scrapWidgetList.forEach { scrap ->
            scrap.scrapIndexSubject.setValue(-1)
        }
    }

    /**
     * Add a manipulator if none of the same type exists.
     */
    fun addManipulatorIfAbsent(manipulator: CommandController): Boolean {
        // Ignore if same manipulator found.
        if (manipulators.any { it.javaClass == manipulator.javaClass }) {
            // Matching uses the exact runtime class. For example, two instances of one class
            // cannot coexist here, but a subclass of that class can still be added next to it.
            return false
        }

        manipulators.add(manipulator)
        return true
    }

    fun removeManipulator(manipulator: CommandController) {
        manipulators.remove(manipulator)
    }

    /**
     * Must run before start() for the done widget to be started and stopped, and before the first
     * read of widgetList for it to be hit-tested.
     */
    fun startFlow() {
        val watermarkFlow = manipulatorProvider.createCanvasSizeFlow()
        watermarkFlow.start()
        optionalDoneWidget = watermarkFlow.watermarkWidget
    }

    fun sendSignal(signal: DomainEvent) {
        signalSubject.onNext(signal)
    }

    // #region Gestures (editor.gesture.dispatcher.ScrapGestureBinder)

    /** Whether several scraps are being picked at once; a one-finger touch then selects none. */
    var isInMultiSelectMode = false

    fun isScrapSelected(scrap: ScrapWidget): Boolean = scrap.isFocused

    /** Selects [scrapWidget] alone: the editor's focus (and magic dot) goes to it. */
    fun selectScrap(scrapWidget: ScrapWidget) {
        // The check uses identity (===), so only this exact widget instance ends up focused.
        collageWidget.scrapWidgets.forEach { it.isFocused = it === scrapWidget }
        focusedWidget.setValue(scrapWidget)
    }

    fun clearSelection() {
        collageWidget.scrapWidgets.forEach { it.isFocused = false }
        clearAllScrapSelections(this)
    }

    /** Ends the scrap transforms in progress; what they moved so far is kept in the history. */
    fun cancelGesture() {
        // Only manipulators that are ScrapTransformGesture instances are stopped. Other
        // manipulators are left running.
        manipulators.filterIsInstance<ScrapTransformGesture>().forEach { it.stop() }
    }

    /** A touch on the collage dismisses the help overlay. */
    fun onCollageTouched() {
        if (helpOverlayVisible.value) hideHelpOverlay()
    }

    fun onPageTouched() {
        copyPaste.hide()
    }

    /** A tap on the page indicator opens the photo picker, as its click does. */
    fun onPageTapped() {
        // Goes through the same subject as an indicator click, so analytics and the picker run
        // only when setupPageIndicator() subscribed to it.
        pageIndicator.eventSubject.onNext(Unit)
    }

    /** Pins a dragged sticker to the locked scrap it is dropped on. */
    fun stickScrap(scrap: ScrapWidget, transforms: Observable<TransformWithWidgets>, stickToEnabled: Boolean) {
        // Only stickers pin, and only when the caller enables it.
        if (!stickToEnabled || scrap !is StickerWidget) return
        // Acts only on the last transform. If the gesture ends without any transform,
        // lastElement() emits nothing and no pin is made.
        transforms.lastElement().subscribe { last ->
            val target = last.widgets.firstOrNull { it is ScrapWidgetContract && it !== scrap && it.isLocked() }
            // The target is the first locked ScrapWidgetContract under the touch that is not the
            // sticker itself. The pin is placed at a copy of the first touch's point.
            if (target != null) pinSticker(target as ScrapWidgetContract, scrap, last.event2.touches[0].pointCopy)
        }.addTo(disposables)
    }

    /** A gesture that starts on a widget focuses it. */
    fun onTouched(gesture: Observable<CTouchEvent>) {
        // Only the first event counts: the first target of its first touch is focused, if that
        // target is a CollageScrap.
        gesture.firstElement().subscribe { event ->
            (event.touches[0].targets.firstOrNull() as? CollageScrap)?.let { focusedWidget.setValue(it) }
        }.addTo(disposables)
    }

    fun onWidgetTouched(widget: CTouchTarget) {
        (widget as? CollageScrap)?.let { focusedWidget.setValue(it) }
    }

    /** A tap on a selected scrap opens its menu at the tap. */
    fun onScrapTapped(gesture: Observable<CTouchEvent>, scrap: ScrapWidget) {
        // Uses only the first event of the gesture, and passes the tap point and the TAP label to
        // the menu action.
        gesture.firstElement().subscribe { event ->
            addScrapFromWidget(this, scrap, event.touches[0].point, GestureType.TAP.label)
        }.addTo(disposables)
    }

    /** A long press on a selected scrap shows the context-menu hint at the press. */
    fun onScrapLongPressed(gesture: Observable<CTouchEvent>, scrap: ScrapWidget) {
        gesture.firstElement().subscribe { event -> copyPaste.show(scrap, event.touches[0].point) }.addTo(disposables)
    }

    /** Moves, turns and scales [scrap] with [gesture]. */
    fun startTransform(gesture: Observable<CTouchEvent>, scrap: ScrapWidget) {
        ScrapTransformGesture(this, scrap, gesture, gesture.toTransform(), Completable.never()).start()
    }

    // #endregion

    fun pinSticker(
        targetStratumWidget: ScrapWidgetContract,
        stickerWidget: StickerWidget,
        pinPosition: CBPointF,
    ) {
        pinWidget.startStickerPin(targetStratumWidget, stickerWidget, pinPosition)
        // The target's state changes only after the pin has started.
        targetStratumWidget.state.setValue(VisibilityState.SHOW_AND_HIDE)
    }

    fun restoreFromJson(json: String, manipulatorProvider: ManipulatorFactory) {
        try {
            val obj = JsonUnscriber.parse(json)

            // Each flag falls back to its current value when its key is missing or cannot be read
            // as a boolean.
            isNewCreatedCollage = obj.readBoolean("key-is-new-created-collage")
                ?: isNewCreatedCollage
            isCollageSaved = obj.readBoolean("key-is-collage-saved")
                ?: isCollageSaved
            isCollageSavedAtLeastOnce = obj.readBoolean("key-is-collage-saved-at-least-once")
                ?: isCollageSavedAtLeastOnce

            // The undo history is saved under UndoManipulator's class name, which matches what
            // toJson() writes for collageManipulator.
            val restoredManipulator = obj.readScribed(UndoManipulator::class.java.name) {
                UndoManipulator.restore(it, this)
            } as? UndoManipulator
            if (restoredManipulator != null) {
                // The saved stacks are appended to the existing stacks, not put in their place,
                // and refreshCount() below updates the count once the stacks are filled.
                collageManipulator.history.undoStack.addAll(restoredManipulator.history.undoStack)
                collageManipulator.history.redoStack.addAll(restoredManipulator.history.redoStack)
            }

            // Restored when the collage widget is ready, see startManipulators().
            deferredManipulators.add(MenuActionRequest(obj, this))

            // The requests run in the order they are added here, each reading the key named after
            // its own manipulator class. If an exception is thrown part of the way through, the
            // requests already queued stay queued.
            deferredManipulators.add(PickerActionRequest(obj, this))

            deferredManipulators.add(FramePickerActionRequest(obj, this))

            deferredManipulators.add(ExternalPickerActionRequest(obj, this))

            deferredManipulators.add(InnerPickerActionRequest(obj, this))

            deferredManipulators.add(ToolActionRequest(obj, this))

            deferredManipulators.add {
                // Unlike the other requests, this one builds from the factory passed into this
                // call, not from the factory held by the class.
                obj.readScribed(GalleryPhotoMenu::class.java.name, ManipulatorMenuLambda(manipulatorProvider)) as? CommandController
            }
        }
        catch (t: Throwable) {
            // A malformed string is only logged, so the editor goes on with whatever state was
            // restored before the failure.
            ServiceLocator.get(EventLogger::class.java).logError(t)
        }

        // Runs even after a failure, so any count subscribers are refreshed in either case.
        collageManipulator.history.refreshCount()
    }

    fun toJson(): String {

        val scribe = MapScriber().apply {
            manipulators.forEach { manipulator ->
                if (manipulator is Scribable) {
                    // The key is the runtime class name, so each manipulator kind restored in
                    // restoreFromJson() must be saved under the same class name it reads.
                    writeScribed(manipulator.javaClass.name, manipulator)
                }
            }

            // The undo manipulator is written after the other manipulators, under the class name
            // restoreFromJson() looks up.
            writeScribed(
                collageManipulator.javaClass.name,
                collageManipulator as Scribable
            )

            writeBoolean("key-is-new-created-collage", isNewCreatedCollage)
            writeBoolean("key-is-collage-saved", isCollageSaved)
            writeBoolean("key-is-collage-saved-at-least-once", isCollageSavedAtLeastOnce)
        }

        return scribe.toString()
    }

    private fun subscribeScrapChanges() {
        collage.scrapMap.observeRemovals()
            .subscribe {
                // The map entry for the removed scrap's id is dropped whether or not that scrap
                // had a widget in the map.
                scrapWidgets.remove(it.second.id)
                val widget = primaryWidget.widgetRelay.value
                if (widget !is ScrapWidget) {
                    return@subscribe
                }
                // The magic-dot presenter is cleared only when it is showing the removed scrap. A
                // presenter showing some other widget is left alone.
                if (widget.scrap.id == it.second.id) {
                    primaryWidget.widgetRelay.setValue(EmptyPresenters.emptyPresenter)
                }
            }.addTo(disposables)
    }

    private fun removeScrapWidget(scrapWidget: ScrapWidget) {
        if (scrapWidgets.containsKey(scrapWidget.scrapId)) {
            scrapWidgets.remove(scrapWidget.scrapId)
        }
    }

    /**
     * Both subscriptions below are added to this editor's disposables and to the widget's own
     * disposables, so disposing either one ends them.
     */
    private fun bindScrap(
        imageScrapWidget: ImageScrapWidget,
    ) {
        imageScrapWidget.readyObservable
            .distinctUntilChanged()
            .subscribe { attached ->
                if (attached) {
                    // The widget is in the map only while its latest ready value is true. A false
                    // value removes it.
                    scrapWidgets[imageScrapWidget.scrapId] = imageScrapWidget
                } else {
                    scrapWidgets.remove(imageScrapWidget.scrapId)
                }
            }
            .addTo(disposables)
            .addTo(imageScrapWidget.disposables)

        // When a grid's slot list emits while the widget is ready, the widget is put back into the
        // map. This covers entries dropped by other paths, such as the collage removal listener.
        imageScrapWidget.readyObservable
            .distinctUntilChanged()
            .combineLatestWith(collageWidget.gridWidgets.observeAdded().switchMap { it.slotWidgets }) { attached, slots -> attached to slots }
            .distinctUntilChanged()
            .subscribe { (attached, _) ->
                if (attached) {
                    scrapWidgets[imageScrapWidget.scrapId] = imageScrapWidget
                }
            }
            .addTo(disposables)
            .addTo(imageScrapWidget.disposables)
    }

    private fun handleKeyAction(action: PendingAction) {
        when (action) {
            PendingAction.ShowHelpOverlay -> {
                helpOverlayVisible.setValue(true)
                // Recording the flag means resetDialogState() will not queue this action again.
                userSetting.writeBoolean("pref_help_overlay_showed", true)
            }

            PendingAction.ShowLayoutPickerToolTip -> {
                tooltipSignal.onNext(Unit)
                // Recorded in the same way as the help overlay, so the tooltip is queued only
                // until it has been shown once.
                userSetting.writeBoolean("pref_layout_picker_tooltip_showed", true)
            }
        }
    }

    private fun subscribeCollageChanges() {
        // skipInitial() ignores the relay's starting position, so only a later move marks the
        // collage unsaved.
        collageWidget.scrapWidgets.observeAdded()
            .subscribe { scrapWidget ->
                scrapWidget.positioningRelay
                    .skipInitial()
                    .subscribe { isCollageSaved = false }
                    .addTo(disposables)
                if (scrapWidget is ImageScrapWidget) {
                    bindScrap(scrapWidget)
                }
            }.addTo(disposables)

        collageWidget.scrapWidgets.observeRemoved()
            .subscribe {
                removeScrapWidget(it)
            }.addTo(disposables)

        collageWidget.gridWidgets.observeAdded()
            .flatMap { it.slotWidgets }
            .subscribe { attached ->
                val locked = collageWidget.gridWidget.value.isGridLocked
                // Slots are visible exactly when the current grid is locked. For example, with
                // isGridLocked false, every slot of a newly added grid becomes hidden.
                attached.forEach {
                    it.visibleRelay.setValue(locked)
                }
            }.addTo(disposables)

        // Only history counts whose first component is above zero mark the collage unsaved. A
        // count with zero there leaves the flag alone.
        collageManipulator.history.countObservable
            .filter { it.first > 0 }
            .subscribe {
                isCollageSaved = false
            }.addTo(disposables)

        val collageChanged = collageWidget.collage.observeGrid.mapToUnit()
        val scrapsChanged = collageWidget.collage.scrapMap.observeChangesAll().mapToUnit()

        val collageModified = Observable.merge(
            collageChanged,
            scrapsChanged
        )

        collageModified
            .map {
                // Recomputed on every grid or scrap change. Repeated equal results are not
                // filtered out.
                collageWidget.collage.isCollageEmpty()
            }
            .subscribe {
                collageEmpty.setValue(it)
            }.addTo(disposables)

        // startWith(Unit) computes the flag once right away, before any change arrives.
        Observable.merge(
            scrapsChanged,
            collageWidget.observeChanges().mapToUnit()
        )
            .startWith(Unit)
            .map { hasUnattachedScrapPresent() }
            .subscribe {
                unattachedScrapPresent.setValue(it)
            }.addTo(disposables)
    }

    private fun hasUnattachedScrapPresent(): Boolean {
        // True only if the collage is not empty and at least one scrap is neither frozen nor stuck
        // to a widget that has a selected index. For example, one unfrozen scrap with stickTo
        // "not_stick_to_anyone" gives true.
        return !collage.isCollageEmpty() && collage.scrapMap.values.any {
            val frozen = it.isFrozen
            val stuckToSelected = when (val stickTo = it.stickTo) {
                "not_stick_to_anyone" -> false
                else -> collageWidget.findScrapWidget(stickTo)?.hasSelectedIndex() ?: false
            }
            !frozen && !stuckToSelected
        }
    }

    private fun resetDialogState() {
        dialogQueue.clear()

        // The help overlay is never queued in these five flows. The tooltip does not depend on the
        // flow.
        val modeFlag = when (flow) {
            EditorFlow.CUTOUT_FLOW,
            EditorFlow.PHOTO_EFFECT_FLOW,
            EditorFlow.CAMERA_FLOW,
            EditorFlow.FAST_MODE,
            EditorFlow.PHOTO_BOOTH_FLOW -> true
            else -> false
        }

        if (!userSetting.readBoolean("pref_help_overlay_showed", false)
            && !modeFlag
        ) {
            // The help overlay is queued ahead of the tooltip, so it is always offered first when
            // both are due.
            dialogQueue.add(PendingAction.ShowHelpOverlay)
        }

        if (!userSetting.readBoolean("pref_layout_picker_tooltip_showed", false)) {
            dialogQueue.add(PendingAction.ShowLayoutPickerToolTip)
        }
    }

    fun hideHelpOverlay() {
        helpOverlayVisible.setValue(false)
        showNextPendingAction()
    }

    /**
     * At most one action is handled per call. If the head of the queue must wait, nothing behind
     * it runs. For example, with both actions queued and nothing blocking, the help overlay shows;
     * the tooltip then waits because helpOverlayVisible is true, and runs on the next call from
     * hideHelpOverlay().
     */
    fun showNextPendingAction() {
        dialogQueue.peek()?.also { item ->
            if (!item.shouldPostpone(this)) {
                dialogQueue.remove()
                handleKeyAction(item)
            } else {
                return
            }
        }
    }

    /**
     * The steps queued by resetDialogState(). Each one decides for itself whether
     * showNextPendingAction() must leave it at the head of the queue.
     */
    sealed class PendingAction {
        /**
         * Returns true while the action has to wait.
         */
        abstract fun shouldPostpone(drasaLorWidget: DrasaLorWidget): Boolean

        data object ShowHelpOverlay : PendingAction() {
            /**
             * Besides the shared blockers, the help overlay also waits in FAST_MODE and
             * PHOTO_BOOTH_FLOW.
             */
            override fun shouldPostpone(drasaLorWidget: DrasaLorWidget): Boolean =
                drasaLorWidget.hasEditorMessages() || drasaLorWidget.helpOverlayVisible.value ||
                    drasaLorWidget.hasActiveWidget() || drasaLorWidget.hasPendingManipulators ||
                    drasaLorWidget.flow == EditorFlow.FAST_MODE ||
                    drasaLorWidget.flow == EditorFlow.PHOTO_BOOTH_FLOW
        }

        data object ShowLayoutPickerToolTip : PendingAction() {
            /**
             * Waits while messages are shown, while the help overlay is visible, while a widget is
             * current, or while pending manipulators are live.
             */
            override fun shouldPostpone(drasaLorWidget: DrasaLorWidget): Boolean =
                drasaLorWidget.hasEditorMessages() || drasaLorWidget.helpOverlayVisible.value ||
                    drasaLorWidget.hasActiveWidget() || drasaLorWidget.hasPendingManipulators
        }
    }

    enum class OverlayKind {
        None,

        Dialog,

        Magic,
    }

    /**
     * Unlike the other builders, this one returns the result of fromReader directly, with no
     * NothingRestored fallback.
     */
    private class MenuActionLambda(private val editor: DrasaLorWidget) : (PropertyReader) -> Scribable {
        override fun invoke(reader: PropertyReader): Scribable {
            return StickerPickerMenu.fromReader(reader, editor)
        }
    }

    /**
     * Reads the StickerPickerMenu entry. A result that is not a CommandController becomes null,
     * and startManipulators() skips it.
     */
    private class MenuActionRequest(
            private val reader: JsonUnscriber,
            private val editor: DrasaLorWidget) : () -> CommandController? {

        override fun invoke(): CommandController? {
            return reader.readScribed(
                    StickerPickerMenu::class.java.name,
                    MenuActionLambda(
                            editor
                    )
            ) as? CommandController
        }
    }

    private class PickerActionLambda(private val editor: DrasaLorWidget) : (PropertyReader) -> Scribable {
        override fun invoke(reader: PropertyReader): Scribable {
            // A null restore is turned into NothingRestored because the builder must return a
            // non-null Scribable. The request's cast then drops it.
            return TrimVideoPicker.restore(
                    reader,
                    editor
            ) ?: NothingRestored
        }
    }

    private class PickerActionRequest(
            private val reader: JsonUnscriber,
            private val editor: DrasaLorWidget) : () -> CommandController? {

        /**
         * Same pattern as MenuActionRequest, keyed by TrimVideoPicker's class name.
         */
        override fun invoke(): CommandController? {
            return reader.readScribed(
                    TrimVideoPicker::class.java.name,
                    PickerActionLambda(
                            editor
                    )
            ) as? CommandController
        }
    }

    private class FramePickerActionLambda(private val editor: DrasaLorWidget) : (PropertyReader) -> Scribable {
        override fun invoke(reader: PropertyReader): Scribable {
            return PhotoEffectPicker.restore(
                    reader,
                    editor
            ) ?: NothingRestored
        }
    }

    private class FramePickerActionRequest(
            private val reader: JsonUnscriber,
            private val editor: DrasaLorWidget) : () -> CommandController? {

        /**
         * Keyed by PhotoEffectPicker's class name. An unusable entry gives null, as in the other
         * requests.
         */
        override fun invoke(): CommandController? {
            return reader.readScribed(
                    PhotoEffectPicker::class.java.name,
                    FramePickerActionLambda(
                            editor
                    )
            ) as? CommandController
        }
    }

    private class ExternalPickerActionLambda(private val editor: DrasaLorWidget) : (PropertyReader) -> Scribable {
        override fun invoke(reader: PropertyReader): Scribable {
            return ImageCutoutPicker.restore(
                    reader,
                    editor
            ) ?: NothingRestored
        }
    }

    private class ExternalPickerActionRequest(
            private val reader: JsonUnscriber,
            private val editor: DrasaLorWidget) : () -> CommandController? {

        /**
         * Keyed by ImageCutoutPicker's class name, with ExternalPickerActionLambda building the
         * instance.
         */
        override fun invoke(): CommandController? {
            return reader.readScribed(
                    ImageCutoutPicker::class.java.name,
                    ExternalPickerActionLambda(
                            editor
                    )
            ) as? CommandController
        }
    }

    private object NotCompletedFilter : (Opt<CollageScrap>) -> Boolean {

        override fun invoke(it: Opt<CollageScrap>): Boolean {
            return !it.isEmpty()
        }
    }

    private object NonZeroIntFilter : (Int) -> Boolean {

        override fun invoke(it: Int): Boolean {
            return it != 0
        }
    }

    private class InnerPickerActionLambda(private val editor: DrasaLorWidget) : (PropertyReader) -> Scribable {
        override fun invoke(reader: PropertyReader): Scribable {
            // A null result from fromReader becomes NothingRestored, in the same way as the picker
            // builders above.
            return InnerPickerActions.fromReader(
                    reader,
                    editor
            ) ?: NothingRestored
        }
    }

    private class InnerPickerActionRequest(
            private val reader: JsonUnscriber,
            private val editor: DrasaLorWidget) : () -> CommandController? {

        /**
         * Keyed by InnerPickerActions' class name.
         */
        override fun invoke(): CommandController? {
            return reader.readScribed(
                    InnerPickerActions::class.java.name,
                    InnerPickerActionLambda(
                            editor
                    )
            ) as? CommandController
        }
    }

    private class ToolActionLambda(private val editor: DrasaLorWidget) : (PropertyReader) -> Scribable {
        override fun invoke(reader: PropertyReader): Scribable {
            // A null result from create becomes NothingRestored, so the request returns null for
            // it.
            return SketchEditAction.create(
                    reader,
                    editor
            ) ?: NothingRestored
        }
    }

    private class ToolActionRequest(
            private val reader: JsonUnscriber,
            private val editor: DrasaLorWidget) : () -> CommandController? {

        /**
         * Keyed by SketchEditAction's class name, the last of the restore requests queued before
         * the gallery menu.
         */
        override fun invoke(): CommandController? {
            return reader.readScribed(
                    SketchEditAction::class.java.name,
                    ToolActionLambda(
                            editor
                    )
            ) as? CommandController
        }
    }

    private object FeatureEnabledSupplier : () -> Boolean {

        override fun invoke(): Boolean {
            return AppEnvironment.AppAuthorities.isDebugOrInternal()
        }
    }

    private object GridListStream : (GridSlotsWidget) -> ObservableSource<List<CollageSlotController>> {

        override fun invoke(gridWidget: GridSlotsWidget): ObservableSource<List<CollageSlotController>> {
            return gridWidget.slotWidgets
        }
    }

    private class SelectionUpdater(private val widget: ImageScrapWidget, private val editor: DrasaLorWidget) : (Pair<Boolean?, List<CollageSlotController>?>) -> Unit {

        override fun invoke(pair: Pair<Boolean?, List<CollageSlotController>?>) {
            update(pair)
        }

        fun update(pair: Pair<Boolean?, List<CollageSlotController>?>) {
            val state = pair.first
            val slots = pair.second
            val slotIndex = widget.scrapIndexSubject.getValueOrNull() ?: -1
            val slotController = slots?.firstOrNull { it.slotId == slotIndex } ?: return
            slotController.highlightedRelay.setValue(state!!)
            (editor.collageProvider.gridWidget.getValueOrNull())?.requestRefresh()
        }
    }

    private class StateTransitionHandler(private val editor: DrasaLorWidget) : (Pair<ScrapAnimation?, ScrapAnimation?>) -> Unit {

        override fun invoke(anims: Pair<ScrapAnimation?, ScrapAnimation?>) {
            onStateChanged(anims)
        }

        fun onStateChanged(animPair: Pair<ScrapAnimation?, ScrapAnimation?>) {
            val (prev, curr) = animPair
            if (prev == InstantAnimation && curr == InstantAnimation) {
                return
            }

            if (curr == InstantAnimation) {
                editor.pinWidget.reset()
            } else {
                editor.pinWidget.setAutoHideCondition(IsDefaultStateCheck(prev))
            }
        }

        private class IsDefaultStateCheck(private val prev: ScrapAnimation?) : () -> Boolean {

            override fun invoke(): Boolean {
                return prev == InstantAnimation
            }
        }
    }

    private object StartAction : (CollageScrap) -> Unit {

        override fun invoke(scrap: CollageScrap) {
            scrap.start()
        }
    }

    private object GridListStreamSelector : (GridSlotsWidget) -> ObservableSource<List<CollageSlotController>> {

        override fun invoke(it: GridSlotsWidget): ObservableSource<List<CollageSlotController>> {
            return it.slotWidgets
        }
    }

    private class StopBinding(private val controller: CommandController) : () -> Unit {

        override fun invoke() {
            controller.stop()
        }
    }

    private object NonZeroPairCheck : (Pair<Int, Int>) -> Boolean {

        override fun invoke(it: Pair<Int, Int>): Boolean {
            return it.first != 0 || it.second != 0
        }
    }

    private class ManipulatorMenuLambda(private val factory: ManipulatorFactory) : (PropertyReader) -> Scribable {

        override fun invoke(it: PropertyReader): Scribable {
            // The factory here is the one passed to restoreFromJson(), captured when the request
            // is queued.
            return GalleryPhotoMenu.createManipulatorAt(it, factory)
        }
    }

    /**
     * What a restore answers when the scrap it worked on is gone; it is no CommandController, so
     * the request drops it.
     */
    private object NothingRestored : Scribable {
        /**
         * Writes nothing, so saving it would store an empty entry.
         */
        override fun scribe(writer: PropertyWriter) {}
    }

    companion object

}
