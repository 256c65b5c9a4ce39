/*
 * Shows a collage background so the user can scale and move it, then returns the adjusted
 * transformation as JSON in the result Intent. onCreate reads the size, background and id from the
 * launch extras, sizes the preview before it is drawn, and wires two inputs into the shared
 * BackgroundScaler: touch gestures and the scale slider. The scaler's scaleSignal feeds back into
 * the label and the slider. The Koin-injected objects are created lazily from the lateinit fields,
 * so readIntentExtras must succeed before any of them is touched. The two adjusted-by flags decide
 * whether finishing sends an analytics event.
 */
package com.garviria.renrenex.backgroundadjuster.view

import collage.background.BackgroundScaler
import collage.background.BackgroundStore
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.doOnPreDraw
import com.garviria.common.CBSize
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.collageview.BackgroundView
import com.garviria.renrenex.editor.widget.CollageBackgroundPresenter
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.NormalizedPoint
import com.garviria.renrenex.touch.CTouch
import com.garviria.renrenex.touch.gestureTransforms
import com.garviria.util.ServiceLocator
import com.garviria.util.debug.recordException
import com.google.gson.Gson
import databinding.ActivityBackgroundAdjusterBinding
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import kotlin.math.min
import com.jakewharton.rxrelay2.BehaviorRelay
import org.koin.android.ext.android.inject
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.activityScope
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import resources.R
import app.background2.BackgroundSliderController
import com.garviria.widget.view.MenuMarker

class BackgroundAdjusterActivity : AppCompatActivity(), KoinComponent, AndroidScopeComponent {

    private lateinit var binding: ActivityBackgroundAdjusterBinding

    private lateinit var collageSize: CBSize
    private lateinit var selectedBackground: Background
    /**
     * Stays -1 when the extra is absent, and then becomes the backup path "-1" in bindPreview.
     */
    private var collageId: Long = -1

    // Tracking flags for event adjusted by *
    private var adjustedBySlider = false
    /**
     * Once set, neither flag is cleared for the life of the activity; both survive recreation
     * through the saved-state Bundle.
     */
    private var adjustedByGesture = false

    private val disposables = CompositeDisposable()

    override val scope: Scope by activityScope()
    private val gson: Gson by inject()
    /**
     * A BehaviorRelay replays the latest size, so subscribers of the presenter that arrive after
     * bindPreview's accept still receive it.
     */
    private val collageSizeSubject = BehaviorRelay.create<CBSize>()

    private val editorWidget by inject<CollageBackgroundPresenter> { parametersOf(collageSizeSubject) }
    private val collageView by inject<BackgroundView> { parametersOf(editorWidget) }

    /**
     * The parameters are read on first access, so touching this before readIntentExtras has set
     * collageSize throws UninitializedPropertyAccessException.
     */
    private val adjusterViewModel by inject<BackgroundScaler> {
        parametersOf(
            collageSize,
            collageView.sizeObservable
        )
    }
    /**
     * Also lazy; it needs selectedBackground to be set first.
     */
    private val viewModel by inject<BackgroundStore> { parametersOf(selectedBackground) }

    private val analytics by inject<AnalyticsEvents>()

    private var scaleSliderController: BackgroundSliderController? = null

    /**
     * Back behaves like the cancel button: RESULT_CANCELED, release, then finish.
     */
    override fun onBackPressed() = cancelAndFinish()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityBackgroundAdjusterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        hideSystemUi()

        // No result is set on this early exit, so the caller gets Android's default
        // RESULT_CANCELED.
        if (!readIntentExtras()) {
            finish()
            return
        }
        scheduleSizingOnPreDraw()
        bindPreview()
        subscribeGestures()
        setupScaleSlider()
        bindClickListeners()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // When a key is missing, these defaults give scale 1 and a centre of (0.5, 0.5). This runs
        // after onCreate, so it overrides the initial scale that setupScaleSlider applied.
        val scale = savedInstanceState.getFloat("key_save_state_user_adjust_scale", 1f)
        val pointAtCenterX =
            savedInstanceState.getFloat("key_save_state_user_adjust_point_at_center_x", 0.5f)
        val pointAtCenterY =
            savedInstanceState.getFloat("key_save_state_user_adjust_point_at_center_y", 0.5f)
        val pointAtCollageCenter = NormalizedPoint(pointAtCenterX, pointAtCenterY)

