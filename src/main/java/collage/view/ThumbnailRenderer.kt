/*
 * Supplies layer thumbnails from a collage view. A scrap's thumbnail is captured by id into a
 * square of thumbnailSize. The placeholder draws the whole collage scaled to fill that square and
 * centred.
 */
package collage.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import com.garviria.common.CBSizeF
import com.garviria.renrenex.collageview.CollageView
import com.garviria.renrenex.collageview.capture.ScrapBitmapCapture
import com.garviria.renrenex.editor.layeradjustment.LayerThumbnailProvider
import androidx.core.graphics.withSave
import kotlin.math.max

class ThumbnailRenderer(
  private val collageView: CollageView,
  private val thumbnailSize: Int = 300
) : LayerThumbnailProvider {

  private val capturer = ScrapBitmapCapture()

  private val thumbnailBounds = CBSizeF(thumbnailSize.toFloat(), thumbnailSize.toFloat())

  override fun getThumbnail(scrapId: String): Bitmap {
    return capturer.captureScrapById(collageView, scrapId, thumbnailBounds)
  }

  override fun getPlaceholderThumbnail(): Bitmap {
    val m = Matrix()
    val output =
      Bitmap.createBitmap(
        thumbnailSize,
        thumbnailSize, Bitmap.Config.ARGB_8888
      )
    Canvas(output).withSave {
      val widthScale = thumbnailSize / collageView.collageWidth.toFloat()
      val heightScale = thumbnailSize / collageView.collageHeight.toFloat()
      // Taking the larger scale makes the collage cover the square and crops the longer side. For
      // example, with size 300 and a 600x300 collage, the scales are 0.5 and 1. With scale 1, the
      // x translate is (300-600)/2 = -150, so 150 pixels are cut from each side.
      val scale = max(widthScale, heightScale)
      m.postScale(scale, scale)

      val widthTranslate = thumbnailSize - scale * collageView.collageWidth
      val heightTranslate = thumbnailSize - scale * collageView.collageHeight
      m.postTranslate(widthTranslate / 2, heightTranslate / 2)
      concat(m)
      collageView.drawCollage(this)
    }
    return output
  }
}
