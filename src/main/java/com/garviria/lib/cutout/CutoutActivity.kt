/*
 * Runs the image cutout screen. It loads the source image and an optional mask from intent extras,
 * with the source image loaded on the IO scheduler. On the main thread it fills three preview
 * views and builds a CutoutWidget view model, seeded with any earlier clipping path and stencil.
 * The widget's LiveData and Rx streams drive view visibility, dialogs, tooltips, the title and the
 * option list selection, and clicks are routed back to the widget's fields. When finishResult
 * emits, the activity writes a result intent with a PNG path, clip JSON or stencil JSON, then
 * finishes. cutoutWidget exists only after loading succeeds, so handlers that can run earlier
 * check isInitialized first.
 */
package com.garviria.lib.cutout

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garviria.android.renrenex.model.gson.ClippingPathModel
import com.garviria.android.renrenex.model.PictureFiles
import com.garviria.android.renrenex.translator.CBModelTranslator
import com.garviria.common.CBImage
import com.garviria.common.CBPath
import com.garviria.common.CBStencil
import com.garviria.common.StaticImage
import com.garviria.lib.cutout.model.CancelResult
import com.garviria.lib.cutout.model.ClipPathResult
import com.garviria.lib.cutout.model.CutoutResult
import com.garviria.lib.cutout.model.CutoutShape
import com.garviria.lib.cutout.model.ImageResult
import com.garviria.lib.cutout.model.StencilResult
import com.garviria.lib.cutout.view.CutoutOptionItem
import com.garviria.lib.cutout.view.CutoutOptionListener
import com.garviria.lib.cutout.view.CutoutOptionsAdapter
import com.garviria.lib.cutout.view.DownloadProgressDialog
import com.garviria.lib.cutout.view.OptionItemDecoration
import com.garviria.lib.cutout.view.TooltipDialog
import com.garviria.lib.cutout.widget.CutoutMode
import com.garviria.lib.cutout.widget.CutoutTool
import com.garviria.lib.cutout.widget.CutoutWidget
import com.garviria.lib.cutout.widget.EditChoice
import com.garviria.lib.cutout.widget.OptionSelection
import com.garviria.widget.preference.PreferencePropertyDelegate
import com.renrenex.analytics.EventSender
import com.renrenex.device.network.NetworkUtils
import com.renrenex.util.AndroidMediaFile
import com.renrenex.util.CBImageLoader
import com.renrenex.util.DisplayUtils
import com.renrenex.util.dp
import com.garviria.util.rxutil.RxUtils
import com.renrenex.util.setVisible
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_cutout.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

class CutoutActivity : AppCompatActivity() {

    /**
     * Holds the image-load subscription, the widget's Rx subscriptions and the delayed tooltip
     * tasks. It is disposed in onDestroy, so none of them runs against views after the activity is
     * destroyed.
     */
    private val disposables = CompositeDisposable()

    private val eventSender: EventSender by inject()

    private val cbModelTranslator by inject<CBModelTranslator>()

    /**
     * Assigned only in the success callback of the image load. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var inputBitmap: Bitmap

    /**
     * Assigned in bindCutoutWidget once the images have loaded. Back presses and option taps can
     * arrive earlier, so those paths guard with isInitialized.
     */
    private lateinit var cutoutWidget: CutoutWidget

    private lateinit var layoutManager: LinearLayoutManager

    private lateinit var btnLeft: ImageView

    private lateinit var btnComplete: ImageView

    private lateinit var btnLeftText: TextView

    private lateinit var txtTitle: TextView

    /**
     * One progress dialog shared by download progress, indeterminate loading, auto failure and
     * auto error. Null means none is active. Every path that calls l0 on it also sets it back to
     * null, so the next request builds a fresh dialog instead of reusing a stale one.
     */
    private var downloadDialog: DownloadProgressDialog? = null

    /**
     * Read from the preference key "has_auto", defaulting to false, and passed to the view model
     * as a construction parameter.
     */
    private val hasAuto: Boolean by PreferencePropertyDelegate("has_auto", false)

    /**
     * Null until initClippingModel runs, and never null after it. createCutoutWidget relies on
     * this with !!.
     */
    private var clippingModel : ClippingPathModel ?= null

