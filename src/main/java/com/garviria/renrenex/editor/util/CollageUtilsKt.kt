/*
 * Collage editing helpers that read their defaults from one lazily resolved settings object and
 * change collages in place. New collages and scraps take their background, border and shadow
 * values from those settings. Slot helpers keep each scrap's frameSlotNumber in step with the
 * index of its slot in the grid. The export check merges one Boolean stream per scrap through
 * GifOrVideoPredicate and OrAccumulator into a single answer. Fitting runs getContentBounds,
 * passes the result to computeFitPositioning, and applies the returned scale and offset to every
 * scrap around the content centre.
 */
package com.garviria.renrenex.editor.util

import android.content.Context
import app.anchor.ImageFitMode
import app.anchor.ScrapPlacer
import app.util.tryOrNull
import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.common.CBRectF
import com.garviria.common.CBSizeF
import com.garviria.renrenex.editor.setting.CollageModelSettings
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.renrenex.image.elrodor.util.ImageUrlChecker
import com.garviria.renrenex.imageanalyzer.ImageRoiMetadata
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.CollageGridModel
import com.garviria.renrenex.model.collage.CollageSlot
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.BorderModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.collage.scrap.VideoModel
import com.garviria.renrenex.model.collage.scrap.VideoScrapModel
import com.garviria.renrenex.util.experiment.ExperimentTemplates
import com.garviria.util.removeSurrounding
import com.garviria.util.rxutil.subscribeIoSingle
import io.reactivex.Observable
import io.reactivex.Single
import slideshow.SlideshowScrap
import kotlin.math.max
import kotlin.math.min

/**
 * Resolved through CollageSettingsProvider on first read and then cached, so later reads reuse the
 * same instance.
 */
val settings: CollageModelSettings by lazy(CollageSettingsProvider)

fun Collage.applyImageAnalysis(scraps: List<BaseScrapModel>, roiMap: Map<String, ImageRoiMetadata>) {
    // An empty list returns before a command is built, so nothing is applied to the collage.
    if (scraps.isEmpty()) return
    buildAddScrapsCommand(scraps, roiMap).doo(this)
}


fun fillCollageWithPhotos(photos: List<ImageInfo>, collage: Collage): Collage {
    val photoSizes = photos.map { CBSizeF(it.width.toFloat(), it.height.toFloat()) }
    val scraps = PhotoSpreadLayout.layoutPhotos(photoSizes, collage.bounds)
    photos.forEachIndexed { i, photo ->
        val scrap = createDefaultScrap()
        // Layout rects are indexed by photo order, so the layout must return at least one rect per
        // photo or this throws IndexOutOfBoundsException.
        val bounds = scraps[i]
        // The scale comes from the collage and photo dimensions, not from the layout rect, so the
        // rect only decides where the scrap sits.
        val scale = ScrapPlacer.fitScale(
            collage.width, collage.height, photo.width, photo.height,
        )
        with(scrap) {
            image.setUrl(photo.thumbUrl)
            size = CBSizeF(photo.width.toFloat(), photo.height.toFloat())
            // The scrap is positioned by the centre of its layout rect, and each photo also gets
            // its own random tilt.
            val point = CBPointF(bounds.centerX(), bounds.centerY())
            val rotation = ScrapPlacer.randomTilt()
            positioning = CBPositioning(point, rotation, scale, i + 1)
        }
        collage.addScrap(scrap)
    }
    return collage
}

enum class EchoType(val value: String) {
    ECHO_TYPE_FIRST("echo"),
    ECHO_TYPE_RE_ECHO("re-echo"),
    ECHO_TYPE_UNKNOWN("unknown"),
}

/**
 * Uses only the first tag marked as echo. Equal rootId and parentId give "echo", different ones
 * give "re-echo", and no tags or no echo tag give "unknown".
 */
fun Collage.getEchoType() =
    tags
        ?.firstOrNull { it.isEcho }
        ?.let { tagModel ->
            if (tagModel.rootId == tagModel.parentId) EchoType.ECHO_TYPE_FIRST
            else EchoType.ECHO_TYPE_RE_ECHO
        }?.value ?: EchoType.ECHO_TYPE_UNKNOWN.value


