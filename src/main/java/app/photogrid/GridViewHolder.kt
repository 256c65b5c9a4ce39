/*
 * Binds one collage thumbnail. The constructor gives the preview the shared bitmap stream and sets
 * the debug label's visibility once. bind applies selection, the blank hint and the model, and
 * release disposes the preview when the adapter detaches.
 */
package app.photogrid

import android.graphics.Bitmap
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.binding.PhotoGridCollageThumbBinding
import com.garviria.renrenex.util.AppEnvironment
import io.reactivex.Observable
import photogrid.PhotoGridCollage

class GridViewHolder(
    private val binding: PhotoGridCollageThumbBinding,
    bitmapMap: Observable<Map<String, Bitmap>>
) : RecyclerView.ViewHolder(binding.root) {

    init {
        binding.previewImage.setBitmapMap(bitmapMap)

        // Decided once per holder at creation, not on every bind.
        if (AppEnvironment.EffectFlags.isOptionEnabled) {
            binding.gridNameDebug.visibility = View.VISIBLE
        } else {
            binding.gridNameDebug.visibility = View.GONE
        }
    }

    fun bind(state: PhotoGridCollage, selected: Boolean) {
        applySelection(selected)

        // The hint shows only when the collage's grid is empty.
        val isBlank = state.grid.isEmpty()
        binding.blankCanvasHint.visibility =
            if (isBlank) View.VISIBLE
            else View.GONE

        binding.previewImage.setModel(state)
        binding.gridNameDebug.text = state.grid.gridName
    }

    fun applySelection(selected: Boolean) {
        // Deselected thumbnails are drawn at half opacity (0.5f) and selected ones fully opaque.
        binding.previewImage.alpha = if (selected) 1f else 0.5f
    }

    fun release() {
        binding.previewImage.dispose()
    }
}
