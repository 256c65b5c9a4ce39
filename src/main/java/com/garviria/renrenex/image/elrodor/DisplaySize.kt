/*
 * Describes a target image size as width and height, with square presets built by create and a
 * separate unset marker.
 */
package com.garviria.renrenex.image.elrodor

import com.garviria.renrenex.util.AppEnvironment
import app.util.ceilToInt

open class DisplaySize(val width: Int, val height: Int, val isExactSize: Boolean = false) {

  object UnsetDisplaySize : DisplaySize(0, 0)

  /**
   * Each side is rounded up, so 101x51 scaled by 0.5 gives 51x26; isExactSize resets to false.
   */
  fun scale(scaleRate: Float): DisplaySize = DisplaySize(
    (width * scaleRate).ceilToInt(),
    (height * scaleRate).ceilToInt(),
  )

  /**
   * Only width and height are compared, but the class check keeps UnsetDisplaySize unequal to a
   * plain 0x0 size.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as DisplaySize

    if (width != other.width) return false
    if (height != other.height) return false

    return true
  }

  override fun hashCode(): Int {
    var result = width
    result = 31 * result + height
    return result
  }

  override fun toString(): String {
    return "${width}x$height"
  }

  companion object Factory {

    @JvmField
    val SMALL = create(150)

    @JvmField
    val MEDIUM = create(1024)

    @JvmField
    val LARGE = create(AppEnvironment.ConfigDefaults.defaultSize)

    /**
     * True for every size except the UnsetDisplaySize object itself.
     */
    fun DisplaySize.isSpecified() = this != UnsetDisplaySize

    fun create(size: Int, exactSize: Boolean = false) =
      DisplaySize(width = size, height = size, isExactSize = exactSize)
  }
}