        adjusterViewModel.pushBackground(
            selectedBackground
                .copy()
                .also { newBackground ->
                    newBackground.transformation.scale = scale
                    newBackground.transformation.pointAtCollageCenter = pointAtCollageCenter
                }
        )
        setScaleLabel(scale)
        adjustedBySlider = savedInstanceState
            .getBoolean("key_save_state_event_adjusted_by_slider", false)
        adjustedByGesture = savedInstanceState
            .getBoolean("key_save_state_event_adjusted_by_gesture", false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is saved if the scaler has no background; a later restore then falls back to the
        // defaults above.
        val currentBackground = adjusterViewModel.background ?: return
        val pointAtCollageCenter = currentBackground.transformation.pointAtCollageCenter
        val scale = currentBackground.transformation.scale
        outState.putFloat(
            "key_save_state_user_adjust_point_at_center_x",
            pointAtCollageCenter.x
        )
        outState.putFloat(
            "key_save_state_user_adjust_point_at_center_y",
            pointAtCollageCenter.y
        )
        outState.putFloat("key_save_state_user_adjust_scale", scale)
        outState.putBoolean("key_save_state_event_adjusted_by_slider", adjustedBySlider)
        outState.putBoolean("key_save_state_event_adjusted_by_gesture", adjustedByGesture)
    }

    override fun onDestroy() {
        // Only an onCreate that got past readIntentExtras built the presenter and view; an early
        // finish has nothing to release (resolving them now would need the unset background).
        if (::selectedBackground.isInitialized && !disposables.isDisposed) {
            // cancelAndFinish and confirm dispose the disposables, so this check keeps stop and
            // release from being called a second time.
            releaseResources()
        }
        super.onDestroy()
    }

