/*
 * Runs an image cutout editor. It reads image paths and JSON extras from the launching intent into
 * a view model and waits for the input bitmap. It then wires four stacked views (scissor preview,
 * brush mask, shape stencil, crop container) to the view model's live data, so that only the view
 * for the current mode is visible. Toolbar taps and touches go into the view model's subjects, and
 * the view model's signals come back as dialogs, tooltips, toolbar state and finally a result
 * intent. Rx subscriptions share one CompositeDisposable that is cleared in onDestroy, while
 * LiveData observers follow the activity lifecycle.
 */
package com.garviria.renrenex.cutout

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import binding.PanelBinding
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.cutout.domain.CutoutAction
import com.garviria.renrenex.cutout.domain.CutoutMode2
import com.garviria.renrenex.cutout.domain.CutoutPage
import com.garviria.renrenex.cutout.domain.CutoutViewModel
import com.garviria.renrenex.cutout.view.CutoutToolWindow
import com.garviria.renrenex.cutout.view.ProgressDialogFragment
import com.garviria.renrenex.cutout.view.StencilCutoutSource
import com.garviria.renrenex.theme.AppTheme
import com.garviria.renrenex.translator.JsonConverter
import com.garviria.util.ServiceLocator
import com.garviria.util.android.ext.setPressedListener
import com.garviria.util.android.livedata.combineLatest
import com.garviria.util.debug.logError
import com.garviria.util.file.FileExtension
import com.garviria.util.file.FileStore
import com.garviria.util.file.StorageScope
import com.garviria.util.rxutil.toMain
import cutout.params.AutoCut
import cutout.params.Cleared
import cutout.params.CustomCrop
import cutout.params.CutoutCommand
import cutout.params.InputParameters
import cutout.params.ScissorCut
import cutout.params.StencilCut
import databinding.ActivityCutoutBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ui.popup.PopupDialogFragment
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * The cutout activity is here for manipulating the clip.
 * It needs to do the following things
 * - Display original image.
 * - Display mask and image with mask over the previous image.
 * - Display crop window if in the crop mode, handle ui operation.
 * - We should be able to switch mode via view model.
 */
class CutoutActivity : AppCompatActivity() {
    /**
     * Holds the processing dialog while it is shown. Null means no dialog is up, so the page-state
     * observer creates at most one at a time, and every path that dismisses it also resets it to
     * null.
     */
    private var processingDialog: ProgressDialogFragment? = null

    private lateinit var cutoutBinding: ActivityCutoutBinding

    /**
     * Resolved lazily on first use, after the activity has a context. updateActionButton uses it
     * to tint the undo and redo icons when they are enabled.
     */
    private val activeColor: Int by lazy {
        ContextCompat.getColor(this, CutoutResIds.thirdResId)
    }

    /**
     * Tint for disabled undo and redo icons, applied together with making the icon unclickable.
     */
    private val disabledColor: Int by lazy {
        ContextCompat.getColor(this, CutoutResIds.fourthResId)
    }

    /**
     * Taken from the included toolbar layout in onCreate. It must be set before setupToolbar or
     * any observer touches it.
     */
    private lateinit var externalToolBarBinding: PanelBinding

    /**
     * Assigned only when the image stream emits a BitmapHolder. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var inputBitmap: Bitmap

    /**
     * The view model gets InputParameters built from intent extras. String extras missing from the
     * intent arrive as null, and has_auto defaults to false. deliverResult writes its output under
     * the same keys.
     */
    private val cutoutViewModel by viewModel<CutoutViewModel> {
        parametersOf(
            InputParameters(
            hasAuto = intent.getBooleanExtra("has_auto", false),
            imageUrl = intent.getStringExtra("clip_image_path"),
            maskUrl = intent.getStringExtra("output_image_path"),
            jsonStencil = intent.getStringExtra("output_stencil"),
            jsonClippingModel = intent.getStringExtra("clip_points"),
            jsonCrop = intent.getStringExtra("output_crop")
            )
        )
    }

    private val disposables = CompositeDisposable()

    private val analytics: AnalyticsEvents by inject()

    /**
     * Turns the stencil, clipping path and crop objects into JSON strings for the result intent.
     */
    private val translator by inject<JsonConverter>()

