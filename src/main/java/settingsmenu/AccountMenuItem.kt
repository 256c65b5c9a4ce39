/*
 * A hidden-by-default account row that holds a settable user name and profile icon URL.
 */
package settingsmenu

class AccountMenuItem(
  id: MenuItemId,
  iconResId: Int,
  textResId: Int,
  var userName: String? = null,
  var userProfileIconUrl: String? = null
) : BasicMenuItem(id, iconResId, textResId, MenuItemType.ACCOUNT_MENU_ITEM,
  visible = false
)