    private fun hideSystemUi() {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    private fun cancelAndFinish() {
        setResult(RESULT_CANCELED)
        // Releasing before finish means onDestroy later finds the disposables already disposed and
        // skips the release.
        releaseResources()
        finish()
    }

    private fun confirm() {
        // returnResult calls finish itself; release then follows in the same call.
        returnResult()
        releaseResources()
    }

    private fun releaseResources() {
        editorWidget.stop()
        collageView.release()
        disposables.dispose()
    }

    private fun readIntentExtras(): Boolean {
        val collageWidth = intent.getIntExtra("arg_collage_width", 0)
        val collageHeight = intent.getIntExtra("arg_collage_height", 0)
        // Both sides must be non-zero. For example, width 1200 with a missing height (0) returns
        // false; negative values are not rejected here.
        if (collageWidth == 0 || collageHeight == 0) {
            return false
        }
        collageSize = CBSize(collageWidth, collageHeight)

        val backgroundJson = intent.getStringExtra("arg_collage_background") ?: return false
        selectedBackground = gson.fromJson(backgroundJson, Background::class.java)

        collageId = intent.getLongExtra("arg_collage_id", -1)
        return true
    }

    private fun returnResult() {
        // Falls back to the transformation the screen was opened with when the scaler holds no
        // background.
        val newTransformation = adjusterViewModel.background?.transformation ?: selectedBackground.transformation
        val data = Intent().apply {
            putExtra("arg_collage_background_transform", gson.toJson(newTransformation))
        }
        setResult(RESULT_OK, data)

        val scale = newTransformation.scale
        trackAdjustment(scale)
        finish()
    }

    private fun trackAdjustment(scale: Float) {
        // No event is sent if the user confirmed without touching either input.
        if (!adjustedBySlider && !adjustedByGesture) return
        val via = when {
            // For example, slider true and gesture false gives "slider"; both true gives "both".
            adjustedBySlider && adjustedByGesture -> "both"
            adjustedBySlider -> "slider"
            else -> "gesture"
        }
        analytics.finishBackgroundEditor(
            type = selectedBackground.type.name.lowercase(),
            scale = "%.1f".format(scale),
            adjuster = via
        )
    }

    private fun bindPreview() {
        // Forces the lazy scaler to be created before the preview is bound
        viewModel
        // The size is pushed before the view is attached, so the presenter has it when the view
        // binds.
        collageSizeSubject.accept(collageSize)
        collageView.setResourcer(
            ElroDor.forActivity(this)
                .withBackupPath(collageId.toString())
        )
        binding.collageContainer.run {
            // Attaches the injected BackgroundView, which was built with editorWidget, to the
            // container.
            setBackgroundView(collageView)
        }
    }

    private fun bindClickListeners() {
        binding.confirmButton.setOnClickListener { confirm() }
        binding.cancelButton.setOnClickListener { cancelAndFinish() }
    }

    private fun subscribeGestures() {
        val gestures = CTouch.gesturesFromView(binding.backgroundPreviewContainer)
            .share()
        gestures
            .flatMap { gesture -> gesture.gestureTransforms() }
            .doOnError { throwable -> throwable.recordException() }
            .subscribe { gestureTransform ->
                try {
                    // The flag is set before applying, so a gesture counts for analytics even if
                    // applying it throws.
                    adjustedByGesture = true
                    adjusterViewModel.applyTransform(gestureTransform)
                } catch (e: Exception) {
                    e.recordException()
                }
            }
            .addTo(disposables)
    }

    private fun scheduleSizingOnPreDraw() {
        binding.backgroundPreviewContainer.doOnPreDraw { view ->
            val ratioX = view.width.toDouble() / collageSize.width
            val ratioY = view.height.toDouble() / collageSize.height
            val ratio = min(ratioX, ratioY)
            binding.collageContainer.resizeScale = ratio.toFloat()
            view.layoutParams.also { params ->
                params.height = (collageSize.height * ratio).toInt()
                params.width = (collageSize.width * ratio).toInt()
            }
            // The layout params were changed in place, so a new layout pass is needed for the new
            // size to take effect.
            view.requestLayout()
        }
    }

    private fun setupScaleSlider() {
        scaleSliderController = BackgroundSliderController(
            binding.scaleSlider,
            selectedBackground.type
        ).apply {
            // Each slider change marks the slider as used, scales the background and updates the
            // label.
            listener = MenuMarker.OnValueChangedListener { scale ->
                adjustedBySlider = true
                adjusterViewModel.scaleBy(scale)
                setScaleLabel(scale)
            }
        }

        val currentScale = selectedBackground.transformation.scale
        // Starts the scaler, label and slider from the incoming background's scale.
        adjusterViewModel.scaleBy(currentScale)
        setScaleLabel(currentScale)
        scaleSliderController?.setValue(currentScale)

        // distinctUntilChanged drops consecutive equal scales, so repeated emissions do not reset
        // the label and slider again.
        adjusterViewModel
            .scaleSignal
            .distinctUntilChanged()
            .subscribe { scale ->
                setScaleLabel(scale)
                scaleSliderController?.setValue(scale)
            }
            .addTo(disposables)
    }

    private fun setScaleLabel(scale: Float) {
        // The scale is passed as the argument to the background_scale_label format string.
        binding.scaleLabel.text = resources.getString(R.string.background_scale_label, scale)
    }

    companion object {

        /**
         * Writes the same extra keys that readIntentExtras reads; the background is serialized
         * with a Gson taken from ServiceLocator, because the companion has no injected instance.
         */
        fun newIntent(
            context: Context,
            selectedBackground: Background,
            collageSize: CBSize,
            collageID: Long,
        ) = Intent(context, BackgroundAdjusterActivity::class.java).apply {
            putExtra("arg_collage_width", collageSize.width)
            putExtra("arg_collage_height", collageSize.height)
            putExtra("arg_collage_background", ServiceLocator.get<Gson>().toJson(selectedBackground))
            putExtra("arg_collage_id", collageID)
        }
    }
}
