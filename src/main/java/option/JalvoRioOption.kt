/*
 * An Option whose getters return a fixed name and an empty description.
 */
package option

class JalvoRioOption(): Option {
  override val name: String
    get() = "JalvoRio"
  override val description: String
    get() = ""
}
