/*
 * Hosts a photo-effect editing screen: it reads an input image URI, an output file path and any
 * earlier effects from the start intent, then decodes the image and returns either an edited
 * result or a cancel. Decoding runs in an Rx chain whose success callback evens the bitmap width,
 * hands it to a GPUPhotoEffectImage, and builds a PhotoEffectController through bindPhotoEffect.
 * That controller's subjects drive the UI: loading state, dialogs, toolbar title, crop view,
 * preview binder and the final result. All subscriptions are added to one lifecycle-bound
 * AutoDisposable. The lazy effectController reads binding and outputImageFile, so both must be
 * assigned before its first use in the success callback.
 */
package com.garviria.renrenex.photoeffect

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.doOnPreDraw
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.garviria.common.CBSize
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.model.collage.scrap.ImageEffect
import com.garviria.renrenex.photoeffect.domain.EditedPhotoDescriptor
import com.garviria.renrenex.photoeffect.domain.EffectLoadState
import com.garviria.renrenex.photoeffect.domain.EffectType
import com.garviria.renrenex.photoeffect.domain.PhotoEffectController
import com.garviria.renrenex.photoeffect.view.PhotoEffectWidgetBinder
import com.garviria.renrenex.photoeffect.view.toolwindow.PhotoEffectToolWindow
import com.garviria.renrenex.purchase.subscription.VipPopUpActivity
import com.garviria.renrenex.theme.AppTheme
import com.garviria.util.ServiceLocator
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.debug.checkTag
import com.garviria.util.debug.logError
import com.garviria.util.rxutil.AutoDisposable
import com.garviria.util.rxutil.addToAutoDisposable
import com.garviria.util.rxutil.observeMainObservable
import com.garviria.util.rxutil.subscribeIoObserveMainSingle

import databinding.PhotoEffectBinding
import dialogs.NoInternetDialog
import imagedecode.loadBitmap
import logging.EventLogger
import app.util.toArrayList

import io.reactivex.Scheduler
import io.reactivex.Single

import java.io.File

import org.koin.android.ext.android.inject

class PhotoEffectActivity : AppCompatActivity() {
    /**
     * The extra keys here are plain string literals that onCreate reads again; a key renamed in
     * only one place makes onCreate finish early or the caller read nothing.
     */
    companion object IntentHelper {
        private val TAG = checkTag("PhotoEffectActivity")

        /**
         * Builds the RESULT_OK payload that is sent once the controller reports an edited crop
         * that differs from the starting descriptor.
         */
        private fun createResultIntent(
            newImageUrl: String?,
            effects: List<ImageEffect>?,
            outputWidth: Float,
            outputHeight: Float
        ): Intent = Intent().apply {
            // A null URL leaves the key absent rather than storing a null value.
            newImageUrl?.let { putExtra("output_new_image_url", it) }
            // A null effects list is stored as a null extra, so the caller must handle a missing
            // list.
            putParcelableArrayListExtra(
                "output_effects",
                effects?.toArrayList()
            )
            putExtra("output_width", outputWidth)
            putExtra("output_height", outputHeight)
        }

        /**
         * @param croppedImageOutputFilePath the cropped picture path which is the editing photo will be
         * put on
         * @param inputImageUri photo's url which before running through [PhotoEffectActivity]
         */
        fun createStartIntent(
            context: Context,
            croppedImageOutputFilePath: String,
            inputImageUri: String,
            originalEffects: List<ImageEffect>?
        ): Intent =
            Intent(context, PhotoEffectActivity::class.java).apply {
                putExtra(
                    "input_output_image_path",
                    croppedImageOutputFilePath
                )
                putExtra("input_input_image_uri", inputImageUri)
                // A null originalEffects becomes an empty list, so onCreate reads an empty list
                // rather than null for intents built here.
                putParcelableArrayListExtra(
                    "input_original_effects",
                    originalEffects?.toArrayList() ?: arrayListOf()
                )
            }
    }

