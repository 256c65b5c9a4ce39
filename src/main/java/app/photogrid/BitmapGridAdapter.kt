/*
 * Shows collages as thumbnails and shares bitmaps with every holder through one BehaviorRelay.
 * setItems replaces the list, rebuilds the bitmap cache from the first collage's photos, and then
 * redraws every row. Cached bitmaps whose url is still present are reused. The others are loaded
 * through resourcerManager, stored in bitmaps, and the whole map is emitted again. Detaching
 * releases the attached holders and disposes any pending loads.
 */
package app.photogrid

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.PhotoGridCollageThumbBinding
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.model.ImageInfo
import com.garviria.util.rxutil.observeMainMaybe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import photogrid.PhotoGridCollage
import com.jakewharton.rxrelay2.BehaviorRelay

class BitmapGridAdapter(
    private val listener: (PhotoGridCollage, index: Int) -> Unit,
    private val resourcerManager: ResourcerManager,
) : RecyclerView.Adapter<GridViewHolder>() {

    companion object {
        /**
         * These are the only payloads the partial bind acts on; any other Int, or any payload that
         * is not an Int, is ignored.
         */
        private const val PAYLOAD_SELECTED = 100
        private const val PAYLOAD_DESELECTED = 101
    }

    /**
     * Keyed by photo url; entries survive rebuilds, so the map can hold bitmaps of photos no
     * longer shown.
     */
    private val bitmaps = mutableMapOf<String, Bitmap>()
    /**
     * The relay replays the latest map to each new subscriber, so holders created after loads
     * finish still get the bitmaps.
     */
    private val bitmapSubject = BehaviorRelay.create<Map<String, Bitmap>>()
    private val disposables = CompositeDisposable()
    private var items = listOf<PhotoGridCollage>()

    private fun rebuildBitmapCache(data: List<PhotoGridCollage>) {
        // An empty list leaves the old cache and any pending loads in place.
        if (data.isEmpty()) {
            return
        }

        // Pending loads from an earlier call are cancelled before new ones start.
        disposables.clear()
        // Only the first collage counts; with three collages, only data[0].photos are cached.
        val mediaInfoList = data[0].photos

        val newBitmaps = mutableMapOf<String, Bitmap>()
        for (mediaInfo in mediaInfoList) {
            val key = mediaInfo.url
            if (bitmaps.containsKey(key)) {
                newBitmaps[key] = bitmaps[key]!!
                continue
            }
            loadBitmap(key, mediaInfo)
        }
        // Emits only urls that were already cached; the rest arrive later from loadBitmap. For
        // example, with photos a and b where only a is cached, this emits {a}, then the whole
        // bitmaps map once b loads.
        bitmapSubject.accept(newBitmaps)
    }

    private fun loadBitmap(key: String, mediaInfo: ImageInfo) {
        // The subscription is added to disposables, so the clear in rebuildBitmapCache or the
        // dispose on detach cancels it.
        resourcerManager.load(mediaInfo.url, DisplaySize.SMALL).firstBitmap()
            .observeMainMaybe()
            .subscribe { bitmap ->
                bitmaps[key] = bitmap!!
                bitmapSubject.accept(bitmaps)
            }
            .addTo(disposables)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: GridViewHolder, position: Int) {
        // A full bind always shows the item as selected; deselection arrives only through a
        // payload.
        holder.bind(items[position], true)

        holder.itemView.setOnClickListener {
            listener(items[position], position)
        }
    }

    override fun onBindViewHolder(holder: GridViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            // With no payloads, this falls back to a full bind.
            super.onBindViewHolder(holder, position, payloads)
            return
        }

        for (payload in payloads) {
            when {
                payload !is Int -> {}
                payload == PAYLOAD_SELECTED -> holder.applySelection(true)
                payload == PAYLOAD_DESELECTED -> holder.applySelection(false)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridViewHolder {
        val viewBinding = PhotoGridCollageThumbBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        // Every holder gets the same relay, so a single emission updates all of them.
        return GridViewHolder(viewBinding, bitmapSubject)
    }

    fun setItems(data: List<PhotoGridCollage>) {
        items = data
        rebuildBitmapCache(data)
        notifyDataSetChanged()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Only holders currently attached at these positions are found; for the rest the lookup
        // gives null and they are skipped.
        items.forEachIndexed { index, _ ->
            val viewHolder = recyclerView.findViewHolderForAdapterPosition(index) as? GridViewHolder
            viewHolder?.release()
        }
        // Unlike clear, dispose is final for this CompositeDisposable.
        disposables.dispose()
        super.onDetachedFromRecyclerView(recyclerView)
    }
}