/**
 * Samples a [sampleSize] x [sampleSize] grid over the canvas; a cell is 1 when any scrap
 * covers the cell's sample point, otherwise 0.
 */
fun Collage.buildOccupancyGrid(
    sampleSize: Float,
): Array<Array<Int>> {
    val canvasSize = size

    // Row and column counts truncate sampleSize, but cell sizes divide by the float. For example,
    // 10.5 on a 1050-wide canvas gives 10 columns of width 100, so samples fall at x = 0 to 900.
    val w = sampleSize.toInt()
    val h = sampleSize.toInt()
    val cellW = canvasSize.width / sampleSize
    val cellH = canvasSize.height / sampleSize

    val scraps = scraps
    val grid = Array(h) { Array(w) { 0 } }

    for (row in 0 until h) {
        for (col in 0 until w) {
            // Each sample is the top-left corner of its cell, so the canvas's right and bottom
            // edges are never sampled.
            val sampleCanvasX = col * cellW
            val sampleCanvasY = row * cellH

            // Each sample point is mapped into every scrap's local space before the box test, so
            // the cost is rows × columns × scraps.
            val occupied = scraps.any { scrap ->
                val localPoint = ScrapCoordinateMapper.toScrapLocal(
                    scrapPosition = scrap.positioning,
                    point = CBPointF(sampleCanvasX, sampleCanvasY),
                )
                containsPoint(localPoint, scrap)
            }

            if (occupied) grid[row][col] = 1
        }
    }

    return grid
}

private fun containsPoint(localPoint: CBPointF, scrap: BaseScrapModel): Boolean {
    val effectiveScale = scrap.positioning.scale
    val scrapCenterX = scrap.positioning.point.x
    // The box is axis-aligned around positioning.point, with half-extents of size × scale / 2, and
    // its edges count as inside. For example, width 100, scale 2 and centre x 300 give 200..400.
    val scrapLeft = scrapCenterX - scrap.width * effectiveScale / 2f
    val scrapRight = scrapCenterX + scrap.width * effectiveScale / 2f
    val scrapTop = scrap.positioning.point.y - scrap.height * effectiveScale / 2f
    val scrapBottom = scrap.positioning.point.y + scrap.height * effectiveScale / 2f
    return localPoint.x in (scrapLeft..scrapRight) && localPoint.y in (scrapTop..scrapBottom)
}


fun Collage.getContentBounds(): CBRectF {
    // The bounds start as a point at the canvas centre, so the result always contains that centre.
    // For example, a 1000×800 canvas with one rect 100..300 × 50..200 gives 100, 50, 500, 400.
    var minX = width / 2F
    var maxX = width / 2F

    var minY = height / 2F
    var maxY = height / 2F

    // Only unplacedScraps widen the bounds; scraps counted in placedScraps are ignored.
    unplacedScraps.forEach {
        val rect = it.boundingRectF
        minX = min(rect.left, minX)
        maxX = max(rect.right, maxX)
        minY = min(rect.top, minY)
        maxY = max(rect.bottom, maxY)
    }

    return CBRectF(minX, minY, maxX, maxY)
}

private fun isDefaultBackground(background: Background): Boolean =
    when {
        // Any background colour makes the background non-default, whatever its URL is.
        background.color != null -> false
        else -> background.url.run {
            // The URL matches either the bundle-URL form of the default or the raw setting value.
            // If the provider throws, tryOrNull returns null for that comparison.
            this == tryOrNull { BackgroundKeyProvider() } ||
                    this == CollageModelSettings.defaultBackground
        }
    }

/**
 * A null collage counts as empty; otherwise it needs the default background and no scraps.
 */
fun Collage?.isCollageEmpty(): Boolean =
    if (this == null) true
    else isDefaultBackground(background) && scraps.isEmpty()


fun Collage.checkCollageExportable(context: Context): Single<Boolean> =
    when {
        // The first two branches return true without checking any scrap.
        pageAnimation?.hasAnimationFor(this.scraps) == true -> {
            Single.just(true)
        }

        // The title is looked up after removeSurrounding with a double quote character.
        ExperimentTemplates.isTemplateExperiment(title?.removeSurrounding("\"")) -> {
            Single.just(true)
        }

        else -> {
            // Per-scrap results are merged and OR-ed from a seed of false. With no scraps the
            // answer is false, and once any scrap gives true the answer stays true.
            Observable
                .fromIterable(scraps)
                .flatMap { scrap ->
                    checkScrapExportable(scrap, context)
                }
                .reduce(false, OrAccumulator)
                .subscribeIoSingle()
        }
    }