    /**
     * Every Rx subscription in this activity, and the crop view's own, is added here and disposed
     * with the activity lifecycle.
     */
    private val autoDisposable by lazy { AutoDisposable(lifecycle) }
    private val mainScheduler: Scheduler by inject(uiSchedulerQualifier)
    private val analyticsTracker by inject<AnalyticsEvents>()

    private lateinit var binding: PhotoEffectBinding

    /**
     * Lazy because it needs binding and outputImageFile; its first access is in the image-load
     * success callback, after onCreate has assigned both.
     */
    private val effectController by lazy {
        GPUPhotoEffectImage(
            binding.originalImageView,
            binding.gpuImageView,
            lifecycleScope,
            outputImageFile
        )
    }

    /**
     * Both lateinit fields stay unset when onCreate finishes early, which is harmless because only
     * the image-load path reads them.
     */
    private lateinit var outputImageFile: File
    private lateinit var inputImagePath: String

    /**
     * Null until addBetaBadge runs; titleResSubject toggles its visibility.
     */
    private var betaBadge: TextView? = null

    /**
     * Holds the current error dialog so the AlroViaError branch can skip showing a second one
     * while one is open.
     */
    private var dialog: AlertDialog? = null
    /**
     * Confirming pushes EffectLoadState.None, which the loading-state subscription turns into
     * hiding the loading view and skip button.
     */
    private fun photoEffectDialog() =
        AlertDialog.Builder(this@PhotoEffectActivity)
            .setMessage(R.string.photo_effect_error_message)
            .setPositiveButton(R.string.photo_effect_error_confirm) { _, _ ->
                photoEffectWidget?.loadingStateSubject?.onNext(EffectLoadState.None)
            }
            .create()

    /**
     * Null until the bitmap has loaded and bindPhotoEffect runs, so callbacks that may fire
     * earlier, including onDestroy, use safe calls.
     */
    private var photoEffectWidget: PhotoEffectController? = null
    private var photoEffectPreviewView: PhotoEffectWidgetBinder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binding is set first, because the badge and every later step use it and onDestroy reads
        // it even after an early finish.
        binding = PhotoEffectBinding.inflate(layoutInflater).apply { setContentView(root) }

        // Add the beta badge to the tool bar
        val container = binding.toolBar.root
        addBetaBadge(container)

        val intent = intent
        // A missing intent is logged as an exception and the screen closes without setting a
        // result.
        if (intent == null) {
            ServiceLocator.get<EventLogger>().logException(
                NullPointerException("PhotoEffectActivity intent null")
            )
            finish()
            return
        }

        val inputImageUri = intent.getStringExtra("input_input_image_uri")
        // Null and empty strings both end the activity, so inputImagePath is never empty
        // afterwards.
        if (inputImageUri.isNullOrEmpty()) {
            logError(TAG, msg = "the input file path is invalid $inputImageUri")
            finish()
            return
        }
        inputImagePath = inputImageUri

        val outputImagePath = intent.getStringExtra("input_output_image_path")
        if (outputImagePath.isNullOrEmpty()) {
            logError(TAG, msg = "the output file path is invalid $outputImagePath")
            finish()
            return
        }
        outputImageFile = File(outputImagePath)

        // Can be null when the activity is started without createStartIntent.
        val orginalEffects = intent.getParcelableArrayListExtra<ImageEffect>("input_original_effects")

        binding.loadingView.visibility = View.VISIBLE

        val photoDescriptor = EditedPhotoDescriptor(inputImagePath, orginalEffects)

