/*
 * Holds the duration and the start and end positionings for moving a scrap.
 */
package animation

import com.garviria.common.CBPositioning

data class ScrapMoveToAnimation(
  override val duration: Long = 500L,
  val fromPosition: CBPositioning,
  val toPosition: CBPositioning
) : ScrapAnimation()
