package com.garviria.renrenex.editor.layoutpicker.fastmode.generator

import android.graphics.Path
import android.graphics.PathMeasure
import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.common.CBRoundedRectF
import com.garviria.common.CBSize
import com.garviria.common.toRadians
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageConfig
import com.garviria.renrenex.editor.layoutpicker.fastmode.ColorPaletteSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption
import com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm.BaseLayoutAlgorithm
import com.garviria.renrenex.editor.layoutpicker.fastmode.repository.LayoutShapeRepository
import com.garviria.renrenex.editor.protocol.CaptureTaskScheduler
import com.garviria.renrenex.editor.setting.CollageModelSettings
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.util.toRoundedPath
import com.garviria.util.ServiceLocator
import com.garviria.util.android.ext.fitInto
import app.scrap.LayoutPreset
import app.scrap.LayoutType
import svg.SvgPathParser
import io.reactivex.Completable
import io.reactivex.Single
import java.util.Random

/**
 * Builds a single layout option by spacing the collage's scraps evenly along one closed outline,
 * either the rounded frame or, with applyRandomShape, a random shape.
 */
class PathLayoutGenerator(
    private val scheduler: CaptureTaskScheduler,
    override val collectionIndex: Int,
    private val applyRandomShape: Boolean,
) : BaseLayoutAlgorithm(scheduler, collectionIndex) {
    override val optionLocalizer: LayoutType.SurroundingLayoutType = LayoutType.SurroundingLayoutType
    val preset: LayoutPreset = LayoutPreset.ObvaRia

    private val random = Random()
    private val cachedShapes = mutableListOf<Path>()
    private var cachedShapesSize: CBSize? = null
    override fun getCollageOptions(
        generationContext: ColorPaletteSource,
        lifecycle: Completable
    ): Single<List<LayoutOption>> {
        val collageConfig = generationContext.collageConfig
        val generator = this
        return Single.fromCallable { buildLayouts(collageConfig, generator) }
    }

    private fun buildLayouts(
        collageConfig: CollageConfig,
        generator: PathLayoutGenerator
    ): List<LayoutOption> {
        val collageSize = collageConfig.collageSize

        val collage = Collage.create(
            collageSize.width,
            collageSize.height,
            Background.fromUrl(CollageModelSettings.defaultBackground)
        )

        // random() never sees an empty list, because loadShapePaths always adds the frame path
        // first.
        generator.placeScrapsAlongPath(
            collage = collage,
            shapePath = if (generator.applyRandomShape) generator.loadShapePaths(collageConfig).random() else generator.createFramePath(collageConfig.collageSize),
            collageConfig = collageConfig
        )

        return listOf(
            LayoutOption.createNew(
                generator.optionLocalizer,
                generator.preset,
                collageConfig.scraps.size,
                collage,
                collectionIndex = generator.collectionIndex
            )
        )
    }

    private fun loadShapePaths(collageConfig: CollageConfig): List<Path> {
        // The cache is reused only while the collage size matches the size the shapes were
        // fitted to; otherwise the shapes are rebuilt for this config's size.
        if (cachedShapes.isNotEmpty() && cachedShapesSize == collageConfig.collageSize) return cachedShapes

        val shapesPathList = mutableListOf<Path>()

        // Add default frame shape which has rounded rect corner
        shapesPathList.add(createFramePath(collageConfig.collageSize))

        // Add each shape from the repository, fitted into the collage size
        ServiceLocator.get<LayoutShapeRepository>().shapes.map {
            // If the parser returns null, the !! throws and the Single returned by
            // getCollageOptions fails.
            val shapePath = SvgPathParser.parse(it.path)!!.fitInto(collageConfig.collageSize)
            shapesPathList.add(shapePath)
        }

        cachedShapes.clear()
        cachedShapes.addAll(shapesPathList)
        cachedShapesSize = collageConfig.collageSize
        return shapesPathList
    }

    private fun createFramePath(collageSize: CBSize) : Path {
        // The corner radius is capped at half the short edge minus 20: a short edge of 100 gives a
        // radius of 30 instead of 50.
        val inset = collageSize.shortEdge() / 2 - 20
        // There is a 12% margin on each side, so a width of 1000 gives a rect from 120 to 880.
        val left = collageSize.width * 0.12f
        val top = collageSize.height * 0.12f
        val right = collageSize.width - left
        val bottom = collageSize.height - top
        val cornerRadius = 50f.coerceAtMost(inset.toFloat())
        return CBRoundedRectF(left, top, right, bottom, cornerRadius).toRoundedPath()
    }

    /**
     * Try to place every scrap in `clonedScraps` along the [shapePath]. Each scrap has the same
     * spacing along the path, and slightly random differences in position and rotation.
     */
    private fun placeScrapsAlongPath(collage: Collage, shapePath: Path, collageConfig: CollageConfig) {
        val evenlyPlacedScrapCount = collageConfig.scraps.size

        // Start at a small random distance along the path so the scraps are not always
        // placed at the same positions.
        var scrapsGap = random.nextInt(30).toFloat()
        val shapePathMeasure = PathMeasure(shapePath, false)
        val shapePathLength = shapePathMeasure.length
        // For example, a path 1200 long with 4 scraps places them 300 apart.
        val distanceBetweenScraps = shapePathLength / evenlyPlacedScrapCount

        val positions = floatArrayOf(0f, 0f)
        val tangent = floatArrayOf(0f, 0f)

        // Iterates through every cloned scrap
        collageConfig.clonedScraps.forEachIndexed { index, scrap ->
            // Get the point at the current distance along the path and the direction (tangent)
            // of the path at that point.
            shapePathMeasure.getPosTan(scrapsGap % shapePathLength, positions, tangent)

            // Add random horizontal/vertical gap for each Scrap
            val horizontalGap = tangent[1] * random.nextInt(30) * randomSign()
            val verticalGap = tangent[0] * random.nextInt(30) * randomSign()

            val position =
                CBPointF(positions[0] + horizontalGap, positions[1] + verticalGap)

            // Estimate a scale from the spacing between scraps
            val roughScale = 1.25f * distanceBetweenScraps / scrap.size.longSide

            // add a random rotation of up to ±30 degrees
            val rotation = (random.nextInt(30) * randomSign()).toFloat().toRadians()

            // The z index starts at 1 and rises with index, so later scraps are drawn above
            // earlier ones.
            scrap.positioning = CBPositioning(position, rotation, roughScale, index + 1)
            collage.addScrap(scrap)
            scrapsGap += distanceBetweenScraps
        }
    }

    private fun randomSign() = if (random.nextBoolean()) 1 else -1

    companion object
}
