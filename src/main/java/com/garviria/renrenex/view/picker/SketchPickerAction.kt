/*
 * Bridges the collage editor and the sketch editor screen for one sketch scrap. launch builds two
 * things on an IO thread: the scrap's existing strokes in collage-normalized coordinates, and a
 * JPEG capture of the collage with that scrap removed. It then opens the sketch editor on the main
 * thread with both and a starting brush. handleResult reads the edited sketch back from a parcel
 * file, saves the brush choice when strokes exist, crops the strokes to their padded bounds and
 * delivers the rescaled model and its region through the request's result. cancel completes the
 * request without a result and completes lifeCycle.
 */
package com.garviria.renrenex.view.picker

import android.app.Activity
import android.content.Intent
import android.graphics.Matrix
import android.graphics.RectF
import com.garviria.common.CBRectF
import com.garviria.common.CBSize
import com.garviria.renrenex.collageview.CollageView
import com.garviria.renrenex.collageview.capture.CaptureCollageService
import com.garviria.renrenex.doodle.SketchEditorActivity
import com.garviria.renrenex.doodle.data.EraserStroke
import com.garviria.renrenex.doodle.data.PenStroke
import com.garviria.renrenex.doodle.data.PointPathTuple
import com.garviria.renrenex.doodle.data.SketchModel
import com.garviria.renrenex.editor.menu.ScrapCollagePair
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.editor.protocol.RenderMode
import com.garviria.renrenex.editor.setting.CollageModelSettings
import com.garviria.renrenex.editor.widget.ScrapWidgetFactoryImpl
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.PCSketchScrapModel
import com.garviria.renrenex.util.Analytics
import com.garviria.util.ParcelUtils
import com.garviria.util.ServiceLocator
import com.garviria.util.file.FileExtension
import com.garviria.util.file.FileStore
import com.garviria.util.file.FileUtils
import com.garviria.util.file.StorageScope
import com.garviria.util.rxutil.subscribeWithLifecycle
import activityresult.ActivityResultHolder
import activityresult.PickerStep
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import kotlin.math.max
import kotlin.math.min
import com.garviria.renrenex.editor.protocol.EditorNavigator
import android.graphics.PointF
import app.brush.Stroke
import com.garviria.renrenex.collageview.CollageScrapRenderer

