/*
 * Hosts collage scrap views and draws slot guide lines over them. addScrapView puts each
 * BaseNativeScrapView in directly and wraps each NativeScrapView in a CollageContainerView first.
 * While drawing, drawChild reads each child's slot index and gives it the clip path of the
 * GuideLineRenderer at that position. dispatchDraw then paints every renderer, scaled by
 * collageScale, on top of the children. Rx subscriptions to the scale, the grid refresh signal and
 * the slot highlights all trigger redraws, and they are cleared on detach.
 */
package com.garviria.renrenex.collageview.grid

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.garviria.renrenex.collageview.ClipPathTarget
import com.garviria.renrenex.collageview.native_.BaseNativeScrapView
import com.garviria.renrenex.collageview.native_.CollageContainerView
import com.garviria.renrenex.collageview.native_.CollageScaleState
import com.garviria.renrenex.collageview.native_.NativeScrapView
import com.garviria.renrenex.editor.widget.CollageWidgetPresenter
import com.garviria.renrenex.editor.widget.GridSlotsWidget
import com.garviria.util.android.ext.addViewSafely
import com.garviria.util.android.ext.childViews
import com.garviria.util.android.ext.drawWithSavedCanvas
import com.garviria.util.debug.logDebugWithTag
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class CollageGridView : FrameLayout {

    companion object {
        private const val TAG = "CollageGridView"
    }

    private var collageWidget: CollageWidgetPresenter? = null
    private var collageViewWidget: CollageScaleState? = null
    /**
     * Kept in slot-index order, because drawChild looks up a child's clip path by position in this
     * list.
     */
    private val slotViews = mutableListOf<GuideLineRenderer>()
    /**
     * Kept apart from widgetDisposables so setSlotViews can drop the highlight subscriptions
     * without touching the scale and grid subscriptions.
     */
    private val slotDisposables = CompositeDisposable()
    private val widgetDisposables = CompositeDisposable()
    /**
     * Updated from scaleRelay and applied only to the guide-line overlay, not to the children.
     */
    private var collageScale = 1f

    var videoPlaybackEnabled: Boolean = false
        set(value) {
            field = value
        }

    var collageWidth: Int = 0
        set(value) {
            // New containers copy this value in addScrapView, so it can be set before or after
            // scraps are added.
            field = value
            childViews().filterIsInstance<CollageContainerView>()
                .forEach { it.collageWidth = value }
        }

    var collageHeight: Int = 0
        set(value) {
            field = value
            childViews().filterIsInstance<CollageContainerView>()
                .forEach { it.collageHeight = value }
        }

    /**
     * Hides only the overlay, because drawChild still applies clip paths; changing it does not
     * trigger a redraw.
     */
    var drawSlotEnabled: Boolean = true

    /**
     * Returns null for any other view type. It also returns null when the container's first child
     * is not a NativeScrapView or its index subject holds no value yet.
     */
    private fun getChildSlotIndex(childView: View): Int? {
        return when {
            childView is BaseNativeScrapView -> childView.scrapView.slotIndex()
            // The child view could be CollageContainerView if it is NativeScrapView
            childView is CollageContainerView -> {
                childView.childViews()
                    .firstOrNull()
                    ?.let { it as? NativeScrapView }
                    ?.scrapWidget
                    ?.scrapIndexSubject
                    ?.valueOrNull
            }
            else -> null
        }
    }

    private fun logChildViews() {
        for (childView in childViews()) {
            val viewClass = childView.javaClass.simpleName
            logDebugWithTag("List: $viewClass", TAG)
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Children are drawn first so the guide lines end up above them.
        super.dispatchDraw(canvas)
        if (drawSlotEnabled) {
            // The scale is applied inside a saved canvas so it does not carry over to later
            // drawing.
            canvas.drawWithSavedCanvas {
                scale(collageScale, collageScale)
                slotViews.forEach {
                    it.drawAll(canvas)
                }
            }
        }
    }

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        val slotIndex = getChildSlotIndex(child)

        // If no slot index is found
        return if (slotIndex == null) {
            super.drawChild(canvas, child, drawingTime)
        } else {
            // If slot index is found then set clip path according to its type
            // Either a [CollageContainerView] or a [ClipPathTarget]

            val shouldForceDrawChild = when {
                // The index must be -1-free and in range. For example, slotIndex 3 with 3
                // renderers falls through to false, and the child is drawn without its clip path
                // being updated.
                slotViews.size > slotIndex && slotIndex != -1 && child is ClipPathTarget -> {
                    val clipPath = slotViews[slotIndex].clipPath
                    child.setSlotClipPath(clipPath)
                    child.postInvalidate()
                    true
                }
                slotViews.size > slotIndex && slotIndex != -1 && child is CollageContainerView -> {
                    val clipPath = slotViews[slotIndex].clipPath
                    child.clipPath = clipPath
                    child.postInvalidate()
                    true
                }
                else -> {
                    false
                }
            }

            // If we called setClipPath or setSlotClipPath
            // We need to invalidate child view
            super.drawChild(canvas, child, drawingTime) || shouldForceDrawChild
        }
    }

    constructor(context: Context) : super(context) {
        //disable outline
        outlineProvider = null
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        //disable outline
        outlineProvider = null
    }

    /**
     * Views that are neither of these types are ignored.
     */
    fun addScrapView(view: View) {
        logDebugWithTag("addScrapView ${view.javaClass.simpleName}", TAG)
        when (view) {
            is BaseNativeScrapView -> {
                addViewSafely(view)
            }
            is NativeScrapView -> {
                val container = CollageContainerView(context).apply {
                    collageWidth = this@CollageGridView.collageWidth
                    collageHeight = this@CollageGridView.collageHeight
                }
                container.addViewSafely(view)
                addViewSafely(container)
            }
        }
        logChildViews()
    }

    /**
     * The old subscriptions are cleared first, so binding again does not add duplicate redraw
     * triggers.
     */
    fun bindCollageWidgets(
        collageViewWidget: CollageScaleState,
        collageWidget: CollageWidgetPresenter
    ) {
        this.collageWidget = collageWidget
        this.collageViewWidget = collageViewWidget
        widgetDisposables.clear()
        collageViewWidget.scaleRelay
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                collageScale = it
                postInvalidate()
            }
            .addTo(widgetDisposables)

        // Each emitted grid state contributes its refreshSignal, and any signal triggers a redraw.
        collageWidget.gridState
            .asObservable()
            .flatMap(GridSlotsWidget::refreshSignal)
            .subscribe {
                postInvalidate()
            }
            .addTo(widgetDisposables)
    }

    fun removeScrapView(view: View) {
        logDebugWithTag("removeScrapView ${view.javaClass.simpleName}", TAG)
        removeScrapChild(view)
        logChildViews()
    }

    /**
     * Uses clear rather than dispose, so the containers stay reusable; after reattaching,
     * bindCollageWidgets and setSlotViews must be called again to restore redraws.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        widgetDisposables.clear()
        slotDisposables.clear()
    }

    /**
     * Undoes the wrapping done in addScrapView, so the empty container is removed along with the
     * scrap.
     */
    private fun removeScrapChild(view: View) {
        if (view.parent is CollageContainerView) {
            val parent = view.parent as CollageContainerView
            parent.removeView(view)
            removeView(parent)
        } else {
            removeView(view)
        }
    }

    fun setSlotViews(slotViews: List<GuideLineRenderer>) {
        // Old renderers are stopped before the list is replaced, so none is left running.
        this.slotViews.forEach(GuideLineRenderer::stop)
        slotDisposables.clear()
        this.slotViews.clear()
        this.slotViews.addAll(slotViews)
        // Each new renderer is started, and its highlight changes schedule a redraw.
        this.slotViews.forEach {
            it.start()
            it.highlighted
                .asObservable()
                .subscribe {
                    postInvalidate()
                }
                .addTo(slotDisposables)
        }

        postInvalidate()
    }
}
