package animation

import com.garviria.common.CBPositioning

/**
 * @param duration the duration of the animation
 * @param fromPosition the position that the resize starts from
 * @param scrapScale the original scrap scale
 * @param resizeScale the new scrap scale
 */
data class ScrapTemporaryResizeWithZIndexChangeAnimation(
  override val duration: Long = 300L,
  val fromPosition: CBPositioning,
  val scrapScale: Float,
  val resizeScale: Float,
) : ScrapAnimation()