class SketchPickerAction(
    private val sketchPickerWidget: EditorRequest<ScrapCollagePair, Pair<SketchModel, CBRectF>>,
    private val collageView: CollageView,
    private val collageSize: CBSize,
    private val collageModelSettings: CollageModelSettings,
    private val navigator: EditorNavigator,
    private val activity: Activity,
    _activityResultHolder: ActivityResultHolder?,
): PickerStep() {
    /**
     * Passed to openSketchEditor so the editor's answer can be routed back to this step.
     */
    override val requestCode: Int = 17

    /**
     * Padding in pixels; buildResultPair divides it by the collage width to get a margin in
     * normalized units.
     */
    private val scrapPadding = activity.resources.getDimension(R.dimen.sketch_scrap_padding)
    private val scrapModel: PCSketchScrapModel = sketchPickerWidget.param.scrap
    /**
     * This is the Collage being edited, not a SketchModel; its id string below keys the image
     * backup path and the scrap widget factory lookup.
     */
    private val sketch: Collage = sketchPickerWidget.param.collage
    private val sketchId: String = sketch.id.toString()

    private val fileStore: FileStore = ServiceLocator.get(FileStore::class.java)
    override val activityResultHolder: ActivityResultHolder? = _activityResultHolder
    private val imageRequest = ElroDor.forActivity(activity)
        .withBackupPath(sketchId)
        .withFallbackPcAssetEnabled(true)
    /**
     * Renders a collage in Preview mode; launch uses it to make the background image shown behind
     * the strokes in the editor.
     */
    private val capturer = CaptureCollageService(
        collageView.context,
        imageRequest,
        ServiceLocator.get(ScrapWidgetFactoryImpl::class.java, sketchId),
        RenderMode.Preview
    )

    /**
     * Uses the scrap's current strokes when its renderer is found in the view and hasNoSketch() is
     * false, mapped through the renderer's baseMatrix. Otherwise it returns an empty SketchModel
     * with a fresh id, sized to the collage view.
     */
    private fun buildSketch(): SketchModel {
        return collageView
            .findScrapById(scrapModel.id)
            ?.let { if (scrapModel.hasNoSketch()) null else it }
            ?.let { toSketch(scrapModel, (it as CollageScrapRenderer<*>).baseMatrix) }
            ?: SketchModel(BaseScrapModel.generateId(), collageView.collageWidth, collageView.collageHeight)

    }

    /**
     * Crops the edited strokes to their padded bounds. Example: collage width 1000 and padding 20
     * give widthPadding 0.02; a 1000x500 sketch gives heightPadding 0.04. Bounds (0.1,0.2,0.5,0.6)
     * become rect (0.08,0.16,0.52,0.64). Point (0.3,0.4) then maps to (0.5,0.5), and the region is
     * (80,80,520,320).
     */
    private fun buildResultPair(sketch: SketchModel): Pair<SketchModel, CBRectF> {
        val widthPadding = scrapPadding / collageSize.width
        val heightPadding = (sketch.width.toFloat() / sketch.height) * widthPadding
        val rect = RectF(
            sketch.bounds.left - widthPadding,
            sketch.bounds.top - heightPadding,
            sketch.bounds.right + widthPadding,
            sketch.bounds.bottom + heightPadding
        )
        // Clamping keeps the padded region inside the 0..1 canvas, so the padding can shrink at
        // edges.
        rect.left = max(rect.left, 0f)
        rect.top = max(rect.top, 0f)
        rect.right = min(rect.right, 1f)
        rect.bottom = min(rect.bottom, 1f)

        // Translating by the rect's top-left and scaling by its reciprocal size maps the rect onto
        // the unit square.
        val translateX = -rect.left
        val translateY = -rect.top
        val scaleX = 1f / rect.width()
        val scaleY = 1f / rect.height()

        val strokes = ArrayList<Stroke>()
        sketch.strokes.forEach { stroke ->
            val paths = ArrayList<PointPathTuple>()
            stroke.points.forEach { path ->
                val points = ArrayList<PointF>()
                path.points.forEach { point ->
                    val adjustedX = (point.x + translateX) * scaleX
                    val adjustedY = (point.y + translateY) * scaleY
                    points.add(PointF(adjustedX, adjustedY))
                }
                paths.add(PointPathTuple(points))
            }
            // A fresh stroke of the same kind; its width is scaled by scaleX only, so thickness
            // follows the horizontal stretch.
            strokes.add((if (stroke is EraserStroke) EraserStroke() else PenStroke()).apply {
                subPath(stroke.color)
                withScale(stroke.width * scaleX)
                paths.forEach { addPoint(it) }
            })
        }
        // The region is returned in sketch pixel units, not normalized ones.
        val resultRect = CBRectF(
            rect.left * sketch.width,
            rect.top * sketch.height,
            rect.right * sketch.width,
            rect.bottom * sketch.height
        )
        return SketchModel(sketch.id, sketch.width, sketch.height, strokes) to resultRect
    }


    /**
     * Converts scrap-local points to collage-normalized ones. Each point is scaled to scrap
     * pixels, shifted so the scrap center is the origin, mapped into collage pixels, then divided
     * by the collage size. Example: in a 200x100 scrap, point (0.5,0.5) becomes (0,0). A matrix
     * translating to (300,400) places it there, giving (0.3,0.5) on a 1000x800 collage.
     */
    private fun toSketch(pcSketch: PCSketchScrapModel, matrixOfScrapToCollage: Matrix): SketchModel {
        val ptArr = FloatArray(2)
        val sketch = SketchModel(
            scrapModel.id,
            collageSize.width,
            collageSize.height
        )
        // buildSketch calls this only after hasNoSketch() returned false.
        val sketchData = pcSketch.sketch!!
        sketchData.strokes.forEach { stroke ->
            val sketchStroke = if (stroke is EraserStroke) EraserStroke() else PenStroke()
            stroke.points.forEach { path ->
                val scrapWidth = pcSketch.width
                val scrapHeight = pcSketch.height
                val points = PointPathTuple()
                path.points.forEach { point ->
                    ptArr[0] = point.x * scrapWidth - scrapWidth / 2
                    ptArr[1] = point.y * scrapHeight - scrapHeight / 2
                    matrixOfScrapToCollage.mapPoints(ptArr)
                    points.addPoint(ptArr[0] / collageSize.width, ptArr[1] / collageSize.height)
                }
                // Paths with no points are dropped rather than added as empty sub-paths.
                if (points.pointCount > 0) {
                    sketchStroke.addPoint(points)
                }
            }
            // The width goes through the matrix's radius mapping, then is expressed relative to
            // the collage width.
            sketchStroke.withScale(matrixOfScrapToCollage.mapRadius(stroke.width) * pcSketch.width / collageSize.width)
            sketchStroke.subPath(stroke.color)
            sketch.addStroke(sketchStroke)
        }
        return sketch
    }


    /**
     * Works on a copy with the edited scrap removed, so the background capture does not show the
     * strokes being edited; if the scrap is absent, the copy is unchanged.
     */
    private fun buildCollageWithoutSketch(): Collage {
        return sketch.copy().apply {
            val scrap = sketch.getScrap(scrapModel.id)
            if (scrap != null) {
                removeScrap(scrap)
            }
        }
    }

    /**
     * Both sources run on the IO scheduler and are zipped, so the editor opens only when the
     * sketch and the background file are both ready. The capture has a 2000 ms timeout, and its
     * bitmap is written as a JPEG in private storage.
     */
    override fun launch() {
        Singles.zip(
            Single.fromCallable { buildSketch() },
            Single.fromCallable { buildCollageWithoutSketch() }
                .flatMap {
                    capturer.generateThumbnail(
                        it,
                        collageSize.width,
                        collageSize.height,
                        CaptureCollageService.Timeout.Millis(2000L),
                        true
                    )
                }
                .map { fileStore.createBitmapFile(it, FileExtension.Jpg, StorageScope.PrivateRoot, "sketch_canvas_background") }
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWithLifecycle(lifeCycle) { (sketch, backgroundFile) ->
                val brushColor = if (sketch.isEmpty()) {
                    collageModelSettings.brushColor
                } else {
                    sketch.getStroke(sketch.strokeCount - 1).color
                }
                val brushSize = collageModelSettings.brushSize.toFloat()
                navigator.openSketchEditor(sketch, brushColor, brushSize, backgroundFile, requestCode)
            }
    }

    /**
     * Signals completion with no result and completes lifeCycle, which the launch subscription is
     * bound to.
     */
    override fun cancel() {
        sketchPickerWidget.completion.onSuccess(Unit)
        lifeCycle.onComplete()
    }

    override fun handleResult(data: Intent) {
        Analytics.logEvent(Analytics.AnalyticsEvent.AddOneScrap)
        val newSketch: SketchModel
        try {
            // The edited sketch arrives as a parcel file path. On an IOException this completes
            // without a result, as cancel does.
            val sketchFile = File(data.getStringExtra(SketchEditorActivity.EXTRA_SKETCH_PATH))
            newSketch = ParcelUtils.unmarshall(
                FileUtils.readBytes(sketchFile),
                SketchModel.CREATOR
            )
            // The file is only marked for deletion when the VM exits, not removed now.
            sketchFile.deleteOnExit()
        } catch (e: IOException) {
            e.printStackTrace()
            cancel()
            return
        }
        // Both extras fall back to 0 when absent.
        val selectedColor = data.getIntExtra(SketchEditorActivity.EXTRA_BRUSH_COLOR, 0)
        val selectedSize = data.getIntExtra(SketchEditorActivity.EXTRA_BRUSH_SIZE, 0)

        // Brush settings are saved only for a non-empty sketch, so clearing all strokes keeps the
        // previous defaults.
        if (newSketch.strokeCount > 0) {
            collageModelSettings.brushColor = selectedColor
            collageModelSettings.brushSize = selectedSize
        }

        // The cropped model and its region go back to the requester together.
        val (model, region) = buildResultPair(newSketch)

        sketchPickerWidget.result.onSuccess(model to region)
    }
}
