/*
 * Tracks one collage slot's on-screen rectangle and answers touch hit tests for it, either as a
 * grab on a resizable edge or as a touch inside the slot's shape. start() works out which edges
 * can be resized from the initial slot ratios. It then combines the slot relay with the collage
 * size to recompute rectRelay, bounds and paddedBounds on every change, and stop() drops that
 * subscription. containsPoint and findEdgeAt read those cached values, so they see only an empty
 * rect and no resizable edges until start() has run and emitted. A slot with an SVG path is tested
 * against a region from a weakly held provider, with the rectangle as the fallback.
 */
package com.garviria.renrenex.editor.widget

import android.graphics.Region
import com.garviria.common.CBRectF
import com.garviria.renrenex.editor.model.SlotEdge
import com.garviria.renrenex.editor.protocol.EditorDimension
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.CollageSlot
import com.garviria.renrenex.editor.widget.OptionalValue
import com.garviria.util.rxutil.ValueSubject
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import java.lang.ref.WeakReference

class CollageSlotController(
    val slotId: Int,
    private val initSlot: CollageSlot,
    cornerRadius: Float,
    val collage: Collage
) : HitTestable {

    /**
     * Held weakly so the controller does not keep the provider alive; once it is collected,
     * containsPoint falls back to the rectangle test.
     */
    private var regionProviderRef: WeakReference<RegionProvider>? = null

    var rectRelay = ValueSubject<CBRectF>(CBRectF.EMPTY)
        private set

    var selectedRelay = ValueSubject<Boolean>(false)
        private set

    var hitAreaRelay = ValueSubject<OptionalValue<SlotEdge>>(OptionalValue())
        private set

    var selectedEdges: List<SlotEdge> = emptyList()
        private set

    val hitTestEnabledRelay = ValueSubject<Boolean>(false)

    var bounds: CBRectF = CBRectF.EMPTY

    var paddedBounds: CBRectF = CBRectF.EMPTY

    /**
     * Passed as the border ratio when the slot rect is computed; a new value takes effect only at
     * the next slot or size emission.
     */
    var scale: Float = collage.grid.borderX

    // Edges that touch the collage border cannot be resized.
    private fun updateSelectedEdges() {
        // Ratios are fractions of the collage, and the edge checks read the initial slot rather
        // than slotRelay. For example, originX 0.5 and widthRatio 0.5 keep Left but drop Right,
        // because 0.5 + 0.5 is not below 1.
        val containsLeftEdge = initSlot.originX > 0
        val containsTopEdge = initSlot.originY > 0
        val containsRightEdge = initSlot.originX + initSlot.widthRatio < 1
        val containsBottomEdge = initSlot.originY + initSlot.heightRatio < 1

        val observedEdges = mutableListOf<SlotEdge>()
        if (containsLeftEdge) observedEdges.add(SlotEdge.Left)
        if (containsRightEdge) observedEdges.add(SlotEdge.Right)
        if (containsTopEdge) observedEdges.add(SlotEdge.Top)
        if (containsBottomEdge) observedEdges.add(SlotEdge.Bottom)

        selectedEdges = observedEdges
    }

    val slotRelay = ValueSubject<CollageSlot>(initSlot)

    val cornerRadiusRelay = ValueSubject<Float>(cornerRadius)

    val visibleRelay = ValueSubject<Boolean>(false)

    val highlightedRelay = ValueSubject<Boolean>(false)

    val draggingRelay = ValueSubject<Boolean>(false)

    private val resizableBarHalfWidth = EditorEnvironment.environment.getDimension(EditorDimension.ResizableBarHalfWidth)

    private val disposables = CompositeDisposable()

    override fun start() {
        updateSelectedEdges()
        Observables
            .combineLatest(
                slotRelay.asObservable(),
                collage.observeSize
            )
            .subscribe {
                val slotRect = it.first.toBorderedRect(
                    it.second.width, it.second.height, scale
                )
                rectRelay.value = slotRect

                // bounds is built with the same border ratio as rectRelay, while paddedBounds
                // below uses a ratio of 0, which applies no border to the slot rect.
                bounds = it.first.toBorderedRect(
                    width = it.second.width,
                    height = it.second.height,
                    borderRatio = scale
                )

                paddedBounds = it.first.toBorderedRect(
                    width = it.second.width,
                    height = it.second.height,
                    borderRatio = 0F
                )

            }.addTo(disposables)


    }

    override fun stop() {
        disposables.clear()
    }

    /**
     * Besides answering the hit test, this call updates hitAreaRelay with the edge under the
     * touch, or with an empty value when no edge is hit or hit testing is off.
     */
    override fun containsPoint(x: Float, y: Float): Boolean {
        val hitTestEnabled = hitTestEnabledRelay.value

        if (hitTestEnabled) {
            val nearSubject = findEdgeAt(x, y) != null

            if (nearSubject) {
                val hitAreaParentSubject = OptionalValue(findEdgeAt(x, y))

                hitAreaRelay.value = hitAreaParentSubject

                if (hitAreaParentSubject.isPresent()) {
                    return true
                }
            }
        }

        hitAreaRelay.value = OptionalValue()

        // With an SVG path and a live provider, the region's answer is final, and the coordinates
        // are truncated to whole pixels first.
        if (slotRelay.value.hasSvgPathValue()) {
            val region = regionProviderRef?.get()?.getRegion()
            if (region != null) {
                return region.contains(x.toInt(), y.toInt())
            }
        }

        // Plain rectangle test for slots without a path, or when no region is available.
        return rectRelay.value.contains(x, y)
    }

    /**
     * Checks the bars in the order Left, Top, Right, Bottom and returns the first match, so at a
     * corner where two bars overlap, Left or Top wins. Each bar is twice resizableBarHalfWidth
     * thick and centred on its edge. With a half width of 10 and left at 100, the left bar spans x
     * 90 to 110 over the slot's full height.
     */
    fun findEdgeAt(x: Float, y: Float): SlotEdge? {
        val (left, top, right, bottom) = rectRelay.value
        val containerSize = collage.size

        CBRectF(
            left = left - resizableBarHalfWidth,
            top = top,
            right = left + resizableBarHalfWidth,
            bottom = bottom
        ).let {
            // The bar counts only when the edge is resizable and lies inside the container.
            if (SlotEdge.Left in selectedEdges && left >= 0 && it.contains(x, y)) return SlotEdge.Left
        }

        CBRectF(
            left = left,
            top = top - resizableBarHalfWidth,
            right = right,
            bottom = top + resizableBarHalfWidth
        ).let {
            if (SlotEdge.Top in selectedEdges && top >= 0 && it.contains(x, y)) return SlotEdge.Top
        }

        CBRectF(
            left = right - resizableBarHalfWidth,
            top = top,
            right = right + resizableBarHalfWidth,
            bottom = bottom
        ).let {
            // Right and Bottom count only while that edge does not pass the container's width or
            // height.
            if (SlotEdge.Right in selectedEdges && right <= containerSize.width && it.contains(x, y)) return SlotEdge.Right
        }

        CBRectF(
            left = left,
            top = bottom - resizableBarHalfWidth,
            right = right,
            bottom = bottom + resizableBarHalfWidth
        ).let {
            if (SlotEdge.Bottom in selectedEdges && bottom <= containerSize.height && it.contains(x, y)) return SlotEdge.Bottom
        }

        return null
    }

    /**
     * Keeps only one provider; a later call replaces the earlier one.
     */
    fun setRegionProvider(provider: RegionProvider) {
        regionProviderRef = WeakReference(provider)
    }

    interface RegionProvider {
        fun getRegion(): Region
    }

}
