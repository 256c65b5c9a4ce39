/*
 * Adds gaps between the items of a horizontal or vertical linear list, with an optional different
 * gap before the first item and after the last. The init block checks the orientation, so an
 * invalid value makes construction fail. getItemOffsets takes the adapter position and the state's
 * item count and passes them to applyOffsets.
 */
package ui

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class LinearSpacingItemDecoration(private val spacing: Int, orientation: Int) : RecyclerView.ItemDecoration() {
    companion object

    private var orientation = 0
    /**
     * Zero selects plain spacing mode; the secondary constructor sets this only after init has
     * run.
     */
    private var edgeSpacing = 0

    init {
        setOrientation(orientation)
    }

    // Constructor for spacing on edges
    constructor(spacing: Int, edgeSpacing: Int, orientation: Int) : this(spacing, orientation) {
        this.edgeSpacing = edgeSpacing
    }

    // Its JVM name differs from the orientation property's setter, which has the same signature.
    @JvmName("applyOrientation")
    private fun setOrientation(orientation: Int) {
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw IllegalArgumentException("Invalid orientation. It should be either HORIZONTAL or VERTICAL")
        }
        this.orientation = orientation
    }

    private fun applyOffsets(outRect: Rect, position: Int, itemCount: Int) {
        when (orientation) {
            LinearLayoutManager.HORIZONTAL -> {
                // Each item gets spacing before it and only the last item gets spacing after it,
                // so every gap, including both ends, is spacing wide.
                if (edgeSpacing == 0) {
                    outRect.left = spacing
                    outRect.right = if (position == itemCount - 1) spacing else 0
                } else {
                    // The first item starts at edgeSpacing and later items start at spacing; the
                    // last item also adds edgeSpacing after itself.
                    outRect.left = if (position == 0) edgeSpacing else spacing
                    outRect.right = if (position == itemCount - 1) edgeSpacing else 0
                }
            }

            LinearLayoutManager.VERTICAL -> {
                // In vertical lists both sides are padded by spacing, whatever edgeSpacing is.
                outRect.left = spacing
                outRect.right = spacing
                if (edgeSpacing == 0) {
                    outRect.top = spacing
                    outRect.bottom = if (position == itemCount - 1) spacing else 0
                } else {
                    outRect.top = if (position == 0) edgeSpacing else spacing
                    outRect.bottom = if (position == itemCount - 1) edgeSpacing else 0
                }
            }
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val viewHolder = parent.getChildViewHolder(view)
        val position = viewHolder.adapterPosition
        val itemCount = state.itemCount

        applyOffsets(outRect, position, itemCount)
    }
}
