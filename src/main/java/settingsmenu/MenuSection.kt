/*
 * A titled, ordered list of rows. Its section id is private and not exposed.
 */
package settingsmenu

class MenuSection(
  private val id: SectionId,
  val titleResId: Int,
  val rows: List<MenuRow>
)
