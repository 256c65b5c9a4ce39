/*
 * Gives each grid cell the same margin on all sides, then replaces the top margin for the first
 * row and the bottom margin for the last row.
 */
package ui

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class GridMarginItemDecoration(
    private val margin: Int,
    private val firstRowTopMargin: Int,
    private val lastRowBottomMargin: Int,
    private val spanCount: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(margin, margin, margin, margin)
        val position = parent.getChildAdapterPosition(view)

        if (position < spanCount) {
            outRect.top = firstRowTopMargin
        }

        parent.adapter?.apply {
            val totalItemCount = itemCount
            // The last row starts at itemCount minus its partial size, or minus a full row: 10
            // items with span 3 give 9, and 9 items give 6.
            val lastRowFirstItemPosition = totalItemCount - ((totalItemCount % spanCount).takeIf { it != 0 } ?: spanCount)

            if (position >= lastRowFirstItemPosition) {
                outRect.bottom = lastRowBottomMargin
            }
        }
    }
}
