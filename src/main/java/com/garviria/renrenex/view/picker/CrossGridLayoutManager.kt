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

    override fun R0(view: RecyclerView?) {
        // The same decoration instance is given to h here and to c1 on detach, so each attach
        // pairs with one removal.
        super.R0(view)
        view?.h(offsetDecoration)
    }

    override fun onDetachedFromWindow(view: RecyclerView?, recycler: RecyclerView.Recycler?) {
        super.onDetachedFromWindow(view, recycler)
        view?.c1(offsetDecoration)
    }

    fun scrollToCenter(targetPosition: Int) {
        val itemHeight = X(0)?.let { h0(it) } ?: 0
        // Half the space left beside one item, e.g. y0() 1000 and item 200 give 400; with no child
        // at 0 the size counts as 0.
        val offset = ((y0() - itemHeight)/2f).roundToInt()
        W2(targetPosition, offset)
    }
}
