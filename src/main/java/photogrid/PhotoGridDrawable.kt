/*
 * Renders a photo collage as a Drawable. Each grid slot becomes a Path sized to the current
 * bounds. draw fills the background, then for each path either paints the matching photo clipped
 * to the path with a border on top, or paints a filled scrap with a border. Paths are built lazily
 * and cached until setCollage or a bounds change marks them dirty. Slot i is paired with photo i,
 * photos are found in the bitmap map by url, and setBitmapMap must be called before the first
 * draw.
 */
package photogrid

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import app.anchor.ScrapPlacer
import com.garviria.common.CBSizeF
import com.garviria.renrenex.imageanalyzer.ImageAnalyzer
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.model.collage.CollageSlot
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.util.ServiceLocator
import com.garviria.util.android.ext.parseSvgPath
import androidx.core.graphics.withSave
import com.garviria.util.model.scale
import com.garviria.util.model.toPath
import com.garviria.util.model.toRectF
import io.reactivex.disposables.CompositeDisposable
import kotlin.math.roundToInt
import kotlin.math.min

/**
 * borderSize is both the stroke width of the slot outlines and the basis for the half-border inset
 * at canvas edges; backgroundColor fills the bounds before any slot is drawn.
 */
class PhotoGridDrawable(
  collage: PhotoGridCollage,
  private val backgroundColor: Int,
  @ColorInt scrapColor: Int,
  @ColorInt scrapBorderColor: Int,
  private val borderSize: Float,
) : Drawable() {

  /**
   * Slots drive iteration while photos are matched to them by index, so a collage may have fewer
   * photos than slots.
   */
  private var collage: PhotoGridCollage = collage
  /**
   * Set only by buildPaths; drawPhotoInSlot reads them, which works because draw builds the paths
   * before placing any photo.
   */
  private var boundsWidth: Float = 0f
  private var boundsHeight: Float = 0f

  /**
   * Keyed by photo url; reading it before setBitmapMap is called throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var bitmapMap: Map<String, Bitmap>
  private lateinit var cachedPaths: List<Path>
  /**
   * Shared by every SVG slot transform, so buildPaths resets it before each use.
   */
  private val scratchMatrix = Matrix()
  /**
   * Starts true so the first draw builds the paths, and becomes true again whenever the collage or
   * bounds change.
   */
  private var dirty = true
  private val analyzer = ServiceLocator.get(ImageAnalyzer::class.java)

  /**
   * Rebuilds only when dirty, so repeated draws with unchanged bounds reuse the same Path objects.
   */
  private fun getCachedPaths(): List<Path> {
    if (dirty) {
      cachedPaths = buildPaths()
      dirty = false
    }
    return cachedPaths
  }

  private val scrapBorderPaint: Paint = Paint().apply {
    color = scrapBorderColor
    strokeWidth = borderSize
    style = Paint.Style.STROKE
  }

  private val scrapFillPaint: Paint = Paint().apply {
    color = scrapColor
    style = Paint.Style.FILL
  }

  fun setBitmapMap(bitmapMap: Map<String, Bitmap>) {
    this.bitmapMap = bitmapMap
  }

  fun setCollage(collage: PhotoGridCollage) {
    // Stores a shallow copy of the data class, and the dirty flag forces the paths for the new
    // slots to be rebuilt on the next draw.
    this.collage = collage.copy()
    disposables.clear()
    dirty = true
    invalidateSelf()
  }

  private fun buildPaths(): List<Path> {
    // Captured here so that photo placement later uses the same size the paths were built for.
    boundsWidth = bounds.width().toFloat()
    boundsHeight = bounds.height().toFloat()
    val slots = collage.grid.slots

    return ArrayList<Path>(slots.size).apply {
      slots.forEach {
        // The slot rect is requested at a 1 by 1 size, then scaled by the bounds width and height
        // into this drawable's pixel space.
        val boundsRect = it.toRect(1, 1).toRectF().apply { scale(boundsWidth, boundsHeight) }

        // Slots with an svgPath get a custom shape; the others fall back to their rectangle.
        val slotPath: Path? = it.svgPath?.let { svgPath -> svgPath.parseSvgPath() }

        val pathBounds = RectF()

        val newPath = if (slotPath != null) {
          @Suppress("NAME_SHADOWING")
          val slotPath = slotPath

          slotPath.computeBounds(pathBounds, true)

          // A uniform fit uses the smaller ratio so the shape keeps its aspect: a 500 by 500 slot
          // with path bounds of 100 by 200 gives ratios 5 and 2.5, so scale 2.5 makes the path 250
          // by 500.
          val widthScale = boundsRect.width() / pathBounds.width()
          val heightScale = boundsRect.height() / pathBounds.height()

          val scale = min(widthScale, heightScale)

          scratchMatrix.run {
            reset()
            postScale(scale, scale)

            // The offsets are truncated to whole pixels and applied after the scale.
            val dx = boundsRect.left.toInt()
            val dy = boundsRect.top.toInt()
            postTranslate(dx.toFloat(), dy.toFloat())
          }

          slotPath.transform(scratchMatrix)
          slotPath
        } else {
          // Adjusting how the borders are drawn.
          //
          // Given `borderSize` is 2 and this slot should occupy the full canvas.
          //
          // Before          |  After
          // >-------------< | >------------------<
          //  xxxxxxxxxxxxx  |  oooooooooooooooooo
          //  x-----------x  |  o------------------o
          //  x             x  |  o                  o
          //  x         x  |  o                  o
          //  x         x  |  o                  o
          //
          // As we can see from the above diagram, before the borders aren't fully drawn to the edge of the canvas (xxxx)
          // but are expanded to be so (oooo)

          boundsRect.run {
            // The stroke is centred on the path, so at a canvas edge half of it would fall outside
            // the clip. Only edges lying on the bounds move by half the border: with borderSize 2
            // on a 1000 px wide canvas, left 0 becomes 1 and right 1000 becomes 999, while inner
            // edges stay put.
            left += borderSize * (if (left.roundToInt() == 0) 0.5f else 0f)
            top += borderSize * (if (top.roundToInt() == 0) 0.5f else 0f)
            right -= borderSize * (if (right.roundToInt() == boundsWidth.toInt()) 0.5f else 0f)
            bottom -= borderSize * (if (bottom.roundToInt() == boundsHeight.toInt()) 0.5f else 0f)
          }
          boundsRect.toPath()
        }
        add(newPath)
      }
    }
  }

  override fun draw(canvas: Canvas) {
    // The clip keeps photos and strokes inside the bounds, and save/restore undoes it for the
    // caller's canvas.
    canvas.save()
    canvas.clipRect(bounds)
    canvas.drawColor(backgroundColor)
    // There is one path per slot, so slots beyond the photo list, or whose photo has no entry in
    // bitmapMap yet, are drawn as empty scraps.
    getCachedPaths().forEachIndexed { index, path ->
      if (hasBitmap(index)) {
        val url = collage.photos[index].url
        // The analyzer's cached detection is looked up by the thumbnail url, not by the url used
        // for the bitmap.
        val thumbnailUrl = collage.photos[index].thumbnailImageUrl
        val slot = collage.grid.slots[index]
        val bitmap = bitmapMap[url]!! // safe to assert here as `hasBitmap` above ensures that `bitmapMap` will have a bitmap for `url`
        drawPhotoInSlot(canvas, path, slot, bitmap, thumbnailUrl)
        // The border is stroked after the photo so it sits on top of it.
        canvas.drawPath(path, scrapBorderPaint)
      } else {
        drawScrap(canvas, path)
      }
    }
    canvas.restore()
  }

  private fun drawScrap(canvas: Canvas, path: Path) {
    canvas.drawPath(path, scrapFillPaint)
    canvas.drawPath(path, scrapBorderPaint)
  }

  private fun drawPhotoInSlot(
    canvas: Canvas,
    path: Path,
    slot: CollageSlot,
    bitmap: Bitmap,
    url: String
  ) {
    // A cached region of interest, if one exists, is scaled to the bitmap's size for ScrapPlacer;
    // otherwise placement gets null.
    val roiResult = analyzer.getCachedDetectionResult(url)
    val scaledBoundingRect =
      roiResult?.getScaledRoi(CBSizeF(bitmap.width.toFloat(), bitmap.height.toFloat()))

    val scrap =
      ImageScrapModel.fromPhoto(ImageInfo(url, "", bitmap.width, bitmap.height))

    // Here the slot rect is requested at the pixel size stored by buildPaths.
    val positioning = ScrapPlacer.computeModelPositioning(
      scrap,
      slot.toRect(boundsWidth.toInt(), boundsHeight.toInt()),
      slot.hasSvgPathValue(),
      scaledBoundingRect
    )

    val scale = positioning.scale
    val translate = positioning.point

    // The canvas is scaled before drawBitmap, so the point is divided by scale, and half the
    // bitmap is subtracted so the point lands on its centre. With scale 2, point (400, 300) and a
    // 200 by 100 bitmap, dx and dy are both 100, so the bitmap covers 200..600 by 200..400 on the
    // canvas, centred on (400, 300).
    val dx = translate.x / scale - bitmap.width / 2
    val dy = translate.y / scale - bitmap.height / 2

    canvas.withSave {
      // The clip crops the photo to the slot's shape, and withSave restores the clip and scale
      // afterwards.
      clipPath(path)
      this.scale(scale, scale)
      drawBitmap(bitmap, dx, dy, null)
    }
  }

  /**
   * Only the scrap paints take alpha; photos and the background are drawn without it.
   */
  override fun setAlpha(alpha: Int) {
    scrapBorderPaint.alpha = alpha
    scrapFillPaint.alpha = alpha
  }

  override fun setColorFilter(colorFilter: ColorFilter?) {
    // Color filters are not supported.
  }

  override fun getOpacity(): Int {
    // draw fills the whole clipped bounds with backgroundColor before drawing anything else.
    return PixelFormat.OPAQUE
  }

  override fun onBoundsChange(bounds: Rect) {
    super.onBoundsChange(bounds)
    // New bounds change every path's pixel size, so the cached paths are marked for rebuild.
    dirty = true
    invalidateSelf()
  }

  private fun hasBitmap(index: Int) =
    collage.photos.size >= index + 1 && bitmapMap.containsKey(collage.photos[index].url)

  /**
   * Cleared whenever setCollage replaces the collage.
   */
  private val disposables = CompositeDisposable()
}
