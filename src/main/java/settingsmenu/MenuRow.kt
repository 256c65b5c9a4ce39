/*
 * The shared contract for menu rows: whether a row is shown and which kind it is.
 */
package settingsmenu

interface MenuRow {

  val isVisible: Boolean

  val uiType: MenuItemType
}