    /**
     * Does not call super, so pressing back does not close the screen here. It only emits on
     * doneSubject, and the view model's reaction decides what happens next.
     */
    override fun onBackPressed() {
        cutoutViewModel.doneSubject.onNext(Unit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The bindings are created first because every setup step below reads them. Binding the
        // widget waits for the image callback, while the toolbar is set up at once so its buttons
        // respond during loading.
        cutoutBinding = ActivityCutoutBinding.inflate(layoutInflater)
        externalToolBarBinding = cutoutBinding.layoutToolbar
        setContentView(cutoutBinding.root)

        setupCutoutOptionsView()
        disposables += loadInputImage {
            bindCutoutWidget()
        }

        setupToolbar()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Detaches the mask view from the cutout widget it was bound to in bindCutoutWidget.
        // Clearing the disposables then also cancels any pending tooltip auto-dismiss timers.
        cutoutBinding.imageMask.unbind()
        disposables.clear()
    }

    /**
     * Compresses the bitmap into the file as PNG. The use block closes the stream even if compress
     * throws.
     */
    private fun saveBitmapAsPng(bitmap: Bitmap, file: File) {
        FileOutputStream(file).use { fOut ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut)
        }
    }

    /**
     * Receives the view model's image stream on the main thread and drops any item that is not a
     * BitmapHolder. Each bitmap that gets through is pushed into all four image views, and
     * onLoaded runs after that every time. So bindCutoutWidget always sees views that already hold
     * the image.
     */
    private fun loadInputImage(onLoaded: () -> Unit): Disposable = cutoutViewModel.imageSubject
        .toMain()
        .doOnError { showLoadError(it) }
        .filter { it is BitmapHolder }
        .map { it as BitmapHolder }
        .subscribe({ bitmapHolder: BitmapHolder ->
            inputBitmap = bitmapHolder.data
            cutoutBinding.imagePreview.setImageBitmap(inputBitmap)
            cutoutBinding.imageMask.setImageBitmap(inputBitmap)
            cutoutBinding.imageShape.setImageBitmap(inputBitmap)
            cutoutBinding.imageOriginal.setImageBitmap(inputBitmap)
            // Sets the crop frame's aspect ratio as width divided by height. For example, a
            // 4000x3000 bitmap gives 1.333.
            cutoutBinding.cropView.setupWithImageRatio(
                inputBitmap.width.toFloat() / inputBitmap.height.toFloat()
            )
            
            onLoaded()
        }, { /* reported by doOnError above */ })

    /**
     * Logs the error, shows a short toast and closes the screen without calling setResult. The
     * caller therefore gets the activity default, RESULT_CANCELED, unless a result was set
     * earlier.
     */
    private fun showLoadError(e: Throwable) {
        logError("CutoutActivity", msg = "Error loading image: $e")
        Toast.makeText(this, CutoutStrings.loadErrorMessage, Toast.LENGTH_SHORT).show()
        finish()
    }

    /**
     * Tints the icon's current drawable and toggles clickability, so a disabled icon looks grey
     * and also ignores taps.
     */
    private fun updateActionButton(btn: AppCompatImageView, enabled: Boolean) {
        val color = if (enabled) activeColor else disabledColor
        btn.drawable.setTint(color)
        btn.isClickable = enabled
    }

    /**
     * Builds the result intent by command type, using the same extra keys the screen reads at
     * launch. AutoCut writes the mask to a new private PNG file only when the mask is a
     * BitmapHolder; otherwise no path is added. ScissorCut takes its path from the preview view,
     * not from the command. CustomCrop with a null crop adds nothing, and Cleared adds nothing.
     * RESULT_OK is set in every case.
     */
    private fun deliverResult(result: CutoutCommand) {
        val data = Intent()
        when (result) {
            is AutoCut -> {
                val maskData = result.mask as? BitmapHolder
                if (maskData != null) {
                    val imageBitmap = maskData.data
                    val outfile =
                        ServiceLocator.get(FileStore::class.java)
                            .createEmptyFile(
                                FileExtension.Png,
                                StorageScope.PrivateRoot
                            )
                    saveBitmapAsPng(imageBitmap, outfile)
                    data.putExtra("output_image_path", outfile.absolutePath)
                }
            }
            is StencilCut -> {
                data.putExtra(
                    "output_stencil",
                    translator.toJson(result.stencil)
                )
            }
            is ScissorCut -> {
                val scissorData = cutoutBinding.imagePreview.toClippingPathModel()
                data.putExtra(
                    "clip_points",
                    translator.toJson(scissorData)
                )
            }
            is CustomCrop -> {
                result.crop?.let {
                    data.putExtra("output_crop", translator.toJson(it))
                }
            }
            Cleared -> Unit
        }

        setResult(RESULT_OK, data)
    }

