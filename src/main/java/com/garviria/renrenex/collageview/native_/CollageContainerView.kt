/*
 * Fits a collage of collageWidth by collageHeight units into this view, measuring, placing and
 * clipping its children to match. onMeasure takes the smaller of the two view-to-collage ratios
 * and sizes each NativeScrapView child to its grid size times that ratio, while any other child
 * fills the view. onLayout then places children through their CollageLayoutParams. dispatchDraw
 * clips the children to clipPath, scaled by the same kind of ratio. Until both collage sizes are
 * set, measuring and layout fall back to FrameLayout's default behaviour.
 */
package com.garviria.renrenex.collageview.native_

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.core.graphics.withClip
import com.garviria.renrenex.collageview.CollageLayoutParams
import com.garviria.util.android.ext.drawWithSavedCanvas
import kotlin.math.min

/**
 * Lays out its children in collage coordinates scaled to fit this view, and clips drawing to
 * [clipPath] when it is set.
 */
class CollageContainerView : FrameLayout {

    /**
     * Outline in collage units that dispatchDraw maps into view pixels; while it is null, children
     * draw without a clip.
     */
    var clipPath: Path? = null
    /**
     * Collage size in collage units; if either dimension is zero, onMeasure and onLayout use
     * FrameLayout's default handling.
     */
    var collageWidth: Int = 0
    var collageHeight: Int = 0

    constructor(context: Context) : super(context) {
        // The container starts with CollageLayoutParams set to fill its parent on both axes.
        layoutParams = CollageLayoutParams(MATCH_PARENT, MATCH_PARENT)
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (clipPath == null || (collageHeight == 0 && collageWidth == 0)) {
            super.dispatchDraw(canvas)
            return
        }

        val containerSize = width to height
        // With a 1080x1920 view and a 600x800 collage, the ratios are 1.8 and 2.4, so ratio is 1.8
        // and the collage fits the width.
        val sizeRatioX = containerSize.first.toFloat() / collageWidth
        val sizeRatioY = containerSize.second.toFloat() / collageHeight

        val ratio = min(sizeRatioX, sizeRatioY)
        canvas.drawWithSavedCanvas {
            // Scaling before withClip makes the path be applied in view pixels, so a path 600
            // units wide clips 1080 pixels.
            canvas.scale(ratio, ratio)
            canvas.withClip(clipPath!!) {
                // Undoing the scale inside the clip keeps the clip region but lets children draw
                // at their own pixel sizes.
                canvas.scale(1 / ratio, 1 / ratio)
                super.dispatchDraw(canvas)
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (isInEditMode || collageWidth == 0 || collageHeight == 0) {
            super.onLayout(changed, left, top, right, bottom)
            return
        }

        (0 until childCount)
                .map { getChildAt(it) }
                .forEach {
                    val layoutParams = it.layoutParams
                    val childWidth = it.measuredWidth
                    val childHeight = it.measuredHeight
                    // The layout params work out the child's offset from its measured size;
                    // children without CollageLayoutParams go to the top-left corner.
                    if (layoutParams is CollageLayoutParams) {
                        val childX = layoutParams.computeX(childWidth)
                        val childY = layoutParams.computeY(childHeight)
                        it.layout(
                                childX, childY,
                                childX + childWidth, childY + childHeight
                        )
                    } else {
                        it.layout(0, 0, childWidth, childHeight)
                    }
                }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (isInEditMode || collageWidth == 0 || collageHeight == 0) {
            // fall back to default measuring in edit mode or while the collage size is unknown
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        val parentWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val parentHeight = View.MeasureSpec.getSize(heightMeasureSpec)
        val parentRatioX = parentWidth.toDouble() / collageWidth
        val parentRatioY = parentHeight.toDouble() / collageHeight
        val minRatio = min(parentRatioX, parentRatioY)

        // The view always takes the full sizes from the specs, whatever their mode.
        setMeasuredDimension(parentWidth, parentHeight)

        (0 until childCount)
                .map { getChildAt(it) }
                .let { childrenViews ->
                    val nativeCollageView = childrenViews.filter { it is NativeScrapView }
                    val otherViews = childrenViews - nativeCollageView

                    nativeCollageView.forEach {
                        // Every NativeScrapView child must carry CollageLayoutParams, or this cast
                        // throws.
                        val layoutParams = it.layoutParams as CollageLayoutParams
                        // For a grid width of 100 at a ratio of 1.8 the child gets 180 pixels; any
                        // fraction is dropped by toInt.
                        val childWidth = (layoutParams.getGridWidth() * minRatio).toInt()
                        val childHeight = layoutParams.getGridHeight() * minRatio

                        val childWidthSpec = View.MeasureSpec.makeMeasureSpec(childWidth, View.MeasureSpec.EXACTLY)
                        val childHeightSpec = View.MeasureSpec.makeMeasureSpec(childHeight.toInt(), View.MeasureSpec.EXACTLY)
                        it.measure(childWidthSpec, childHeightSpec)
                    }

                    otherViews.forEach {
                        // Children that are not scraps are measured exactly to the container's
                        // full size.
                        val childWidthSpec = View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
                        val childHeightSpec = View.MeasureSpec.makeMeasureSpec(parentHeight, View.MeasureSpec.EXACTLY)
                        it.measure(childWidthSpec, childHeightSpec)
                    }
                }
    }
}
