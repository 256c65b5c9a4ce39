/*
 * A single divider row, reused in every list. Its private flag keeps it visible.
 */
package settingsmenu

object DividerMenuItem : MenuRow {
  override val uiType: MenuItemType = MenuItemType.DIVIDER

  private var visible = true

  override val isVisible: Boolean
    get() = visible
}
