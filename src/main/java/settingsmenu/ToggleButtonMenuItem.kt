/*
 * A row shown by default, with a mutable checked state and button text that starts empty.
 */
package settingsmenu

class ToggleButtonMenuItem(
  id: MenuItemId,
  iconResId: Int,
  textResId: Int,
  var checked: Boolean = false,
  var buttonText: String = ""
) : BasicMenuItem(id, iconResId, textResId, MenuItemType.TOGGLE_BUTTON_MENU_ITEM)
