/*
 * A solid color option holding a color and its contrast color, with equality and hash built from
 * both ints.
 */
package option

import ui.color.colorOf

open class PureColorOption(
    val color: Int,
    val contrastColor: Int
): IColorOption {

  companion object {
    /**
     * Derives the contrast color from the color itself through colorOf().contrastColor().
     */
    fun fromColor(color: Int) =
        PureColorOption(color, color.colorOf().contrastColor())
  }

  /**
   * Set once at construction to the color's decimal text, so 0xFFFF0000 gives "-65536".
   */
  private val colorName: String = color.toString()

  override val name: String
    get() = colorName

  override val description: String = ""

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // The class is open, so this javaClass check keeps a subclass instance unequal even when its
    // colors match.
    if (javaClass != other?.javaClass) return false
    other as PureColorOption
    if (color != other.color) return false
    if (contrastColor != other.contrastColor) return false

    return true
  }

  override fun hashCode(): Int {
    var result = color
    result = 31 * result + contrastColor
    return result
  }
}
