package animation

import com.garviria.common.CBPositioning

/** Scrap fading in animation */
data class ScrapFadeInAnimation(
  override val duration: Long = 1000L,
  val position: CBPositioning
) : ScrapAnimation()