    private fun setupCutoutOptionsView() {
        // Fills the options panel with composable content that reads and drives the same view
        // model.
        cutoutBinding.optionsView.setContent {
            AppTheme {
                CutoutToolWindow(viewModel = cutoutViewModel)
            }
        }
    }
    @SuppressLint("ClickableViewAccessibility")
    private fun setupToolbar() {
        // The left icon's action depends on actionState. CLOSE emits on saveSubject, BACK emits on
        // cancelSubject, and RESET or null do nothing. The actionState observer below decides
        // whether the icon is visible and which image it shows.
        val toolbar = externalToolBarBinding
        toolbar.secondImage.setOnClickListener {
            // use left button as close or back button
            val aState = cutoutViewModel.actionState.value
            when (aState) {
                CutoutAction.CLOSE -> cutoutViewModel.saveSubject.onNext(Unit)
                CutoutAction.BACK -> cutoutViewModel.cancelSubject.onNext(Unit)
                else -> {}
            }
        }
        // This text is visible only in the RESET action state and sends a refresh request.
        toolbar.firstText.setOnClickListener {
            cutoutViewModel.refreshSubject.onNext(Unit)
        }
        toolbar.firstImage.setOnClickListener {
            // Goes through redoSubject. The fourth icon instead calls history.redo() directly on
            // the cutout widget.
            cutoutViewModel.redoSubject.onNext(Unit)
        }
        toolbar.thirdImage.setOnClickListener {
            // Undo and redo act on the cutout widget's history. canUndo and canRedo then update
            // these icons through updateActionButton.
            cutoutViewModel.cutout.history.undo()
        }
        toolbar.fourthImage.setOnClickListener {
            cutoutViewModel.cutout.history.redo()
        }
        toolbar.secondText.setText(CutoutStrings.cutoutTitle)

        // While the button is held, loading is true, and it becomes false on release. The loading
        // observer then switches the three image views to a checkerboard background for as long as
        // the button is held.
        cutoutBinding.cutoutPreviewModeButton.setPressedListener { isPressed: Boolean ->
            cutoutViewModel.cutout.loading.setValue(isPressed)
        }
    }

