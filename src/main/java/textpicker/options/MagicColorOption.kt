/*
 * A color option whose equality and hash rest only on its constant name, so any two instances
 * compare equal.
 */
package textpicker.options

import option.IColorOption

class MagicColorOption : IColorOption {
  override val name = "magicColorButton"
  override val description: String = ""
  /**
   * Mutable and left out of equals and hashCode, so instances with different index values still
   * count as equal and share one hash.
   */
  var index: Int = 0

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as MagicColorOption
    if (name != other.name) return false
    return true
  }

  override fun hashCode(): Int {
    return name.hashCode()
  }
}
