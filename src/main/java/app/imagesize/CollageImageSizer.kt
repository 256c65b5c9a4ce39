/*
 * Reports a collage image's on-screen size. getImageSize loads the image at url and waits on
 * blockingImage(). It then scales the bitmap's pixel dimensions by the device density divided by
 * the bitmap's own density.
 */
package app.imagesize

import android.content.Context
import com.garviria.common.CBSizeF
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.editor.protocol.CollageImageService
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.image.elrodor.LoadStrategy
import com.garviria.renrenex.image.elrodor.ResourcerManager

class CollageImageSizer(context: Context) : CollageImageService {

    private val elroDor: ResourcerManager = ElroDor.newResourcerManager()
    private val screenDpi: Int = context.resources.displayMetrics.densityDpi

    override fun getImageSize(url: String, collageId: Long): CBSizeF {
        // Loads with collageId as the backup path, falls back to the backup when loading fails,
        // and enables the PC-asset fallback.
        val imageHolder = elroDor
            .withBackupPath(collageId.toString())
            .withStrategies(loadStrategy = LoadStrategy.LoadBackupWhenFailed)
            .withFallbackPcAssetEnabled(true)
            .load(url, DisplaySize.UnsetDisplaySize)
            .blockingImage()

        // Throws ClassCastException if the loader returns anything other than a still image.
        val image = (imageHolder as BitmapHolder).data
        // Example: a 200x100 bitmap at density 160 on a 480 dpi screen gives ratio 3 and a size of
        // 600x300.
        val ratio = screenDpi.toFloat() / image.density

        return CBSizeF(
            image.width * ratio,
            image.height * ratio,
        )
    }
}
