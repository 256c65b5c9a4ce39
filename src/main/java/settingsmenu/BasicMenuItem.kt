/*
 * A base menu row holding an id and icon and text resources. It is shown by default and its
 * visibility can change later.
 */
package settingsmenu

open class BasicMenuItem(
  val id: MenuItemId,
  val iconResId: Int,
  val textResId: Int,
  override val uiType: MenuItemType = MenuItemType.BASIC_MENU_ITEM,
  visible: Boolean = true
) : MenuRow {

  override var isVisible: Boolean = visible
}
