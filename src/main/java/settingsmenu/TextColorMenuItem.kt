/*
 * A basic row that adds a text color resource. Its visibility must be given when it is built.
 */
package settingsmenu

class TextColorMenuItem(
  id: MenuItemId,
  iconResId: Int,
  textResId: Int,
  val textColorResId: Int,
  visible: Boolean
) : BasicMenuItem(id, iconResId, textResId, MenuItemType.COLOR_TEXT_MENU_ITEM, visible)
