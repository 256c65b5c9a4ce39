package com.garviria.renrenex.view.picker

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import kotlin.math.roundToInt

/**
 * Two rows laid out horizontally, so an item's position along the scroll axis is shared by a pair.
 */
class CrossGridLayoutManager(offset: Int) :
        StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL) {

    private val offsetDecoration = OffsetItemDecoration(offset)

    override fun onAttachedToWindow(view: RecyclerView?) {
        // The same decoration instance is given to addItemDecoration here and to removeItemDecoration on detach, so each attach
        // pairs with one removal.
        super.onAttachedToWindow(view)
        view?.addItemDecoration(offsetDecoration)
    }

    override fun onDetachedFromWindow(view: RecyclerView?, recycler: RecyclerView.Recycler?) {
        super.onDetachedFromWindow(view, recycler)
        view?.removeItemDecoration(offsetDecoration)
    }

    fun scrollToCenter(targetPosition: Int) {
        val itemHeight = getChildAt(0)?.let { getDecoratedMeasuredWidth(it) } ?: 0
        // Half the space left beside one item, e.g. width 1000 and item 200 give 400; with no child
        // at 0 the size counts as 0.
        val offset = ((width - itemHeight)/2f).roundToInt()
        scrollToPositionWithOffset(targetPosition, offset)
    }
}