    private fun bindCutoutWidget() {
        cutoutViewModel.let {
            // Gives the view model a source backed by the shape view and crop view. This happens
            // only after loadInputImage has filled them with the bitmap.
            it.setFetcher(
                StencilCutoutSource(
                    cutoutBinding.imageShape,
                    cutoutBinding.cropView,
                )
            )
            cutoutBinding.imagePreview.setPreviewWidget(it.cutout)
            // Each mode change first resets the zoom and pan of the mask and preview, then shows
            // one of the four views. A mode outside SCISSOR, AUTO, SHAPE and CROP hides all four.
            it.cutout.mode.observe(this) { mode ->
                cutoutBinding.imageMask.resetTransform()
                cutoutBinding.imagePreview.resetToDefaultMatrix()

                cutoutBinding.imagePreview.visibility =
                    if (mode == CutoutMode2.SCISSOR) View.VISIBLE else View.GONE
                cutoutBinding.imageMask.visibility =
                    if (mode == CutoutMode2.AUTO) View.VISIBLE else View.GONE
                cutoutBinding.imageShape.visibility =
                    if (mode == CutoutMode2.SHAPE) View.VISIBLE else View.GONE
                cutoutBinding.layoutCropContainer.visibility =
                    if (mode == CutoutMode2.CROP) View.VISIBLE else View.GONE
            }

            // Brush drawing on the mask is allowed only on the Brush page while the widget is
            // enabled. A null enabled value counts as false. Each pair from combineLatest is
            // destructured into enabled and page.
            it.cutout.enabled.combineLatest(
                it.pageState
            ).observe(this) { (enabled, page) ->
                cutoutBinding.imageMask.canDraw =
                    page == CutoutPage.Brush && (enabled ?: false)
            }

            // Scissor drawing on the preview works the same way, but it keys on the SCISSOR mode
            // instead of a page.
            it.cutout.mode.combineLatest(
                it.cutout.enabled
            ).observe(this) { (mode, enabled) ->
                cutoutBinding.imagePreview.canDraw =
                    mode == CutoutMode2.SCISSOR && (enabled ?: false)
            }

            // A StencilCut state loads its SVG path into the shape view. A CustomCrop state sets
            // the crop view's fixed-ratio flag, ratio and optional starting rect. Any other state
            // leaves the views as they are.
            it.cutout.imageState.observe(this) { state ->
                when (state) {
                    is StencilCut -> {
                        // Load SVG
                        cutoutBinding.imageShape.setSvgPath(state.stencil)
                    }
                    is CustomCrop -> {
                        cutoutBinding.cropView.setCropMode(
                            state.fixedRatio,
                            state.ratio,
                            state.crop?.rect
                        )
                    }
                    else -> Unit
                }
            }

            // The press-and-hold preview button is shown only while the widget reports that a
            // cutout can be applied.
            it.cutout.canApply.observe(this) { show ->
                cutoutBinding.cutoutPreviewModeButton.visibility = if (show) View.VISIBLE else View.GONE
            }

            it.cutout.loading.observe(this) { loading ->
                cutoutBinding.imagePreview.isUsingCheckerBoard = loading
                cutoutBinding.imageMask.isUsingCheckerBoard = loading
                cutoutBinding.imageShape.isUsingCheckerBoard = loading
            }

            // let the mask view follow the cutout widget
            cutoutBinding.imageMask.bind(it.cutout, this)
            // listen viewModel
            observeViewModel(it)
        }
    }

    private fun observeViewModel(viewModel: CutoutViewModel) {
        // Shows the scissor tooltip next to the preview. It is dismissed three seconds later with
        // dismissAllowingStateLoss, because by then the activity may have saved its state. The
        // timer is added to the disposables, so leaving the screen cancels it.
        viewModel.resetSignal.observe(this) {
            val popup = PopupDialogFragment(
                CutoutDialogStyle.scissorTooltipLayout,
                CutoutDimens.scissorTooltipWidth,
                CutoutDimens.scissorTooltipHeight,
                alignedView = cutoutBinding.imagePreview
            ).apply {
                show(supportFragmentManager, "Scissor tooltips")
            }
            disposables += AndroidSchedulers.mainThread()
                .scheduleDirect(
                    { popup.dismissAllowingStateLoss() },
                    3L,
                    TimeUnit.SECONDS
                )
        }
        viewModel.closeSignal.observe(this) {
            AlertDialog.Builder(this).apply {
                setMessage(getString(CutoutStrings.closeConfirmMessage))
                // Discard logs the choice and emits on undoSubject. Cancel only logs, and the
                // dialog closes on its own.
                setPositiveButton(CutoutStrings.discardButton) { _, _ ->
                    analytics.closeClipPicker("discard")
                    viewModel.undoSubject.onNext(Unit)
                }
                setNegativeButton(CutoutStrings.cancelButton) { _, _ ->
                    analytics.closeClipPicker("cancel")
                }
            }.create().show()
        }
        // Each tap emission opens a new no-internet popup. Earlier popups are not dismissed here.
        disposables += viewModel.tapSubject
            .toMain()
            .subscribe {
                PopupDialogFragment(
                    CutoutDialogStyle.noInternetLayout,
                    CutoutDimens.noInternetWidth,
                    CutoutDimens.noInternetHeight,
                    alignedView = cutoutBinding.imagePreview
                ).show(supportFragmentManager, "No Internet")
            }

        // Listen page state to define the visibility of processing dialog.
        viewModel.pageState.combineLatest(
            viewModel.sidebar.isLoading
        ).observe(this) { (page, isProcessing) ->
            if (page == CutoutPage.AutoOptions && isProcessing) {
                // The page and loading state can re-emit while processing is still running. This
                // check keeps that from stacking a second dialog.
                if (processingDialog == null) {
                    processingDialog = ProgressDialogFragment(
                        dimenWidth = CutoutDimens.processingWidth,
                        dimenHeight = CutoutDimens.processingHeight,
                        onBackPressListener = { viewModel.doneSubject.onNext(Unit) },
                        alignedView = cutoutBinding.imagePreview
                    ).apply {
                        setCancelable(false)
                        show(supportFragmentManager, "Processing Progress")
                    }
                }
                processingDialog?.setIndeterminate(true)
            } else {
                // Any other page, or the end of processing, removes the dialog. The null reset
                // lets the next processing run create a fresh one.
                processingDialog?.dismiss()
                processingDialog = null
            }
        }

        // Processing has produced a scissor result, so the processing dialog is closed and the
        // auto tooltip is shown. A five-second timer dismisses the tooltip, tracked like the
        // three-second one above.
        disposables += viewModel.scissorSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val scissorTooltipsPopup = PopupDialogFragment(
                    CutoutDialogStyle.autoTooltipLayout,
                    CutoutDimens.autoTooltipWidth,
                    CutoutDimens.autoTooltipHeight,
                    alignedView = cutoutBinding.imagePreview
                ).apply {
                    show(supportFragmentManager, "Auto tooltips")
                }
                processingDialog?.dismiss()
                processingDialog = null
                disposables += AndroidSchedulers.mainThread()
                    .scheduleDirect(
                        { scissorTooltipsPopup.dismissAllowingStateLoss() },
                        5L,
                        TimeUnit.SECONDS
                    )
            }

