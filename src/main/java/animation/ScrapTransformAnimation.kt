/*
 * Holds a start positioning and a transform, with a pivot defaulting to CBPositioning() and a
 * moveBack flag.
 */
package animation

import com.garviria.common.CBPositioning
import com.garviria.common.CBTransform

data class ScrapTransformAnimation(
  override val duration: Long = 500L,
  val fromPosition: CBPositioning,
  val transform: CBTransform,
  val pivot: CBPositioning = CBPositioning(),
  val moveBack: Boolean = false
) : ScrapAnimation()
