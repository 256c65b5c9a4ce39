/*
 * Shows a non-editable preview of the first collage of a group and implements ShareMenuView for
 * the share menu. setCollage builds a CollageWidgetPresenter and a CollageViewPresenter in Export
 * render mode, starts both, then waits for the collage view to settle before sizing up the play
 * button. setWatermarkVisible switches the status bar, toolbar and collage constraints and
 * animates the change; the transition's end pushes a signal through showSubject, which both feeds
 * observePlaybackFinished and runs any deferred playback step. release tears down the view, the
 * widget and the stream bindings, and completes destroySubject, which ends the image loader and
 * the readiness subscription.
 */
package com.garviria.renrenex.sharemenu

import android.app.Activity
import android.view.View
import android.view.Window
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.transition.Transition
import androidx.transition.TransitionManager
import app.binding.ShareMenuBinding
import com.garviria.renrenex.collageview.CollageViewMode
import com.garviria.renrenex.editor.protocol.RenderMode
import com.garviria.renrenex.editor.setting.CollageModelSettings
import com.garviria.renrenex.editor.widget.CollageWidgetPresenter
import com.garviria.renrenex.editor.widget.ScrapWidgetFactoryImpl
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.model.SchedulerProvider
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.CollageGroup
import com.garviria.reactive.util.Signal
import com.garviria.util.ServiceLocator
import com.garviria.util.debug.logIssue
import com.garviria.util.rxutil.observeMainObservable
import com.garviria.util.rxutil.subscribeUntilWithErrors
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import collage.view.CollageViewPresenter
import ui.doOnTransitionEnd