private fun checkScrapExportable(scrap: BaseScrapModel, context: Context): Observable<Boolean> {
    // Slideshow scraps always count as exportable, and their URLs are not checked.
    if (scrap is SlideshowScrap) {
        return Observable.just(true)
    }

    // A missing imageUrl is checked as an empty string. zipWith pairs the URL result with the
    // video result and passes true if either is true.
    return ImageUrlChecker
        .isEncodedImageUrl(scrap.imageUrl ?: "")
        .toObservable()
        .zipWith(Observable.fromCallable { isVideoScrapInContext(scrap, context) }, GifOrVideoPredicate)
}

/**
 * fromCallable defers this check until subscription. Only video scraps whose source URL scheme
 * UriScheme supports in this context pass.
 */
private fun isVideoScrapInContext(scrap: BaseScrapModel, context: Context) =
    scrap is VideoScrapModel && UriScheme.isSupported(context, scrap.videoModel.sourceUrl)

/**
 * Pairs each scrap with a collage grid slot.
 *
 * The slots left after removing [excludedSlotIds] are sorted by [CollageSlot.aspectRatio], the scraps by
 * [BaseScrapModel.bottom], and the two sorted lists are matched by position.
 *
 * @param excludedSlotIds Slot indices to leave out of the matching.
 * @return Map from scrap to the index of its slot among the slots that were not excluded.
 *   Scraps left without a slot map to -1.
 */
fun mapScrapsToSlots(
    scraps: List<BaseScrapModel>,
    gridModel: CollageGridModel,
    excludedSlotIds: Set<Int> = setOf(),
): Map<BaseScrapModel, Int> {
    // Indices here count positions in the filtered list, not in gridModel.slots. Slots that are
    // equal to each other collapse into one map key, keeping the last index.
    val (slotIdMap, sortedSlots) = gridModel.slots
        .mapIndexedNotNull { i, f -> if (i in excludedSlotIds) null else f }
        .let { filteredSlots ->
            filteredSlots.mapIndexed { i, f ->
                f to i
            }.toMap()
                .let { it to it.keys.sortedWith { a, b -> compareValues(a.aspectRatio, b.aspectRatio) } }
        }

    // Scraps are ordered by bounding-rect bottom, ascending.
    val sortedScrap = scraps.sortedWith { a, b -> compareValues(a.boundingRectF.bottom, b.boundingRectF.bottom) }
    // Example: slots aspect 2, 1, 0.5 with {0} excluded give B→0 and C→1, sorted C, B. Scraps with
    // bottoms 100, 300, 500 get 1, 0 and -1, because the failed third lookup becomes null.
    return sortedScrap.mapIndexed { i, b -> b to tryOrNull { slotIdMap[sortedSlots[i]] } }
        .toMap()
        .mapValues { (_, v) -> v ?: -1 }
}

fun createCollage(width: Int, height: Int): Collage {
    val color = settings.getDefaultBackground()
    // The settings value is wrapped with Background.fromUrl, so the new collage gets a URL
    // background with no colour.
    val background = Background.fromUrl(color)
    return Collage.create(width, height, background)
}

fun createDefaultScrap(): ImageScrapModel {
    val borderType = BorderModel.BorderType.fromJsonValue(
        settings.defaultBorderType
    )
    val borderColor = settings.defaultBorderColor
    val textureName =
        settings.defaultBorderTextureUrl.takeIf { it.isNotEmpty() }

    val shadowEnabled = settings.isDefaultHasShadow

    return ImageScrapModel.create(
        borderColor = borderColor,
        hasShadow = shadowEnabled,
        borderTextureUrl = textureName,
        borderType = borderType,
    )
}

/**
 * Create a VideoScrapModel with default configuration
 */
