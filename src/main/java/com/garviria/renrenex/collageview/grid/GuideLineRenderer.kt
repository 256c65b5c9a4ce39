/*
 * Draws a collage slot's overlay, short guide lines on its resizable edges and a centred handle,
 * and gives the slot's controller its hit region. start() registers as region provider and
 * subscribes to the controller's relays, pushing slot geometry, corner radius and placeholder
 * state into a SlotDrawable and asking the attached view to redraw; stop() clears those
 * subscriptions. Host code calls drawAll for the normal pass or drawClipping to draw the overlay
 * in clipping mode. The draw methods read the edges list and scale value that the subscriptions
 * keep up to date.
 */
package com.garviria.renrenex.collageview.grid

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Region
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import app.imagesize.ColorIds
import app.imagesize.DimenIds
import res.DrawableIds
import com.garviria.renrenex.editor.model.SlotEdge
import com.garviria.renrenex.editor.widget.CollageSlotController
import com.garviria.util.android.ext.dpToPxFloat
import com.garviria.util.android.ext.drawWithSavedCanvas
import com.garviria.util.rxutil.combineLatest
import com.garviria.util.rxutil.ValueSubject
import presenter.Presenter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo

class GuideLineRenderer(
    val context: Context,
    val widget: CollageSlotController
) : Presenter, CollageSlotController.RegionProvider {

    /**
     * Turns the visible flag into "not visible" for bindHighlight's placeholder rule.
     */
    private object NegateBoolean : (Boolean) -> Boolean {
        override fun invoke(isVisible: Boolean): Boolean {
            return !isVisible
        }
    }

    /**
     * Holds the latest corner radius, not widget.scale, and is subtracted at both ends of each
     * guide line; it stays 0 until the slot stream first emits.
     */
    private var scale: Float = 0F
    var view: View? = null

    val highlighted: ValueSubject<Boolean> = ValueSubject(false)

    /**
     * Replaced whole when hit testing toggles: selectedEdges when enabled, empty otherwise. An
     * empty list draws no guide lines and picks a non-resizable overlay mode.
     */
    var edges: List<SlotEdge> = listOf()

    fun setBitmap(bitmap: BitmapDrawable?) {
        overlay.setFillDrawable(bitmap)
    }

    private val drawableSize =
            context.resources.getDimensionPixelOffset(DimenIds.drawableSize)
    /**
     * mutate() keeps the bounds change off other users of the same resource; bounds sit at the
     * origin and drawHandle moves the canvas instead.
     */
    private val drawable by lazy {
        (AppCompatResources.getDrawable(context, DrawableIds.handle)!!.mutate()).also {
            it.setBounds(0, 0, drawableSize, drawableSize)
        }
    }
    private val overlay: SlotDrawable =
            SlotDrawable(
                true, SlotDrawable.SlotPaintSet.createSelectedPaintSet(context))
    private val pathRegionConverter = PathRegionPair()
    val clipPath get() = overlay.getPath()

    private val disposables = CompositeDisposable()

    private val highlightColor = ContextCompat.getColor(
            context,
            ColorIds.highlight)

    private val linePaint = Paint().apply {
        color = highlightColor
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 10.dpToPxFloat()
    }

    private val maxLineLength = 80.dpToPxFloat()

    private val lineInset = 10.dpToPxFloat()

    private val minLineLength = 1f

    private fun drawHorizontalLine(
            canvas: Canvas,
            yPos: Float,
            leftPos: Float,
            rightPos: Float
    ) {
        // Usable span is the span minus lineInset and scale at each end. With a density of 1,
        // scale 4, left 0 and right 200, usable is 172, over 80, so the line runs 60..140. With
        // right 60, usable is 32, giving 14..46. With right 25, usable is -3, so a 1 px stub is
        // drawn at 12.5.
        val lineSpan = rightPos - leftPos
        val middlePos = (rightPos + leftPos) / 2
        val (startPos, endPos) = when {
            lineSpan - 2 * lineInset - 2 * scale > maxLineLength -> {
                (middlePos - maxLineLength / 2) to (middlePos + maxLineLength / 2)
            }
            lineSpan - 2 * lineInset - 2 * scale > 0 -> {
                val length = (lineSpan - 2 * lineInset - 2 * scale) / 2
                (middlePos - length) to (middlePos + length)
            }
            else -> {
                (middlePos - minLineLength / 2) to (middlePos + minLineLength / 2)
            }
        }
        canvas.drawLine(startPos, yPos, endPos, yPos, linePaint)
    }

    private fun drawVerticalLine(
            canvas: Canvas,
            xPos: Float,
            topPos: Float,
            bottomPos: Float
    ) {
        // Same length rule as drawHorizontalLine, applied along the vertical axis.
        val lineSpan = bottomPos - topPos
        val middlePos = (topPos + bottomPos) / 2
        val (start, end) = when {
            lineSpan - 2 * lineInset - 2 * scale > maxLineLength -> {
                (middlePos - maxLineLength / 2) to (middlePos + maxLineLength / 2)
            }
            lineSpan - 2 * lineInset - 2 * scale > 0 -> {
                val length = (lineSpan - 2 * lineInset - 2 * scale) / 2
                (middlePos - length) to (middlePos + length)
            }
            else -> {
                (middlePos - minLineLength / 2) to (middlePos + minLineLength / 2)
            }
        }
        canvas.drawLine(xPos, start, xPos, end, linePaint)
    }

    private fun drawHandle(canvas: Canvas) {
        // A missing value (null) or false skips the handle.
        if (widget.highlightedRelay.valueOrNull != true) return
        canvas.drawWithSavedCanvas {
            translate(
                overlay.pathBounds.centerX(),
                overlay.pathBounds.centerY()
            )
            // The first translate reaches the path-bounds centre; shifting back by half the
            // drawable size centres the square handle on it.
            translate(-drawableSize / 2f, -drawableSize / 2f)
            drawable.draw(canvas)
        }
    }

    private fun drawEdgeLines(canvas: Canvas) {
        // One line per listed edge on the matching side of the overlay's path bounds; a duplicate
        // entry draws the same line twice.
        edges.forEach { edge ->
            when (edge) {
                SlotEdge.Top -> {
                    drawHorizontalLine(
                        canvas,
                        overlay.pathBounds.top,
                        overlay.pathBounds.left,
                        overlay.pathBounds.right
                    )
                }
                SlotEdge.Bottom -> {
                    drawHorizontalLine(
                        canvas,
                        overlay.pathBounds.bottom,
                        overlay.pathBounds.left,
                        overlay.pathBounds.right
                    )
                }
                SlotEdge.Left -> {
                    drawVerticalLine(
                        canvas,
                        overlay.pathBounds.left,
                        overlay.pathBounds.top,
                        overlay.pathBounds.bottom
                    )
                }
                SlotEdge.Right -> {
                    drawVerticalLine(
                        canvas,
                        overlay.pathBounds.right,
                        overlay.pathBounds.top,
                        overlay.pathBounds.bottom
                    )
                }
            }
        }
    }

    private fun drawOverlay(canvas: Canvas) {
        // Branch order matters: the first case needs both selection and edges, so the later cases
        // each cover only one of them.
        val mode = when {
            widget.selectedRelay.value && edges.isNotEmpty() ->
                SlotDrawable.DrawMode.RESIZABLE_AND_OVERLAPPED_HIGHLIGHT_MODE
            edges.isNotEmpty() ->
                SlotDrawable.DrawMode.RESIZABLE_MODE
            widget.selectedRelay.value ->
                SlotDrawable.DrawMode.SHOW_OVERLAPPED_HIGHLIGHT_MODE
            else ->
                SlotDrawable.DrawMode.NOT_OVERLAPPED_MODE
        }
        overlay.setMode(mode)
        overlay.draw(canvas)
    }

    /**
     * Builds a fresh region from the current path on each call.
     */
    override fun getRegion(): Region {
        // An empty region while the overlay has no path.
        return overlay.getPath()?.let { pathRegionConverter.regionFor(it) } ?: Region()
    }

    override fun start() {
        // Registers first, so the controller can query getRegion while the subscriptions below
        // start up.
        widget.setRegionProvider(this)

        // Slot Position
        val slotDisposable = Observables.combineLatest(
                widget.slotRelay.asObservable(),
                widget.collage.observeSize,
                widget.cornerRadiusRelay.asObservable())
            .subscribe { (emitterSlot, frameSize, cornerRadius) ->
                overlay.setInset(widget.scale)
                overlay.setCornerRadius(cornerRadius)
                overlay.setSlot(emitterSlot)
                overlay.setCollageSize(frameSize)
                // Uses the same rule as bindHighlight, so a geometry change also picks up the
                // current placeholder state.
                overlay.setShowPlaceholder(!widget.visibleRelay.value || widget.draggingRelay.value)
                scale = cornerRadius
                // postInvalidate can run off the UI thread; with no view attached nothing is
                // redrawn.
                view?.postInvalidate()
            }
        slotDisposable.addTo(disposables)

        // Selected Action
        widget.selectedRelay.asObservable()
            .scan(false) { old, new ->
                if (old != new) {
                    // The scan is seeded with false, so an initial true counts as a change and an
                    // initial false does not. This class only ever sets highlighted to true.
                    highlighted.setValue(true)
                }
                new
            }
            .subscribe()
            .addTo(disposables)

        // Active Action
        widget.hitTestEnabledRelay.asObservable().subscribe { isHitTestEnabled ->
            edges = if (isHitTestEnabled) widget.selectedEdges else listOf()
            // Redraws so that added or cleared guide lines appear at once.
            view?.postInvalidate()
        }.addTo(disposables)


        widget.bindHighlight()
    }

    private fun CollageSlotController.bindHighlight() {
        // combineLatest waits for both relays, then emits on each change; the placeholder shows
        // when the slot is hidden or being dragged, and no redraw is requested here.
        visibleRelay.asObservable().map(NegateBoolean)
            .combineLatest(draggingRelay.asObservable()) { notVisible, dragging -> notVisible || dragging }
            .subscribe { showPlaceholder ->
                overlay.setShowPlaceholder(showPlaceholder)
            }.addTo(disposables)
    }

    override fun stop() {
        // clear() disposes every subscription but leaves the composite usable, so start can run
        // again.
        disposables.clear()
    }

    fun drawClipping(canvas: Canvas) {
        // This leaves the overlay in clipping mode; drawOverlay sets its mode on every call, so
        // the next drawAll is unaffected.
        overlay.setMode(SlotDrawable.DrawMode.CLIPPING_MODE)
        overlay.draw(canvas)
    }

    fun drawAll(canvas: Canvas) {
        // The overlay is drawn first, so the guide lines and handle land on top of it.
        canvas.drawWithSavedCanvas {
            drawOverlay(canvas)
            drawEdgeLines(canvas)
            drawHandle(canvas)
        }
    }
}
