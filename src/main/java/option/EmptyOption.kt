/*
 * A color option with no content. Any two EmptyOption instances are equal, and the hash mixes rank
 * with the fixed name.
 */
package option

class EmptyOption(): IColorOption {

  companion object {}

  override val name: String = "Empty"
  override val description: String = ""
  var rank: Int = 0
    private set

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    return true
  }

  override fun hashCode(): Int {
    var result = rank
    result = 31 * result + name.hashCode()
    return result
  }
}