fun createVideoScrap(sourceUrl: String, durationInMilliSecond: Long): VideoScrapModel {
    val videoModel = VideoModel.createWithDuration(sourceUrl, durationInMilliSecond)
    // Only the default colour and shadow reach the border; border type and texture settings are
    // not applied here, unlike createDefaultScrap.
    val borderModel = BorderModel(
        color = settings.defaultBorderColor,
        hasShadow = settings.isDefaultHasShadow,
    )
    return VideoScrapModel(
        videoModel = videoModel,
        borderModel = borderModel
    )
}

/**
 * Creates a slot matching the current bounds of each eligible scrap and assigns the scrap to it.
 *
 * A scrap is eligible when:
 * - [BaseScrapModel.isRemovable] is true
 * - it does not already have a slot
 * - it is not rotated
 */
fun Collage.snapScrapsToSlots() {
    val scrapsNeedingSlots = scraps.filter { scrap ->
        scrap.isRemovable &&
                // scraps that already have a slot are skipped
                !scrap.hasFrameSlot() &&
                // rotated scraps are excluded from auto-slot creation
                scrap.positioning.rotateInDegree == 0f
    }

    if (scrapsNeedingSlots.isEmpty()) return

    val newSlots = mutableListOf<CollageSlot>()

    // New slots are numbered after the existing ones
    val startSlotNumber = grid.slots.size
    // Numbers are handed out below in the same filtered order used to build newSlots, so the n-th
    // eligible scrap gets slot startSlotNumber + n.
    var nextSlotNumber = startSlotNumber

    scrapsNeedingSlots.forEach { scrap ->
        // Calculate slot position and size from scrap's current position
        // The slot should match the scrap's current bounds
        val scrapWidth = scrap.size.width * scrap.positioning.scale
        val scrapHeight = scrap.size.height * scrap.positioning.scale

        // Convert scrap's center position to normalized coordinates (0-1)
        // Slot origin is top-left, scrap position is center
        val slotX = (scrap.positioning.point.x - scrapWidth / 2) / width
        // Example: on a 1000×800 canvas, a 200×100 scrap at scale 1.5 centred at (500,400) gives x
        // 0.35, y 0.40625, width 0.3 and height 0.1875.
        val slotY = (scrap.positioning.point.y - scrapHeight / 2) / height
        val slotWidth = scrapWidth / width
        val slotHeight = scrapHeight / height

        // Create new slot
        val slot = CollageSlot.create(
            x = slotX,
            y = slotY,
            widthRatio = slotWidth,
            heightRatio = slotHeight,
        )
        newSlots.add(slot)
    }

    // Update collage grid with new slots
    grid = appendSlots(grid, newSlots)

    // Update each scrap to point to its new slot
    scrapsNeedingSlots.forEach { scrap ->
        scrap.frameSlotNumber = nextSlotNumber
        // Numbering runs after the grid has been replaced, so every new number points at a slot
        // that already exists.
        nextSlotNumber++
    }
}

/**
 * Returns a new grid with the slots of [grid] followed by [newSlots]
 */
private fun appendSlots(grid: CollageGridModel, newSlots: List<CollageSlot>): CollageGridModel {
    // toMutableList copies the list, so the input grid's slot list is left unchanged. Only the
    // slots and a fixed name are passed to the new grid.
    val allSlots = grid.slots.toMutableList()
    allSlots.addAll(newSlots)

    return CollageGridModel(
        allSlots,
        gridName = "PutIntoSlotDecorator"
    )
}

/**
 * Removes the slot at [slotId] and renumbers the slots of the placed scraps.
 * Scraps that were in the removed slot get -1.
 */
fun Collage.removeSlot(slotId: Int) {
    // Removing index slotId shifts every later slot down by one.
    grid.setSlots(grid.slots.filterIndexed { idx: Int, _: CollageSlot -> idx != slotId }.toMutableList())
    placedScraps.forEach {
        val slotNumber = it.frameSlotNumber
        // Example: removing slot 1 turns scrap slot 2 into 1 and slot 1 into -1, and leaves slot 0
        // as it is. Only placedScraps are renumbered.
        if (it.frameSlotNumber == slotId) it.frameSlotNumber = -1
        else if (it.frameSlotNumber > slotId) it.frameSlotNumber = slotNumber - 1
    }
}

