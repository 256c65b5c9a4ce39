/*
 * Connects an editor widget's reactive state to the collage editor screen: attach stores the
 * widget, builds the scrap view factories and then subscribes to the widget's streams, so that
 * canvas, toolbar, adder bar, page indicator, help overlay and dialogs follow that state. Most
 * subscriptions switch to the main thread before touching views, and every one is added to a
 * single CompositeDisposable that onDestroy clears. The Done path runs from the toolbar, or from
 * reset through a throttled subject, into handleDoneClick. From there it either records export
 * analytics and finishes the editor, or renders the collage to a bitmap and uploads it. Layout
 * changes come from cloning the root ConstraintLayout, editing guidelines or constraints, and
 * applying the set back.
 */
package com.garviria.renrenex.view

import android.app.Activity
import android.app.ProgressDialog
import android.graphics.Bitmap
import android.graphics.Rect
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.RelativeLayout
import androidx.annotation.DimenRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.garviria.common.CBRect
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.collageview.CollageView
import com.garviria.renrenex.collageview.ScrapView
import com.garviria.renrenex.collageview.TrashCanView
import com.garviria.renrenex.collageview.WidgetViewFactory
import com.garviria.renrenex.collageview.NativeScrapViewFactory
import com.garviria.renrenex.collageview.capture.CaptureCollageService
import com.garviria.renrenex.collageview.grid.GuideLineRenderer
import com.garviria.renrenex.editor.manipulator.UndoManipulator
import com.garviria.renrenex.editor.menu.EditorMenuPresenter
import com.garviria.renrenex.editor.menu.CollageMenuPresenter
import com.garviria.renrenex.editor.protocol.RenderMode
import com.garviria.renrenex.editor.util.getEchoType
import com.garviria.renrenex.editor.view.PageIndicatorView
import com.garviria.renrenex.editor.view.menu.AdderBarView
import com.garviria.renrenex.editor.view.menu.EditorToolBarView
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.EmptyPresenters
import com.garviria.renrenex.editor.widget.ScrapAlignmentHelper.ScrapAlignmentResult.AlignmentState.Align
import com.garviria.renrenex.editor.widget.ScrapAlignmentHelper.ScrapAlignmentResult.AlignmentState.UnAlign
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.editor.widget.ScrapWidgetFactoryImpl
import com.garviria.renrenex.editor.widget.TrashCanController
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.imageanalyzer.ImageAnalyzer
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.gson.serverStructure
import com.garviria.renrenex.multipage.repository.MultiPageScopedRepository
import com.garviria.renrenex.pickers.animation.util.identifierForEvent
import com.garviria.renrenex.sharemenu.ShareMenuAnalytics
import com.garviria.renrenex.util.Analytics
import com.garviria.renrenex.util.ExternalLinkHelper
import com.garviria.renrenex.util.network.PicApiHelper
import com.garviria.util.ScreenUtils
import com.garviria.util.ServiceLocator
import com.garviria.util.android.ext.ActivityUtils
import com.garviria.util.android.ext.compressToBytes
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.debug.recordException
import com.garviria.util.rxutil.observeMainObservable
import com.garviria.util.rxutil.subscribeIoObserveMainObservable
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import com.garviria.util.rxutil.withPrevious
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import kotlin.collections.sumOf
import confirmation.ConfirmPresenter
import app.editor.ComposeMode
import app.editor.PageType
import app.multipage.ui.EditorLayoutBinding
import app.session.EditorSession
import session.PicUserSession
import auth.DefaultAuthHelper
import editor.reedit.ReEditCollagePagesCommand
import editor.CollageEditorView
import com.garviria.renrenex.editor.protocol.EditorNavigator
import qa.ReEditHandler
import eventlog.EventLogger
import ui.popup.AnchoredPopupWindow

/**
 * Binds a DrasaLorWidget to the editor views. attach must run before the other members are
 * used. Every subscription goes into disposables, which onDestroy clears.
 */
