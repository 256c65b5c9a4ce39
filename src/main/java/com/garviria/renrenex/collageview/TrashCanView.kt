/*
 * Draws a trash can icon over a collage and keeps a TrashCanController's bounds in step with the
 * collage's size, scale and a top shift. bind stores the controller, caches each scale for drawing
 * and recomputes the bounds in collage coordinates whenever size, scale or shift changes;
 * onAttachedToWindow follows the trash state to pick the open or closed drawable and visibility;
 * onDraw maps the bounds back to view pixels. bind must run before the view is attached or drawn,
 * since both read the lateinit trashCanWidget.
 */
package com.garviria.renrenex.collageview

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.garviria.common.CBRect
import com.garviria.common.CBSize
import com.garviria.renrenex.collageview.native_.CollageScaleState
import com.garviria.renrenex.editor.protocol.EditorDimension
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import com.garviria.renrenex.editor.widget.TrashCanController
import com.garviria.util.rxutil.ValueSubject
import com.garviria.util.rxutil.combineLatestPairs
import com.garviria.util.rxutil.reemitOn
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class TrashCanView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private val openDrawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.trash_can_open)
    private val closedDrawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.trash_can_closed)
    /**
     * Pixel offset added to the top edge by shiftContent(true), truncated to Int.
     */
    private val shiftAmount = resources.getDimension(R.dimen.trash_can_shift).toInt()

    lateinit var trashCanWidget: TrashCanController

    private val trashCanSize: Int =
        EditorEnvironment.environment.getDimension(EditorDimension.TrashCanSize).toInt()
    private val trashCanMargin: Int =
        EditorEnvironment.environment.getDimension(EditorDimension.TrashCanMargin).toInt()

    private val disposables = CompositeDisposable()
    /**
     * Holds only subscriptions tied to window attachment, so detaching drops them while those made
     * in bind live on.
     */
    private val attachDisposables = CompositeDisposable()

    private var currentDrawable = closedDrawable

    /**
     * Starts false, so nothing is drawn until a SHOW_OPEN or SHOW_CLOSED state arrives.
     */
    private val visibleSubject = ValueSubject(false)
    private val shiftSubject = ValueSubject(0)

    private var scale = 1f
    private var shiftOffset = 0

    fun bind(collageViewWidget: CollageScaleState, trashCanWidget: TrashCanController) {
        this.trashCanWidget = trashCanWidget
        collageViewWidget.scaleRelay
            .subscribe { scale ->
                this.scale = scale
                // postInvalidate works off the UI thread, so the redraw does not depend on which
                // thread scaleRelay emits on.
                this.postInvalidate()
            }
            .addTo(disposables)
        bindWidget(collageViewWidget)
    }

    private fun bindWidget(collageViewWidget: CollageScaleState) {
        collageViewWidget.sizeSubject
            .combineLatestPairs(collageViewWidget.scaleRelay)
            .reemitOn(shiftSubject.asObservable())
            .subscribe { (size, scale) -> positionTrashCan(size, scale, shiftOffset) }
            .addTo(disposables)
    }

    // Places the trash can at the top-right corner of the collage, in collage coordinates.
    private fun positionTrashCan(collageSizeInView: CBSize, collageScale: Float, shiftTop: Int) {
        // Subtracts size plus margin from the right edge in view pixels, then divides by scale:
        // width 1000, size 100, margin 20, scale 2 give (1000-120)/2 = 440, and with shift 0 top
        // is 20/2 = 10 and size 50, so bounds are (440, 10, 490, 60).
        val left = ((collageSizeInView.width - (trashCanSize + trashCanMargin)) / collageScale).toInt()
        val top = ((shiftTop + trashCanMargin) / collageScale).toInt()
        val sizeInCollage = (trashCanSize / collageScale).toInt()
        trashCanWidget.bounds = CBRect(left, top, left + sizeInCollage, top + sizeInCollage)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        trashCanWidget.trashState.asObservable()
            .distinctUntilChanged()
            .subscribe { state ->
                when (state) {
                    TrashCanController.TrashCanState.SHOW_OPEN -> {
                        visibleSubject.value = true
                        currentDrawable = openDrawable
                    }
                    TrashCanController.TrashCanState.SHOW_CLOSED -> {
                        visibleSubject.value = true
                        currentDrawable = closedDrawable
                    }
                    TrashCanController.TrashCanState.HIDE -> {
                        visibleSubject.value = false
                    }
                    // Leaves visibility and drawable as they are, though a redraw is still posted.
                    TrashCanController.TrashCanState.HIDE_LATER -> {}
                }
                postInvalidate()
            }
            .addTo(attachDisposables)
    }

    override fun onDetachedFromWindow() {
        // clear, not dispose, keeps the container reusable. Only the trash state
        // subscription is dropped here, and it is restored on reattach.
        attachDisposables.clear()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        if (!trashCanWidget.enabled || !visibleSubject.value) return
        val drawable = currentDrawable ?: return

        // Multiplying by scale turns collage coordinates back into view pixels (440 * 2 = 880),
        // while width and height come from the drawable's intrinsic size, not trashCanSize.
        val left = (trashCanWidget.bounds.left * scale).toInt()
        val top = (trashCanWidget.bounds.top * scale).toInt()
        drawable.setBounds(left, top, left + drawable.intrinsicWidth, top + drawable.intrinsicHeight)
        drawable.draw(canvas)
    }

    fun shiftContent(shouldShift: Boolean) {
        val shift = if (shouldShift) shiftAmount else 0
        // Set before shiftSubject so positionTrashCan, which reads this field when the shift
        // stream fires, sees the new value.
        shiftOffset = shift
        shiftSubject.value = shift
    }
}
