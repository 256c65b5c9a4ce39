/*
 * Callback reporting that an item moved from one index to another.
 */
package app.slideshow

interface OnMoveListener {
    fun onItemMoved(fromIndex: Int, toIndex: Int)
}
