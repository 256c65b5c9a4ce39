/*
 * Turns drag gestures into updates of a crop rectangle held in cropRectRelay, kept within
 * imageArea. applyConfig must publish a rectangle before any touch arrives, because the hit tests
 * read the relay's current value and throw when it is empty. Each drag begin snapshots the
 * rectangle into cropRect and picks a Handle. Each following drag move then goes through that
 * handle, either to a corner resize built from a HorizontalResizeStrategy, a CropBoundary and a
 * corner builder, or to a clamped move of the whole box. start wires the subscriptions and stop
 * clears them.
 */
package com.garviria.widget.view.crop.widget

import com.garviria.common.CBRect
import com.garviria.common.CBSize
import app.gesture.DragBeginEvent
import app.gesture.DragDoingEvent
import app.gesture.GestureEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import app.gesture.Pointer
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import presenter.Presenter

class CropController(
    val imageArea: CBSize
) : Presenter {

    /**
     * handleRadius lives in the companion, so it is shared by every instance and setHandleRadius
     * changes the hit area of all controllers at once.
     */
    companion object {

        // Tolerance around a corner within which a touch grabs that corner
        private var handleRadius = 22f

        fun setHandleRadius(dpValue: Float) {
            handleRadius = dpValue
        }
    }

    enum class Handle {
        TopLeft,
        TopRight,
        BottomLeft,
        BottomRight,
        Center,
        Ignored
    }

    /**
     * Holds the latest crop rectangle; every resize and move publishes here, and the hit tests and
     * the drag-start snapshot read from here.
     */
    val cropRectRelay = BehaviorRelay.create<CBRect>()

    /**
     * Fed from outside; only DragBeginEvent and DragDoingEvent instances have any effect.
     */
    val pointerEvents = PublishRelay.create<GestureEvent>()

    /**
     * Snapshot taken at each drag begin. The corner builders and the centre move both start from
     * it, so each move event is applied to the drag-start rectangle instead of adding to the
     * result of the previous move.
     */
    private var cropRect: CBRect? = null
    /**
     * Set only by applyConfig and read only in resize, together with scale.
     */
    private var keepAspectRatio: Boolean = false
    private var scale: Float = 1f

    /**
     * Subtracted from raw pointer x and y to bring them into imageArea coordinates before they are
     * compared with the rectangle.
     */
    var offsetX = 0
    var offsetY = 0

    private val disposables: CompositeDisposable = CompositeDisposable()

    private fun subscribeToPointerEvents() {
        val actionDown =
            pointerEvents.filter(PointerDownFilter)
                .map { motionEvent ->
                    val event = motionEvent as DragBeginEvent
                    // Corners are tested before Center, so a touch near a corner that is also
                    // inside the rectangle grabs the corner. When the rectangle is small enough
                    // for handle boxes to overlap, the earlier branch wins, TopLeft first.
                    when {
                        isNearTopLeft(event.startPointer) -> Handle.TopLeft
                        isNearTopRight(event.startPointer) -> Handle.TopRight
                        isNearBottomLeft(event.startPointer) -> Handle.BottomLeft
                        isNearBottomRight(event.startPointer) -> Handle.BottomRight
                        isInsideCrop(event.startPointer) -> Handle.Center
                        else -> Handle.Ignored
                    }
                }

        val actionMove =
            pointerEvents
                .filter(ResizeEventFilter)
                .map(ResizeEventCast)

        // Despite the name, TouchDownFilter also matches DragBeginEvent, so this stream fires on
        // each drag begin.
        val pointerUp =
            pointerEvents
                .filter(TouchDownFilter)

        // Subscribed before the resize chain, so the snapshot is in place before the moves that
        // follow; the builders and the centre move use cropRect!! and throw if no drag begin has
        // set it.
        pointerUp.subscribe {
            cropRect = getCropRect()
        }.addTo(disposables)

        // switchMap pairs every move with the handle picked at the latest drag begin, and
        // moves arriving before any drag begin are dropped. Results go out through cropRectRelay,
        // so the combined value itself is unused.
        actionDown.switchMap { handle -> actionMove.map { event ->
            val currentX = event.stopPointer.x.toInt() - offsetX
            // The previous and current positions are the move event's start and stop pointers,
            // both shifted into image coordinates.
            val previousX = event.startPointer.x.toInt() - offsetX
            val currentYRaw = event.stopPointer.y.toInt() - offsetY
            val previousYRaw = event.startPointer.y.toInt() - offsetY
            when (handle) {
                Handle.TopLeft -> {
                    val resizeXStrategy =
                        HorizontalResizeStrategy.FixedRightResize(currentX, cropRect!!, imageArea.width)
                    val resizeYStrategy =
                        CropBoundary.BottomCropBoundary(currentYRaw, cropRect!!, imageArea.height)
                    resize(resizeXStrategy, resizeYStrategy) { x, y ->
                        TopLeftRectBuilder(this).invoke(x, y)
                    }
                }
                Handle.TopRight -> {
                    val resizeXStrategy =
                        HorizontalResizeStrategy.FixedLeftResize(currentX, cropRect!!, imageArea.width)
                    val resizeYStrategy =
                        CropBoundary.BottomCropBoundary(currentYRaw, cropRect!!, imageArea.height)
                    resize(resizeXStrategy, resizeYStrategy) { x, y ->
                        TopRightRectBuilder(this).invoke(x, y)
                    }
                }
                Handle.BottomRight -> {
                    val resizeXStrategy =
                        HorizontalResizeStrategy.FixedLeftResize(currentX, cropRect!!, imageArea.width)
                    val resizeYStrategy =
                        CropBoundary.TopCropBoundary(currentYRaw, cropRect!!, imageArea.height)
                    resize(resizeXStrategy, resizeYStrategy) { x, y ->
                        BottomRightRectBuilder(this).invoke(x, y)
                    }
                }
                Handle.BottomLeft -> {
                    val resizeXStrategy =
                        HorizontalResizeStrategy.FixedRightResize(currentX, cropRect!!, imageArea.width)
                    val resizeYStrategy =
                        CropBoundary.TopCropBoundary(currentYRaw, cropRect!!, imageArea.height)
                    resize(resizeXStrategy, resizeYStrategy) { x, y ->
                        BottomLeftRectBuilder(this).invoke(x, y)
                    }
                }
                Handle.Center -> {
                    // Example: with left 50 and right 250 in a width of 400, a drag of 100 to the
                    // right is clamped to 150, so the box ends flush with the right edge and keeps
                    // its size.
                    val rect = cropRect!!
                    val xAllowOffset = clampResize(
                        currentX,
                        previousX,
                        rect.left,
                        imageArea.width - rect.right
                    )
                    val yAllowOffset = clampResize(
                        currentYRaw,
                        previousYRaw,
                        rect.top,
                        imageArea.height - rect.bottom
                    )
                    cropRectRelay.accept(
                        CBRect(
                            rect.left + xAllowOffset,
                            rect.top + yAllowOffset,
                            rect.right + xAllowOffset,
                            rect.bottom + yAllowOffset
                        )
                    )
                }
                // Touches outside the rectangle and its handles produce no update.
                Handle.Ignored -> {
                }
            }
        } }
            .subscribe()
            .addTo(disposables)
    }

    /**
     * The hit box is a square of side 2 * handleRadius centred on the corner. With a radius of 22
     * and a corner at (100, 100), a pointer at (80, 121) after the offsets counts as a hit.
     */
    private fun isWithinHandle(startPointer: Pointer, x: Int, y: Int): Boolean {
        val px = startPointer.x - offsetX
        val py = startPointer.y - offsetY
        return (px <= x + handleRadius && px >= x - handleRadius &&
            py <= y + handleRadius && py >= y - handleRadius)
    }

    private fun isNearTopLeft(startPointer: Pointer) =
        getCropRect().let { rect ->
            isWithinHandle(startPointer, rect.left, rect.top)
        }

    private fun isNearTopRight(startPointer: Pointer) =
        getCropRect().let { rect ->
            isWithinHandle(startPointer, rect.right, rect.top)
        }

    private fun isNearBottomLeft(startPointer: Pointer) =
        getCropRect().let { rect ->
            isWithinHandle(startPointer, rect.left, rect.bottom)
        }

    private fun isNearBottomRight(startPointer: Pointer) =
        getCropRect().let { rect ->
            isWithinHandle(startPointer, rect.right, rect.bottom)
        }

    /**
     * Both coordinates are converted to Int before contains, so fractional pointer positions are
     * truncated.
     */
    private fun isInsideCrop(startPointer: Pointer): Boolean {
        val px = startPointer.x - offsetX
        val py = startPointer.y - offsetY
        return getCropRect().contains(px.toInt(), py.toInt())
    }

    /**
     * Start moving the crop rectangle from current edge to the target position
     */
    private fun resize(
        resizeXStrategy: HorizontalResizeStrategy,
        resizeYStrategy: CropBoundary,
        build: (xBoundary: Int, yBoundary: Int) -> CBRect
    ) {
        val newRect: CBRect
        // With a fixed ratio, the horizontal strategy picks a span between the two limits that the
        // vertical boundary derives from scale, and the vertical edge is then computed from that
        // span. Without a fixed ratio, each axis is clamped on its own.
        if (keepAspectRatio) {
            val (allowDiff, insetFromEdge) = resizeXStrategy.clampSpan(
                resizeYStrategy.insetOffset(scale),
                resizeYStrategy.startOffset(scale)
            )
            val endPos = resizeYStrategy.edgeForWidth(allowDiff, scale)
            newRect = build(insetFromEdge, endPos)
        } else {
            val endPos = resizeXStrategy.computeBoundary()
            val edge = resizeYStrategy.limitEdge()
            newRect = build(endPos, edge)
        }
        // Publishes on every move event, even when the rectangle is unchanged.
        cropRectRelay.accept(newRect)
    }

    /**
     * Returns the signed drag distance limited to the free space on the side it moves toward.
     * Example: a distance of 30 with 20 free on the right gives 20; a distance of -50 with 10 free
     * on the left gives -10; zero stays zero.
     */
    private fun clampResize(
        endPosition: Int,
        startPosition: Int,
        availableLeftSpace: Int,
        availableRightSpace: Int
    ) =
        (endPosition - startPosition).let { distance ->
            if (distance > 0) {
                distance.coerceAtMost(availableRightSpace)
            } else {
                distance.coerceAtLeast(-availableLeftSpace)
            }
        }

    /**
     * Throws when nothing has been published to the relay yet.
     */
    private fun getCropRect() = cropRectRelay.value!!.copy()

    /**
     * Must run before start handles any drag. It also replaces the current rectangle with the one
     * the config derives from imageArea.
     */
    fun applyConfig(config: CropRatio) {
        keepAspectRatio = config.isFixedRatio
        scale = config.getAspectRatio()
        cropRectRelay.accept(config.toCropRect(imageArea))
    }

    override fun start() {
        subscribeToPointerEvents()
    }

    /**
     * clear disposes the subscriptions but keeps the container usable, so a later start can wire
     * them again.
     */
    override fun stop() {
        disposables.clear()
    }

    /**
     * Matches drag begins, the same as PointerDownFilter.
     */
    private object TouchDownFilter : (GestureEvent) -> Boolean {
        override fun invoke(event: GestureEvent) = event is DragBeginEvent
    }

    private object PointerDownFilter : (GestureEvent) -> Boolean {
        override fun invoke(event: GestureEvent) = event is DragBeginEvent
    }

    private object ResizeEventFilter : (GestureEvent) -> Boolean {
        override fun invoke(event: GestureEvent) = event is DragDoingEvent
    }

    /**
     * Relies on ResizeEventFilter running first; any other event type would throw
     * ClassCastException.
     */
    private object ResizeEventCast : (GestureEvent) -> DragDoingEvent {
        override fun invoke(event: GestureEvent): DragDoingEvent  {
            return (event as DragDoingEvent)
        }
    }

    /**
     * Each builder replaces the two edges of the dragged corner in the drag-start snapshot and
     * keeps the opposite edges where they were.
     */
    private class TopLeftRectBuilder(private val cropController: CropController) : (Int, Int) -> CBRect {
        override fun invoke(xBoundary: Int, yBoundary: Int) =
            cropController.cropRect!!.copy(left = xBoundary, top = yBoundary)
    }

    private class TopRightRectBuilder(private val cropController: CropController) : (Int, Int) -> CBRect {
        override fun invoke(xBoundary: Int, yBoundary: Int) =
            cropController.cropRect!!.copy(right = xBoundary, top = yBoundary)
    }

    private class BottomLeftRectBuilder(private val cropController: CropController) : (Int, Int) -> CBRect {
        override fun invoke(xBoundary: Int, yBoundary: Int) =
            cropController.cropRect!!.copy(left = xBoundary, bottom = yBoundary)
    }

    private class BottomRightRectBuilder(private val cropController: CropController) : (Int, Int) -> CBRect {
        override fun invoke(xBoundary: Int, yBoundary: Int) =
            cropController.cropRect!!.copy(right = xBoundary, bottom = yBoundary)
    }
}