    /**
     * Forwards taps from the option list to the widget's optionsWidget. Taps that arrive before
     * the widget is created are dropped.
     */
    private val optionListener = object : CutoutOptionListener {
        override fun onShapeSelected(cutoutShape: CutoutShape) {
            if (this@CutoutActivity::cutoutWidget.isInitialized) {
                cutoutWidget.optionsWidget.shapeClicked.h(cutoutShape)
            }
        }

        override fun onAutoSelected() {
            // Auto cutout needs a connection. Offline, it logs "no_internet" and shows a tooltip
            // whose callback clears the list selection, so the auto option does not stay
            // highlighted.
            if (NetworkUtils.isConnected(this@CutoutActivity)) {
                if (this@CutoutActivity::cutoutWidget.isInitialized) {
                    cutoutWidget.optionsWidget.autoClicked.h(Unit)
                }
            } else {
                eventSender.logCutoutAutoError("no_internet")
                TooltipDialog(R.layout.tooltip_no_internet, R.dimen.tooltip_no_internet_width,
                    R.dimen.tooltip_no_internet_height, { clearSelection() },
                    imagePreview)
                    .v0(supportFragmentManager, "No Internet")
            }
        }

        override fun onScissorSelected() {
            if (this@CutoutActivity::cutoutWidget.isInitialized) {
                cutoutWidget.optionsWidget.scissorClicked.h(Unit)
            }
        }

    }

    /**
     * Must stay declared below optionListener, because properties initialize in declaration order
     * and the listener would otherwise still be null here.
     */
    private val optionsAdapter = CutoutOptionsAdapter(optionListener)

    private fun clearSelection() {
        optionsAdapter.setSelectedPosition(null)
    }

