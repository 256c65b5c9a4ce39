/*
 * Turns ItemTouchHelper drag-to-reorder into plain callbacks. Drag start and end come from
 * selection changes, and each accepted move reports both adapter positions. canMove decides both
 * which items may be dragged and which may be dropped onto. Swiping is never enabled.
 */
package com.garviria.widget.recyclerview

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

class ReorderCallback(
        private val onItemMoved: (fromPosition: Int, toPosition: Int) -> Unit,
        private val onDragStart: (position: Int) -> Unit,
        private val onDragStopped: () -> Unit,
        private val canMove: (ViewHolder) -> Boolean = { true }
) : ItemTouchHelper.Callback() {

    override fun onSelectedChanged(viewHolder: ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)

        when (actionState) {
            ItemTouchHelper.ACTION_STATE_DRAG -> {
                viewHolder?.run { onDragStart(adapterPosition) }
            }

            ItemTouchHelper.ACTION_STATE_IDLE -> {
                onDragStopped()
            }
        }
    }

    override fun onSwiped(viewHolder: ViewHolder, direction: Int) {
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: ViewHolder): Int =
        if (canMove(viewHolder)) {
            // Drag directions are only left and right, so reordering suits a horizontal list; the
            // swipe flags are 0.
            makeMovementFlags(
                ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
                0
            )
        } else {
                0
        }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: ViewHolder, target: ViewHolder
    ): Boolean {
        // Returning false leaves the adapter untouched, so a locked item cannot be displaced by
        // dragging another over it.
        if (!canMove(target)) {
            return false
        }
        onItemMoved(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }
}
