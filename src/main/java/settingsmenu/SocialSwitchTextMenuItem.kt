/*
 * A text row that is always visible. Unlike DividerMenuItem, each instance is separate.
 */
package settingsmenu

class SocialSwitchTextMenuItem : MenuRow {
  override val uiType: MenuItemType = MenuItemType.SOCIAL_SWITCH_TEXT_MENU_ITEM

  private var visible = true

  override val isVisible: Boolean
    get() = visible
}
