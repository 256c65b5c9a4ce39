package maskloader

import android.graphics.Bitmap
import com.garviria.renrenex.common.model.DataHolder
import imagemask.ImageMask

/**
 * A loaded mask image (a static bitmap) as an [ImageMask] of [kind].
 */
fun DataHolder<*>.toImageMask(kind: ImageMask.Kind): ImageMask = ImageMask(data as Bitmap, kind)