    /**
     * Before the widget exists, back falls through to the default behavior. After that, the widget
     * decides: it may show the discard dialog or emit a finishResult.
     */
    override fun onBackPressed() {
        if (::cutoutWidget.isInitialized) {
            cutoutWidget.backPressed.h(Unit)
        } else {
            super.onBackPressed()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cutout)
        btnLeft = findViewById(R.id.btnLeft)
        btnComplete = findViewById(R.id.btnComplete)
        btnLeftText = findViewById(R.id.btnLeftText)
        txtTitle = findViewById(R.id.txtTitle)
        txtTitle.setText(R.string.title_cutout_initial)

        setupRecycler()

        // Every step that needs the bitmap or the widget runs inside the success callback. On
        // failure the error is only logged, leaving just the title and an empty option list on
        // screen.
        loadImagesFromIntent()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (originalImage, maskImage) ->
                inputBitmap = (originalImage as StaticImage).data
                imagePreview.setImageBitmap(inputBitmap)
                imageMask.setImageBitmap(inputBitmap)
                imageShape.setImageBitmap(inputBitmap)
                // The order matters. createCutoutWidget dereferences clippingModel with !!, so
                // initClippingModel must run first. bindClickListeners uses cutoutWidget without
                // guards, so it comes last.
                initClippingModel()
                bindCutoutWidget(maskImage)
                bindClickListeners()
            }, {
                Log.e("NewCutoutActivity", "error initializing activity", it)
            })
            .addTo(disposables)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    private fun setupRecycler() {
        layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerCutoutOptions.adapter = optionsAdapter
        recyclerCutoutOptions.layoutManager = layoutManager

        recyclerCutoutOptions.addItemDecoration(
            OptionItemDecoration(
                24.dp,
                16.dp
            )
        )
    }

    private fun initClippingModel() {
        // Uses the same "clip_points" key that setResultFromShape writes for a ClipPathResult, so
        // a returned clip can be passed back in.
        val clipJson = intent.getStringExtra("clip_points")
        clippingModel = clipJson?.let { cbModelTranslator.fromJson(it, ClippingPathModel::class.java) }
        imagePreview.setCanDraw(true)

        // If the extra is missing or the translator yields null, an empty ClippingPathModel is
        // created and given to the preview instead.
        clippingModel?.run {
            imagePreview.setClippingModel(this)
        } ?: kotlin.run {
            clippingModel = ClippingPathModel(arrayListOf())
            imagePreview.setClippingModel(clippingModel!!)
        }
    }

    private fun createCutoutWidget(image: CBImage<*>): CutoutWidget {
        // An empty raw path becomes CBPath.INVALID_PATH. Otherwise the path is built from
        // clonedRawPath.
        val path = if (clippingModel!!.rawPath.isEmpty()) {
            CBPath.INVALID_PATH
        } else {
            CBPath(clippingModel!!.clonedRawPath)
        }

        // Reads "output_stencil", the key setResultFromShape writes for a StencilResult. Null when
        // the extra is absent.
        val stencil = intent.getStringExtra("output_stencil")?.let {
            cbModelTranslator.fromJson(it, CBStencil::class.java)
        }

        val initialShape = CutoutResult.create(image, path, stencil)

        // Koin resolves CutoutWidget as a view model with the initial shape, the original bitmap
        // as a StaticImage, and hasAuto. As with any ViewModel, the parameters are only used when
        // a new instance is created.
        return getViewModel(parameters = {
            parametersOf(initialShape, StaticImage(inputBitmap), hasAuto)
        })
    }

    private fun bindCutoutWidget(image: CBImage<*>) {
        cutoutWidget = createCutoutWidget(image)
        val toolsWidget = cutoutWidget.toolsWidget

        imagePreview.bindToolsWidget(toolsWidget)

        // Each mode change clears the mask and the scissor drawing, then shows only the matching
        // view: SCISSOR shows imagePreview, AUTO shows imageMask and SHAPE shows imageShape. Any
        // other mode hides all three.
        toolsWidget.mode.observe(this, Observer {
            imageMask.clearMask()
            imagePreview.resetDrawing()
            imagePreview.setVisible(it == CutoutMode.SCISSOR)
            imageMask.setVisible(it == CutoutMode.AUTO)
            imageShape.setVisible(it == CutoutMode.SHAPE)
        })

        // Only a StencilResult updates the shape view. Other result types are ignored by this
        // observer.
        toolsWidget.cutoutResult.observe(this, Observer {
            when (it) {
                is StencilResult -> imageShape.setSvgPath(it.stencil)
            }
        })

        imageMask.observeToolsWidget(toolsWidget, this)

        observeCutoutWidget(cutoutWidget)
    }

    private fun bindClickListeners() {
        btnLeft.setOnClickListener {
            // The icon's action depends on leftButtonState. TEXT and null do nothing here, because
            // in TEXT state btnLeftText is the visible control.
            when (cutoutWidget.leftButtonState.value) {
                CutoutTool.CLOSE -> cutoutWidget.closeClicked.h(Unit)
                CutoutTool.BACK -> cutoutWidget.backClicked.h(Unit)
                else -> Unit
            }
        }
        btnLeftText.setOnClickListener {
            cutoutWidget.leftTextClicked.h(Unit)
        }
        btnComplete.setOnClickListener {
            cutoutWidget.toolsWidget.run {
                // In SHAPE mode the stencil currently drawn on imageShape is read and wrapped in a
                // StencilResult for cutoutResult. This happens before the completeClicked call, so
                // the widget receives the latest edit.
                if (mode.value == CutoutMode.SHAPE) {
                    cutoutResult.p(StencilResult(imageShape.getCurrentStencil()))
                }
                cutoutWidget.completeClicked.h(Unit)
            }
        }

        btnEraseBrush.setOnClickListener {
            cutoutWidget.eraseBrushClicked.h(Unit)
        }
        btnAddBrush.setOnClickListener {
            cutoutWidget.addBrushClicked.h(Unit)
        }
    }

    private fun observeCutoutWidget(cutoutWidget: CutoutWidget) {
        // Every emission replaces all adapter items, one CutoutOptionItem per shape, and refreshes
        // the entire list.
        cutoutWidget.optionsWidget
            .cutoutShapes
            .observe(this, Observer { cutoutShapes ->
                cutoutShapes
                    .let {
                        it.map { CutoutOptionItem(it) }.let {
                            ArrayList(it)
                        }
                    }
                    .let {
                        optionsAdapter.items.apply {
                            clear()
                            addAll(it)
                        }
                        optionsAdapter.notifyDataSetChanged()
                    }
            })

        // A new tooltip is created for each emission. m0 is called on it 3 seconds later via a
        // main-thread task kept in disposables, so the task never runs after onDestroy.
        cutoutWidget.showScissorTooltip.observe(this, Observer {
            val scissorTooltips = TooltipDialog(
                R.layout.tooltip_scissor,
                R.dimen.tooltip_scissor_width,
                R.dimen.tooltip_scissor_height,
                targetView = imagePreview
            )
            scissorTooltips.v0(supportFragmentManager, "Scissor tooltips")
            AndroidSchedulers.mainThread().scheduleDirect({
                scissorTooltips.m0()
            }, 3, TimeUnit.SECONDS).addTo(disposables)
        })

        // Both buttons log their choice. Only the positive button reaches discardConfirmed; cancel
        // leaves the widget untouched.
        cutoutWidget.showDiscardDialog.observe(this, Observer {
            AlertDialog.Builder(this).run {
                setMessage(resources.getString(R.string.discard_cutout_message))
                setPositiveButton(R.string.discard, { _, _ ->
                    eventSender.logCutoutDiscardDialog("discard")
                    cutoutWidget.discardConfirmed.h(Unit)
                })
                setNegativeButton(R.string.cancel, { _, _ ->
                    eventSender.logCutoutDiscardDialog("cancel")
                })
                create().show()
            }
        })

        // The first emission with isDownloading set creates the dialog, whose cancel is routed to
        // the widget's backPressed. Every later emission only updates progress, and it does so on
        // any existing dialog even when isDownloading is false.
        cutoutWidget.downloadState.observe(this, Observer {
            if (downloadDialog == null && it.isDownloading) {
                downloadDialog = DownloadProgressDialog(
                    R.dimen.download_progress_width,
                    R.dimen.download_progress_height,
                    onCancel = { cutoutWidget.backPressed.h(Unit) },
                    targetView = imagePreview
                ).apply {
                    s0(false)
                    v0(supportFragmentManager, "Download Progress")
                }
            }

            downloadDialog?.setProgress(it.progress)
        })

        // When false, l0 is called on the dialog and the reference is cleared. When true, the
        // existing dialog is reused or a new one is created, then switched to indeterminate.
        cutoutWidget.showLoading.observe(this, Observer {
            if (!it) {
                downloadDialog?.l0()
                downloadDialog = null
            } else {
                if (downloadDialog == null) {
                    downloadDialog = DownloadProgressDialog(
                        R.dimen.download_progress_width,
                        R.dimen.download_progress_height,
                        onCancel = { cutoutWidget.backPressed.h(Unit) },
                        targetView = imagePreview
                    ).apply {
                        s0(false)
                        v0(supportFragmentManager, "Download Progress")
                    }
                }
                downloadDialog?.setIndeterminate(true)
            }
        })

        // Observed as an Rx stream on the main thread rather than as LiveData. It first clears the
        // progress dialog, then shows the auto tooltip, on which m0 is called after 5 seconds.
        cutoutWidget.showAutoFailed
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val autoTooltips = TooltipDialog(
                    R.layout.tooltip_auto,
                    R.dimen.tooltip_auto_width,
                    R.dimen.tooltip_auto_height,
                    targetView = imagePreview
                )
                autoTooltips.v0(supportFragmentManager, "Auto tooltips")
                downloadDialog?.l0()
                downloadDialog = null
                AndroidSchedulers.mainThread().scheduleDirect({
                    autoTooltips.m0()
                }, 5, TimeUnit.SECONDS).addTo(disposables)
            }
            .addTo(disposables)

        // Clears any progress dialog, then shows a simple error alert with only an OK button.
        cutoutWidget.showAutoError
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                downloadDialog?.l0()
                downloadDialog = null
                AlertDialog.Builder(this@CutoutActivity)
                    .setMessage(R.string.auto_cutout_error)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
            .addTo(disposables)

        // CancelResult sets RESULT_CANCELED. Every other result goes through setResultFromShape.
        // The activity finishes in both cases.
        cutoutWidget.finishResult.observe(this, Observer {
            when (it) {
                CancelResult -> setResult(Activity.RESULT_CANCELED)
                else -> setResultFromShape(it)
            }
            finish()
        })

        // Each path emitted by the widget is copied before being applied to imagePreview on the
        // main thread.
        cutoutWidget.pathSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { path->
                imagePreview.setPath(path.copy() )
            }
            .addTo(disposables)

        // Switches between the edit-choice layout and the option list. A null choice changes
        // nothing.
        cutoutWidget.editChoice.observe(this, Observer { choice ->
            choice?.let {
                when (it) {
                    EditChoice.SHOW_OPTIONS -> {
                        layoutEditChoice.setVisible(false)
                        recyclerCutoutOptions.setVisible(true)
                    }
                    EditChoice.SHOW_CHOICES -> {
                        layoutEditChoice.setVisible(true)
                        recyclerCutoutOptions.setVisible(false)
                    }
                }
            }
        })

        // Titles are matched as literal strings. Any value other than "Cutout" or "Edit Result"
        // leaves the current title unchanged.
        cutoutWidget.title.observe(this, Observer { title ->
            title?.let {
                when (it) {
                    "Cutout" -> txtTitle.text = getString(R.string.title_cutout)
                    "Edit Result" -> txtTitle.text = getString(R.string.title_edit_result)
                }
            }
        })

        cutoutWidget.optionsWidget.run {
            selection.observe(this@CutoutActivity, Observer {
                // Idle clears the highlight. Ready highlights position 1 and Done highlights
                // position 0. Selected looks up the shape's position in the adapter.
                val position = when (it) {
                    OptionSelection.Idle -> null
                    OptionSelection.Ready -> 1
                    OptionSelection.Done -> 0
                    is OptionSelection.Selected -> optionsAdapter.positionOf(it.shape)
                }
                optionsAdapter.setSelectedPosition(position)
            })
            // Example: with a 1080 px screen, a 200 px item and 16.dp equal to 48 px, the offset
            // is (1080 - 200 + 48) / 2 = 464. After scrolling, p(null) is called on
            // scrollPosition, and the null check above makes that emission a no-op.
            scrollPosition.observe(this@CutoutActivity, Observer {
                it?.run {
                    val position = optionsAdapter.positionOf(this)
                    // Offset that places the option item in the middle of the screen
                    layoutManager.scrollToPositionWithOffset(
                        position,
                        (DisplayUtils.getScreenWidth() - resources.getDimensionPixelSize(R.dimen.cutout_option_item_width) + 16.dp) / 2
                    )
                    scrollPosition.p(null)
                }
            })
        }

        cutoutWidget.addBrushSelected.observe(this, Observer {
            btnAddBrush.isSelected = it
        })

        cutoutWidget.eraseBrushSelected.observe(this, Observer {
            btnEraseBrush.isSelected = it
        })

        // Both left controls are hidden first, then exactly one is shown. CLOSE and BACK show the
        // icon with different drawables, and TEXT shows the text button.
        cutoutWidget.leftButtonState.observe(this, Observer {
            it?.let {
                btnLeft.setVisible(false)
                btnLeftText.setVisible(false)
                when (it) {
                    CutoutTool.CLOSE -> {
                        btnLeft.setVisible(true)
                        btnLeft.setImageResource(R.drawable.ic_close)
                    }
                    CutoutTool.BACK -> {
                        btnLeft.setVisible(true)
                        btnLeft.setImageResource(R.drawable.ic_back)
                    }
                    CutoutTool.TEXT -> {
                        btnLeftText.setVisible(true)
                    }
                }
            }
        })

        cutoutWidget.optionsVisible.observe(this, Observer {
            optionsAdapter.setOptionsVisible(it)
        })
    }

    /**
     * The result payload depends on the result type. An ImageResult holding a StaticImage is saved
     * as a PNG and its path goes into "output_image_path"; any other image type adds nothing.
     * ClipPathResult exports the model from imagePreview rather than from the result object.
     * StencilResult is stored as JSON. Any other type yields RESULT_OK with an empty intent.
     */
    private fun setResultFromShape(shape: CutoutResult) {
        setResult(
            Activity.RESULT_OK,
            Intent().apply {
                when (shape) {
                    is ImageResult -> {
                        shape.image.run {
                            when (this) {
                                is StaticImage -> {
                                    // The file is written within this observer, before setResult
                                    // and finish are called.
                                    val outputFile = PictureFiles.createFile("png")
                                    saveBitmapToFile(
                                        data,
                                        outputFile
                                    )
                                    putExtra("output_image_path", outputFile.toString())
                                }
                                else -> Unit
                            }
                        }
                    }
                    is ClipPathResult -> {
                        val clipModel = imagePreview.exportClippingModel()
                        val clipJson = cbModelTranslator.toJson(clipModel)
                        putExtra("clip_points", clipJson)
                    }
                    is StencilResult -> {
                        val stencil = shape.stencil
                        val stencilGson = cbModelTranslator.toJson(stencil)
                        putExtra("output_stencil", stencilGson)
                    }
                }
            }
        )
    }

    /**
     * Pairs the original image with the mask. The original is read from the "clip_image_path" URI
     * with 1024 passed to loadBitmap, then subscribed on IO. A null or empty "output_image_path"
     * yields CBImage.INVALID_IMAGE instead of a loaded mask.
     */
    private fun loadImagesFromIntent()
        : Single<Pair<CBImage<*>, CBImage<*>>> {
        val imagePath = intent.getStringExtra("clip_image_path")

        val maskPath = intent.getStringExtra("output_image_path")

        val inputImageUri = Uri.parse(imagePath)

        val imageSingle = AndroidMediaFile(this, inputImageUri)
            .loadBitmap(1024)
            .map { StaticImage(it) }

        return Singles
            .zip(
                RxUtils.subscribeOnIo(imageSingle),
                if (maskPath.isNullOrEmpty()) Single.just(CBImage.INVALID_IMAGE) else
                    CBImageLoader
                        .loadImage(File(maskPath), 1024, this)
            ) { t, u -> Pair(t, u) }
    }

    /**
     * PNG is lossless, so Bitmap.compress ignores the quality of 90. The use block closes the
     * stream even if compress throws.
     */
    private fun saveBitmapToFile(bitmap: Bitmap, file: File) {
        FileOutputStream(file).use { out ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)
        }
    }

    companion object
}