        // Closes the processing dialog and reports the failure with a plain OK alert. The page is
        // left as it is.
        disposables += viewModel.releaseSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                processingDialog?.dismiss()
                processingDialog = null

                AlertDialog.Builder(this)
                    .setMessage(CutoutStrings.processingAlertMessage)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }

        // A snapshot emission ends the screen. Cleared returns RESULT_CANCELED with no data, any
        // other command goes through deliverResult, and finish runs in both cases.
        viewModel.imageSnapshot.observe(this) { imageSnapshot ->
            if (imageSnapshot == Cleared) {
                setResult(RESULT_CANCELED)
            } else {
                deliverResult(imageSnapshot)
            }
            finish()
        }

        disposables += viewModel.pathSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Loads the emitted path into the scissor preview, passing the result of copy()
                // instead of the emitted object.
                cutoutBinding.imagePreview.loadPath(it.copy())
            }

        // Only the two known titles are mapped to string resources. Any other value leaves the
        // current title text unchanged.
        viewModel.title.observe(this) {
            if (it == "Cutout") externalToolBarBinding.secondText.setText(getString(CutoutStrings.cutoutTitle))
            else if (it == "Edit Result") externalToolBarBinding.secondText.setText(getString(CutoutStrings.editResultTitle))
        }

        viewModel.canUndo.observe(this) {
            updateActionButton(externalToolBarBinding.thirdImage, it)
        }

        viewModel.canRedo.observe(this) {
            updateActionButton(externalToolBarBinding.fourthImage, it)
        }

        // When the flag is true, the undo and redo icons are shown and the title is hidden; when
        // false, the reverse.
        viewModel.combinedFlag.observe(this) {
            externalToolBarBinding.thirdImage.visibility = if (it) View.VISIBLE else View.GONE
            externalToolBarBinding.fourthImage.visibility = if (it) View.VISIBLE else View.GONE
            externalToolBarBinding.secondText.visibility = if (it) View.GONE else View.VISIBLE
        }

        // Null states are ignored. Otherwise both left-side tools are hidden first, so each state
        // shows only its own view. CLOSE and BACK show the left icon with a matching image, and
        // RESET shows the refresh text.
        viewModel.actionState.observe(this) { aState ->
            if (aState == null) return@observe
            externalToolBarBinding.apply {
                // reset tool views
                secondImage.visibility = View.GONE
                firstText.visibility = View.GONE
                when (aState) {
                    CutoutAction.CLOSE -> {
                        secondImage.visibility = View.VISIBLE
                        secondImage.setImageResource(CutoutIcons.closeIcon)
                    }
                    CutoutAction.BACK -> {
                        secondImage.visibility = View.VISIBLE
                        secondImage.setImageResource(CutoutIcons.backIcon)
                    }
                    CutoutAction.RESET -> {
                        firstText.visibility = View.VISIBLE
                        return@observe
                    }
                    else -> {}
                }
            }
        }
    }

    companion object
}
