/*
 * Works like the full-size option list, but inflates the compact item layout for each row while
 * reusing CollageOptionViewHolder for binding. Submitted lists are diffed by
 * CollageOptionCompactDiffCallback, which matches options by id and rebinds them when equals
 * fails. Clicks go to onItemClick, and recycle() cancels thumbnail loads when rows are recycled or
 * the adapter detaches.
 */
package app.layoutpicker.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerLayouts
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption

class CollageOptionCompactAdapter(
    private val requestManager: RequestManager,
    private val onItemClick: (LayoutOption) -> Unit,
) : ListAdapter<LayoutOption, CollageOptionViewHolder>(CollageOptionCompactDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollageOptionViewHolder {
        val context = parent.context
        val view = LayoutInflater.from(context)
            .inflate(LayoutPickerLayouts.collageOptionCompactItem, parent, false)
        return CollageOptionViewHolder(view, requestManager)
    }

    override fun onBindViewHolder(holder: CollageOptionViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
        // Set on every bind, so a reused row never keeps a listener that points at its previous
        // option.
        holder.itemView.setOnClickListener { onItemClick(item) }
    }

    override fun onViewRecycled(holder: CollageOptionViewHolder) {
        holder.recycle()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Release the image requests of holders that are still attached.
        for (index in currentList.indices) {
            // Only holders currently laid out are found; the rest are null and are skipped.
            val holder = recyclerView.findViewHolderForAdapterPosition(index)
            if (holder is CollageOptionViewHolder) {
                holder.recycle()
            }
        }
    }

    class CollageOptionCompactDiffCallback : DiffUtil.ItemCallback<LayoutOption>() {
        override fun areItemsTheSame(oldItem: LayoutOption, newItem: LayoutOption): Boolean {
            // Matching by id means an option whose selection changes keeps its row, and only its
            // contents are rebound.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: LayoutOption, newItem: LayoutOption): Boolean {
            return oldItem == newItem
        }
    }
}