        // Decoding happens inside map through a blocking Glide loadBitmap call; the helper sets
        // the schedulers, and the success lambda touches views.
        Single.just(inputImagePath)
            .map {
                val requestManager = Glide.with(this@PhotoEffectActivity)
                requestManager.loadBitmap(inputImagePath)
            }
            .subscribeIoObserveMainSingle()
            .subscribe({
                // Drop one column when the width is odd so the width is even
                val bitmap = if (it.width % 2 == 1) {
                    Bitmap.createScaledBitmap(it, it.width - 1, it.height, true)
                }
                else {
                    it
                }

                // This is the first access, so the lazy GPUPhotoEffectImage is created here with
                // the evened bitmap.
                effectController.setImage(inputImagePath, bitmap)

                setupPreDraw()

                // Assigns photoEffectWidget, so it has to run before the non-null assertion and
                // setupSkipButton below.
                bindPhotoEffect(photoDescriptor, bitmap)

                //This will be called only once at the first time
                //when we need to re-configure the state of views.
                orginalEffects?.let {
                    effectController.applyEffects(it)
                }

                binding.loadingView.visibility = View.GONE
                photoEffectWidget!!.start()
                //create progress indicator which below top tool bar
                setupProgressIndicator()

                setupSkipButton()
            }, { error ->
                logError(TAG, msg = "failed to load the input image $inputImagePath: $error")
                finish()
            })
            .addToAutoDisposable(autoDisposable)
    }

    @SuppressLint("SetTextI18n")
    private fun createBetaBadge(): TextView {
        return TextView(this).apply {
            text = "BETA"
            setTextAppearance(R.style.BetaBadgeText)
            setTextColor(ContextCompat.getColor(this@PhotoEffectActivity, R.color.beta_badge_text))
            setBackgroundResource(R.drawable.bg_beta_badge)
            // Starts hidden; only the magic effect title makes it visible.
            visibility = View.GONE
        }
    }

    private fun addBetaBadge(parentView: ConstraintLayout) {
        betaBadge = createBetaBadge()
        betaBadge?.let { badge ->
            val badgeParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // 0 is ConstraintLayout's PARENT_ID, so the top and bottom constraints center the
                // badge vertically in the toolbar.
                topToTop = 0
                bottomToBottom = 0
                // Places the badge just left of badge_anchor with an 8dp gap.
                endToStart = R.id.badge_anchor
                marginEnd = 8.dpToPx()
            }

            badge.apply {
                setPadding(6.dpToPx(), 2.dpToPx(), 6.dpToPx(), 2.dpToPx())
                layoutParams = badgeParams
            }
        }

        parentView.addView(betaBadge)
    }

    /**
     * Logs the effects chosen before the result is returned.
     */
    private fun trackEffectSelection() {
        photoEffectWidget?.let {
            analyticsTracker.applyEffect(
                it.lutFilterPanel.getSelectedEffect()?.effect?.id ?: "none",
                it.currentEffects?.isNotEmpty()?.toString() ?: "false",
                it.alroViaPanel.styleId ?: "none",
                it.overlayFilterPanel.getSelectedEffect()?.effect?.id ?: "none",
            )
        }
    }

    private fun setupPreDraw() {
        // Waits for the next pre-draw, after layout, so the GPU view's width and height are
        // measured values rather than zero.
        binding.gpuImageView.doOnPreDraw {
            binding.cropView.setupWithImageSize(
                CBSize(
                    binding.gpuImageView.width,
                    binding.gpuImageView.height
                )
            )
        }
    }

    private fun setupSkipButton() {
        // Returns without wiring the button when the controller does not exist yet.
        val widget = photoEffectWidget ?: return
        binding.skipButton.setSkipButtonText(R.string.skip)
        binding.skipButton.setLifecycleScope(lifecycleScope)
        binding.skipButton.setOnSkipClickListener {
            // Skipping only dismisses the AlroVia panel; loading state is then left to the
            // controller.
            widget.alroViaPanel.dismiss()
        }
    }

    /**
     * The Compose tool window is given the same controller whose streams bindPhotoEffect
     * subscribes to.
     */
    private fun setupToolWindow(photoEffectWidget: PhotoEffectController) {
        binding.composeView.setContent {
            AppTheme {
                PhotoEffectToolWindow(
                    photoEffectWidget = photoEffectWidget
                )
            }
        }
    }

    private fun setupProgressIndicator() {
        tintProgressIndicator()
    }

    private fun tintProgressIndicator() {
        val color = ContextCompat.getColor(this, R.color.progress_indicator_tint)
        // SRC_IN keeps the indicator's alpha and replaces its color with the tint.
        binding.progressIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The controller and preview binder are stopped here; the remaining subscriptions end
        // through autoDisposable.
        binding.skipButton.hide()
        photoEffectWidget?.stop()
        photoEffectPreviewView?.clearSubscriptions()
    }

    /**
     * Gets the controller from ServiceLocator using the bitmap, the starting effects and the GPU
     * image, then subscribes to its streams on the main scheduler and wires both toolbar buttons.
     */
    private fun bindPhotoEffect(photoDescriptor: EditedPhotoDescriptor, bitmap: Bitmap) {
        val originalEffects = photoDescriptor.effects
        binding.cropView.autoDisposable = autoDisposable
        photoEffectWidget = ServiceLocator.get<PhotoEffectController>(bitmap, originalEffects, effectController).also { photoEditWidget ->
            photoEditWidget.cropResults
                .observeOn(mainScheduler)
                .subscribe {
                    // Checked in order: an error shows a dialog, an unchanged result cancels, and
                    // any other result returns RESULT_OK with the new data.
                    when {
                        it.hasError -> {
                            dialog = photoEffectDialog()
                            dialog?.show()
                        }
                        // When the crop result still matches the starting descriptor, the activity
                        // cancels, so the caller keeps its existing image.
                        it.matches(photoDescriptor) -> {
                            setResult(Activity.RESULT_CANCELED)
                            finish()
                        }
                        else -> {
                            // Analytics are logged before the result is set, while the panels
                            // still hold their selections.
                            trackEffectSelection()
                            setResult(
                                Activity.RESULT_OK,
                                createResultIntent(it.newImageUrl, it.appliedEffects, it.outputWidth.toFloat(), it.outputHeight.toFloat())
                            )
                            finish()
                        }
                    }
                }
                .addToAutoDisposable(autoDisposable)

            photoEditWidget.loadingStateSubject
                .observeOn(mainScheduler)
                .subscribe {
                    when (it) {
                        EffectLoadState.AlroViaError -> {
                            // Unlike the crop-error branch, this checks for an open dialog so
                            // repeated errors do not stack dialogs.
                            if (dialog?.isShowing != true) {
                                dialog = photoEffectDialog()
                                dialog?.show()
                            }
                        }
                        // Loading shows the spinner and hides skip, AlroViaLoading reverses both,
                        // and None hides both; other states change nothing.
                        EffectLoadState.Loading -> {
                            binding.loadingView.visibility = View.VISIBLE
                            binding.skipButton.hide()
                        }
                        EffectLoadState.AlroViaLoading -> {
                            binding.loadingView.visibility = View.GONE
                            binding.skipButton.show()
                        }
                        EffectLoadState.None -> {
                            binding.loadingView.visibility = View.GONE
                            binding.skipButton.hide()
                        }
                        else -> {}
                    }
                }
                .addToAutoDisposable(autoDisposable)


            photoEditWidget.backPressSubject
                .observeOn(mainScheduler)
                .subscribe {
                    // Each backPressSubject emission shows a new NoInternetDialog attached to the
                    // preview container.
                    NoInternetDialog(
                        R.layout.dialog_no_internet,
                        R.dimen.no_internet_dialog_width,
                        R.dimen.no_internet_dialog_height,
                        rootView = binding.layoutPreviewContainer,
                    ).run {
                        show(supportFragmentManager, "No Internet")
                    }
                }
                .addToAutoDisposable(autoDisposable)

            photoEditWidget.effectNameSubject
                .observeOn(mainScheduler)
                .subscribe {
                    // The emitted effect name is passed to the VIP pop-up along with the
                    // MisaRoEffects entry point.
                    val intent = VipPopUpActivity.createIntent(this, EntryPoint.MisaRoEffects, it)
                    startActivity(intent)
                }
                .addToAutoDisposable(autoDisposable)


            photoEditWidget.dismissSignal
                .observeOn(mainScheduler)
                .subscribe {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
                .addToAutoDisposable(autoDisposable)


            // Uses observeMainObservable instead of the injected mainScheduler used by the other
            // streams.
            photoEditWidget.isCropToolVisible
                .observeMainObservable()
                .subscribe { visible ->
                    binding.cropView.visibility = if (visible) View.VISIBLE else View.GONE
                }
                .addToAutoDisposable(autoDisposable)

            photoEditWidget.currentPreviewWidget
                .observeOn(mainScheduler)
                .subscribe {
                    // The old binder's subscriptions are cleared before replacement, so only the
                    // latest preview widget drives the preview and buttons.
                    photoEffectPreviewView?.clearSubscriptions()
                    photoEffectPreviewView = PhotoEffectWidgetBinder(
                        widget = it,
                        image = effectController,
                        previewLayout = binding.layoutPreviewContainer,
                        btnReset = binding.btnReset,
                        btnShowOriginalImage = binding.originalImageIndicator,
                        isBtnResetVisibility = !photoDescriptor.effects.isNullOrEmpty(),
                    )
                    photoEffectPreviewView!!.bind()
                }
                .addToAutoDisposable(autoDisposable)

            photoEditWidget.cropPanel.widgetState
                .observeOn(mainScheduler)
                .subscribe { binding.cropView.setCropConfig(it) }
                .addToAutoDisposable(autoDisposable)

            // -1 means keep the current title; any other value is a string resource, and only
            // magic_effect_title shows the badge.
            photoEditWidget.titleResSubject
                .observeOn(mainScheduler)
                .subscribe {
                    betaBadge?.visibility = if (it == R.string.magic_effect_title) View.VISIBLE else View.GONE
                    // -1 keeps the current title text
                    if (it != -1) {
                        binding.toolBar.titleView.text = getString(it)
                    }
                }
                .addToAutoDisposable(autoDisposable)

            // The button's action depends on toolBarStateSubject's value at click time; a null or
            // unlisted state does nothing.
            binding.toolBar.primaryButton.setOnClickListener {
                photoEditWidget.apply {
                    when (toolBarStateSubject.value) {
                        EffectType.LUTFilter -> lutFilterPanel.applyCurrentSelection()
                        EffectType.OverlayFilter -> overlayFilterPanel.applyCurrentSelection()
                        EffectType.Slider -> toolBar.applyRelay.accept(Unit)
                        // In crop mode the primary button resets the crop and the secondary button
                        // submits the area.
                        EffectType.CropPicker -> cropPanel.resetSignal.accept(Unit)
                        EffectType.AlroVia -> alroViaPanel.cancel()
                        EffectType.Effect -> finishSubject.accept(Unit)
                        else -> {}
                    }
                }
            }
            binding.toolBar.secondaryButton.setOnClickListener {
                photoEditWidget.apply {
                    when (toolBarStateSubject.value) {
                        EffectType.LUTFilter -> lutFilterPanel.trackFilterSelection()
                        EffectType.OverlayFilter -> overlayFilterPanel.trackFilterSelection()
                        EffectType.Slider -> toolBar.confirmRelay.accept(Unit)
                        // Reads the crop view's normalized area at the moment of the click and
                        // pushes it to the crop panel.
                        EffectType.CropPicker -> cropPanel.cropRect.accept(binding.cropView.getNormalizedArea())
                        EffectType.AlroVia -> alroViaPanel.confirm()
                        EffectType.Effect -> applyTrigger.accept(Unit)
                        else -> {}
                    }
                }
            }

            // The tool window is set up after every subscription, so its first actions meet active
            // observers.
            setupToolWindow(photoEditWidget)
        }
    }

    override fun onResume() {
        super.onResume()
        // Forwarded so the GPU image view can continue its own rendering when the activity
        // resumes.
        binding.gpuImageView.onResume()
    }
}
