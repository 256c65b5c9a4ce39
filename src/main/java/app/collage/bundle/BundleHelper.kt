/*
 * Helpers for store bundles: mergeBundles refreshes a stored bundle list from newer data, and
 * fillImageSizes looks up pixel sizes for items that still carry the default size. fillImageSizes
 * loads each image in turn, blocking, and emits all items as one list.
 */
package app.collage.bundle

import android.content.Context
import app.image2.ImageSizeReader
import app.store.StoreBundle
import com.bumptech.glide.Glide
import com.garviria.common.CBSize
import com.garviria.renrenex.bundle.model.BundleItem
import com.garviria.renrenex.util.AppEnvironment
import io.reactivex.Observable
import io.reactivex.Single

object BundleHelper {

    /**
     * The result has the length and order of existBundles. Installed bundles are kept, matches
     * come from the first newBundles entry with the same productId, and new bundles without an old
     * match are dropped.
     */
    fun mergeBundles(
        existBundles: List<StoreBundle>,
        newBundles: List<StoreBundle>?
    ): List<StoreBundle> {
        return existBundles.map { oldBundle ->
            if (oldBundle.isInstalled || newBundles == null) {
                oldBundle
            } else {
                newBundles.firstOrNull { it.productId == oldBundle.productId } ?: oldBundle
            }
        }
    }

    @JvmStatic
    fun fillImageSizes(
        context: Context,
        items: List<BundleItem>
    ): Single<List<BundleItem>> {
        return Observable.fromIterable(items).map { item ->
            // The size is only looked up when neither dimension is known yet
            if (item.width != AppEnvironment.ConfigDefaults.defaultSize ||
                item.height != AppEnvironment.ConfigDefaults.defaultSize) {
                return@map item
            }

            // The prefix also matches https URLs. Glide's get() blocks the calling thread until
            // the bitmap loads or fails, and the finally block clears the target either way.
            val size = if (item.sourceUrl()?.startsWith("http") == true) {
                val target = Glide.with(context)
                    .asBitmap()
                    .load(item.sourceUrl())
                    .submit()
                try {
                    val bitmap = target.get()
                    CBSize(bitmap.width, bitmap.height)
                } finally {
                    Glide.with(context).clear(target)
                }
            } else {
                ImageSizeReader.getImageSizeFromUrl(item.sourceUrl())
            }

            // A null size leaves the item at its default dimensions.
            size?.let {
                item.width = size.width
                item.height = size.height
            }

            return@map item
        }.toList()
    }
}
