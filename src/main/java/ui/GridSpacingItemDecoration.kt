/*
 * Divides spacing among the columns of a grid so every column keeps the same width, with an option
 * to add spacing on the outer edges.
 */
package ui

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class GridSpacingItemDecoration(
    private val spanCount: Int,
    private val spacing: Int,
    private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view) // Get the position of the item
        val column = position % spanCount // Get the column index of the item

        if (includeEdge) {
            // With span 3 and spacing 30, columns get left/right offsets of 30/10, 20/20 and
            // 10/30, and the outer edges match the inner gaps.
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            if (position < spanCount) { // top edge
                outRect.top = spacing
            }
            outRect.bottom = spacing
        } else {
            // With span 3 and spacing 30, offsets are 0/20, 10/10 and 20/0, so there is no outer
            // edge gap and each inner gap is still 30.
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            if (position >= spanCount) { // not in the first row
                outRect.top = spacing
            }
        }
    }
}
