/*
 * Shows LayoutOption items in a RecyclerView: each row inflates the collage option item layout and
 * is bound by CollageOptionViewHolder. ListAdapter compares each submitted list with
 * CollageOptionDiffCallback, so a row is rebound only when its option changed. Clicks report the
 * option through onItemClick. Thumbnail loads are released through recycle() when a row is
 * recycled and when the adapter leaves its RecyclerView.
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

class CollageOptionAdapter(
        private val requestManager: RequestManager,
    private val onItemClick: (LayoutOption) -> Unit,
) : ListAdapter<LayoutOption, CollageOptionViewHolder>(CollageOptionDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollageOptionViewHolder {
        val context = parent.context
        val view = LayoutInflater.from(context)
                .inflate(LayoutPickerLayouts.collageOptionItem, parent, false)
        return CollageOptionViewHolder(view, requestManager)
    }

    override fun onBindViewHolder(holder: CollageOptionViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
        // The lambda captures the option from this bind, and a rebind replaces the listener, so a
        // click reports the option from the latest bind.
        holder.itemView.setOnClickListener { onItemClick(item) }
    }

    override fun onViewRecycled(holder: CollageOptionViewHolder) {
        holder.recycle()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Release the image requests of holders that are still attached.
        for (index in currentList.indices) {
            // Positions with no laid-out holder return null, and the type check below skips them.
            val holder = recyclerView.findViewHolderForAdapterPosition(index)
            if (holder is CollageOptionViewHolder) {
                holder.recycle()
            }
        }
    }

    class CollageOptionDiffCallback : DiffUtil.ItemCallback<LayoutOption>() {
        /**
         * Options with equal ids count as the same row, so a changed option is updated in place
         * rather than removed and inserted.
         */
        override fun areItemsTheSame(oldItem: LayoutOption, newItem: LayoutOption): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: LayoutOption, newItem: LayoutOption): Boolean {
            // Uses equals, so any differing field triggers a rebind through onBindViewHolder.
            return oldItem == newItem
        }
    }
}
