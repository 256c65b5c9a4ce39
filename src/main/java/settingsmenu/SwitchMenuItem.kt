/*
 * A basic row with a mutable checked state, typed SWITCH_MENU_ITEM and shown by default.
 */
package settingsmenu

class SwitchMenuItem(
  id: MenuItemId,
  iconResId: Int,
  textResId: Int,
  var checked: Boolean = false
) : BasicMenuItem(id, iconResId, textResId, MenuItemType.SWITCH_MENU_ITEM)
