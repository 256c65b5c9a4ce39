/*
 * Zooms and pans a collage background and writes each result back to the shared BackgroundStore.
 * The init block caches the latest background and image size; scaleBy and applyTransform read
 * those caches and do nothing until both are present. applyTransform clamps the scale, keeps a
 * non-tiled image covering the collage, stores the new background and emits the new scale on
 * scaleSignal. Because init also subscribes to the store, every write refreshes background and
 * minScale too.
 */
package collage.background

import com.garviria.common.CBPointF
import com.garviria.common.CBRectF
import com.garviria.common.CBSize
import com.garviria.common.CBSizeF
import com.garviria.renrenex.editor.util.PointConverter
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.touch.GestureTransform
import com.garviria.util.debug.recordException
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import math.roundToPixel

class BackgroundScaler(
        private val backgroundStore: BackgroundStore,
        private val collageSize: CBSize,
        effectiveImageSizeSignal: Observable<CBSizeF>) {

    /**
     * Filled during init, because the store's BehaviorSubject replays its current value on
     * subscribe.
     */
    var background: Background? = null

    /**
     * Stays null until effectiveImageSizeSignal emits; applyTransform returns early while it is
     * null.
     */
    private var imageSize: CBSizeF? = null

    private val scaleSubject: PublishSubject<Float> = PublishSubject.create()

    val scaleSignal = scaleSubject.hide()

    /**
     * Pivot for zooming, so the collage midpoint stays fixed on screen.
     */
    private val center:CBPointF = CBPointF(collageSize.width * 0.5f, collageSize.height * 0.5f)

    /**
     * Lower scale bound, set by applyBackgroundType; maxScale stays 10.
     */
    private var minScale: Float = 0.5f

    private var maxScale: Float = 10f

    private val disposables = CompositeDisposable()

    init {
        backgroundStore.observeBackground()
                .subscribe { newBackground ->
                    applyBackgroundType(newBackground.type)
                    background = newBackground
                }
                .addTo(disposables)

        effectiveImageSizeSignal.distinctUntilChanged()
                .subscribe { imageSize = it }
                .addTo(disposables)
    }

    /**
     * Returns the clamped scale. With the Image bounds 1 and 10,
     * 12 gives 10.
     */
    private fun clampScale(scale:Float): Float {
        return scale.coerceIn(minScale, maxScale)
    }

    private fun buildTransform(scale: Float): GestureTransform {
        // A move of center*(1-scale) keeps the center fixed under the zoom. For example, a 200x100
        // collage at scale 2 has center (100,50) and move (-100,-50).
        val f = center.scale(1 - scale)

        return GestureTransform(
                move = f,
                scale = scale)
    }

    private fun clampTranslate(
            translate: CBPointF,
            collageSize: CBSize,
            imageSize: CBSizeF,
            newScale: Float,
            isTile:Boolean): CBPointF {

        // Tiled backgrounds skip edge clamping.
        if(isTile) return translate

        val bounds = CBRectF(
                left=translate.x,
                top=translate.y,
                right= imageSize.width * newScale + translate.x,
                bottom = imageSize.height * newScale + translate.y
        )

        // Throws IllegalArgumentException when the scaled image is smaller than the collage.
        // scaleBy catches and records it; a direct applyTransform call does not.
        require(bounds.width.roundToPixel() >= collageSize.width && bounds.height.roundToPixel() >= collageSize.height) { "background image size ${bounds.width.roundToPixel()}, ${bounds.height.roundToPixel()} should be larger than collage size ${collageSize.width}, ${collageSize.height}" }

        // Closes any gap at an edge. With width 100, left 10 gives dx -10; left -30 and right 90
        // give dx 10.
        val dx = when {
            bounds.left > 0f -> -bounds.left
            bounds.right < collageSize.width -> collageSize.width - bounds.right
            else -> 0f
        }
        val dy = when {
            bounds.top > 0f -> -bounds.top
            bounds.bottom < collageSize.height -> collageSize.height - bounds.bottom
            else -> 0f
        }

        return translate + CBPointF(dx, dy)
    }

    private fun applyBackgroundType(backgroundType: Background.BackgroundType) {
        // Color keeps the previous minScale, which starts at 0.5.
        minScale = when (backgroundType) {
            Background.BackgroundType.Image -> 1f
            Background.BackgroundType.Pattern -> 0.5f
            Background.BackgroundType.Color -> minScale
        }
    }

    fun pushBackground(background: Background) {
        backgroundStore.setBackground(background)
    }

    fun scaleBy(targetScale: Float) {
        val bg = this.background ?: return

        try {
            // targetScale is absolute, so dividing by the current scale gives the relative factor.
            // A current scale of 2 and a target of 3 give 1.5.
            applyTransform(buildTransform(targetScale / bg.transformation.scale))
        } catch (e: IllegalArgumentException) {
            e.recordException()
        }
    }

    fun applyTransform(transform: GestureTransform) {
        val bg = this.background ?: return
        val i_size = this.imageSize ?: return

        val scale = bg.transformation.scale
        // Turns the stored center point into a position at the current scale.
        val center = PointConverter.toPointF(
                point = bg.transformation.pointAtCollageCenter,
                imageWidth = i_size.width * scale,
                imageHeight = i_size.height * scale,
                collageWidth = collageSize.width,
                collageHeight = collageSize.height,
                isTile = bg.isTile)

        // With Image bounds, a scale of 2 and a factor of 0.25 give 0.5, which is clamped to 1.
        val newScale = clampScale(scale * transform.scale)

        // related matrix transformation: M.new = T * S * M.old
        val newCenter = center.scale(newScale / scale) + transform.move
        // Clamps the moved center to the collage edges, then converts it back into stored form at
        // the new scale.
        val intersectionTranslate = PointConverter.toTranslate(
                translate = clampTranslate(newCenter, collageSize, i_size, newScale, bg.isTile),
                imageWidth = i_size.width * newScale,
                imageHeight = i_size.height * newScale,
                collageWidth = collageSize.width,
                collageHeight = collageSize.height,
                isTile = bg.isTile)

        // Puts the new scale and center on a copy before it goes to the store.
        val newBackground = bg.copy().also {
            it.transformation.scale = newScale
            it.transformation.pointAtCollageCenter = intersectionTranslate
        }

        // update to the background store
        backgroundStore.setBackground(newBackground)

        // Emits the clamped scale, which may differ from the requested one.
        scaleSubject.onNext(newScale)
    }
}