class SharePreviewPresenter(
        fragmentShareMenuBinding: ShareMenuBinding,
        private val activity: Activity,
) : ShareMenuView {

    private val collageView = fragmentShareMenuBinding.collageView
    private val previewPlayButton = fragmentShareMenuBinding.previewPlayButton
    private val previewView = fragmentShareMenuBinding.previewView
    private val watermarkImage = fragmentShareMenuBinding.watermarkImage
    private val watermarkClickable = fragmentShareMenuBinding.watermarkClickable
    private val layout = fragmentShareMenuBinding.containerLayout
    private val btnClose = fragmentShareMenuBinding.closeButton
    private val toolbarPreview = fragmentShareMenuBinding.toolbarPreview

    /**
     * Null until setCollage runs; release and the playback helpers use safe calls, so they do
     * nothing before that.
     */
    private var collageWidget: CollageWidgetPresenter? = null
    private var exportJob: CollageViewPresenter? = null
    /**
     * Holds only the latest deferred playback action; it is disposed before being replaced so that
     * an older action cannot run on a later transition end.
     */
    private var previewSubscription: Disposable? = null

    private val model: SchedulerProvider = ServiceLocator.get(SchedulerProvider::class.java)
    /**
     * Completed once in release; the image loader and the readiness subscription are both bound to
     * it.
     */
    private val destroySubject = CompletableSubject.create()
    /**
     * A PublishSubject delivers only to current subscribers, so a transition-end signal emitted
     * before anyone subscribes is lost.
     */
    private val showSubject = PublishSubject.create<Any>()

    init {
        collageView.useCase = CollageViewMode.ShareMenuPreview
    }

    private fun runTransition(transition: Transition) {
        // The end listener is attached before the transition starts so the end signal is not
        // missed.
        transition.doOnTransitionEnd {
            showSubject.onNext(Signal)
        }
        // If starting the transition throws, no end signal is emitted, so any playback step
        // deferred to showSubject does not run.
        try {
            TransitionManager.beginDelayedTransition(layout, transition)
        } catch (e: NullPointerException) {
            // Log instead of crashing when the transition cannot be started
            logIssue(e)
        }
    }

    /**
     * The preview always shows a single page, so the index is fixed at 0.
     */
    override fun observePageIndex(): Observable<Int> = Observable.just(0)
    override fun observePlaybackFinished(): Observable<Any> = showSubject.hide()

    /**
     * Reports whether the collage has animated content, not whether it is running; a static
     * collage returns false even after startPreviewPlayback.
     */
    override fun isPlaying(): Boolean = collageView.hasAnimatedContent

    private fun updatePlayButtonVisibility() {
        previewPlayButton.visibility = if (isPlaying()) View.VISIBLE else View.INVISIBLE
    }

    private fun startPreviewPlayback() {
        collageView.playing = true
        // Restarts the widget's animation from the collage's own page animation.
        collageWidget?.let { it.applyPageAnimation(it.collage.pageAnimation) }
    }

    private fun stopPreviewPlayback() {
        collageView.playing = false
        collageWidget?.clearAnimations()
    }

    override fun setCollage(collageProject: CollageGroup) {
        WatermarkLayoutHelper.applyWatermarkWidth(
                activity.resources,
                watermarkImage,
                watermarkClickable
        )
        // Only the first collage is previewed; an empty group throws IndexOutOfBoundsException
        // here.
        setupCollage(collageProject.collages[0])
    }

    override fun onPause() {
        collageView.pauseAnimations()
    }

    override fun onResume() {
        collageView.resumeAnimations()
    }

    override fun release() {
        // The view is torn down first, then the widget stops and the streams are unbound, and only
        // then does destroySubject end the subscriptions tied to it.
        collageView.destroyCollage()
        collageWidget?.stop()
        exportJob?.unbindStreams()

        destroySubject.onComplete()
    }

    override fun observeEditClicks(): Observable<Any> {
        // Rapid taps are collapsed into one event emitted 150 ms after the last tap; debounce
        // emits off the main thread, so observeOn brings delivery back to the main thread.
        return RxView.clicks(previewView)
                .debounce(150, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun observeWatermarkClicks(): Observable<Any> {
        // Taps on the close button and the preview toolbar share one debounce, so a tap on each
        // within 150 ms yields a single event.
        return Observable.merge(
                RxView.clicks(btnClose),
                RxView.clicks(toolbarPreview)
        )
                .debounce(150, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Shows or hides the watermark image and its click target together; INVISIBLE keeps their
     * layout space so the collage does not shift.
     */
    override fun setEditButtonVisible(visible: Boolean) {
        if (visible) {
            watermarkImage.visibility = View.VISIBLE
            watermarkClickable.visibility = View.VISIBLE
        } else {
            watermarkImage.visibility = View.INVISIBLE
            watermarkClickable.visibility = View.INVISIBLE
        }
    }

    override fun setWatermarkVisible(watermarkVisible: Boolean) {
        collageView.invalidate()
        val window: Window = activity.window
        val decorView = window.decorView
        val flags = decorView.systemUiVisibility

        val newFlag: Int
        val trayColor: Int
        val previewBottom: Int
        val leftGuideLine: Int
        val rightGuideLine: Int
        val toolbarVisibility: Int
        // Watermark on: light status bar icons, a mono tray colour, and the collage stretched to
        // the container edges. Watermark off: dark icons on the primary dark colour, with the
        // collage held between the margin guidelines.
        if (watermarkVisible) {
            newFlag = flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            toolbarVisibility = View.VISIBLE
            trayColor = R.color.mono_br30
            previewBottom = R.id.guideline_preview_collage_bottom
            leftGuideLine = layout.id
            rightGuideLine = layout.id
        } else {
            toolbarVisibility = View.INVISIBLE
            newFlag = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            trayColor = R.color.colorPrimaryDark
            previewBottom = R.id.guideline_preview_bottom
            leftGuideLine = R.id.guideline_margin_left
            rightGuideLine = R.id.guideline_margin_right
        }

        val activityColor = ContextCompat.getColor(activity, trayColor)
        window.statusBarColor = activityColor
        decorView.systemUiVisibility = newFlag

        val visibilityToPreviewConstraintSet = ConstraintSet()
        // Cloning the current layout keeps every other constraint, so only the toolbar visibility
        // and the four collage edges change.
        visibilityToPreviewConstraintSet.clone(layout)
        visibilityToPreviewConstraintSet.setVisibility(R.id.toolbar_preview, toolbarVisibility)
        visibilityToPreviewConstraintSet.connect(R.id.collage_view, ConstraintSet.BOTTOM, previewBottom, ConstraintSet.BOTTOM)
        visibilityToPreviewConstraintSet.connect(R.id.collage_view, ConstraintSet.TOP, R.id.guideline_tool_bar_bottom, ConstraintSet.TOP)
        visibilityToPreviewConstraintSet.connect(R.id.collage_view, ConstraintSet.LEFT, leftGuideLine, ConstraintSet.LEFT)
        visibilityToPreviewConstraintSet.connect(R.id.collage_view, ConstraintSet.RIGHT, rightGuideLine, ConstraintSet.RIGHT)

        visibilityToPreviewConstraintSet.applyTo(layout)

        val transition = androidx.transition.AutoTransition()
        runTransition(transition)

        // Deferred playback changes only apply to collages with animated content; static ones have
        // no play button state to manage.
        if (isPlaying()) {
            previewSubscription?.dispose()
            if (watermarkVisible) {
                // hide the play button and resume playback once the transition ends
                previewPlayButton.visibility = View.GONE
                // Playback resumes only once the layout animation has finished, so the collage is
                // not animated while it resizes.
                previewSubscription = showSubject.subscribe { startPreviewPlayback() }
            } else {
                // stop playback and show the play button once the transition ends
                stopPreviewPlayback()
                // Playback stops at once, but the play button appears only after the layout change
                // has settled.
                previewSubscription = showSubject.subscribe { previewPlayButton.visibility = View.VISIBLE }
            }
        }
    }

    private fun setupCollage(collage: Collage) {
        // The loader is tied to destroySubject, so its work ends when release completes that
        // subject.
        val loader = ElroDor.forCompletable(destroySubject)
                .withBackupPath(collage.id.toString())
                .withFallbackPcAssetEnabled(true)

        val schedulerProvider = model
        // The widget factory is looked up by the collage id string, so one must be registered
        // under that id beforehand.
        val widgetFactory = ServiceLocator.get<ScrapWidgetFactoryImpl>(collage.id.toString())
        val background = Background.fromUrl(CollageModelSettings.defaultBackground)
        val widgetPresenter = CollageWidgetPresenter(collage, schedulerProvider, widgetFactory, background)

        collageView.setCollageWidget(widgetPresenter)
        this.collageWidget = widgetPresenter

        val playerJob = CollageViewPresenter(
                collageView,
                widgetPresenter,
                loader,
                RenderMode.Export,
                AndroidSchedulers.mainThread())

        this.exportJob = playerJob

        // Start collage view model and bind to view
        widgetPresenter.start()
        playerJob.bindStreams()

        waitForCollageReady()
    }

    private fun waitForCollageReady() {
        // Waits for the first moment the view reports it is not animatable, then sets the play
        // button's visibility once; the subscription ends early if release runs first.
        collageView.observeAnimatable()
                .filter { animatable -> !animatable }
                .take(1)
                .observeMainObservable()
                .subscribeUntilWithErrors(destroySubject, ::logIssue, { updatePlayButtonVisibility() })
    }

    /**
     * Close clicks come from the watermark's click target, debounced by 150 ms like the other
     * click streams.
     */
    override fun observeCloseClicks(): Observable<Any> {
        return RxView.clicks(watermarkClickable)
                .debounce(150, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
    }
}
