/*
 * Coordinates the editor's bottom picker area inside one ConstraintLayout: it shows and hides
 * picker views under the canvas, shows a text toolbar that shifts the canvas so the edited text
 * stays visible, and turns editor requests into external picker steps. attachEditor subscribes to
 * the widget's signal, state and request streams. Added widgets lead to showPicker, showTextPicker
 * or createExternalPicker, and removed ones lead to dismissPicker. Each layout change clones the
 * current ConstraintSet, edits a few constraints and the picker-top guideline, applies them, and
 * then runs a ChangeBounds transition so the change is animated. Long-lived subscriptions live in
 * disposables and per-picker ones in pickerDisposables, which is disposed on every dismiss.
 */
package com.garviria.renrenex.view.picker

import activityresult.ActivityResultHolder
import activityresult.ActivityResultHolderProvider
import activityresult.PickerStep
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Matrix
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.Space
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.MATCH_CONSTRAINT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.OneShotPreDrawListener
import androidx.lifecycle.Lifecycle
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import androidx.transition.TransitionManager
import app.util.runOnMainThread
import com.garviria.common.CBPointF
import com.garviria.common.CBRectF
import com.garviria.common.CBSize
import com.garviria.renrenex.bundle.model.BundleItem
import com.garviria.renrenex.collageview.CollageScrapRenderer
import com.garviria.renrenex.collageview.CollageView
import com.garviria.renrenex.collageview.TextScrapRenderer
import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.common.model.SelectedBackground
import com.garviria.renrenex.common.model.ImageSource
import com.garviria.renrenex.editor.gesture.dispatcher.CollageGestureDispatcher2
import com.garviria.renrenex.editor.layeradjustment.LayerAdjustmentPresenter
import com.garviria.renrenex.editor.layeradjustment.LayerAdjustmentView
import com.garviria.renrenex.editor.layoutpicker.domain.LayoutPickerController
import com.garviria.renrenex.editor.layoutpicker.domain.LayoutType
import com.garviria.renrenex.editor.layoutpicker.domain.PickerFactory
import com.garviria.renrenex.editor.layoutpicker.domain.TabPickerContainer
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageConfig
import com.garviria.renrenex.editor.layoutpicker.fastmode.ColorPaletteSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.analyzer.AnalyzedMetadataProvider
import com.garviria.renrenex.editor.layoutpicker.strategypicker.PickerState
import com.garviria.renrenex.editor.layoutpicker.strategypicker.StrategyPicker
import com.garviria.renrenex.editor.layoutpicker.strategypicker.view.StrategyPickerContainerView
import com.garviria.renrenex.editor.layoutpicker.view.LayoutPickerContainerView
import com.garviria.renrenex.editor.layoutpicker.view.background.StandaloneBackgroundPickerView
import com.garviria.renrenex.editor.manipulator.executor.PhotoSelectionRange
import com.garviria.renrenex.editor.manipulator.executor.PhotoSelection
import com.garviria.renrenex.editor.menu.ScrapCollagePair
import com.garviria.renrenex.editor.menu.GalleryPhotoPickerRequest
import com.garviria.renrenex.editor.menu.GalleryPhotoPickerResult
import com.garviria.renrenex.editor.pickers.BackgroundBundlePreviewParams
import com.garviria.renrenex.editor.pickers.BackgroundPicker
import com.garviria.renrenex.editor.pickers.BorderColorPresenter
import com.garviria.renrenex.editor.pickers.PickerEvents
import com.garviria.renrenex.editor.pickers.TextPickerMode
import com.garviria.renrenex.editor.pickers.external.BackgroundAdjusterRequest
import com.garviria.renrenex.editor.pickers.external.BackgroundAdjusterResult
import com.garviria.renrenex.editor.pickers.external.ColorEditorRequest
import com.garviria.renrenex.editor.pickers.external.ColorEditorResult
import com.garviria.renrenex.editor.pickers.external.CutoutTarget
import com.garviria.renrenex.editor.pickers.external.CutoutResult
import com.garviria.renrenex.editor.pickers.external.ImageScrapContext
import com.garviria.renrenex.editor.pickers.external.ImageUriHolder
import com.garviria.renrenex.editor.pickers.external.MultiPageState
import com.garviria.renrenex.editor.pickers.external.MultiPageEditorResult
import com.garviria.renrenex.editor.pickers.external.PhotoEffectState
import com.garviria.renrenex.editor.pickers.external.PhotoEffectResult
import com.garviria.renrenex.editor.pickers.external.SlideshowEditorRequest
import com.garviria.renrenex.editor.pickers.external.SlideshowEditorResult
import com.garviria.renrenex.editor.pickers.external.VideoSegment
import com.garviria.renrenex.editor.pickers.external.TimeRange
import com.garviria.renrenex.editor.pickers.external.PickerEvent
import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.editor.setting.CollageModelSettings
import com.garviria.renrenex.editor.templatepicker.domain.PickTemplateRequest
import com.garviria.renrenex.editor.templatepicker.domain.PickTemplateResult
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.image.elrodor.util.ImageFileHelper
import com.garviria.renrenex.model.collage.scrap.TextScrapModel
import com.garviria.renrenex.doodle.data.SketchModel
import com.garviria.renrenex.model.collage.scrap.toTextFormatModel
import com.garviria.renrenex.model.gson.TextFormatModel
import com.garviria.renrenex.multipage.repository.MultiPageScopedRepository
import com.garviria.renrenex.pickers.animation.AnimationPickerView
import com.garviria.renrenex.pickers.animation.AnimationPickerViewModel
import com.garviria.renrenex.textpicker.TextPickerToolbarView
import com.garviria.renrenex.textpicker.widget.FontPickerPresenter
import com.garviria.renrenex.textpicker.widget.TextPickerViewModel
import com.garviria.renrenex.view.picker.border.BorderPickerView
import com.garviria.util.ServiceLocator
import com.garviria.util.android.AppHolder
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.keyboard.KeyboardVisibility
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.ValueSubject
import com.garviria.util.rxutil.applyMainThreadSchedulers
import com.garviria.util.rxutil.observeMainThread
import com.garviria.util.rxutil.subscribeIoObserveMain
import state.ItemState
import com.garviria.widget.view.dragbar.DragBarView
import com.garviria.widget.view.dragbar.DragStateStore
import domain.event.DomainEvent
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import collage.CollageScrap
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import collage2.CollageIdFormatter
import ui.doOnTransitionEnd
import com.garviria.renrenex.editor.protocol.EditorNavigator
import qa.DrasaLorContract
import qa.DrasaLorMode
import qa.TransitionObservable
import progress.DragBarHost
import com.garviria.widget.picker.PickerView
import app.text.TextScrapFactory
import collage.view.ThumbnailRenderer
import com.garviria.renrenex.editor.layoutpicker.strategypicker.PickerFactory as StrategyPickerFactory