fun Collage.fitCollageToCanvas(
    rotation: Float,
    scaleType: ImageFitMode,
): Collage {
    val contentBoundingBox = getContentBounds()

    val margin = when (scaleType) {
        // Fit keeps a margin of 4% of the canvas short side on each side; other modes use none.
        ImageFitMode.Fit -> 0.04f
        else -> 0.00f
    }
    val positioning = computeFitPositioning(
        canvasSize = CBSizeF(width.toFloat(), height.toFloat()),
        scrapBoundingBox = contentBoundingBox,
        rotation = rotation,
        borderRatio = margin,
        scaleType = scaleType,
    )
    // Every scrap is scaled, rotated and translated around the content centre, so the scraps keep
    // their positions relative to each other.
    val pivotPoint = CBPointF(contentBoundingBox.centerX(), contentBoundingBox.centerY())
    // None keeps the content at its current size.
    val renderScale = if (scaleType == ImageFitMode.None) 1f else positioning.scale

    // Only the per-scrap transforms matter here; the mapped list is not kept
    scraps.map { scrap ->
        scrap.scaleAround(pivotPoint, renderScale)
            .rotateAroundAndTranslate(pivotPoint, positioning.point, rotation)
    }

    return this
}

fun computeFitPositioning(
    canvasSize: CBSizeF,
    scrapBoundingBox: CBRectF,
    rotation: Float,
    borderRatio: Float,
    scaleType: ImageFitMode
): CBPositioning {
    // The margin is applied on both sides. For example, a 1000×800 canvas at 0.04 gives 64 in
    // total.
    val defBreathingRoomLength = canvasSize.getShortSide() * borderRatio * 2

    val originContentOrigin = CBPointF(scrapBoundingBox.centerX(), scrapBoundingBox.centerY())

    // The canvas corners are rotated by the opposite angle about the content centre, which
    // expresses the canvas in the content's own frame.
    val nwPoint = CBPointF(0f, 0f).rotateAround(originContentOrigin, -1 * rotation)
    val nePoint = CBPointF(canvasSize.width, 0f).rotateAround(originContentOrigin, -1 * rotation)
    val swPoint = CBPointF(0f, canvasSize.height).rotateAround(originContentOrigin, -1 * rotation)
    val sePoint =
        CBPointF(canvasSize.width, canvasSize.height).rotateAround(originContentOrigin, -1 * rotation)

    val canvasCenterPoint =
        CBPointF(canvasSize.width, canvasSize.height).scale(0.5f)
            .rotateAround(originContentOrigin, -1 * rotation)

    // These are the axis-aligned extents of the rotated canvas; with no rotation they equal the
    // canvas itself.
    val left = arrayOf(nwPoint, nePoint, swPoint, sePoint).minOf { it.x }
    val right = arrayOf(nwPoint, nePoint, swPoint, sePoint).maxOf { it.x }
    val top = arrayOf(nwPoint, nePoint, swPoint, sePoint).minOf { it.y }
    val bottom = arrayOf(nwPoint, nePoint, swPoint, sePoint).maxOf { it.y }

    // Example: a 1000×800 canvas, ratio 0.04, content 468×184 and no rotation give Fit
    // min(936/468, 736/184) = 2 and Fill max(2, 4) = 4.
    val scale = when (scaleType) {
        ImageFitMode.Fit -> {
            min(
                (right - left - defBreathingRoomLength) / scrapBoundingBox.width,
                (bottom - top - defBreathingRoomLength) / scrapBoundingBox.height,
            )
        }

        ImageFitMode.Fill -> {
            max(
                (right - left - defBreathingRoomLength) / scrapBoundingBox.width,
                (bottom - top - defBreathingRoomLength) / scrapBoundingBox.height,
            )
        }

        else -> 1.0F
    }

    // This offset moves the content centre onto the canvas centre and is turned back by the
    // rotation before it is returned.
    val transPoint = CBPointF(
        canvasCenterPoint.x - originContentOrigin.x,
        canvasCenterPoint.y - originContentOrigin.y,
    )

    return CBPositioning(
        point = transPoint.rotateRadians(rotation),
        scale = scale,
    )
}
