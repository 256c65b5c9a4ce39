/*
 * Bundles a collage's width, height, slot grid and photos, with no photos by default.
 */
package photogrid

import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.model.collage.CollageGridModel

data class PhotoGridCollage(
  val width: Int,
  val height: Int,
  val grid: CollageGridModel,
  val photos: List<ImageInfo> = emptyList(),
)
