/*
 * Makes layer rows draggable up and down with swiping disabled, but only rows bound to a
 * free-floating layer. Each accepted move is forwarded to the listener as a pair of adapter
 * positions. onDragEnd fires whenever the helper returns to idle.
 */
package com.garviria.renrenex.editor.layeradjustment

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class LayerItemTouchCallback(
    private val listener: LayerTouchListener
) : ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // filter out sticker layers
        if (!isScrapViewHolder(target)) return false
        // Returning true tells ItemTouchHelper the move was applied, so the listener must reorder
        // the data for the row to follow.
        listener.onMove(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // filter out sticker layers
        if (!isScrapViewHolder(viewHolder)) return 0
        // Rows that are not free-floating get zero here, so they cannot be picked up, and onMove
        // also rejects them as drop targets.
        return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            // Idle is reached once a dragged row is released, so the end of a reorder is reported
            // here.
            listener.onDragEnd()
        }
    }
}) {

    interface LayerTouchListener {
        fun onMove(oldPosition: Int, newPosition: Int)
        fun onDragEnd()
    }

    companion object {
        fun isScrapViewHolder(viewHolder: RecyclerView.ViewHolder): Boolean {
            // Holders of another type, or not yet bound to a layer, count as not draggable.
            val holder = viewHolder as? LayerAdjustmentViewHolder ?: return false
            val scrapLayer = holder.scrapLayer ?: return false
            return scrapLayer.isFreeFloating
        }
    }
}