/**
 * Implements DrasaLorContract over the editor's root layout. The views looked up by id must exist
 * in that layout, or construction fails. attachEditor must be called before any picker appears,
 * and stop ends the controller's life.
 */
class EditorPickerViewController(
    `_activity`: Activity,
    private val activityResultHolderProvider: ActivityResultHolderProvider,
    internal val systemLifecycle: Lifecycle,
    private val resource: Resources,
    private val layout: ConstraintLayout,
    internal val collageView: CollageView,
    internal val keyboardUtil: KeyboardVisibility,
    private val collageModelSettings: CollageModelSettings,
    private val multiPageScopedRepository: MultiPageScopedRepository
) : DrasaLorContract {

    /**
     * Held weakly. Every use goes through get() and skips its work when the activity is gone, and
     * stop() clears the reference.
     */
    private val activityRef: WeakReference<Activity> = WeakReference(`_activity`)

    /**
     * Subscriptions for the whole attach period. attachEditor clears them and stop disposes them.
     */
    internal val disposables = CompositeDisposable()

    private val pickerViewGroup: ConstraintLayout =
        layout.findViewById(R.id.picker_view_group)

    private val pickerContainer: ViewGroup = layout.findViewById(R.id.view_picker_container)
    private val canvasContainer: View = layout.findViewById(R.id.canvas_container)
    private val toolbarBottomGuide: Guideline = layout.findViewById(R.id.guide_toolbar_bottom)
    private val pickerTopGuide: Guideline = layout.findViewById(R.id.guide_picker_top)
    private val marginSpacer: Space = layout.findViewById(R.id.marginSpacer)

    /**
     * Builds thumbnails from the collage view. Only the layer-adjustment picker receives it.
     */
    private val thumbnailProvider: ThumbnailRenderer = ThumbnailRenderer(collageView)

    /**
     * Visible only in DISMISS_ON_TOUCH mode; isModeEnabled hides it in every other handled mode.
     */
    private val dismissOverlayArea: View =
        layout.findViewById(R.id.btn_dismiss_picker_overlay_area)

    /**
     * Holds views drawn above the picker. It is shown in TOUCHABLE_CANVAS and OVERLAY_VIEW, and
     * hidden and emptied in BACK_TO_CANVAS and DISMISS_ON_TOUCH.
     */
    private val pickerTopViewContainer: ConstraintLayout = layout.findViewById(
            R.id.picker_top_view_container
        )

    /**
     * Picker height that computeFocusOffset subtracts from the display height. It starts at 800
     * until a text picker sets it, first from the summed toolbar heights and then from each
     * reported canvasShift.
     */
    private val pickerHeightState = ValueSubject(800)

    /**
     * Subscriptions that belong to the picker currently shown. dismissPicker and exitTextPicker
     * dispose them and set this to null, and getDisposables recreates it on demand.
     */
    internal var pickerDisposables: CompositeDisposable? = null

    /**
     * Guideline end offset last applied for the picker top. animatePickerHide reads it back when
     * it rebuilds the open layout.
     */
    private var pickerHeight: Int = 0

    /**
     * Starts as DISMISS_ON_TOUCH, so a first isModeEnabled call with that same mode changes no
     * views and returns false.
     */
    private var overlayMode: DrasaLorMode = DrasaLorMode.DISMISS_ON_TOUCH

    /**
     * Currently shown picker view, or an empty Opt when none is shown. observeEvents exposes it,
     * and removing a widget calls onDismiss on it.
     */
    internal val pickerViewState: ValueSubject<Opt<PickerView>> = ValueSubject(Opt())

    internal var wideWidth = false

    /**
     * Latest external picker step. An empty Opt means none is active, and being a BehaviorSubject,
     * it replays the last step to new observers.
     */
    private val externalPickerSubject =
        BehaviorSubject.create<Opt<PickerStep>>()

    private val imageFileHelper = ServiceLocator.get(ImageFileHelper::class.java)

    /**
     * Closing animates the picker area away, except for a text picker on its keyboard tab, which
     * exitTextPicker handles. All the constraint edits are applied before the transition starts.
     * Since applyTo only requests a layout, the delayed transition still sees the old bounds and
     * animates to the new ones. Only the transition's end event is passed on.
     */
    fun dismissPicker(isTextPickerOnTextTab: Boolean): Observable<TransitionObservable.TransitionEvent> {
        if (isTextPickerOnTextTab) {
            return exitTextPicker()
        }
        // A zero height, which in ConstraintLayout means match-constraint, lets the canvas stretch
        // again between its constraints. setCanvasHeight does nothing on API level Q or below.
        setCanvasHeight(0, false)
        isModeEnabled(DrasaLorMode.BACK_TO_CANVAS)
        pickerDisposables?.dispose()
        pickerDisposables = null
        pickerViewState.setValue(Opt())
        // Puts the guideline back to the picker_height dimension before layoutPickerClosed moves
        // the picker group below the root, so the next open starts from the default height.
        applyPickerLayoutConstraints()
        setBackgroundDim(false)
        layoutPickerClosed()
        val transition = ChangeBounds()
        // The TransitionObservable is created before runTransition begins the transition, so it
        // exists before the transition starts.
        return TransitionObservable(transition).also { runTransition(transition) }
            .filter(IsTransitionEndStatePredicate2)
    }

    /**
     * The text picker's state is torn down at once, but the layout reset waits for the keyboard to
     * close. The caller receives an END event immediately, without waiting for the layout.
     */
    private fun exitTextPicker(): Observable<TransitionObservable.TransitionEvent> {
        setBackgroundDim(false)
        isModeEnabled(DrasaLorMode.BACK_TO_CANVAS)
        pickerDisposables?.dispose()
        pickerDisposables = null
        pickerViewState.setValue(Opt())

        // wait for the keyboard to close, or at most 500ms
        keyboardUtil.observeState().filter(IsKeyboardClosedPredicate)
            .map(KeyboardStateIgnorer)
            .mergeWith(Observable.just(Unit).delay(500L, TimeUnit.MILLISECONDS)).take(1L)
            .subscribeIoObserveMain().subscribe {
                setCanvasHeight(0, false)
                applyPickerLayoutConstraints()
                layoutPickerClosed()
            }.addTo(disposables)
        return Observable.just(TransitionObservable.TransitionEvent.END)
    }

    /**
     * Alive means the activity is still referenced and not finishing. Layout changes and
     * transitions are skipped otherwise.
     */
    private fun isActivityAlive(): Boolean {
        val activity = activityRef.get()
        return activity != null && activity.isFinishing == false
    }

    /**
     * Opens the text toolbar and moves the canvas so the edited text stays above it. The initial
     * height estimate is the sum of the toolbar parts. For example, 48 + 56 + 300 gives 404, which
     * computeFocusOffset uses until the toolbar reports its real size.
     */
    fun showTextPicker(
        view: TextPickerToolbarView,
        scrapView: TextScrapRenderer,
        isKeyboardTab: Boolean
    ): Observable<TransitionObservable.TransitionEvent> {
        pickerViewState.setValue(Opt(view))

        // TOUCHABLE_CANVAS keeps the canvas touchable while text is edited, and shows the top view
        // container.
        isModeEnabled(DrasaLorMode.TOUCHABLE_CANVAS)

        // Records the canvas height before the toolbar opens. showTextToolbar fixes the canvas to
        // this height so it moves instead of shrinking.
        view.canvasHeight = canvasContainer.height
        val originPickerHeight =
            view.tabHeight + view.textInputHeight + view.subPickerHeight
        pickerHeightState.setValue(originPickerHeight)
        // Must run before showTextToolbar. It replaces pickerDisposables with a fresh composite
        // that holds the layout-size subscription.
        bindTextToolbar(view, scrapView)
        layoutPickerClosed()
        showTextToolbar(view, scrapView)
        // On the keyboard tab the background keeps its undimmed color.
        if (!isKeyboardTab) setBackgroundDim(true)

        val transition = ChangeBounds()
        return TransitionObservable(transition).also { runTransition(transition) }
            .filter(IsTransitionEndStatePredicate3)
    }

    /**
     * Shows a non-text picker. The existing picker composite is reused, or a new one is made, so
     * bindDragBar and the height-update subscription share the picker's lifetime.
     */
    fun showPicker(view: PickerView): Observable<TransitionObservable.TransitionEvent> {
        logDebugWithTag("showPicker ${view::class.simpleName}", "EditorPickerViewController")
        pickerViewState.setValue(Opt(view))
        view.onShow()
        val disposable = pickerDisposables ?: CompositeDisposable()
        pickerDisposables = disposable
        setBackgroundDim(true)
        // Resets to the closed layout first, so showPickerView always starts its constraint edits
        // from a known state.
        layoutPickerClosed()
        showPickerView(view)
        observeViewDismiss(view, disposable)
        val transition = ChangeBounds()
        return TransitionObservable(transition).also { runTransition(transition) }
            .filter(IsTransitionEndStatePredicate).doOnNext {
                applyLayoutHeight(pickerHeight)
            }
    }

    /**
     * hide() keeps callers from casting back to the subject and pushing steps.
     */
    override fun observeStates(): Observable<Opt<PickerStep>> = externalPickerSubject.hide()

    override fun observeEvents(): Observable<Opt<PickerView>> = pickerViewState.asObservable().hide()

    /**
     * Switches the overlay mode and returns true, or returns false without touching any views when
     * the mode is already current. A mode outside the four handled cases is still recorded, but
     * changes no visibility.
     */
    override fun isModeEnabled(mode: DrasaLorMode): Boolean {
        if (overlayMode == mode) return false
        overlayMode = mode
        when (mode) {
            DrasaLorMode.TOUCHABLE_CANVAS -> {
                // show top View
                dismissOverlayArea.visibility = View.GONE
                pickerTopViewContainer.visibility = View.VISIBLE
            }
            DrasaLorMode.BACK_TO_CANVAS -> {
                dismissOverlayArea.visibility = View.GONE
                pickerTopViewContainer.visibility = View.GONE
                pickerTopViewContainer.removeAllViews()
            }
            DrasaLorMode.OVERLAY_VIEW -> {
                dismissOverlayArea.visibility = View.GONE
                pickerTopViewContainer.visibility = View.VISIBLE
            }
            DrasaLorMode.DISMISS_ON_TOUCH -> {
                dismissOverlayArea.visibility = View.VISIBLE
                pickerTopViewContainer.visibility = View.GONE
                pickerTopViewContainer.removeAllViews()
            }
            else -> {
            }
        }
        return true

    }

    /**
     * Creates the picker composite lazily, so it never returns null, even right after a dismiss.
     */
    override fun getDisposables(): CompositeDisposable {
        if (pickerDisposables == null) {
            pickerDisposables = CompositeDisposable()
        }
        return pickerDisposables!!
    }

    /**
     * Order matters. Clearing first drops subscriptions from a previous attach without disposing
     * the composite, so the new bindings below can still be added to it.
     */
    override fun attachEditor(
        drasaLorWidget: DrasaLorWidget, drasaLorNavigator: EditorNavigator,
        resourcerManager: ResourcerManager,
    ) {

        disposables.clear()

        observeRootLayoutChanges()

        bindLayoutPickerEvents(drasaLorWidget)

        bindEditorWidgetEvents(drasaLorWidget, drasaLorNavigator, resourcerManager)

        bindTextEditEvents(drasaLorWidget)

    }

    override fun start() = Unit

    /**
     * Disposing, unlike the clear in attachEditor, leaves the composite unusable: anything added
     * to it afterwards is disposed immediately.
     */
    override fun stop() {
        activityRef.clear()
        disposables.dispose()
    }

    private fun observeRootLayoutChanges() {
        // The task runs once, just before the next draw of the root layout, and the listener then
        // removes itself.
        OneShotPreDrawListener.add(layout, SubscribeLayoutChangesTask(layout, this))
    }

    private fun bindLayoutPickerEvents(drasaLorWidget: DrasaLorWidget) {
        // The factory is looked up with the widget as its key argument, and ApplyLayoutAction
        // receives it.
        val layoutPickerManipulatorProvider =
            ServiceLocator.get(PickerFactory::class.java, drasaLorWidget)

        // Layout events are narrowed to Created events, filtered again by
        // IsNotLayoutPickerPredicate for this widget, and handled on the main thread.
        drasaLorWidget.signalSubject.filter(IsLayoutEventPredicate).map(IdentityMapper2).cast(DomainEvent.Created::class.java)
            .filter(IsNotLayoutPickerPredicate(drasaLorWidget))
            .applyMainThreadSchedulers()
            .subscribe(ApplyLayoutAction(drasaLorWidget, this, layoutPickerManipulatorProvider))
            .addTo(disposables)

        // Strategy events are narrowed to Reset events and handled on the main thread by
        // ShowStrategyPickerAction.
        drasaLorWidget.signalSubject.filter(IsStrategyEventPredicate).map(IdentityMapper3).cast(DomainEvent.Reset::class.java)
            .subscribeIoObserveMain()
            .subscribe(ShowStrategyPickerAction(drasaLorWidget, this))
            .addTo(disposables)

        // No scheduler is applied here, so these commands start on the thread that emits the
        // signal. Each branch yields a CommandController or null, and only non-null controllers
        // are started, so unmatched events do nothing.
        drasaLorWidget.signalSubject.subscribe { event ->
            when (event) {
                is DomainEvent.Touched -> {
                    createTextAddAction(drasaLorWidget, event.touchPosition)
                }
                is DomainEvent.TextScrapChanged -> {
                    createMoreTextAction(drasaLorWidget, event.textScrapModel)
                }
                is DomainEvent.TextScrapEdited -> {
                    createCurveTextAction(drasaLorWidget, event.textScrapModel)
                }
                else -> null
            }?.start()
        }.addTo(disposables)
    }

    private fun bindTextEditEvents(drasaLorWidget: DrasaLorWidget) {
        // When an external request is removed, the active step is stopped and an empty Opt is
        // published, so observeStates reports that no external picker is open.
        drasaLorWidget.EditorReturnReceiver.observeRemoved().observeMainThread().subscribe {
            externalPickerSubject.value?.valueOrNull?.stop()
            externalPickerSubject.onNext(Opt())
        }.addTo(disposables)

        // Handles removal of any picker widget. The current picker view is notified, the collage
        // is re-enabled with a new gesture dispatcher, the widget's settings are saved, and then
        // the picker area is closed.
        drasaLorWidget.state.observeRemoved().observeMainThread().subscribe { widget ->
            pickerViewState.value.valueOrNull?.onDismiss()
            collageView.setWidgetEnabled(true)
            collageView.setGestureDispatcher(CollageGestureDispatcher2(drasaLorWidget))
            when (widget) {
                is TabPickerContainer -> {
                    // Saves the collage's aspect ratio when a tab picker closes.
                    collageModelSettings.lastCanvasRatio = drasaLorWidget.collage.aspectRatio
                }
                is TextPickerViewModel -> {
                    with(widget) {
                        // Only the first FontPickerPresenter in the widget's state is stopped, if
                        // there is one.
                        val fontState = state.filterIsInstance<FontPickerPresenter>().firstOrNull()
                        fontState?.stop()
                        val textFormatModel = textModelStore.currentScrap.toTextFormatModel()
                        val textPickerTab = tabState.value.toString()

                        // The current scrap's format goes to TextScrapFactory, and the tab name
                        // goes to the settings. createMoreTextAction later reads that tab back
                        // through Tab.fromName.
                        saveTextFormat(textFormatModel)
                        collageModelSettings.textPickerTab = textPickerTab
                    }
                }
            }
            // Only a text picker on its keyboard tab takes the keyboard-aware exit path in
            // dismissPicker.
            val isTextPickerOnTextTab = when (widget) {
                is TextPickerViewModel -> {
                    widget.isKeyboardTab()
                }
                else -> {
                    false
                }
            }
            // RefreshPickerAfterTransition runs only after the close finishes: after the
            // ChangeBounds end event, or at once in the keyboard case.
            dismissPicker(
                isTextPickerOnTextTab
            ).observeMainThread().subscribe(RefreshPickerAfterTransition(this, drasaLorWidget))
                .addTo(disposables)
        }.addTo(disposables)
    }

    private fun bindEditorWidgetEvents(
        drasaLorWidget: DrasaLorWidget,
        drasaLorNavigator: EditorNavigator,
        resourcerManager: ResourcerManager,
    ) {
        // Text widgets get the text toolbar, and other widgets get a regular picker view. Both
        // paths drop the event when the activity is gone.
        drasaLorWidget.state.observeAdded()
            .filter(IsTextWidgetPredicate)
            .map(IdentityMapper).cast(TextPickerViewModel::class.java)
            .observeMainThread()
            .subscribe { textPickerViewModel ->
                val activity = activityRef.get() ?: return@subscribe
                // This local composite shadows the field of the same name. The field itself is
                // replaced inside showTextPicker, by bindTextToolbar.
                val pickerDisposables = CompositeDisposable()
                val scrapRenderer = collageView.findScrapById(textPickerViewModel.textScrapModel.id)
                // The event is dropped unless the scrap's renderer on the collage view is a text
                // renderer.
                val textScrapRender = scrapRenderer as? TextScrapRenderer ?: return@subscribe
                val pickerView = TextPickerToolbarView(activity)
                pickerView.keyboardUtil = keyboardUtil
                showTextPicker(pickerView, textScrapRender, textPickerViewModel.isKeyboardTab()).subscribe(
                    AttachTextWidgetAction(pickerView, textPickerViewModel)
                ).addTo(pickerDisposables)
            }.addTo(disposables)


        drasaLorWidget.state.observeAdded()
            .filter(IsNotTextWidgetPredicate)
            .observeMainThread()
            .subscribe { widget ->
                val activity = activityRef.get() ?: return@subscribe
                // A fresh composite is made before createPickerView, because bindDragBar inside it
                // subscribes only when pickerDisposables is non-null.
                pickerDisposables = CompositeDisposable()
                isModeEnabled(widget.resolveTouchMode())
                val pickerView = createPickerView(activity, widget, thumbnailProvider)
                // Widgets that createPickerView does not recognise produce null, and then nothing
                // is shown.
                if (pickerView != null) {
                    showPicker(pickerView)
                }
            }.addTo(disposables)

        // Each editor request becomes a PickerStep and is published as the active external picker.
        // There is no main-thread hop here, unlike the other bindings.
        drasaLorWidget.EditorReturnReceiver.observeAdded().subscribe { widget ->
            val activity = activityRef.get() ?: return@subscribe
            val activityResultHolder = activityResultHolderProvider.getActivityResultHolder()
            createExternalPicker(
                activity,
                activityResultHolder,
                widget,
                drasaLorNavigator,
                imageFileHelper,
                resourcerManager
            )
                .also { externalPickerSubject.onNext(Opt(it)) }
        }.addTo(disposables)
    }

    /**
     * Chooses the step class from the request type. The unchecked casts hold only if each type is
     * paired with the matching payload types. Color, background-adjuster and multi-page steps get
     * the navigator instead of the activity. Photo-effect, grab-and-move and cutout steps also get
     * the file helper and resource manager. Any unlisted type throws IllegalArgumentException.
     */
    @Suppress("UNCHECKED_CAST")
    private fun createExternalPicker(
        activity: Activity,
        activityResultHolder: ActivityResultHolder?,
        widget: EditorRequest<*, *>,
        drasaLorNavigator: EditorNavigator,
        imageFileHelper: ImageFileHelper,
        resourcerManager: ResourcerManager,
    ): PickerStep {
        val type = widget.type
        logDebugWithTag("show external picker: $type", "EditorPickerViewController")

        return when (type) {
            EditorRequest.RequestType.ColorEditor -> {
                ColorPickerStep(
                    widget as EditorRequest<ColorEditorRequest, ColorEditorResult>,
                    drasaLorNavigator,
                    activityResultHolder
                )
            }
            EditorRequest.RequestType.Template -> {
                TemplatePickerAction(
                    widget as EditorRequest<PickTemplateRequest, PickTemplateResult>,
                    activity,
                    activityResultHolder
                )
            }
            EditorRequest.RequestType.Sticker -> {
                StickerPickerAction(
                    widget as EditorRequest<Int, List<BundleItem>>,
                    activity,
                    activityResultHolder
                )
            }
            EditorRequest.RequestType.BackgroundBundle -> {
                BackgroundBundleNavigator(
                    widget as EditorRequest<BackgroundBundlePreviewParams, SelectedBackground>,
                    activity,
                    activityResultHolder,
                )
            }
            EditorRequest.RequestType.WebImage -> {
                WebImagePickerStep(
                    widget as EditorRequest<Int, Pair<String, List<ImageInfo>>>,
                    activity,
                    activityResultHolder
                )
            }
            EditorRequest.RequestType.ReplacePhoto -> {
                PhotoPickerNavigator(
                    widget as EditorRequest<PhotoSelectionRange, PhotoSelection>,
                    activity,
                    activityResultHolder
                )
            }
            EditorRequest.RequestType.Vip -> {
                VipPopUpNavigator(
                    widget as EditorRequest<com.garviria.renrenex.editor.pickers.external.PickerState, PickerEvent>,
                    activity,
                    activityResultHolder
                )
            }
            EditorRequest.RequestType.GalleryPhoto -> {
                GalleryPhotoPickerHandler(widget as EditorRequest<GalleryPhotoPickerRequest, GalleryPhotoPickerResult>, activity, activityResultHolder)
            }
            EditorRequest.RequestType.GalleryBackground -> {
                GalleryBackgroundPickerHandler(
                    widget as EditorRequest<Unit, ImageInfo>,
                    activity,
                    activityResultHolder
                )
            }
            EditorRequest.RequestType.TrimVideo -> {
                TrimVideoNavigator(
                    widget as EditorRequest<VideoSegment, TimeRange>,
                    activity,
                    activityResultHolder
                )
            }
            EditorRequest.RequestType.Background -> {
                BackgroundSearchNavigator(
                    widget as EditorRequest<Unit, ItemState<SelectedBackground, ImageSource>>,
                    activity,
                    activityResultHolder
                )
            }
            EditorRequest.RequestType.BackgroundAdjuster -> {
                BackgroundAdjusterNavigator(
                    widget as EditorRequest<BackgroundAdjusterRequest, BackgroundAdjusterResult>,
                    drasaLorNavigator,
                    activityResultHolder
                )
            }
            EditorRequest.RequestType.MultiPageEditor -> {
                MultiPageEditorNavigator(
                    widget as EditorRequest<MultiPageState, MultiPageEditorResult>,
                    drasaLorNavigator,
                    multiPageScopedRepository,
                    activityResultHolder
                )

            }
            EditorRequest.RequestType.PhotoEffect -> {
                PhotoEffectNavigator(
                    widget as EditorRequest<PhotoEffectState, PhotoEffectResult>,
                    activity,
                    activityResultHolder,
                    imageFileHelper,
                    resourcerManager
                )
            }
            EditorRequest.RequestType.ImageGrabAndMove -> {
                GrabAndMovePickerHandler(
                    widget as EditorRequest<ImageScrapContext, ImageUriHolder>,
                    activity,
                    activityResultHolder,
                    imageFileHelper,
                    resourcerManager
                )
            }
            EditorRequest.RequestType.ImageCutout -> {
                CutoutPickerHandler(
                    widget as EditorRequest<CutoutTarget, CutoutResult>,
                    activity,
                    activityResultHolder,
                    imageFileHelper,
                    resourcerManager
                )
            }
            EditorRequest.RequestType.SketchEditor -> {
                // The sketch step also receives the collage view and the collage's current pixel
                // size, both taken when the request arrives.
                SketchPickerAction(
                    widget as EditorRequest<ScrapCollagePair, Pair<SketchModel, CBRectF>>,
                    collageView, CBSize(
                        collageView.collageWidth, collageView.collageHeight
                    ), collageModelSettings, drasaLorNavigator, activity, activityResultHolder
                )
            }
            EditorRequest.RequestType.SlideshowEditor -> {
                SlideshowPickerAction(widget as EditorRequest<SlideshowEditorRequest, SlideshowEditorResult>, activity, activityResultHolder)
            }
            else -> throw IllegalArgumentException("Unknown type: $type")
        }
    }

    /**
     * Picker updates feed UpdatePickerHeightFunction. The subscription is tied to the picker
     * composite, so it ends when the picker is dismissed.
     */
    private fun observeViewDismiss(target: PickerView, lifecycle: CompositeDisposable) {
        target.observeUpdates().subscribe(UpdatePickerHeightFunction(this))
            .addTo(lifecycle)
    }

    /**
     * Maps a picker widget to its view by type. The first matching branch wins if a widget fits
     * several types. Only the tab picker binds a drag bar, and the background picker uses attach
     * rather than bind.
     */
    private fun createPickerView(
        context: Context,
        widget: CollageScrap,
        thumbnailProvider: ThumbnailRenderer,
    ): PickerView? {

        return when (widget) {
            is TabPickerContainer -> {
                val pickerView = LayoutPickerContainerView(context)
                pickerView.bind(widget)
                bindDragBar(widget.dragBar, pickerView)
                pickerView
            }
            is PickerState -> {
                val pickerView = StrategyPickerContainerView(context)
                pickerView.bind(widget)
                pickerView
            }
            is LayerAdjustmentPresenter -> {
                val layerAdjustmentView = LayerAdjustmentView(context)
                layerAdjustmentView.bind(widget, thumbnailProvider)
                layerAdjustmentView
            }
            is BorderColorPresenter -> {
                val borderPickerView = BorderPickerView(context)
                borderPickerView.bind(widget)
                borderPickerView
            }
            is BackgroundPicker -> {
                val pickerView = StandaloneBackgroundPickerView(context)
                pickerView.attach(widget)
                pickerView
            }
            is AnimationPickerViewModel -> {
                val pickerView = AnimationPickerView(context)
                pickerView.bind(widget)
                pickerView
            }
            is PickerEvents -> {
                val debugPickerView = DebugPickerView(context)
                debugPickerView.bind(widget)
                debugPickerView
            }
            else -> {
                null
            }
        }
    }

    /**
     * Quietly does nothing when no picker composite exists. Otherwise, drag-bar states drive
     * DragBarStateObserver on the main thread until the picker is dismissed.
     */
    private fun bindDragBar(
        dragBarWidget: DragStateStore,
        dragBarContainerView: DragBarHost,
    ) {
        val disposables = pickerDisposables ?: return
        val dragBarView: DragBarView = dragBarContainerView.getDragBarView()
        val func = DragBarStateObserver(dragBarContainerView, dragBarView, this, dragBarWidget)
        dragBarWidget.states.observeMainThread().subscribe(func).addTo(disposables)
    }

    /**
     * The canvas gets a fixed height, is hung from the margin spacer, and has its bottom freed.
     * Raising the spacer by the focus offset then slides the whole canvas up, while the picker
     * group sits under the guideline at the toolbar's height.
     */
    private fun showTextToolbar(view: TextPickerToolbarView, focusView: TextScrapRenderer) {
        pickerContainer.removeAllViews()
        pickerContainer.addView(view)
        setCanvasHeight(view.canvasHeight, true)
        val layoutParams = ConstraintSet().also { it.clone(layout) }
        // put canvas below the margin spacer
        layoutParams.connect(
            canvasContainer.id, TOP,
            R.id.marginSpacer, BOTTOM
        )
        // push the spacer up by the focus offset
        val offset = computeFocusOffset(focusView)
        layoutParams.setMargin(
            R.id.marginSpacer, BOTTOM, offset
        )
        layoutParams.setGuidelineEnd(R.id.guide_picker_top, view.pickerHeightPx)

        // release the canvas bottom
        layoutParams.clear(
            R.id.canvas_container, BOTTOM
        )

        // put picker view group below the guide
        layoutParams.connect(
            R.id.picker_view_group, TOP,
            R.id.guide_picker_top, BOTTOM
        )
        layoutParams.applyTo(layout)
    }

    // how far the canvas has to move up so the focused scrap stays above the picker
    private fun computeFocusOffset(focusView: CollageScrapRenderer<*>): Int {
        val matrix = FloatArray(9)
        focusView.baseMatrix.getValues(matrix)
        val remainHeight = AppHolder.displayInfo.size.height - pickerHeightState.value
        val scale = focusView.scale
        val bottomDistance = (matrix[Matrix.MTRANS_Y] + focusView.height * 0.5 * scale).toInt()

        val focusOffset = if ((bottomDistance + 100) > remainHeight) {
            val offset = bottomDistance - remainHeight + 100
            minOf(offset, pickerHeightState.value + 100)
        } else {
            0
        }
        return focusOffset
    }

    /**
     * Records the height so later layouts reuse it, then moves only the guideline. All other
     * constraints stay as they are.
     */
    internal fun applyLayoutHeight(actualHeight: Int) {
        pickerHeight = actualHeight
        val layoutParams = ConstraintSet().also { it.clone(layout) }

        layoutParams.setGuidelineEnd(R.id.guide_picker_top, pickerHeight)
        layoutParams.applyTo(layout)
    }

    /**
     * The default height comes from the picker_height dimension. With match-constraint height, the
     * picker group fills whatever space its top and bottom constraints give it.
     */
    private fun applyPickerLayoutConstraints() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(layout)
        pickerHeight = resource.getDimensionPixelSize(R.dimen.picker_height)
        constraintSet.setGuidelineEnd(R.id.guide_picker_top, pickerHeight)

        constraintSet.constrainHeight(
            R.id.picker_view_group, MATCH_CONSTRAINT
        )

        constraintSet.applyTo(layout)
    }

    /**
     * Runs on each toolbar size change. The focus offset is recomputed with the pickerHeightState
     * value the caller just set, so the text keeps clear of the resized toolbar.
     */
    private fun layoutScrapPickerHeight(pickerHeightPx: Int, itemRenderer: CollageScrapRenderer<*>) {
        pickerHeight = pickerHeightPx
        val constraintSet = ConstraintSet()
        constraintSet.clone(layout)

        val offset = computeFocusOffset(itemRenderer)
        constraintSet.setMargin(
            R.id.marginSpacer, BOTTOM, offset
        )
        constraintSet.setGuidelineEnd(R.id.guide_picker_top, pickerHeightPx)
        constraintSet.applyTo(layout)
    }

    private fun bindTextToolbar(
        textPickerToolbarView: TextPickerToolbarView,
        itemRenderer: TextScrapRenderer,
    ) {
        val pickerDisposables = CompositeDisposable()
        this.pickerDisposables = pickerDisposables
        // canvasShift must be stored before layoutScrapPickerHeight, because computeFocusOffset
        // reads pickerHeightState.
        textPickerToolbarView.observeLayoutSize().subscribe { size ->
            pickerHeightState.setValue(size.canvasShift)
            layoutScrapPickerHeight(size.height, itemRenderer)
        }.addTo(pickerDisposables)
    }

    /**
     * With its top constraint cleared and a fixed height, the picker group is placed only by its
     * remaining constraints, at the given height.
     */
    private fun layoutPickerHidden(pickerHeight: Int) {
        val layoutParams = ConstraintSet()
        layoutParams.clone(layout)

        // release the picker group top
        layoutParams.clear(pickerViewGroup.id, TOP)

        // picker group grows the same size as picker height
        layoutParams.constrainHeight(
            R.id.picker_view_group, pickerHeight
        )
        layoutParams.applyTo(layout)
    }

    /**
     * Lays the picker group out at its full height, then animates the change over 300 ms with
     * deceleration and calls onTransitionEnd when the transition finishes.
     */
    internal fun layoutPickerExpanding(fullPickerHeight: Int, onTransitionEnd: () -> Unit) {
        layoutPickerHidden(fullPickerHeight)
        val n1: Transition = ChangeBounds()
        n1.setDuration(300L)
        n1.setInterpolator(DecelerateInterpolator())
        n1.doOnTransitionEnd { onTransitionEnd() }
        runTransition(n1)
    }

    private fun layoutPickerClosed() {
        if (!isActivityAlive()) return
        // Does nothing while the picker group has no laid-out height, so a closed or
        // not-yet-measured layout is left untouched.
        if (pickerViewGroup.height > 0) {
            pickerContainer.removeAllViews()
            val pickerHiddenLayout = ConstraintSet()
            pickerHiddenLayout.clone(layout)

            // put canvas bottom at the parent bottom
            pickerHiddenLayout.connect(
                R.id.canvas_container, BOTTOM,
                R.id.guide_parent_bottom, BOTTOM
            )

            // put canvas below the toolbar bottom
            pickerHiddenLayout.connect(
                R.id.canvas_container, TOP,
                R.id.guide_toolbar_bottom, BOTTOM
            )

            // move picker group below the root layout
            pickerHiddenLayout.connect(
                R.id.picker_view_group, TOP,
                layout.id, BOTTOM
            )
            pickerHiddenLayout.applyTo(layout)
        }
    }

    /**
     * Opens the picker at the given height. The canvas ends at the guideline, and the picker group
     * starts there and fills to its bottom constraint.
     */
    internal fun layoutPickerOpen(pickerHeight: Int) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(layout)
        constraintSet.constrainHeight(
            R.id.picker_view_group, MATCH_CONSTRAINT
        )
        // put canvas above the guide
        constraintSet.connect(
            R.id.canvas_container, BOTTOM,
            R.id.guide_picker_top, BOTTOM
        )
        // put picker view group below the guide
        constraintSet.connect(
            R.id.picker_view_group, TOP,
            R.id.guide_picker_top, BOTTOM
        )
        constraintSet.setGuidelineEnd(R.id.guide_picker_top, pickerHeight)
        constraintSet.applyTo(layout)
    }

    /**
     * Unlike the closed layout, the canvas top is tied to the root top rather than the toolbar
     * guide. The guideline offset is kept from the last layout until the open transition ends and
     * showPicker sets it.
     */
    private fun showPickerView(view: PickerView) {
        pickerContainer.removeAllViews()
        pickerContainer.addView(view as View)
        val constraintSet = ConstraintSet()
        constraintSet.clone(layout)
        constraintSet.connect(canvasContainer.id, TOP, layout.id, TOP)
        constraintSet.connect(canvasContainer.id, BOTTOM, pickerTopGuide.id, BOTTOM)
        constraintSet.connect(pickerViewGroup.id, TOP, pickerTopGuide.id, BOTTOM)
        constraintSet.applyTo(layout)
    }

    /**
     * Rebuilds the open layout with the stored pickerHeight, then animates it over 300 ms and
     * calls onTransitionEnd at the end.
     */
    internal fun animatePickerHide(onTransitionEnd: () -> Unit) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(layout)

        constraintSet.constrainHeight(
            R.id.picker_view_group, MATCH_CONSTRAINT
        )
        // put picker group below the guide
        constraintSet.connect(
            R.id.picker_view_group, TOP,
            R.id.guide_picker_top, BOTTOM
        )
        constraintSet.setGuidelineEnd(R.id.guide_picker_top, pickerHeight)
        constraintSet.applyTo(layout)
        val n1: Transition = ChangeBounds()
        n1.setDuration(300L)
        n1.setInterpolator(DecelerateInterpolator())
        n1.doOnTransitionEnd { onTransitionEnd() }
        runTransition(n1)
    }

    /**
     * Skipped when the activity is gone. Otherwise it starts on the main thread and animates the
     * constraint changes already applied to the root layout.
     */
    private fun runTransition(transition: Transition) {
        if (!isActivityAlive()) return
        runOnMainThread {
            TransitionManager.beginDelayedTransition(
                layout, transition
            )
        }
    }

    /**
     * Runs only above API level Q. Opening fixes the canvas to the given height, and closing sets
     * it to 0, so it stretches between its constraints again.
     */
    private fun setCanvasHeight(height: Int, isOpenPicker: Boolean) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) return
        val finalHeight = if (isOpenPicker) {
            height
        } else {
            0
        }
        val params = canvasContainer.layoutParams ?: throw IllegalArgumentException(
            " cannot be casted to "
        )
        params.height = finalHeight
        canvasContainer.layoutParams = params
    }

    private fun saveTextFormat(textFormatModel: TextFormatModel) {
        val factory = ServiceLocator.get(TextScrapFactory::class.java)
        factory.applyFormat(textFormatModel)
    }

    /**
     * The open and closed colors are applied to both the canvas container and the root layout, so
     * the two always match.
     */
    private fun setBackgroundDim(isOpenPicker: Boolean) {
        val color = if (isOpenPicker) {
            resource.getColor(R.color.mono_br30)
        } else {
            resource.getColor(R.color.mono_br96)
        }
        canvasContainer.setBackgroundColor(color)
        layout.setBackgroundColor(color)
    }

    /**
     * The widget is passed as both of the first two arguments, so it fills two roles in the
     * strategy picker.
     */
    internal fun createStrategyPicker(
        drasaLorWidget: DrasaLorWidget,
        manipulatorProvider: StrategyPickerFactory,
    ): StrategyPicker {
        return StrategyPicker(
            drasaLorWidget,
            drasaLorWidget,
            manipulatorProvider
        )
    }

    internal fun createLayoutManipulator(
        drasaLorWidget: DrasaLorWidget,
        layoutPickerManipulatorProvider: PickerFactory,
        isFromFastCreation: Boolean,
    ): LayoutPickerController {
        // The metadata provider is looked up by the formatted collage id. The palette combines it
        // with a config built from the widget, and the layout type is always Auto here.
        val config = CollageConfig.create(drasaLorWidget, true)
        val id = CollageIdFormatter.formatCollageId(drasaLorWidget.collage.id)
        val metadataProvider = ServiceLocator.get(AnalyzedMetadataProvider::class.java, id)
        CollageIdFormatter.formatCollageId(drasaLorWidget.collage.id)
        val paletteSource = ColorPaletteSource(config, metadataProvider)
        val layoutType = LayoutType.Auto
        return LayoutPickerController(
            drasaLorWidget,
            drasaLorWidget, layoutPickerManipulatorProvider, paletteSource, layoutType, isFromFastCreation
        )
    }

    /**
     * Adds empty text on the keyboard tab in add-new-text mode. Without a touch position it uses
     * the collage center; for example, a 1080 by 1920 collage gives (540, 960).
     */
    private fun createTextAddAction(
        drasaLorWidget: DrasaLorWidget,
        touchPosition: CBPointF?,
    ): CommandController? {
        val collage = drasaLorWidget.collage
        val tab = TextPickerViewModel.Tab.KEYBOARD
        return drasaLorWidget.manipulatorProvider.addText(
            "",
            touchPosition ?: CBPointF(collage.width / 2f, collage.height / 2f),
            tab, listOf(TextPickerMode.AddNewText)
        )
    }

    /**
     * Returns null when no scrap with this id is found. The cast is to a nullable type, so a
     * non-text renderer would throw rather than return null. Opens the More tab in curve-text
     * mode.
     */
    private fun createCurveTextAction(
        drasaLorWidget: DrasaLorWidget,
        textModel: TextScrapModel,
    ): CommandController? {
        val textScrapRenderer = (collageView.findScrapById(textModel.id) as TextScrapRenderer? ?: return null)
        val hasCustomSize = textScrapRenderer.hasCustomSize()
        val tab = TextPickerViewModel.Tab.MORE
        return drasaLorWidget.manipulatorProvider.editText(
            textModel, hasCustomSize, tab, listOf(TextPickerMode.CurveText)
        )
    }

    /**
     * Same lookup as createCurveTextAction, but it reopens the tab saved when the last text picker
     * closed and passes no modes.
     */
    private fun createMoreTextAction(
        drasaLorWidget: DrasaLorWidget,
        textModel: TextScrapModel,
    ): CommandController? {
        val textScrapRenderer = (collageView.findScrapById(textModel.id) as TextScrapRenderer? ?: return null)
        val hasCustomSize = textScrapRenderer.hasCustomSize()
        val tab = TextPickerViewModel.Tab.fromName(collageModelSettings.textPickerTab)
        return drasaLorWidget.manipulatorProvider.editText(textModel, hasCustomSize, tab, emptyList())
    }
}
