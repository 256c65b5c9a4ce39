/*
 * Mirrors a text scrap's model into per-attribute subjects and decides how touches hit the text.
 * Start fans out each emitted model into the subjects. observeBounds combines positioning with the
 * cached text bounds into a hit rect padded on every side. Text that is small on screen and not
 * empty switches to a test of the touch mapped into scrap-local coordinates.
 */
package com.garviria.renrenex.editor.widget

import com.garviria.common.CBPointF
import com.garviria.common.CBRectF
import com.garviria.renrenex.editor.protocol.EditorDimension
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import com.garviria.renrenex.editor.util.ScrapCoordinateMapper
import com.garviria.renrenex.model.SchedulerProvider
import com.garviria.renrenex.model.collage.scrap.ScrapType
import com.garviria.renrenex.model.collage.scrap.TextScrapModel
import com.garviria.util.isNotNullOrEmpty
import com.garviria.util.rxutil.DistinctValueSubject
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import com.jakewharton.rxrelay2.BehaviorRelay

/**
 * [TextScrapWidget] contains all the logic and the states that are relevant to [TextScrapModel].
 *
 * @param scrap           The model scrap used with the [TextScrapWidget]
 * @param schedulers schedulers to ensure operations are executed on the right threads or queues
 */
class TextScrapWidget(
    scrap: TextScrapModel,
    schedulers: SchedulerProvider
) : ScrapWidget(scrap, ScrapType.TEXT, schedulers) {

    /**
     * Keeps the scrap with its TextScrapModel type so textModel and textModelSubject stay
     * reachable.
     */
    private val textScrap = scrap

    /**
     * Each subject starts from the model's current value, so readers have values before start.
     * Start then keeps them updated.
     */
    val text = DistinctValueSubject(textScrap.textModel.text)

    val font = DistinctValueSubject(textScrap.textModel.font)

    val fillColor = DistinctValueSubject(textScrap.textModel.color)

    val strokeColor = DistinctValueSubject(textScrap.textModel.backgroundColor)

    val underlined = DistinctValueSubject(textScrap.textModel.hasBorder)

    val alignment = DistinctValueSubject(textScrap.textModel.borderColor)

    val placeholder = DistinctValueSubject(textScrap.textModel.alignment)

    val lineSpacing = DistinctValueSubject(textScrap.textModel.bending)

    val letterSpacing = DistinctValueSubject(textScrap.textModel.kerning)

    /**
     * Cache the content bounds value
     */
    private val textBoundsSubject = BehaviorRelay.create<CBRectF>()

    /**
     * Threshold below which a scaled text side counts as too small for the usual hit test.
     */
    private val smallTouchArea: Float

    /**
     * Padding added on each side of the hit rect built in observeBounds.
     */
    private val extendedTouchArea: Float

    /**
     * Both dimensions are read once at construction, so later environment changes don't affect
     * this widget.
     */
    init {
        val environment = EditorEnvironment.environment
        smallTouchArea = environment.getDimension(EditorDimension.SmallTextTouchArea)
        extendedTouchArea = environment.getDimension(EditorDimension.ExtendedTextTouchArea)
    }

    /**
     * Points the base class's bounds relay at the text content rect cached here.
     */
    override val boundsRelay: BehaviorRelay<CBRectF>
        get() = textBoundsSubject

    /**
     * Say bounds are 40x100 and scale is 0.5, giving 20x50. With smallTouchArea at 24, width 20 ≤
     * 24 gives true, because one side is enough. With no bounds cached yet, the result is true.
     */
    val isSmallerThanTouchArea: Boolean
        get() {
            val contentSize = boundsRelay.value ?: return true
            val (width, height) = contentSize.size * positioning.scale

            return width <= smallTouchArea || height <= smallTouchArea
        }

    private fun isTouchInsideText(x: Float, y: Float): Boolean {
        val pointInScrap = ScrapCoordinateMapper.toScrapLocal(positioning, CBPointF(x, y))

        return bounds.contains(pointInScrap.x, pointInScrap.y)
    }

    override fun observeBounds() {
        Observables
            .combineLatest(positioningRelay, boundsRelay)
            .map { (positioning, textBounds) ->
                val (px, py) = positioning.point
                // Say the point is (100,50), text bounds are (-10,-5,10,5), scale is 2 and padding
                // is 8. The result is (72,32,128,68).
                CBRectF(
                    px + textBounds.left * positioning.scale - extendedTouchArea,
                    py + textBounds.top * positioning.scale - extendedTouchArea,
                    px + textBounds.right * positioning.scale + extendedTouchArea,
                    py + textBounds.bottom * positioning.scale + extendedTouchArea
                )
            }
            .subscribe { bounds = it }
            .addTo(widgetDisposables)
    }

    /**
     * The local test applies only when the text is small and has content. Empty or larger text
     * falls back to the base hit test.
     */
    override fun containsPoint(x: Float, y: Float): Boolean =
        if (isSmallerThanTouchArea && text.getValueOrNull().isNotNullOrEmpty()) {
            isTouchInsideText(x, y)
        } else {
            super.containsPoint(x, y)
        }

    /**
     * Base start runs first, and then model updates are mirrored.
     */
    override fun start() {
        super.start()

        // Every emitted model writes all nine subjects. The subscription joins widgetDisposables,
        // so it ends along with the widget's other subscriptions.
        textScrap.textModelSubject.asObservable()
            .subscribe {
                text.setValue(it.text)
                font.setValue(it.font)
                fillColor.setValue(it.color)
                strokeColor.setValue(it.backgroundColor)
                underlined.setValue(it.hasBorder)
                alignment.setValue(it.borderColor)
                placeholder.setValue(it.alignment)
                lineSpacing.setValue(it.bending)
                letterSpacing.setValue(it.kerning)
            }
            .addTo(widgetDisposables)
    }
}
