/*
 * Feeds a RecyclerView with layer rows. setLayers replaces the whole backing list, and moveItem
 * reorders it in place while a row is dragged. Every holder created here shares one thumbnail
 * wrapper and the highlighted-id stream. Holders release their views when they are recycled or
 * when the adapter is detached.
 */
package com.garviria.renrenex.editor.layeradjustment

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.editor.layeradjustment.model.ScrapLayer
import com.garviria.util.debug.runSafely
import com.garviria.util.rxutil.Opt
import io.reactivex.Observable
import java.util.Collections

class LayerAdapter(
    private val listener: LayerAdjustmentViewHolder.Listener,
    layerThumbnailProvider: LayerThumbnailProvider,
    private val highlightedScrapIdObservable: Observable<Opt<String>>
) : RecyclerView.Adapter<LayerAdjustmentViewHolder>() {
    private val layers = ArrayList<ScrapLayer>()
    /**
     * Wrapped once here and handed to every holder built in onCreateViewHolder, so all rows share
     * the same instance.
     */
    private val thumbnailRenderer = CachingThumbnailProvider(layerThumbnailProvider)

    init {
        // Stable ids let RecyclerView keep each row matched to its layer across moves; getItemId
        // derives them from each layer's id.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): LayerAdjustmentViewHolder =
        LayerAdjustmentViewHolder(
            parent = parent,
            listener = listener,
            layerThumbnailProvider = thumbnailRenderer,
            highlightedScrapIdObservable = highlightedScrapIdObservable
        )

    override fun onBindViewHolder(
        holder: LayerAdjustmentViewHolder,
        position: Int
    ) {
        val scrapLayer = layers[position]
        holder.bindScrapLayer(scrapLayer)
    }

    fun moveItem(oldPosition: Int, newPosition: Int) {
        notifyItemMoved(oldPosition, newPosition)
        // Swaps the two entries, which equals a move only when the positions are adjacent. Both
        // indices must already exist in the list, or the swap throws.
        Collections.swap(layers, oldPosition, newPosition)
    }

    override fun getItemCount() = layers.size

    override fun getItemId(position: Int) = layers[position].id.hashCode().toLong()

    override fun onViewRecycled(holder: LayerAdjustmentViewHolder) {
        holder.clearViews()
    }

    fun setLayers(list: List<ScrapLayer>) {
        layers.clear()
        layers.addAll(list)
        // Whole-list refresh: the previous contents are discarded and every visible row rebinds.
        notifyDataSetChanged()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Only attached rows have a holder at their position; for the rest,
        // findViewHolderForAdapterPosition gives null, which the safe call skips.
        runSafely {
            layers.forEachIndexed { index, _ ->
                (recyclerView
                    .findViewHolderForAdapterPosition(index) as? LayerAdjustmentViewHolder)
                    ?.clearViews()
            }
        }
    }
}