class DrasaLorPresenter(
    private val parentViewBinding: EditorLayoutBinding,
    private val editorView: CollageEditorView,
    private val editorNavigator: EditorNavigator,
    private val multiPageScopedRepository: MultiPageScopedRepository,
    private val imageAnalyzer: ImageAnalyzer
) : ReEditHandler {

    // UI Components
    private val collageCanvas: CollageView = parentViewBinding.collageCanvas
    private val toolbar: EditorToolBarView = parentViewBinding.toolbar
    private val adderBar: AdderBarView = parentViewBinding.adderBar
    private val pageIndicator: PageIndicatorView = parentViewBinding.pageIndicatorView
    private val editorHelpStub: ViewStub = parentViewBinding.editorHelpStub
    private val guideToolbarBottom: androidx.constraintlayout.widget.Guideline =
        parentViewBinding.guideToolbarBottom
    private val guideParentBottom: androidx.constraintlayout.widget.Guideline =
        parentViewBinding.guideParentBottom

    /**
     * A getter rather than a stored value, so each use reads the binding's current root; every
     * ConstraintSet below clones this layout.
     */
    private val rootLayout: ConstraintLayout get() = parentViewBinding.root

    // Widget Views
    private var trashCanView: TrashCanView? = null
    /**
     * Only one tooltip is kept; showPickerTooltip dismisses the old one before replacing it, and
     * onDestroy dismisses it and sets it to null.
     */
    private var tooltip: AnchoredPopupWindow? = null
    /**
     * Captured once in attach and not refreshed afterwards; saveCollage, trackCollageSave,
     * updateScrapSelectionStates and the canvas-size handler all read this same instance.
     */
    private var collage: Collage? = null
    private var drasaLorWidget: DrasaLorWidget? = null
    private var editorState: UndoManipulator? = null
    private var progressDialog: ProgressDialog? = null

    // Services
    private lateinit var scrapViewFactory: WidgetViewFactory
    /**
     * This lateinit factory, along with scrapViewFactory and resourcerManager, is assigned in
     * attach; reading any of them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var nativeScrapViewFactory: NativeScrapViewFactory
    private lateinit var resourcerManager: ResourcerManager
    private val analytics = ServiceLocator.get<AnalyticsEvents>()
    private val appSettings = ServiceLocator.get<EventLogger>()

    /**
     * clear() is used rather than dispose(), so the container stays usable if more subscriptions
     * are added after onDestroy.
     */
    private val disposables = CompositeDisposable()
    private val destroySignal = CompletableSubject.create()
    /**
     * Each reset pushes a Unit here; the throttled subscriber in bindCollageStreams turns bursts
     * of resets into a single toolbar.onDoneClicked.
     */
    private val clickSubject = PublishSubject.create<Unit>()

    /**
     * Returns the raw Float pixel value; callers truncate it with toInt, so 15.6 px becomes a 15
     * px margin.
     */
    private fun getDimensionPixels(@DimenRes id: Int) =
        rootLayout.context.resources.getDimension(id)

    override fun startReEdit(reEditIndex: Int) {
        // Before attach has set the widget there is nothing to re-edit, so the call does nothing.
        val editor = drasaLorWidget ?: return
        ReEditCollagePagesCommand(
            editor,
            multiPageScopedRepository,
            reEditIndex
        ).start()
    }

    override fun reset() {
        // The toolbar action is not run directly; it is only emitted so that the 500 ms throttle
        // applies.
        clickSubject.onNext(Unit)
    }

    override fun attach(drasaLorWidget: DrasaLorWidget, resourcerManager: ResourcerManager) {
        this.drasaLorWidget = drasaLorWidget
        editorState = drasaLorWidget.collageManipulator
        collage = drasaLorWidget.collage

        // The factories and resourcerManager are set up before any bind call, because
        // bindCanvasStreams uses all three straight away.
        scrapViewFactory = ServiceLocator.get(
            WidgetViewFactory::class.java,
            collageCanvas,
            resourcerManager,
            AndroidSchedulers.mainThread(),
            RenderMode.Default
        )
        nativeScrapViewFactory = NativeScrapViewFactory(
            collageCanvas.context,
            collageCanvas,
            resourcerManager,
            AndroidSchedulers.mainThread(),
            RenderMode.Default
        )
        this.resourcerManager = resourcerManager

        bindAdderBarWidget(drasaLorWidget, drasaLorWidget.menu)
        bindToolbarDoneClick(drasaLorWidget)
        bindHelpStates(drasaLorWidget)

        // The trash can is created before the canvasSize subscription below, so
        // setTrashCanVisibility has a view to shift when the first size arrives.
        addTrashCanView(drasaLorWidget.collageProvider.trashCanController)

        bindCollageStreams(drasaLorWidget)
        bindCanvasStreams(drasaLorWidget)
        bindCollageListeners(drasaLorWidget)
        bindCanvasModeState(drasaLorWidget)
        bindAdderBarState()

        drasaLorWidget.helpOverlayVisible.asObservable().observeMainObservable()
            .subscribe { visible ->
                if (visible) showEditorHelpOverlay() else hideEditorHelpView()
            }
            .addTo(disposables)

        drasaLorWidget.tooltipSignal
            .observeMainObservable()
            .subscribe { showPickerTooltip() }
            .addTo(disposables)

        drasaLorWidget.sharedFlag.observeMainObservable()
            .subscribe { isVisible ->
                if (!isVisible)
                    // Only a change to false moves the widget on to its next pending action;
                    // emissions of true are ignored.
                    drasaLorWidget.showNextPendingAction()
            }
            .addTo(disposables)

        drasaLorWidget.collageProvider.canvasSize.observeMainObservable()
            .subscribe { sizeChange ->
                applyCanvasRatio(sizeChange.aspectRatio)
                // applyCanvasRatio runs first and updates guidelines and bars; after that the
                // canvas gets the stored collage's width and height, not values from sizeChange.
                collage?.let { collageCanvas.setCollageSize(it.width, it.height) }
            }
            .addTo(disposables)
    }

    override fun onDestroy() {
        // Steps run in this order: clear the session scale, dismiss the tooltip, stop every
        // subscription, then complete destroySignal.
        clearPendingNotification()
        tooltip?.dismiss()
        tooltip = null
        disposables.clear()
        destroySignal.onComplete()
    }

    private fun bindCanvasStreams(drasaLorWidget: DrasaLorWidget) {
        // Uses the lateinit resourcerManager, so this must run after attach has assigned it.
        collageCanvas.attachBackground(drasaLorWidget.collageProvider.backgroundWidget, resourcerManager)
        drasaLorWidget.collageProvider.widgetsStore.asObservable()
            .observeMainObservable()
            .subscribe { widget ->
                when (val view = getOrCreateScrapView(widget)) {
                    null -> nativeScrapViewFactory.createWidgetView(widget)?.let {
                        collageCanvas.addNativeScrap(it)
                    }

                    else -> collageCanvas.addScrapView(view)
                }
            }
            .addTo(disposables)

        // Removal goes by scrapId only, so the canvas drops whichever view carries that id.
        drasaLorWidget.collageProvider
            .widgetsStore.observeRemoved()
            .observeMainObservable()
            .subscribe { store -> collageCanvas.removeScrapById(store.scrapId) }
            .addTo(disposables)

        // distinctUntilChanged passes only real flips: an input of true, true, false calls
        // setEmptyState twice, first with true and then with false.
        drasaLorWidget.collageEmpty.asObservable()
            .distinctUntilChanged()
            .subscribeIoObserveMainObservable()
            .subscribe { empty -> applyEmptyState(empty) }
            .addTo(disposables)

        // There is no observeMainObservable on this chain, so performHapticFeedback runs on
        // whichever thread viewportEvents emits from.
        drasaLorWidget.viewportEvents
            .withPrevious()
            .subscribe { (current, new) ->
                val matchAlignCriteria =
                    current.alignmentState == UnAlign && new.alignmentState == Align
                // A pair that is Align on both sides triggers feedback only when isFullyAligned
                // goes from false to true; true to true stays silent, so a held alignment buzzes
                // once.
                val matchFullAlignCriteria =
                    current.alignmentState == Align && new.alignmentState == Align && !current.isFullyAligned
                            && new.isFullyAligned

                // For example UnAlign then Align vibrates, and Align with isFullyAligned false
                // then Align with true vibrates again; Align then UnAlign does nothing.
                if (matchAlignCriteria || matchFullAlignCriteria) {
                    collageCanvas.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                }
            }
            .addTo(disposables)
    }

    private fun bindCollageListeners(drasaLorWidget: DrasaLorWidget) {
        // Each emitted list of layouts becomes one GuideLineRenderer per layout, handed to the
        // canvas as a batch.
        drasaLorWidget.collageProvider.observeGridLayouts()
            .observeMainObservable()
            .subscribe { layouts ->
                collageCanvas.addGridViews(layouts.map { GuideLineRenderer(collageCanvas.context, it) })
            }
            .addTo(disposables)

        drasaLorWidget.collageProvider.changeSignal
            .observeMainObservable()
            .subscribe {
                // Scrap views are refreshed before slot highlights are recomputed, in that order,
                // on every change signal.
                collageCanvas.updateScrapViews()
                updateScrapSelectionStates()
            }
            .addTo(disposables)
    }

    private fun bindToolbarDoneClick(drasaLorWidget: DrasaLorWidget) {
        // The toolbar gets the widget before its Done stream is subscribed.
        toolbar.bind(drasaLorWidget)
        toolbar
            .getOnDoneTriggered()
            .subscribe {
                handleDoneClick()
            }
            .addTo(disposables)
    }

    private fun bindCollageStreams(drasaLorWidget: DrasaLorWidget) {
        drasaLorWidget.currentWidget.asObservable().observeMainObservable()
            .subscribe { presenter ->
                when {
                    // Any other presenter leaves the collage menu as it is; only the shared empty
                    // presenter, matched by identity, hides it.
                    presenter is CollageMenuPresenter -> editorView.showCollageMenu(presenter)
                    presenter === EmptyPresenters.emptyPresenter -> editorView.hideCollageMenu()
                }
            }.addTo(disposables)

        drasaLorWidget.copyPaste.widgetState.asObservable().observeMainObservable()
            .subscribe {
                // The emitted value is ignored; each emission reattaches the whole copyPaste
                // widget as the border.
                collageCanvas.attachBorder(drasaLorWidget.copyPaste)
            }
            .addTo(disposables)

        drasaLorWidget.pinWidget.stickerRelay.asObservable().observeMainObservable()
            .subscribe {
                collageCanvas.attachPinWidget(drasaLorWidget.pinWidget)
            }
            .addTo(disposables)

        // Only ConfirmPresenter instances get through; the cast in map cannot fail after this
        // filter.
        drasaLorWidget.widgetStream.asObservable()
            .filter { it is ConfirmPresenter }
            .map { it as ConfirmPresenter }
            .observeMainObservable()
            .subscribe {
                editorView.showConfirm(it)
            }
            .addTo(disposables)

        drasaLorWidget.primaryWidget.widgetRelay.asObservable()
            .observeMainObservable()
            .subscribe {
                // Same pattern as the other relays: the payload is ignored and the full widget is
                // reattached on each emission.
                collageCanvas.attachTextView(drasaLorWidget.primaryWidget)
            }
            .addTo(disposables)

        drasaLorWidget.toolbarWidget.currentWidget.asObservable()
            .observeMainObservable()
            .subscribe {
                collageCanvas.attachPreview(drasaLorWidget.toolbarWidget)
            }
            .addTo(disposables)

        // Resets that arrive within 500 ms of the first are dropped, so one onDoneClicked runs per
        // burst. throttleFirst passes the first reset on the caller's thread (the main thread, from
        // onBackPressed); only the 500 ms window is timed on the computation scheduler.
        clickSubject
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                // Goes through the toolbar, so a throttled reset takes the same Done path as a
                // real tap.
                toolbar.onDoneClicked()
            }
            .addTo(disposables)
    }

    private fun handleDoneClick() {
        val editor = drasaLorWidget ?: return
        val uiManipulator = editor.manipulatorProvider
        // The session scale is cleared and the click logged before the mode is checked, so both
        // happen even in modes that do nothing else.
        clearPendingNotification()

        Analytics.logEvent(
            Analytics.AnalyticsEvent.ClickDoneButton
        )

        // COMPOSE_ECHO uploads, while COMPOSE_COLLAGE records export analytics and then finishes
        // the editor; in any other mode the click is only logged.
        when (editor.mode) {
            ComposeMode.COMPOSE_ECHO -> saveCollage()
            ComposeMode.COMPOSE_COLLAGE -> {
                trackCollageSave()
                uiManipulator.finishEditor()
            }

            else -> {}
        }
    }

    private fun saveCollage() {
        val currentCollage = collage ?: return
        // The post event is recorded before the login check, so it is logged for logged-out users
        // too.
        analytics.postEcho(currentCollage.getEchoType())

        if (!PicUserSession.getInstance().isLoggedIn()) {
            // Logged-out users are sent to login with the collage, and nothing is uploaded here.
            editorNavigator.navigateToLogin(currentCollage)
        } else {
            shareCollage(currentCollage)
        }
    }

    private fun shareCollage(collage: Collage) {
        val context = rootLayout.context
        // Rendering the bitmap, serializing the server structure and calling createAndShare all
        // happen inside map, so they run on whatever scheduler subscribeIoObserveMainSingle sets
        // for the upstream.
        Single.just(collage)
            .map { latestCollage ->
                val serverStructure = latestCollage.serverStructure
                val collageBitmap = renderCollageBitmap(latestCollage)
                val title = latestCollage.title
                // A null title is sent as an empty string.
                PicApiHelper.createAndShare(context, collageBitmap.compressToBytes(), serverStructure.toByteArray(), title.orEmpty(), DefaultAuthHelper())
            }
            .subscribeIoObserveMainSingle()
            .doOnSubscribe { showProgressDialog(context.getString(R.string.sharing_collage)) }
            .doFinally { progressDialog?.dismiss() }
            .subscribe({
                analytics.echoPostSucceeded()
                // The result is reported as success only when createAndShare returns without
                // throwing; any throw from map lands in the error branch.
                editorNavigator.setResult(Activity.RESULT_OK)
            }, {
                // The safe cast means a context that is not an Activity passes null to
                // showShortToast.
                ActivityUtils.showShortToast(context as? Activity, R.string.echoes_alert_error)
                recordException(it)
            })
            .addTo(disposables)
    }

    private fun renderCollageBitmap(collage: Collage): Bitmap {
        val id = collage.id.toString()
        val width = collage.width
        val height = collage.height
        val context = collageCanvas.context
        // The scrap factory is looked up by the collage id as a string, so it is bound to this
        // particular collage.
        val scrapFactory = ServiceLocator.get<ScrapWidgetFactoryImpl>(id)
        // Uses RenderMode.Preview, while the live canvas factories use RenderMode.Default.
        return CaptureCollageService(
            context,
            resourcerManager,
            scrapFactory,
            RenderMode.Preview
        ).generateThumbnail(collage, width, height, CaptureCollageService.Timeout.Millis(2000L))
            .blockingGet()
    }

    private fun showEditorHelpOverlay() {
        // A ViewStub takes itself out of the hierarchy when inflated, so the parent check means
        // the overlay is inflated only the first time.
        if (editorHelpStub.parent != null) {
            editorHelpStub.inflate()
        }

        val editorHelp = rootLayout.findViewById<View>(R.id.editor_help) ?: return
        val tutorialTrashCan = editorHelp.findViewById<View>(R.id.tutorial_e_trash_can)
        val canvasRect = Rect()
        // canvasRect is reused: first it holds the root's visible rect, used here only for its
        // width, and then the canvas rect overwrites it.
        rootLayout.getGlobalVisibleRect(canvasRect)
        val canvasWidth = canvasRect.width()

        collageCanvas.getGlobalVisibleRect(canvasRect)
        val scale = collageCanvas.viewScale.value
        // The extra 12 dp offset applies only when the scale is exactly 1f; at any other scale the
        // trash top is used as it is.
        val hintScaleOffset = if (scale == 1f) 12.dpToPx() else 0

        val tutorialParams = tutorialTrashCan.layoutParams as RelativeLayout.LayoutParams
        // When there is no trash can widget yet, a fallback rect is built from the tutorial's
        // current left margin, 100 dp and the root width.
        val trashBounds = trashCanView?.trashCanWidget?.bounds
            ?: CBRect(tutorialParams.leftMargin, 100.dpToPx(), canvasWidth, 0)

        // Top margin is canvas top + (trash top + offset) × scale. Right margin is root width
        // minus the scaled trash left and width, minus half the gap between root and canvas
        // widths. For example, root 1080, canvas 900, scale 0.5, trash left 1600 and width 200
        // give 1080 − 800 − 100 − 90 = 90.
        tutorialParams.setMargins(
            0,
            (canvasRect.top + (trashBounds.top + hintScaleOffset) * scale!!).toInt(),
            (canvasWidth - trashBounds.left * scale - trashBounds.width * scale - (canvasWidth - canvasRect.width()) / 2).toInt(),
            0
        )
        // setMargins alone does not relayout the view, so a relayout is requested here.
        tutorialTrashCan.requestLayout()

        val tutorialHelp = editorHelp.findViewById<View>(R.id.overlay_more_help)
        tutorialHelp.setOnClickListener { onHelpOverlayClicked(it) }
        editorHelp.setOnClickListener { onHelpOverlayDismissed(it) }
        editorHelp.visibility = View.VISIBLE
    }

    private fun onHelpOverlayClicked(view: View) {
        analytics.tapMoreHelp()
        ExternalLinkHelper.openHelpLink(rootLayout.context)
    }

    private fun onHelpOverlayDismissed(view: View) {
        // Only asks the widget to hide the overlay; the view is actually hidden when
        // helpOverlayVisible emits false.
        drasaLorWidget?.hideHelpOverlay()
    }

    private fun hideEditorHelpView() {
        // Does nothing if the overlay was never inflated, because the lookup returns null.
        rootLayout.findViewById<View>(R.id.editor_help)?.visibility = View.GONE
    }

    private fun getOrCreateScrapView(scrapWidget: ScrapWidget): ScrapView<*>? {
        // Looks for an existing view first so a widget emitted again does not get a second view; a
        // new one is built at the canvas's current scale.
        return collageCanvas.findScrapById(scrapWidget.scrapId)
            ?: scrapViewFactory.createViewForWidget(
                scrapWidget,
                collageCanvas.collageViewWidget.scale()
            )
    }

    private fun clearPendingNotification() {
        EditorSession.getInstance().scale = null
    }

    private fun trackCollageSave() {
        val c = collage ?: return
        val widget = drasaLorWidget ?: return
        val pageState = widget.collageProjectState
        // The page type depends on the total page count and on whether the canvas has animated
        // content.
        val pageType = PageType.of(pageState.totalCount, collageCanvas.hasAnimatedContent).lowerName
        // With more than one page this is null, which switches layoutType, title, description and
        // the animation flag over to their multi-page forms.
        val singlePageCollage = if (widget.hasMultiplePages) null else c
        val collageForAnalytics = singlePageCollage
        val currentIndex = pageState.currentIndex
        // The repository states are copied, but the current page is swapped for the in-memory
        // collage, which may have edits the repository does not yet hold.
        val collages: List<Collage> = multiPageScopedRepository.states.mapIndexed { index, state ->
            if (index == currentIndex) c else state.collage
        }
        // The fallback is the literal string "null", not a null value.
        val layoutType = collageForAnalytics?.let { ShareMenuAnalytics.getLayoutType(it) } ?: "null"
        // Each count is summed across every page and sent as a string; for instance 2 and 3 text
        // scraps on two pages give "5".
        val clutterCount = collages.sumOfCounts { it.unflaggedScraps.size }
        val textScrapCount = collages.sumOfCounts { it.textScraps.size }
        val doodleCount = collages.sumOfCounts { it.sketchScraps.size }
        val videoCount = collages.sumOfCounts { it.videoScraps.size }
        val stickerScrapCount = collages.sumOfCounts { it.stickerScraps.size }
        analytics.tapCollageExportButton(
            layoutType,
            clutterCount,
            stickerScrapCount,
            textScrapCount,
            resolveCollageTitle(collageForAnalytics),
            resolveCollageDescription(collageForAnalytics, collages),
            doodleCount,
            pageType,
            computeAnimationFlag(collageForAnalytics, collages),
            videoCount
        )
    }

    private fun computeAnimationFlag(singlePage: Collage?, collages: List<Collage>): String {
        // A single page whose animation has a non-null identifier uses that identifier. Otherwise
        // the flag is "true" when any page uses animation and "false" when none does.
        return singlePage?.pageAnimation?.identifierForEvent()
            ?: collages.any { it.isAnimationUsed }.toString()
    }

    /**
     * Only a single page contributes a background source type; for multiple pages the result is an
     * empty string.
     */
    private fun resolveCollageTitle(singlePage: Collage?) =
        singlePage?.let {
            ShareMenuAnalytics.getBackgroundSourceType(it.background.url)
        } ?: ""

    private fun resolveCollageDescription(singlePage: Collage?, collages: List<Collage>) =
        singlePage?.let { ShareMenuAnalytics.getCanvasSizeKey(it) }
            ?: ShareMenuAnalytics.getSizesLabel(collages)

    private fun List<Collage>.sumOfCounts(selector: (Collage) -> Int) =
        sumOf(selector).toString()

    private fun bindAdderBarWidget(
        editorWidget: DrasaLorWidget,
        adderBarWidget: EditorMenuPresenter
    ) {
        adderBar.bindAdderBarWidget(adderBarWidget)
        // Every state change recomputes whether the picker is showing from hasEditorMessages, not
        // from the change payload.
        editorWidget.state.onChanged()
            .observeMainObservable()
            .subscribe { adderBar.setPickerShowing(editorWidget.hasEditorMessages()) }
            .addTo(disposables)
    }

    private fun applyCanvasRatio(canvasAspectRatio: Float) {
        // The 0.001 tolerance makes equal ratios count as wider: screen 0.5 against canvas 0.5
        // compares 0.5 > 0.499, which is true. Screen 0.5 against canvas 1.0 compares 0.5 > 0.999,
        // which is false.
        val isParentShortWiderThanCanvas = ScreenUtils.screenAspectRatio() > canvasAspectRatio.minus(
            0.001f
        )
        // The same flag drives the guidelines, the adder bar and the trash can, so all three
        // change together.
        applyBarMargins(isParentShortWiderThanCanvas)
        setAdderBarExpanded(isParentShortWiderThanCanvas)
        setTrashCanVisibility(isParentShortWiderThanCanvas)
    }

    private fun applyBarMargins(isParentShortWiderThanCanvas: Boolean) {
        val constraintSet = ConstraintSet().apply {
            clone(rootLayout)
            // When the flag is true both guidelines sit at 0. When it is false, the toolbar
            // guideline starts at the toolbar height and the bottom guideline ends at the adder
            // bar height, so the canvas area shrinks between the bars.
            val toolbarMarginTop = if (isParentShortWiderThanCanvas) 0f
            else rootLayout.resources.getDimension(R.dimen.canvas_toolbar_height)
            val adderBarMarginBottom = if (isParentShortWiderThanCanvas.not()) {
                rootLayout.resources.getDimension(R.dimen.canvas_adder_bar_height)
            } else 0f
            setGuidelineBegin(guideToolbarBottom.id, toolbarMarginTop.toInt())
            setGuidelineEnd(guideParentBottom.id, adderBarMarginBottom.toInt())
        }
        // Applying the cloned set replaces the layout's constraints with the edited copy.
        constraintSet.applyTo(rootLayout)
    }

    private fun setAdderBarExpanded(isParentShortWiderThanCanvas: Boolean) {
        adderBar.setAdderEnabled(isParentShortWiderThanCanvas)
    }

    private fun setTrashCanVisibility(isParentShortWiderThanCanvas: Boolean) {
        // Does nothing until addTrashCanView has created the view.
        trashCanView?.shiftContent(isParentShortWiderThanCanvas)
    }

    private fun applyEmptyState(isEmptyCollage: Boolean) {
        editorView.setEmptyState(isEmptyCollage)
    }

    private fun addTrashCanView(store: TrashCanController) {
        // The view is created only once, so later calls to addTrashCanView do nothing.
        if (trashCanView == null) {
            trashCanView = TrashCanView(rootLayout.context).apply {
                bind(collageCanvas.collageViewWidget, store)
                // The largest possible z places the trash can above every other child added to the
                // canvas.
                z = Float.MAX_VALUE

                collageCanvas.addView(this)
            }
        }
    }

    private fun showProgressDialog(message: String) {
        // Any earlier dialog is dismissed before a new one is shown. Because the new dialog is not
        // cancelable, it only goes away through doFinally in shareCollage.
        progressDialog?.dismiss()
        progressDialog = ProgressDialog(rootLayout.context).apply {
            setMessage(message)
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    private fun showPickerTooltip() {
        val tooltipView = LayoutInflater
            .from(rootLayout.context)
            .inflate(R.layout.view_layout_picker_tooltip, null, false)
        val xOffset = 12.dpToPx()
        val yOffset = (-10).dpToPx()
        // The old tooltip is dismissed before a new one is created, so no more than one stays
        // open.
        tooltip?.dismiss()
        tooltip = AnchoredPopupWindow.showAnchored(tooltipView, adderBar, xOffset, yOffset) {
            // The trailing lambda passed to showAnchored moves the widget on to its next pending
            // action.
            drasaLorWidget?.showNextPendingAction()
        }
    }

    private fun updateScrapSelectionStates() {
        val currentCollage = collage ?: return
        val currentEditor = drasaLorWidget ?: return
        val collageProvider = currentEditor.collageProvider ?: return
        // Returns early when the grid state has no value yet, which leaves every highlight
        // unchanged.
        val slotWidgets = (collageProvider.gridState.getValueOrNull() ?: return).slotWidgets.value
        // Only placeholder scraps are kept, so any scrap matched below sets the highlight to true.
        val lockedScraps = currentCollage.unflaggedScraps.filter { it.isPlaceholder }
        // Each slot widget is matched to the scrap whose slot index equals the widget's position
        slotWidgets!!.forEachIndexed { index, widget ->
            val scrap = lockedScraps.firstOrNull { it.frameSlotNumber == index }
            if (scrap != null) {
                // For example, a placeholder with frameSlotNumber 2 highlights the slot widget at
                // index 2; every slot without a matching placeholder is set to false.
                widget.highlightedRelay.setValue(scrap.isPlaceholder)
            } else {
                widget.highlightedRelay.setValue(false)
            }
        }
    }

    private fun bindHelpStates(editorWidget: DrasaLorWidget) {
        // The page indicator is bound, and its picker state tracked, only when multi-page is
        // enabled; otherwise it stays unbound.
        if (editorWidget.collageProjectState.enableMultiPage) {
            pageIndicator.setWidget(editorWidget.pageIndicator)
            editorWidget.state.onChanged()
                .observeMainObservable()
                .subscribe {
                    pageIndicator.setPickerShowing(editorWidget.hasEditorMessages())
                }
                .addTo(disposables)
        }
    }

    private fun bindCanvasModeState(editorWidget: DrasaLorWidget) {
        editorWidget.activeDialog.asObservable()
            .observeMainObservable()
            .subscribe { state ->
                if (state == DrasaLorWidget.OverlayKind.None) {
                    editorView.hideCanvasOverlay()
                } else {
                    editorView.showCanvasOverlay(state)
                }
            }
            .addTo(disposables)
    }

    private fun bindAdderBarState() {
        adderBar.state
            .observeMainObservable()
            .subscribe { state ->
                when (state) {
                    // When the bar is collapsed, the indicator is pinned to the bar's top and
                    // bottom edges and overlaps it. When the bar is expanded, the indicator moves
                    // above the bar. Other states leave the layout unchanged.
                    AdderBarView.ExpansionState.Collapsed -> {
                        constrainPageIndicatorAboveAdder()
                    }
                    AdderBarView.ExpansionState.Expanded -> {
                        layoutPageIndicatorBottom()
                    }
                    else -> {}
                }
            }
            .addTo(disposables)
    }

    private fun constrainPageIndicatorAboveAdder() {
        val constraintSet = ConstraintSet().apply {
            clone(rootLayout)
            // With both the top and bottom connected to the adder bar's matching edges,
            // ConstraintLayout centers the indicator vertically on the bar.
            connect(pageIndicator.id, BOTTOM, adderBar.id, BOTTOM)
            connect(pageIndicator.id, TOP, adderBar.id, TOP)
            setMargin(pageIndicator.id, BOTTOM, 0)
        }
        constraintSet.applyTo(rootLayout)
    }

    private fun layoutPageIndicatorBottom() {
        val constraintSet = ConstraintSet().apply {
            clone(rootLayout)
            // The top link from the collapsed layout has to be cleared, or the indicator would
            // stay tied to the bar's top as well as sitting above it.
            clear(pageIndicator.id, TOP)
            connect(pageIndicator.id, BOTTOM, adderBar.id, TOP)
            val margin = getDimensionPixels(R.dimen.collage_page_indicator_margin_bottom)
            setMargin(pageIndicator.id, BOTTOM, margin.toInt())
        }
        constraintSet.applyTo(rootLayout)
    }

    companion object
}
